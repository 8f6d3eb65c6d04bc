package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * This class contains a set of enum values that represent
 * various cookies exchanged with the Web Console.
 *
 * @see com.ellebex.util.enum_.Enum
 */
public class Preference extends com.ellebex.util.enum_.Enum {

    public static final Factory FACTORY = new Factory();

    //
    //  define the enum values
    //
    public static final Preference CATEGORY =
        new Preference( "category" );
    public static final Preference SHOW_HIDDEN_GLOBAL =
        new Preference( "showHidden" );
    public static final Preference BROWSE_HOST =
        new Preference( "browseHost" );
    public static final Preference BROWSE_DIRECTORY =
        new Preference( "browseDirectory" );
    public static final Preference BROWSE_COMPONENT_TYPE =
        new Preference( "componentType" );
    public static final Preference FILE_PATH =
        new Preference( "filePath" );
    public static final Preference FLAT_VIEW =
        new Preference( "flatView" );

    /**
     * Private constructor to construct an enum value
     */
    private Preference() {
    }

    /**
     * private constructor to construct an enum value
     * @param stringValue the string value of the enum
     */
    private Preference( String stringValue ) {
        //
        //  call super with parms
        //
        super( stringValue, FACTORY );
    }

    /**
     * This class is a factory used to construct Preference enum
     * values and to access the enum values themselves.
     */
    public static class Factory extends EnumFactory {

        /**
         * Private constructor to disallow construction of this
         * class.
         */
        private Factory() {
        }

        /**
         * Returns an enum value given the string name of
         * the enum instance
         * @param cookieName the string name of the enum value
         * @return the enum instance identifed by cookieName
         */
        public Preference get( String cookieName )
            throws NoSuchEnumException
        {
            return (Preference)getEnum( cookieName );
        }

        /**
         * Returns a enum value given the ordinal of
         * the enum instance
         * @param ordinal the ordinal of the enum value
         * @return the enum instance identifed by ordinal
         */
        public Preference get( final int ordinal )
            throws NoSuchEnumException
        {
            return (Preference)getEnum( ordinal );
        }

        //
        //  empty array that gives the type of the returned array
        //
        private static final Preference[] EMPTY_ARR =
            new Preference[0];

        /**
         * Returns all instances of the Preference enum stored
         * in this factory.
         */
        public Preference[] getAll() {
            return (Preference[])getAllEnums( EMPTY_ARR );
        }
    }
}
