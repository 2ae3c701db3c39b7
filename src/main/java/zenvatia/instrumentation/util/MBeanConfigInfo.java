/*
 * Records the implementation class name, interface class name and bean ID for one MBean, and
 * resolves the names to classes only when getImpl or getInterfaceClass is called.
 */
package zenvatia.instrumentation.util;

/**
 * This is a holder class for MBean configuration information.
 */
public class MBeanConfigInfo {
    private String implClassName = null;
    private String interfaceClassName = null;
    private String beanID;    
        
    public MBeanConfigInfo(String implClassName, 
        String interfaceClassName, String beanID) {
        this.implClassName = implClassName;
        this.interfaceClassName = interfaceClassName;
        // A null or empty beanID falls back to the implementation class name. For example, ("a.B",
        // "a.BMBean", "") gives the ID "a.B".
        if ((beanID != null) && (beanID.length() > 0)) {
            this.beanID = beanID;  
        }
        else {
            this.beanID = implClassName;
        }
    }

    public Object getImpl() throws ClassNotFoundException, InstantiationException,
    IllegalAccessException {
        // Loads the class by name and builds a fresh instance through its no-argument constructor
        // on every call.
        return Class.forName(implClassName).newInstance();
    }
    
    public String getImplClassName() {
        return implClassName;
    }

    public Class getInterfaceClass() throws ClassNotFoundException {
        return Class.forName(interfaceClassName);
    }

    public String getInterfaceClassName() {
        return interfaceClassName;
    }

    public String getBeanID() throws ClassNotFoundException {
        return beanID;
    }
}
