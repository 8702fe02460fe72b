/*
 * Checks that PluginRoleplayingSystems finds a RulePlugin through ServiceLoader and calls its
 * init, with TestRules as the plugin it finds.
 */
package org.cymeren.evreza.character;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evreza.EvreZa;
import de.evreza.character.RulePlugin;
import de.evreza.core.RoleplayingSystem;

import org.junit.jupiter.api.Test;

public class PluginRoleplayingSystemsTest {

	//-------------------------------------------------------------------
	/**
	 * Registered in META-INF/services under src/test/resources.
	 */
	public static class TestRules implements RulePlugin {
		/**
		 * The flag is static because ServiceLoader creates its own instance that the test cannot
		 * reach. Once set, it stays true for the rest of the JVM.
		 */
		static boolean initialized;

		public RoleplayingSystem getRules() {
			return RoleplayingSystem.SPLITTERMOND;
		}

		public void init() {
			initialized = true;
		}
	}

	//-------------------------------------------------------------------
	@Test
	public void initializesRulePlugins() {
		new PluginRoleplayingSystems().initialize(new EvreZa());
		assertTrue(TestRules.initialized);
	}

}
