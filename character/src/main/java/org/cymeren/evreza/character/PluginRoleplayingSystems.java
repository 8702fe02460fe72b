/*
 * Plugin of the roleplaying-systems kind. When the framework calls initialize, it finds every
 * RulePlugin offered through ServiceLoader, logs the system each one returns from getRules, and
 * then calls that plugin's init. The module declares that it uses RulePlugin, which lets
 * ServiceLoader find rule plugins provided by other modules.
 */
package org.cymeren.evreza.character;

import de.evreza.EvreZa;
import de.evreza.EvreZaLoader;
import de.evreza.EvreZaPlugin;
import de.evreza.character.RulePlugin;

import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PluginRoleplayingSystems implements EvreZaPlugin {

	private static final Logger logger = LogManager.getLogger("de.evreza.chars");

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.EvreZaPlugin#getReadableName()
	 */
	@Override
	public String getReadableName() {
		return "Roleplaying Systems";
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.EvreZaPlugin#getType()
	 */
	@Override
	public EvreZaLoader.FunctionType getType() {
		return EvreZaLoader.FunctionType.ROLEPLAYING_SYSTEMS;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.EvreZaPlugin#initialize(de.evreza.EvreZa)
	 */
	@Override
	public void initialize(EvreZa fwImpl) {
		// ServiceLoader.load returns a new loader on each call, so every call of initialize
		// creates fresh RulePlugin instances and calls init on them again. A provider that cannot
		// be instantiated raises a ServiceConfigurationError, which ends the loop.
		for (RulePlugin plugin : ServiceLoader.load(RulePlugin.class)) {
			// getRules is called before init, so it must already work on a plugin that has not
			// been initialized.
			logger.info("Found rules for "+plugin.getRules());
			plugin.init();
		}
	}

}
