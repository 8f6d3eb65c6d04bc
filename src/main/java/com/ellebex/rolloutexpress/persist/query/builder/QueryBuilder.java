package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.util.regex.GlobPattern;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A helper class designed to ease the construction of
 * query objects.  It consists only of static methods,
 * eliminates most of the 'new' statements and provides
 * helper methods to build and execute queries.
 *
 */
public abstract class QueryBuilder implements RPCSerializable {

    /**
     * Creates a select of the given select list without
     * a mapped from table.
     *
     * @param   inSelectList         The values to place in select list
     *
     * @return  A built query
     */
    public static Select anonSelect(SelectList inSelectList) {
        return new Select(inSelectList);
    }

    /**
     * Creates a select of the given select list without
     * a mapped from table, unioned with the given select.
     *
     * @param   inSelectList         The values to place in select list
     * @param   inUnionSelect        The select to union with
     *
     * @return  A built query
     */
    public static Select anonSelect(SelectList inSelectList, Select inUnionSelect) {
        return new Select(inSelectList, inUnionSelect);
    }

    /**
     * Creates a select statement for the given DB mapped table
     * SELECT * FROM inTableName
     *
     * @param   inTable   The DB table
     *
     * @return  A built query
     */
    public static Select select(Table inTable) {
        return new Select(inTable);
    }

    public static Select select(SelectList inSelectList, TableList inTableList) {
        // A null where clause is passed, so this is the form for a select with no condition;
        // selectCount(Table) relies on it.
        return new Select(inSelectList, inTableList, null);
    }

    public static Select select(SelectList inSelectList, TableList inTableList,
                                WhereClause inWhereClause) {
        return new Select(inSelectList, inTableList, inWhereClause);
    }

    public static Select select(SelectList inSelectList, TableList inTableList,
                                WhereClause inWhereClause,
                                Select inUnionSelect) {
        return new Select(inSelectList, inTableList, inWhereClause, inUnionSelect);
    }

    public static Select select(SelectList inSelectList, TableList inTableList,
                                WhereClause inWhereClause,
                                OrderByList inOrderList) {
        // A null union select is passed so that the order list lands in its own constructor
        // position.
        return new Select(inSelectList, inTableList, inWhereClause, null, inOrderList);
    }

    public static Select select(SelectList inSelectList, TableList inTableList,
                                WhereClause inWhereClause,
                                GroupByList inGroupByList) {
        return new Select(inSelectList, inTableList, inWhereClause, inGroupByList);
    }

    public static Select select(SelectList inSelectList, TableList inTableList,
                                WhereClause inWhereClause,
                                Select inUnionSelect,
                                OrderByList inOrderList) {
        return new Select(inSelectList, inTableList, inWhereClause, inUnionSelect, inOrderList);
    }

    /**
     * Sets the limit and offset of the given select.
     *
     * @return  The given select
     */
    public static Select limit(Select inSelect, int inLimit, int inOffset) {
        // Changes and returns the same Select, so the limit and offset stay on it for every later
        // execution.
        inSelect.setLimit(inLimit);
        inSelect.setOffset(inOffset);
        return inSelect;
    }

    /**
     * Marks the given select as distinct.
     *
     * @return  The given select
     */
    public static Select distinct(Select inSelect) {
        // Changes inSelect. The object returned is the same instance, not a copy.
        inSelect.setDistinct(true);
        return inSelect;
    }

    /**
     * Runs the given select with FOR UPDATE, locking the
     * matched rows.
     * SELECT ... FOR UPDATE
     *
     * @param   inSelect   The select statement to run
     *
     * @return  The number of rows returned
     */
    public static int lock(Select inSelect)
        throws PersistenceManagerException {
        // The FOR UPDATE flag is set on the caller's own Select and is never cleared. Running the
        // same object again later, through any execute method, also locks rows.
        inSelect.setForUpdate(true);
        // A fresh counter is made on each call because RowCountProcessor keeps adding to
        // mRowCount. One instance reused for two result sets would report their sum.
        RowCountProcessor rcp = new RowCountProcessor();
        // The count is the number of rows the locking select matched, read through the default
        // database. When nothing matches it is 0.
        execute(inSelect, rcp);
        return rcp.getRowCount();
    }

    /**
     * ResultSetProcessor to get the number of rows returned from a query
     */
    private static class RowCountProcessor extends ResultSetProcessor {

        private int mRowCount = 0;

        /**
         * The process method from the ResultSetProcessor.
         */
        public void processResultSet(ResultSet rs)
            throws PersistenceManagerException, SQLException {

            // Rows are counted by stepping through the whole result set, so the cost grows with
            // the number of matched rows. No column values are read.
            while (rs.next()) {
                mRowCount++;
            }
        }

        /**
         * Returns the number of rows that were in the
         * ResultSet.
         *
         * @return  The number of rows in the ResultSet
         */
        public int getRowCount() {
            return mRowCount;
        }
    }

    /**
     * Creates a select of an existence check for the given select
     * SELECT EXISTS( ... )
     *
     * @param   inSelect   The select statement to check
     *
     * @return  The existance check as a select statement
     */
    public static Select selectExists(Select inSelect) {
        // The EXISTS test becomes the only item of a select list that has no table, built through
        // anonSelect.
        return anonSelect(sList(QueryBuilder.exists(inSelect)));
    }
    
    /**
     * Creates an insert statement for the given Insert, select, table
     * INSERT INTO inTable(inColumnList) inSelect
     *
     * @param   inColumnList   The columns to insert
     * @param   inTable        The table name
     * @param   inSelect       The select statement to run
     *
     * @return  The insert object
     */
    public static Insert insert(ColumnList inColumnList, Table inTable, Select inSelect) {
        return new Insert(inColumnList, inTable, inSelect);
    }

    /**
     * Creates an insert statement for the given columns to be affected
     * and values to set the columns to
     * INSERT INTO inTable(inColumnList) VALUES(inValueList)
     *
     * @param   inColumnList   The columns to insert
     * @param   inTable        The table name
     * @param   inValueList    The list of values
     *
     * @return  The insert object
     */
    public static Insert insert(ColumnList inColumnList, Table inTable, ValueList inValueList) {
        return new Insert(inColumnList, inTable, inValueList);
    }

    /**
     * Creates a update statement for the given columns to be affected
     * and values to set the columns to
     * UPDATE inTable SET inSetList [WHERE inWhere]
     *
     * @param   inTable        The table name
     * @param   inSetList      The columns/values to set
     * @param   inWhere        The where statement
     *
     * @return  The update object
     */
    public static Update update(Table inTable, SetList inSetList, WhereClause inWhere) {
        return new Update(inTable, inSetList, inWhere);
    }

    /**
     * Creates a update statement for the given columns to be affected
     * and values to set the columns to
     * UPDATE inTable SET inSetList
     *
     * @return  The update object
     */
    public static Update update(Table inTable, SetList inSetList) {
        return new Update(inTable, inSetList);
    }

    /**
     * Creates a delete statement
     * DELETE FROM inTable WHERE inWhere
     *
     * @param   inTable        The table name
     * @param   inWhere        The where statement
     *
     * @return  The delete object
     */
    public static Delete delete(Table inTable, WhereClause inWhere) {
        return new Delete(inTable, inWhere);
    }

    /**
     * Creates a delete statement
     * DELETE FROM inTable:
     *
     * @param   inTable        The table name
     *
     * @return  The delete object
     */
    public static Delete delete(Table inTable) {
        return new Delete(inTable);
    }

    public static WhereClause where(ConditionalExpression inExpr) {
        return new WhereClause(inExpr);
    }

    public static AndExp and(ConditionalExpression inLeft,
                             ConditionalExpression inRight) {
        return new AndExp(inLeft,inRight);
    }

    public static AndExp and() {
        return new AndExp();
    }

    public static OrExp or() {
        return new OrExp();
    }

    public static OrExp or(ConditionalExpression inLeft,
                           ConditionalExpression inRight) {
        return new OrExp(inLeft,inRight);
    }

    public static IsNull isNull(ColumnNode inColumnNode) {
        return new IsNull(inColumnNode);
    }

    /**
     * Like function with escape character
     *
     * @param inColumn The column to lookup
     * @param inMatchString The string to like on
     * @param inEscapeChar The escape character
     *
     * @return  The Like object
     */
    public static Like like(StringColumn inColumn, String inMatchString,
                            char inEscapeChar) {
        return new Like(inColumn, v(inMatchString), v(inEscapeChar));
    }

    /**
     * Like function without escape character
     *
     * @param inColumn The column to lookup
     * @param inMatchString The string to like on
     *
     * @return  The Like object
     */
    public static Like like(StringColumn inColumn, String inMatchString) {
        return new Like(inColumn, v(inMatchString));
    }

    /**
     * Like function for a single string value
     *
     * @param inColumn The column to lookup
     * @param inMatchString The string to like on
     *
     * @return  The Like object
     */
    public static Like like(IDColumn inColumn, String inMatchString) {
        return new Like(inColumn, v(inMatchString));
    }

    /**
     * Creates a case insensitive lookup for the given GlobPattern
     *
     * @param inColumn The column to lookup
     * @param inPattern The pattern to test
     *
     * @return The Like object
     */
    public static Like likeLower(StringColumn inColumn, GlobPattern inPattern) {
        // Only the column is wrapped in lower(). The glob is converted to a LIKE pattern by
        // toSQLPattern and passed as it is.
        return new Like(lower(inColumn),v(inPattern.toSQLPattern()));
    }

    /**
     * Creates like based on a function and a column node
     *
     * @param inFunction The function to apply
     * @param inColumn   The column to apply it to
     *
     * @return The Like object
     */
    public static Like like(Function inFunction, StringColumn inColumn) {
        return new Like(inFunction, inColumn);
    }

    /**
     * Creates like based on two scalar expressions.
     *
     * @param inScalarExp The first expression to lookup
     * @param inPattern The pattern to use to match
     *
     * @return The like expression
     */
    public static Like like(ScalarExp inScalarExp, ScalarExp inPattern) {
        return new Like(inScalarExp, inPattern);
    }

    public static Not not(ConditionalExpression inExpr) {
        return new Not(inExpr);
    }

    /**
     * SQL BETWEEN includes both bounds and matches nothing when the first bound is greater than
     * the second. Pass them low to high: between(c, 5, 3) returns no rows, while between(c, 3, 5)
     * matches 3, 4 and 5.
     */
    public static Between between(StringColumn inColumn, String inFirstValue,
                                  String inSecondValue) {
        return new Between(inColumn, v(inFirstValue), v(inSecondValue));
    }

    /**
     * This overload takes java.sql.Date, as imported at the top. The equals and other comparison
     * overloads take java.util.Date, so a plain java.util.Date does not fit here.
     */
    public static Between between(DateColumn inColumn, Date inFirstValue,
                                  Date inSecondValue) {
        return new Between(inColumn, v(inFirstValue), v(inSecondValue));
    }

    public static Between between(IntColumn inColumn, int inFirstValue,
                                  int inSecondValue) {
        return new Between(inColumn, v(inFirstValue), v(inSecondValue));
    }

    public static Between between(LongColumn inColumn, long inFirstValue,
                                  long inSecondValue) {
        return new Between(inColumn, v(inFirstValue), v(inSecondValue));
    }

    public static Between between(FloatColumn inColumn, float inFirstValue,
                                  float inSecondValue) {
        return new Between(inColumn, v(inFirstValue), v(inSecondValue));
    }

    public static Between between(DoubleColumn inColumn, double inFirstValue,
                                  double inSecondValue) {
        return new Between(inColumn, v(inFirstValue), v(inSecondValue));
    }

    public static Comparison equals(StringColumn column, String value) {
        return new Comparison(Comparison.equals, column, v(value));
    }

    public static Comparison equals(IntColumn column, int value) {
        return new Comparison(Comparison.equals, column, v(value));
    }

    public static Comparison equals(LongColumn column, long value) {
        return new Comparison(Comparison.equals, column, v(value));
    }

    public static Comparison equals(DateColumn column, java.util.Date value) {
        return new Comparison(Comparison.equals, column, v(value));
    }

    public static Comparison equals(BooleanColumn column, boolean value) {
        return new Comparison(Comparison.equals, column, v(value));
    }

    public static Comparison isTrue (BooleanColumn column) {
        // A row whose column is SQL NULL is matched by neither isTrue nor isFalse, since in SQL a
        // comparison with NULL is never true.
        return equals(column, true);
    }
    
    public static Comparison isFalse (BooleanColumn column) {
        return equals(column, false);
    }
    
    public static Comparison equals(IDColumn column, ObjectID value) {
        return new Comparison(Comparison.equals, column, v(value));
    }

    public static Comparison equals(EnumColumn column, com.ellebex.util.enum_.Enum value) {
        return new Comparison(Comparison.equals, column, v(value));
    }

    public static Comparison equals(ColumnNode column1, ColumnNode column2) {
        return new Comparison(Comparison.equals, column1, column2);
    }

    public static Comparison equals(ColumnNode column, Select inSelect) {
        // In SQL, a subquery on one side of a comparison must yield at most one row; more rows
        // cause an error when the statement runs. This applies to every comparison overload that
        // takes a Select.
        return new Comparison(Comparison.equals, column, inSelect);
    }

    public static Comparison greaterEquals(StringColumn column, String value) {
        return new Comparison(Comparison.greaterEquals, column, v(value));
    }

    public static Comparison greaterEquals(IntColumn column, int value) {
        return new Comparison(Comparison.greaterEquals, column, v(value));
    }

    public static Comparison greaterEquals(LongColumn column, long value) {
        return new Comparison(Comparison.greaterEquals, column, v(value));
    }

    public static Comparison greaterEquals(DateColumn column, java.util.Date value) {
        return new Comparison(Comparison.greaterEquals, column, v(value));
    }

    public static Comparison greaterEquals(ColumnNode column1, ColumnNode column2) {
        return new Comparison(Comparison.greaterEquals, column1, column2);
    }

    public static Comparison greaterEquals(ColumnNode column, Select inSelect) {
        return new Comparison(Comparison.greaterEquals, column, inSelect);
    }

    public static Comparison greaterThan(StringColumn column, String value) {
        return new Comparison(Comparison.greaterThan, column, v(value));
    }

    public static Comparison greaterThan(IntColumn column, int value) {
        return new Comparison(Comparison.greaterThan, column, v(value));
    }

    public static Comparison greaterThan(LongColumn column, long value) {
        return new Comparison(Comparison.greaterThan, column, v(value));
    }

    public static Comparison greaterThan(FloatColumn column, float value) {
        return new Comparison(Comparison.greaterThan, column, v(value));
    }

    public static Comparison greaterThan(DoubleColumn column, double value) {
        return new Comparison(Comparison.greaterThan, column, v(value));
    }

    public static Comparison greaterThan(DateColumn column, java.util.Date value) {
        return new Comparison(Comparison.greaterThan, column, v(value));
    }

    public static Comparison greaterThan(ColumnNode column, Select inSelect) {
        return new Comparison(Comparison.greaterThan, column, inSelect);
    }

    public static Comparison greaterThan(ColumnNode column1, ColumnNode column2) {
        return new Comparison(Comparison.greaterThan, column1, column2);
    }

    public static Comparison greaterThan(Select inSelect, int value) {
        // Here the subquery is on the left, for tests such as a count subquery being greater than
        // 0. It must produce a single value.
        return new Comparison(Comparison.greaterThan, inSelect, v(value));
    }

    public static Comparison lessEquals(StringColumn column, String value) {
        return new Comparison(Comparison.lessEquals, column, v(value));
    }

    public static Comparison lessEquals(IntColumn column, int value) {
        return new Comparison(Comparison.lessEquals, column, v(value));
    }

    public static Comparison lessEquals(LongColumn column, long value) {
        return new Comparison(Comparison.lessEquals, column, v(value));
    }

    public static Comparison lessEquals(DateColumn column, java.util.Date value) {
        return new Comparison(Comparison.lessEquals, column, v(value));
    }

    public static Comparison lessEquals(ColumnNode column1, ColumnNode column2) {
        return new Comparison(Comparison.lessEquals, column1, column2);
    }

    public static Comparison lessEquals(ColumnNode column, Select inSelect) {
        return new Comparison(Comparison.lessEquals, column, inSelect);
    }

    public static Comparison lessThan(StringColumn column, String value) {
        return new Comparison(Comparison.lessThan, column, v(value));
    }

    public static Comparison lessThan(IntColumn column, int value) {
        return new Comparison(Comparison.lessThan, column, v(value));
    }

    public static Comparison lessThan(LongColumn column, long value) {
        return new Comparison(Comparison.lessThan, column, v(value));
    }

    public static Comparison lessThan(FloatColumn column, float value) {
        return new Comparison(Comparison.lessThan, column, v(value));
    }

    public static Comparison lessThan(DoubleColumn column, double value) {
        return new Comparison(Comparison.lessThan, column, v(value));
    }

    public static Comparison lessThan(DateColumn column, java.util.Date value) {
        return new Comparison(Comparison.lessThan, column, v(value));
    }

    public static Comparison lessThan(ColumnNode column1, ColumnNode column2) {
        return new Comparison(Comparison.lessThan, column1, column2);
    }

    public static Comparison lessThan(ColumnNode column, Select inSelect) {
        return new Comparison(Comparison.lessThan, column, inSelect);
    }

    public static Comparison notEquals(StringColumn column, String value) {
        return new Comparison(Comparison.notEquals, column, v(value));
    }

    public static Comparison notEquals(IntColumn column, int value) {
        return new Comparison(Comparison.notEquals, column, v(value));
    }

    public static Comparison notEquals(LongColumn column, long value) {
        return new Comparison(Comparison.notEquals, column, v(value));
    }

    public static Comparison notEquals(DateColumn column, java.util.Date value) {
        return new Comparison(Comparison.notEquals, column, v(value));
    }

    public static Comparison notEquals(BooleanColumn column, boolean value) {
        return new Comparison(Comparison.notEquals, column, v(value));
    }

    public static Comparison notEquals(IDColumn column, ObjectID value) {
        return new Comparison(Comparison.notEquals, column, v(value));
    }

    public static Comparison notEquals(EnumColumn column, com.ellebex.util.enum_.Enum value) {
        return new Comparison(Comparison.notEquals, column, v(value));
    }

    public static Comparison notEquals(ColumnNode column1, ColumnNode column2) {
        return new Comparison(Comparison.notEquals, column1, column2);
    }

    public static Comparison notEquals(ColumnNode column, Select inSelect) {
        return new Comparison(Comparison.notEquals, column, inSelect);
    }

    /**
     * Creates an 'in' statement using a single column and the given scalar list.
     * An empty scalar list is not checked for here; use
     * {@link #emptyIn emptyIn} if the list may be empty.
     * column in ( inScalarList ) 
     *
     * @param column  The column to use for the test
     * @param inScalarList  The list of values to create the in expression for
     *
     * @return The in expression
     */
    public static InExpr in(ColumnNode column, ScalarList inScalarList) {
        // The single column is wrapped in a one-element ColumnList, so the single-column and
        // multi-column forms both build the same InExpr.
        return new InExpr(cList(column), inScalarList);
    }

    /**
     * Creates a expression that has no valid value and therefore
     * can not match anything.  This is equivalent to doing an in
     * of an empty list.
     *
     * @return The conditional expression
     */
    public static ConditionalExpression none() {
        // Compares two literals, 1 = 0, so the condition is false for every row and depends on no
        // column. Inside an and() it empties the result; inside an or() it has no effect.
        return new Comparison(Comparison.equals, v(1), v(0));
    }

    /**
     * Creates a test that will return as true any and every row
     *
     * @return The conditional expression
     */
    public static ConditionalExpression all() {
        // 0 = 0 is true for every row, so it can serve as a neutral starting point when conditions
        // are combined with and().
        return new Comparison(Comparison.equals, v(0), v(0));
    }

    /**
     * Creates an 'in' or a constantly false statement.  This is a
     * convenience that can be used instead of testing if a list is
     * empty and using {@link #none() none} instead of a potentially
     * empty list.  Method behaves the same as {@link #in in} method 
     * except if ScalarList is empty it returns {@link #none none} .   
     *
     * @param column  The column to use for the test
     * @param inScalarList  The list of values to create the in expression for
     *
     * @return The in expression or none for an empty ScalarList
     */
    public static ConditionalExpression emptyIn(ColumnNode column, ScalarList inScalarList) {
        // A null inScalarList fails here with a NullPointerException; it is not treated as empty.
        if (inScalarList.isEmpty()) {
            // This is the same constant-false test as none(): 1 = 0 matches no row. The empty case
            // never reaches InExpr, so no IN is built with nothing between its parentheses, which
            // standard SQL does not accept.
            return new Comparison(Comparison.equals, v(1), v(0));
        }
        return new InExpr(cList(column), inScalarList);
    }

    /**
     * Creates an 'in' statement using a single column and a select statement 
     *
     * @param column    The column to use for the test
     * @param inSelect  The select to create the in expression for
     *
     * @return The in expression
     */
    public static InExpr in(ColumnNode column, Select inSelect) {
        return new InExpr(cList(column), inSelect);
    }

    /**
     * Creates an 'in' statement using an column list and a select statement 
     *
     * @param columnList  The columns to use for the test, "(col1, col2)"
     * @param inSelect    The select to create the in expression for
     *
     * @return The in expression
     */
    public static InExpr in(ColumnList columnList, Select inSelect) {
        // The select must return as many columns as columnList holds, matched by position. For
        // example, (col1, col2) needs a two-column select.
        return new InExpr(columnList, inSelect);
    }

    /**
     * Creates an 'exists' statement for the given select 
     *
     * @param inSelect  The select to create the exists expression for
     *
     * @return The exists expression
     */
    public static Exists exists(Select inSelect) {
        return new Exists(inSelect);
    }

    public static Function max(ScalarExp inArgument) {
        return function("max", inArgument);
    }

    public static Function sum(ScalarExp inArgument) {
        return function("sum", inArgument);
    }

    public static Function min(ScalarExp inArgument) {
        return function("min", inArgument);
    }

    public static Function count(ScalarExp inArgument) {
        return function("count", inArgument);
    }


    /**
     * Simple method to return the count of all
     * elements within a set like: 'select count(*) from ...'.
     * It counts the constant 'x' instead of "*".
     */
    public static Function count() {
        // Counting a non-null constant counts every row, the same total as count(*). A table of 5
        // rows, 2 of them with nulls in every column, still counts 5.
        return count(v("x"));
    }

    public static Function upper(ScalarExp inArgument) {
        return function("upper", inArgument);
    }

    public static Function upper(ScalarExp inArgument, SelectAlias inColumnAlias) {
        // The alias is passed on with the function, so the upper-cased value can be referred to by
        // that name.
        return function("upper", inArgument, inColumnAlias);
    }

    public static Function lower(ScalarExp inArgument) {
        return function("lower", inArgument);
    }
    
    /**
     * Creates an 'nvl'/'ifnull' function which evaluates to inArg
     * if inArg is not null, or to inResultIfArgNull otherwise.
     *
     * @param  inArg  the expression to check for null
     * @param  inResultIfArgNull  value returned by the function,
     *   if inArg evaluates to a null value
     *
     * @return  the function expression
     */
    public static Function ifNull(ScalarExp inArg, ScalarExp inResultIfArgNull) {
        // Uses the IfNullFunction class rather than function(...). Its two arguments go in one
        // list: first the tested value, then the fallback.
        return new IfNullFunction(rList(inArg, inResultIfArgNull));
    }

    public static Function function(String functionName, ScalarList inArguments) {
        return new Function(functionName, inArguments);
    }

    public static Function function(String functionName, ScalarExp inArgument) {
        // The single argument is wrapped in a one-element list; function(String, ScalarList) is
        // the form to use for several arguments.
        return new Function(functionName, rList(inArgument));
    }

    public static Function function(String functionName,
                                    ScalarExp inArgument,
                                    SelectAlias inColumnAlias) {
        return new Function(functionName, rList(inArgument), inColumnAlias);
    }

    public static BinaryOperator plus(ScalarExp inScalarLHS,
                                      ScalarExp inScalarRHS) {
        return new BinaryOperator("+", inScalarLHS, inScalarRHS);
    }


    public static BinaryOperator minus(ScalarExp inScalarLHS,
                                       ScalarExp inScalarRHS) {
        return new BinaryOperator("-", inScalarLHS, inScalarRHS);
    }

    public static BinaryOperator times(ScalarExp inScalarLHS,
                                       ScalarExp inScalarRHS) {
        return new BinaryOperator("*", inScalarLHS, inScalarRHS);
    }

    public static BinaryOperator by(ScalarExp inScalarLHS,
                                    ScalarExp inScalarRHS) {
        return new BinaryOperator("/", inScalarLHS, inScalarRHS);
    }

    public static BinaryOperator concat(ScalarExp inScalarLHS,
                                        ScalarExp inScalarRHS) {
        return new BinaryOperator("||", inScalarLHS, inScalarRHS);
    }

    public static Set set(BooleanColumn inColumn, boolean value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(IntColumn inColumn, int value) {
        return new Set(inColumn, v(value));
    }

    public static Set increment(IntColumn inColumn) {
        // The new value is a SetIncrement built from the same column, so it is based on the
        // column's current value rather than on a constant.
        return new Set(inColumn, new SetIncrement(inColumn));
    }

    public static Set set(LongColumn inColumn, long value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(ColumnNode inColumn, ScalarExp value) {
        return new Set(inColumn, value);
    }

    public static Set set(FloatColumn inColumn, float value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(DoubleColumn inColumn, double value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(StringColumn inColumn, String value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(DateColumn inColumn, java.util.Date value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(IDColumn inColumn, ObjectID value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(EnumColumn inColumn, com.ellebex.util.enum_.Enum value) {
        return new Set(inColumn, v(value));
    }

    public static Set set(ColumnNode inColumn1, ColumnNode inColumn2) {
        return new Set(inColumn1, inColumn2);
    }

    public static ScalarExp scalar(Select inSelect) {
        return new ScalarSelect(inSelect);
    }

    public static ValueWrapper v(boolean value) {
        return new ValueWrapper(value);
    }
    
    public static ValueWrapper v(int value) {
        return new ValueWrapper(value);
    }

    public static ValueWrapper v(long value) {
        return new ValueWrapper(value);
    }

    public static ValueWrapper v(float value) {
        return new ValueWrapper(value);
    }

    public static ValueWrapper v(double value) {
        return new ValueWrapper(value);
    }

    public static ValueWrapper v(String value) {
        // A null String maps to the shared ValueWrapper.NULL rather than to a wrapper holding
        // null. The Date, ObjectID and Enum overloads below do the same. The primitive overloads
        // never produce it.
        return value == null ? ValueWrapper.NULL : new ValueWrapper(value);
    }

    public static ValueWrapper v(java.util.Date value) {
        return value == null ? ValueWrapper.NULL : new ValueWrapper(value);
    }

    public static ValueWrapper v(ObjectID value) {
        return value == null ? ValueWrapper.NULL : new ValueWrapper(value);
    }

    public static ValueWrapper v(com.ellebex.util.enum_.Enum value) {
        return value == null ? ValueWrapper.NULL : new ValueWrapper(value);
    }

    public static SelectList sList() {
        return new SelectList();
    }

    public static SelectList sList(SelectList sList, ScalarExp inScalar) {
        // Adds to and returns the list passed in; no new list is created. The overloads of tList,
        // oList, gList, uList, vList, cList and rList that take an existing list behave the same
        // way.
        sList.add(inScalar);
        return sList;
    }

    public static SelectList sList(ValueList vList) {
        return new SelectList(vList);
    }    
    
    public static SelectList sList(ScalarExp inScalar) {
         SelectList sList = sList();
        sList.add(inScalar);
        return sList;
    }

    public static SelectList sList(ScalarExp inScalar1, ScalarExp inScalar2) {
        SelectList sList = sList();
        sList.add(inScalar1);
        sList.add(inScalar2);
        return sList;
    }

    public static SelectList sList(ScalarExp inScalar1, ScalarExp inScalar2,
                                   ScalarExp inScalar3) {
        SelectList sList = sList();
        sList.add(inScalar1);
        sList.add(inScalar2);
        sList.add(inScalar3);
        return sList;
    }

    public static SelectList sList(ScalarExp inScalar1, ScalarExp inScalar2,
                                   ScalarExp inScalar3, ScalarExp inScalar4) {
        SelectList sList = sList();
        sList.add(inScalar1);
        sList.add(inScalar2);
        sList.add(inScalar3);
        sList.add(inScalar4);
        return sList;
    }

    public static SelectList sList(SelectList sList1, SelectList sList2) {
        // No copy is made. sList2's entries are appended to sList1, and sList1 itself is returned,
        // so the caller's first list changes.
        SelectList sList = sList1;
        sList.add(sList2);
        return sList;
    }


    public static SelectList sList(SelectList sList1, SelectList sList2, SelectList sList3) {
        // As in the two-list form, sList1 is changed in place and gains sList2's entries and then
        // sList3's, in that order.
        SelectList sList = sList1;
        sList.add(sList2);
        sList.add(sList3);
        return sList;
    }

    public static SelectAlias sAlias(String inAliasName) {
        return new SelectAlias(inAliasName);
    }

    public static TableList tList() {
        return new TableList();
    }

    public static TableList tList(TableList tList, TableClause inTable) {
        tList.addElement(inTable);
        return tList;
    }

    public static TableList tList(TableClause inTable) {
        TableList tList = tList();
        tList.addElement(inTable);
        return tList;
    }

    public static TableList tList(TableClause inTable1, TableClause inTable2) {
        TableList tList = tList();
        tList.addElement(inTable1);
        tList.addElement(inTable2);
        return tList;
    }

    public static TableList tList(TableClause inTable1, TableClause inTable2, TableClause inTable3) {
        TableList tList = tList();
        tList.addElement(inTable1);
        tList.addElement(inTable2);
        tList.addElement(inTable3);
        return tList;
    }

    /**
     * Returns an expression representing a left outer join between
     * two tables on the provided expression.
     *
     * @param leftTable
     * @param rightTable
     * @param onClause
     * @return a left outer join expression
     */
    public static TableClause leftOuterJoin(Table leftTable,
            TableClause rightTable,
            ConditionalExpression onClause) {
          // join type 0: left outer
          return new Join(0, leftTable, rightTable, onClause);
    }
    
    /**
     * The left side must be a plain Table while the right side may itself be a join, so chains of
     * joins nest on the right.
     */
    public static TableClause rightOuterJoin(Table leftTable,
          TableClause rightTable,
          ConditionalExpression onClause) {
        // join type 1: right outer
        return new Join(1, leftTable, rightTable, onClause);
    }

    public static TableClause fullOuterJoin(Table leftTable,
          TableClause rightTable,
          ConditionalExpression onClause) {
        // join type 2: full outer
        return new Join(2, leftTable, rightTable, onClause);
    }
    
    public static OrderByList oList() {
        return new OrderByList();
    }

    public static OrderByList oList(OrderByList oList, OrderByElement inOrderByElement) {
        oList.add(inOrderByElement);
        return oList;
    }

    public static OrderByList oList(OrderByElement inOrderByElement) {
        OrderByList oList = oList();
        oList.add(inOrderByElement);
        return oList;
    }

    public static OrderByList oList(OrderByElement inOrderByElement1, OrderByElement inOrderByElement2) {
        OrderByList oList = oList();
        oList.add(inOrderByElement1);
        oList.add(inOrderByElement2);
        return oList;
    }

    public static OrderByList oList(OrderByElement inOrderByElement1,
                                    OrderByElement inOrderByElement2,
                                    OrderByElement inOrderByElement3) {
        OrderByList oList = oList();
        oList.add(inOrderByElement1);
        oList.add(inOrderByElement2);
        oList.add(inOrderByElement3);
        return oList;
    }

   /**
    * Method to create "dictionary" order by clause.  The result is
    * ordered first by the upper cased expression, so the order does
    * not depend on the case, and then by the expression itself.
    * 
    * @param exp
    * @return a composite order by list with "dictionary" ordering  
    */
   public static OrderByList dictOrderAsc (ScalarExp exp) {
       OrderByList result = oList();
       // The upper-cased key comes first, so values that differ only in case sort next to each
       // other; the second key then orders those ties. With a collation where capitals sort before
       // lower case, "b", "A", "a", "B" come out as "A", "a", "B", "b".
       result.add(orderByAsc(upper(exp)));
       result.add(orderByAsc(exp));
       return result;
   }

   public static OrderByList dictOrderDesc (ScalarExp exp) {
       OrderByList result = oList();
       // Both keys descend, so under that collation the same input gives "b", "B", "a", "A".
       result.add(orderByDesc(upper(exp)));
       result.add(orderByDesc(exp));
       return result;
   }
   
    /**
     * This is private, so public callers can only get a GroupByList that already holds at least
     * one column.
     */
    private static GroupByList gList() {
        return new GroupByList();
    }

    public static GroupByList gList(GroupByList gList, ColumnNode inColumnNode) {
        gList.add(inColumnNode);
        return gList;
    }

    public static GroupByList gList(ColumnNode inColumnNode) {
        GroupByList gList = gList();
        gList.add(inColumnNode);
        return gList;
    }

    public static GroupByList gList(ColumnNode inColumnNode1, ColumnNode inColumnNode2) {
        GroupByList gList = gList();
        gList.add(inColumnNode1);
        gList.add(inColumnNode2);
        return gList;
    }

    public static GroupByList gList(ColumnNode inColumnNode1,
                                    ColumnNode inColumnNode2,
                                    ColumnNode inColumnNode3) {
        GroupByList gList = gList();
        gList.add(inColumnNode1);
        gList.add(inColumnNode2);
        gList.add(inColumnNode3);
        return gList;
    }

    public static SetList uList() {
        return new SetList();
    }

    public static SetList uList(SetList uList, Set inSet) {
        uList.add(inSet);
        return uList;
    }

    public static SetList uList(Set inSet) {
        SetList uList = uList();
        uList.add(inSet);
        return uList;
    }

    public static SetList uList(Set inSet1, Set inSet2) {
        SetList uList = uList();
        uList.add(inSet1);
        uList.add(inSet2);
        return uList;
    }

    public static SetList uList(Set inSet1, Set inSet2, Set inSet3) {
        SetList uList = uList();
        uList.add(inSet1);
        uList.add(inSet2);
        uList.add(inSet3);
        return uList;
    }

    public static ValueList vList() {
        return new ValueList();
    }

    public static ValueList vList(ValueList vList, ValueWrapper inValue) {
        vList.add(inValue);
        return vList;
    }

    public static ValueList vList(ValueWrapper inValue) {
        ValueList vList = vList();
        vList.add(inValue);
        return vList;
    }

    public static ValueList vList(ValueWrapper inValue1, ValueWrapper inValue2) {
        ValueList vList = vList();
        vList.add(inValue1);
        vList.add(inValue2);
        return vList;
    }

    public static ValueList vList(ValueWrapper inValue1, ValueWrapper inValue2, ValueWrapper inValue3) {
        ValueList vList = vList();
        vList.add(inValue1);
        vList.add(inValue2);
        vList.add(inValue3);
        return vList;
    }

    public static ValueList vList(int[] values) {
        ValueList vList = vList();
        // A null array throws a NullPointerException at values.length, and an empty array gives an
        // empty list. The same holds for every array overload of vList and rList.
        for (int i = 0; i < values.length; i++) {
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ValueList vList(long[] values) {
        ValueList vList = vList();
        for (int i = 0; i < values.length; i++) {
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ValueList vList(float[] values) {
        ValueList vList = vList();
        for (int i = 0; i < values.length; i++) {
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ValueList vList(double[] values) {
        ValueList vList = vList();
        for (int i = 0; i < values.length; i++) {
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ValueList vList(String[] values) {
        ValueList vList = vList();
        for (int i = 0; i < values.length; i++) {
            // Null elements become ValueWrapper.NULL, so the list keeps the array's length and
            // each value keeps its position. For example, {"a", null, "b"} gives three entries.
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ValueList vList(java.util.Date[] values) {
        ValueList vList = vList();
        for (int i = 0; i < values.length; i++) {
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ValueList vList(ObjectID[] values) {
        ValueList vList = vList();
        for (int i = 0; i < values.length; i++) {
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ValueList vList(com.ellebex.util.enum_.Enum[] values) {
        ValueList vList = vList();
        for (int i = 0; i < values.length; i++) {
            vList.add(v(values[i]));
        }
        return vList;
    }

    public static ColumnList cList() {
        return new ColumnList();
    }

    public static ColumnList cList(ColumnList cList, ColumnNode inColumn) {
        cList.add(inColumn);
        return cList;
    }

    public static ColumnList cList(ColumnNode inColumn) {
        ColumnList cList = cList();
        cList.add(inColumn);
        return cList;
    }

    public static ColumnList cList(ColumnNode inColumn1, ColumnNode inColumn2) {
        ColumnList cList = cList();
        cList.add(inColumn1);
        cList.add(inColumn2);
        return cList;
    }

    public static ColumnList cList(ColumnNode inColumn1, ColumnNode inColumn2, ColumnNode inColumn3) {
        ColumnList cList = cList();
        cList.add(inColumn1);
        cList.add(inColumn2);
        cList.add(inColumn3);
        return cList;
    }

    public static ColumnList cList(ColumnNode inColumn1, ColumnNode inColumn2, ColumnNode inColumn3,
                                   ColumnNode inColumn4) {
        ColumnList cList = cList();
        cList.add(inColumn1);
        cList.add(inColumn2);
        cList.add(inColumn3);
        cList.add(inColumn4);
        return cList;
    }

    public static ScalarList rList(boolean[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList(int[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList(long[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList(float[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList(double[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList(String[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    /**
     * Date here is java.sql.Date from the imports, so this overload takes only java.sql.Date
     * arrays, while vList takes java.util.Date arrays. Each element still goes through
     * v(java.util.Date).
     */
    public static ScalarList rList(Date[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList(ObjectID[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList(com.ellebex.util.enum_.Enum[] values) {
        ScalarList rList = rList();
        for (int i = 0; i < values.length; i++) {
            rList.add(v(values[i]));
        }
        return rList;
    }

    public static ScalarList rList() {
        return new ScalarList();
    }

    public static ScalarList rList(ScalarList rList, ScalarExp inScalar) {
        rList.add(inScalar);
        return rList;
    }

    public static ScalarList rList(ScalarExp inScalar) {
        ScalarList rList = rList();
        rList.add(inScalar);
        return rList;
    }

    public static ScalarList rList(ScalarExp inScalar1, ScalarExp inScalar2) {
        ScalarList rList = rList();
        rList.add(inScalar1);
        rList.add(inScalar2);
        return rList;
    }

    public static ScalarList rList(ScalarExp inScalar1, ScalarExp inScalar2,
                                   ScalarExp inScalar3) {
        ScalarList rList = rList();
        rList.add(inScalar1);
        rList.add(inScalar2);
        rList.add(inScalar3);
        return rList;
    }

    public static OrderByElement orderByAsc(ScalarExp inExp) {
        return new OrderByElement(inExp, true);
    }

    public static OrderByElement orderByDesc(ScalarExp inExp) {
        return new OrderByElement(inExp, false);
    }

    public static OrderByElement orderByAsc(Function inFunction) {
        return new OrderByElement(inFunction, true);
    }

    public static OrderByElement orderByDesc(Function inFunction) {
        return new OrderByElement(inFunction, false);
    }

    /*
     * Executes a select against the default database and passes
     * the result set to the given result set processor.
     *
     * @param inSelect The select to execute
     *
     * @param inProcessor The result set processor
     */
    public static void execute(Select inSelect,
                               ResultSetProcessor inProcessor)
        throws PersistenceManagerException {
        // Every select run through here goes to the default database of the PersistenceManager
        // instance; no overload takes another Database.
        Database db =
            PersistenceManager.getInstance().getDefaultDatabase();
        QueryExecutorProcessor query =
            new QueryExecutorProcessor(db, inSelect, inProcessor);
        query.runQuery();
    }

    public static int executeInt(Select inSelect)
        throws PersistenceManagerException {
        IntValueProcessor ivp = new IntValueProcessor();
        execute(inSelect, ivp);
        return ivp.getValue();
    }

    public static int selectCount(Table inTable, WhereClause inWhere)
        throws PersistenceManagerException {
        // Counts the rows matching inWhere, for example 3 of 10. count() counts a constant, so
        // rows with null columns are included.
        return executeInt(
            select(sList(count()),
                   tList(inTable),
                   inWhere));
    }

    public static int selectCount(Table inTable)
        throws PersistenceManagerException {
        // Same as above with no where clause, so every row of inTable is counted.
        return executeInt(
            select(sList(count()),
                   tList(inTable)));
    }

    /*
     * Executes a select and returns the resulting beans of the given table.
     *
     * @param inSelect The select to execute
     *
     * @param inTable The table the results are mapped from
     */
    public static PersistentBean[] executeMultiResult(Select inSelect,
                                                      Table inTable)
        throws PersistenceManagerException {
        MultiResultSetProcessor processor =
            new MultiResultSetProcessor(inTable);
        execute(inSelect, processor);
        return processor.getResults();
    }

    public static PersistentBean[] executeMultiResult(Select inSelect,
                                                      Table inTable,
                                                      Class arrType)
        throws PersistenceManagerException {
        MultiResultSetProcessor processor =
            new MultiResultSetProcessor(inTable);
        execute(inSelect, processor);
        // Identical to the two-argument form except that the results come back through
        // getResults(arrType), which is given the wanted array class.
        return processor.getResults(arrType);
    }

    public static PersistentBean executeSingleResult(Select inSelect,
                                                     Table inTable)
        throws PersistenceManagerException {
         SingleResultSetProcessor processor =
            new SingleResultSetProcessor(inTable);
        execute(inSelect, processor);
        return processor.getResult();
    }

    public static PersistentBean[] selectAll(Table inTable)
        throws PersistenceManagerException {
        // select(inTable) is the SELECT * form, whereas selectWhere names the columns through
        // allColumns(). Both map rows back through inTable.
        return executeMultiResult(select(inTable), inTable);
    }

    public static PersistentBean[] selectWhere(Table inTable,
                                               WhereClause inWhere)
        throws PersistenceManagerException {
        return executeMultiResult (
            select(inTable.allColumns(), tList(inTable), inWhere),
            inTable);
    }

    public static PersistentBean[] selectWhere(Table inTable,
                                               TableList inFrom,
                                               WhereClause inWhere)
        throws PersistenceManagerException {
        // The select list is always inTable's own columns, even when inFrom holds further tables
        // for joining or filtering.
        return executeMultiResult (
            select(inTable.allColumns(), inFrom, inWhere),
            inTable);
    }

    public static PersistentBean selectSingleWhere(Table inTable,
                                                   WhereClause inWhere)
        throws PersistenceManagerException {
        return executeSingleResult(
            select(inTable.allColumns(), tList(inTable), inWhere),
            inTable);
    }

    /**
     * Executes a statement without a result set and returns the update count.
     *
     * @param inSqlModQuery The query to execute
     */
    public static int execute(SqlModQuery inSqlModQuery)
        throws PersistenceManagerException {
        QueryExecutor query =
            new QueryExecutor(inSqlModQuery);
        query.runQuery();
        // Returns the statement's update count, for example the number of rows an UPDATE or DELETE
        // changed.
        return query.getUpdateCount();
    }

}
