/*
 * Exercises the license commands through CommandBus. Each test fires commands with a null source
 * and checks the result's success flag, message or return value. initialize runs once before all
 * tests. removeAll clears the listed SPLITTERMOND licenses after each test, so every test starts
 * with none.
 */
package org.cymeren.evreza.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evreza.EvreZa;
import de.evreza.core.CommandBus;
import de.evreza.core.CommandResult;
import de.evreza.core.CommandType;
import de.evreza.core.License;
import de.evreza.core.RoleplayingSystem;

import java.util.List;

import org.cymeren.evreza.stubs.LicenseServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class OmphalophobiaTest {

	// The license string that Omphalophobia.main parses
	private static final String LICENSE = "TM7T4uyScoOLhBkKn9J3gbcXlDqmlcDsBQzPDtDql48noOoS5pZTEJ5xtVo4IkXtG5L3OllI/ZKzo2AeOpgzcueohgksspO0tDFpjL7/OUX+umGgznXSuTZQ9oLUCNAaTG3N90OC3hxzJIckBFAKcngdqXg9XbhgbtryovgAmNe=";

	//-------------------------------------------------------------------
	@BeforeAll
	public static void initialize() throws Exception {
		// Done once for the whole class, before any test fires a command.
		new Omphalophobia().initialize(new EvreZa());
		// The standard http.proxyHost and http.proxyPort properties route plain HTTP requests that
		// use Java's default proxy settings to the local LicenseServer. start(0) lets the system
		// pick a free port and returns the port it chose.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(LicenseServer.start(0)));
	}

	//-------------------------------------------------------------------
	@AfterEach
	public void removeAll() {
		// This runs after every test. listLicenses relies on it to expect exactly one license, and
		// verifyLicense relies on it to get "No license" before it adds one.
		for (Object lic : (List<?>) fire(CommandType.LICENSE_LIST, RoleplayingSystem.SPLITTERMOND).getReturnValue())
			fire(CommandType.LICENSE_REMOVE, lic);
	}

	//-------------------------------------------------------------------
	private static CommandResult fire(CommandType type, Object... values) {
		return CommandBus.fireCommand(null, type, values);
	}

	//-------------------------------------------------------------------
	@Test
	public void addLicense() {
		assertInstanceOf(License.class, fire(CommandType.LICENSE_ADD, LICENSE).getReturnValue());
		// A string that is not a license gives a failed result with a message below rather than an
		// exception.
		CommandResult invalid = fire(CommandType.LICENSE_ADD, "AAAA");
		assertFalse(invalid.wasSuccessful());
		assertEquals("Invalid license.", invalid.getMessage());
	}

	//-------------------------------------------------------------------
	@Test
	public void listLicenses() {
		Object lic = fire(CommandType.LICENSE_ADD, LICENSE).getReturnValue();
		// List.of(lic) is equal only to a list holding exactly this one license, which depends on
		// removeAll having cleared the licenses from earlier tests.
		assertEquals(List.of(lic), fire(CommandType.LICENSE_LIST, RoleplayingSystem.SPLITTERMOND).getReturnValue());
	}

	//-------------------------------------------------------------------
	@Test
	public void verifyLicense() {
		// A CORE value is confirmed even though no license has been added.
		assertEquals(Boolean.TRUE, fire(CommandType.LICENSE_VERIFICATION, RoleplayingSystem.SPLITTERMOND, "CORE").getReturnValue());
		String value = Omphalophobia.parseLicense(LICENSE).getValue();
		// Before the license is added, its own value is reported as having no license. After
		// adding it, verification still fails, now because of the language, so the check looks at
		// more than whether a license is present.
		assertEquals("No license", fire(CommandType.LICENSE_VERIFICATION, RoleplayingSystem.SPLITTERMOND, value).getMessage());
		fire(CommandType.LICENSE_ADD, LICENSE);
		CommandResult result = fire(CommandType.LICENSE_VERIFICATION, RoleplayingSystem.SPLITTERMOND, value);
		assertFalse(result.wasSuccessful());
		assertEquals("License for different language", result.getMessage());
	}

	//-------------------------------------------------------------------
	@Test
	public void removeLicense() {
		Object lic = fire(CommandType.LICENSE_ADD, LICENSE).getReturnValue();
		assertTrue(fire(CommandType.LICENSE_REMOVE, lic).wasSuccessful());
		// Removing the same license a second time fails with a message instead of succeeding
		// quietly.
		CommandResult again = fire(CommandType.LICENSE_REMOVE, lic);
		assertFalse(again.wasSuccessful());
		assertEquals("License not found", again.getMessage());
	}

	//-------------------------------------------------------------------
	@Test
	public void detectType() {
		assertInstanceOf(License.class, fire(CommandType.LICENSE_TYPE_DETECT, LICENSE).getReturnValue());
		assertEquals("Cannot detect type of license.", fire(CommandType.LICENSE_TYPE_DETECT, "no license").getMessage());
		// This key-shaped string, the same one createLicense uses, is detected successfully but
		// yields null instead of a License. Plain text fails with a message.
		CommandResult key = fire(CommandType.LICENSE_TYPE_DETECT, "0E1C6E9A-3B1F-4B5C-9A6E-1F2D3C4B5A69");
		assertTrue(key.wasSuccessful());
		assertNull(key.getReturnValue());
	}

	//-------------------------------------------------------------------
	@Test
	public void createLicense() {
		ActivationKeyImpl actKey = new ActivationKeyImpl();
		actKey.setSystem(RoleplayingSystem.SPLITTERMOND);
		actKey.setValue("CORE");
		String keyString = "0E1C6E9A-3B1F-4B5C-9A6E-1F2D3C4B5A69";
		// Each of these two calls breaks one input: first a one-word name, then a mail address
		// with no at sign.
		assertEquals("Name empty or too short", fire(CommandType.LICENSE_CREATE, keyString, actKey, "Max", "max@example.org").getMessage());
		assertEquals("Invalid mail address", fire(CommandType.LICENSE_CREATE, keyString, actKey, "Max Muster", "max.example.org").getMessage());
		CommandResult result = fire(CommandType.LICENSE_CREATE, keyString, actKey, "Max Muster", "max@example.org");
		assertFalse(result.wasSuccessful());
		assertEquals("Activation key is invalid", result.getMessage());
	}

}
