package zenvatia.util.version;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import zenvatia.util.debug.Debug;

/**
 * Names and versions for one component, read from components.properties. There is one shared
 * instance, and the properties are loaded once per class.
 */
public class ClearTrustComponent {
	
	// components
	public static final int DISPATCHER = 0;		// Authorization Dispatcher
	/**
	 * Each constant is an index into COMPONENTS, so the two must stay in the same order.
	 */
	public static final int ASERVER = 1;		// Authorization Server
	public static final int ESERVER = 2;		// Entitlements Server
	public static final int ISERVER = 3;		// Instrumentation Server
	public static final int LSERVER = 4;		// Log Server
	public static final int ADMINAPI = 5;		// AdminAPI
	public static final int RUNTIMEAPI = 6;		// RuntimeAPI
	public static final int ADMINGUI = 7;		// AdminGUI

	/**
	 * Property keys are listed by position. The entry at index n belongs to the constant with
	 * value n.
	 */
	private static final List COMPONENTS = new ArrayList();
    static {
		COMPONENTS.add("DispatcherComponentName");
		COMPONENTS.add("AServerComponentName");
		COMPONENTS.add("EServerComponentName");
		COMPONENTS.add("IServerComponentName");
		COMPONENTS.add("LServerComponentName");
		COMPONENTS.add("AdminAPIComponentName");
		COMPONENTS.add("RuntimeAPIComponentName");
		COMPONENTS.add("AdminGUIComponentName");
    }

	/* Static instance of the singleton */
    private static ClearTrustComponent instance = null;

	/* Static instance of the loaded property file */
    private static Properties properties = null;
	
	/* The component to which this instance applies */
    private int component = DISPATCHER;

	/**
	 * This is a relative resource name, so it resolves inside this class's package:
	 * zenvatia/util/version/components.properties.
	 */
	private static final String FILE_NAME =  "components.properties";
	
	/* Class Constructor: Loads Property File */
	private ClearTrustComponent(int component) throws Exception {
		// properties must be loaded on the classpath!
		InputStream fileStream = ClearTrustComponent.class.getResourceAsStream(FILE_NAME);
		// Loaded only for the first instance. Later instances reuse these properties and only set
		// their component. A missing resource gives a null stream, and load then throws
		// NullPointerException.
		try {
			if (properties == null) {
				properties = new Properties();
				properties.load(fileStream);
			}
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
		this.component = component;
    }
 
	/**
	 * This creates a new singleton instance of the class, 
	 * replacing any existing one, and returns a reference 
	 * to the instance.
	 */
	public static ClearTrustComponent createInstance(int component) 
							throws Exception {
		// Replaces the instance but keeps the already loaded properties.
		instance = new ClearTrustComponent(component);
        return instance;
    }

	/**
	 * This returns a reference to the singleton instance.
	 */
	public static ClearTrustComponent getInstance() {
        // null until createInstance or getInstance(int) has run. printStartupCompleteMessage would
        // then throw NullPointerException.
        return instance;
    }
	/**
	 * This returns a reference to the singleton instance.  If 
	 * none exists, it creates one as createInstance() would do.
	 */
	public static ClearTrustComponent getInstance(int component) 
							throws Exception {
		if (instance == null) {
			// When an instance already exists, the component argument is ignored and the existing
			// component is kept.
			instance = new ClearTrustComponent(component);
		}
        return instance;
    }

	/**
	 * Returns the property called for the specified component.
	 */
	private String getComponentKey(int component) {
		// A value outside 0..7 throws IndexOutOfBoundsException.
		return (String) COMPONENTS.get(component);
	}
	
	/**
	 * Get a property for the specified key from the loaded
	 * properties.  If the property is not found or empty, 
	 * then return null.
	 */
	private String getProperty(String key) {
		String value = properties.getProperty(key);
		// An empty value is treated the same as a missing one.
		if (value != null && !value.equals("")) {
			return value;
		} else {
			return null;
		}
	}

	/**
	 * Standard all-in-one startup method
	 */
	public static void printStartupMessage(int component)
		throws Exception {
		// Reports the existing instance's component if one was created earlier, whatever argument
		// is passed here.
		ClearTrustComponent instance = ClearTrustComponent.getInstance(component);
		// productname component version
		System.out.println(instance.getFullComponentName());
		// Version ver (Build ID: x)
		System.out.println(instance.getFullVersion());
		// copyright
		System.out.println(instance.getCopyright());
	}

	/**
	 * Standard all-in-one startup complete message method
	 */
	public static void printStartupCompleteMessage()
		throws Exception {
		ClearTrustComponent instance = ClearTrustComponent.getInstance();
		System.out.println("\n" + instance.getComponentName() + " started.\n");
	}

	/**
	 * Standard all-in-one startup method for starting debug buffers
	 */
	public static void startDebugging(int component)
		throws Exception {
		ClearTrustComponent instance = ClearTrustComponent.getInstance(component);
		String name = instance.getFullComponentName();
		StringBuffer version = new StringBuffer(64);
		// Same as getFullVersion but without "Version " or the build ID fallback. The build ID
		// goes to Debug separately.
		version.append(instance.getProperty("SuiteVersion"));
		String hotfix = instance.getSubVersion();
		if (hotfix != null) {
			version.append(" (");
			version.append(hotfix);
			version.append(")");
		}
		String buildID = instance.getBuildID();
		Debug.start(name,version.toString(),buildID);
	}

	/**
	 * The product name is straight from the properties file
	 */
	public String getProductName() {
		return getProperty("SuiteName");
	}

	/**
	 * A component name is eg: Dispatcher
	 */
	public String getComponentName() {
		return getProperty(getComponentKey(component));
	}

	/**
	 * The full component name is productname and component 
	 * name joined with a space between them
	 */
	public String getFullComponentName() {
		// A missing property prints as "null". For example, with no SuiteName the result starts
		// with "null ".
		return getProperty("SuiteName") + " " + 
				getProperty(getComponentKey(component));
	}

	/**
	 * The version is the product version number, plus the 
	 * hotfix label (or build ID) inside parenthesis
	 */
	public String getFullVersion() {
		StringBuffer version = new StringBuffer(64);
		version.append("Version ");
		version.append(getProperty("SuiteVersion"));
		String hotfix = getSubVersion();
		// Append hotfix name if present
		if (hotfix != null) {
			version.append(" (");
			version.append(hotfix);
			version.append(")");
		} else {
			// otherwise append the build ID
			version.append(" (");
			// With SuiteVersion=5.5, SuiteBuildIDName=Build and SuiteBuildID=42, the result is
			// "Version 5.5 (Build: 42)".
			version.append(getProperty("SuiteBuildIDName")+": ");
			version.append(getProperty("SuiteBuildID"));
			version.append(")");
		}
		return version.toString();
	}

	/**
	 * The version number is straight from the properties file
	 */
	public String getVersion() {
		return getProperty("SuiteVersion");
	}

	/**
	 * The subversion is the hotfix name and number (eg: Hotfix 4).
	 * If there is no subversion, then null is returned.
	 */
	public String getSubVersion() {
		// With SuiteSubVerName=Hotfix and SuiteSubVer=4 this gives "Hotfix 4". Without the name it
		// gives just "4".
		String hotfix = getProperty("SuiteSubVer");
		if (hotfix != null) {
			StringBuffer version = new StringBuffer(64);
			String hotfixName = getProperty("SuiteSubVerName");
			if (hotfixName != null) {
				version.append(hotfixName + " ");
			}
			version.append(hotfix);
			hotfix = version.toString();
		}
		return hotfix;
	}

	/**
	 * Returns just the build ID as a String
	 */
	public String getBuildID() {
		return getProperty("SuiteBuildID");
	}

	/**
	 * The complete copyright is one string in the properties 
	 * file
	 */
	public String getCopyright() {
		return getProperty("SuiteCopyright");
	}
} /* end class ClearTrustComponent */
