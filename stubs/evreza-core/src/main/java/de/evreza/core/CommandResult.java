package de.evreza.core;

import java.util.Arrays;

/**
 * Stand-in for the framework core: the outcome of a command fired on the command bus.
 */
public class CommandResult {

	private CommandType type;
	private boolean success;
	private String message;
	private Object returnValue;

	//-------------------------------------------------------------------
	public CommandResult(CommandType type, Object returnValue) {
		this.type = type;
		this.success = true;
		this.returnValue = returnValue;
	}

	//-------------------------------------------------------------------
	public CommandResult(CommandType type, boolean success, String message) {
		this.type = type;
		this.success = success;
		this.message = message;
	}

	//-------------------------------------------------------------------
	/**
	 * The stand-in does not use the last flag.
	 */
	public CommandResult(CommandType type, boolean success, String message, boolean flag) {
		this(type, success, message);
	}

	//-------------------------------------------------------------------
	public CommandResult(CommandType type, String message, boolean success) {
		this(type, success, message);
	}

	//-------------------------------------------------------------------
	public String toString() {
		return type+": success="+success+", message="+message+", value="+((returnValue instanceof Object[]) ? Arrays.toString((Object[])returnValue) : returnValue);
	}

	//-------------------------------------------------------------------
	public boolean wasSuccessful() {
		return success;
	}

	//-------------------------------------------------------------------
	public String getMessage() {
		return message;
	}

	//-------------------------------------------------------------------
	public Object getReturnValue() {
		return returnValue;
	}

}
