package zenvatia.da.util;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import zenvatia.da.exception.DataStoreException;

/**
 * This class is a list that is used to iterate over a set of lists.  
 * Sorting is done using a comparator that is passed into the class.  
 *
 * <pre>
 * The interface to this object is very simple
 *
 * Constructor: Takes two parameters:
 *
 * List[] lists - an array of Lists that are to be sorted from
 * Comparator comp - a comparator that will sort the above Lists
 * </pre>
 */
public class MergeList extends AbstractList implements Disposable {
    private List[] lists;

    private Comparator comparator;
    
    private ListIterator liter;
    
    /**
     * Index of the element liter returns next. get() walks liter from here, so sequential access
     * costs about one step per call.
     */
    private int position;

    public MergeList(List[] lists, Comparator comp) {
        this.lists = lists;
        this.comparator = comp;
        this.liter = new MergeListIterator(lists,comparator);
        position = 0;
    }
    
    /**
     * Each call starts a fresh iterator at the beginning, separate from the cursor that get()
     * uses.
     */
    public Iterator iterator() {
        return new MergeListIterator(lists, comparator);
    }

    public ListIterator listIterator() {
        return new MergeListIterator(lists, comparator);
    }

    public ListIterator listIterator(int index) throws IndexOutOfBoundsException {
        return new MergeListIterator(lists, comparator, index);
    }    

    
    public Object get(int index) {
        if(index < 0) {
            throw new IndexOutOfBoundsException("index is less then zero");
        }
        
        Object ret = null;
        try {
            //move forward
            while( position <= index ) {
                // Moving forward stops with position at index + 1 and ret at the element for
                // index.
                ret = liter.next();
                position++;
            }
            
            //move back
            while (position > index) {
                // After a forward move this runs once, stepping back over the same element and
                // returning it again, so position ends equal to index.
                ret = liter.previous();
                position--;
            }
            
            return ret;
        } 
        catch( NoSuchElementException nsee ) {
            // Running off either end is reported as IndexOutOfBoundsException, as List.get
            // requires.
            throw new IndexOutOfBoundsException(nsee.getLocalizedMessage() + ": " + index);
        }
    }

    public int size() {
        // Summed as double so the total cannot overflow int before it is clamped to
        // Integer.MAX_VALUE.
        double ret = 0;
        for(int i = 0; i < lists.length; i++) {
            ret += lists[i].size();
        }
        
        return ret > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) ret;
    }

    /**
     *
     * This method tells the object to clean up its data store resources and 
     * should make it unusable.
     *
     * @exception   DataStoreException thrown if there is a problem disposing 
     *                the objects resources
     */
    public void disposeStoreHandle() throws DataStoreException {
        for( int i = 0; i < lists.length; i++) {
            if(lists[i] instanceof Disposable) {
                ((Disposable)lists[i]).disposeStoreHandle();
            }
        }
    }

}
