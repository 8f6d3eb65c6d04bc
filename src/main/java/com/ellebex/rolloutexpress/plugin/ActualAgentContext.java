package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.sun.n1.sps.plugin.execjava.ActualExecJavaContext;

import java.io.PrintStream;

/**
 * The agent implementation of the <code>ExecJavaContext</code> interface.  This
 * subclass is passed to the executed java object and will contain information
 * regarding the current step being executed.
 *
 */
public class ActualAgentContext extends AgentContext implements ActualExecJavaContext
{
    /**
     * The <code>PrintStream</code> for information output.
     */
    private PrintStream mInfoPrintStream;

    /**
     * The <code>PrintStream</code> for error (and warning) output.
     */
    private PrintStream mErrorPrintStream;

    /**
     * The <code>FixedSizeByteArrayOutputStream</code> for information output.
     * This is for catching the 'last <code>size</code> bytes' of output that
     * shows in the Admin GUI.
     *
     * This may be a little confusing, because this object is actually
     * the underlying stream that is written to by the <code>PrintStream</code>
     * <code>mInfoPrintStream</code>.
     *
     * They are both mirrors of each other, but maintain different types of
     * information.
     */
    private FixedSizeByteArrayOutputStream mInfoStream;

    /**
     * The <code>FixedSizeByteArrayOutputStream</code> for error output.
     * This is for catching the 'last <code>size</code> bytes' of output that
     * shows in the Admin GUI.
     *
     * This may be a little confusing, because this object is actually
     * the underlying stream that is written to by the <code>PrintStream</code>
     * <code>mErrorPrintStream</code>.
     *
     * They are both mirrors of each other, but maintain different types of
     * information.
     */
    private FixedSizeByteArrayOutputStream mErrorStream;

    /**
     * The maximum size to keep.
     */
    private final int mMaxStreamSize;

    /**
     * The default ctor.
     *
     * @param   inArgs  to variables for the plugin to use.
     * @param   inMaxStreamSize   Max number of bytes to hold for both 
     *                  streams.
     */
    ActualAgentContext( VariableSettingsSource inArgs, int inMaxStreamSize )
    {
        super( inArgs );

        // A size of 0 makes getCurrentOutput report output as suppressed rather than return any of
        // it.
        mMaxStreamSize = inMaxStreamSize;
    }

    /********************************************************
    ************ PUBLIC STREAM ACCESSORS *******************/
    /**
     * Gets the <code>PrintStream</code> to be used for information
     * output.
     *
     * @return  the <code>PrintStream</code> to be used for information
     *          output.
     */
    public PrintStream getInfoStream()
    {
        // Created lazily. If no one ever asks for it, mInfoStream stays null and getCurrentOutput
        // reports no info output.
        if ( mInfoPrintStream == null )
        {
            mInfoStream = new FixedSizeByteArrayOutputStream(mMaxStreamSize);
            
            // Writes go into the fixed-size buffer, which keeps only the last mMaxStreamSize
            // bytes.
            mInfoPrintStream = new PrintStream( mInfoStream );
        }

        return mInfoPrintStream;
    }

    /**
     * Gets the <code>PrintStream</code> to be used for error (and warning)
     * output.
     *
     * @return  the <code>PrintStream</code> to be used for error (and
     *          warning) output.
     */
    public PrintStream getErrorStream()
    {
        if ( mErrorPrintStream == null )
        {
            mErrorStream = new FixedSizeByteArrayOutputStream(mMaxStreamSize);

            mErrorPrintStream = new PrintStream( mErrorStream );
        }

        return mErrorPrintStream;
    }


    /********************************************************
    ************ PUBLIC RESULT BUILDUP METHODS *************/
    /**
     * Consolidates the output collected by this class and creates and
     * <code>ExecNativeOutput</code> object to be returned to the server.
     *
     * @param   inTaskID    used for consolidating the output.
     * @param   inTargetID  used for consolidating the output.
     * @param   inStepID    used for consolidating the output.
     *
     * @return  the consolidated output.
     */
    ExecNativeOutput getCurrentOutput( TaskID inTaskID, TargetID inTargetID,
                                       StepID inStepID )
    {
        String  info = null;
        int     outIdx = 0;

        String  error = null;
        int     errIdx = 0;

        boolean wasNoOutput = false;
        boolean wasNoError = false;

        String noInfo = 
            new ROXMessage("cmd.MSG_EJAVA_NO_INFO_OUTPUT").getMessageString();
        String noError = 
            new ROXMessage("cmd.MSG_EJAVA_NO_ERROR_OUTPUT").getMessageString();

        // 1st, flush the print streams, if in use.
        if ( mInfoPrintStream != null )
        {
            // Flushed before the buffers are read, so bytes still held in the PrintStream are
            // included.
            mInfoPrintStream.flush();
        }
        
        if ( mErrorPrintStream != null )
        {
            mErrorPrintStream.flush();
        }

        // now, check for any suppressed data
        if ( mMaxStreamSize == 0 )
        {
            // for this case, our prewritten message goes in the output
            wasNoOutput = true;
            // Nothing is retained when the size is 0. getTotalSize still counts what was written,
            // which separates "suppressed" from "none". Both flags are set in either case.
            wasNoError = true;
            
            String suppressedMsg = 
                new ROXMessage("cmd.MSG_EJAVA_SUPPRESSED_OUTPUT").getMessageString();
            
            if ( (mInfoStream != null) &&
                 (mInfoStream.getTotalSize() != 0) )
                info = suppressedMsg;
            else
                info = noInfo;
            
            if ( (mErrorStream != null) &&
                 (mErrorStream.getTotalSize() != 0) )
                error = suppressedMsg;
            else
                error = noError;
        }
        else
        {
            // What can we keep?
            if ( mInfoStream != null )
            {
                // Decoded with the platform default charset.
                info = new String( mInfoStream.toByteArray() );
                // This is the count of bytes dropped from the front. With 1500 bytes written and a
                // limit of 1000, outIdx is 500; at or under the limit it is 0.
                outIdx = Math.max( 0, mInfoStream.getTotalSize() - mMaxStreamSize );
            }
            
            if ( mErrorStream != null )
            {
                error = new String( mErrorStream.toByteArray() );
                errIdx = Math.max( 0, mErrorStream.getTotalSize() - mMaxStreamSize );
            }

            // A stream that was opened but never written counts as no output.
            if ( (info == null) ||
                 (info.length() == 0) )
            {
                info = noInfo;
                wasNoOutput = true;
            }
            
            if ( (error == null) ||
                 (error.length() == 0) )
            {
                error = noError;
                wasNoError = true;
            }
        }

        // now: consolidate
        //
        return new ExecNativeOutput( inTaskID, inTargetID, inStepID,
                                     info, outIdx, 
                                     error, errIdx, 
                                     null, wasNoOutput, wasNoError );
    }

    /**
     * Appends the specified exception to the collection
     * streams.  Typically called when an exception is thrown by the
     * executed java object.
     *
     * @param   inE the exception to append.
     */
    void appendError( ExecutionException inE )
    {
        // A null exception is ignored. Otherwise the trace goes to the error stream, which is
        // created if needed, so it shows up in getCurrentOutput.
        if ( inE != null )
        {
            // for information purposes...
            inE.printStackTrace( getErrorStream() );
        }
    }
}
