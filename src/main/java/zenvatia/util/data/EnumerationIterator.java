/*
 * Lets code that expects an Iterator walk an Enumeration.
 */
package zenvatia.util.data;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Presents an Enumeration as an Iterator.
 */
public class EnumerationIterator implements Iterator {
	private Enumeration enumeration;

	public EnumerationIterator(Enumeration anEnumeration) {
		enumeration = anEnumeration;
	}

	public boolean hasNext() {
		return enumeration.hasMoreElements();
	}

	/**
	 * nextElement throws NoSuchElementException once the elements run out, which matches the
	 * Iterator contract.
	 */
	public Object next() {
		return enumeration.nextElement();
	}

	public void remove() {
		// Always throws, because an Enumeration cannot remove elements.
		throw new UnsupportedOperationException("remove");
	}
}
