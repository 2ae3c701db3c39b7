/*
 * Attribute source contract: initialize with a callback, answer get and isCacheable per attribute
 * and subject, then dispose.
 */
package zenvatia.util.property;

import java.util.List;

public interface PropertyProvider {
    public void initialize(PropertyCallback callback) throws InitializationException;
    public void dispose();
    
    public boolean isCacheable( String attribute, String who );
    public List get( String attribute, String who ) throws PropertyException;
}
