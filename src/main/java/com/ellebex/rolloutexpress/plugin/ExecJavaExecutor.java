/*
 * Runs a plug-in's Java step on the agent. It loads a factory class through a class loader built
 * from a semicolon-separated list of absolute jar paths, caching that loader. It wraps the factory
 * in a handler for either of two factory interfaces and fills missing arguments from the factory's
 * defaults. It then runs the executor at the preflight or actual run level. At the actual level
 * the step is registered with the output generator step manager, and its output is snapshotted in
 * a finally block, so output is recorded even when the executor throws. At the end of every call
 * the plug-in message helper is closed and the thread's context class loader is reset.
 */
package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ExecJavaStepDescriptor;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.task.ExecJavaTaskExecutor;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.OutputGeneratorStep;
import com.ellebex.rolloutexpress.executor.task.OutputGeneratorStepExecManager;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.cache.Cache;
import com.ellebex.util.cache.SoftRefWrapper;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.filecache.FileCache;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
   The ExecJavaExecutor class is responsible for executing the 
   exec java command on the agent side.
*/
public class ExecJavaExecutor implements OutputGeneratorStep, CommandMessages {
	/**
	 * Set from the actual context's snapshot or to an ID-only output for preflight; stays null if
	 * execute fails before the executor runs.
	 */
	private ExecNativeOutput    mFinalOutput;
    private ExecJavaStepDescriptor mJava;
    /**
     * Only assigned on the actual run level, so snapshotStreams returns null for preflight steps
     * and before initialization.
     */
    private ActualAgentContext     mActualContext;
    private Application            mAgent;
    /**
     * Stays null when the application is not an Agent; it is passed as is to the loader cache as
     * part of its key.
     */
    private FileCache              mFileCache;
    /**
     * Shared by every instance; created in the static initializer and replaceable through
     * setLoaderCache.
     */
    private static LoaderCache     sLoaderCache;
    
    static {
        // Initialize loader cache.
        setLoaderCache(SoftRefWrapper.getCache());
    }
    
    public ExecJavaExecutor(Application inAgent, ExecJavaStepDescriptor inJava) {
    	mAgent = inAgent;
        mJava = inJava;
        if (inAgent instanceof Agent) {
            mFileCache = ((Agent)inAgent).getExecJavaFileCache();
        }
    }


    public void execute() throws CommandExecutionErrorException {
    	ExecutorHandler handler = null;
    	Class factoryClass = null;
    	try {
    		try {
    			// Passing true initializes the plug-in message helper with the new loader; the
    			// done() call in the outer finally pairs with this.
    			factoryClass = loadClass(mJava.getClasspath(), mJava.getFactoryName(), true, mFileCache);
    			// createInstance returns null when the instance implements neither factory
    			// interface; that case is turned into a ClassCastException so it is reported like
    			// the other loading failures.
    			handler = ExecutorHandler.createInstance(factoryClass.newInstance());
    			if (handler == null)
    				throw new ClassCastException(factoryClass.getName());
    		} catch (ClassCastException  se) {
    			throw new ClassLoadingException(mJava.getClasspath(), se);
    		} catch (ClassNotFoundException se) {
    			throw new ClassLoadingException(mJava.getClasspath(), se);
    		} catch (LinkageError le) {
    			throw new ClassLoadingException(mJava.getClasspath(), le); 
    		} catch (InstantiationException se) {
    			throw new ClassLoadingException(mJava.getClasspath(), se);
    		} catch (SecurityException se) {
    			throw new ClassLoadingException(mJava.getClasspath(), se);
    		} catch (IllegalAccessException se) {
    			throw new ClassLoadingException(mJava.getClasspath(), se);
    		}
    		// Set before verifyParms and the executor run, so plug-in code that resolves classes
    		// through the context loader sees its own jars; restored in the outer finally.
    		Thread.currentThread().setContextClassLoader(factoryClass.getClassLoader());
    		// Returns either the step's own arguments or a copy with defaults filled in.
    		VariableSettingsSource arguments = handler.verifyParms(mJava.getArgValues());
    		LocalAgentContext agentContext = new LocalAgentContext(factoryClass.getClassLoader());
    		// check to make sure they specified a known run level
    		if (RunLevel.ACTUAL.equals(mJava.getRunLevel())) {
    			try {
    				OutputGeneratorStepExecManager ogsem = mAgent.getNativeSubsystem().getOGStepManager();
    				mActualContext = new ActualAgentContext(arguments, mJava.getMaxSnapshotBytes());
    				// False means the factory returned no executor.
    				if (!(handler.initActual(mActualContext, agentContext)))
    					throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_EJAVA_NULL_EXECUTOR", mJava.getRunLevel().toString()));
    				ExecutionException errors = null;
    				try {
    					// An ExecutionException from the executor is not rethrown here; it is
    					// captured so the finally block can append it to the context output and
    					// pass it to stepFailed, which gets null on success.
    					ExecJavaTaskExecutor.stepStarted(ogsem, this);
    					ActualAgentContext.execJavaStarted(mJava);
    					handler.execute();
    				} catch(ExecutionException ee) {
    					errors = ee;
    				} finally {
    					ActualAgentContext.execJavaDone();
    					ExecJavaTaskExecutor.stepCompleted(ogsem, this);
    					mActualContext.appendError(errors);
    					// Taken after appendError, so the snapshot includes the captured error.
    					mFinalOutput = snapshotStreams();
    					ExecJavaTaskExecutor.stepFailed(mFinalOutput, errors);	
    				}
    			} catch (UnsupportedSubsystemException use) {
    				throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_EJAVA_SYSTEM"), use);
    			}
    		} else if (RunLevel.PREFLIGHT.equals(mJava.getRunLevel())) { 
    			PreflightAgentContext ctx = new PreflightAgentContext(arguments);
    			if (!(handler.initPreflight(ctx, agentContext)))
    				throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_EJAVA_NULL_EXECUTOR", mJava.getRunLevel().toString()));
    			try {
    				PreflightAgentContext.execJavaStarted(mJava);
    				handler.execute();
    				// Preflight output carries only the IDs; an executor failure skips this and
    				// propagates.
    				mFinalOutput = new ExecNativeOutput(mJava.getTaskID(), mJava.getTargetID(), mJava.getStepID());
    			} finally {
    				PreflightAgentContext.execJavaDone();	
    			}
    		} else {
    			// Any run level other than ACTUAL or PREFLIGHT is rejected before the executor
    			// runs.
    			throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_EJAVA_RUNLEVEL_UNKNOWN", mJava.getRunLevel().toString()));
    		}
    	} catch (CommandExecutionErrorException ceee) {
    		// ExecutionException is a subclass, so executor failures and
    		// ClassLoadingException-style errors of this type pass through unwrapped.
    		throw ceee;
    	} catch (Throwable th) {
    		// Runtime exceptions and errors, such as an exception thrown by the plug-in, are
    		// wrapped in the generic unexpected-error message.
    		throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_EJAVA_UNEXPECTED_ERR"), th);
    	} finally {
    		PluginMessageHelper.getInstance().done();
    		// restore the context class loader replaced above
    		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    	}
    }

    /**
     * @return TaskID - the task ID of this step
     */
    public TaskID getTaskID() {
    	return mJava.getTaskID();
    }
        
    /**
     * @return StepID - the ID of this step
     */
    public StepID getStepID() {
    	return mJava.getStepID();
    }
    
    public ExecNativeOutput snapshotStreams() {
    	if (mActualContext != null)
    		return mActualContext.getCurrentOutput(mJava.getTaskID(), mJava.getTargetID(), mJava.getStepID());
    	return null;
    }
    
    
    public static Class loadClass(String classpath, String className, boolean initPluginMessages, FileCache fileCache) 
    		throws ClassNotFoundException, CommandExecutionErrorException {
    	ClassLoader loader = ExecJavaExecutor.getClassLoader(classpath, fileCache);
    	if (initPluginMessages) {
    		PluginMessageHelper.getInstance().init(loader);
    	}
        return loader.loadClass(className);
    }

    /**
     * Each token must end in .jar and be absolute or the whole call fails; tokens naming no
     * existing file are skipped. For "/x/a.jar;/x/gone.jar", with only a.jar present, the loader
     * covers a.jar alone. With no usable jar, or an empty classpath, this class's own loader is
     * returned.
     */
    public static ClassLoader getClassLoader(String classpath, FileCache fileCache) throws CommandExecutionErrorException {
        // Build a loader from the jar files of the classpath, if there are any.
    	if (!StringUtil.isEmpty(classpath)) {
	        StringTokenizer strTok = new StringTokenizer(classpath, CLASSPATH_DELIMITER);
	        Vector files = new Vector();
	        while (strTok.hasMoreTokens()) {
	            final String token = strTok.nextToken();
	            File file = getJarFile(token);
	            if (file != null)
	                files.add(file);
	        }
	        // The loader cache is keyed by the file cache and the jar files.
	        if ( !(files.isEmpty()) )
	            return getLoaderCache().get(fileCache, (File[])CollectionUtil.mapClass(files, File[].class));
    	}
        return ExecJavaExecutor.class.getClassLoader();
    }
    /**
     * Validation of the jar file.
     */
    private static File getJarFile(String jarName) throws CommandExecutionErrorException {
        ROXMessage msg;
        
        // The suffix check is case sensitive and runs before the absolute-path check, so
        // "lib/A.JAR" fails on the suffix.
        if (!jarName.endsWith(".jar")) {
        	msg = new ROXMessage("cmd.ERR_EJAVA_CLASSPATH_NOT_JAR", jarName);
        	throw new CommandExecutionErrorException(msg);
        }
        File file = new File(jarName);
        if (!file.isAbsolute()) {
        	msg = new ROXMessage("cmd.ERR_EJAVA_CLASSPATH_NOT_ABS", jarName);
        	throw new CommandExecutionErrorException(msg);
        }
        // A missing path or a directory yields null, which the caller skips instead of reporting
        // an error.
        if (!(file.isFile())) {
            return null;
        }
        return file;
    }
    
    
    /**
     * Fixed to ';' on every platform, unlike the platform path separator.
     */
    public final static String CLASSPATH_DELIMITER = ";";

    /**
     * Common operations on executor factories, for both the pre-5.0 and the current factory interfaces.
     */
    private static abstract class ExecutorHandler {
    	abstract VariableSettingsSource verifyParms(VariableSettingsSource inActualArgs) throws CommandExecutionErrorException;
    	abstract boolean initPreflight(PreflightAgentContext inPreflight, LocalAgentContext inAgentContext) throws ExecutionException;
    	abstract boolean initActual(ActualAgentContext inActual, LocalAgentContext inAgentContext);
    	abstract void execute() throws ExecutionException;
    	
    	/**
    	 * The older interface is tested first, so an object implementing both is handled as a
    	 * pre-5.0 factory.
    	 */
    	static ExecutorHandler createInstance(Object inFactoryInstance) {
    		if (inFactoryInstance instanceof ExecutorFactory) {
    			return new Pre5_0ExecutorHandler((ExecutorFactory)inFactoryInstance);
    		} else if (inFactoryInstance instanceof com.sun.n1.sps.plugin.execjava.ExecutorFactory) {
    			return new CurrentExecutorHandler((com.sun.n1.sps.plugin.execjava.ExecutorFactory)inFactoryInstance);
    		}
    		return null;
    	}
    }
    /**
     * Adapts the older factory interface; its executor factories do not receive the
     * LocalAgentContext.
     */
    private static class Pre5_0ExecutorHandler extends ExecutorHandler {
    	private ExecutorFactory mFactory;
    	public Pre5_0ExecutorHandler(ExecutorFactory inFactory) {
    		super();
    		this.mFactory = inFactory;
    	}
    	// overrides:
    	VariableSettingsSource verifyParms(VariableSettingsSource inActualArgs) throws CommandExecutionErrorException {
    		return ExecJavaExecutor.verifyParms(this.mFactory.getParams(), inActualArgs);
    	}
    	boolean initPreflight(PreflightAgentContext inPreflight, LocalAgentContext inAgentContext) throws ExecutionException {
    		// The executor is kept for execute, which relies on a prior init call that returned
    		// true.
    		this.mExecutor = this.mFactory.getPreflightExecutor(inPreflight);
    		return (this.mExecutor != null);	
    	}
     	boolean initActual(ActualAgentContext inPreflight, LocalAgentContext inAgentContext) {
     		this.mExecutor = this.mFactory.getActualExecutor(inPreflight);
     		return (this.mExecutor != null);
     	}
    	void execute() throws ExecutionException {
    		this.mExecutor.execute();
    	}
    	// members:
    	private Executor mExecutor = null;
    }
    /**
     * Adapts the current plug-in API factory, which receives the local agent context as its first
     * argument.
     */
    private static class CurrentExecutorHandler extends ExecutorHandler {
    	private com.sun.n1.sps.plugin.execjava.ExecutorFactory mFactory;
    	public CurrentExecutorHandler(com.sun.n1.sps.plugin.execjava.ExecutorFactory inFactory) {
    		super();
    		this.mFactory = inFactory;
    	}
      	// overrides:
    	VariableSettingsSource verifyParms(VariableSettingsSource inActualArgs) throws CommandExecutionErrorException {
    		return ExecJavaExecutor.verifyParms(this.mFactory.getParams(), inActualArgs);
    	}
    	boolean initPreflight(PreflightAgentContext inPreflight, LocalAgentContext inAgentContext) {
    		this.mExecutor = this.mFactory.getPreflightExecutor(inAgentContext, inPreflight);
    		return (this.mExecutor != null);	
    	}
     	boolean initActual(ActualAgentContext inPreflight, LocalAgentContext inAgentContext) {
     		this.mExecutor = this.mFactory.getActualExecutor(inAgentContext, inPreflight);
     		return (this.mExecutor != null);
     	}
    	void execute() throws ExecutionException {
    		try {
    			this.mExecutor.execute();
    		} catch (com.sun.n1.sps.plugin.execjava.ExecutionException e) {
    			// Converted to this package's ExecutionException, which keeps the cause's severity
    			// and records whether its nested cause was an interrupt.
    			throw new ExecutionException(e);
    		}
    	}
    	// members:
    	private com.sun.n1.sps.plugin.execjava.Executor mExecutor = null;
    }
    
    /**
     * Fills in default values for the parameters that are missing from the actual arguments.
     * @param inDefaultVSS the parameters of the executor factory; may be null 
     * @param inActualVSS the actual arguments of the step
     * @return the variable settings holder to use, may be either of <tt>inActualVSS</tt> or a new object
     * @throws CommandExecutionErrorException if a parameter has neither an actual nor a default value
     */
    private static VariableSettingsSource verifyParms(com.sun.n1.util.vars.VariableSettingsSource inDefaultVSS, VariableSettingsSource inActualVSS) throws CommandExecutionErrorException {
    	// When the factory declares no parameters, a new empty holder is returned instead of
    	// inActualVSS.
    	if (inDefaultVSS == null)
    		return new VariableSettingsHolder();
    	VariableSettingsHolder args = null;
    	String[] parms = inDefaultVSS.getVarNames();
    	for (int i=0;i<parms.length;i++) {
    		// Example: the factory declares a and b, and the step supplies only a. If b has a
    		// default, a copy of the arguments with b set is returned; otherwise the
    		// missing-parameter error is thrown for b.
    		if (!inActualVSS.containsVarValue(parms[i])) {
    			if (!inDefaultVSS.containsVarValue(parms[i]))
    				throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_EJAVA_PARAMETER_MISSING", parms[i]));
    			// not among the actual arguments, so use the default.
    			if (args == null)
    				args = new VariableSettingsHolder(inActualVSS);	// create a copy without destroying the arguments!
    			args.setVarValue(parms[i], inDefaultVSS.getVarValue(parms[i]));
    		}
    	}
    	// With no defaults applied, the original argument object is returned unchanged.
    	return (args == null ? inActualVSS : args);
    	
    }

	
	public ExecNativeOutput getFinalOutput() {
		return mFinalOutput;
	}
	
	/**
	 * Wraps the given cache in a new LoaderCache; every later class load by any instance uses it.
	 */
	public static void setLoaderCache(Cache baseCache) {
	    sLoaderCache = new LoaderCache(baseCache);
	}

	public static LoaderCache getLoaderCache() {
	    return sLoaderCache;
	}
}
