package de.evreza.core;

/**
 * Stand-in for the framework core: the roleplaying systems that licenses are for.
 */
public enum RoleplayingSystem {
	SPLITTERMOND
}
