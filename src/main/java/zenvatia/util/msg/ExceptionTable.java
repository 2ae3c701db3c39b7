package zenvatia.util.msg;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps exception classes to message ids. A throwable answers the id of its own class, else that
 * of its nearest superclass or interface with an entry, else null.
 */
public class ExceptionTable {
    private Map table = new HashMap();

    public void addMsgId(Class exceptionClass, String msgId) {
        table.put(exceptionClass, msgId);
    }

    public String getMsgId(Throwable t) {
        for (Class c = t.getClass(); c != null; c = c.getSuperclass()) {
            String id = lookupWithInterfaces(c);
            if (id != null)
                return id;
        }
        return null;
    }

    /** The id of the type itself, else of the first of its interfaces, searched depth first. */
    private String lookupWithInterfaces(Class c) {
        String id = (String) table.get(c);
        if (id != null)
            return id;
        Class[] interfaces = c.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            id = lookupWithInterfaces(interfaces[i]);
            if (id != null)
                return id;
        }
        return null;
    }
}
