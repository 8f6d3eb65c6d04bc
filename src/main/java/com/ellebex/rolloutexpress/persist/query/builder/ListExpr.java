/*
 * Base for comma-separated SQL lists: elements sit in a Vector created on first add, subclasses
 * add through addElement or addList, and writeSQL emits them in insertion order, each through
 * writeSqlNode so a subclass can change how one element is written.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  This is the base class for all list expressions
 *  MT-Safeness: This class is not thread-safe. 
 *  However it is safe to use different instances of this class
 *  in different threads.
 */
class ListExpr implements SqlNode            
{
    
    protected void addElement(SqlNode inSqlNode)
    {
        // Until the first add the Vector is null, which getElements reports as null and isEmpty
        // reports as true.
        if (elements == null)
        {
            elements = new Vector();
        }
        elements.add(inSqlNode);
    }

  
    protected void addList(ListExpr inList)
    {
        Enumeration e = inList.getElements();

        // A null enumeration means the other list never got an element, so nothing is copied.
        if (e != null)
        {
            while(e.hasMoreElements())
            {
                this.addElement((SqlNode)e.nextElement());
            }
        }
    }

    public Enumeration getElements()
    {
        if (elements == null)
        {
            return null;
        }
        else
        {
            return elements.elements();
        }
    }


    public void writeSQL(SQLStatement stmt)
    {
        // An empty list writes nothing, not even the trailing space.
        if (elements != null && elements.size() > 0)
        {
            int i = 0;
            do
            {
                SqlNode tmpNode = (SqlNode)elements.elementAt(i);
                writeSqlNode(stmt, tmpNode);
               
                // Commas go only between elements: for three elements a, b, c this writes a,b,c
                // followed by one space.
                if (++i < elements.size())
                {
                    stmt.addSQLClause(COMMA);
                }
            } while (i < elements.size());
            stmt.addSQLClause(" ");
        }
    }


    protected ListExpr()
    {
        super();
        
    }

    /**
     *  Writes a single list element; subclasses may override.
     */
    protected void writeSqlNode(SQLStatement stmt, SqlNode sNode)
    {
        sNode.writeSQL(stmt);
    }

    public int size()
    {
        return elements.size();
    }

    public Object elementAt(int idx)
    {
        return elements.elementAt(idx);
    }

    public boolean contains(SqlNode inSqlNode)
    {
        // Vector.contains compares with equals, so an equal node that is a different object still
        // matches.
        if( elements != null )
        {
            return elements.contains(inSqlNode);
        }
        return false;
    }

    public boolean isEmpty()
    {
        return ( (elements == null) || ( elements.isEmpty() ) );
    }
  
    public String toString()
    {
        return new StringBuffer().append( getClass().getName() )
                                 .append( elements ).toString();
    }

    public static final String COMMA = ",";
    private Vector elements = null;
}
