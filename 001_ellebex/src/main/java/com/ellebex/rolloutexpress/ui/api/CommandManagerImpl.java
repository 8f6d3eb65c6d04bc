package com.ellebex.rolloutexpress.ui.api;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.InvalidContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.PingResult;
import com.ellebex.rolloutexpress.node.bootstrap.VersionComparator;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.BasicContext;
import com.ellebex.rolloutexpress.ui.CommandWrapper;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.PackageInfo;
import com.ellebex.rolloutexpress.ui.UIApplication;
import com.ellebex.rolloutexpress.ui.UISubsystem;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;
import com.ellebex.util.proxy.ProxyManager;
import com.sun.n1.sps.client.CommandManager;
import com.sun.n1.sps.client.CommandManagerBuilder;
import com.sun.n1.sps.client.ConversionException;
import com.sun.n1.sps.client.IllegalArgumentsException;
import com.sun.n1.sps.model.user.AuthenticationException;
import com.sun.n1.sps.model.user.SessionID;
import com.sun.n1.sps.model.util.ClientException;
import com.sun.n1.sps.model.util.NetworkException;
import com.sun.n1.util.collections.TypedList;
import com.sun.n1.util.collections.TypedSet;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * @see com.sun.n1.sps.client.CommandManager
 */
public class CommandManagerImpl
	extends UIApplication
	implements CommandManager, Messages {

    /**
     * Holds each thread's command output stream; it is shared across all instances of this class.
     */
    private static final ThreadLocal sThreadLocalTable = new ThreadLocal();
    /**
     * Holds the throwable from the last command run on each thread. It stays referenced until the
     * next execute on that thread clears it.
     */
    private static final ThreadLocal sThreadLocalThrowable = new ThreadLocal();

    /**
     * Replaced wholesale by forTestOnly_clearRegistrations; otherwise it is set once per
     * constructor.
     */
    private ProxyManager mProxyManager;
    private UISubsystem mUISubsystem;
    /**
     * True only when the test constructor was used.
     */
    private boolean mIsTest = false;

    //
    // Constructor used with a command manager builder
    //
    CommandManagerImpl(CommandManagerBuilder inCmdMgrBuilder)
        throws ConfigurationException
    {
        // The builder path starts from an empty argument array.
        super(new String[0]);
        // Persistence is pointed at this instance's RPC manager before anything else is built.
        // getNetSubsystem is available because the superclass constructor has already run.
        initPersistence();        
        // The builder's class loader is used to resolve public and private classes during
        // proxying.
        mProxyManager = new ProxyManager(inCmdMgrBuilder.getClassLoader());
        // registerClass writes into mProxyManager, so this call must come after the ProxyManager
        // is created.
        registerAll();
        // The UI subsystem is created last, after all registrations are in place.
        mUISubsystem = new UISubsystem(this);
    }

    //
    // Constructor for tests
    //
    public CommandManagerImpl(
        Object inTest,
        String[] inArgs)
        throws ConfigurationException
    {
        super(inArgs);
        // Takes the test object's class name and requires a ".test." package segment in it. For
        // example, "a.test.Foo" passes but "a.tests.Foo" does not, and a null inTest throws
        // NullPointerException before any setup.
        if (inTest.getClass().getName().indexOf(".test.") == -1) {
            throw new IllegalArgumentException("Should only be invoked from tests");
        }
        // The test flag is set before anything else is built. It relaxes the private-result check
        // in innerExecute and is the flag forTestOnly_clearRegistrations checks.
        mIsTest = true;
        initPersistence();        
        mProxyManager = new ProxyManager(ClassLoader.getSystemClassLoader());
        // The test constructor registers no interface pairs. Tests start with an empty
        // ProxyManager and register what they need through registerClass.
        mUISubsystem = new UISubsystem(this);
    }

    //
    // Constructor that registers things but does not initialize persistence
    //
    public CommandManagerImpl(
        String[] args)
        throws ConfigurationException
    {
        super(args);
        // This constructor leaves PersistentServicesInit untouched and uses the system class
        // loader.
        mProxyManager = new ProxyManager(ClassLoader.getSystemClassLoader());
        registerAll();
        mUISubsystem = new UISubsystem(this);
    }

    //
    // Constructor for non-test usage
    //
    CommandManagerImpl(
        String[] args,
        CommandManagerBuilder inCmdMgrBuilder)
        throws ConfigurationException
    {
        super(args);
        initPersistence();        
        // Same order as the builder constructor: persistence, ProxyManager, registrations, then
        // the UI subsystem.
        mProxyManager = new ProxyManager(inCmdMgrBuilder.getClassLoader());
        registerAll();
        mUISubsystem = new UISubsystem(this);
    }

    //
    // Initialize the persistence layer with our own RPC initializer.
    //
    private void initPersistence() {
        // This installs a process-wide initializer. The last CommandManagerImpl constructed with
        // persistence enabled decides which RPC manager the persistence layer uses.
        PersistentServicesInit.setInitializer(
            new CmdMgrRPCInitializer( getNetSubsystem().getRPC() ));
    }

    public ProxyManager getProxyManager() {
	return mProxyManager;
    }

    /**
     * Public entry point that runs a named command. Every failure, checked or not, reaches the
     * caller as a ClientException.
     */
    public Object execute(
	String inCmdName,
	Map inArgMap)
	throws ClientException {
        try {
            return innerExecute(inCmdName, inArgMap);
        } catch (Throwable t) {
            // Note: innerExecute should throw ClientExceptions.
            throw ClientException.wrap(t);
        }
    }

    /**
     * Builds the private argument table for a command from the public map. A null map yields an
     * empty table, and the first bad key or unconvertible value aborts the whole conversion.
     */
    private Hashtable createPrivateParamHash(Map inPublicArgMap)
        throws ConversionException, IllegalArgumentsException {
        Hashtable theHash = new Hashtable();
        //
        // Put in all the switch/args into the hash.
        //
        if (inPublicArgMap != null) {
            Iterator theIter = inPublicArgMap.entrySet().iterator();
            while (theIter.hasNext()) {
                Map.Entry theEntry = (Map.Entry) theIter.next();
                Object theKey = theEntry.getKey();
                // Switch names must be Strings. Any other key type stops the whole call before the
                // command is looked up or run.
                if (!(theKey instanceof String)) {
                    throw new IllegalArgumentsException(
                        MessageManager.messageAsString(
                            "ui.api.ONLY_STRING_SWITCHES",
                            new Object[] { theKey.getClass().getName() }));
                }

                // Strip out leading "-" in the switch
                String theKeyString = (String) theKey;
                // Every leading dash is removed, so "--host" and "-host" both become "host", and a
                // key made only of dashes becomes the empty string.
                while (theKeyString.startsWith("-")) {
                    theKeyString = theKeyString.substring(1);
                }

                // Convert the value to a private interface
                Object theValueIface = theEntry.getValue();
                // Each value crosses from the public interface to its registered private
                // implementation, so only types registered in registerAll, or otherwise known to
                // the ProxyManager, can be passed as arguments.
                Object theValueImpl = mProxyManager.publicToPrivateInstance(theValueIface);
                // Hashtable does not accept null values, so a value that converts to null is
                // rejected here with the offending key and original value.
                if (theValueImpl == null) {
                    throw new ConversionException(MessageManager.messageAsString(
                                    "ui.api.NO_VALUE_FOR_KEY", new Object[] { theKey, theValueIface }), null);
                }

                // The log shows the original key with its dashes but the converted value.
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("InnerExec just put key <" + theKey
                    + "> value <" + theValueImpl + ">", this);
                }
                // Keys that collapse to the same name after stripping overwrite one another. The
                // value seen last in the map's iteration order wins.
                theHash.put(theKeyString, theValueImpl);
            }
        }
        return theHash;
    }

    /**
     * Runs one command: converts the arguments to private types, executes, maps failures to public
     * exception types, then converts the result back to its public form.
     */
    private Object innerExecute(
        String inCmdName,
        Map inArgMap)
        throws ClientException {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Entering innerExecute for command " + inCmdName, this);
        }

        //
        // Convert the hash passed in into another hash, where we convert
        // all the "public" interface values into private implementations.
        //
        Hashtable theHash = createPrivateParamHash(inArgMap);

        //
        // Fetch the real result, call the command.
        //
        CommandWrapper theCmdWrapper = mUISubsystem.getCommandWrapper(inCmdName);
        // Stays null if execute returns nothing; the null is then passed to the proxy conversion
        // below.
        Object theResult = null;
        try {
            // The per-thread error slot is cleared here, just before the command runs. Argument
            // conversion and command lookup above happen before this point, so a failure in either
            // leaves the previous call's error on this thread in place.
            setExecuteException(null);

            // The inner try exists only to record the throwable. The outer try then maps the same
            // throwable to the public exception types, so both layers see every failure from
            // execute.
            try {
                theResult = mUISubsystem.execute(
                    theCmdWrapper.getCommand(), theHash, getDefaultOutputStream());
            } catch (Throwable t) {
                //
                // Set the error, so we can get it later.
                //
                setExecuteException(t);
                // The original throwable is recorded unwrapped and then rethrown, so
                // getExecuteException returns the raw cause even though the caller receives a
                // translated ClientException from the handlers below.
                throw t;
            }
        } catch (IllegalStateException e) {
            // Failures are logged at debug level only, then translated.
            Logger.debug("IllegalStateException while executing command "
                         + inCmdName, e, this);
            // An IllegalStateException whose message contains the marker "(029005)" is reported as
            // an authentication failure. Any other IllegalStateException, including one with a
            // null message, becomes a generic ClientException.
            if (e.getMessage() != null && e.getMessage().indexOf("(029005)") != -1) {
                throw new AuthenticationException(
                    MessageManager.messageAsString("ui.api.CMD_AUTH_ERR", new Object[] {inCmdName}), e);
            } else {
                throw new ClientException(
                    MessageManager.messageAsString("ui.api.UNEXPECTED_ILLEGAL_STATE"), e);
            }
        } catch (InvalidContext e) {
            // An invalid RPC context is reported to the caller as an authentication problem.
            Logger.debug("Invalid context error while executing command "
                         + inCmdName, e, this);
            throw new AuthenticationException(
                MessageManager.messageAsString("ui.api.INVALID_CMD_CTX", new Object[] {inCmdName}), e);
        } catch (
            com.ellebex.rolloutexpress.systemmodel.userdb.AuthenticationException
            e) {
            // The internal userdb AuthenticationException is converted to the public
            // AuthenticationException of the same name.
            Logger.debug("Authentication error while executing command "
                         + inCmdName, e, this);
            throw new AuthenticationException(
                MessageManager.messageAsString("ui.api.CMD_AUTH_ERR_2", new Object[] {inCmdName}), e);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the command becomes the public
            // IllegalArgumentsException.
            Logger.debug("Illegal argument to command " + inCmdName, e, this);
            throw new IllegalArgumentsException(
                MessageManager.messageAsString("ui.api.ILLEGAL_CMD_ARG", new Object[] {inCmdName}), e);
        } catch (Throwable t) {
            // Anything not matched above, including Errors, is wrapped as a ClientException.
            Logger.debug("Error while executing command " + inCmdName, t, this);
            throw ClientException.wrap(t);
        }
        Object theResultIface;
        try {
            // Converts the private result to its public form. Any failure here happens after the
            // command has already run and is not recorded by setExecuteException.
            theResultIface = mProxyManager.privateToPublicInstance(theResult);
        } catch (ConversionException ce) {
            throw ClientException.wrap(ce);
        } catch (Exception t) {
            throw ClientException.wrap(t);
        }

        //
        // If it's not a test, we certainly want to make sure we don't return
        // any private interfaces; it would make our public interface leaky.
        //
        if (!mIsTest
            && theResultIface != null
            && theResultIface.getClass().getName().startsWith("com.ellebex.")) {
            // Outside test mode, a converted result whose class name still starts with
            // "com.ellebex." is rejected. A null result and any class outside that prefix pass, and
            // test instances are allowed to receive internal objects.
            throw new ClientException(
                MessageManager.messageAsString("ui.api.PRIVATE_OBJ_RETURNED", new Object[] {theResultIface.getClass().getName()}), null);
        }
        return theResultIface;
    }

    /**
     * Parses a string into an instance of a public type. Any failure is wrapped as a
     * ClientException.
     */
    public Object convert(String inConvString, Class inTargetClass)
	throws ClientException {
        try {
            return innerConvert(inConvString, inTargetClass);
        } catch (Throwable t) {
            throw ClientException.wrap(t);
        }
    }

    private Object innerConvert(
        String inConvString,
        Class inTargetClass)
        throws ClientException {
        try {
            // The converter works on implementation classes, so the public target class is mapped
            // first.
            Class theImplClass = mProxyManager.publicToPrivateClass(
                            inTargetClass);
            Object theResultImpl = mUISubsystem.getConverterHandler().convert(inConvString, theImplClass);
            // The converted implementation is returned in its public form.
            return mProxyManager.privateToPublicInstance(theResultImpl);
        } catch (Throwable t) {
            throw ClientException.wrap(t);
        }
    }

    /**
     * Shutdown is delegated to the application base class.
     */
    public void close() {
	requestShutdown();
    }

    public String getVersionString() {
	return CommandManagerBuilder.getVersion();
    }

    /**
     * Builds a private implementation instance through its zero-argument constructor.
     */
    private Object defaultConstruct(Class inClass) throws ClientException
    {
        // Declared constructors include private ones, which is why accessibility is forced below.
        // A non-static inner class has no zero-argument constructor and so never matches.
        Constructor[] theConstructorArray = inClass.getDeclaredConstructors();
        for (int i = 0; i < theConstructorArray.length; i++) {
            if (theConstructorArray[i].getParameterTypes().length == 0) {
                try {
                    Constructor theDefaultConstructor = theConstructorArray[i];
                    // Lifts Java access checks so implementations with non-public no-argument
                    // constructors can still be built.
                    theDefaultConstructor.setAccessible(true);
                    return theDefaultConstructor.newInstance();
                } catch (Throwable t) {
                    // A failure while constructing reports the same message as a missing
                    // constructor, but the underlying throwable is kept as the cause.
                    throw new ClientException(MessageManager.messageAsString(
                                    "ui.api.NO_DEFAULT_CONSTRUCTOR",
                                    new Object[] { inClass.getName() }), t);
                }
            }
        }
        // Reached when no zero-argument constructor is declared at all; no cause is attached.
        throw new ClientException(MessageManager.messageAsString(
                        "ui.api.NO_DEFAULT_CONSTRUCTOR",
                        new Object[] { inClass.getName() }), null);
    }

    /**
     * Creates an empty set of the given public TypedSet type by constructing its registered
     * implementation and proxying it back.
     */
    public TypedSet createEmptySet(Class inPublicIfaceClass)
        throws ClientException {
        // Looks up the public TypedSet class on first use and caches it in the same static field
        // registerAll uses.
        if (!(typedSetClass == null
                ? (typedSetClass =
                    classForName("com.sun.n1.util.collections.TypedSet"))
                : typedSetClass).isAssignableFrom(inPublicIfaceClass)) {
            // This check sits outside the try below, so the IllegalArgumentsException reaches the
            // caller as thrown rather than through ClientException.wrap.
            throw new IllegalArgumentsException(MessageManager.messageAsString(
                            "ui.api.NOT_TYPEDSET_DESCENDANT",
                            new Object[] { inPublicIfaceClass.getName() }), null);
        }
        try {
            // The public type must have a registered implementation class for this step to
            // succeed.
            Class theImplClass = mProxyManager.publicToPrivateClass(
                            inPublicIfaceClass);
            Object theInstance = defaultConstruct(theImplClass);
            // The instance is converted back to its public form before return, so the caller never
            // holds the implementation directly.
            return (TypedSet) mProxyManager.privateToPublicInstance(theInstance);
        } catch (Throwable t) {
            throw ClientException.wrap(t);
        }
    }

    /**
     * Creates an empty list of the given public TypedList type through its registered
     * implementation.
     */
    public TypedList createEmptyList(Class inPublicIfaceClass)
        throws ClientException {
        // Looks up the public TypedList class on first use and caches it.
        if (!(typedListClass == null
                ? (typedListClass =
                    classForName("com.sun.n1.util.collections.TypedList"))
                : typedListClass).isAssignableFrom(inPublicIfaceClass)) {
            // As with sets, the type check runs before the try, so this exception is not wrapped.
            throw new IllegalArgumentsException(MessageManager.messageAsString(
                            "ui.api.NOT_TYPEDLIST_DESCENDANT",
                            new Object[] { inPublicIfaceClass.getName() }), null);
        }
        try {
            Class theImplClass = mProxyManager.publicToPrivateClass(
                            inPublicIfaceClass);
            Object theInstance = defaultConstruct(theImplClass);
            return (TypedList) mProxyManager.privateToPublicInstance(theInstance);
        } catch (Throwable t) {
            throw ClientException.wrap(t);
        }
    }

    /**
     * Reads the session of the current UI context and returns it in its public form.
     */
    public SessionID getSessionID()
        throws ClientException {

        com.ellebex.rolloutexpress.systemmodel.userdb.SessionID internal = null;
        try {
            internal = Context.getUIContextServices().getSessionID();
			return (SessionID) mProxyManager.privateToPublicInstance(internal);
		} catch (Throwable t) {
			throw ClientException.wrap(t);
		}
	}

	/**
	 * Replaces the session of the current UI context. Any failure, including a conversion failure,
	 * is wrapped as a ClientException.
	 */
	public void setSessionID(SessionID inSessionID)
        throws ClientException {

		try {
            // The public SessionID is mapped to the internal userdb SessionID before it is stored
            // in the UI context.
            com.ellebex.rolloutexpress.systemmodel.userdb.SessionID internal = (
                com.ellebex.rolloutexpress.systemmodel.userdb.SessionID)
                mProxyManager.publicToPrivateInstance(inSessionID);
			Context.getUIContextServices().setSessionID(internal);
		} catch (Throwable t) {
			throw ClientException.wrap(t);
		}
	}

	public void clearSession()
        throws ClientException {

        try {
            // Storing null removes the current session from the UI context.
            Context.getUIContextServices().setSessionID(null);
        } catch (Throwable t) {
            // Unlike the other session methods, failures here get a fixed message with the
            // original throwable as the cause.
            throw new ClientException(MessageManager.messageAsString("ui.api.UNEXPECTED_SET_SESSION_ERR"), t);
		}
	}

	/**
	 * Affects only the calling thread. Passing null makes the next getDefaultOutputStream call on
	 * this thread install a fresh discard stream.
	 */
	public void setLocalOutputStream(OutputStream inOutputStream) {
        // The lock is shared by every thread and every instance, but the value stored is still per
        // thread.
        synchronized (sThreadLocalTable) {
            sThreadLocalTable.set(inOutputStream);
        }
    }

    /**
     * Returns the calling thread's output stream. Because the slot is static, a stream set through
     * any instance on this thread is used by every instance on the same thread.
     */
    public static OutputStream getDefaultOutputStream() {
        synchronized (sThreadLocalTable) {
            OutputStream theOutStream = (OutputStream)sThreadLocalTable.get();
            if (theOutStream == null) {
                //
                // Create a stream that ignores output.
                //
                theOutStream = new OutputStream() {
                    // All three write overloads are overridden so no output is ever produced,
                    // whichever overload a writer uses.
                    public void write(int b) {
                        // Do nothing.
                    }

                    public void write(byte[] b) {
                        // Do nothing.
                    }

                    public void write(byte[] b, int off, int len) {
                        // Do nothing.
                    }
                };
                // The discard stream is stored on first use, so later calls on the same thread get
                // the same object until setLocalOutputStream replaces it.
                sThreadLocalTable.set(theOutStream);
            }
            return theOutStream;
        }
    }

    private static String getCluiVersion() {
        return "5.2.2";
    }

    private static String getBuildNumber() {
        return "20060629104500";
    }

    /*
     * Returns TRUE if the passed in publicAPIVersion is equal
     * to or less than the cluiVersion otherwise a false is passed back
     */
    private static Boolean checkVersion(String publicAPIVersion) {
        Boolean result = Boolean.FALSE;
        VersionComparator vc = VersionComparator.INSTANCE;

        if(vc.compareVersion(publicAPIVersion, "5.2.2") <= 0) {
            result = Boolean.TRUE;
        }
        return result;
    }

    //
    // Ping the server to see if we can connect okay.
    //
    private void pingServer()
        throws NetworkException {

        PingResult pr = null;
        try {
            pr = getNetSubsystem().getTransport().getControl().ping(
                BasicContext.getServerAddress());
        }
        catch (Exception e) {
            PackageInfo.throwServerNotFound(e);
        }
        if(pr.isSuccess() == false) {
            throw new NetworkException(
                Context.getMessageText("ui.EX_SERVER_NOT_FOUND_UNKNOWN"));
        }
    }

	/**
	 * Records, or clears with null, the last command failure for the calling thread.
	 */
	private void setExecuteException(Throwable t) {
		synchronized (sThreadLocalThrowable) {
			sThreadLocalThrowable.set(t);
		}
	}

	/**
	 * Returns the raw throwable from the most recent command failure on the calling thread, or
	 * null if that command succeeded. Errors from argument conversion or command lookup are not
	 * stored here.
	 */
	public Throwable getExecuteException() {
		synchronized (sThreadLocalThrowable) {
			return (Throwable)sThreadLocalThrowable.get();
		}
	}

	//
	// Register all the various interfaces and implementations.
	//
	protected void registerAll()
    {
        // Register: ObjectID.
        registerClass(
            objectIDClass == null
                ? (objectIDClass =
                    classForName("com.sun.n1.sps.model.ObjectID"))
                : objectIDClass,
            ellebexObjectIDClass == null
                ? (ellebexObjectIDClass =
                    classForName("com.ellebex.rolloutexpress.persist.ObjectID"))
                : ellebexObjectIDClass
        );

        // Register: PluginMember.
        registerClass(
            pluginMemberClass == null
                ? (pluginMemberClass =
                    classForName("com.sun.n1.sps.model.PluginMember"))
                : pluginMemberClass,
            ellebexPluginMemberClass == null
                ? (ellebexPluginMemberClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember"))
                : ellebexPluginMemberClass
        );

        // Register: TypedSet.
        registerClass(
            typedSetClass == null
                ? (typedSetClass =
                    classForName("com.sun.n1.util.collections.TypedSet"))
                : typedSetClass,
            ellebexTypedSetClass == null
                ? (ellebexTypedSetClass =
                    classForName("com.ellebex.util.collections.TypedSet"))
                : ellebexTypedSetClass
        );

        // Register: VersionNumber.
        registerClass(
            versionNumberClass == null
                ? (versionNumberClass =
                    classForName("com.sun.n1.sps.model.VersionNumber"))
                : versionNumberClass,
            ellebexVersionNumberClass == null
                ? (ellebexVersionNumberClass =
                    classForName("com.ellebex.rolloutexpress.persist.VersionNumber"))
                : ellebexVersionNumberClass
        );

        // Register: Visibility.
        registerClass(
            visibilityClass == null
                ? (visibilityClass =
                    classForName("com.sun.n1.sps.model.Visibility"))
                : visibilityClass,
            ellebexVisibilityClass == null
                ? (ellebexVisibilityClass =
                    classForName("com.ellebex.rolloutexpress.persist.Visibility"))
                : ellebexVisibilityClass
        );

        // Register: Category.
        registerClass(
            categoryClass == null
                ? (categoryClass =
                    classForName("com.sun.n1.sps.model.category.Category"))
                : categoryClass,
            ellebexCategoryClass == null
                ? (ellebexCategoryClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.catdb.Category"))
                : ellebexCategoryClass
        );

        // Register: CategoryID.
        registerClass(
            categoryIDClass == null
                ? (categoryIDClass =
                    classForName("com.sun.n1.sps.model.category.CategoryID"))
                : categoryIDClass,
            ellebexCategoryIDClass == null
                ? (ellebexCategoryIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID"))
                : ellebexCategoryIDClass
        );

        // Register: CategoryIDSet.
        registerClass(
            categoryIDSetClass == null
                ? (categoryIDSetClass =
                    classForName("com.sun.n1.sps.model.category.CategoryIDSet"))
                : categoryIDSetClass,
            ellebexCategoryIDSetClass == null
                ? (ellebexCategoryIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet"))
                : ellebexCategoryIDSetClass
        );

        // Register: CompCheckInID.
        registerClass(
            compCheckInIDClass == null
                ? (compCheckInIDClass =
                    classForName("com.sun.n1.sps.model.component.CompCheckInID"))
                : compCheckInIDClass,
            ellebexCompCheckInIDClass == null
                ? (ellebexCompCheckInIDClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID"))
                : ellebexCompCheckInIDClass
        );

        // Register: CompCheckInInfo.
        registerClass(
            compCheckInInfoClass == null
                ? (compCheckInInfoClass =
                    classForName("com.sun.n1.sps.model.component.CompCheckInInfo"))
                : compCheckInInfoClass,
            ellebexCompCheckInInfoClass == null
                ? (ellebexCompCheckInInfoClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo"))
                : ellebexCompCheckInInfoClass
        );

        // Register: Component.
        registerClass(
            componentClass == null
                ? (componentClass =
                    classForName("com.sun.n1.sps.model.component.Component"))
                : componentClass,
            ellebexComponentClass == null
                ? (ellebexComponentClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.Component"))
                : ellebexComponentClass
        );

        // Register: ComponentID.
        registerClass(
            componentIDClass == null
                ? (componentIDClass =
                    classForName("com.sun.n1.sps.model.component.ComponentID"))
                : componentIDClass,
            ellebexComponentIDClass == null
                ? (ellebexComponentIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID"))
                : ellebexComponentIDClass
        );

        // Register: ComponentIDSet.
        registerClass(
            componentIDSetClass == null
                ? (componentIDSetClass =
                    classForName("com.sun.n1.sps.model.component.ComponentIDSet"))
                : componentIDSetClass,
            ellebexComponentIDSetClass == null
                ? (ellebexComponentIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet"))
                : ellebexComponentIDSetClass
        );

        // Register: ComponentTypeRef.
        registerClass(
            componentTypeRefClass == null
                ? (componentTypeRefClass =
                    classForName("com.sun.n1.sps.model.component.ComponentTypeRef"))
                : componentTypeRefClass,
            ellebexComponentTypeRefClass == null
                ? (ellebexComponentTypeRefClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef"))
                : ellebexComponentTypeRefClass
        );

        // Register: ComponentTypeRefID.
        registerClass(
            componentTypeRefIDClass == null
                ? (componentTypeRefIDClass =
                    classForName("com.sun.n1.sps.model.component.ComponentTypeRefID"))
                : componentTypeRefIDClass,
            ellebexComponentTypeRefIDClass == null
                ? (ellebexComponentTypeRefIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID"))
                : ellebexComponentTypeRefIDClass
        );

        // Register: ComponentTypeRefIDSet.
        registerClass(
            componentTypeRefIDSetClass == null
                ? (componentTypeRefIDSetClass =
                    classForName("com.sun.n1.sps.model.component.ComponentTypeRefIDSet"))
                : componentTypeRefIDSetClass,
            ellebexComponentTypeRefIDSetClass == null
                ? (ellebexComponentTypeRefIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefIDSet"))
                : ellebexComponentTypeRefIDSetClass
        );

        // Register: ComponentVariableSettings.
        registerClass(
            componentVariableSettingsClass == null
                ? (componentVariableSettingsClass =
                    classForName("com.sun.n1.sps.model.component.ComponentVariableSettings"))
                : componentVariableSettingsClass,
            ellebexComponentVariableSettingsClass == null
                ? (ellebexComponentVariableSettingsClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings"))
                : ellebexComponentVariableSettingsClass
        );

        // Register: ComponentVariableSettingsID.
        registerClass(
            componentVariableSettingsIDClass == null
                ? (componentVariableSettingsIDClass =
                    classForName("com.sun.n1.sps.model.component.ComponentVariableSettingsID"))
                : componentVariableSettingsIDClass,
            ellebexComponentVariableSettingsIDClass == null
                ? (ellebexComponentVariableSettingsIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID"))
                : ellebexComponentVariableSettingsIDClass
        );

        // Register: ComponentSelector.
        registerClass(
            componentSelectorClass == null
                ? (componentSelectorClass =
                    classForName("com.sun.n1.sps.model.component.ComponentSelector"))
                : componentSelectorClass,
            ellebexComponentSelectorClass == null
                ? (ellebexComponentSelectorClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector"))
                : ellebexComponentSelectorClass
        );

        // Register: VariableSettingsSelector.
        registerClass(
            variableSettingsSelectorClass == null
                ? (variableSettingsSelectorClass =
                    classForName("com.sun.n1.sps.model.component.VariableSettingsSelector"))
                : variableSettingsSelectorClass,
            ellebexVariableSettingsSelectorClass == null
                ? (ellebexVariableSettingsSelectorClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.VariableSettingsSelector"))
                : ellebexVariableSettingsSelectorClass
        );

        // Register: CompStatus.
        registerClass(
            compStatusClass == null
                ? (compStatusClass =
                    classForName("com.sun.n1.sps.model.component.CompStatus"))
                : compStatusClass,
            ellebexCompStatusClass == null
                ? (ellebexCompStatusClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus"))
                : ellebexCompStatusClass
        );

        // Register: GeneratedVariableSettings.
        registerClass(
            generatedVariableSettingsClass == null
                ? (generatedVariableSettingsClass =
                    classForName("com.sun.n1.sps.model.component.GeneratedVariableSettings"))
                : generatedVariableSettingsClass,
            ellebexGeneratedVariableSettingsClass == null
                ? (ellebexGeneratedVariableSettingsClass =
                    classForName("com.ellebex.rolloutexpress.config.GeneratedVariableSettings"))
                : ellebexGeneratedVariableSettingsClass
        );

        // Register: GeneratedVariableSettingsID.
        registerClass(
            generatedVariableSettingsIDClass == null
                ? (generatedVariableSettingsIDClass =
                    classForName("com.sun.n1.sps.model.component.GeneratedVariableSettingsID"))
                : generatedVariableSettingsIDClass,
            ellebexGeneratedVariableSettingsIDClass == null
                ? (ellebexGeneratedVariableSettingsIDClass =
                    classForName("com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID"))
                : ellebexGeneratedVariableSettingsIDClass
        );

        // Register: NamedBlockType.
        registerClass(
            namedBlockTypeClass == null
                ? (namedBlockTypeClass =
                    classForName("com.sun.n1.sps.model.component.NamedBlockType"))
                : namedBlockTypeClass,
            ellebexNamedBlockTypeClass == null
                ? (ellebexNamedBlockTypeClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType"))
                : ellebexNamedBlockTypeClass
        );

        // Register: SummaryComponent.
        registerClass(
            summaryComponentClass == null
                ? (summaryComponentClass =
                    classForName("com.sun.n1.sps.model.component.SummaryComponent"))
                : summaryComponentClass,
            ellebexSummaryComponentClass == null
                ? (ellebexSummaryComponentClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent"))
                : ellebexSummaryComponentClass
        );

        // Register: SystemServiceRef.
        registerClass(
            systemServiceRefClass == null
                ? (systemServiceRefClass =
                    classForName("com.sun.n1.sps.model.component.SystemServiceRef"))
                : systemServiceRefClass,
            ellebexSystemServiceRefClass == null
                ? (ellebexSystemServiceRefClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef"))
                : ellebexSystemServiceRefClass
        );

        // Register: SystemServiceRefID.
        registerClass(
            systemServiceRefIDClass == null
                ? (systemServiceRefIDClass =
                    classForName("com.sun.n1.sps.model.component.SystemServiceRefID"))
                : systemServiceRefIDClass,
            ellebexSystemServiceRefIDClass == null
                ? (ellebexSystemServiceRefIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID"))
                : ellebexSystemServiceRefIDClass
        );

        // Register: SystemServiceRefIDSet.
        registerClass(
            systemServiceRefIDSetClass == null
                ? (systemServiceRefIDSetClass =
                    classForName("com.sun.n1.sps.model.component.SystemServiceRefIDSet"))
                : systemServiceRefIDSetClass,
            ellebexSystemServiceRefIDSetClass == null
                ? (ellebexSystemServiceRefIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefIDSet"))
                : ellebexSystemServiceRefIDSetClass
        );

        // Register: TargetRef.
        registerClass(
            targetRefClass == null
                ? (targetRefClass =
                    classForName("com.sun.n1.sps.model.component.TargetRef"))
                : targetRefClass,
            ellebexTargetRefClass == null
                ? (ellebexTargetRefClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef"))
                : ellebexTargetRefClass
        );

        // Register: CompCancelled.
        registerClass(
            compCancelledClass == null
                ? (compCancelledClass =
                    classForName("com.sun.n1.sps.model.component.CompCancelled"))
                : compCancelledClass,
            ellebexCompCancelledClass == null
                ? (ellebexCompCancelledClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCancelled"))
                : ellebexCompCancelledClass
        );

        // Register: CompComplete.
        registerClass(
            compCompleteClass == null
                ? (compCompleteClass =
                    classForName("com.sun.n1.sps.model.component.CompComplete"))
                : compCompleteClass,
            ellebexCompCompleteClass == null
                ? (ellebexCompCompleteClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete"))
                : ellebexCompCompleteClass
        );

        // Register: CompError.
        registerClass(
            compErrorClass == null
                ? (compErrorClass =
                    classForName("com.sun.n1.sps.model.component.CompError"))
                : compErrorClass,
            ellebexCompErrorClass == null
                ? (ellebexCompErrorClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError"))
                : ellebexCompErrorClass
        );

        // Register: CompPending.
        registerClass(
            compPendingClass == null
                ? (compPendingClass =
                    classForName("com.sun.n1.sps.model.component.CompPending"))
                : compPendingClass,
            ellebexCompPendingClass == null
                ? (ellebexCompPendingClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending"))
                : ellebexCompPendingClass
        );

        // Register: CompWasRedundant.
        registerClass(
            compWasRedundantClass == null
                ? (compWasRedundantClass =
                    classForName("com.sun.n1.sps.model.component.CompWasRedundant"))
                : compWasRedundantClass,
            ellebexCompWasRedundantClass == null
                ? (ellebexCompWasRedundantClass =
                    classForName("com.ellebex.rolloutexpress.hierarchies.compexport.status.CompWasRedundant"))
                : ellebexCompWasRedundantClass
        );

        // Register: ComponentRef.
        registerClass(
            componentRefClass == null
                ? (componentRefClass =
                    classForName("com.sun.n1.sps.model.component.ComponentRef"))
                : componentRefClass,
            ellebexComponentRefClass == null
                ? (ellebexComponentRefClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef"))
                : ellebexComponentRefClass
        );

        // Register: Modifier.
        registerClass(
            modifierClass == null
                ? (modifierClass =
                    classForName("com.sun.n1.sps.model.component.Modifier"))
                : modifierClass,
            ellebexModifierClass == null
                ? (ellebexModifierClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier"))
                : ellebexModifierClass
        );

        // Register: VarDecl.
        registerClass(
            varDeclClass == null
                ? (varDeclClass =
                    classForName("com.sun.n1.sps.model.component.VarDecl"))
                : varDeclClass,
            ellebexVarDeclClass == null
                ? (ellebexVarDeclClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl"))
                : ellebexVarDeclClass
        );

        // Register: DifferenceJobID.
        registerClass(
            differenceJobIDClass == null
                ? (differenceJobIDClass =
                    classForName("com.sun.n1.sps.model.difference.DifferenceJobID"))
                : differenceJobIDClass,
            ellebexDifferenceJobIDClass == null
                ? (ellebexDifferenceJobIDClass =
                    classForName("com.ellebex.rolloutexpress.difference.DifferenceJobID"))
                : ellebexDifferenceJobIDClass
        );

        // Register: DifferenceSettings.
        registerClass(
            differenceSettingsClass == null
                ? (differenceSettingsClass =
                    classForName("com.sun.n1.sps.model.difference.DifferenceSettings"))
                : differenceSettingsClass,
            ellebexDifferenceSettingsClass == null
                ? (ellebexDifferenceSettingsClass =
                    classForName("com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings"))
                : ellebexDifferenceSettingsClass
        );

        // Register: DifferenceSettingsID.
        registerClass(
            differenceSettingsIDClass == null
                ? (differenceSettingsIDClass =
                    classForName("com.sun.n1.sps.model.difference.DifferenceSettingsID"))
                : differenceSettingsIDClass,
            ellebexDifferenceSettingsIDClass == null
                ? (ellebexDifferenceSettingsIDClass =
                    classForName("com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID"))
                : ellebexDifferenceSettingsIDClass
        );

    // Register: RunningDiffBean, whose implementation lives in the event query bean package.
    registerClass(
        runningDiffBeanClass == null
            ? (runningDiffBeanClass =
                classForName("com.sun.n1.sps.model.difference.RunningDiffBean"))
            : runningDiffBeanClass,
        ellebexRunningDiffBeanClass == null
            ? (ellebexRunningDiffBeanClass =
                classForName("com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean"))
            : ellebexRunningDiffBeanClass
    );

        // Register: OutputType.
        registerClass(
            outputTypeClass == null
                ? (outputTypeClass =
                    classForName("com.sun.n1.sps.model.executor.OutputType"))
                : outputTypeClass,
            ellebexOutputTypeClass == null
                ? (ellebexOutputTypeClass =
                    classForName("com.ellebex.rolloutexpress.ui.executor.converters.OutputType"))
                : ellebexOutputTypeClass
        );

    // Register: RunningPlanBean, whose implementation lives in the event query bean package.
    registerClass(
        runningPlanBeanClass == null
            ? (runningPlanBeanClass =
                classForName("com.sun.n1.sps.model.executor.RunningPlanBean"))
            : runningPlanBeanClass,
        ellebexRunningPlanBeanClass == null
            ? (ellebexRunningPlanBeanClass =
                classForName("com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean"))
            : ellebexRunningPlanBeanClass
    );

        // Register: StepID.
        registerClass(
            stepIDClass == null
                ? (stepIDClass =
                    classForName("com.sun.n1.sps.model.executor.StepID"))
                : stepIDClass,
            ellebexStepIDClass == null
                ? (ellebexStepIDClass =
                    classForName("com.ellebex.rolloutexpress.executor.StepID"))
                : ellebexStepIDClass
        );

        // Register: SubPlanPrompt.
        registerClass(
            subPlanPromptClass == null
                ? (subPlanPromptClass =
                    classForName("com.sun.n1.sps.model.executor.SubPlanPrompt"))
                : subPlanPromptClass,
            ellebexSubplanPromptClass == null
                ? (ellebexSubplanPromptClass =
                    classForName("com.ellebex.rolloutexpress.executor.SubplanPrompt"))
                : ellebexSubplanPromptClass
        );

        // Register: TaskID.
        registerClass(
            taskIDClass == null
                ? (taskIDClass =
                    classForName("com.sun.n1.sps.model.executor.TaskID"))
                : taskIDClass,
            ellebexTaskIDClass == null
                ? (ellebexTaskIDClass =
                    classForName("com.ellebex.rolloutexpress.executor.TaskID"))
                : ellebexTaskIDClass
        );

        // Register: TaskInfo.
        registerClass(
            taskInfoClass == null
                ? (taskInfoClass =
                    classForName("com.sun.n1.sps.model.executor.TaskInfo"))
                : taskInfoClass,
            ellebexTaskInfoClass == null
                ? (ellebexTaskInfoClass =
                    classForName("com.ellebex.rolloutexpress.executor.TaskInfo"))
                : ellebexTaskInfoClass
        );

        // Register: RunLevel.
        registerClass(
            runLevelClass == null
                ? (runLevelClass =
                    classForName("com.sun.n1.sps.model.executor.RunLevel"))
                : runLevelClass,
            ellebexRunLevelClass == null
                ? (ellebexRunLevelClass =
                    classForName("com.ellebex.rolloutexpress.executor.RunLevel"))
                : ellebexRunLevelClass
        );

        // Register: SubplanInfo.
        registerClass(
            subplanInfoClass == null
                ? (subplanInfoClass =
                    classForName("com.sun.n1.sps.model.executor.SubplanInfo"))
                : subplanInfoClass,
            ellebexSubplanInfoClass == null
                ? (ellebexSubplanInfoClass =
                    classForName("com.ellebex.rolloutexpress.executor.SubplanInfo"))
                : ellebexSubplanInfoClass
        );

        // Register: Target.
        registerClass(
            targetClass == null
                ? (targetClass =
                    classForName("com.sun.n1.sps.model.executor.Target"))
                : targetClass,
            ellebexTargetClass == null
                ? (ellebexTargetClass =
                    classForName("com.ellebex.rolloutexpress.executor.target.Target"))
                : ellebexTargetClass
        );

    // Register: TargetStatus, whose implementation lives in the event package and not the executor
    // package.
    registerClass(
        targetStatusClass == null
            ? (targetStatusClass =
                classForName("com.sun.n1.sps.model.executor.TargetStatus"))
            : targetStatusClass,
        ellebexTargetStatusClass == null
            ? (ellebexTargetStatusClass =
                classForName("com.ellebex.rolloutexpress.event.TargetStatus"))
            : ellebexTargetStatusClass
    );

        // Register: TaskStatus.
        registerClass(
            taskStatusClass == null
                ? (taskStatusClass =
                    classForName("com.sun.n1.sps.model.executor.TaskStatus"))
                : taskStatusClass,
            ellebexTaskStatusClass == null
                ? (ellebexTaskStatusClass =
                    classForName("com.ellebex.rolloutexpress.executor.TaskStatus"))
                : ellebexTaskStatusClass
        );

        // Register: ExecNativeOutput.
        registerClass(
            execNativeOutputClass == null
                ? (execNativeOutputClass =
                    classForName("com.sun.n1.sps.model.executor.ExecNativeOutput"))
                : execNativeOutputClass,
            ellebexExecNativeOutputClass == null
                ? (ellebexExecNativeOutputClass =
                    classForName("com.ellebex.rolloutexpress.executor.task.ExecNativeOutput"))
                : ellebexExecNativeOutputClass
        );

        // Register: StepDescriptionContainer.
        registerClass(
            stepDescriptionContainerClass == null
                ? (stepDescriptionContainerClass =
                    classForName("com.sun.n1.sps.model.executor.StepDescriptionContainer"))
                : stepDescriptionContainerClass,
            ellebexStepDescriptionContainerClass == null
                ? (ellebexStepDescriptionContainerClass =
                    classForName("com.ellebex.rolloutexpress.executor.StepDescriptionContainer"))
                : ellebexStepDescriptionContainerClass
        );

        // Register: Folder.
        registerClass(
            folderClass == null
                ? (folderClass =
                    classForName("com.sun.n1.sps.model.folder.Folder"))
                : folderClass,
            ellebexFolderClass == null
                ? (ellebexFolderClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.folderdb.Folder"))
                : ellebexFolderClass
        );

        // Register: SummaryFolder.
        registerClass(
            summaryFolderClass == null
                ? (summaryFolderClass =
                    classForName("com.sun.n1.sps.model.folder.SummaryFolder"))
                : summaryFolderClass,
            ellebexSummaryFolderClass == null
                ? (ellebexSummaryFolderClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder"))
                : ellebexSummaryFolderClass
        );

        // Register: FolderID.
        registerClass(
            folderIDClass == null
                ? (folderIDClass =
                    classForName("com.sun.n1.sps.model.folder.FolderID"))
                : folderIDClass,
            ellebexFolderIDClass == null
                ? (ellebexFolderIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID"))
                : ellebexFolderIDClass
        );

        // Register: FolderIDSet.
        registerClass(
            folderIDSetClass == null
                ? (folderIDSetClass =
                    classForName("com.sun.n1.sps.model.folder.FolderIDSet"))
                : folderIDSetClass,
            ellebexFolderIDSetClass == null
                ? (ellebexFolderIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet"))
                : ellebexFolderIDSetClass
        );

        // Register: AppInstance.
        registerClass(
            appInstanceClass == null
                ? (appInstanceClass =
                    classForName("com.sun.n1.sps.model.host.AppInstance"))
                : appInstanceClass,
            ellebexAppInstanceClass == null
                ? (ellebexAppInstanceClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance"))
                : ellebexAppInstanceClass
        );

        // Register: AppInstanceID.
        registerClass(
            appInstanceIDClass == null
                ? (appInstanceIDClass =
                    classForName("com.sun.n1.sps.model.host.AppInstanceID"))
                : appInstanceIDClass,
            ellebexAppInstanceIDClass == null
                ? (ellebexAppInstanceIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID"))
                : ellebexAppInstanceIDClass
        );

        // Register: AppTypeCriteria.
        registerClass(
            appTypeCriteriaClass == null
                ? (appTypeCriteriaClass =
                    classForName("com.sun.n1.sps.model.host.AppTypeCriteria"))
                : appTypeCriteriaClass,
            ellebexAppTypeCriteriaClass == null
                ? (ellebexAppTypeCriteriaClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria"))
                : ellebexAppTypeCriteriaClass
        );

        // Register: AppType.
        registerClass(
            appTypeClass == null
                ? (appTypeClass =
                    classForName("com.sun.n1.sps.model.host.AppType"))
                : appTypeClass,
            ellebexAppTypeClass == null
                ? (ellebexAppTypeClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType"))
                : ellebexAppTypeClass
        );

        // Register: AttributeCriteria.
        registerClass(
            attributeCriteriaClass == null
                ? (attributeCriteriaClass =
                    classForName("com.sun.n1.sps.model.host.AttributeCriteria"))
                : attributeCriteriaClass,
            ellebexAttributeCriteriaClass == null
                ? (ellebexAttributeCriteriaClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteria"))
                : ellebexAttributeCriteriaClass
        );

        // Register: AttributeCriteriaList.
        registerClass(
            attributeCriteriaListClass == null
                ? (attributeCriteriaListClass =
                    classForName("com.sun.n1.sps.model.host.AttributeCriteriaList"))
                : attributeCriteriaListClass,
            ellebexAttributeCriteriaListClass == null
                ? (ellebexAttributeCriteriaListClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList"))
                : ellebexAttributeCriteriaListClass
        );

        // Register: ConnectionType.
        registerClass(
            connectionTypeClass == null
                ? (connectionTypeClass =
                    classForName("com.sun.n1.sps.model.host.ConnectionType"))
                : connectionTypeClass,
            ellebexConnectionTypeClass == null
                ? (ellebexConnectionTypeClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType"))
                : ellebexConnectionTypeClass
        );

        // Register: ComparisonType.
        registerClass(
            comparisonTypeClass == null
                ? (comparisonTypeClass =
                    classForName("com.sun.n1.sps.model.host.ComparisonType"))
                : comparisonTypeClass,
            ellebexComparisonTypeClass == null
                ? (ellebexComparisonTypeClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.ComparisonType"))
                : ellebexComparisonTypeClass
        );

        // Register: Host.
        registerClass(
            hostClass == null
                ? (hostClass =
                    classForName("com.sun.n1.sps.model.host.Host"))
                : hostClass,
            ellebexHostClass == null
                ? (ellebexHostClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.Host"))
                : ellebexHostClass
        );

        // Register: HostID.
        registerClass(
            hostIDClass == null
                ? (hostIDClass =
                    classForName("com.sun.n1.sps.model.host.HostID"))
                : hostIDClass,
            ellebexHostIDClass == null
                ? (ellebexHostIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID"))
                : ellebexHostIDClass
        );

        // Register: HostIDSet.
        registerClass(
            hostIDSetClass == null
                ? (hostIDSetClass =
                    classForName("com.sun.n1.sps.model.host.HostIDSet"))
                : hostIDSetClass,
            ellebexHostIDSetClass == null
                ? (ellebexHostIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet"))
                : ellebexHostIDSetClass
        );

        // Register: HostSearch.
        registerClass(
            hostSearchClass == null
                ? (hostSearchClass =
                    classForName("com.sun.n1.sps.model.host.HostSearch"))
                : hostSearchClass,
            ellebexHostSearchClass == null
                ? (ellebexHostSearchClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch"))
                : ellebexHostSearchClass
        );

        // Register: HostSearchCriteria.
        registerClass(
            hostSearchCriteriaClass == null
                ? (hostSearchCriteriaClass =
                    classForName("com.sun.n1.sps.model.host.HostSearchCriteria"))
                : hostSearchCriteriaClass,
            ellebexHostSearchCriteriaClass == null
                ? (ellebexHostSearchCriteriaClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchCriteria"))
                : ellebexHostSearchCriteriaClass
        );

        // Register: HostSearchID.
        registerClass(
            hostSearchIDClass == null
                ? (hostSearchIDClass =
                    classForName("com.sun.n1.sps.model.host.HostSearchID"))
                : hostSearchIDClass,
            ellebexHostSearchIDClass == null
                ? (ellebexHostSearchIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID"))
                : ellebexHostSearchIDClass
        );

        // Register: HostSearchIDSet.
        registerClass(
            hostSearchIDSetClass == null
                ? (hostSearchIDSetClass =
                    classForName("com.sun.n1.sps.model.host.HostSearchIDSet"))
                : hostSearchIDSetClass,
            ellebexHostSearchIDSetClass == null
                ? (ellebexHostSearchIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet"))
                : ellebexHostSearchIDSetClass
        );

        // Register: HostSet.
        registerClass(
            hostSetClass == null
                ? (hostSetClass =
                    classForName("com.sun.n1.sps.model.host.HostSet"))
                : hostSetClass,
            ellebexHostSetClass == null
                ? (ellebexHostSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet"))
                : ellebexHostSetClass
        );

        // Register: HostSetID.
        registerClass(
            hostSetIDClass == null
                ? (hostSetIDClass =
                    classForName("com.sun.n1.sps.model.host.HostSetID"))
                : hostSetIDClass,
            ellebexHostSetIDClass == null
                ? (ellebexHostSetIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID"))
                : ellebexHostSetIDClass
        );

        // Register: HostSetIDSet.
        registerClass(
            hostSetIDSetClass == null
                ? (hostSetIDSetClass =
                    classForName("com.sun.n1.sps.model.host.HostSetIDSet"))
                : hostSetIDSetClass,
            ellebexHostSetIDSetClass == null
                ? (ellebexHostSetIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet"))
                : ellebexHostSetIDSetClass
        );

        // Register: HostType.
        registerClass(
            hostTypeClass == null
                ? (hostTypeClass =
                    classForName("com.sun.n1.sps.model.host.HostType"))
                : hostTypeClass,
            ellebexHostTypeClass == null
                ? (ellebexHostTypeClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType"))
                : ellebexHostTypeClass
        );

        // Register: HostTypeID.
        registerClass(
            hostTypeIDClass == null
                ? (hostTypeIDClass =
                    classForName("com.sun.n1.sps.model.host.HostTypeID"))
                : hostTypeIDClass,
            ellebexHostTypeIDClass == null
                ? (ellebexHostTypeIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID"))
                : ellebexHostTypeIDClass
        );

        // Register: HostTypeIDSet.
        registerClass(
            hostTypeIDSetClass == null
                ? (hostTypeIDSetClass =
                    classForName("com.sun.n1.sps.model.host.HostTypeIDSet"))
                : hostTypeIDSetClass,
            ellebexHostTypeIDSetClass == null
                ? (ellebexHostTypeIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeIDSet"))
                : ellebexHostTypeIDSetClass
        );

        // Register: HostTypeVar.
        registerClass(
            hostTypeVarClass == null
                ? (hostTypeVarClass =
                    classForName("com.sun.n1.sps.model.host.HostTypeVar"))
                : hostTypeVarClass,
            ellebexHostTypeVarClass == null
                ? (ellebexHostTypeVarClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVar"))
                : ellebexHostTypeVarClass
        );

        // Register: HostTypeVarList.
        registerClass(
            hostTypeVarListClass == null
                ? (hostTypeVarListClass =
                    classForName("com.sun.n1.sps.model.host.HostTypeVarList"))
                : hostTypeVarListClass,
            ellebexHostTypeVarListClass == null
                ? (ellebexHostTypeVarListClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVarList"))
                : ellebexHostTypeVarListClass
        );

        // Register: MachineInfo.
        registerClass(
            machineInfoClass == null
                ? (machineInfoClass =
                    classForName("com.sun.n1.sps.model.host.MachineInfo"))
                : machineInfoClass,
            ellebexMachineInfoClass == null
                ? (ellebexMachineInfoClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo"))
                : ellebexMachineInfoClass
        );

        // Register: PhysicalCriteria.
        registerClass(
            physicalCriteriaClass == null
                ? (physicalCriteriaClass =
                    classForName("com.sun.n1.sps.model.host.PhysicalCriteria"))
                : physicalCriteriaClass,
            ellebexPhysicalCriteriaClass == null
                ? (ellebexPhysicalCriteriaClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria"))
                : ellebexPhysicalCriteriaClass
        );

        // Register: UIAppInstanceUpdate.
        registerClass(
            uiAppInstanceUpdateClass == null
                ? (uiAppInstanceUpdateClass =
                    classForName("com.sun.n1.sps.model.host.UIAppInstanceUpdate"))
                : uiAppInstanceUpdateClass,
            ellebexUIAppInstanceUpdateClass == null
                ? (ellebexUIAppInstanceUpdateClass =
                    classForName("com.ellebex.rolloutexpress.ui.hostdbx.converters.UIAppInstanceUpdate"))
                : ellebexUIAppInstanceUpdateClass
        );

        // Register: InstalledComponent.
        registerClass(
            installedComponentClass == null
                ? (installedComponentClass =
                    classForName("com.sun.n1.sps.model.install.InstalledComponent"))
                : installedComponentClass,
            ellebexInstalledComponentClass == null
                ? (ellebexInstalledComponentClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent"))
                : ellebexInstalledComponentClass
        );

    // Register: InstalledComponentBean, whose implementation lives in the event query bean
    // package.
    registerClass(
        installedComponentBeanClass == null
            ? (installedComponentBeanClass =
                classForName("com.sun.n1.sps.model.install.InstalledComponentBean"))
            : installedComponentBeanClass,
        ellebexInstalledComponentBeanClass == null
            ? (ellebexInstalledComponentBeanClass =
                classForName("com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean"))
            : ellebexInstalledComponentBeanClass
    );

        // Register: InstalledComponentID.
        registerClass(
            installedComponentIDClass == null
                ? (installedComponentIDClass =
                    classForName("com.sun.n1.sps.model.install.InstalledComponentID"))
                : installedComponentIDClass,
            ellebexInstalledComponentIDClass == null
                ? (ellebexInstalledComponentIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID"))
                : ellebexInstalledComponentIDClass
        );

        // Register: InstalledComponentRef.
        registerClass(
            installedComponentRefClass == null
                ? (installedComponentRefClass =
                    classForName("com.sun.n1.sps.model.install.InstalledComponentRef"))
                : installedComponentRefClass,
            ellebexInstalledComponentRefClass == null
                ? (ellebexInstalledComponentRefClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef"))
                : ellebexInstalledComponentRefClass
        );

        // Register: Dependency.
        registerClass(
            dependencyClass == null
                ? (dependencyClass =
                    classForName("com.sun.n1.sps.model.install.Dependency"))
                : dependencyClass,
            ellebexDependencyClass == null
                ? (ellebexDependencyClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.installdb.Dependency"))
                : ellebexDependencyClass
        );

        // Register: ExecutionPlan.
        registerClass(
            executionPlanClass == null
                ? (executionPlanClass =
                    classForName("com.sun.n1.sps.model.plan.ExecutionPlan"))
                : executionPlanClass,
            ellebexExecutionPlanClass == null
                ? (ellebexExecutionPlanClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan"))
                : ellebexExecutionPlanClass
        );

        // Register: ExecutionPlanID.
        registerClass(
            executionPlanIDClass == null
                ? (executionPlanIDClass =
                    classForName("com.sun.n1.sps.model.plan.ExecutionPlanID"))
                : executionPlanIDClass,
            ellebexExecutionPlanIDClass == null
                ? (ellebexExecutionPlanIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID"))
                : ellebexExecutionPlanIDClass
        );

        // Register: ExecutionPlanIDSet.
        registerClass(
            executionPlanIDSetClass == null
                ? (executionPlanIDSetClass =
                    classForName("com.sun.n1.sps.model.plan.ExecutionPlanIDSet"))
                : executionPlanIDSetClass,
            ellebexExecutionPlanIDSetClass == null
                ? (ellebexExecutionPlanIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet"))
                : ellebexExecutionPlanIDSetClass
        );

        // Register: ExecutionMode.
        registerClass(
            executionModeClass == null
                ? (executionModeClass =
                    classForName("com.sun.n1.sps.model.plan.ExecutionMode"))
                : executionModeClass,
            ellebexExecutionModeClass == null
                ? (ellebexExecutionModeClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionMode"))
                : ellebexExecutionModeClass
        );

    // Unlike the other pairs, the implementation class here sits under
    // com.sun.n1.sps.plugin.browse and not under com.ellebex.
    registerClass(
        browserInfoClass == null
            ? (browserInfoClass =
                classForName("com.sun.n1.sps.model.plugin.BrowserInfo"))
            : browserInfoClass,
        browseBrowserInfoClass == null
            ? (browseBrowserInfoClass =
                classForName("com.sun.n1.sps.plugin.browse.BrowserInfo"))
            : browseBrowserInfoClass
    );

        // Register: Plugin.
        registerClass(
            pluginClass == null
                ? (pluginClass =
                    classForName("com.sun.n1.sps.model.plugin.Plugin"))
                : pluginClass,
            ellebexPluginClass == null
                ? (ellebexPluginClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin"))
                : ellebexPluginClass
        );

        // Register: PluginID.
        registerClass(
            pluginIDClass == null
                ? (pluginIDClass =
                    classForName("com.sun.n1.sps.model.plugin.PluginID"))
                : pluginIDClass,
            ellebexPluginIDClass == null
                ? (ellebexPluginIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID"))
                : ellebexPluginIDClass
        );

        // Register: PluginIDSet.
        registerClass(
            pluginIDSetClass == null
                ? (pluginIDSetClass =
                    classForName("com.sun.n1.sps.model.plugin.PluginIDSet"))
                : pluginIDSetClass,
            ellebexPluginIDSetClass == null
                ? (ellebexPluginIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plugindb.PluginIDSet"))
                : ellebexPluginIDSetClass
        );

        // Register: CriteriaShorthand.
        registerClass(
            criteriaShorthandClass == null
                ? (criteriaShorthandClass =
                    classForName("com.sun.n1.sps.model.rule.CriteriaShorthand"))
                : criteriaShorthandClass,
            ellebexCriteriaShorthandClass == null
                ? (ellebexCriteriaShorthandClass =
                    classForName("com.ellebex.rolloutexpress.event.rule.CriteriaShorthand"))
                : ellebexCriteriaShorthandClass
        );

        // Register: RuleMetaData.
        registerClass(
            ruleMetaDataClass == null
                ? (ruleMetaDataClass =
                    classForName("com.sun.n1.sps.model.rule.RuleMetaData"))
                : ruleMetaDataClass,
            ellebexRuleMetaDataClass == null
                ? (ellebexRuleMetaDataClass =
                    classForName("com.ellebex.rolloutexpress.event.rule.RuleMetaData"))
                : ellebexRuleMetaDataClass
        );

        // Register: ActionMetaData.
        registerClass(
            actionMetaDataClass == null
                ? (actionMetaDataClass =
                    classForName("com.sun.n1.sps.model.rule.ActionMetaData"))
                : actionMetaDataClass,
            ellebexActionMetaDataClass == null
                ? (ellebexActionMetaDataClass =
                    classForName("com.ellebex.rolloutexpress.event.rule.ActionMetaData"))
                : ellebexActionMetaDataClass
        );

        // Register: CriteriaMetaData.
        registerClass(
            criteriaMetaDataClass == null
                ? (criteriaMetaDataClass =
                    classForName("com.sun.n1.sps.model.rule.CriteriaMetaData"))
                : criteriaMetaDataClass,
            ellebexCriteriaMetaDataClass == null
                ? (ellebexCriteriaMetaDataClass =
                    classForName("com.ellebex.rolloutexpress.event.rule.CriteriaMetaData"))
                : ellebexCriteriaMetaDataClass
        );

        // Register: RuleID.
        registerClass(
            ruleIDClass == null
                ? (ruleIDClass =
                    classForName("com.sun.n1.sps.model.rule.RuleID"))
                : ruleIDClass,
            ellebexRuleIDClass == null
                ? (ellebexRuleIDClass =
                    classForName("com.ellebex.rolloutexpress.event.rule.RuleID"))
                : ellebexRuleIDClass
        );

        // Register: HostStatus.
        registerClass(
            hostStatusClass == null
                ? (hostStatusClass =
                    classForName("com.sun.n1.sps.model.rule.HostStatus"))
                : hostStatusClass,
            ellebexHostStatusClass == null
                ? (ellebexHostStatusClass =
                    classForName("com.sun.n1.sps.model.rule.HostStatus"))
                : ellebexHostStatusClass
        );

        // Register: Group.
        registerClass(
            groupClass == null
                ? (groupClass =
                    classForName("com.sun.n1.sps.model.user.Group"))
                : groupClass,
            ellebexGroupClass == null
                ? (ellebexGroupClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.Group"))
                : ellebexGroupClass
        );

        // Register: GroupID.
        registerClass(
            groupIDClass == null
                ? (groupIDClass =
                    classForName("com.sun.n1.sps.model.user.GroupID"))
                : groupIDClass,
            ellebexGroupIDClass == null
                ? (ellebexGroupIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.GroupID"))
                : ellebexGroupIDClass
        );

        // Register: LoginConfiguration.
        registerClass(
            loginConfigurationClass == null
                ? (loginConfigurationClass =
                    classForName("com.sun.n1.sps.model.user.LoginConfiguration"))
                : loginConfigurationClass,
            ellebexLoginConfigurationClass == null
                ? (ellebexLoginConfigurationClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.LoginConfiguration"))
                : ellebexLoginConfigurationClass
        );

        // Register: Permission.
        registerClass(
            permissionClass == null
                ? (permissionClass =
                    classForName("com.sun.n1.sps.model.user.Permission"))
                : permissionClass,
            ellebexPermissionClass == null
                ? (ellebexPermissionClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.Permission"))
                : ellebexPermissionClass
        );

        // Register: PermissionID.
        registerClass(
            permissionIDClass == null
                ? (permissionIDClass =
                    classForName("com.sun.n1.sps.model.user.PermissionID"))
                : permissionIDClass,
            ellebexPermissionIDClass == null
                ? (ellebexPermissionIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID"))
                : ellebexPermissionIDClass
        );

        // Register: SessionID.
        registerClass(
            sessionIDClass == null
                ? (sessionIDClass =
                    classForName("com.sun.n1.sps.model.user.SessionID"))
                : sessionIDClass,
            ellebexSessionIDClass == null
                ? (ellebexSessionIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.SessionID"))
                : ellebexSessionIDClass
        );

        // Register: SessionVariable.
        registerClass(
            sessionVariableClass == null
                ? (sessionVariableClass =
                    classForName("com.sun.n1.sps.model.user.SessionVariable"))
                : sessionVariableClass,
            ellebexSessionVariableClass == null
                ? (ellebexSessionVariableClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable"))
                : ellebexSessionVariableClass
        );

        // Register: SessionVariableSet.
        registerClass(
            sessionVariableSetClass == null
                ? (sessionVariableSetClass =
                    classForName("com.sun.n1.sps.model.user.SessionVariableSet"))
                : sessionVariableSetClass,
            ellebexSessionVariableSetClass == null
                ? (ellebexSessionVariableSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet"))
                : ellebexSessionVariableSetClass
        );

        // Register: User.
        registerClass(
            userClass == null
                ? (userClass =
                    classForName("com.sun.n1.sps.model.user.User"))
                : userClass,
            ellebexUserClass == null
                ? (ellebexUserClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.User"))
                : ellebexUserClass
        );

        // Register: UserID.
        registerClass(
            userIDClass == null
                ? (userIDClass =
                    classForName("com.sun.n1.sps.model.user.UserID"))
                : userIDClass,
            ellebexUserIDClass == null
                ? (ellebexUserIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.UserID"))
                : ellebexUserIDClass
        );

        // Register: FolderAccessData.
        registerClass(
            folderAccessDataClass == null
                ? (folderAccessDataClass =
                    classForName("com.sun.n1.sps.model.folder.FolderAccessData"))
                : folderAccessDataClass,
            ellebexFolderAccessDataClass == null
                ? (ellebexFolderAccessDataClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData"))
                : ellebexFolderAccessDataClass
        );

        // Register: FolderPermissionItem.
        registerClass(
            folderPermissionItemClass == null
                ? (folderPermissionItemClass =
                    classForName("com.sun.n1.sps.model.folder.FolderPermissionItem"))
                : folderPermissionItemClass,
            ellebexFolderPermissionItemClass == null
                ? (ellebexFolderPermissionItemClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermissionItem"))
                : ellebexFolderPermissionItemClass
        );

        // Register: GroupIDSet.
        registerClass(
            groupIDSetClass == null
                ? (groupIDSetClass =
                    classForName("com.sun.n1.sps.model.user.GroupIDSet"))
                : groupIDSetClass,
            ellebexGroupIDSetClass == null
                ? (ellebexGroupIDSetClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.userdb.GroupIDSet"))
                : ellebexGroupIDSetClass
        );

        // Register: RsrcInfo.
        registerClass(
            rsrcInfoClass == null
                ? (rsrcInfoClass =
                    classForName("com.sun.n1.sps.model.resource.RsrcInfo"))
                : rsrcInfoClass,
            ellebexRsrcInfoClass == null
                ? (ellebexRsrcInfoClass =
                    classForName("com.ellebex.rolloutexpress.resource.RsrcInfo"))
                : ellebexRsrcInfoClass
        );

        // Register: PingResult.
        registerClass(
            pingResultClass == null
                ? (pingResultClass =
                    classForName("com.sun.n1.sps.model.util.PingResult"))
                : pingResultClass,
            ellebexPingResultClass == null
                ? (ellebexPingResultClass =
                    classForName("com.ellebex.rolloutexpress.net.transport.PingResult"))
                : ellebexPingResultClass
        );

        // Register: RoxAddress.
        registerClass(
            roxAddressClass == null
                ? (roxAddressClass =
                    classForName("com.sun.n1.sps.model.util.RoxAddress"))
                : roxAddressClass,
            ellebexRoxAddressClass == null
                ? (ellebexRoxAddressClass =
                    classForName("com.ellebex.rolloutexpress.net.transport.RoxAddress"))
                : ellebexRoxAddressClass
        );

        // Register: TimeInterval.
        registerClass(
            timeIntervalClass == null
                ? (timeIntervalClass =
                    classForName("com.sun.n1.sps.model.util.TimeInterval"))
                : timeIntervalClass,
            ellebexTimeIntervalClass == null
                ? (ellebexTimeIntervalClass =
                    classForName("com.ellebex.rolloutexpress.ui.converters.TimeInterval"))
                : ellebexTimeIntervalClass
        );

        // Register: TraceResult.
        registerClass(
            traceResultClass == null
                ? (traceResultClass =
                    classForName("com.sun.n1.sps.model.util.TraceResult"))
                : traceResultClass,
            ellebexTraceResultClass == null
                ? (ellebexTraceResultClass =
                    classForName("com.ellebex.rolloutexpress.net.transport.TraceResult"))
                : ellebexTraceResultClass
        );

        // Register: TransformType.
        registerClass(
            transformTypeClass == null
                ? (transformTypeClass =
                    classForName("com.sun.n1.sps.model.util.TransformType"))
                : transformTypeClass,
            ellebexTransformTypeClass == null
                ? (ellebexTransformTypeClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plandb.TransformType"))
                : ellebexTransformTypeClass
        );

        // Register: UITraceResult.
        registerClass(
            uiTraceResultClass == null
                ? (uiTraceResultClass =
                    classForName("com.sun.n1.sps.model.util.UITraceResult"))
                : uiTraceResultClass,
            ellebexUITraceResultClass == null
                ? (ellebexUITraceResultClass =
                    classForName("com.ellebex.rolloutexpress.ui.net.converters.UITraceResult"))
                : ellebexUITraceResultClass
        );

        // Register: PromptParamList.
        registerClass(
            promptParamListClass == null
                ? (promptParamListClass =
                    classForName("com.sun.n1.sps.model.util.PromptParamList"))
                : promptParamListClass,
            ellebexPromptParamListClass == null
                ? (ellebexPromptParamListClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList"))
                : ellebexPromptParamListClass
        );

        // Register: TraceFailed.
        registerClass(
            traceFailedClass == null
                ? (traceFailedClass =
                    classForName("com.sun.n1.sps.model.util.TraceFailed"))
                : traceFailedClass,
            ellebexTraceFailedClass == null
                ? (ellebexTraceFailedClass =
                    classForName("com.ellebex.rolloutexpress.net.transport.TraceFailed"))
                : ellebexTraceFailedClass
        );

   }

    /**
     * Maps a public interface to its private implementation in this instance's ProxyManager. The
     * constructors call it through registerAll after mProxyManager exists.
     */
    public void registerClass(
        Class inInterfaceClass,
        Class inImplClass) {
        mProxyManager.register(inInterfaceClass, inImplClass);
    }

    //
    // A method only called from tests, which basically hammers the
    // old proxy manager's registrations, and re-creates it.
    //
    public void forTestOnly_clearRegistrations() {
        // Fails unless this instance came from the test constructor.
        if (!mIsTest) {
            throw new IllegalStateException(
                "This method should only be used for tests");
        }
        // The new manager keeps the old class loader but drops every registration, including those
        // from registerAll.
        mProxyManager = new ProxyManager(mProxyManager.getLoader());
    }

    //
    // Load a class by name, throwing NoClassDefFoundError when it is missing.
    //
    static Class classForName(String className) {
        try {
            try {
                // This resolves against the loader that defined this class, not the loader handed
                // to the ProxyManager. It also initializes the named class, so an initializer
                // failure surfaces here as an Error.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // initCause returns Throwable, so the cast is needed to throw the error type. The
                // original ClassNotFoundException is kept as the cause.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            // Any Error or unchecked exception from loading is rethrown unchanged. A missing class
            // therefore aborts whatever registration or type check asked for it.
            throw rethrowUnchecked(t);
        }
    }

	//
	// Rethrow any throwable without having to declare it.
	//
	@SuppressWarnings("unchecked")
	private static < T extends Throwable > RuntimeException rethrowUnchecked(
		Throwable thrown)
		throws T {

		// The cast to T is erased at runtime, and callers infer T as RuntimeException, so checked
		// throwables pass through without being declared. This method never returns normally; its
		// return type only lets callers write "throw rethrowUnchecked(t)" so the compiler sees the
		// path end.
		throw (T)thrown;
	}

	// Lazily loaded interface and implementation classes.
	static Class typedSetClass;
	/**
	 * Cached Class objects filled in on first use by the ternary lookups in registerAll and the
	 * create methods. Each entry stays null until it is needed.
	 */
	static Class typedListClass;
	static Class objectIDClass;
	static Class ellebexObjectIDClass;
	static Class pluginMemberClass;
	static Class ellebexPluginMemberClass;
	static Class ellebexTypedSetClass;
	static Class versionNumberClass;
	static Class ellebexVersionNumberClass;
	static Class visibilityClass;
	static Class ellebexVisibilityClass;
	static Class categoryClass;
	static Class ellebexCategoryClass;
	static Class categoryIDClass;
	static Class ellebexCategoryIDClass;
	static Class categoryIDSetClass;
	static Class ellebexCategoryIDSetClass;
	static Class compCheckInIDClass;
	static Class ellebexCompCheckInIDClass;
	static Class compCheckInInfoClass;
	static Class ellebexCompCheckInInfoClass;
	static Class componentClass;
	static Class ellebexComponentClass;
	static Class componentIDClass;
	static Class ellebexComponentIDClass;
	static Class componentIDSetClass;
	static Class ellebexComponentIDSetClass;
	static Class componentTypeRefClass;
	static Class ellebexComponentTypeRefClass;
	static Class componentTypeRefIDClass;
	static Class ellebexComponentTypeRefIDClass;
	static Class componentTypeRefIDSetClass;
	static Class ellebexComponentTypeRefIDSetClass;
	static Class componentVariableSettingsClass;
	static Class ellebexComponentVariableSettingsClass;
	static Class componentVariableSettingsIDClass;
	static Class ellebexComponentVariableSettingsIDClass;
	static Class componentSelectorClass;
	static Class ellebexComponentSelectorClass;
	static Class variableSettingsSelectorClass;
	static Class ellebexVariableSettingsSelectorClass;
	static Class compStatusClass;
	static Class ellebexCompStatusClass;
	static Class generatedVariableSettingsClass;
	static Class ellebexGeneratedVariableSettingsClass;
	static Class generatedVariableSettingsIDClass;
	static Class ellebexGeneratedVariableSettingsIDClass;
	static Class namedBlockTypeClass;
	static Class ellebexNamedBlockTypeClass;
	static Class summaryComponentClass;
	static Class ellebexSummaryComponentClass;
	static Class systemServiceRefClass;
	static Class ellebexSystemServiceRefClass;
	static Class systemServiceRefIDClass;
	static Class ellebexSystemServiceRefIDClass;
	static Class systemServiceRefIDSetClass;
	static Class ellebexSystemServiceRefIDSetClass;
	static Class targetRefClass;
	static Class ellebexTargetRefClass;
	static Class compCancelledClass;
	static Class ellebexCompCancelledClass;
	static Class compCompleteClass;
	static Class ellebexCompCompleteClass;
	static Class compErrorClass;
	static Class ellebexCompErrorClass;
	static Class compPendingClass;
	static Class ellebexCompPendingClass;
	static Class compWasRedundantClass;
	static Class ellebexCompWasRedundantClass;
	static Class componentRefClass;
	static Class ellebexComponentRefClass;
	static Class modifierClass;
	static Class ellebexModifierClass;
	static Class varDeclClass;
	static Class ellebexVarDeclClass;
	static Class differenceJobIDClass;
	static Class ellebexDifferenceJobIDClass;
	static Class differenceSettingsClass;
	static Class ellebexDifferenceSettingsClass;
	static Class differenceSettingsIDClass;
	static Class ellebexDifferenceSettingsIDClass;
	static Class runningDiffBeanClass;
	static Class ellebexRunningDiffBeanClass;
	static Class outputTypeClass;
	static Class ellebexOutputTypeClass;
	static Class runningPlanBeanClass;
	static Class ellebexRunningPlanBeanClass;
	static Class stepIDClass;
	static Class ellebexStepIDClass;
	static Class subPlanPromptClass;
	static Class ellebexSubplanPromptClass;
	static Class taskIDClass;
	static Class ellebexTaskIDClass;
	static Class taskInfoClass;
	static Class ellebexTaskInfoClass;
	static Class runLevelClass;
	static Class ellebexRunLevelClass;
	static Class subplanInfoClass;
	static Class ellebexSubplanInfoClass;
	static Class targetClass;
	static Class ellebexTargetClass;
	static Class targetStatusClass;
	static Class ellebexTargetStatusClass;
	static Class taskStatusClass;
	static Class ellebexTaskStatusClass;
	static Class execNativeOutputClass;
	static Class ellebexExecNativeOutputClass;
	static Class stepDescriptionContainerClass;
	static Class ellebexStepDescriptionContainerClass;
	static Class folderClass;
	static Class ellebexFolderClass;
	static Class summaryFolderClass;
	static Class ellebexSummaryFolderClass;
	static Class folderIDClass;
	static Class ellebexFolderIDClass;
	static Class folderIDSetClass;
	static Class ellebexFolderIDSetClass;
	static Class appInstanceClass;
	static Class ellebexAppInstanceClass;
	static Class appInstanceIDClass;
	static Class ellebexAppInstanceIDClass;
	static Class appTypeCriteriaClass;
	static Class ellebexAppTypeCriteriaClass;
	static Class appTypeClass;
	static Class ellebexAppTypeClass;
	static Class attributeCriteriaClass;
	static Class ellebexAttributeCriteriaClass;
	static Class attributeCriteriaListClass;
	static Class ellebexAttributeCriteriaListClass;
	static Class connectionTypeClass;
	static Class ellebexConnectionTypeClass;
	static Class comparisonTypeClass;
	static Class ellebexComparisonTypeClass;
	static Class hostClass;
	static Class ellebexHostClass;
	static Class hostIDClass;
	static Class ellebexHostIDClass;
	static Class hostIDSetClass;
	static Class ellebexHostIDSetClass;
	static Class hostSearchClass;
	static Class ellebexHostSearchClass;
	static Class hostSearchCriteriaClass;
	static Class ellebexHostSearchCriteriaClass;
	static Class hostSearchIDClass;
	static Class ellebexHostSearchIDClass;
	static Class hostSearchIDSetClass;
	static Class ellebexHostSearchIDSetClass;
	static Class hostSetClass;
	static Class ellebexHostSetClass;
	static Class hostSetIDClass;
	static Class ellebexHostSetIDClass;
	static Class hostSetIDSetClass;
	static Class ellebexHostSetIDSetClass;
	static Class hostTypeClass;
	static Class ellebexHostTypeClass;
	static Class hostTypeIDClass;
	static Class ellebexHostTypeIDClass;
	static Class hostTypeIDSetClass;
	static Class ellebexHostTypeIDSetClass;
	static Class hostTypeVarClass;
	static Class ellebexHostTypeVarClass;
	static Class hostTypeVarListClass;
	static Class ellebexHostTypeVarListClass;
	static Class machineInfoClass;
	static Class ellebexMachineInfoClass;
	static Class physicalCriteriaClass;
	static Class ellebexPhysicalCriteriaClass;
	static Class uiAppInstanceUpdateClass;
	static Class ellebexUIAppInstanceUpdateClass;
	static Class installedComponentClass;
	static Class ellebexInstalledComponentClass;
	static Class installedComponentBeanClass;
	static Class ellebexInstalledComponentBeanClass;
	static Class installedComponentIDClass;
	static Class ellebexInstalledComponentIDClass;
	static Class installedComponentRefClass;
	static Class ellebexInstalledComponentRefClass;
	static Class dependencyClass;
	static Class ellebexDependencyClass;
	static Class executionPlanClass;
	static Class ellebexExecutionPlanClass;
	static Class executionPlanIDClass;
	static Class ellebexExecutionPlanIDClass;
	static Class executionPlanIDSetClass;
	static Class ellebexExecutionPlanIDSetClass;
	static Class executionModeClass;
	static Class ellebexExecutionModeClass;
	static Class browserInfoClass;
	static Class browseBrowserInfoClass;
	static Class pluginClass;
	static Class ellebexPluginClass;
	static Class pluginIDClass;
	static Class ellebexPluginIDClass;
	static Class pluginIDSetClass;
	static Class ellebexPluginIDSetClass;
	static Class criteriaShorthandClass;
	static Class ellebexCriteriaShorthandClass;
	static Class ruleMetaDataClass;
	static Class ellebexRuleMetaDataClass;
	static Class actionMetaDataClass;
	static Class ellebexActionMetaDataClass;
	static Class criteriaMetaDataClass;
	static Class ellebexCriteriaMetaDataClass;
	static Class ruleIDClass;
	static Class ellebexRuleIDClass;
	static Class hostStatusClass;
	static Class ellebexHostStatusClass;
	static Class groupClass;
	static Class ellebexGroupClass;
	static Class groupIDClass;
	static Class ellebexGroupIDClass;
	static Class loginConfigurationClass;
	static Class ellebexLoginConfigurationClass;
	static Class permissionClass;
	static Class ellebexPermissionClass;
	static Class permissionIDClass;
	static Class ellebexPermissionIDClass;
	static Class sessionIDClass;
	static Class ellebexSessionIDClass;
	static Class sessionVariableClass;
	static Class ellebexSessionVariableClass;
	static Class sessionVariableSetClass;
	static Class ellebexSessionVariableSetClass;
	static Class userClass;
	static Class ellebexUserClass;
	static Class userIDClass;
	static Class ellebexUserIDClass;
	static Class folderAccessDataClass;
	static Class ellebexFolderAccessDataClass;
	static Class folderPermissionItemClass;
	static Class ellebexFolderPermissionItemClass;
	static Class groupIDSetClass;
	static Class ellebexGroupIDSetClass;
	static Class rsrcInfoClass;
	static Class ellebexRsrcInfoClass;
	static Class pingResultClass;
	static Class ellebexPingResultClass;
	static Class roxAddressClass;
	static Class ellebexRoxAddressClass;
	static Class timeIntervalClass;
	static Class ellebexTimeIntervalClass;
	static Class traceResultClass;
	static Class ellebexTraceResultClass;
	static Class transformTypeClass;
	static Class ellebexTransformTypeClass;
	static Class uiTraceResultClass;
	static Class ellebexUITraceResultClass;
	static Class promptParamListClass;
	static Class ellebexPromptParamListClass;
	static Class traceFailedClass;
	static Class ellebexTraceFailedClass;

    //
    // Finds the persistence services through the server address.
    //
    private static class CmdMgrRPCInitializer extends PersistentServicesInit.Initializer {
        /**
         * Static nested, so it holds no reference to the enclosing manager, only the RPC manager
         * passed in.
         */
        public CmdMgrRPCInitializer(RPCManager inRPC) {
            super(inRPC);
        }
        /**
         * Finds the persistence RPC service at the configured server address.
         */
        protected RPCInterface getServices() throws RPCException, PersistenceManagerException {
            try {
                return getPersistService(BasicContext.getServerAddress());
            } catch (IllegalStateException ise) {
                // An IllegalStateException raised while the server address is read becomes a
                // PersistenceManagerException, the type this method declares.
                throw new PersistenceManagerException(
                    new ROXMessage("pm.ERR_GET_MS_ADDRESS"), ise);
            }
        }
    }
}
