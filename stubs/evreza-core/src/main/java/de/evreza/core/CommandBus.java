package de.evreza.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework core: hands each command to the first listener that processes it.
 */
public class CommandBus {

	private static List<CommandBusListener> listeners = new ArrayList<>();

	//-------------------------------------------------------------------
	public static void registerBusCommandListener(CommandBusListener listener) {
		listeners.add(listener);
	}

	//-------------------------------------------------------------------
	public static CommandResult fireCommand(Object src, CommandType type, Object... values) {
		for (CommandBusListener listener : listeners) {
			if (listener.willProcessCommand(src, type, values))
				return listener.handleCommand(src, type, values);
		}
		return new CommandResult(type, false, "No listener for "+type);
	}

}
