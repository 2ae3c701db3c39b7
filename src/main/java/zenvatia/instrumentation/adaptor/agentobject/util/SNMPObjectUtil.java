package zenvatia.instrumentation.adaptor.agentobject.util;

import java.util.StringTokenizer;

import pt.ipb.snmp.type.smi.Var;
import pt.ipb.snmp.type.tc.Str;

public class SNMPObjectUtil {
	
	/**
	 * Given an OID, this method creates the Mask, used in the insertion of the
	 * Row in the Table. The mask holds one ".0" per OID component plus two
	 * more... as an example:
	 * 
	 * Given OID .1.1.1.1.1
	 * Mask returned is: .0.0.0.0.0.0.0
	 * 
	 * @param oid
	 * @return the mask
	 */
	public static String createMask(String oid) {
		// Empty tokens are skipped by StringTokenizer, so extra or leading dots are not counted.
		// An empty OID gives just ".0.0".
		String mask = "";
		StringTokenizer tokenizer = new StringTokenizer(oid, ".");
		while (tokenizer.hasMoreTokens()) {
			tokenizer.nextToken();
			// For ".1.3.6" this runs three times, giving ".0.0.0", and the final suffix makes
			// ".0.0.0.0.0".
			mask = mask + ".0";
		}
		mask = mask + ".0.0";
		return mask;
	}
	
	/**
	 * Creates a specific SNArT Var object given an data stream (represented 
	 * as an Object) and the Data Type (byte). If the data type is OCTET STRING
	 * (byte code: 4), a Str value is built; otherwise Var creates the value
	 * for the given type.
	 * 
	 * @param dataStream
	 * @param dataType
	 * 
	 * NOTE: This method makes part on an internal use of the SNMPAgent Adaptor
	 * and is not intended for general use.
	 * 
	 * @return the created Var
	 */
	public static Var createVar(Object dataStream, byte dataType) {
		Var var = null;
		// The value is always built from dataStream.toString(), so a null dataStream throws
		// NullPointerException.
		if (dataType == 4)
			var = new Str(dataStream.toString()).toVar();
		else
			var = Var.createVar(dataStream.toString(), dataType);
		return var;
	}
}
