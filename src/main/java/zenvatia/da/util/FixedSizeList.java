package zenvatia.da.util;

import java.util.LinkedList;

import zenvatia.util.debug.Debug;

/**
 * This class is a fixed size list.  This means that elements will only be added
 * to the end of the list until there are <maxSize> obects in the list.  At this
 * point new additions will remove the first object in the list.
 */
public class FixedSizeList extends LinkedList {
    protected  int maximumPageSize;
    /**
     * Every element added since the last clear, including those dropped from the front. size()
     * reports this count, not the physical one.
     */
    protected int virtualSize = 0;

    /**
     * This constructor sets the maximum pagesize that will be maintained by
     * this class.
     *
     * @param   size int the value the maximum number of elements the list should be
     */
    public FixedSizeList(int size) {
        maximumPageSize = size;
    }
    /**
     * This method returns the number of elements it contains.  This takes into account
     * the fact that elements which were deleted because of list bounds are still counted.
     *
     * @return  int the number of elements in list
     */
    public int size() {
        return virtualSize;
    }
    

    /**
     * This method returns the number of elements it physically contains.
     *
     * @return  int the number of elements in list
     */
    protected int internalSize() {
        return super.size();
    }

    /**
     * This method clears all items in the list and resets the size counter.
     *
     */
    public void clear() {
        virtualSize=  0;
        super.clear();
    }

    /**
     * This method add an element to the FixedSizeList.
     *
     * @param   obj an object to be added to the list
     * @return  boolean true if object was added to the list
     */
    public boolean add(Object obj) {
        // Counted before the add, so elements evicted below stay counted.
        virtualSize++;
        boolean result = super.add(obj);
        int listSize = internalSize();
        // This is a loop rather than one removal, so a page size lowered with setPageSize trims
        // several elements on the next add.
        while(listSize > maximumPageSize) {
            if(Debug.isActive()) Debug.println("internal size is "+ internalSize());
            Object o = removeFirst();
            if(Debug.isActive()) Debug.println("removed object "+ o);
            listSize = internalSize();
        }
        return  result;
    }

    /**
     * This sets the pagesize to a  new value.
     *
     * @param ms the new maximum list size to be enforced
     */
    public void setPageSize(int ms) {
        maximumPageSize  = ms;
    }

    /**
     * This gets the pagesize.
     *
     * @return int the size of the page maintained in the FixedSizeList
     */
    public int getPageSize() {
        return maximumPageSize;
    }

    public Object get(int i) {
        // Maps a virtual index to a physical one. With 5 added and page size 3, firstObjectLoaded
        // is 2, so get(4) reads physical index 2, and get(1) throws.
        int firstObjectLoaded = virtualSize - internalSize();
        if(firstObjectLoaded < 0) {
            firstObjectLoaded = 0;
        }
        if(i < firstObjectLoaded) {
            throw new IndexOutOfBoundsException("Attempt to fetch index before beginning of currently loaded page");
        }
        else {
            return super.get(i - firstObjectLoaded);
        }
    }
}
