package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.FloatCriterion;
import zenvatia.da.admin.search.criteria.IntegerCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.util.debug.Debug;

/*
 * This class allows a somewhat more object-oriented interface to
 * constructing SQL SELECT statements programmatically.  "Somewhat"
 * because a lot of SQL's flexibility is lost (a restriction that
 * mostly only applies to joins) in exchange for a greater guarantee
 * of statement correctness.
 *
 * Tables are added with fromTable(), joinTable() and outerJoinTable(),
 * columns are selected from them, conditions are added with the
 * addCondition() family, and the statement is finally produced by
 * makePreparedStatment(), which also binds all condition parameters.
 */
public class SQLSelection
{
    private SQLFilterHelper   mFilterHelper;
    private ArrayList         mTables;
    private Table             mOuterJoin;
    private Table.Column      mSortColumn;
    private boolean           mSortAscending;
    private ArrayList         mConditions;
    private String            mExtraConditions; // free-form filter.
    private boolean           mOracle;

    /**
     * @param filterHelper The SQLFilterHelper. 
     * @param databaseType Database Type; "oracle" selects Oracle-style joins.
     */
    public SQLSelection(SQLFilterHelper filterHelper, String databaseType)
    {
        mTables = new ArrayList();
        mOuterJoin=null;
        mSortAscending=true;
        mConditions = new ArrayList();
        mFilterHelper = filterHelper;
        // databaseType must not be null. "oracle" in any case switches to comma-separated FROM
        // lists with join conditions in WHERE; any other value uses ANSI JOIN ... ON syntax.
        mOracle = databaseType.equalsIgnoreCase("oracle");
    }


    /**
     * Represents a Table in a SELECT statment created by this class.
     *
     */
    public final class Table
    {
	String          mName;
	String          mAlias;
        Condition       mJoinCondition; 
	private ArrayList mSelectedColumns;

        private Table(String name)
        {
            mJoinCondition = null;
            mSelectedColumns = new ArrayList();
            mName          =  name;
            // Aliases come from the table's position at creation (T0 for the first table, T1 for
            // the next, and so on). They stay unique because tables are only ever added; the
            // Oracle reordering below keeps the count unchanged.
            mAlias         =  "T" + SQLSelection.this.mTables.size(); // handy for creating unique aliases.
            SQLSelection.this.mTables.add(this);
        }

        /**
         * Represents a Column
         *
         */
        final class Column {
            private String mName;
            
            /**
             * @param name The name of the column
             */
            private Column(String name)
            {
                // The name is qualified with the owning table's alias when the column is created.
                // For example, column "NAME" on the second table becomes "T1.NAME".
                mName = mAlias + "." + name;
            }
            
            /**
             * @return The Table this Column belongs to
             */
            private Table getTable()
            {
                return Table.this;
            }
            
            
        }

        // ----------------------------------------------------------------
        /**
         * Make and return a column for this table.
         *
         * @param name   The name of the column.
         **/
        public Column column(String name)
        {
            return new Column(name);
        }

        /**
         * Select the given column form this table in a query.
         *
         * @param   c    The column.
         **/
        public Column selectColumn(Column c)
        {
            mSelectedColumns.add(c);
            return c;
        } 
      
        /**
         * Creates the named column and selects it in a query.
         *
         * @param name The name of the Column.
         * @return  The new Column.
         **/
        public Column selectColumn(String name)
        {
            return selectColumn(column(name));
        }

	/**
	 * A convenience function that combines selectColumn and calls
	 * the instance of addCondition (this class) which matches the
	 * concrete AbstractCriterion.
	 *
         * @param name The name of the column.
         * @param criterion The search criterion from the CriteriaComposite
         * @return A Column depending on the specified column name.
	 **/
        public Column selectColumn(String name,AbstractCriterion criterion)
        {
	    // The column is selected even when criterion is null or unsupported. Only String, Date and
	    // Boolean criteria are dispatched here; any other type throws after the column has already
	    // been added.
	    Column col = selectColumn(name);
            if (criterion != null) {
                if (criterion instanceof StringCriterion) {
                    addCondition(col,(StringCriterion)criterion);
                } else if (criterion instanceof DateCriterion) {
                    addCondition(col,(DateCriterion)criterion);
                } else if (criterion instanceof BooleanCriterion) {
		    addCondition(col,(BooleanCriterion)criterion);
                } else {
                    throw new IllegalArgumentException("Criterion type not yet supported.");
                }
            }
            return col;

        }

        /**
         * Sets a JOIN on this table.
         *
         * @param myCol    The first Column.
         * @param withCol  The second Column.
         * @param outerJoin If they use outer Join.
         **/
        void addJoinCondition(Column myCol, Column withCol,boolean outerJoin)
        {
            // The join condition is always rendered from this table's side, so myCol must come
            // from this table.
            if (myCol.getTable() != this) {
                // This could be loosened to check to make sure neither col belongs to this table.
                throw new UnsupportedOperationException("myCol must belong to this Table.");
            }
            class JoinCondition extends Condition
            {
                Column mCol2; // mCol1 is mCol, from super class
                boolean mOuterJoin;
                JoinCondition(Column myCol, Column theirCol,boolean outerJoin)
                {
                    super(myCol);
                    mCol2=theirCol;
                    mOuterJoin = outerJoin;
                }

                /**
                 * Oracle form: "(T1.A(+)=T0.B)". The (+) marks this table's column as the optional
                 * side of the outer join. ANSI form: "T1.A=T0.B", which getFromClause places after
                 * ON.
                 */
                String getClause() {
                    String result;
                    if (SQLSelection.this.mOracle) {
                        result = "(" + mCol.mName;
                        if (mOuterJoin) {
                            result += "(+)";
                        }
                        result += "=" + mCol2.mName + ")";
                    }else {
                        result = mCol.mName + "=" + mCol2.mName;
                    }
                    return result;
                }
            }
            mJoinCondition = new JoinCondition(myCol,withCol,outerJoin);
            if (SQLSelection.this.mOracle) {
                // In ANSI mode the join condition is not in mConditions; it appears only in the
                // FROM clause. Join conditions bind no parameters, so fillInParam is unaffected
                // either way.
                SQLSelection.this.mConditions.add(mJoinCondition); // for ORACLE only, join conds go in WHERE clause.
            }
        }

        String getFromClause()
        {
            String result;
            // The first table, and every table in Oracle mode, is emitted as "NAME ALIAS". Joined
            // tables become "JOIN NAME T1 ON ...", with "LEFT OUTER " in front for the single
            // outer-joined table.
            if (SQLSelection.this.mOracle || mJoinCondition == null) {
                result = mName + " " + mAlias;
            } else {
                result = "JOIN " + mName + " " + mAlias + " ON " + mJoinCondition.getClause();
                if (this == SQLSelection.this.mOuterJoin) {
                    result = "LEFT OUTER " + result;
                }
            }
            return result;
        }
    }

    /**
     * Sets the "FROM" values for the statement.  For now only one
     * table is allowed.
     *
     * @param  name The name of the Table.
     **/
    public Table fromTable(String name)
    {
        // The Table constructor registers itself, so this check must run before it. fromTable
        // always creates T0.
        if (mTables.size() != 0) {
            throw new UnsupportedOperationException("SQLSelection.fromTable() should only be used once.");
        }
        return new Table(name);
    }

    /**
     * Creates a new table and joins it to the SELECT statment using
     * the given join columns.
     *
     * @param name    The name of the  Table.
     * @param joinCol The name of the join Column.
     * @param withCol The other Column.
     **/
    public Table joinTable(String name, String joinCol, Table.Column withCol)
    {
        if (mTables.size() == 0) {
            throw new UnsupportedOperationException("SQLSelection.joinTable() should be called only after fromTable().");
        }

        Table joinTbl=new Table(name);

        // joinCol is resolved on the new table; withCol should belong to a table created earlier,
        // whose alias the ON clause refers to.
        joinTbl.addJoinCondition(joinTbl.column(joinCol),withCol,false);
        return joinTbl;
    }

    /**
     * Creates a new table and outer joins it to the SELECT statment
     * using the given join columns.  Only one outer joined table is allowed.
     *
     * @param name    The name of the table.
     * @param joinCol The name of the join Column.
     * @param withCol The other Column.
     **/
    public Table outerJoinTable(String name, String joinCol, Table.Column withCol)
    {
        // Both checks run before a Table is created, so a rejected call registers no table.
        if (mOuterJoin != null) {
            throw new UnsupportedOperationException("Only one table is allowed for Outer Join.");
        }
        if (mTables.size() == 0) {
            throw new UnsupportedOperationException("SQLSelection.outerJoinTable() should be called only after fromTable().");
        }

        Table t = new Table(name);
        mOuterJoin=t;
        t.addJoinCondition(t.column(joinCol),withCol,true);
        return t;
    }


    /**
     * Instructs the statement to be sorted on the given column in
     * ASCENDING order.
     *
     * @param   col   The column to set the sort order
     **/
    public void orderBy(Table.Column col)
    {
        // mSortAscending is left as it is. The order is ascending only if no earlier orderBy(col,
        // false) was made.
        mSortColumn=col;

    }

    /**
     * Instructs the statement to be sorted on the given column in
     * the specified order.
     *
     * @param    col   The column.
     * @param    ascending Sort ascending?
     **/
    public void orderBy(Table.Column col, boolean ascending)
    {
        mSortColumn=col;
        mSortAscending =ascending;
    }

    /**
     * Adds "manually" specified conditions that are expected to pass
     * straight through to a WHERE clause in a statement.
     *
     * @param filter   The WHERE clause string.
     **/
    public void addExtraConditions(String filter)
    {
        // Replaces any earlier value. The text is appended verbatim after the other conditions,
        // joined with AND, and binds no parameters.
        mExtraConditions = filter;
    }

    /**
     * An internal class representing a single condition in a "WHERE"
     * clause of a SQL statement.
     *
     **/
    public static abstract class Condition
    {
	Table.Column mCol;
	Condition(Table.Column col)
	{
            mCol=col;
	}
	abstract String getClause();
	/**
	 * Contract: bind this condition's parameters starting at index and return the next free index.
	 * The default binds nothing.
	 */
	int fillInParam(PreparedStatement stmt, int index) throws SQLException
	{
	    return index;
        }
    }

    public void addCondition(Table.Column c,String clause, final String param)
    {
        class GenericCondition extends Condition
        {
	    private String mClause;
	    private String mParam;
	    GenericCondition(Table.Column c, String clause, String param)
	    {
		super(c);
		mParam=param;
		// clause must not be empty, since charAt(0) would throw. The leading space separates it
		// from the column name, e.g. "IS NULL" gives "(T0.X IS NULL)".
		if (clause.charAt(0) != ' ') {
		    mClause = " " + clause;
		} else {
		    mClause = clause;
		}
	    }
	    String getClause()
            {
		return "(" + mCol.mName +  mClause + ")";
            }
	    int fillInParam(PreparedStatement stmt,int index) throws SQLException
	    {
		// A null param binds nothing, so the clause must then contain no '?'.
		if (mParam != null) {
		    stmt.setString(index++,mParam);
		}
		return index;
	    }
	}
	mConditions.add(new GenericCondition(c,clause,param));
    }

    public void addCondition(final Table.Column c1, final Table.Column c2)
    {
        class EquateTwoCols extends Condition
        {
	    Table.Column mCol2;
            EquateTwoCols(Table.Column c1, Table.Column c2)
            {
	        super(c1);
	        mCol2=c2;
            }
            String getClause()
            {
	        return "(" + mCol.mName + " = " + mCol2.mName + ")";
            }
        }
	mConditions.add(new EquateTwoCols(c1,c2));
    }

// ---------------------------------------------------------------------
// String Conditions

    // Prefixes '#', '%' and '_' with '#', the ESCAPE character used in LIKE clauses.
    private String escape(String arg)
    {
	StringBuffer buf = new StringBuffer(arg);
	// Scanning from the end means each insert shifts only characters already processed. Example:
	// "a_b%" becomes "a#_b#%".
	for (int i=buf.length()-1; i >= 0; i--) {
	    char c = buf.charAt(i);
	    if (c == '#' || c == '%' || c == '_') {
                buf.insert(i,'#');
	    }
	}
	return buf.toString();
    }

    public void addCondition(Table.Column c, StringCriterion sc)
    {
	// CONTAINS, STARTS_WITH and ENDS_WITH produce LIKE patterns "%x%", "x%" and "%x";
	// DOES_NOT_CONTAIN produces NOT LIKE "%x%".
	// The value is escaped so its own % and _ match literally.
	String clause = " LIKE ? ESCAPE '#' ";
        String arg;
	switch (sc.getOperator())  {
	    case StringCriterion.CONTAINS:
		arg = "%" + escape(sc.getStringValue()) + "%";
		break;
	    case StringCriterion.STARTS_WITH:
		arg = escape(sc.getStringValue()) + "%";
		break;
	    case StringCriterion.ENDS_WITH:
                arg = "%" + escape(sc.getStringValue());
                break;
	    case StringCriterion.DOES_NOT_CONTAIN:
		arg = "%" + escape(sc.getStringValue()) + "%";
                clause =  " NOT LIKE ? ESCAPE '#' ";
		break;
	    default:
		// Other codes go through getSQLOperator, which throws on unknown codes. The value is bound
		// unescaped because no LIKE is involved.
		clause = getSQLOperator(sc.getOperator()) + "?";
		arg = sc.getStringValue();
	}

	class StringCondition extends Condition
        {
	    private String mClause;
	    private String mParam;
            boolean mMatchNull=false;
	    StringCondition(Table.Column c, String clause, String param)
	    {
		super(c);
		mParam=param;
		mClause=clause;
	    }
	    String getClause()
            {
                String result="(";
                if (mMatchNull) {
                    result += mCol.mName + " IS NULL OR ";
                }                
		result += mCol.mName +  mClause + ")";
                return result;
            }
	    int fillInParam(PreparedStatement stmt,int index) throws SQLException
	    {
		// Always binds exactly one parameter, even when mMatchNull adds an IS NULL test.
		stmt.setString(index,mParam);
		return ++index;
	    }
	}
        StringCondition cond = new StringCondition(c,clause,arg);
        // For NOT_EQUALS and DOES_NOT_CONTAIN, rows where the column is NULL are also matched, via
        // "(T0.X IS NULL OR ...)".
        if (SQLSelection.operationCanMatchNulls(sc.getOperator())) {
            cond.mMatchNull = true;
        }
	mConditions.add(cond);
    }

// ---------------------------------------------------------------------
// Date Conditions

    public void addCondition(Table.Column c, DateCriterion dc)
    {
	class TimeStampCondition extends Condition
        {
	    private Timestamp mStamp;
            private String mClause;
	    TimeStampCondition(Table.Column c, String clause, Timestamp arg)
	    {
		super(c);
		mClause=clause;
		mStamp=arg;
	    }
	    String getClause()
            {
		return "(" + mCol.mName +  mClause + ")";
            }
            int fillInParam(PreparedStatement stmt,int index) throws SQLException
	    {
		stmt.setTimestamp(index,mStamp);
		return ++index;
	    }
	}
	// The date is converted by the filter helper and bound as one Timestamp parameter.
	mConditions.add(new TimeStampCondition(c,getSQLOperator(dc.getOperator()) + "?",mFilterHelper.convertToSQLTimestamp(dc.getDateValue())));
    }

 // ---------------------------------------------------------------------
// Integer Conditions

    public void addCondition(Table.Column c, IntegerCriterion ic)
    {
	class IntCondition extends Condition
        {
	    private int mValue;
            private String mClause;
	    IntCondition(Table.Column c, String clause, int value)
	    {
		super(c);
		mClause=clause;
		mValue=value;
	    }
	    String getClause()
            {
		return "(" + mCol.mName +  mClause + ")";
            }
            int fillInParam(PreparedStatement stmt,int index) throws SQLException
	    {
		stmt.setInt(index,mValue);
		return ++index;
	    }
	}
	mConditions.add(new IntCondition(c,getSQLOperator(ic.getOperator()) + "?",ic.getIntegerValue()));
    }

 // ---------------------------------------------------------------------
// Float Conditions

    public void addCondition(Table.Column c, FloatCriterion fc)
    {
	class FloatCondition extends Condition
        {
	    private float mValue;
            private String mClause;
	    FloatCondition(Table.Column c, String clause, float value)
	    {
		super(c);
		mClause=clause;
		mValue=value;
	    }
	    String getClause()
            {
		return "(" + mCol.mName +  mClause + ")";
            }
            int fillInParam(PreparedStatement stmt,int index) throws SQLException
	    {
		stmt.setFloat(index,mValue);
		return ++index;
	    }
	}
	mConditions.add(new FloatCondition(c,getSQLOperator(fc.getOperator()) + "?",fc.getFloatValue()));
    }

 // ---------------------------------------------------------------------
// Boolean Conditions

    public void addCondition(Table.Column c, BooleanCriterion bc)
    {
	// The boolean is written inline as 1 or 0 and no parameter is bound. For example, EQUALS
	// with true gives "(T0.F = 1)".
	int val = (bc.getBooleanValue()) ? 1 : 0;

	addCondition(c,getSQLOperator(bc.getOperator()) + String.valueOf(val),null);
    }

// ---------------------------------------------------------------------
// Membership Conditions

    public static abstract class SubSelCondition extends Condition
    {
        SQLSelection mSubSel;
        SubSelCondition(Table.Column c, SQLSelection subSel)
        {
	    super(c);
            mSubSel=subSel;
        }
	int fillInParam(PreparedStatement stmt, int index) throws SQLException
        {
            // The subselect's parameters are bound in the order of its own conditions. This
            // matches where its text sits inside this clause.
            return mSubSel.fillInParam(stmt,index);
        }
    }

    /**
     * Adds a membership condition.
     * @param c      The Column.
     * @param subSel The Sub SQL Selection Query.
     */
    public void addMembershipCondition(Table.Column c,SQLSelection subSel)
    {
        mConditions.add(new SubSelCondition(c,subSel) {
                String getClause()
                {
                    // The subselect is rendered with makeFullStatement, so it includes its ORDER
                    // BY if one was set.
                    return "(" + mCol.mName + " IN (" + mSubSel.makeFullStatement() + "))";
                }});
    }

    /**
     * Adds Exclusion condition.
     *
     * @param c      The Column.
     * @param subSel The Sub SQL Selection Query
     **/
    public void addExclusionCondition(Table.Column c,SQLSelection subSel)
    {
        mConditions.add(new SubSelCondition(c,subSel) {
                String getClause()
                {
                    return "(" + mCol.mName + " NOT IN (" + mSubSel.makeFullStatement() + "))";
                }});
    }

    /**
     * A convenience method to create a membership condition that
     * matches if the column is in either of two sub-selections.
     *
     * @param c           The Column.
     * @param choice1     The Subselect1.
     * @param choice2     The Subselect2.
     **/
    public void addAlternateMembershipCondition(Table.Column c, SQLSelection choice1, SQLSelection choice2)
    {
        class AlternateCondition extends SubSelCondition
        {
	    SQLSelection mAlternate;
	    AlternateCondition(Table.Column c, SQLSelection sel1,SQLSelection sel2)
            {
		super(c,sel1);
		mAlternate=sel2;
            }
	    int fillInParam(PreparedStatement stmt, int index) throws SQLException
            {
                // sel1's parameters must be bound before sel2's, because sel1's text comes first
                // in the clause.
                index = super.fillInParam(stmt,index);
                return mAlternate.fillInParam(stmt,index);
                
            }
	    String getClause()
            {
                return "(" + mCol.mName +
                    " IN (" + mSubSel.makeFullStatement() + ")" + " OR " +
                    mCol.mName +
                    " IN (" + mAlternate.makeFullStatement() + ")" + ")";
            }
        }
        mConditions.add(new AlternateCondition(c,choice1,choice2));
    }
			


    /**
     * Codes 0 to 4 map to <, <=, =, >= and >, and -1 maps to !=. The LIKE codes 6 to 9 are handled
     * by the String caller; every other code throws.
     */
    private static String getSQLOperator(int op)
    {
        String s;
        switch (op) {
        case AbstractCriterion.LESS_THAN:
            s = " < ";
            break;
        case AbstractCriterion.LESS_THAN_OR_EQUAL:
            s = " <= ";
            break;
        case AbstractCriterion.EQUALS:
            s = " = ";
            break;
        case AbstractCriterion.GREATER_THAN_OR_EQUAL:
            s = " >= ";
            break;
        case AbstractCriterion.GREATER_THAN:
            s = " > ";
            break;
        case AbstractCriterion.NOT_EQUALS:
            s = " != ";
            break;
        default:
            throw new IllegalArgumentException("Bad Operator");
        }
        return s;
    }


    /**
     * Make a String representing the count version of the select clause.
     *
     * @param column  The name of the column to count.
     * @return  A SQL SELECT COUNT(`column`) STATMENT.
     **/
    private StringBuffer makeCountClause(Table.Column column)
    {
        // 32 characters per table is only an initial capacity hint.
        StringBuffer stmt=new StringBuffer(mTables.size()*32);
        stmt.append("SELECT ");

        if (column != null) {
            // Counts distinct values of the column. No ORDER BY is appended to the count
            // statement.
            stmt.append(" count(DISTINCT " + column.mName + ")");
            return addFromAndWhere(stmt);
        }
        else {
            throw new IllegalArgumentException("Have to select a column to perform the count by!");
        }
    }


    /**
     * Make a String representing a SQL statment.
     *
     * @return   The SELECT Clause.
     **/
    private StringBuffer makeSelectClause()
    {
	int nTables = mTables.size();
        StringBuffer stmt=new StringBuffer(nTables*32);
        boolean addComma=false;
        Table t;
        Table.Column col;

        if (nTables == 0) {
              throw new IllegalArgumentException("No tables in selection!");
	}
	stmt.append("SELECT ");
	// Columns are listed table by table in mTables order, then in selection order, with commas
	// only between them.
	for (int i=0; i < nTables;i++) {
            t = (Table) mTables.get(i);
	    int nCols = t.mSelectedColumns.size();
            for (int j=0; j < nCols;j++) {
                col = (Table.Column) t.mSelectedColumns.get(j);
                if (addComma) {
                    stmt.append(",");
                } else {
                    addComma=true;
                }
                stmt.append(col.mName);
            }
	}
	return addFromAndWhere(stmt);
    }

    /**
     * Perform the business of adding on FROM and WHERE clauses.  These
     * clauses are shared by the select statment and the count
     * statment.
     *
     * @param stmt  The SQL Query.
     * @return  The Query with the FROM and WHERE Clause
     **/
    private StringBuffer addFromAndWhere(StringBuffer stmt)
    {
	int nTables = mTables.size();
	int nConditions = mConditions.size();
        Table t;

        // For Oracle, the table of the sort column is moved to the end of the FROM list.
        if (mOracle && mSortColumn != null) {
            // This permanently reorders mTables and runs on every statement build. Repeated builds
            // keep the table last. Only Oracle does this, because its FROM list has no ON clauses
            // that depend on order. nTables was read before and the size is unchanged.
            mTables.remove(mTables.indexOf(mSortColumn.getTable()));
            mTables.add(mSortColumn.getTable());
        }

	stmt.append(" FROM ");
        for (int i=0; i < nTables;i++) {
            t=(Table) mTables.get(i);
            if (i != 0) {
                // Oracle separates tables with commas; ANSI gives "T0 JOIN T1 ...".
                stmt.append(mOracle ? "," : " ");
            }
            stmt.append(t.getFromClause());
        }
	
	// WHERE is added only when there is something to put in it. Conditions are ANDed in insertion
	// order, and fillInParam binds in that same order.
	if (nConditions > 0 || mExtraConditions != null) {
	    Condition cond;
            boolean needAND=false;

	    stmt.append(" WHERE ");
	    for (int i=0; i < nConditions;i++) {
		cond = (Condition) mConditions.get(i);
		if (needAND) {
		    stmt.append(" AND ");
		}
		stmt.append(cond.getClause());
                needAND =true;
	    }
            if (mExtraConditions != null) {
                if (needAND) {
                    stmt.append(" AND ");
                }
                stmt.append(mExtraConditions);
            }
	}
	return stmt;
    }

    
    /**
     * Construct the full statement (including WHERE, FROM, SORT BY
     * etc ...), but without using a PreparedStatment.
     *
     * @return    The Full Query.
     **/
    String makeFullStatement()
    {
        StringBuffer stmt=makeSelectClause();
        if (mSortColumn != null) {
            stmt.append(makeSortClause());
        }
	return stmt.toString();
    }
	

    /**
     * Build the full count() statment ...
     *
     * @param column The column
     * @return The Full Count Clause.
     **/
    String makeCountStatement(Table.Column column)
    {
	return makeCountClause(column).toString();
    }


    /**
     * Create the ORDER BY clause for the statement.
     *
     * @return   The ORDER BY Clause.
     **/
    private String makeSortClause()
    {
	// Sorting is case-insensitive through UPPER.
	StringBuffer clause = new StringBuffer(" ORDER BY UPPER(");
	String alias;
	int pos;
        
        //The default behavior is case insensitive.
	clause.append(mSortColumn.mName).append(") ");
	clause.append(( mSortAscending ? "ASC" : "DESC"));

        // Secondary sort on ID for first and last name columns.
	if (mSortColumn.mName.indexOf("FIRST_NAME") != -1 || mSortColumn.mName.indexOf("LAST_NAME") != -1) {
	    pos = mSortColumn.mName.indexOf(".");
	    if (pos != -1) {
		alias = mSortColumn.mName.substring(0, pos + 1);
		clause.append(",").append(alias).append("ID ");
		clause.append(( mSortAscending ? "ASC" : "DESC"));
	    }
	}
	
	return clause.toString();
    }

    /**
     * Fill out the parameters for a compiled PreparedStatment.
     *
     * @param stmt  The SQL Query.
     * @param index  The Query Index.
     **/
    int fillInParam(PreparedStatement stmt, int index) throws SQLException
    {
	int nConditions = mConditions.size();
	// The binding order must match the order of the '?' placeholders written by addFromAndWhere.
	// The returned value is the next free index.
	for (int i=0; i < nConditions;i++) {
	    Condition cond =(Condition) mConditions.get(i);
            index = cond.fillInParam(stmt,index);
	}
	return index;
    }


    /**
     * This is a handy function for creating a compiled Prepared statment.
     *
     * @param connection   The Connection.
     * @return   The Prepared Statement.
     **/
    public PreparedStatement makePreparedStatment(Connection connection) throws SQLException
    {
	return makePreparedStatment(makeFullStatement(),connection);
    }


    /**
     * This is also a handy function for creating a compiled Prepared
     * statment. However, this function is for custom built statments,
     * such as one added onto the output of another select statment.
     *
     * @param stmt The SQL Query.
     * @param connection   The Connection.
     * @return   The Prepared Statement.
     **/
    public PreparedStatement makePreparedStatment(String stmt,Connection connection) throws SQLException
    {
        Debug.println("<<< Preparing Statment >>>:" + stmt);
	// The statement is scroll-insensitive and read-only. The caller owns it and must close it.
	PreparedStatement prepStmt = connection.prepareStatement(stmt,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
        // JDBC parameters start at 1. Any extra '?' in a custom statement must come after this
        // selection's placeholders and be bound by the caller. The returned index is not passed
        // on.
        fillInParam(prepStmt,1);
        return prepStmt;
    }



    /**
     * A handy function that tells if this operator, in conjunction
     * with NULL values, would produce results independent of the
     * value.  For example, NULL != x, for all x except NULL.  So if
     * you want include x's without a value in your search, you should
     * additionally consider NULLs.
     *
     * @param operator  The Operator.
     * @return   true if and only if this operation can return values
     *           regardless of what the null represents.
     **/
    public static boolean operationCanMatchNulls(int operator)
    {
        // NOT_EQUALS is != and DOES_NOT_CONTAIN is NOT LIKE; both can exclude rows whose column
        // is NULL.
        return (operator == AbstractCriterion.NOT_EQUALS ||
                operator == StringCriterion.DOES_NOT_CONTAIN);
    }


    /**
     * Gets the string representation of the SQL statement.
     *
     * @return  String  The SQL Statement.
     **/
    public String toString() {
        // In Oracle mode this may reorder the tables, just like building a prepared statement.
        return makeFullStatement();
    }
}
