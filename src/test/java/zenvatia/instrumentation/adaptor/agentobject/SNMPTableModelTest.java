/*
 * Checks how SNMPTableModel lays out rows of per-client data under a table OID and how a later
 * report for the same resource changes them. The walk helper steps through calculateNext from a
 * column's prefix and collects instance OIDs until the successor is null or leaves that column.
 * The test adds rows from two resources, then reports one resource again with fewer clients. It
 * checks that the surviving rows keep their indexes and that the missing row no longer answers.
 */
package zenvatia.instrumentation.adaptor.agentobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import pt.ipb.agentapi.MessageException;
import pt.ipb.snmp.SnmpConstants;
import pt.ipb.snmp.type.smi.OID;

import zenvatia.instrumentation.adaptor.ResourceAttributeData;

public class SNMPTableModelTest {

    private static final String TABLE = ".1.3.6.1.4.1.2197.10.2.3.5";

    private static List walk(SNMPTableModel table, String column) {
        List oids = new ArrayList();
        // The column + "." check stops at the first OID of the next column, so only this column's
        // instances are returned.
        for (String next = table.calculateNext(column); next != null && next.startsWith(column + ".");
             next = table.calculateNext(next)) {
            oids.add(next);
        }
        return oids;
    }

    @Test
    public void refreshKeepsMatchedRowsAndDropsThoseNoLongerReported() throws Exception {
        byte text = SnmpConstants.string2type("OCTET STRING");
        byte gauge = SnmpConstants.string2type("Gauge32");
        SNMPTableModel table = new SNMPTableModel(TABLE, 3, 2, new byte[] {text, text, gauge},
                                                  "serverConnections", "ConnectionsByClient", "t", 60000L);
        Map hostA = new LinkedHashMap();
        hostA.put("clientA", Integer.valueOf(2));
        hostA.put("clientB", Integer.valueOf(1));
        table.addData(new ResourceAttributeData("hostA_5608", 5001, hostA));
        table.addData(new ResourceAttributeData("hostB_5608", 5002,
                                                Collections.singletonMap("clientC", Integer.valueOf(7))));
        // hostA's two clients and hostB's one give three rows, indexed 1 to 3 in the order added,
        // so column 2 has instances .1.2.1.1.0 to .1.2.1.3.0.
        assertEquals(Arrays.asList(TABLE + ".1.2.1.1.0", TABLE + ".1.2.1.2.0", TABLE + ".1.2.1.3.0"),
                     walk(table, TABLE + ".1.2"));

        table.addData(new ResourceAttributeData("hostA_5608", 5001,
                                                Collections.singletonMap("clientA", Integer.valueOf(5))));
        // hostA now reports only clientA, so row 2 (clientB) goes. hostB's row keeps index 3
        // rather than moving up, and row 1 takes the new gauge value 5.
        assertEquals(Arrays.asList(TABLE + ".1.3.1.1.0", TABLE + ".1.3.1.3.0"), walk(table, TABLE + ".1.3"));
        assertEquals("5", table.getValueAt(new OID(TABLE + ".1.3.1.1.0")).toString());
        assertEquals("clientC", table.getValueAt(new OID(TABLE + ".1.2.1.3.0")).toString());
        try {
            table.getValueAt(new OID(TABLE + ".1.3.1.2.0"));
            fail("a dropped row still answers");
        } catch (MessageException expected) {
        }
        // past the last row of the last column the walk ends
        assertEquals(null, table.calculateNext(TABLE + ".1.3.1.3.0"));
    }
}
