package com.prilavia.lang;

/**
 * Iterates the characters of a string without boxing them. It does not extend
 * java.util.Iterator, whose next() returns an object.
 */
public interface XCharIterator {

	boolean hasNext();

	/**
	 * @throws java.util.NoSuchElementException when there is no next character.
	 */
	char next();

	void remove();

	/**
	 * Moves back to the first character.
	 * @return This iterator.
	 */
	XCharIterator toFirst();
}
