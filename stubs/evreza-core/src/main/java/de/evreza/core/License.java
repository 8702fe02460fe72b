package de.evreza.core;

/**
 * Stand-in for the framework core: a license for a roleplaying system.
 */
public interface License {

	public String getName();

	public RoleplayingSystem getSystem();

	public String getValue();

	public long getFrom();

	public long getUntil();

	public String getLanguage();

}
