/*
 * Enumeration of whether a persistent object is hidden or visible. Each value registers with a
 * shared factory that looks values up by string or int.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Visibility of a persistent object.
 */
public class Visibility extends com.ellebex.util.enum_.Enum
{

    /**
     * Must stay above HIDDEN and VISIBLE: static fields initialise in textual order, and their
     * constructor passes FACTORY to the superclass.
     */
    public static final Factory FACTORY = new Factory();
    public static final Visibility HIDDEN = new Visibility("hidden");
    public static final Visibility VISIBLE = new Visibility("visible");

    private Visibility(){}

    private Visibility( String stringValue )
    {
        super( stringValue , FACTORY );
    }


    public static class Factory extends EnumFactory
    {
        private Factory(){}
        public Visibility get( String value ) throws NoSuchEnumException
        {
            return (Visibility)getEnum( value );
        }

        public Visibility get( int value ) throws NoSuchEnumException
        {
            return (Visibility)getEnum( value );
        }
        private static final Visibility[] EMPTY_ARR = new Visibility[ 0 ];

        public Visibility[] getAll()
        {
            return (Visibility[])getAllEnums( EMPTY_ARR );
        }

    }


}
