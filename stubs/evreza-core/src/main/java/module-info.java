/**
 * Stand-in for the framework core: only what the plugins call, and a loader that starts them.
 */
module de.evreza.core {
	exports de.evreza;
	exports de.evreza.core;

	uses de.evreza.EvreZaPlugin;
}
