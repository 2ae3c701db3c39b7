package zenvatia.da.util;

import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * This class is an iterator that will iterate over a set of lists, sorting as it
 * iterates.
 */
class MergeListIterator implements ListIterator {
    /**
     * Private sentinel compared by identity through Object.equals. It means no candidate has been
     * found yet.
     */
    private static final Object EMPTY = new Object();

    private ListIterator[] liters;

    private int current;

    // List that produced the element last returned by next or previous; -1 if none yet.
    private int last = -1;

    // True if that element came from next, false if from previous.
    private boolean lastNext;

    private Comparator comparator;

    /**
     * One iterator per list, all starting at the beginning.
     */
    public MergeListIterator(List[] lists, Comparator comp) {
        this.comparator = comp;
        current = 0;
        liters = new ListIterator[lists.length];
        for (int i = 0; i < lists.length; i++) {
            liters[i] = lists[i].listIterator();
        }
    }

    /**
     * Positions itself by calling next index times, so the cost grows with index. An index past
     * the end throws NoSuchElementException.
     */
    public MergeListIterator(List[] lists, Comparator comp, int index) {
        this(lists, comp);
        for (int i = 0; i < index; i++) {
            next();
        }
    }

    /**
     * Returns the smallest next element across all lists and advances only that list. Only a
     * strictly smaller value replaces the candidate, so ties go to the lowest-numbered list. Lists
     * [1,4] and [2,3] yield 1, 2, 3, 4.
     */
    public Object next() {
        int min = 0;
        Object ret = EMPTY;
        for (int i = 0; i < liters.length; i++) {
            if (liters[i].hasNext()) {
                // peek at the next element without moving the iterator
                Object cur = liters[i].next();
                liters[i].previous();

                if (EMPTY.equals(ret) || comparator.compare(cur, ret) < 0) {
                    min = i;
                    ret = cur;
                }
            }
        }

        // Reached with the sentinel still in ret only when every iterator is exhausted.
        if ((0 == liters.length) || EMPTY.equals(ret)
                || (!liters[min].hasNext())) {
            throw new NoSuchElementException("passed end of the list");
        }

        // Net count of next calls minus previous calls.
        current++;

        liters[min].next(); // move the iterators to the next position
        last = min;
        lastNext = true;

        return ret;

    }

    public boolean hasNext() {
        for (int i = 0; i < liters.length; i++) {
            if (liters[i].hasNext()) {
                return true;
            }
        }
        return false;
    }

    public int nextIndex() {
        return current;
    }

    /**
     * Picks the largest previous element, scanning from the last list. Because of >=, a tie goes
     * to the lowest-numbered list, and only that list steps back.
     */
    public Object previous() {
        int max = liters.length - 1;
        Object ret = EMPTY;
        //previous
        for (int i = liters.length - 1; i >= 0; i--) {
            if (liters[i].hasPrevious()) {
                Object cur = liters[i].previous();
                liters[i].next(); //void the last previous call

                if (EMPTY.equals(ret) || comparator.compare(cur, ret) >= 0) {
                    max = i;
                    ret = cur;
                }
            }
        }

        if ((0 == liters.length) || EMPTY.equals(ret)
                || (!liters[max].hasPrevious())) {
            throw new NoSuchElementException("passed beginning of the list");
        }

        current--;

        liters[max].previous(); //move the iterators to the previous position
        last = max;
        lastNext = false;

        return ret;
    }

    public boolean hasPrevious() {
        for (int i = liters.length - 1; i >= 0; i--) {
            if (liters[i].hasPrevious()) {
                return true;
            }
        }
        return false;
    }

    public int previousIndex() {
        return current - 1;
    }

    public void set(Object o) {
        if (last < 0) {
            throw new IllegalStateException();
        }
        liters[last].set(o);
    }

    public void add(Object o) {
        throw new UnsupportedOperationException();
    }

    public void remove() {
        if (last < 0) {
            throw new IllegalStateException();
        }
        liters[last].remove();
        if (lastNext) {
            current--;
        }
    }
}
