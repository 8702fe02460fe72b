/**
 * Exports the character package, loads RulePlugin services, and provides the roleplaying-systems
 * class as an EvreZaPlugin.
 */
module de.evreza.chars {
	exports de.evreza.character;

	// Grants deep reflective access to this package to simple.persist only.
	opens org.cymeren.evreza.character to simple.persist;
	
	requires transitive de.evreza.core;
	requires org.apache.logging.log4j;
	requires simple.persist;
	requires java.desktop;
	
	uses de.evreza.character.RulePlugin;
	
	provides de.evreza.EvreZaPlugin with org.cymeren.evreza.character.PluginRoleplayingSystems;
}
