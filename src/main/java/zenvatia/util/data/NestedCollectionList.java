/*
 * Presents a collection whose elements are themselves collections as one read-only List, reading
 * the inner collections one after another in the outer collection's order. get() and
 * seekToPosition() share one cursor: the outer iterator, the current inner iterator and
 * listPosition. Reading forward continues from where the last call stopped, and reading backward
 * restarts from the beginning. size(), hashCode() and equals() read the wrapped collection
 * directly. Every mutator, and also contains, indexOf, lastIndexOf, containsAll and toArray,
 * throws UnsupportedOperationException.
 */
package zenvatia.util.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
* A class that makes a two-level nested set of collections behave like a single collection by appending the inner collections'
* iterators together.
*/
public class NestedCollectionList implements List {
	/**
	 * Each element is cast to Collection when it is read, so any other element type raises
	 * ClassCastException at that point.
	 */
	protected Collection collectionOfCollections;
	protected Iterator outerIterator;
	// note that iterator.next() returns an Object that is treated as a Collection
	protected Iterator innerIterator;
	/**
	 * Flat index of the element the cursor will return next, counted across all inner collections
	 * read so far.
	 */
	protected int listPosition; //used to implement List

	public NestedCollectionList(Collection theCollectionOfCollections) {
		this.collectionOfCollections = theCollectionOfCollections;
		this.outerIterator = collectionOfCollections.iterator();
		if (outerIterator.hasNext()) {
			// If the outer collection is empty, innerIterator stays null.
			this.innerIterator = ((Collection)outerIterator.next()).iterator();
		}
	}

	public Iterator iterator() {
		return new CursorListIterator(this);
	}
	public ListIterator listIterator(int theStartIndex) {
		return new CursorListIterator(this, theStartIndex);
	}
	public void clear() {
		throw new UnsupportedOperationException();
	}
	public void add(int i, Object obj) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The total is recomputed from every inner collection on each call, so it follows any later
	 * changes to them.
	 */
	public int size() {
		int count = 0;
		for (Iterator it = collectionOfCollections.iterator(); it.hasNext();) {
			count += ((Collection)it.next()).size();
		}
		return count;
	}

	public boolean isEmpty() {
		return (this.size() == 0);
	}

	public int hashCode() {
		return collectionOfCollections.hashCode();
	}


	public ListIterator listIterator() {
		return new CursorListIterator(this);
	}


	/**
	 * Example with [[a,b],[c]]: get(2) seeks past a and b (position 2), finds the first inner
	 * collection exhausted, moves to [c], and returns c with position 3; a following get(1)
	 * restarts and returns b.
	 */
	public Object get(int theIndex) {
		// The iterators cannot go back, so an earlier index rebuilds the cursor from the first
		// inner collection.
		if (theIndex < this.listPosition) {
			// restart the search
			this.outerIterator = collectionOfCollections.iterator();
			if (!this.outerIterator.hasNext()) {
				throw new IndexOutOfBoundsException();
			}
			this.innerIterator = ((Collection)this.outerIterator.next()).iterator();
			this.listPosition = 0;
			this.seekToPosition(theIndex);
		}

		if (theIndex > this.listPosition) {
			this.seekToPosition(theIndex);
		}
		if (this.innerIterator != null && this.innerIterator.hasNext()) {
			this.listPosition ++;
			return this.innerIterator.next();
		}
		else {
			// Empty inner collections are passed over until one yields an element.
			while (this.outerIterator.hasNext()) {
				this.innerIterator = ((Collection)this.outerIterator.next()).iterator();
				if (this.innerIterator.hasNext()) {
					this.listPosition ++;
					return this.innerIterator.next();
				}
			}
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Discards elements until listPosition equals theIndex. Switching to the next inner collection
	 * does not advance the count, so empty inner collections add nothing. Running out of
	 * collections throws IndexOutOfBoundsException.
	 */
	protected void seekToPosition(int theIndex) {
		while (theIndex > this.listPosition) {
			if (this.innerIterator.hasNext()) {
				this.listPosition ++;
				this.innerIterator.next();
			}
			else {
				if (this.outerIterator.hasNext()) { 
					this.innerIterator = ((Collection)outerIterator.next()).iterator();
				}
				else {
					throw new IndexOutOfBoundsException();
				}

			}

		}
	}

	/**
	 * Indexes rise by one each time, so each get() continues from the cursor. The result is a
	 * separate LinkedList, not a view of this list.
	 */
	public List subList(int theStartIndex, int theEndIndex) {
		LinkedList returnList = new LinkedList();
		for (int i = theStartIndex; i < theEndIndex; i++) {
			returnList.add(this.get(i));
		}
		return returnList;
	}


	/**
	 * Equal only to another NestedCollectionList whose wrapped collection is equal, never to a
	 * plain List holding the same elements.
	 */
	public boolean equals(Object o) {
		if (o instanceof NestedCollectionList) {
			return this.collectionOfCollections.equals(((NestedCollectionList)o).collectionOfCollections);
		}
		else {
			return false;
		}
	}

	public int indexOf(Object arg0) {
		throw new UnsupportedOperationException();
	}


	public boolean addAll(Collection arg0) {
		throw new UnsupportedOperationException();
	}

	public int lastIndexOf(Object arg0) {
		throw new UnsupportedOperationException();

	}

	public boolean containsAll(Collection arg0) {
		throw new UnsupportedOperationException();

	}

	public Object set(int arg0, Object arg1) {
		throw new UnsupportedOperationException();

	}

	public boolean remove(Object arg0) {
		throw new UnsupportedOperationException();

	}

	public boolean addAll(int arg0, Collection arg1) {
		throw new UnsupportedOperationException();

	}

	public boolean add(Object arg0) {
		throw new UnsupportedOperationException();

	}

	public boolean retainAll(Collection arg0) {
		throw new UnsupportedOperationException();

	}


	public boolean removeAll(Collection arg0) {
		throw new UnsupportedOperationException();

	}


	public Object[] toArray(Object[] arg0) {
		throw new UnsupportedOperationException();

	}


	public Object[] toArray() {
		throw new UnsupportedOperationException();

	}


	public boolean contains(Object arg0) {
		throw new UnsupportedOperationException();

	}


	public Object remove(int arg0) {
		throw new UnsupportedOperationException();

	}
}
