/*
 * Carries what is needed to prompt for one simple subplan's runtime values before a plan runs: the
 * subplan's name and plan ID, the target hosts chosen for it, its component selectors and an
 * optional host-set limit. The convenience constructor copies the name, ID and host-set limit from
 * a CompiledSimpleSubplan but leaves targets null, so they must be filled in through
 * setInitialTargets. TaskDescriptor.validate rejects any prompt whose targets are null or empty.
 * After construction the selector array is never null, so the selector accessors need no null
 * check.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;

/**
 * The SubplanPrompt class contains information needed when prompting for
 * plan execution runtime values.
 *
 */
public class SubplanPrompt implements RPCSerializable {
    //
    // Private Members
    //
    private String           mSubplanName;

    private ExecutionPlanID  mSubplanID;

    private HostID[]         mTargets;

    private ComponentSelector[] mCompSelectors;

    private String           mLimitToHostSet;

    //
    // Constructor
    //

    private SubplanPrompt()
    {

        // Keeps the selector array non-null even for an instance built without arguments, so
        // getNumComponentSelectors returns 0 instead of failing.
        mCompSelectors = new ComponentSelector[0];

    }

    public SubplanPrompt(CompiledSimpleSubplan inSubplan,
                         ComponentSelector[]   inCompSelectors)
    {
        // Targets start as null here; setInitialTargets must supply at least one host before the
        // owning TaskDescriptor passes validate.
        this(inSubplan.getName(),
             inSubplan.getSubplanPlanID(),
             null,          // Initialize targets to null for now
             inCompSelectors);

        // Runs after the delegated constructor has cleared the limit to null, so the subplan's own
        // host-set limit replaces it.
        setLimitToHostSet(inSubplan.getPlanData().getLimitToHostSet());
    }

    public SubplanPrompt(String               inSubplanName,
                         ExecutionPlanID      inPlanID,
                         HostID[]             inTargets,
                         ComponentSelector[]  inCompSelectors)
    {

        mSubplanName  = inSubplanName;
        mSubplanID    = inPlanID;

        // set the target hosts to the given targets
        //
        setInitialTargets(inTargets);

        setLimitToHostSet(null);

        // A null selector array becomes an empty one; a non-null array is stored as given.
        mCompSelectors = (inCompSelectors == null)
            ? new ComponentSelector[0]
            : inCompSelectors;
    }


    //
    // Public Methods
    //

    public String getSubplanName()
    {

        return mSubplanName;

    }


    public ExecutionPlanID getSubplanID()
    {

        return mSubplanID;

    }


    public HostID[] getTargets()
    {

        return mTargets;

    }


    public int getNumComponentSelectors()
    {

        return mCompSelectors.length;

    }


    public ComponentSelector getComponentSelector(int inCompNum)
    {

        // There is no bounds check: inCompNum must lie in 0 to getNumComponentSelectors() - 1, or
        // an ArrayIndexOutOfBoundsException results.
        return mCompSelectors[inCompNum];

    }

    public String getLimitToHostSet()
    {

        return mLimitToHostSet;

    }

    public void setInitialTargets(HostID[] inTargets)
    {
        mTargets = inTargets;
    }

    private void setLimitToHostSet(String inLimit)
    {
        mLimitToHostSet = inLimit;
    }

    public String toString ()
    {
        StringBuffer lOut = new StringBuffer();

        lOut.append("{ subName: ");
        lOut.append(mSubplanName);
        lOut.append(" with targets: [");
        lOut.append(Util.getStringFromArray(mTargets,","));
        lOut.append("] }");
        lOut.append("{ compSelectors: ").append(CollectionUtil.toString(mCompSelectors)).append("}");
        return lOut.toString();
    }

}// End Class SubplanPrompt
