package com.ellebex.rolloutexpress.command.rpcinterfaces;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Descriptor interface to an execJava command.
 */
public class ExecJavaStepDescriptor implements RPCSerializable
{
    /**
     * No-arg constructor for serializability.
     */
    private ExecJavaStepDescriptor()
    {
    }

    /**
     * Constructor
     * 
     * @param   inClasspath the classpath of the Java callout's factory class.
     * @param   inClassname the name of the Java callout's factory class.
     * @param   inArgValues a serializable object holding the values of parameters of 
     * the java callout
     * @param   inTimeout the timeout value in seconds or 0 if there is no timeout.
     * @param   inMaxSnapshotBytes the maximum data allowed for snapshoting.  This
     * will cause the data to be scaled for byte count only (i.e., the content 
     * isn't interpreted by rox at all).  Note that the scaled data will contain
     * indexing information, which might cause it to exceed this limit.  Any value
     * <=0 means no limit.
     * @param   inTaskID the id of the plan component that contains the
     * step this snapshot represents.  This plus the step ID allows the system
     * to put unique state variable values for each context that a snapshot might
     * be restored in.
     * @param   inStepID the id in context of the step this snapshot represents.
     * This plus the task ID allows the system to put unique state variable values
     * for each context that a snapshot might be restored in.
     * @param   inTargetID the id of the target entity that the active component
     * this step is in is being applied to.  This plus the task ID and step 
     * ID allow the system to put unique state variable values for each context that
     * a snapshot might be restored in.
     */
    public ExecJavaStepDescriptor(String inClasspath, String inClassname, VariableSettingsSource inArgValues, long inTimeout,
                                  int inMaxSnapshotBytes, TaskID inTaskID,
                                  StepID inStepID, TargetID inTargetID)
    {
        // Values are stored as given, without validation. The private no-arg constructor leaves
        // every field null or 0 for deserialization.
        mClasspath = inClasspath;
        mClassname = inClassname;
        mArgValues = inArgValues;
        // Seconds, where 0 means no timeout.
        mTimeout = inTimeout;
        // Any value <= 0 means no limit. The scaled data may still exceed a positive limit because
        // of the indexing it carries.
        mMaxSnapshotBytes = inMaxSnapshotBytes;
        // Task, step and target IDs together key the state variables. All three are needed to keep
        // snapshot contexts distinct.
        mTaskID = inTaskID;
        mStepID = inStepID;
        mTargetID = inTargetID;
    }

    /**
     * Sets the run level of the step
     * 
     * @param   inRunLevel the run level
     */
    public void setRunLevel(RunLevel inRunLevel)
    {
        // The run level is not a constructor argument, so it stays null until this is called.
        mRunLevel = inRunLevel;
    }
    
    /**
     * @return   The class path that this callout's classes live on.
     */
    public String getClasspath()
    {
        return mClasspath;
    }

    /**
     * @return   The factory name that this callout should try to load the factory from.
     */
    public String getFactoryName()
    {
        // Returns the value passed as inClassname.
        return mClassname;
    }

    /**
     * @return   Get the parameter values of the callout
     */
    public VariableSettingsSource getArgValues()
    {
        return mArgValues;
    }
    
    /**
     * @return the timeout value in seconds or 0 if there is no timeout.
     */
    public long getTimeoutSeconds()
    {
        return mTimeout;
    }

    /**
     * @return Gets the maximum size that sticky data can be inorder to scale it for
     * storage.
     */
    public int getMaxSnapshotBytes()
    {
        return mMaxSnapshotBytes;
    }
    
    /**
     * @return Gets the run level of the step, or null if none has been set.
     */
    public RunLevel getRunLevel()
    {
        return mRunLevel;
    }
    
    /**
     * @return TaskID the id of the component that owns the step from which this
     * descriptor is built.
     */    
    public TaskID getTaskID()
    {
        return mTaskID;
    }

    /**
     * @return StepID the id of the step from which this descriptor is built in 
     * the context of it's enclosing component.
     */    
    public StepID getStepID()
    {
        return mStepID;
    }
    
    /**
     * @return return the ID of the target entity the active component the step
     * from which this descriptor is built is being applied to.
     */
    public TargetID getTargetID()
    {
        return mTargetID;
    }
    

    private String mClasspath;
    private String mClassname;
    private VariableSettingsSource  mArgValues;
    private long mTimeout;
    private int mMaxSnapshotBytes;
    private RunLevel mRunLevel;
    private TaskID mTaskID;
    private StepID mStepID;
    private TargetID mTargetID;
}
