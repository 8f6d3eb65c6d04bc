package com.sun.n1.sps.model.host;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

public class AppType extends EnumImpl {

    /* factory */

    private AppType() {}

    private AppType(String stringValue, int defSshPort,
                    Class applicationSubClass) {
        super(stringValue, FACTORY);
        mDefaultSSHPort = defSshPort;
        mApplicationSubClass = applicationSubClass;
        // The class name is kept in its own field because the Class reference is transient and is
        // dropped on serialization.
        mApplicationSubClassName = mApplicationSubClass.getName();
    }

    /* observer */

    public int getDefaultSSHPort() { return mDefaultSSHPort; }

    private int mDefaultSSHPort;
     
    /* internals */


    public static class Factory extends EnumFactoryImpl {
        /**
         * Private, so FACTORY stays the only instance of this factory.
         */
        private Factory() {}

        /**
         * Same as getEnum() except that the result is cast to an instance
         * of this class.
         * @see #getEnum
         */
        public AppType get(String stringValue) throws NoSuchEnumException {
            return (AppType)getEnum(stringValue);
        }

        /**
         * Same as getEnum() except that the result is cast to an instance
         * of this class.
         * @see #getEnum
         */
        public AppType get(int intValue) throws NoSuchEnumException {
            return (AppType)getEnum(intValue);
        }

        private final static AppType[] EMPTY_ARR = new AppType[0];
        /**
         * Same as getAllEnums() except that it is cast to an instance of this
         * class.
         * @see #getAllEnums
         */
        public AppType[] getAll() {
            return (AppType[])getAllEnums(EMPTY_ARR);
        }
    }

    /**
     * Static fields initialize in textual order, so FACTORY must stay above MS, LD and RA. Each
     * constructor hands FACTORY to super.
     */
    public static final Factory FACTORY = new Factory();

    // Instances
    
    public static final AppType MS = new AppType("MS", 0, AppType.class);
    /**
     * The numbers are default SSH ports per type. MS is given 0.
     */
    public static final AppType LD = new AppType("LD", 70001, AppType.class);
    public static final AppType RA = new AppType("RA", 70000, AppType.class);

    private transient Class mApplicationSubClass;
    private String mApplicationSubClassName;
}
