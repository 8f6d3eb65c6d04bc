package com.ellebex.rolloutexpress.migrate;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.file.Transform;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rewrites one string column of each row. The value passes through every transform in turn, and
 * the result is written back to the row with the same ID.
 */
public class TransformMigrator extends TableMigrator
{
    public TransformMigrator(Table table, Transform [] transforms, StringColumn column)
    {
        mTable = table;
        mTransforms = transforms;
        mColumn = column;
    }

    /**
     * @param wrapperElemOpen text put before each value before transforming.
     * @param wrapperElemClose text put after each value before transforming.
     */
    public TransformMigrator(Table table, Transform [] transforms, StringColumn column, String wrapperElemOpen, String wrapperElemClose)
    {
        this(table, transforms, column);
        mWrapperElemOpen = wrapperElemOpen;
        mWrapperElemClose = wrapperElemClose;
    }


    protected Table getTable()
    {
        return mTable;
    }


    protected SelectList getSelectList()
    {
        return sList( mTable.ID, mColumn);
    }


    protected ColumnNode getOrderColumn()
    {
        return mTable.ID;
    }

    /* (non-Javadoc)
     * @see com.ellebex.rolloutexpress.migrate.TableMigrator#processRow(java.sql.ResultSet)
     */
    protected Migratable processRow(final ResultSet rs) throws PersistenceManagerException, SQLException
    {
        try
        {
            // Both values are read now, while the ResultSet is on this row. The Migratable runs
            // only after the whole page has been fetched.
            final ObjectID id = mTable.ID.retrieveValue( rs );
            final String value = mColumn.retrieveValue( rs );
            return new Migratable()
            {
                public void migrate() throws PersistenceManagerException, IOException
                {
                    TransformMigrator.this.migrate(id, value);
                }
                public String toString()
                {
                    return "ID:"+id;
                }
            };
        }
        catch(SQLException e)
        {
            throw e;
        }
    }

    /**
     * Migrate a single row, identified by the specified ID.
     */
    private void migrate(ObjectID id, String value) throws PersistenceManagerException, IOException
    {
        // Values StringUtil.isEmpty accepts are left unchanged, and no update is issued for them.
        if( StringUtil.isEmpty( value ) )
            return;

        // Set before the transforms run, so code inside them can find the row through
        // getCurrentObjectID(). The field is static, shared by every instance and thread, and
        // keeps the last ID after the row is done.
        currentID = id;
        //
        // Run through all transforms for this data.
        //
        for( int i = 0; i < mTransforms.length; ++i )
        {
            if( Logger.isDebugEnabled(this) )
                Logger.debug("Executing Transform:" + i, this);
            // Each transform receives the previous one's output. The wrapper is added before and
            // removed after every single transform, not once around the chain.
            value = transform(value, mTransforms[i]);
        }

        //
        // Create update for this row
        //
        this.execute( update( mTable,
                              uList( set( mColumn, value ) ),
                              where( equals(mTable.ID, id) ) ) );
    }

    /**
     * Run one transform over the value.
     */
    private String transform(String value, Transform tx) throws IOException
    {
        StringReader reader = null;
        StringWriter writer = null;

        try
        {
            //
            // Wrap the contents with the opening and closing elements, if
            // they are configured.
            //
            reader = new StringReader(addWrapperElem(value));
            writer = new StringWriter();

            //
            // Run the transform
            //
            tx.apply(reader, writer);

            return removeWrapperElem(writer.toString());
        }
        finally
        {
            if( reader != null )
                reader.close();
            if( writer != null )
            {
                try{writer.close();}
                catch( IOException ignored ){}
            }
        }
    }

    /**
     * Add the wrapper element to the string.
     */
    private String addWrapperElem(String value)
    {
        // A null wrapper adds nothing. Example: "<a>", "</a>" and "x" give "<a>x</a>".
        if( mWrapperElemOpen != null ) value = mWrapperElemOpen + value;
        if( mWrapperElemClose != null ) value += mWrapperElemClose;
        return value;
    }

    /**
     * Based on the current configuration, extract the text within the wrapper
     * elements.
     */
    private String removeWrapperElem(String value)
    {
        // The first opening wrapper and the last closing one are used, so text before the opening
        // wrapper or after the closing one is dropped. Example: with "<a>" and "</a>",
        // "h<a>x</a>t" becomes "x". A wrapper that is no longer present is left alone.
        int idx = -1;

        //
        // The transforms may have altered the wrapper elements, so only
        // strip a wrapper that is still present.
        //
        if( null != mWrapperElemOpen &&
            -1 != (idx = value.indexOf(mWrapperElemOpen)) )
        {
            value = value.substring(idx+mWrapperElemOpen.length());
        }
        if( null != mWrapperElemClose &&
            -1 != (idx = value.lastIndexOf(mWrapperElemClose)) )
        {
            value = value.substring(0, idx);
        }
        return value;
    }

    /**
     * If applicable, this will return the objectID of the row that is currently
     * being transformed.
     */
    public static ObjectID getCurrentObjectID()
    {
        // Null until a row with a non-empty value has been transformed.
        return currentID;
    }

    private Table mTable;
    private Transform [] mTransforms;
    private StringColumn mColumn;
    private String mWrapperElemOpen;
    private String mWrapperElemClose;
    private static ObjectID currentID = null;
}
