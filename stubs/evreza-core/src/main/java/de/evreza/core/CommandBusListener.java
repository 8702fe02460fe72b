package de.evreza.core;

/**
 * Stand-in for the framework core: answers commands fired on the command bus.
 */
public interface CommandBusListener {

	//-------------------------------------------------------------------
	public boolean willProcessCommand(Object src, CommandType type, Object... values);

	//-------------------------------------------------------------------
	public CommandResult handleCommand(Object src, CommandType type, Object... values);

}
