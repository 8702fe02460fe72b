package de.evreza;

/**
 * Stand-in for the framework core: a plugin that the loader finds with a ServiceLoader.
 */
public interface EvreZaPlugin {

	//-------------------------------------------------------------------
	public String getReadableName();

	//-------------------------------------------------------------------
	public EvreZaLoader.FunctionType getType();

	//-------------------------------------------------------------------
	public void initialize(EvreZa fwImpl);

}
