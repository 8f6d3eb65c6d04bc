/*
 * Carries one step's status for RPC transfer: its StepInfo, the TaskStatusBean it belongs to and,
 * optionally, captured native output. Failure, ordering and equality all come from the StepInfo
 * alone, so beans with equal StepInfo compare and test equal whatever their task or output. The
 * nested comparator looks only at the step map.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Comparator;

/**
 * Provides status information for a step.
 *
 *
 */

public class StepStatusBean
    implements RPCSerializable, PlanExecutorMessages
{
    //////////////////////////////
    // instance methods and members
    //////////////////////////////

    //
    // Public instance methods
    //

    public TaskStatusBean getTaskStatusBean() { return mTaskStatusBean; }
    public StepInfo getStepInfo() { return mStepInfo; }

    public ExecNativeOutput getExecNativeOutput() {
        return mExecNativeOutput;
    }

    //---------
    // I get used a lot as a sort of utility method
    public boolean getStepFailed()
    {
        // A step counts as failed only when its severity is exactly ROXEvent.ERROR, so a warning
        // reports false. A bean with no StepInfo throws NullPointerException here.
        return getStepInfo().getSeverity() == ROXEvent.ERROR;
    }

    //
    // Protected instance methods
    //

    // setters
    protected void setExecNativeOutput(ExecNativeOutput inExecNativeOutput) {
        mExecNativeOutput = inExecNativeOutput;
    }
    
    /**
     * This setter and setStepInfo both reject null with NullPointerException, which is how the
     * constructors require their arguments; the output setter accepts null.
     */
    protected void setTaskStatusBean( TaskStatusBean inTaskStatusBean )
    {
        if ( null == inTaskStatusBean )
            throw new NullPointerException();
        mTaskStatusBean = inTaskStatusBean;
    }

    protected void setStepInfo( StepInfo inStepInfo )
    {
        if ( null == inStepInfo )
            throw new NullPointerException();
        mStepInfo = inStepInfo;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( super.toString() ).append( "\n" );
        buf.append( getStepInfo() );
        return buf.toString();
    }

    //
    // Objectable Boilerplate
    //

    public int compareTo( Object inObj )
    {
        // A null argument sorts before this bean. A bean without StepInfo sorts before one that
        // has it and ties with another without it. Otherwise the StepInfo ordering decides. An
        // argument that is not a StepStatusBean throws ClassCastException.
        if ( null == inObj )
            return 1;
        
        StepStatusBean rhs = (StepStatusBean) inObj;

        if ( null == this.getStepInfo() )
            return rhs.getStepInfo() == null ?  0 : -1;

        return this.getStepInfo().compareTo( rhs.getStepInfo() );
    }

    public boolean equals( Object inObj )
    {
        try
        {
            // Casting a non-StepStatusBean throws ClassCastException, and reading the StepInfo of
            // a null argument throws NullPointerException; both catches turn these into false.
            StepStatusBean rhs = (StepStatusBean) inObj;
            if ( this.getStepInfo() == null ) return rhs.getStepInfo() == null;
            return this.getStepInfo().equals( rhs.getStepInfo() );
        }
        catch ( ClassCastException cce )
        {
            return false;
        }
        catch ( NullPointerException npe )
        {
            return false;
        }
    }

    //////////////////////////////
    // static inner classes, static methods and members
    //////////////////////////////

    
    static class StepMapOnlyComparator implements Comparator
    {
        public boolean equals( Object other )
            {
                return other instanceof StepMapOnlyComparator;
            }

        /**
         * @param lhs a StepStatusBean
         * @param rhs a StepStatusBean
         * @return a primitive int as if you subtracted this from that
         */
        public int compare(Object lhs, Object rhs)
            {
                StepStatusBean leftBean = (StepStatusBean)lhs;
                StepStatusBean rightBean = (StepStatusBean)rhs;
                
                // Only the step map values count, so beans for different targets with the same
                // step map tie. Step maps 3 and 5 give -1, and 5 and 3 give 1. A bean without
                // StepInfo throws NullPointerException.
                if (leftBean.getStepInfo().getStepMap()
                    == rightBean.getStepInfo().getStepMap()) {
                    return 0;
                } else {
                    return leftBean.getStepInfo().getStepMap() <
                        rightBean.getStepInfo().getStepMap() ? -1 : 1;
                }
            }
    }
        
    static final StepMapOnlyComparator STEPMAPCOMPARATOR =
        new StepMapOnlyComparator();
    
    
    //////////////////////////////
    // local methods
    //////////////////////////////

    // Constructor for RPC and other bare-bones needs.
    private StepStatusBean() {}

    public StepStatusBean( TaskStatusBean inTaskStatusBean,
                           StepInfo inStepInfo )
    {
        setTaskStatusBean( inTaskStatusBean );
        setStepInfo( inStepInfo );
    }

    /**
     * Leaves the task status bean unset, so getTaskStatusBean returns null for beans built this
     * way.
     */
    public StepStatusBean( StepInfo inStepInfo )
    {
        setStepInfo( inStepInfo );
    }

    //////////////////////////////
    // local members
    //////////////////////////////
    
    private TaskStatusBean  mTaskStatusBean;
    private StepInfo        mStepInfo;
    private ExecNativeOutput        mExecNativeOutput;
}
