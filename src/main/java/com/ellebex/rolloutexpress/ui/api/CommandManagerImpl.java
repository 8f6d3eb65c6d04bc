/*
 * Implements the public client command manager on top of the internal UI application. Each command
 * call converts public interface values into internal implementations through a proxy manager,
 * runs the named command in the UI subsystem, and converts the result back to its public form.
 * Every constructor creates the proxy manager and UI subsystem; most also set up persistence over
 * RPC and register the public-to-internal class pairs, always in a fixed order. Per-thread state
 * holds the output stream commands write to and the raw failure of the latest command run.
 * Internal failures become client exception types, and outside test mode a result still in the
 * internal package is refused.
 */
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
     * Holds one OutputStream per thread, since ThreadLocal gives each thread its own slot. It is
     * filled by setLocalOutputStream, or lazily by getDefaultOutputStream with a stream that
     * discards output. Commands run by execute on a thread write only to that thread's stream.
     */
    private static final ThreadLocal sThreadLocalTable = new ThreadLocal();
    /**
     * Holds, per thread, the raw throwable from the latest command run in innerExecute, or null
     * when that run succeeded. It is read back through getExecuteException.
     */
    private static final ThreadLocal sThreadLocalThrowable = new ThreadLocal();

    /**
     * Maps public interface classes to internal implementation classes and converts instances in
     * both directions. It is filled by registerClass and swapped for an empty manager by
     * forTestOnly_clearRegistrations.
     */
    private ProxyManager mProxyManager;
    /**
     * Resolves command names to wrappers, runs commands and supplies the string converter handler.
     * It is built last in every constructor, after the proxy manager exists.
     */
    private UISubsystem mUISubsystem;
    /**
     * Set only by the test constructor. It relaxes the internal-result check in innerExecute and
     * unlocks forTestOnly_clearRegistrations.
     */
    private boolean mIsTest = false;

    //
    // Constructor used with a command manager builder
    //
    CommandManagerImpl(CommandManagerBuilder inCmdMgrBuilder)
        throws ConfigurationException
    {
        // With no command-line arguments, the superclass is built first. initPersistence depends
        // on it, because it reads the RPC manager from getNetSubsystem.
        super(new String[0]);
        // Persistence is set up before any command can run, so commands that reach the persistence
        // layer find the RPC-backed initializer in place.
        initPersistence();        
        // Implementation classes are resolved through the builder's class loader rather than the
        // system one, so registrations and conversions use the loader the caller set up.
        mProxyManager = new ProxyManager(inCmdMgrBuilder.getClassLoader());
        // registerAll calls registerClass, which dereferences mProxyManager. This call must
        // therefore stay after the proxy manager is assigned, or it fails with a
        // NullPointerException.
        registerAll();
        // The UI subsystem is created last, once persistence and all class registrations are in
        // place.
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
        // Passes the caller's arguments straight to the superclass before the test guard runs.
        super(inArgs);
        // The guard tests only the caller's class name. For example, a class named
        // a.b.test.FooTest contains ".test." and passes, while a.b.FooTest gets -1 and is
        // rejected.
        if (inTest.getClass().getName().indexOf(".test.") == -1) {
            throw new IllegalArgumentException("Should only be invoked from tests");
        }
        // Set before anything else here, so the test-only relaxations hold for the whole life of
        // this instance.
        mIsTest = true;
        initPersistence();        
        // This constructor never calls registerAll, so the proxy manager starts with no pairs.
        // Tests add only what they need through registerClass.
        mProxyManager = new ProxyManager(ClassLoader.getSystemClassLoader());
        mUISubsystem = new UISubsystem(this);
    }

    //
    // Constructor that registers things but does not initialize persistence
    //
    public CommandManagerImpl(
        String[] args)
        throws ConfigurationException
    {
        // Skips initPersistence, so no RPC initializer is installed for the persistence layer.
        // Every class pair is still registered, so commands and conversions that don't reach
        // persistence work as usual.
        super(args);
        // Uses the system class loader, because no builder is available to supply one.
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
        // Follows the same order as the builder-only constructor: superclass, persistence, proxy
        // manager, registrations, UI subsystem. The only difference is that the caller's arguments
        // reach the superclass.
        super(args);
        initPersistence();        
        mProxyManager = new ProxyManager(inCmdMgrBuilder.getClassLoader());
        registerAll();
        mUISubsystem = new UISubsystem(this);
    }

    //
    // Initialize the persistence layer with our own RPC initializer.
    //
    private void initPersistence() {
        // Installs the initializer through a static setter on PersistentServicesInit. It hands
        // over this instance's RPC manager, which CmdMgrRPCInitializer uses to locate the
        // persistence service at the server address.
        PersistentServicesInit.setInitializer(
            new CmdMgrRPCInitializer( getNetSubsystem().getRPC() ));
    }

    /**
     * Exposes the live proxy manager. After forTestOnly_clearRegistrations a new instance is
     * returned, so callers should not keep an old reference.
     */
    public ProxyManager getProxyManager() {
	return mProxyManager;
    }

    /**
     * Public entry point for running a named command with a map of switches to public values.
     * Every throwable, errors included, reaches the caller as a ClientException.
     */
    public Object execute(
	String inCmdName,
	Map inArgMap)
	throws ClientException {
        try {
            // innerExecute already turns expected failures into ClientException subtypes. The
            // catch here covers anything that escapes it, such as failures from argument
            // conversion or command lookup.
            return innerExecute(inCmdName, inArgMap);
        } catch (Throwable t) {
            // Note: innerExecute should throw ClientExceptions.
            throw ClientException.wrap(t);
        }
    }

    /**
     * Builds the internal argument table. Each key must be a String and loses all leading dashes,
     * and each value is converted to its internal implementation. A null map gives an empty table.
     */
    private Hashtable createPrivateParamHash(Map inPublicArgMap)
        throws ConversionException, IllegalArgumentsException {
        Hashtable theHash = new Hashtable();
        //
        // Put in all the switch/args into the hash.
        //
        if (inPublicArgMap != null) {
            // Walks every entry. A single bad key or value aborts the whole conversion, so no
            // partial table is returned.
            Iterator theIter = inPublicArgMap.entrySet().iterator();
            while (theIter.hasNext()) {
                Map.Entry theEntry = (Map.Entry) theIter.next();
                Object theKey = theEntry.getKey();
                // Only String switches are accepted. A key of any other type raises
                // IllegalArgumentsException, and its class name goes into the message.
                if (!(theKey instanceof String)) {
                    throw new IllegalArgumentsException(
                        MessageManager.messageAsString(
                            "ui.api.ONLY_STRING_SWITCHES",
                            new Object[] { theKey.getClass().getName() }));
                }

                // Strip out leading "-" in the switch
                String theKeyString = (String) theKey;
                // Removes every leading dash, not just one. For example, "--host" becomes "host",
                // "-host" becomes "host", and "-" becomes "".
                while (theKeyString.startsWith("-")) {
                    theKeyString = theKeyString.substring(1);
                }

                // Convert the value to a private interface
                Object theValueIface = theEntry.getValue();
                // Values go through the proxy manager's registered mappings. Without a
                // registration for a value's type, the conversion cannot reach an internal
                // implementation.
                Object theValueImpl = mProxyManager.publicToPrivateInstance(theValueIface);
                // A null conversion result is refused here, so the table never holds a null value.
                // The message carries the original key with its dashes, together with the original
                // value.
                if (theValueImpl == null) {
                    throw new ConversionException(MessageManager.messageAsString(
                                    "ui.api.NO_VALUE_FOR_KEY", new Object[] { theKey, theValueIface }), null);
                }

                // The guard keeps the string concatenation from running when debug logging is off.
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("InnerExec just put key <" + theKey
                    + "> value <" + theValueImpl + ">", this);
                }
                // Stripped keys can collide. For example, "-a" and "a" both become "a", and
                // whichever the map's iterator returns later overwrites the earlier value.
                theHash.put(theKeyString, theValueImpl);
            }
        }
        // Hashtable is returned because UISubsystem.execute takes the table in this form.
        return theHash;
    }

    /**
     * Converts the arguments, looks up the command, and runs it with this thread's output stream.
     * It then maps failures onto client exception types and converts the result back to a public
     * object.
     */
    private Object innerExecute(
        String inCmdName,
        Map inArgMap)
        throws ClientException {

        // Debug output is guarded so the message is only built when debug logging is on.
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
        // Remains null only if the command itself returns null. Any failure leaves this method
        // before the result is used.
        Object theResult = null;
        try {
            // Cleared before the run so getExecuteException on this thread reflects only this
            // call. Failures from argument conversion or command lookup come earlier and leave the
            // previous value in place.
            setExecuteException(null);

            try {
                // Command output goes to the calling thread's stream from getDefaultOutputStream,
                // which discards the output if no stream was set.
                theResult = mUISubsystem.execute(
                    theCmdWrapper.getCommand(), theHash, getDefaultOutputStream());
            } catch (Throwable t) {
                //
                // Set the error, so we can get it later.
                //
                setExecuteException(t);
                // The raw throwable is recorded first and then rethrown, so the outer catch
                // clauses can translate it. Callers can still get the untranslated cause through
                // getExecuteException.
                throw t;
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException becomes an authentication failure only when its message
            // contains the marker checked next. Any other IllegalStateException becomes a generic
            // ClientException.
            Logger.debug("IllegalStateException while executing command "
                         + inCmdName, e, this);
            // The test is a plain substring search for the literal marker and is skipped when the
            // message is null. A message without the marker falls to the ClientException branch.
            if (e.getMessage() != null && e.getMessage().indexOf("(029005)") != -1) {
                throw new AuthenticationException(
                    MessageManager.messageAsString("ui.api.CMD_AUTH_ERR", new Object[] {inCmdName}), e);
            } else {
                throw new ClientException(
                    MessageManager.messageAsString("ui.api.UNEXPECTED_ILLEGAL_STATE"), e);
            }
        } catch (InvalidContext e) {
            // An invalid RPC context is reported to the client as an AuthenticationException that
            // names the command.
            Logger.debug("Invalid context error while executing command "
                         + inCmdName, e, this);
            throw new AuthenticationException(
                MessageManager.messageAsString("ui.api.INVALID_CMD_CTX", new Object[] {inCmdName}), e);
        } catch (
            com.ellebex.rolloutexpress.systemmodel.userdb.AuthenticationException
            e) {
            // The internal user-database authentication exception is mapped to the public
            // AuthenticationException type, and the internal exception is kept as the cause.
            Logger.debug("Authentication error while executing command "
                         + inCmdName, e, this);
            throw new AuthenticationException(
                MessageManager.messageAsString("ui.api.CMD_AUTH_ERR_2", new Object[] {inCmdName}), e);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the command is reported as the client's
            // IllegalArgumentsException, with the command name in the message.
            Logger.debug("Illegal argument to command " + inCmdName, e, this);
            throw new IllegalArgumentsException(
                MessageManager.messageAsString("ui.api.ILLEGAL_CMD_ARG", new Object[] {inCmdName}), e);
        } catch (Throwable t) {
            // Any other failure is logged at debug level and wrapped as-is.
            Logger.debug("Error while executing command " + inCmdName, t, this);
            throw ClientException.wrap(t);
        }
        // Conversion back to the public type happens outside the execution try block. Its failures
        // are therefore not recorded by setExecuteException.
        Object theResultIface;
        try {
            // Looks up the public interface registered for the result's internal class and wraps
            // the result in it.
            theResultIface = mProxyManager.privateToPublicInstance(theResult);
        } catch (ConversionException ce) {
            // A ConversionException and any other Exception are both wrapped the same way. Errors
            // are not caught here and reach execute, which wraps them.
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
        // May be null when the command returned null, since the internal-package check lets null
        // through.
        return theResultIface;
    }

    /**
     * Parses a string into an instance of the given public type by going through the internal
     * converter. Any throwable becomes a ClientException.
     */
    public Object convert(String inConvString, Class inTargetClass)
	throws ClientException {
        try {
            return innerConvert(inConvString, inTargetClass);
        } catch (Throwable t) {
            throw ClientException.wrap(t);
        }
    }

    /**
     * Converts in three steps. The public target class is mapped to its registered implementation
     * class, the UI converter handler parses the string into that class, and the result is turned
     * back into the public interface.
     */
    private Object innerConvert(
        String inConvString,
        Class inTargetClass)
        throws ClientException {
        try {
            // Fails, and is wrapped below, when the target class has no registered implementation.
            Class theImplClass = mProxyManager.publicToPrivateClass(
                            inTargetClass);
            // The converter handler sees only the implementation class, never the public interface
            // the caller passed.
            Object theResultImpl = mUISubsystem.getConverterHandler().convert(inConvString, theImplClass);
            // The returned object goes through no internal-package check, unlike the result of
            // execute.
            return mProxyManager.privateToPublicInstance(theResultImpl);
        } catch (Throwable t) {
            throw ClientException.wrap(t);
        }
    }

    /**
     * Closes by requesting shutdown of the underlying UI application.
     */
    public void close() {
	requestShutdown();
    }

    /**
     * Reports the version string held by the command manager builder.
     */
    public String getVersionString() {
	return CommandManagerBuilder.getVersion();
    }

    /**
     * Creates an instance through the first zero-argument constructor among all declared
     * constructors, private ones included. setAccessible(true) makes non-public constructors
     * usable.
     */
    private Object defaultConstruct(Class inClass) throws ClientException
    {
        Constructor[] theConstructorArray = inClass.getDeclaredConstructors();
        for (int i = 0; i < theConstructorArray.length; i++) {
            // Only a constructor with no parameters qualifies. Classes that only have
            // parameterized constructors fall through to the error thrown after the loop.
            if (theConstructorArray[i].getParameterTypes().length == 0) {
                try {
                    Constructor theDefaultConstructor = theConstructorArray[i];
                    theDefaultConstructor.setAccessible(true);
                    return theDefaultConstructor.newInstance();
                } catch (Throwable t) {
                    throw new ClientException(MessageManager.messageAsString(
                                    "ui.api.NO_DEFAULT_CONSTRUCTOR",
                                    new Object[] { inClass.getName() }), t);
                }
            }
        }
        // Reached only when no declared constructor takes zero arguments. No cause is attached in
        // that case.
        throw new ClientException(MessageManager.messageAsString(
                        "ui.api.NO_DEFAULT_CONSTRUCTOR",
                        new Object[] { inClass.getName() }), null);
    }

    /**
     * Creates an empty collection for a public set interface. The interface is mapped to its
     * implementation class, default-constructed, then wrapped back as the public type.
     */
    public TypedSet createEmptySet(Class inPublicIfaceClass)
        throws ClientException {
        // Rejects any class that is neither TypedSet nor a subtype of it, before any lookup in the
        // proxy manager.
        if (!TypedSet.class.isAssignableFrom(inPublicIfaceClass)) {
            throw new IllegalArgumentsException(MessageManager.messageAsString(
                            "ui.api.NOT_TYPEDSET_DESCENDANT",
                            new Object[] { inPublicIfaceClass.getName() }), null);
        }
        try {
            Class theImplClass = mProxyManager.publicToPrivateClass(
                            inPublicIfaceClass);
            Object theInstance = defaultConstruct(theImplClass);
            // The cast holds only if the registered implementation's public form implements
            // TypedSet. Otherwise a ClassCastException is wrapped below.
            return (TypedSet) mProxyManager.privateToPublicInstance(theInstance);
        } catch (Throwable t) {
            throw ClientException.wrap(t);
        }
    }

    /**
     * Same sequence as createEmptySet, for list interfaces. The type is checked, mapped to its
     * implementation, default-constructed and wrapped back.
     */
    public TypedList createEmptyList(Class inPublicIfaceClass)
        throws ClientException {
        // Rejects any class that is neither TypedList nor a subtype of it.
        if (!TypedList.class.isAssignableFrom(inPublicIfaceClass)) {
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
     * Reads the internal session ID from the UI context services and returns it in its public
     * form.
     */
    public SessionID getSessionID()
        throws ClientException {

        com.ellebex.rolloutexpress.systemmodel.userdb.SessionID internal = null;
        try {
            // Reads the session held by the UI context services, not a field of this instance.
            // Other users of those context services therefore see the same session.
            internal = Context.getUIContextServices().getSessionID();
			return (SessionID) mProxyManager.privateToPublicInstance(internal);
		} catch (Throwable t) {
			throw ClientException.wrap(t);
		}
	}

	/**
	 * Converts the public session ID into the internal type and stores it in the UI context
	 * services.
	 */
	public void setSessionID(SessionID inSessionID)
        throws ClientException {

		try {
            // If the conversion yields an object of some other type, the cast fails and the
            // failure is wrapped below.
            com.ellebex.rolloutexpress.systemmodel.userdb.SessionID internal = (
                com.ellebex.rolloutexpress.systemmodel.userdb.SessionID)
                mProxyManager.publicToPrivateInstance(inSessionID);
			Context.getUIContextServices().setSessionID(internal);
		} catch (Throwable t) {
			throw ClientException.wrap(t);
		}
	}

	/**
	 * Clears the session by storing null. Unlike setSessionID, a failure here gets a dedicated
	 * message instead of a plain wrap.
	 */
	public void clearSession()
        throws ClientException {

        try {
            Context.getUIContextServices().setSessionID(null);
        } catch (Throwable t) {
            throw new ClientException(MessageManager.messageAsString("ui.api.UNEXPECTED_SET_SESSION_ERR"), t);
		}
	}

	/**
	 * Sets the output stream only for the calling thread. Commands run by execute on other threads
	 * keep their own streams.
	 */
	public void setLocalOutputStream(OutputStream inOutputStream) {
        synchronized (sThreadLocalTable) {
            sThreadLocalTable.set(inOutputStream);
        }
    }

    /**
     * Returns the calling thread's output stream. On first use it creates and stores one that
     * discards everything, so commands always get a non-null stream.
     */
    public static OutputStream getDefaultOutputStream() {
        synchronized (sThreadLocalTable) {
            OutputStream theOutStream = (OutputStream)sThreadLocalTable.get();
            if (theOutStream == null) {
                //
                // Create a stream that ignores output.
                //
                theOutStream = new OutputStream() {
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
                // The new stream is stored, so later calls on this thread return the same instance
                // until setLocalOutputStream replaces it.
                sThreadLocalTable.set(theOutStream);
            }
            return theOutStream;
        }
    }

    /**
     * Returns the client version as a fixed literal.
     */
    private static String getCluiVersion() {
        return "5.2.2";
    }

    /**
     * Returns the build identifier as a fixed literal.
     */
    private static String getBuildNumber() {
        return "20060629104500";
    }

    /*
     * Returns TRUE if the passed in publicAPIVersion is equal
     * to or less than the cluiVersion otherwise a false is passed back
     */
    private static Boolean checkVersion(String publicAPIVersion) {
        // FALSE is the default. Only a non-positive comparison result from the shared
        // VersionComparator turns it to TRUE.
        Boolean result = Boolean.FALSE;
        VersionComparator vc = VersionComparator.INSTANCE;

        // The version is compared against an inline literal, not against getCluiVersion.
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

        // Stays null if the ping throws. That case goes through PackageInfo.throwServerNotFound.
        PingResult pr = null;
        try {
            // Pings the server address from BasicContext through the network subsystem's transport
            // control.
            pr = getNetSubsystem().getTransport().getControl().ping(
                BasicContext.getServerAddress());
        }
        catch (Exception e) {
            // Any exception from the ping or the address lookup is passed to
            // PackageInfo.throwServerNotFound to be reported.
            PackageInfo.throwServerNotFound(e);
        }
        // A ping that returns but is not successful becomes a NetworkException with the generic
        // server-not-found text.
        if(pr.isSuccess() == false) {
            throw new NetworkException(
                Context.getMessageText("ui.EX_SERVER_NOT_FOUND_UNKNOWN"));
        }
    }

	/**
	 * Stores the throwable in the calling thread's slot only. Passing null marks the current run
	 * as not failed.
	 */
	private void setExecuteException(Throwable t) {
		synchronized (sThreadLocalThrowable) {
			sThreadLocalThrowable.set(t);
		}
	}

	/**
	 * Returns the raw throwable recorded by this thread's latest command run, before any
	 * translation into client exceptions. It returns null after a successful run, or if this
	 * thread never ran one.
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
            com.sun.n1.sps.model.ObjectID.class,
            com.ellebex.rolloutexpress.persist.ObjectID.class
        );

        // Register: PluginMember.
        registerClass(
            com.sun.n1.sps.model.PluginMember.class,
            com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember.class
        );

        // Register: TypedSet.
        registerClass(
            TypedSet.class,
            com.ellebex.util.collections.TypedSet.class
        );

        // Register: VersionNumber.
        registerClass(
            com.sun.n1.sps.model.VersionNumber.class,
            com.ellebex.rolloutexpress.persist.VersionNumber.class
        );

        // Register: Visibility.
        registerClass(
            com.sun.n1.sps.model.Visibility.class,
            com.ellebex.rolloutexpress.persist.Visibility.class
        );

        // Register: Category.
        registerClass(
            com.sun.n1.sps.model.category.Category.class,
            com.ellebex.rolloutexpress.systemmodel.catdb.Category.class
        );

        // Register: CategoryID.
        registerClass(
            com.sun.n1.sps.model.category.CategoryID.class,
            com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID.class
        );

        // Register: CategoryIDSet.
        registerClass(
            com.sun.n1.sps.model.category.CategoryIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet.class
        );

        // Register: CompCheckInID.
        registerClass(
            com.sun.n1.sps.model.component.CompCheckInID.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID.class
        );

        // Register: CompCheckInInfo.
        registerClass(
            com.sun.n1.sps.model.component.CompCheckInInfo.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo.class
        );

        // Register: Component.
        registerClass(
            com.sun.n1.sps.model.component.Component.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.Component.class
        );

        // Register: ComponentID.
        registerClass(
            com.sun.n1.sps.model.component.ComponentID.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID.class
        );

        // Register: ComponentIDSet.
        registerClass(
            com.sun.n1.sps.model.component.ComponentIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet.class
        );

        // Register: ComponentTypeRef.
        registerClass(
            com.sun.n1.sps.model.component.ComponentTypeRef.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef.class
        );

        // Register: ComponentTypeRefID.
        registerClass(
            com.sun.n1.sps.model.component.ComponentTypeRefID.class,
            ellebexComponentTypeRefIDClass == null
                ? (ellebexComponentTypeRefIDClass =
                    classForName("com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID"))
                : ellebexComponentTypeRefIDClass
        );

        // Register: ComponentTypeRefIDSet.
        registerClass(
            com.sun.n1.sps.model.component.ComponentTypeRefIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefIDSet.class
        );

        // Register: ComponentVariableSettings.
        registerClass(
            com.sun.n1.sps.model.component.ComponentVariableSettings.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings.class
        );

        // Register: ComponentVariableSettingsID.
        registerClass(
            com.sun.n1.sps.model.component.ComponentVariableSettingsID.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID.class
        );

        // Register: ComponentSelector.
        registerClass(
            com.sun.n1.sps.model.component.ComponentSelector.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector.class
        );

        // Register: VariableSettingsSelector.
        registerClass(
            com.sun.n1.sps.model.component.VariableSettingsSelector.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.VariableSettingsSelector.class
        );

        // Register: CompStatus.
        registerClass(
            com.sun.n1.sps.model.component.CompStatus.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus.class
        );

        // Register: GeneratedVariableSettings.
        registerClass(
            com.sun.n1.sps.model.component.GeneratedVariableSettings.class,
            com.ellebex.rolloutexpress.config.GeneratedVariableSettings.class
        );

        // Register: GeneratedVariableSettingsID.
        registerClass(
            com.sun.n1.sps.model.component.GeneratedVariableSettingsID.class,
            com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID.class
        );

        // Register: NamedBlockType.
        registerClass(
            com.sun.n1.sps.model.component.NamedBlockType.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType.class
        );

        // Register: SummaryComponent.
        registerClass(
            com.sun.n1.sps.model.component.SummaryComponent.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent.class
        );

        // Register: SystemServiceRef.
        registerClass(
            com.sun.n1.sps.model.component.SystemServiceRef.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef.class
        );

        // Register: SystemServiceRefID.
        registerClass(
            com.sun.n1.sps.model.component.SystemServiceRefID.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID.class
        );

        // Register: SystemServiceRefIDSet.
        registerClass(
            com.sun.n1.sps.model.component.SystemServiceRefIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefIDSet.class
        );

        // Register: TargetRef.
        registerClass(
            com.sun.n1.sps.model.component.TargetRef.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef.class
        );

        // Register: CompCancelled.
        registerClass(
            com.sun.n1.sps.model.component.CompCancelled.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCancelled.class
        );

        // Register: CompComplete.
        registerClass(
            com.sun.n1.sps.model.component.CompComplete.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete.class
        );

        // Register: CompError.
        registerClass(
            com.sun.n1.sps.model.component.CompError.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError.class
        );

        // Register: CompPending.
        registerClass(
            com.sun.n1.sps.model.component.CompPending.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending.class
        );

        // Register: CompWasRedundant.
        registerClass(
            com.sun.n1.sps.model.component.CompWasRedundant.class,
            com.ellebex.rolloutexpress.hierarchies.compexport.status.CompWasRedundant.class
        );

        // Register: ComponentRef.
        registerClass(
            com.sun.n1.sps.model.component.ComponentRef.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef.class
        );

        // Register: Modifier.
        registerClass(
            com.sun.n1.sps.model.component.Modifier.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier.class
        );

        // Register: VarDecl.
        registerClass(
            com.sun.n1.sps.model.component.VarDecl.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl.class
        );

        // Register: DifferenceJobID.
        registerClass(
            com.sun.n1.sps.model.difference.DifferenceJobID.class,
            com.ellebex.rolloutexpress.difference.DifferenceJobID.class
        );

        // Register: DifferenceSettings.
        registerClass(
            com.sun.n1.sps.model.difference.DifferenceSettings.class,
            com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings.class
        );

        // Register: DifferenceSettingsID.
        registerClass(
            com.sun.n1.sps.model.difference.DifferenceSettingsID.class,
            com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID.class
        );

    // The public running-difference bean is backed by the event query bean class, not by the
    // difference package used by the neighbouring difference types.
    registerClass(
        com.sun.n1.sps.model.difference.RunningDiffBean.class,
        com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean.class
    );

        // Register: OutputType.
        registerClass(
            com.sun.n1.sps.model.executor.OutputType.class,
            com.ellebex.rolloutexpress.ui.executor.converters.OutputType.class
        );

    // The public running-plan bean is backed by the event query bean class, not by the executor
    // package used by the other executor types around it.
    registerClass(
        com.sun.n1.sps.model.executor.RunningPlanBean.class,
        com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean.class
    );

        // Register: StepID.
        registerClass(
            com.sun.n1.sps.model.executor.StepID.class,
            com.ellebex.rolloutexpress.executor.StepID.class
        );

        // Register: SubPlanPrompt.
        registerClass(
            com.sun.n1.sps.model.executor.SubPlanPrompt.class,
            com.ellebex.rolloutexpress.executor.SubplanPrompt.class
        );

        // Register: TaskID.
        registerClass(
            com.sun.n1.sps.model.executor.TaskID.class,
            com.ellebex.rolloutexpress.executor.TaskID.class
        );

        // Register: TaskInfo.
        registerClass(
            com.sun.n1.sps.model.executor.TaskInfo.class,
            com.ellebex.rolloutexpress.executor.TaskInfo.class
        );

        // Register: RunLevel.
        registerClass(
            com.sun.n1.sps.model.executor.RunLevel.class,
            com.ellebex.rolloutexpress.executor.RunLevel.class
        );

        // Register: SubplanInfo.
        registerClass(
            com.sun.n1.sps.model.executor.SubplanInfo.class,
            com.ellebex.rolloutexpress.executor.SubplanInfo.class
        );

        // Register: Target.
        registerClass(
            com.sun.n1.sps.model.executor.Target.class,
            com.ellebex.rolloutexpress.executor.target.Target.class
        );

    // The public target status is backed by the event package's TargetStatus. Its neighbour
    // TaskStatus comes from the executor package.
    registerClass(
        com.sun.n1.sps.model.executor.TargetStatus.class,
        com.ellebex.rolloutexpress.event.TargetStatus.class
    );

        // Register: TaskStatus.
        registerClass(
            com.sun.n1.sps.model.executor.TaskStatus.class,
            com.ellebex.rolloutexpress.executor.TaskStatus.class
        );

        // Register: ExecNativeOutput.
        registerClass(
            com.sun.n1.sps.model.executor.ExecNativeOutput.class,
            com.ellebex.rolloutexpress.executor.task.ExecNativeOutput.class
        );

        // Register: StepDescriptionContainer.
        registerClass(
            com.sun.n1.sps.model.executor.StepDescriptionContainer.class,
            com.ellebex.rolloutexpress.executor.StepDescriptionContainer.class
        );

        // Register: Folder.
        registerClass(
            com.sun.n1.sps.model.folder.Folder.class,
            com.ellebex.rolloutexpress.systemmodel.folderdb.Folder.class
        );

        // Register: SummaryFolder.
        registerClass(
            com.sun.n1.sps.model.folder.SummaryFolder.class,
            com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder.class
        );

        // Register: FolderID.
        registerClass(
            com.sun.n1.sps.model.folder.FolderID.class,
            com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID.class
        );

        // Register: FolderIDSet.
        registerClass(
            com.sun.n1.sps.model.folder.FolderIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet.class
        );

        // Register: AppInstance.
        registerClass(
            com.sun.n1.sps.model.host.AppInstance.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance.class
        );

        // Register: AppInstanceID.
        registerClass(
            com.sun.n1.sps.model.host.AppInstanceID.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID.class
        );

        // Register: AppTypeCriteria.
        registerClass(
            com.sun.n1.sps.model.host.AppTypeCriteria.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria.class
        );

        // Register: AppType.
        registerClass(
            com.sun.n1.sps.model.host.AppType.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType.class
        );

        // Register: AttributeCriteria.
        registerClass(
            com.sun.n1.sps.model.host.AttributeCriteria.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteria.class
        );

        // Register: AttributeCriteriaList.
        registerClass(
            com.sun.n1.sps.model.host.AttributeCriteriaList.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList.class
        );

        // Register: ConnectionType.
        registerClass(
            com.sun.n1.sps.model.host.ConnectionType.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType.class
        );

        // Register: ComparisonType.
        registerClass(
            com.sun.n1.sps.model.host.ComparisonType.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.ComparisonType.class
        );

        // Register: Host.
        registerClass(
            com.sun.n1.sps.model.host.Host.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.Host.class
        );

        // Register: HostID.
        registerClass(
            com.sun.n1.sps.model.host.HostID.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID.class
        );

        // Register: HostIDSet.
        registerClass(
            com.sun.n1.sps.model.host.HostIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet.class
        );

        // Register: HostSearch.
        registerClass(
            com.sun.n1.sps.model.host.HostSearch.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch.class
        );

        // Register: HostSearchCriteria.
        registerClass(
            com.sun.n1.sps.model.host.HostSearchCriteria.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchCriteria.class
        );

        // Register: HostSearchID.
        registerClass(
            com.sun.n1.sps.model.host.HostSearchID.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID.class
        );

        // Register: HostSearchIDSet.
        registerClass(
            com.sun.n1.sps.model.host.HostSearchIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet.class
        );

        // Register: HostSet.
        registerClass(
            com.sun.n1.sps.model.host.HostSet.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet.class
        );

        // Register: HostSetID.
        registerClass(
            com.sun.n1.sps.model.host.HostSetID.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID.class
        );

        // Register: HostSetIDSet.
        registerClass(
            com.sun.n1.sps.model.host.HostSetIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet.class
        );

        // Register: HostType.
        registerClass(
            com.sun.n1.sps.model.host.HostType.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType.class
        );

        // Register: HostTypeID.
        registerClass(
            com.sun.n1.sps.model.host.HostTypeID.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID.class
        );

        // Register: HostTypeIDSet.
        registerClass(
            com.sun.n1.sps.model.host.HostTypeIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeIDSet.class
        );

        // Register: HostTypeVar.
        registerClass(
            com.sun.n1.sps.model.host.HostTypeVar.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVar.class
        );

        // Register: HostTypeVarList.
        registerClass(
            com.sun.n1.sps.model.host.HostTypeVarList.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVarList.class
        );

        // Register: MachineInfo.
        registerClass(
            com.sun.n1.sps.model.host.MachineInfo.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo.class
        );

        // Register: PhysicalCriteria.
        registerClass(
            com.sun.n1.sps.model.host.PhysicalCriteria.class,
            com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria.class
        );

        // Register: UIAppInstanceUpdate.
        registerClass(
            com.sun.n1.sps.model.host.UIAppInstanceUpdate.class,
            com.ellebex.rolloutexpress.ui.hostdbx.converters.UIAppInstanceUpdate.class
        );

        // Register: InstalledComponent.
        registerClass(
            com.sun.n1.sps.model.install.InstalledComponent.class,
            com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent.class
        );

    // The public installed-component bean maps to the event query bean class, while the other
    // install types map into the install database package.
    registerClass(
        com.sun.n1.sps.model.install.InstalledComponentBean.class,
        com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean.class
    );

        // Register: InstalledComponentID.
        registerClass(
            com.sun.n1.sps.model.install.InstalledComponentID.class,
            com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID.class
        );

        // Register: InstalledComponentRef.
        registerClass(
            com.sun.n1.sps.model.install.InstalledComponentRef.class,
            com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef.class
        );

        // Register: Dependency.
        registerClass(
            com.sun.n1.sps.model.install.Dependency.class,
            com.ellebex.rolloutexpress.systemmodel.installdb.Dependency.class
        );

        // Register: ExecutionPlan.
        registerClass(
            com.sun.n1.sps.model.plan.ExecutionPlan.class,
            com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan.class
        );

        // Register: ExecutionPlanID.
        registerClass(
            com.sun.n1.sps.model.plan.ExecutionPlanID.class,
            com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID.class
        );

        // Register: ExecutionPlanIDSet.
        registerClass(
            com.sun.n1.sps.model.plan.ExecutionPlanIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet.class
        );

        // Register: ExecutionMode.
        registerClass(
            com.sun.n1.sps.model.plan.ExecutionMode.class,
            com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionMode.class
        );

    // Unlike the other pairs, the implementation class here sits under
    // com.sun.n1.sps.plugin.browse and not under com.ellebex.
    registerClass(
        com.sun.n1.sps.model.plugin.BrowserInfo.class,
        com.sun.n1.sps.plugin.browse.BrowserInfo.class
    );

        // Register: Plugin.
        registerClass(
            com.sun.n1.sps.model.plugin.Plugin.class,
            com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin.class
        );

        // Register: PluginID.
        registerClass(
            com.sun.n1.sps.model.plugin.PluginID.class,
            com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID.class
        );

        // Register: PluginIDSet.
        registerClass(
            com.sun.n1.sps.model.plugin.PluginIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.plugindb.PluginIDSet.class
        );

        // Register: CriteriaShorthand.
        registerClass(
            com.sun.n1.sps.model.rule.CriteriaShorthand.class,
            com.ellebex.rolloutexpress.event.rule.CriteriaShorthand.class
        );

        // Register: RuleMetaData.
        registerClass(
            com.sun.n1.sps.model.rule.RuleMetaData.class,
            com.ellebex.rolloutexpress.event.rule.RuleMetaData.class
        );

        // Register: ActionMetaData.
        registerClass(
            com.sun.n1.sps.model.rule.ActionMetaData.class,
            com.ellebex.rolloutexpress.event.rule.ActionMetaData.class
        );

        // Register: CriteriaMetaData.
        registerClass(
            com.sun.n1.sps.model.rule.CriteriaMetaData.class,
            com.ellebex.rolloutexpress.event.rule.CriteriaMetaData.class
        );

        // Register: RuleID.
        registerClass(
            com.sun.n1.sps.model.rule.RuleID.class,
            com.ellebex.rolloutexpress.event.rule.RuleID.class
        );

        // Register: HostStatus.
        registerClass(
            com.sun.n1.sps.model.rule.HostStatus.class,
            com.sun.n1.sps.model.rule.HostStatus.class
        );

        // Register: Group.
        registerClass(
            com.sun.n1.sps.model.user.Group.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.Group.class
        );

        // Register: GroupID.
        registerClass(
            com.sun.n1.sps.model.user.GroupID.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.GroupID.class
        );

        // Register: LoginConfiguration.
        registerClass(
            com.sun.n1.sps.model.user.LoginConfiguration.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.LoginConfiguration.class
        );

        // Register: Permission.
        registerClass(
            com.sun.n1.sps.model.user.Permission.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.Permission.class
        );

        // Register: PermissionID.
        registerClass(
            com.sun.n1.sps.model.user.PermissionID.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID.class
        );

        // Register: SessionID.
        registerClass(
            SessionID.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.SessionID.class
        );

        // Register: SessionVariable.
        registerClass(
            com.sun.n1.sps.model.user.SessionVariable.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable.class
        );

        // Register: SessionVariableSet.
        registerClass(
            com.sun.n1.sps.model.user.SessionVariableSet.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet.class
        );

        // Register: User.
        registerClass(
            com.sun.n1.sps.model.user.User.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.User.class
        );

        // Register: UserID.
        registerClass(
            com.sun.n1.sps.model.user.UserID.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.UserID.class
        );

        // Register: FolderAccessData.
        registerClass(
            com.sun.n1.sps.model.folder.FolderAccessData.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData.class
        );

        // Register: FolderPermissionItem.
        registerClass(
            com.sun.n1.sps.model.folder.FolderPermissionItem.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermissionItem.class
        );

        // Register: GroupIDSet.
        registerClass(
            com.sun.n1.sps.model.user.GroupIDSet.class,
            com.ellebex.rolloutexpress.systemmodel.userdb.GroupIDSet.class
        );

        // Register: RsrcInfo.
        registerClass(
            com.sun.n1.sps.model.resource.RsrcInfo.class,
            com.ellebex.rolloutexpress.resource.RsrcInfo.class
        );

        // Register: PingResult.
        registerClass(
            com.sun.n1.sps.model.util.PingResult.class,
            PingResult.class
        );

        // Register: RoxAddress.
        registerClass(
            com.sun.n1.sps.model.util.RoxAddress.class,
            com.ellebex.rolloutexpress.net.transport.RoxAddress.class
        );

        // Register: TimeInterval.
        registerClass(
            com.sun.n1.sps.model.util.TimeInterval.class,
            com.ellebex.rolloutexpress.ui.converters.TimeInterval.class
        );

        // Register: TraceResult.
        registerClass(
            com.sun.n1.sps.model.util.TraceResult.class,
            com.ellebex.rolloutexpress.net.transport.TraceResult.class
        );

        // Register: TransformType.
        registerClass(
            com.sun.n1.sps.model.util.TransformType.class,
            com.ellebex.rolloutexpress.systemmodel.plandb.TransformType.class
        );

        // Register: UITraceResult.
        registerClass(
            com.sun.n1.sps.model.util.UITraceResult.class,
            com.ellebex.rolloutexpress.ui.net.converters.UITraceResult.class
        );

        // Register: PromptParamList.
        registerClass(
            com.sun.n1.sps.model.util.PromptParamList.class,
            com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList.class
        );

        // Register: TraceFailed.
        registerClass(
            com.sun.n1.sps.model.util.TraceFailed.class,
            com.ellebex.rolloutexpress.net.transport.TraceFailed.class
        );

   }

    /**
     * Public, so tests and subclasses can add pairs beyond registerAll. It needs mProxyManager to
     * be set, which every constructor does before registrations can happen.
     */
    public void registerClass(
        Class inInterfaceClass,
        Class inImplClass) {
        // Whatever ProxyManager.register does with a repeated interface class decides how a second
        // registration of the same pair behaves.
        mProxyManager.register(inInterfaceClass, inImplClass);
    }

    //
    // A method only called from tests, which basically hammers the
    // old proxy manager's registrations, and re-creates it.
    //
    public void forTestOnly_clearRegistrations() {
        // Refuses to run unless this instance was built by the test constructor.
        if (!mIsTest) {
            throw new IllegalStateException(
                "This method should only be used for tests");
        }
        // Replaces the manager with a new one on the same class loader, which drops every
        // registration. Conversions then fail until classes are registered again.
        mProxyManager = new ProxyManager(mProxyManager.getLoader());
    }

    //
    // Load a class by name, throwing NoClassDefFoundError when it is missing.
    //
    static Class classForName(String className) {
        // Loads by name with Class.forName, which also initializes the class. A missing class
        // becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its cause.
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // initCause returns Throwable, so the cast restores the NoClassDefFoundError type
                // for the throw.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            // rethrowUnchecked never returns normally. The throw keyword only tells the compiler
            // this path ends here, and the caught throwable propagates unchanged.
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

		// The cast to T is erased at runtime, so the original throwable is thrown with its own
		// type, checked or not, without being declared.
		throw (T)thrown;
	}

	// Lazily loaded implementation class.
	/**
	 * Filled in on first use by the ternary lookup in registerAll. ComponentTypeRefID is still
	 * looked up by name because Class.forName also runs its static initializer, which draws an ID
	 * from the shared ObjectIDFactory.
	 */
	static Class ellebexComponentTypeRefIDClass;

    //
    // Finds the persistence services through the server address.
    //
    private static class CmdMgrRPCInitializer extends PersistentServicesInit.Initializer {
        /**
         * Hands this manager's RPC manager to the base initializer, which uses it for the
         * persistence service lookup.
         */
        public CmdMgrRPCInitializer(RPCManager inRPC) {
            super(inRPC);
        }
        /**
         * Locates the persistence RPC service at the server address held by BasicContext.
         */
        protected RPCInterface getServices() throws RPCException, PersistenceManagerException {
            try {
                return getPersistService(BasicContext.getServerAddress());
            } catch (IllegalStateException ise) {
                // An IllegalStateException from the address lookup or the service call becomes a
                // PersistenceManagerException with the address error message, and the original is
                // kept as the cause.
                throw new PersistenceManagerException(
                    new ROXMessage("pm.ERR_GET_MS_ADDRESS"), ise);
            }
        }
    }
}
