package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/** This class is used the represent join operations in the
 *  from clause of a select query. It currently holds the
 *  most basic join operation constructs.
 *
 *  @see TableClause
 *  @see TableWithoutAlias
 *  @see Table
 */
class Join implements TableClause
{
    /** default constructor. Not to be used.
     */
    private Join() {}

    /** Constructor.
     *
     * @param joinType type of join operation( left outer, full outer or right outer)
     * @param leftTable the left table in the join operation
     * @param rightTable the right table in the join operation
     * @param onCondition the join condition (e.g. ta.field1 = tb.field1)
     */
    public Join(int joinType,
                Table leftTable,
                TableClause rightTable,
                ConditionalExpression onCondition)
    {
        // joinType must be LEFT_JOIN, RIGHT_JOIN or FULL_JOIN. Any other value writes no join
        // keyword at all.
        mLeftTable = leftTable;
        // The right side is any TableClause, so joins can nest on the right.
        mRightTable = rightTable;
        mOnCondition  = onCondition;
        mJoinType = joinType;
    }

    /*
     *
     * For default implementation of the functions below, see
     * the documentation for the TableClause interface.
     *
     * @see TableClause
     */


    public void writeSQL(SQLStatement stmt)
    {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        // Renders "(left KEYWORD right ON(condition))". The outer parentheses let the whole join
        // act as one table clause.
        stmt.addSQLClause("(");
       
        mLeftTable.writeSQL(stmt);
        stmt.addSQLClause(" ");
        switch (mJoinType)
        {
            case LEFT_JOIN:
              stmt.addSQLClause( db.getLeftOuterJoinClause() );
            break;

            case RIGHT_JOIN:
              stmt.addSQLClause( db.getRightOuterJoinClause() );
            break;

            case FULL_JOIN:
              stmt.addSQLClause( db.getFullOuterJoinClause() );
            break;


        } //switch

        stmt.addSQLClause(" ");

        mRightTable.writeSQL(stmt);

        stmt.addSQLClause(" ");

        stmt.addSQLClause(db.getJoinOnClause());

        stmt.addSQLClause("(");
        mOnCondition.writeSQL(stmt);
        stmt.addSQLClause(")");
        stmt.addSQLClause(")");
    }

    public void checkReadPermission()
    {
        // Both sides are checked, so reading through a join needs permission on every table in it.
        mLeftTable.checkReadPermission();
        mRightTable.checkReadPermission();
    }
    
    public Table getTableOfType(Class tableClass)
    {
        Table result = null;
        // The left table is searched first. When both sides match, the left match is returned.
        result = mLeftTable.getTableOfType(tableClass);
        if(result != null)
            return result;
        else  
            return mRightTable.getTableOfType(tableClass);
    }

    
    /*
     *
     * Private members
     */
    private Table mLeftTable;
    private TableClause mRightTable;
    private ConditionalExpression mOnCondition;
    private int mJoinType;

    /**
     * These values select the join keyword in writeSQL.
     */
    public static final int LEFT_JOIN = 0;
    public static final int RIGHT_JOIN = 1;
    public static final int FULL_JOIN = 2;
}
