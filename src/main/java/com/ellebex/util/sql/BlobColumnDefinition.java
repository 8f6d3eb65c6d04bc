package com.ellebex.util.sql;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.HexFormat;

/**
 * Maps a binary column to a byte[] field.
 */
public class BlobColumnDefinition extends ColumnDefinition {

    public BlobColumnDefinition(String inColumnName, String inFieldName) {
        super(inColumnName, inFieldName);
    }



    /**
     * @see ColumnDefinition#getColumnType()
     */
    public int getColumnType() {
        // Type code for this subclass. Integer is 1, Date 3, Boolean 4 and Blob 5.
        return 5;
    }



    /**
     * This method will take a value from the incoming ResultSet and
     * store it in the appropriate field in the incoming Object
     *
     * @see ColumnDefinition#setFieldFromRow(Field, Object, ResultSet)
     */
    public void setFieldFromRow(Field inField, Object inObject, ResultSet inResultSet) {
        try {
            // Under JDBC, SQL NULL yields a null stream. The field is then set to null.
            InputStream inStream = inResultSet.getBinaryStream(getColumnName());
            if (inStream == null) {
                inField.set(inObject, null);
                return;
            }

            // The whole value is read into memory 1024 bytes at a time. A 2500-byte value takes
            // three reads plus the final -1.
            byte[] chunk = new byte[1024];

            int bytesRead;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            while ((bytesRead = inStream.read(chunk)) != -1)
                buffer.write(chunk, 0, bytesRead);

            byte[] theBuffer = buffer.toByteArray();
            // The field must be of type byte[]. An empty value gives a zero-length array, not
            // null.
            inField.set(inObject, theBuffer);
        } catch (Exception e) {
            logError(2, "During setFieldFromRow for " + getColumnName(), e);
        }
    }



    /**
     * This method will store the value of the incoming Object's field
     * into the hashtable.  The hashtable allows us to be a bit more abstracted
     * than if we were just creating a string.
     *
     * @see ColumnDefinition#setRowFromField(Field, Object, Hashtable)
     */
    public void setRowFromField(Field inField, Object inObject, Hashtable inValues) {
        try {
            // The bytes are written as a hex literal that the database decodes back to the same
            // bytes, which setFieldFromRow reads as a binary stream.
            byte[] theValue = (byte[])inField.get(inObject);
            if (theValue != null)
                inValues.put(getColumnName(),
                             "decode('" + HexFormat.of().formatHex(theValue) + "', 'hex')");
            else
                inValues.put(getColumnName(), null);
        } catch (Exception e) {
            logError(2, "During setRowFromField for " + getColumnName(), e);
        }
    }

    /**
     * This method will store the value of the incoming Object's field
     * into the PreparedStatement's correct slot.
     *
     * @see ColumnDefinition#setPreparedStatementValue(Field, Object, int, PreparedStatement)
     */
    public void setPreparedStatementValue(Field inField, Object inObject, int inIndex, PreparedStatement inStatement) {
        try {
            // The field's bytes are bound directly to the parameter.
            inStatement.setBytes(inIndex, (byte[])inField.get(inObject));
        } catch (Exception e) {
            logError(2, "During setPreparedStatementValue for " + getColumnName(), e);
        }
    }

}
