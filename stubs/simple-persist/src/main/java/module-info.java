/**
 * Stand-in for the persistence library simple.persist: de.evreza.chars requires it and opens a
 * package to it, but calls nothing of it.
 */
module simple.persist {
}
