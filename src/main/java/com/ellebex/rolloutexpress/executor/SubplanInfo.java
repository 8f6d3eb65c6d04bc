/*
 * Persists one subplan of a multiplan: the plan it runs, the owning task, its index, its component
 * and generated variable settings IDs, and the set of targets it covers. Targets are held only as
 * a TargetIDSet. save calls the superclass save and then rewrites this subplan's rows in
 * SubplanToTargetLinkTable, while retrieve calls the superclass retrieve and then rebuilds the set
 * from those rows. getTargets and getInitialHostIDs query by the stored IDs, so they see what is
 * persisted at call time.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetIDSet;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Mapper;

/**
 *
 * One subplan of a multiplan
 *
 *
 */


public class SubplanInfo
    extends PersistentObject
    implements RPCSerializable, HasObjectID
{
    private static final long serialVersionUID = 195075250358711719L;

    //////////////////////////////////////////////////////////////////////
    // Public Instance Methods
    //////////////////////////////////////////////////////////////////////

    //
    // Public Getters
    //

    public TaskID getTaskID() { return mTaskID; }
    public String getSubplanName() { return mSubplanName; }
    public SubplanInfoID getID() {
        return (SubplanInfoID)getObjectID();
    }
    public ExecutionPlanID getSubplanID() { return mSubplanID; }

    public Target[] getTargets()
        throws PlanExecutionException
    {
        try {
            // Queries for the targets whose IDs are in the set; a CommandException from that
            // lookup is rethrown wrapped in PlanExecutionException.
            return getTargetIDSet().getByIDsQuery().select();
        }
        catch ( CommandException ce ) {
            throw new PlanExecutionException( ce );
        }
    }
    
    /**
     * Synchronized with setTargets and loadExternalDataMS, which replace mTargets with a new set,
     * so a reader gets either the old set or the new one.
     */
    public synchronized TargetIDSet getTargetIDSet()
    {
        return mTargets;
    }

    /**
     * Not necessarily physically distinct if a given host is part of multiple
     * targets for this subplan.
     */
    public HostID[] getInitialHostIDs()
        throws PlanExecutionException
    {
        try {
            // Reads the summary view of each target and maps it to its initial host. Two targets
            // on one host give that HostID twice: targets A and B on host H yield H, H.
            SummaryTarget[] summaryTargets = getTargetIDSet()
                .getByIDsQuery()
                .selectSummaryView();

            // The mapping builds a HostID[] array, which the cast accepts. Any failure, including
            // one in the mapper, becomes PlanExecutionException.
            return (HostID[]) CollectionUtil.mapClass
                (summaryTargets,
                 HostID[].class,
                 new Target2InitialHostIDMapper());
        }
        catch ( Exception e ) {
            throw new PlanExecutionException( e );
        }
    }

    public ComponentID[] getComponentIDs() { return mComponentIDs; }

    public String toString ()
    {
        StringBuffer output = new StringBuffer ();
        output.append ( "SubplanInfo " + getID ()).append ( "\n" );
        output.append("\t").append ( "Targets:" ).append ( "\n" ).append("\t\t");
        try {
            // Each getTargets call here runs its query again. If any call throws, the target list
            // stops where it is and a single null line is appended.
            if (getTargets () != null) {
                for ( int i = 0; i  < getTargets ().length; i++ ) {
                    output.append ( getTargets() [i].toString ()).append ( "\n" );
                }
            } else {
                output.append ("null").append ( "\n" );
            }
        }
        catch ( Exception e ) {
            output.append( "null" ).append( "\n" );
        }
        return output.toString();
    }
  
  
    public GeneratedVariableSettingsID[] getGeneratedVariableSettingsIDs() {
        return mVarsettingsIDs;
    }


    //
    // Private Setters
    //

    // Replaces mTargets with the IDs of the given targets
    private synchronized void setTargets( Target[] inTargets )
    {
        // A null array leaves an empty set, not a null one, so getTargetIDSet and save can rely on
        // a set being present.
        mTargets = new TargetIDSet();
        if (null != inTargets) {
            for ( int i = 0; i < inTargets.length; i++ ) {
                mTargets.add(inTargets[i].getID());
            }
        }
    }

    private void setComponentIDs( ComponentID[] inComponentIDs) {
        mComponentIDs = inComponentIDs;
    }

    private void setGeneratedVariableSettingsIDs(GeneratedVariableSettingsID[] inVarSettingsIDs)
    {
        mVarsettingsIDs = inVarSettingsIDs;
    }

    public void save()
        throws PersistenceManagerException
    {
        // The superclass save runs before the links are reset under getID(), and both steps run
        // inside the one Transaction handed to transactMS.
        transactMS( new Transaction()
        {
            public Object execute()
                throws PersistenceManagerException
            {
                SubplanInfo.super.save();
                SubplanToTargetLinkTable.DEFAULT.resetLinks(getID(), mTargets.toIDArray(),
                                                            true );
                return null;
            }
        });
    }

    public void retrieve()
        throws PersistenceManagerException
    {
        transactMS( new Transaction()
        {
            public Object execute()
                throws PersistenceManagerException
            {
                SubplanInfo.super.retrieve();
                // Runs after the superclass retrieve and replaces whatever target set was held
                // with the one built from the link table.
                loadExternalDataMS();
                return null;
            }
        });
    }

    synchronized void loadExternalDataMS()
        throws PersistenceManagerException
    {
        // The child ID of each link whose parent is this subplan's ID is cast to TargetID; a link
        // holding another ID type throws ClassCastException.
        Link [] children = SubplanToTargetLinkTable.DEFAULT.getByParentID( getID() );
        mTargets = new TargetIDSet();
        for (int i = 0; i < children.length; i++) {
            mTargets.add((TargetID) children[i].getChildObjectID());
        }
    }

    public int getSubplanIndex() { return mSubplanIndex; }
    
    //////////////////////////////////////////////////////////////////////
    // Nested Classes
    //////////////////////////////////////////////////////////////////////

    public static class Target2InitialHostIDMapper
        implements Mapper
    {
        /**
         * Ignores the requested class. map returns whatever getInitialHostID yields, and an
         * element that is not a SummaryTarget throws ClassCastException.
         */
        public void setMappedClass(Class cls) {}
        public Object map(Object element)
            throws Exception
        {
            return ((SummaryTarget) element).getInitialHostID();
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    // Local  Methods
    //////////////////////////////////////////////////////////////////////

    public SubplanInfo() {};

    public SubplanInfo( SubplanPrompt            inPrompt,
                 GeneratedVariableSettingsID[]  ingvsIDs,
                 ComponentID[]            inCompIDs,
                 Target[]                 inTargets,
                 TaskInfo                 inTaskInfo,
                 int                      inSubplanIndex )
    {
        // A null prompt is rejected up front; a null inTaskInfo instead throws
        // NullPointerException on the next line.
        if ( inPrompt == null ) throw new IllegalArgumentException();

        setTaskID( inTaskInfo.getID() );
        // manual Prompt hookup instead of setPrompt
        mSubplanName    = inPrompt.getSubplanName();
        mSubplanID      = inPrompt.getSubplanID();
        setGeneratedVariableSettingsIDs( ingvsIDs );
        setComponentIDs( inCompIDs );
        // Only the targets' IDs are kept; the Target objects themselves are not stored.
        setTargets( inTargets );
        mSubplanIndex   = inSubplanIndex;   
    }
    
    //////////////////////////////////////////////////////////////////////
    // Local  Setters
    //////////////////////////////////////////////////////////////////////

    void setTaskID( TaskID inTaskID )
    {
        mTaskID = inTaskID;
    }
    
    //////////////////////////////////////////////////////////////////////
    // local data members
    //////////////////////////////////////////////////////////////////////

    private TaskID                  mTaskID;
    private String                  mSubplanName;
    private ExecutionPlanID         mSubplanID;
    private ComponentID[]           mComponentIDs;
    private GeneratedVariableSettingsID[] mVarsettingsIDs;
    /**
     * Starts empty, so instances built by the no-argument constructor still return a set from
     * getTargetIDSet.
     */
    private TargetIDSet               mTargets          = new TargetIDSet();
    private int                mSubplanIndex;

}
