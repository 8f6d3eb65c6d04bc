package com.ellebex.util.threads;

/**
 * Runs a task periodically, checking the flow control before and after
 * each wait.
 *
 *
 */
public abstract class RegularTaskContext extends RunnableContext
{
    //
    // Members
    //
    private long mPeriodMS;
    

    //
    // Constructors
    //
    public RegularTaskContext(String pName, Context aParent, long pPeriodMS)
    {
        super(pName, aParent);
        mPeriodMS = pPeriodMS;
    }

    protected abstract void runTask()
        throws Exception;

    protected void safeRun()
        throws Exception
    {
        // This never returns normally. It ends only when testFlow, sleep or runTask throws.
        for(;;)
        {
            testFlow();
            Thread.sleep(mPeriodMS);
            // Checked again after the sleep so that a suspend or abort raised while sleeping takes
            // effect before runTask, not a whole period later.
            testFlow();
            

            runTask();            
        }
    }

}
