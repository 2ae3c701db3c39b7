package zenvatia.instrumentation.adaptor.agentobject;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import pt.ipb.agentapi.MessageException;
import pt.ipb.agentapi.TableModel;
import pt.ipb.agentapi.TableRow;
import pt.ipb.snmp.SnmpConstants;
import pt.ipb.snmp.type.smi.OID;
import pt.ipb.snmp.type.smi.StringOID;
import pt.ipb.snmp.type.smi.Var;
import pt.ipb.snmp.type.tc.Str;

import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.adaptor.RegisteredResource;
import zenvatia.instrumentation.adaptor.ResourceAttributeData;
import zenvatia.instrumentation.adaptor.ResourceManager;
import zenvatia.instrumentation.adaptor.agentobject.util.SNMPObjectUtil;
import zenvatia.util.debug.Debug;

/**
 *
 * The SNMPTableModel is an extended {@link TableModel} implementation that is capable of dynamically adding and removing TableRows as necessary based on data supplied by the Resource Manager.
 * The necessary data may not be accessible or current at the time the subagent is configured.  The data for this table is thus periodically polled and updated as necessary, adding and removing rows
 * as required by the data content.  Metrics for these dynamic entries are calculated using a TableRow implementation that uses a {@link SNMPTableProvider}
 * as the backend metric data provider.
 * <p/>
 * The indexes for each entry are calculated based on the order in which they are found, against which the previous table structure entries are correllated.  Old entries that havent sent updates need to be
 * removed from the list.
 * <p/>
 * The automatic martialling of SNMP data-types is used to transfer the data between java and SNMP using the <code>SNMPObjectUtil</code> class.
 */
public class SNMPTableModel implements TableModel {

    /**
     * The collection of table row entries in the table
     */
    protected TreeMap tableData = null;
    /**
     * base OID for this table.  includes the "1" entry
     */
    protected String treeRoot;
    /**
     * list of index OIDs for the rows in this table
     */
    protected OID[] columnOIDs;
    /**
     * the types for the columns of this table
     */
    protected byte[] columnTypes;
    /**
     * the full OID mask being used for this table
     */
    private OID mask = null;
    /**
     * type of resource this data is associated with
     */
    protected int resourceType;
    /**
     * name of the mbean where data can be found
     */
    protected String mbeanName;
    /**
     * attribute name on a specific mbean where data can be found
     */
    protected String mbeanAttribute;
    /**
     * The name of the table
     */
    protected String tableName;
    /**
     * the last time this table was refreshed
     */
    private long lastUpdate = 0L;
    /**
     * the number of columns making up the index key
     */
    private int numIndexKeys;
    /**
     * the refresh frequency (time between refreshes)
     */
    private long refreshFrequency;


    /**
     * Creates a new table model to reflect the data at an SNMP agent
     *
     * @param oid              base OID of this table, includes the "1" entry like "[baseOID].1.1 ..."
     * @param resourceType     the type of resource that this table is associated with
     * @param indexCount       number of colomns that compose the index key for each item in the table.
     * @param columnTypes      array containing the column types for each of the columns in this table.  used for type forcing
     * @param mbeanName        name of the MBean where data for this table can be located
     * @param mbeanAttribute   the specific mbean attribute where the data can be located
     * @param tableName        optional table name
     * @param refreshFrequency frequency (in milliseconds) for when to update the table
     */
    public SNMPTableModel(String oid, int resourceType, int indexCount, byte[] columnTypes, String mbeanName, String mbeanAttribute, String tableName, long refreshFrequency) {

        tableData = new TreeMap();
        // This mask reduces a full client OID to the row key used in tableData (see getRow and
        // calculateNext).
        mask = new OID(SNMPObjectUtil.createMask(oid));
        treeRoot = oid;
        this.resourceType = resourceType;
        // An indexCount below 1 makes every column except the last part of the index key; for
        // example, 3 column types give 2 index keys.
        this.numIndexKeys = (indexCount < 1) ? columnTypes.length - 1 : indexCount;
        this.columnTypes = columnTypes;
        this.mbeanName = mbeanName;
        this.mbeanAttribute = mbeanAttribute;
        this.tableName = tableName;
        this.refreshFrequency = refreshFrequency;
        init(columnTypes);
    }


    /**
     * Initializes this object with the column information for this table.
     * The column information appends an entry index to the root OID for this table.
     *
     * @param columnTypes columns types for the columns in this table
     */
    public void init(byte[] columnTypes) {

        this.columnTypes = columnTypes;
        this.columnOIDs = new OID[columnTypes.length];
        // Column OIDs are 1-based under the entry node. For root R and 3 columns they are R.1.1,
        // R.1.2 and R.1.3, stored at indexes 0 to 2.
        for (int i = 1; i <= columnTypes.length; i++) {
            String newOID = treeRoot + ".1." + i;
            this.columnOIDs[i - 1] = new OID(newOID);
        }
    }


    /**
     * Resets the refresh frequency for this table.
     *
     * @param refreshFrequency new refresh frequency
     */
    public void setRefreshFrequency(long refreshFrequency) {
        // Values under 500 ms are ignored and the current frequency stays. The constructor does
        // not apply this lower bound.
        if (refreshFrequency >= 500) {
            this.refreshFrequency = refreshFrequency;
        }
    }


    /**
     * Returns the refresh frequency for this table
     *
     * @return refresh frequency for this table
     */
    public long getRefreshFrequency() {
        return this.refreshFrequency;
    }


    /**
     * Returns the name of the MBean from where data for this table is to be retrieved.
     *
     * @return name of the MBean from where data for this table is to be retrieved.
     */
    public String getMbeanName() {

        return mbeanName;
    }


    /**
     * Returns the attribute type of the MBean from where data for this table is to be retrieved.
     *
     * @return attribute type of the MBean from where data for this table is to be retrieved.
     */
    public String getMbeanAttribute() {

        return mbeanAttribute;
    }

    /**
     * Returns the table name
     *
     * @return table name
     */
    public String getTableName() {

        return tableName;
    }

    /**
     * Returns the resource type that this table is associated with
     *
     * @return resource type that this table is associated with
     */
    public int getResourceType() {

        return resourceType;
    }


    /**
     * Returns the value associated with the provided row/col ID.
     * If the row does not exist, an exception is thrown.
     *
     * @param oid the OID supplied by the client for the table value
     * @return the value associated with the provided row/col index.  value may be NULL
     * @throws MessageException if the value could not be accessed or calculated
     */
    public Var getValueAt(OID oid) throws MessageException {

        Var var = null;
        // A null OID yields a null value rather than an exception.
        if (oid != null) {
            TableRow row = getRow(oid, false);
            if (row == null) {
                throw new AgentObjectException((byte) 19);
            }
            else {
                // The row's data is refreshed first if its provider has expired, so the read sees
                // current values. A failed refresh propagates as a MessageException.
                row = updateIfExpired(row);
                var = row.getValueAt(getColumnIndex(oid));
            }
        }
        return var;
    }


    /**
     * Updates the value associated with the provide row/col ID.
     * If an entry exists for the provided OID, the new value is updated.
     * If an entry does not exist, a new row entry is added to the table.
     * New row entries should be created through a call to the {@link #calculateNext} method.
     *
     * @param oid the OID supplied by the client for the table value
     * @param var the new Var value to set
     * @return the previous value associated with the row/col value, can be NULL if no match.
     * @throws MessageException if the row cannot be created or value set
     */
    public Var setValueAt(OID oid, Var var) throws MessageException {
        // A missing row is created here with an empty provider. An OID that fails validation
        // throws from getRow.
        TableRow row = getRow(oid, true);
        Var retVar = null;
        if (row != null) {
            retVar = row.setValueAt(getColumnIndex(oid), var);
        }
        return retVar;
    }


    /**
     * Calculates the next valid OID for this table.
     * The para here is a single table OID that may not specifically match a field entry.
     * The return should produce the next valid OID for this table.
     *
     * @param oid OID to match
     * @return returns the OID following this OID.  Returned OID is null if not found.
     */
    public String calculateNext(String oid) {

        OID nextOID = null;
        int colNumber = -1;

        //if the table has no elements, attempt an update!
        if (tableData.size() == 0) {
            // An empty table gets one chance to load from the resource manager. If the table is
            // not yet expired it stays empty, and null is returned.
            updateIfExpired();
        }

        // The .0 suffix makes the request longer than any column OID, so a bare column OID still
        // matches that column's prefix.
        OID currentOID = new OID(oid + ".0");
        //check bounds and currentOID to validate format
        if (columnOIDs != null) {
            // The first column whose OID prefixes the request wins.
            for (int i = 0; i < columnOIDs.length && colNumber < 0; i++) {
                if (currentOID.startsWith(columnOIDs[i])) {
                    colNumber = i;
                }
            }
        }

        // A request outside every column leaves colNumber at -1, and null is returned.
        if (colNumber >= 0 && colNumber < getNumColumns()) {

            //take currentOID and apply the reverse bitmask to get the row entry "key"
            OID maskedOID = currentOID.applyMask(mask);
            maskedOID.trim();

            //append the final .0 to get the TreeMap key
            maskedOID.append(0);

            //check to see if key exists in treemap
            //append the .0 to get the proper tree map comparison behavior
            SortedMap tail = tableData.tailMap(maskedOID);
            // The appended .0 makes the current row's own key sort before the tail. For example,
            // with rows 1.1 and 1.2, a request on row 1.1 looks up from 1.1.0 and answers with row
            // 1.2.
            if (!tail.isEmpty()) {

                OID suffix = (OID) tail.firstKey();
                nextOID = new OID(columnOIDs[colNumber]);
                nextOID.append(suffix);
                // The result is column OID + row key + .0; for example, R.1.2 with row 1.5 gives
                // R.1.2.1.5.0.
                nextOID.append("0");
            }
            else if (++colNumber < getNumColumns() && !tableData.isEmpty()) {
                // Past the last row of a column, the walk moves to the first row of the next
                // column. After the last column, null ends the walk.
                OID suffix = (OID) tableData.firstKey();
                nextOID = new OID(columnOIDs[colNumber]);
                nextOID.append(suffix);
                nextOID.append("0");
            }
        }

        return (nextOID == null) ? null : nextOID.toString();
    }


    /**
     * Returns the number of columns in this table.
     *
     * @return number of columns in this table
     */
    public int getNumColumns() {
        return columnTypes.length;
    }


    /**
     * Returns the row entry for the given key, OID format.
     * If allowCreate is true, and there is no row entry for the given oid, a new row entry is created.
     *
     * @param oid         row OID to match
     * @param allowCreate create new row on no match if true
     * @return table row entry for the provided OID.  May be null if not found.
     * @throws AgentObjectException if unable to return row entry w/o error
     */
    private TableRow getRow(OID oid, boolean allowCreate) throws AgentObjectException {

        TableRow row = null;
        // Table keys are masked OIDs, so every lookup must go through the same mask.
        OID maskedOID = oid.applyMask(mask);
        maskedOID.trim();

        // A row key that StringOID cannot parse throws here, instead of returning null.
        if (isOIDValid(maskedOID)) {
            if (tableData.containsKey(maskedOID)) {
                row = (TableRow) tableData.get(maskedOID);
            }
            else if (allowCreate) {
                // Only setValueAt reaches this. The row is created under the masked key with no
                // initial data.
                row = createRow(maskedOID, null);
            }
        }
        else {
            throw new AgentObjectException("Unable to find row: Invalid OID (" + oid + ").");
        }

        return row;
    }


    /**
     * Creates a new row entry for the given OID with the provided data.
     *
     * @param maskedOID masked OID for the table row
     * @param data      data to initialize the row entries to
     * @return new TableRow entry
     * @throws AgentObjectException if could not create row entry
     */
    private TableRow createRow(OID maskedOID, Var[] data) throws AgentObjectException {

        TableRow row = null;
        SNMPTableProvider provider = null;
        try {
            row = new TableRow(maskedOID);
            // Each row gets its own provider, which takes the table's refresh frequency so row
            // expiry follows the table setting.
            provider = new SNMPTableProvider(getNumColumns(), maskedOID);
            provider.setRefreshFrequency(getRefreshFrequency());
            // Wrongly sized data throws before the put, so no half-built row enters tableData.
            provider = setProviderData(provider, data);
            row.setProvider(provider);
            // The put replaces any existing row with the same key.
            tableData.put(maskedOID, row);
        }
        catch (MessageException e) {
            throw new AgentObjectException("Failed to create table row: " + maskedOID, e);
        }

        return row;
    }


    /**
     * Sets the data for the provided SNMPTableProvider.
     *
     * @param provider SNMPTableProvider to update
     * @param data     data for the provider
     * @return the SNMPTableProvider with updated data set
     * @throws AgentObjectException if provider does not have same size as number of columsn in this table
     */
    private SNMPTableProvider setProviderData(SNMPTableProvider provider, Var[] data) throws AgentObjectException {

        // Null data leaves every provider value null.
        if (data != null) {
            if (data.length == getNumColumns()) {
                provider.setData(data);
            }
            else {
                throw new AgentObjectException((byte) 8);
            }
        }
        return provider;
    }


    /**
     * Returns the index into the table for the given OID
     *
     * @param oid OID to get index for
     * @return index for the OID
     * @throws AgentObjectException if index not located
     */
    private int getColumnIndex(OID oid) throws AgentObjectException {

        // Returns the 0-based position of the first column OID that prefixes oid. No match throws.
        int idx = -1;
        for (int i = 0; i < columnOIDs.length && idx < 0; i++) {
            if (oid.startsWith(columnOIDs[i])) {
                idx = i;
            }
        }
        if (idx < 0) {
            throw new AgentObjectException((byte) 19);
        }
        return idx;
    }


    /**
     * Verifies whether the OID specifies a valid {@link StringOID}
     *
     * @param oid the OID to be verified
     * @return true if the OID specifies a valid StringOID
     */
    public boolean isOIDValid(OID oid) {

        boolean retVal = false;
        try {
            // Only whether parsing succeeds matters; the created StringOID is discarded.
            StringOID.createStringOID("", 0, oid.toString(), 1);
            retVal = true;
        }
        catch (ParseException e) {
            retVal = false;
        }
        return retVal;
    }


    /**
     * Removes the row associated with the provided oid.
     *
     * @param oid OID to remove from table
     * @throws AgentObjectException if the OID is invalid
     */
    public void remove(OID oid) throws AgentObjectException {

        // If oid is not itself a key, it is treated as a full request OID and resolved to its row
        // key. An invalid OID throws from getRow.
        if (!tableData.containsKey(oid)) {
            TableRow row = getRow(oid, false);
            if (row != null) {
                oid = row.getKey();
            }
        }

        // Removing an absent key has no effect.
        tableData.remove(oid);
    }


    /**
     * Checks if the provided row has expired and attempts to update the entire row if necessary
     *
     * @param row row to check for expiration.
     * @return the row after calling the provider update method as necessary
     * @throws MessageException if the row expired and the data could not be updated
     */
    public TableRow updateIfExpired(TableRow row) throws MessageException {

        if (row != null) {
            SNMPTableProvider provider = (SNMPTableProvider) row.getProvider();
            // Rows with no provider, or with a provider that has not expired, are returned
            // unchanged.
            if ((provider != null) && provider.isExpired()) {
                // This refreshes every row sharing this row's first-column value, and may add or
                // remove rows.
                updateRow(provider);
            }
        }

        return row;
    }


    /**
     * Updates this tables instrumentation entries if it has expired
     * as based on the refresh frequency for the table
     */
    public void updateIfExpired() {

        try {
            if (isExpired()) {
                ResourceManager manager = ResourceManager.getInstance();
                List data = manager.getMbeanAttribute(getResourceType(), getMbeanName(), getMbeanAttribute());
                if (data != null) {
                    addData(data);
                }
                // The timestamp advances even when data is null, so the next attempt waits a full
                // period. After an exception it is not advanced, so the next call tries again.
                lastUpdate = System.currentTimeMillis();
            }
        }
        catch (InstrumentationException e) {
            // Failures are only logged, and the table is left as it was.
            if (Debug.isActive()) {
                Debug.println("Unable to retrieve data for table (" + getMbeanName() + ":" + getMbeanAttribute() + "): " + e.getMessage());
            }
        }
        catch (AgentObjectException e) {
            if (Debug.isActive()) {
                Debug.println("Unable to retrieve data for table (" + getMbeanName() + ":" + getMbeanAttribute() + "): " + e.getMessage());
            }
        }
    }


    /**
     * Local refresh checking method.  Used to test if its time for the entire table to be refreshed (not just for individual rows).
     *
     * @return true if the table should be updated
     */
    public boolean isExpired() {

        // Because lastUpdate starts at 0, the first check returns true.
        return ((System.currentTimeMillis() - lastUpdate) > refreshFrequency);
    }


    /**
     * Calculates the next available Row ID to use for a table entry
     *
     * @return an OID not yet used as a row key in the table
     */
    private OID createOID() {

        // The search starts at size + 1 and skips keys already taken. With keys 1.1 and 1.3 (size
        // 2), it tries 1.3 and returns 1.4; the gap at 1.2 is not reused.
        int idx = tableData.size() + 1;
        OID oid = null;

        //do-while loop protects against identical row keys in the table
        do {
            oid = new OID("1." + (idx++));
        }
        while (tableData.containsKey(oid));
        return oid;
    }


    /**
     * Adds the provided list of data to the table.
     * The data should be separated out into N-1 columns for each of the data collections, where the primary key appears in the first entry.
     *
     * @param data data to add to the table
     * @throws AgentObjectException if table cant be updated
     */
    public void addData(List data) throws AgentObjectException {

        Iterator i = data.iterator();
        while (i.hasNext()) {
            // Each element must be a ResourceAttributeData, or the cast throws ClassCastException.
            addData((ResourceAttributeData) i.next());
        }
    }


    /**
     * Adds the provided data to the table.
     * The data should be separated out into N-1 columns for each of the data collections, where the primary key appears in the first entry.
     * <p/>
     * Addition of new data means updating the existing table entries.  Adding the new entries and removing the obsolete ones.
     * <p/>
     *
     * @param data data to update existing table entries
     * @throws AgentObjectException if the table entry cannot be added
     */
    public void addData(ResourceAttributeData data) throws AgentObjectException {

        // The rows currently holding this domain are collected first. Any that the new data does
        // not match are removed at the end.
        List rows = getProviderRows(data.getDomain());
        List rowsData = transformData(data);

        //update/create each row entry
        Iterator it = rowsData.iterator();
        while (it.hasNext()) {
            Var[] vars = (Var[]) it.next();
            // Rows are matched by their first numIndexKeys values, not by key, so a row keeps its
            // OID across refreshes.
            TableRow row = findRow(vars);
            if (row == null) {
                row = createRow(createOID(), vars);
            }
            else {
                ((SNMPTableProvider) row.getProvider()).setData(vars);
                rows.remove(row);
            }
        }

        //remove all rows that remain in provider rows
        Iterator i = rows.iterator();
        while (i.hasNext()) {
            TableRow row = (TableRow) i.next();
            // The provider's OID is the key the row was created under.
            remove(((SNMPTableProvider) row.getProvider()).getOID());
        }
    }


    /**
     * Transforms the data in the provided resource data collection into a list of row entries for the table
     *
     * @param resourceData resource data to transform into row entries
     * @return transformed data.  List of Var[] instances
     */
    private List transformData(ResourceAttributeData resourceData) {
        try {
            List transformedData = new ArrayList();
            if (resourceData != null) {
                Object data = resourceData.getData();
                // Every produced row starts from this template: column 0 holds the domain, and
                // later columns are filled according to the shape of the data.
                Var[] vars = new Var[getNumColumns()];
                vars[0] = new Str(resourceData.getDomain()).toVar();
                // A scalar gives exactly one row (domain, value), which needs at least 2 columns.
                // Data of any type not handled below yields no rows, so addData then removes every
                // row of the domain.
                if (data instanceof String || data instanceof Number) {
                    vars[1] = SNMPObjectUtil.createVar(data, columnTypes[1]);
                    transformedData.add(vars);
                }
                else if (data instanceof Collection) {
                    // Collection and array elements fill columns starting at index 1; see
                    // transformCollection for when they form one row or many.
                    transformedData = transformCollection(1, (Collection) data, vars.clone(), transformedData);
                }
                else if (data.getClass().isArray()) {
                    transformedData = transformArray(1, data, vars.clone(), transformedData);
                }
                else if (data instanceof Map) {
                    // For a map, column 1 holds each key and the value fills from column 2. With 3
                    // columns, {a=[x,y]} gives the rows (domain,a,x) and (domain,a,y).
                    Map dataMap = (Map) data;
                    Iterator i = dataMap.keySet().iterator();
                    while (i.hasNext()) {
                        // Keys must be Strings and values non-null; otherwise the cast or the
                        // getClass call throws.
                        String key = (String) i.next();
                        Object value = dataMap.get(key);
                        if (value instanceof Collection) {
                            Var[] rowVars = vars.clone();
                            rowVars[1] = SNMPObjectUtil.createVar(key, columnTypes[1]);
                            transformedData = transformCollection(2, (Collection) value, rowVars, transformedData);
                        }
                        else if (value.getClass().isArray()) {
                            Var[] rowVars = vars.clone();
                            rowVars[1] = SNMPObjectUtil.createVar(key, columnTypes[1]);
                            transformedData = transformArray(2, value, rowVars, transformedData);
                        }
                        else {
                            Var[] rowVars = vars.clone();
                            rowVars[1] = SNMPObjectUtil.createVar(key, columnTypes[1]);
                            rowVars[2] = SNMPObjectUtil.createVar(value, columnTypes[2]);
                            transformedData.add(rowVars);
                        }
                    }
                }
            }

            // A null resourceData yields an empty list.
            return transformedData;
        }
        catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged without being declared, so errors
            // from createVar reach callers as they are.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Transforms a String, Number, or Collection of Strings or Numbers into Var[] entries for the table
     *
     * @param nextColumnIdx the column index to add data to
     * @param value         data value to be inserted into the table
     * @param rowVars       row values to be inserted into a new row or existing empty row (copied on update)
     * @param transformedData List of table row values found
     * @return List containing a Var[] entry for each of the rows to be inserted into the table
     */
    private List transformCollection(int nextColumnIdx, Collection value, Var[] rowVars, List transformedData) {
        try {
            // If only the last column remains, each element becomes its own row; for example,
            // [x,y,z] at column 1 of 2 gives three rows. Otherwise the elements fill consecutive
            // columns of a single row.
            if (nextColumnIdx == getNumColumns() - 1) {
                Iterator itr = value.iterator();
                while (itr.hasNext()) {
                    rowVars[nextColumnIdx] = SNMPObjectUtil.createVar(itr.next(), columnTypes[nextColumnIdx]);
                    transformedData.add(rowVars);
                    // Each added array is cloned before the next element is written, so every row
                    // keeps its own value.
                    rowVars = rowVars.clone();
                }
            }
            else {
                Iterator itr = value.iterator();
                while (itr.hasNext()) {
                    rowVars[nextColumnIdx] = SNMPObjectUtil.createVar(itr.next(), columnTypes[nextColumnIdx]);
                    // More elements than remaining columns overrun rowVars and throw
                    // ArrayIndexOutOfBoundsException. Columns left unfilled stay null.
                    nextColumnIdx++;
                }
                transformedData.add(rowVars);
            }

            return transformedData;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Transforms an array of Strings or Numbors into Var[] entries for the table
     *
     * @param nextColumnIdx the column index to add data to
     * @param value         data value to be inserted into the table
     * @param rowVars       row values to be inserted into a new row or existing empty row (copied on update)
     * @param transformedData List of table row values found
     * @return List containing a Var[] entry for each of the rows to be inserted into the table
     */
    private List transformArray(int nextColumnIdx, Object value, Var[] rowVars, List transformedData) {
        try {
            // The rules match transformCollection. Elements are read reflectively, so primitive
            // arrays work too.
            if (nextColumnIdx == getNumColumns() - 1) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    rowVars[nextColumnIdx] = SNMPObjectUtil.createVar(Array.get(value, i), columnTypes[nextColumnIdx]);
                    transformedData.add(rowVars);
                    rowVars = rowVars.clone();
                }
            }
            else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    rowVars[nextColumnIdx] = SNMPObjectUtil.createVar(Array.get(value, i), columnTypes[nextColumnIdx]);
                    nextColumnIdx++;
                }
                transformedData.add(rowVars);
            }
            return transformedData;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Updates the entire row row associated with the provided provider.  Updates all data for the
     * given domain and refreshes other entries in the table.
     *
     * @param provider provider to use to refresh data table
     * @return true if the provider had data and the rows were refreshed
     * @throws AgentObjectException if unable to refresh all row entries for the provider
     */
    private boolean updateRow(SNMPTableProvider provider) throws AgentObjectException {

        boolean updateOK = false;
        String error = null;

        // A provider with no first-column value is skipped, and false is returned.
        if (provider != null && provider.getValueAt(0) != null) {
            // Column 0 holds octet-string bytes naming the domain, decoded with the platform
            // default charset.
            String hostID = new String((byte[]) provider.getValueAt(0).toJavaValue());
            List rows = getProviderRows(hostID);
            try {
                // A resource that is not registered gives null data and therefore no rows, so
                // every row of the domain is removed below.
                List data = transformData(getResourceData(hostID));

                //update/create each row entry
                if (data.size() > 0) {
                    Iterator i = data.iterator();
                    while (i.hasNext()) {
                        Var[] rowData = (Var[]) i.next();
                        TableRow row = findRow(rowData);
                        if (row == null) {
                            row = createRow(createOID(), rowData);
                            if (Debug.isActive()) {
                                Debug.println("Create Row: " + row.getProvider());
                            }
                        }
                        else {
                            // A matched row that belongs to another domain is left untouched.
                            if (rows.contains(row)) {
                                if (Debug.isActive()) {
                                    Debug.println("Update Row: " + row.getProvider());
                                }
                                rows.remove(row);
                                ((SNMPTableProvider) row.getProvider()).setData(rowData);
                            }
                        }
                    }
                }
            }
            catch (InstrumentationException e) {
                error = "Unable to update row: " + provider.getOID() + "; " + e.getMessage();
            }

            // Removal runs even after a fetch error, so a failed refresh drops every row of the
            // domain before the error is thrown.
            Iterator i = rows.iterator();
            while (i.hasNext()) {
                TableRow row = (TableRow) i.next();
                if (Debug.isActive()) {
                    Debug.println("Remove Row: " + row.getProvider());
                }
                remove(((SNMPTableProvider) row.getProvider()).getOID());
            }

            if (error != null) {
                throw new AgentObjectException(error);
            }
            updateOK = true;
        }

        return updateOK;
    }


    /**
     * Returns the first row found having matching values for the first indexCount columns
     *
     * @param vars column values to match against
     * @return the row having matching values in all indexCount columns, or null if no entry is found.
     */
    private TableRow findRow(Var[] vars) {

        TableRow row = null;
        Iterator i = tableData.keySet().iterator();
        TableRow tmpRow;
        while (i.hasNext() && row == null) {
            boolean match = true;
            tmpRow = (TableRow) tableData.get(i.next());
            String val1;
            String val2;
            // Values are compared as strings, with null counted as empty. The first row in key
            // order that matches on every index column wins.
            for (int idx = 0; idx < numIndexKeys && match; idx++) {
                val1 = (vars[idx] == null) ? "" : vars[idx].toString();
                val2 = (tmpRow.getValueAt(idx) == null) ? "" : tmpRow.getValueAt(idx).toString();
                match = match && val1.equals(val2);
            }
            if (match) {
                row = tmpRow;
            }
        }

        return row;
    }


    /**
     * Returns list of rows with the provided hostID in the first column.
     * This method is used to assist in update mechanism for the table.
     * Assumes that domain is always the first data attribute in the list of values.
     *
     * @param resourceID value to match in first column.
     * @return list containing all entries matching the hostID in the first column
     */
    private List getProviderRows(String resourceID) {

        List rowList = new ArrayList();
        if (resourceID != null) {
            Iterator i = tableData.keySet().iterator();
            while (i.hasNext()) {
                TableRow row = (TableRow) tableData.get(i.next());
                if (row.getValueAt(0) == null) {
                    continue;
                }
                // Column 0 of each row, when set, is decoded as bytes with the default charset
                // before comparison.
                String resource = new String((byte[]) row.getValueAt(0).toJavaValue());
                if (resourceID.equals(resource)) {
                    rowList.add(row);
                }
            }
        }
        return rowList;
    }


    /**
     * Retrieves the {@link ResourceAttributeData} for the given resource id from the {@link RegisteredResource} backend
     *
     * @param resourceID resource id
     * @return ResourceAttributeData for the attribute type and resource id.  May be null if resource domain mismatch
     * @throws InstrumentationException if could not contact the instrumentation backend
     */
    private ResourceAttributeData getResourceData(String resourceID) throws InstrumentationException {

        ResourceAttributeData data = null;
        ResourceManager manager = ResourceManager.getInstance();

        RegisteredResource resource = manager.getResource(getResourceType(), resourceID);
        // A resource that is not registered returns null rather than throwing.
        if (resource != null) {
            data = resource.getMbeanAttribute(getMbeanName(), getMbeanAttribute());
        }
        return data;
    }


    /**
     * Returns the table data in a string format
     *
     * @return string containing table of data
     */
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        int row = 0;
        Iterator i = tableData.keySet().iterator();
        while (i.hasNext()) {
            OID oid = (OID) i.next();
            TableRow tableRow = (TableRow) tableData.get(oid);
            // Rows are numbered from 1 in key order.
            buffer.append("\nrow[" + (++row) + "]: " + oid + " ---> " + tableRow.getProvider());
        }
        return buffer.toString();
    }


    public static void main(String[] agrs) {

        int num = 2;
        try {
            String baseOID = ".1.3.6.1.4.1.2197.10.2.2.1";
            byte[] columnTypes = new byte[2];
            columnTypes[0] = SnmpConstants.string2type("OCTET STRING");
            columnTypes[1] = SnmpConstants.string2type("OCTET STRING");


            SNMPTableModel table = new SNMPTableModel(baseOID, 1, 2, columnTypes, "testBean", "testValue", "testTable", 2000L);
            for (int i = 1; i < 10; i++) {

                Var[] data = {new Str("test_5601").toVar(), new Str("item " + i).toVar()};
                // This builds nine rows keyed 1.1 to 1.9, all with domain test_5601. The updateRow
                // calls below then query the ResourceManager for that domain.
                table.createRow(new OID("1." + i), data);
            }
            System.out.println("------------------------------------------------------\n" + table);
            TableRow row1 = table.getRow(new OID(baseOID + ".1.1.1.1.0"), false);
            System.out.println("---------------- row: " + row1);
            table.updateRow((SNMPTableProvider) row1.getProvider());
            System.out.println("------------------------------------------------------\n" + table);

            num++;

            row1 = table.getRow(new OID(baseOID + ".1.1.1.5.0"), false);
            if (row1 != null) {
                table.updateRow((SNMPTableProvider) row1.getProvider());
                System.out.println("------------------------------------------------------\n" + table);
                System.out.println("------------------------------------------------------\n");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rethrows the provided throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw, although this method never
        // returns.
        throw (T) thrown;
    }
}
