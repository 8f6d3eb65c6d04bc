package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXEventListener;
import com.ellebex.rolloutexpress.event.ROXNotificationRule;

/**
 * Runtime rule built from RuleMetaData. An event matches only if every criterion accepts it, and a
 * notified event is passed to every action.
 */
class Rule implements ROXNotificationRule, ROXEventListener
{
    public Rule(ActionFactory actionFactory,
                CriteriaFactory criteriaFactory,
                RuleMetaData  metaData)
    {
        // The flag is copied once. Later changes to metaData's active flag do not reach this rule.
        setIsActive(metaData.isActive());
        // Must come before toAction, which hands getMetaData() to each new action. Reversed, the
        // actions would get null.
        setMetaData(metaData);
        // A null actions or criteria array throws NullPointerException during construction.
        setActions(toAction(metaData.getActions(), actionFactory));
        setCriteria(toCriteria(metaData.getCriteria(), criteriaFactory));
    }

    //
    // isActive
    //
    private boolean mIsActive;

    /**
     * Returns a value indicating if this rule is active
     * (enabled for publishing notifications).
     *
     * @return <code>true</code> if this rule is currently emitting
     * notifications; <code>false</code> otherwise.
     **/
    public boolean isActive()
    {
        return mIsActive;
    }

    private void setIsActive(boolean isActive)
    {
        mIsActive = isActive;
    }

    //
    // RuleMetaData
    //
    private RuleMetaData mMetaData;

    private RuleMetaData getMetaData()
    {
        return mMetaData;
    }

    private void setMetaData(RuleMetaData metaData)
    {
        mMetaData = metaData;
    }

    //
    // Action
    //
    private Action[] toAction(ActionMetaData[] metaData,
                              ActionFactory actionFactory)
    {
        Action[] actions = new Action[metaData.length];
        for (int i = 0; i < metaData.length; i++)
        {
            actions[i] = actionFactory.newAction(metaData[i], getMetaData());
        }
        return actions;
    }

    private Action[] mActions;

    public Action[] getActions()
    {
        return mActions;
    }

    private void setActions(Action[] actions)
    {
        mActions = actions;
    }

    //
    // Criteria
    //
    private Criteria[] toCriteria(CriteriaMetaData[] metaData,
                                  CriteriaFactory criteriaFactory)
    {
        Criteria[] criteria = new Criteria[metaData.length];
        for (int i = 0; i < metaData.length; i++)
        {
            criteria[i] = criteriaFactory.newCriteria(metaData[i]);
        }
        return criteria;
    }

    private Criteria[] mCriteria;

    public Criteria[] getCriteria()
    {
        return mCriteria;
    }

    private void setCriteria(Criteria[] criteria)
    {
        mCriteria = criteria;
    }

    //
    // Watch -- this bit implements the ROXNotificationRule interface
    // using Criteria and Action objects to implement the actual
    // logic.
    //

    /**
     * Returns a value indicating if the specified event is interesting
     * to this rule.
     *
     * @param event the event in question.
     * @return <code>true</code> if the specified event should generate
     * a notification; <code>false</code> if it should be ommitted.
     **/
    public boolean isInteresting(ROXEvent event)
    {
        // An inactive rule matches nothing.
        if (!isActive()) return false;

        Criteria[] criteria = getCriteria();
        // Criteria are ANDed and the first rejection stops the loop. An empty array matches every
        // event while the rule is active.
        for (int i = 0; i < criteria.length; i++)
        {
            if (!criteria[i].isInteresting(event)) return false;
        }
        return true;
    }

    /**
     * Notifies the listener that an event has occured that can be
     * interpreted by this rule.
     *
     * @param event The event that occurred.
     **/
    public void eventHappened(ROXEvent event)
    {
        // Runs the actions in array order without checking isActive or isInteresting.
        Action[] actions = getActions();
        for (int i = 0; i < actions.length; i++)
        {
            actions[i].eventHappened(event);
        }
    }
}
