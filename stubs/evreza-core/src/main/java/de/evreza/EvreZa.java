package de.evreza;

/**
 * Stand-in for the framework core: the framework as handed to each plugin.
 */
public class EvreZa {

}
