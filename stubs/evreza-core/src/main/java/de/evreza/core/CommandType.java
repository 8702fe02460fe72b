package de.evreza.core;

/**
 * Stand-in for the framework core: the commands sent over the command bus.
 */
public enum CommandType {
	LICENSE_TYPE_DETECT,
	LICENSE_CREATE,
	LICENSE_ADD,
	LICENSE_REMOVE,
	LICENSE_LIST,
	LICENSE_VERIFICATION
}
