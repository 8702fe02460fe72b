package org.cymeren.evreza.license;

import de.evreza.core.License;
import de.evreza.core.RoleplayingSystem;

import java.text.DateFormat;
import java.util.Date;

/**
 * Mutable license record filled only through setters. An instance whose expiry was never set
 * reports that it does not expire.
 */
public class LicenseImpl implements License {

	private String name;
	private String mail;
	private RoleplayingSystem system;
	private String value;
	private String company;
	private long from;
	/**
	 * Epoch milliseconds, since toString passes it to Date. 0 marks a license without expiry.
	 */
	private long until;
	private String language;

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(String.format("Licensed for %s(%s) from %s for %s - ", name, mail, company, system));
		// Only exactly 0 means no expiry. Any other value, even a negative one, is printed as a
		// date.
		if (until==0)
			buf.append("Does not expire");
		else
			buf.append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(until)));

		return buf.toString();
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the mail
	 */
	public String getMail() {
		return mail;
	}

	@Override
	public RoleplayingSystem getSystem() {
		return system;
	}

	@Override
	public String getValue() {
		return value;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	@Override
	public long getFrom() {
		return from;
	}

	@Override
	public long getUntil() {
		return until;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param mail the mail to set
	 */
	public void setMail(String mail) {
		this.mail = mail;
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
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @param from the from to set
	 */
	public void setFrom(long from) {
		this.from = from;
	}

	/**
	 * @param until the until to set
	 */
	public void setUntil(long until) {
		this.until = until;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
