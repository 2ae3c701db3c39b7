package zenvatia.da.admin;

import java.util.Comparator;

import zenvatia.da.exception.DataStoreException;

/**
 *	Use this to sort property definitions by name, ignoring case.
 *
 *
 */
class PropertyDefinitionComparator implements Comparator {

    //	Put all of the null propDefinitions and null names at the head
    //
    public int compare(Object propDefinition1, Object propDefinition2) {

	// Null definitions sort before all others, then null names. compare cannot throw checked
	// exceptions, so a DataStoreException from getName is wrapped in GetPropertyNameException.
	if (propDefinition1 == null) {
	    if (propDefinition2 == null) {
		return 0;
	    } else {
		return -1;
	    }
	} else if (propDefinition2 == null) {
	    return 1;
	}

	String propName1;
	String propName2;
	try {
	    propName1 = ((PropertyDefinition)propDefinition1).getName();
	    propName2 = ((PropertyDefinition)propDefinition2).getName();
	} catch (DataStoreException dse) {
	    throw new GetPropertyNameException(dse);
	}
	

	if (propName1 == null) {
	    if (propName2 == null) {
		return 0;
	    } else {
		return -1;
	    }
	} else if (propName2 == null) {
	    return 1;
	}

	// Case is ignored, so "Alpha" and "ALPHA" compare as 0.
	return propName1.compareToIgnoreCase(propName2);
    }
}
