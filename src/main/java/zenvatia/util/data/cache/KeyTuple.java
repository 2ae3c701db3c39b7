package zenvatia.util.data.cache;

/**
 * Encapsulates a tuple of Java objects to be used to uniquely identify a value
 * in the cache.
 */
public class KeyTuple {

    private int hashValue;

    /**
     * Held as passed in; changing the caller's array later changes equals but not the cached hash.
     */
    private Object objs[];

    /**
     * Create a doublet
     */
    public KeyTuple(Object obj1, Object obj2) {
    	
        Object objs[] = {obj1, obj2};
        init(objs);
    }

    /**
     * Create a triplet
     */
    public KeyTuple(Object obj1, Object obj2, Object obj3) {
        Object objs[] = {obj1, obj2, obj3};
        init(objs);
    }

    /**
     * Create an n-length tuple
     */
    public KeyTuple(Object objs[]) {
        init(objs);
    }

    /**
     * The hash is computed once from the length and every element. A null at position i
     * contributes i+1, so nulls in different positions hash differently. Example for {null, null}:
     * start 2; i=1: 2+49374=49376, ^2 gives 49378; i=0: +49374 gives 98752, ^1 gives 98753.
     */
    private void init(Object _objs[]) {
        int i = _objs.length;
        hashValue = i;
        while (i-- > 0) {
            hashValue += 49374;
            hashValue ^= _objs[i] == null ? (i + 1) : _objs[i].hashCode();
        }
        objs = _objs;
    }

    /**
     * Return true if the pair<br>
     * (a) has the same hash value<br>
     * (b) has same number of elements<br>
     * (c) the following criteria are true of each ith element,
     * where e1 is the element of the compared KeyTuple and e2 is
     * the corresponding element of this one:<br>
     * e1==e2 OR e1 is null OR e1.equals(e2) == true<br>
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof KeyTuple))
            return false;
        
        KeyTuple c = (KeyTuple) o;
        int i = objs.length;
        // The cached hash and length are compared first as a cheap reject before any element
        // equals.
        if (c.hashValue != hashValue || c.objs.length != i)
            return false;
        
        while (i-- > 0) {
            if (c.objs[i] != objs[i]) {
                if (c.objs[i] != null && !c.objs[i].equals(objs[i]))
                    return false;
            }
        }
        return true;
    }

    /**
     * Return cached hash value
     */
    public int hashCode() {
        return hashValue;
    }

    /**
     * Return string rep of buffer contents enclosed by []'s
     * as follows:<br>
     * [n-tuple: (obj1) + (obj2) + ... ]<br>
     * where n is number of elements in buffer.
     */
    public String toString() {
        StringBuffer b = new StringBuffer(objs.length * 64);
        b.append("[" + objs.length + "-tuple: (");
        for (int i = 0; i < objs.length; i++) {
            if (i > 0)
                b.append(") + (");
            b.append(objs[i] == null ? "(null)" : objs[i].toString());
        }
        b.append(") ]");
        return b.toString();
    }

    /**
     * Return buffer element or null if none
     */
    public Object get(int i) {
        // An out-of-range index yields null instead of throwing, so null means either a stored
        // null or no element.
        Object retVal = null;
        if (i >= 0 && i < objs.length)
            retVal = objs[i];
        return retVal;
    }

}
