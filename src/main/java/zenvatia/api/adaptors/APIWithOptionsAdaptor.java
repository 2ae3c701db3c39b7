package zenvatia.api.adaptors;

import java.util.HashMap;

public abstract class APIWithOptionsAdaptor
{
    /**
    * The adaptorOptions hashmap is used by the APIAdaptors and APIVectorAdaptors
    * so that behavior can be modified.
    */
    private HashMap adaptorOptions = new HashMap();
    /** setter */
    public void setAdaptorOptions(HashMap adaptorOptionMap)
    {
        // Keeps the caller's map itself, not a copy. After passing null, getAdaptorOption fails
        // with a NullPointerException.
        adaptorOptions = adaptorOptionMap;
    }
    /** getter */
    public HashMap getAdaptorOptions()
    {
        return adaptorOptions;
    }
    /** helper for getting options */
    public Object getAdaptorOption(String optionKey)
    {
        return adaptorOptions.get(optionKey);
    }
}
