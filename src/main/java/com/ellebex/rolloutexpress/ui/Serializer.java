package com.ellebex.rolloutexpress.ui;

import java.io.InputStream;

/**
 * A <code>Serializer</code> combines a reader with a formatter.
 */
public interface Serializer
extends Formatter
{
    /**
     * Read an object from an input stream.
     *
     * @param   inStream        the input stream.
     *
     * @return  the object contained in the stream.
     *
     * @exception   Exception   if anything goes wrong.
     */
    public Object read( InputStream inStream )
    throws Exception;
}
