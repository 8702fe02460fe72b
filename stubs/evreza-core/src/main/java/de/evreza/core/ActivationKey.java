package de.evreza.core;

/**
 * Stand-in for the framework core: a key that a license server turns into a license.
 */
public interface ActivationKey {

	//-------------------------------------------------------------------
	/**
	 * The stand-in holds no constants, since no code names one.
	 */
	public enum Duration {
	}

	public RoleplayingSystem getSystem();

	public String getValue();

	public Duration getDuration();

	public String getCompany();

}
