package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;

/**
 * This interface represents the basic attributes required to describe a
 * {@link SummaryComponent}.  It can be used with ID/Value maps.
 * Basically, it out-of-the-box-enabled certain methods such as
 * {@link ValueFilterBean}.
 *
 */
public interface ComponentInterface {

    /**
     * Returns an instance of the actual component represented
     * by this bean.
     *
     * @return the component represented by this bean.
     */
    public SummaryComponent getComponent();
     /**
     * Sets the id of the component represented by this bean.
     *
     * @param inComponentID the component id.
     * @throws NullPointerException if inComponentID is <code>null</code>.
     */
    public void    setComponentID(ComponentID inComponentID);


    /**
     * Gets the id of the component represented by this bean. In ComponentBean it stays null until
     * an id is set or taken from a component, and a failed lookup keeps it.
     */
    public ComponentID getComponentID();
}
