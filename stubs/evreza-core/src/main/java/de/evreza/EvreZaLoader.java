package de.evreza;

import de.evreza.core.CommandBus;
import de.evreza.core.CommandType;
import de.evreza.core.RoleplayingSystem;

import java.util.ServiceLoader;

/**
 * Stand-in for the framework core's loader: loads and initializes every plugin, then fires the
 * command named by the first argument with the others as values.
 */
public class EvreZaLoader {

	//-------------------------------------------------------------------
	public enum FunctionType {
		LICENSE_CHECK,
		ROLEPLAYING_SYSTEMS
	}

	//-------------------------------------------------------------------
	public static void main(String[] args) {
		EvreZa fwImpl = new EvreZa();
		for (EvreZaPlugin plugin : ServiceLoader.load(EvreZaPlugin.class)) {
			System.out.println("Plugin "+plugin.getReadableName()+" ("+plugin.getType()+")");
			plugin.initialize(fwImpl);
		}

		CommandType type = CommandType.valueOf(args[0]);
		Object[] values = new Object[args.length-1];
		for (int i=1; i<args.length; i++) {
			values[i-1] = args[i];
			for (RoleplayingSystem system : RoleplayingSystem.values()) {
				if (system.name().equals(args[i]))
					values[i-1] = system;
			}
		}
		System.out.println(CommandBus.fireCommand(fwImpl, type, values));
	}

}
