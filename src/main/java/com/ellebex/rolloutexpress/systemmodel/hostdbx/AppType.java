package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.ellebex.util.reflect.ClassUtil;

/**
 *  Enum class representing the different application types within RPX.
 */
public class AppType extends com.ellebex.util.enum_.Enum {
    private static final long serialVersionUID = 4531271698661831418L;


    /**
     *  factory required by the Enum base class to support valueOf()
     *  operations.
     */
    public static final Factory FACTORY = new Factory();

    //
    //  public static members: add more enumerated values here:
    //
    /**
     *  Server application type.
     */
    public static final AppType MS = new AppType("MS",
                                                 0,
                                                 com.ellebex.rolloutexpress.Server.class);


    /**
     *  Load Distributor application type.
     */
    public static final AppType LD = new AppType("LD",
                                                 70001,
                                                 com.ellebex.rolloutexpress.Distributor.class);

    /**
     *  Remote Agent application type.
     */
    public static final AppType RA = new AppType("RA",
                                                 70000,
                                                 com.ellebex.rolloutexpress.Agent.class);


    //
    //  member variables
    //
    private int mDefaultSSHPort;
    /**
     * Transient, so it is null after deserialization. getApplicationName reloads it from
     * mApplicationSubClassName.
     */
    private transient Class mApplicationSubClass;
    private String mApplicationSubClassName;

    private AppType() {
    }

    /**
     * applicationSubClass must be non-null, because its name is read at once. FACTORY is declared
     * above the constants, so it is set before super registers the value.
     */
    private AppType(String stringValue,
                    int defaultSSHPort,
		    Class applicationSubClass) {
        super(stringValue, FACTORY);
        mDefaultSSHPort = defaultSSHPort;
	mApplicationSubClass = applicationSubClass;
	mApplicationSubClassName = mApplicationSubClass.getName();
    }

    public int getDefaultSSHPort() {
        return mDefaultSSHPort;
    }

    public String getApplicationName() {
        // Only reached after deserialization, or when the constructor above was not used.
        if (mApplicationSubClass == null ) {
	    mApplicationSubClass = ClassUtil.findClass(mApplicationSubClassName);
	}

	return Application.getSubclassName(mApplicationSubClass);
    }

    /**
     *  @copybrief Factory
     *
     *  <p>This is the @copylong Factory class which is used to
     *  receive an existing enumerated instance of AppType when provided
     *  with one of the pre-determined String values mentioned above.
     *  It also allows clients to get all of the values that have been
     *  defined for this EnumFactory.</p>
     *
     */
    public static class Factory extends EnumFactory {

        private Factory() {
        }

        public AppType get(String value)
            throws NoSuchEnumException {
            return (AppType) getEnum(value);
        }

        public AppType get(int value)
            throws NoSuchEnumException {
            return (AppType) getEnum(value);
        }

	    /**
	     * Typed empty array, so getAllEnums returns an AppType[] that the cast accepts.
	     */
	    private static final AppType[] EMPTY_ARR = new AppType[0];

        public AppType[] getAll() {
            return (AppType[]) getAllEnums(EMPTY_ARR);
        }
    }
}
