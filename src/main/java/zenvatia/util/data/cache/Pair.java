/*
 * Holds one key and one value, either of which may be null, and compares, hashes and prints a pair
 * by both parts together.
 */
package zenvatia.util.data.cache;

/**
 * Simple class to hold a key/value pair
 */
public class Pair {
    protected Object key = null;
    protected Object value = null;

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
    public Pair(Object newKey,
            Object newValue) {
        super();

        key = newKey;
        value = newValue;
    }

    public Pair(Pair pair) {
        super();
        key = pair.key;
        value = pair.value;
    }

    /**
     * Pairs are equal only when keys and values both match, with null matching only null; any Pair
     * subclass instance passes the type check.
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (object instanceof Pair) {
            Pair pair = (Pair) object;

            return (key == null ? pair.key == null : key.equals(pair.key)) &&
                (value == null ? pair.value == null : value.equals(pair.value));
        } else {
            return false;
        }
    }

    /**
     * XOR of both hashes, null counting as 0: key hash 6 and value hash 3 give 5.
     */
    public int hashCode() {
        int ret = key == null ? 0 : key.hashCode();
        if (value != null) {
            ret ^= value.hashCode();
        }
        return ret;
    }

    /**
     * The new pair shares the same key and value references.
     */
    public synchronized Object clone() {
        return new Pair(this);
    }

    /**
     * For debugging
     */
    public String toString() {
          // A null part prints as empty text, so key "a" with a null value gives "Pair:  a:".
          return new StringBuffer().append("Pair:  ").append(key == null ? "" : key.toString()).append(":").
             append(value == null ? "" : value.toString()).toString();
    }

} // End of Pair class
