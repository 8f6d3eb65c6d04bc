/*
 * Runs difference jobs on the server and routes their events. diff checks the request, builds a
 * settings object carrying the server's configured path lists, and creates a TeamContext with
 * workers chosen by diff style. It records the context in mJobs under the job ID string, and
 * subsystemTaskComplete removes it under the same name. notify hands events with a job ID to that
 * context and others to the notification manager. The two validators count what running workers
 * expect, and agent callbacks or file fetches that match no expectation are refused.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.CannotEnforceException;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.InconsistencyFixException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.SubsystemID;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceJob;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceJobQuery;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.AbsoluteFileSpec;
import com.ellebex.rolloutexpress.resource.GetRemoteFileListener;
import com.ellebex.rolloutexpress.resource.UnexpectedGetRequest;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.ResourceID;
import com.ellebex.util.threads.Sema;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Server side of the difference feature. Each job runs as a subsystem task: a TeamContext named
 * after the job ID, holding one worker per comparison. Workers of all jobs share one throttle.
 */
public class DifferenceEngine extends Subsystem
    implements DifferenceInterface, DifferenceServerInterface, DifferenceMessages {

    /**
     * Subsystem ID built from this class's fully qualified name.
     */
    public static final SubsystemID CLASS_SUBSYSTEM_ID = new SubsystemID(DifferenceEngine.class.getName());

    private static final String CONFIG_PREFIX = "diff";
    private static final String CONFIG_VARNAME_MAX_SIMULTANEOUS_WORKERS = "maxSimultaneousWorkers";
    private static final String CONFIG_VARNAME_GLOBAL_IGNORE_PATHS = "globalIgnorePaths";
    private static final String CONFIG_VARNAME_TEXT_PATHS = "textPaths";
    private static final String CONFIG_VARNAME_ORA_PATHS = "oraPaths";
    private static final String CONFIG_VARNAME_XML_PATHS = "xmlPaths";
    private static final String CONFIG_VARNAME_XML_ORDERED_NAMES = "xmlOrderedNames";
    private static final String CONFIG_VARNAME_APACHE_PATHS = "apachePaths";
    private static final String CONFIG_VARNAME_CONF_PATHS = "confPaths";
    private static final String CONFIG_VARNAME_PROPERTIES_PATHS = "propertiesPaths";
    private static final String CONFIG_VARNAME_ZIP_PATHS = "zipPaths";

    /**
     * Defaults returned by getDefaultConfiguration and looked up by the variable names above;
     * every entry but the worker limit is a comma separated list read through getConfigList.
     */
    private static DefaultConfiguration[] sDefaultConfiguration = {
        new DefaultConfiguration(CONFIG_VARNAME_MAX_SIMULTANEOUS_WORKERS, "10",
                                 "The number of comparisons, over all difference jobs, that may run at the same time."),
        new DefaultConfiguration(CONFIG_VARNAME_GLOBAL_IGNORE_PATHS, "",
                                 "Comma separated list of path patterns ignored by every difference job."),
        new DefaultConfiguration(CONFIG_VARNAME_TEXT_PATHS, "*.txt,*.log,*.sh,*.html",
                                 "Path patterns of files compared as text; the longest matching pattern of all types wins."),
        new DefaultConfiguration(CONFIG_VARNAME_ORA_PATHS, "*.ora", "Path patterns of Oracle parameter files."),
        new DefaultConfiguration(CONFIG_VARNAME_XML_PATHS, "*.xml,*.xsl,*.xsd", "Path patterns of XML files."),
        new DefaultConfiguration(CONFIG_VARNAME_XML_ORDERED_NAMES, "",
                                 "Names of XML elements whose children are compared in order."),
        new DefaultConfiguration(CONFIG_VARNAME_APACHE_PATHS, "*httpd.conf,*srm.conf,*access.conf",
                                 "Path patterns of Apache configuration files."),
        new DefaultConfiguration(CONFIG_VARNAME_CONF_PATHS, "*.conf,*.cfg,*.ini", "Path patterns of configuration files."),
        new DefaultConfiguration(CONFIG_VARNAME_PROPERTIES_PATHS, "*.properties", "Path patterns of Java properties files."),
        new DefaultConfiguration(CONFIG_VARNAME_ZIP_PATHS, "*.zip,*.jar,*.war,*.ear",
                                 "Path patterns of zip archives, compared entry by entry.")};

    /**
     * One context shared by every job: each TeamContext is created with it, and the throttle is
     * registered in it.
     */
    private Context mContext = new Context("DifferenceEngine_Context");
    /**
     * Set only by the public constructor; an engine built with the private constructor has no
     * throttle.
     */
    private ResourceID mThrottle;
    /**
     * Created once and shared by all jobs; the constructor installs this one in the resource
     * subsystem, so it checks every remote file fetch there.
     */
    private GetRequestValidator mValidator = new GetRequestValidator();
    /**
     * Installed in the diff database subsystem and also called directly from notify for calls made
     * from the client side.
     */
    private AgentOperationValidator mAgentOpValidator = new AgentOperationValidator();

    /**
     * Running jobs by job ID string; an entry goes when its task completes.
     */
    private Hashtable mJobs = new Hashtable();

    // used only to read the default configuration
    private DifferenceEngine() {}

    public DifferenceEngine(Application app) throws ConfigurationException {
        super(app, CLASS_SUBSYSTEM_ID);

        // The worker limit is read only here, so a changed maxSimultaneousWorkers value has no
        // effect on an engine already built; an unreadable value aborts construction with
        // ConfigurationException.
        mThrottle = mContext.register(new Sema(getConfigMaxSimultaneousWorkers()));

        try {
            // Makes this engine reachable as DifferenceServerInterface over RPC, which is how
            // notify receives events; failure leaves no engine.
            app.getNetSubsystem().getRPC().registerService(DifferenceServerInterface.class, this);
        } catch (RPCException ex) {
            throw new ConfigurationException("diff.ERR_REGISTER_RPC_MS", ex);
        }

        try {
            // Both validators must be installed, or construction fails; a missing subsystem
            // surfaces as UnsupportedSubsystemException and is rethrown as ConfigurationException.
            app.getResourceSubsystem().setGetRequestListener(mValidator);
            app.getDiffDBSubsystem().setAgentOpListener(mAgentOpValidator);
        } catch (UnsupportedSubsystemException ex) {
            throw new ConfigurationException("diff.ERR_REGISTER_GET_REQUEST_VALIDATOR", ex);
        }
    }

    //// configuration

    protected DefaultConfiguration[] getDefaultConfiguration() {
        return sDefaultConfiguration;
    }

    protected String getConfigurationPropertyPrefix() {
        return CONFIG_PREFIX;
    }

    public int getConfigMaxSimultaneousWorkers() throws ConfigurationException {
        return getConfigurationAsInt(CONFIG_VARNAME_MAX_SIMULTANEOUS_WORKERS);
    }

    public String getSubsystemName() {
        return ROXMessageManager.messageAsString("diff.SUBSYSTEM_NAME_MS");
    }

    //// accessors used by the jobs

    ResourceID getThrottle() {
        return mThrottle;
    }

    GetRequestValidator getValidator() {
        return mValidator;
    }

    AgentOperationValidator getAgentOpValidator() {
        return mAgentOpValidator;
    }

    //// DifferenceInterface

    public DifferenceJobID diff(DifferenceSettings inSettings)
        throws RPCException, DifferenceException {
        // Checks run in this order: shutdown, null settings, permissions, validity, then host
        // preparation; the permission check throws an unchecked AccessControlException on the
        // first denied host or host set.
        if (isShuttingDown()) throw new DifferenceException("diff.SHUTDOWN_IN_PROGRESS");
        if (inSettings == null) throw new DifferenceException("diff.INVALID_DIFF_SETTINGS");

        DifferenceUtil.checkPermissions(inSettings);
        try {
            inSettings.assertValid();
        } catch (DifferenceDBException ex) {
            throw new DifferenceException("diff.INVALID_DIFF_SETTINGS", ex);
        }
        // repository to repository only reads the install database, so no agent is involved
        if (inSettings.getDiffStyle() != DifferenceSettings.DIFF_STYLE_MODEL_MODEL) {
            DifferenceUtil.checkHostsPrepped(inSettings);
        }

        // The configured lists are set on a new settings object rather than on inSettings, and
        // they are read again on every call, so a configuration change applies to jobs started
        // afterwards.
        DifferenceSettings settings = new DifferenceSettings(inSettings);
        settings.setGlobalIgnorePaths(getGlobalIgnorePaths());
        settings.setTextPaths(getConfigList(CONFIG_VARNAME_TEXT_PATHS));
        settings.setOraPaths(getConfigList(CONFIG_VARNAME_ORA_PATHS));
        settings.setXMLPaths(getConfigList(CONFIG_VARNAME_XML_PATHS));
        settings.setXMLOrderedNames(getConfigList(CONFIG_VARNAME_XML_ORDERED_NAMES));
        settings.setApachePaths(getConfigList(CONFIG_VARNAME_APACHE_PATHS));
        settings.setConfPaths(getConfigList(CONFIG_VARNAME_CONF_PATHS));
        settings.setPropertiesPaths(getConfigList(CONFIG_VARNAME_PROPERTIES_PATHS));
        settings.setZipPaths(getConfigList(CONFIG_VARNAME_ZIP_PATHS));
        DifferenceJobID jobID = DifferenceJobID.generateDifferenceJobID();

        TeamContext ctx;
        // DIFF_STYLE_MODEL_MODEL gets an MMContext and DIFF_STYLE_MODEL_INSTALL an MIContext;
        // every other style value, including an unknown one, falls to the IIContext branch.
        switch (settings.getDiffStyle()) {
        case DifferenceSettings.DIFF_STYLE_MODEL_MODEL:
            ctx = new MMContext(mContext, this, settings, jobID);
            ctx.addWorker(new MMWorker(ctx, settings));
            break;
        case DifferenceSettings.DIFF_STYLE_MODEL_INSTALL:
            ctx = new MIContext(mContext, this, settings, jobID);
            // A host set scope fans out: for a set of three hosts, three MIWorkers are added, each
            // with its own settings whose destination is one member host and whose scope is
            // DIFF_SCOPE_HOST, while the context keeps the host set settings.
            if (settings.getDiffScope() == DifferenceSettings.DIFF_SCOPE_HOSTSET) {
                SummaryHost[] hosts;
                try {
                    hosts = new HostSetID(settings.getDstHostSetID()).getAllHostsQuery().selectSummaryView();
                } catch (PersistenceManagerException ex) {
                    // A host database failure while listing the set becomes a DifferenceException;
                    // no job has been registered yet, so nothing needs undoing.
                    throw PackageInfo.createHostDB(ex);
                }
                // An empty set is refused before a job ID is recorded or a task started.
                if (hosts.length == 0) {
                    throw new DifferenceException("diff.ERR_NO_HOSTS_IN_HOSTSET");
                }
                // one worker per member host, each comparing every component on its host
                for (int i = 0; i < hosts.length; i++) {
                    DifferenceSettings s = new DifferenceSettings(settings);
                    s.setDstHostID(hosts[i].getID().toString());
                    s.setDiffScope(DifferenceSettings.DIFF_SCOPE_HOST);
                    ctx.addWorker(new MIWorker(ctx, s));
                }
            } else {
                ctx.addWorker(new MIWorker(ctx, settings));
            }
            break;
        default:
            ctx = new IIContext(mContext, this, settings, jobID);
            ctx.addWorker(new IIWorker(ctx, settings));
            break;
        }

        // Registered before the task starts so that events sent as soon as workers run find their
        // context instead of being dropped as belonging to a finished job; a failed start removes
        // the entry again.
        mJobs.put(jobID.toString(), ctx);
        try {
            startSubsystemTask(ctx);
        } catch (EllebexException ex) {
            mJobs.remove(jobID.toString());
            throw new DifferenceException(ex);
        }
        return jobID;
    }

    public boolean halt(DifferenceJobID jobID) throws RPCException, DifferenceException {
        // The task name is the job ID string, the same key diff used to start it; the result is
        // whatever stopSubsystemTask returns for that name.
        return stopSubsystemTask(jobID.toString());
    }

    public String[] getGlobalIgnorePaths() throws RPCException, DifferenceException {
        return getConfigList(CONFIG_VARNAME_GLOBAL_IGNORE_PATHS);
    }

    /**
     * A comma separated configuration value as a list of trimmed, non-empty entries.
     */
    private String[] getConfigList(String name) throws DifferenceException {
        // Every list reads through here, so a failure to read any of them reports the same
        // ignore-configuration message.
        String value;
        try {
            value = getConfigurationAsString(name);
        } catch (ConfigurationException ex) {
            throw new DifferenceException("diff.ERR_READ_IGNORE_CONFIG", ex);
        }
        Vector list = new Vector();
        // Example: " *.txt, ,*.log" splits into three pieces, the blank one is dropped and the
        // rest trimmed, giving {"*.txt", "*.log"}; a null value gives an empty array.
        String[] paths = value == null ? new String[0] : Util.splitString(value, ",");
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].trim().length() > 0) {
                list.add(paths[i].trim());
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Jobs left running by a server that went down are failed and completed.
     */
    public void enforceConsistency() throws CannotEnforceException {
        try {
            // Each job the database still marks as running is reported failed, then completed,
            // both synchronously; the report calls catch their own failures, so an exception here
            // comes from the query or ID lookups and stops the remaining jobs.
            MultiDifferenceJobQuery q = MultiDifferenceJobQuery.all();
            q.setRunningFilter(Boolean.TRUE);
            DifferenceJob[] jobs = q.select();
            for (int i = 0; i < jobs.length; i++) {
                DifferenceJobID jobID = jobs[i].getDifferenceJobID();
                DifferenceUtil.reportJobFailedSynchronous(getApplication(), jobID,
                                                          new InconsistencyFixException());
                DifferenceUtil.reportJobCompletedSynchronous(getApplication(), jobID,
                                                             jobs[i].getDifferenceSettingsID());
            }
        } catch (Exception ex) {
            throw new CannotEnforceException(new ROXMessage("diff.ERR_ENFORCING_CONSISTENCY"), ex);
        }
    }

    //// DifferenceServerInterface

    /**
     * Events with a job ID come from workers and agents and pass through their job, which drops
     * them once it has completed. Events without one are the jobs' own lifecycle events.
     */
    public void notify(DifferenceJobID inJobId, ROXEvent inEvent)
        throws RPCException, DifferenceException, DifferenceDBException {
        // A call from the client side must match an operation a worker expects from that agent for
        // this job, else DifferenceDBException stops the event; this check runs before the null
        // test, so a null job ID is checked too.
        RPCManager rpc = getApplication().getNetSubsystem().getRPC();
        if (rpc.getInvokerTransportInfo().isClientSide()) {
            mAgentOpValidator.operationInvoked(rpc.getInvokerAddress(), inJobId);
        }
        // Events without a job ID skip the job table and go straight to the notification manager.
        if (inJobId == null) {
            notify(inEvent);
            return;
        }
        // No entry means the task has completed or was never started; the event is then dropped
        // with only a debug log line.
        TeamContext ctx = (TeamContext) mJobs.get(inJobId.toString());
        if (ctx != null) {
            ctx.notify(inEvent);
        } else if (Logger.isDebugEnabled(this)) {
            Logger.debug("Rejecting event '" + inEvent + "' of finished job " + inJobId, this);
        }
    }

    void notify(ROXEvent inEvent) throws RPCException, DifferenceException {
        try {
            // Publishes through the application's notification manager; a missing notification
            // subsystem becomes a DifferenceException.
            getApplication().getNotificationManager().notify(inEvent);
        } catch (UnsupportedSubsystemException ex) {
            throw new DifferenceException("diff.ERR_MISSING_SUBSYS", ex);
        }
    }

    public void subsystemTaskComplete(String inTaskName) {
        // The task name is the job ID string, so this ends routing for the job: later events
        // carrying its ID are rejected in notify.
        mJobs.remove(inTaskName);
        super.subsystemTaskComplete(inTaskName);
    }

    //// validators

    /**
     * Counts expectations by key, since several workers may expect the same one at once.
     */
    private static class Expectations {
        /**
         * Count per key, boxed in an int[] so it can be changed in place; keys are Lists, compared
         * element by element. Example: add(k) twice then remove(k) once leaves k present; a second
         * remove deletes it, and removing an absent key does nothing.
         */
        private HashMap mCounts = new HashMap();

        synchronized void add(List key) {
            int[] n = (int[]) mCounts.get(key);
            if (n == null) {
                mCounts.put(key, new int[] {1});
            } else {
                n[0]++;
            }
        }

        synchronized void remove(List key) {
            int[] n = (int[]) mCounts.get(key);
            if (n != null && --n[0] == 0) {
                mCounts.remove(key);
            }
        }

        synchronized boolean contains(List key) {
            return mCounts.containsKey(key);
        }
    }

    /**
     * Lets an agent call back into the server (save a difference, send an event) only while a
     * worker of the given job has an operation running on that agent.
     */
    public class AgentOperationValidator implements RemoteAgentOperationListener {
        private Expectations mExpected = new Expectations();

        public void expectOperationFor(RoxAddress agent, DifferenceJobID jobID) {
            // The key is the pair agent then job ID; doneWithOperationFor must pass the same pair
            // to release this expectation.
            mExpected.add(Arrays.asList(new Object[] {agent, jobID}));
        }

        public void doneWithOperationFor(RoxAddress agent, DifferenceJobID jobID) {
            mExpected.remove(Arrays.asList(new Object[] {agent, jobID}));
        }

        public void operationInvoked(RoxAddress agent, DifferenceJobID jobID)
            throws DifferenceDBException {
            // Holds only while at least one expectation for this exact agent and job is counted;
            // calls after the last doneWithOperationFor are refused.
            if (!mExpected.contains(Arrays.asList(new Object[] {agent, jobID}))) {
                throw new DifferenceDBException("diff.INVALID_AGENT_OP_REQUEST",
                                                new Object[] {agent, jobID});
            }
        }
    }

    /**
     * Lets a destination agent fetch through the server only the source files of the batch it
     * is comparing for a job.
     */
    public class GetRequestValidator implements GetRemoteFileListener {
        private Expectations mExpected = new Expectations();

        private List key(RoxAddress dst, RoxAddress src, ObjectID jobID, String path) {
            // Key order is destination, source, job, path; expect, done and receivedRequest all
            // build keys through this method so they compare equal.
            return Arrays.asList(new Object[] {dst, src, jobID, path});
        }

        private String path(FileSpec spec) {
            // Separators are normalised to '/' so a spec written with either separator yields the
            // same key.
            return FileSpec.convertPathSeparatorToUniversal(spec.getPath()).replace('\\', '/');
        }

        public void expectGetRequestsFor(FileSpec[] specs, RoxAddress dst, RoxAddress src,
                                         DifferenceJobID jobID) {
            // Each spec adds one count, so two workers expecting the same file keep it allowed
            // until both call doneWithGetRequestsFor with the same arguments.
            for (int i = 0; i < specs.length; i++) {
                mExpected.add(key(dst, src, jobID, path(specs[i])));
            }
        }

        public void doneWithGetRequestsFor(FileSpec[] specs, RoxAddress dst, RoxAddress src,
                                           DifferenceJobID jobID) {
            for (int i = 0; i < specs.length; i++) {
                mExpected.remove(key(dst, src, jobID, path(specs[i])));
            }
        }

        public void receivedRequest(RoxAddress inRemoteHost, AbsoluteFileSpec inFullFilePath,
                                    ObjectID inChallenge)
            throws UnexpectedGetRequest {
            // The destination is whoever made the RPC call, and the challenge stands in for the
            // job ID, matching the jobID slot of the expected key.
            RoxAddress dst = getApplication().getNetSubsystem().getRPC().getInvokerAddress();
            // Directory and file name are joined without a separator added here, and the result
            // must equal the form produced by path(spec) for the request to be allowed.
            String path = inFullFilePath.getAbsDirPath().toDbase() + inFullFilePath.getFileName();
            if (!mExpected.contains(key(dst, inRemoteHost, inChallenge, path))) {
                throw new UnexpectedGetRequest("diff.INVALID_FILE_REQUEST",
                                               new Object[] {path, inRemoteHost});
            }
        }
    }
}
