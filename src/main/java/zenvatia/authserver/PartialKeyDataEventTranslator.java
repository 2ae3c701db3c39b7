package zenvatia.authserver;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import zenvatia.da.auth.Entity;
import zenvatia.da.common.DataUpdateEventTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;
import zenvatia.util.encoding.Base64;

/**
 * Turns event data maps into cache update events. Clear operations, and maps without an
 * OperationType, are fired here and never reach the superclass.
 */
public class PartialKeyDataEventTranslator extends DataUpdateEventTranslator {

	private static final String THIS_CLASS = PartialKeyDataEventTranslator.class.getName();
	public static final String SC_UID = "SC_UID";

	/**
	 * @param	momento 	 	event data
	 * @return  null for clear operations, whose cache clear events are fired directly;
	 * 					otherwise the event built by the superclass
	 * @exception	InvalidTypeException		invalid event data
	 **/
	public static DataUpdateEvent getFromMap(Map momento) throws InvalidTypeException {
		Object targetObject = null;
		UniqueIdentifier[] uids = null;
		String operationString = null;
		DataUpdateEvent event = null;
		if(Debug.isActive()) {
			Debug.println(THIS_CLASS + ": options from map: " + momento);
			Debug.println(THIS_CLASS + ": operation type: " + (String)momento.get("OperationType"));
		}

		operationString = (String)momento.get("OperationType");
		// A missing OperationType counts as a clear. Null slots from identifiers that could not be
		// resolved are skipped. With no usable identifier, a single DATA_CLEAR event with a null uid
		// is fired instead.
		if(operationString == null || operationString.equals("ClearOperation")) {
			uids = getUIDs(momento);
			if(null != uids) {
				for(int i = 0; i < uids.length; i++) {
					if(uids[i] != null) {
						if(Debug.isActive()) {
							Debug.println("-----Fire cache clear event for uid: " + uids[i]);
						}
						event = new DataUpdateEvent(DataUpdateEvent.DATA_CLEAR, uids[i]);
						event.fire();
					}
				}
			}
			if(event == null) {
				//use the same event for clear operation 
				//when uid info is not available
				event = new DataUpdateEvent(DataUpdateEvent.DATA_CLEAR, null);
				event.fire();
			}
			return null;
		}

		//pass all other event types to superclass
		return DataUpdateEventTranslator.getFromMap(momento);
	}

	/**
	 * Key priority is SC_USER_ID (a user name looked up as an entity), then SC_UID (raw string
	 * bytes), then UniqueIdentifier (Base64). Returns null when none is present or the chosen
	 * value is null.
	 */
	private static UniqueIdentifier[] getUIDs(Map momento) {
		Object uidData = null;
		UniqueIdentifier[] uids = null;
		boolean isUID = false;
		boolean isEncoded = false;
		if( momento.containsKey("SC_USER_ID") ) {
			uidData = momento.get("SC_USER_ID");
		} else if( momento.containsKey(SC_UID) ) {
			uidData = momento.get(SC_UID);
			isUID = true;
		} else if( momento.containsKey( "UniqueIdentifier" )) {
			uidData = momento.get( "UniqueIdentifier");
			isUID = true;
			isEncoded = true;
		}

		if(uidData != null) {
			if(uidData instanceof Set) {
				int idx = 0;
				uids = new UniqueIdentifier[((Set)uidData).size()];
				Iterator i = ((Set)uidData).iterator();
				while( i.hasNext() )
					try {
						// idx is incremented before getUID runs, so a failed conversion leaves a
						// null slot and later entries keep their positions. For example, a Set of
						// 3 whose second entry fails gives [uid, null, uid].
						uids[idx++] = getUID(i.next(), isUID, isEncoded);
					} catch(InvalidTypeException ite) {
						//do nothing
					}
			} else {
				uids = new UniqueIdentifier[1];
				try {
					uids[0] = getUID(uidData, isUID, isEncoded);
				} catch(InvalidTypeException ite) {
					//do nothing
				}
			}
		}
		return uids;
	}

	private static UniqueIdentifier getUID(Object uidData, boolean isUID, boolean isEncoded)
	throws InvalidTypeException {
		UniqueIdentifier uid = null;
		if(isUID) {
			byte uidBytes[] = null;
			if(isEncoded)
				uidBytes = Base64.decode((String)uidData);
			else
				uidBytes = ((String)uidData).getBytes();
			uid = UniqueIdentifier.fromByteArray( uidBytes );
		} else {//is user name
			Entity entity = null;
			try {
				entity = Entity.getUserByName((String) uidData);
				if(null == entity) {
					// This is caught below and rewrapped, so a missing entity and a lookup failure
					// both surface as InvalidTypeException.
					throw new InvalidTypeException("Bad/Unknown value for event operation: Unable to map to an entity.");
				}
				uid = entity.getUniqueIdentifier();
			} catch( Exception e ) {
				throw new InvalidTypeException("Bad/Unknown value for event operation: Unable to map to entity. "
					+ "ERROR: " + e.getMessage());
			}
		}
		return uid;
	}
}
