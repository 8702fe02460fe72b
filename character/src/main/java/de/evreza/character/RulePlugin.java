package de.evreza.character;

import de.evreza.core.RoleplayingSystem;

/**
 * The rules of one roleplaying system, provided by another module.
 */
public interface RulePlugin {

	//-------------------------------------------------------------------
	public RoleplayingSystem getRules();

	//-------------------------------------------------------------------
	public void init();

}
