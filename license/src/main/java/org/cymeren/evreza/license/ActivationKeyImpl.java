package org.cymeren.evreza.license;

import de.evreza.core.ActivationKey;
import de.evreza.core.RoleplayingSystem;

/**
 * Mutable holder filled only through its setters. Every field stays null until set, and nothing
 * checks or copies the values.
 */
public class ActivationKeyImpl implements ActivationKey {

	private RoleplayingSystem system;
	private String value;
	private String company;
	private Duration duration;
	private String language;

	public String toString() {
		StringBuffer buf = new StringBuffer();
		// String.format prints unset fields as the literal text null, so a partly filled key still
		// produces a message.
		buf.append(String.format("Activation key for %s(%s) from %s in language '%s', duration %s", system, value, company, language, duration));

		return buf.toString();
	}


	@Override
	public RoleplayingSystem getSystem() {
		return system;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public Duration getDuration() {
		return duration;
	}

	@Override
	public String getCompany() {
		return company;
	}

	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @param system the system to set
	 */
	public void setSystem(RoleplayingSystem system) {
		this.system = system;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

}// Activation Key
