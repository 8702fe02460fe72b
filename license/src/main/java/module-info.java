/**
 * Declares the license module's dependencies, its exported package and its plugin service
 * provider.
 */
module babylon.license {
	requires transitive de.evreza.core;
	requires java.prefs;
	requires org.apache.logging.log4j;
	requires bcprov.jdk15on;
	requires bcpg.jdk15on;
	exports org.cymeren.evreza.license;
	// Makes Omphalophobia discoverable through ServiceLoader lookups of EvreZaPlugin.
	provides de.evreza.EvreZaPlugin with org.cymeren.evreza.license.Omphalophobia;
}
