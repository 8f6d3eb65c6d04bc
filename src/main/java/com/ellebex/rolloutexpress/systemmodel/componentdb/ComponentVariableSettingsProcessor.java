/*
 * Turns query results into complete views of component variable settings. getResults maps the
 * results first, and mapObject replaces each ComponentVariableSettingsImpl with the view from
 * getCompleteViewMS.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

class ComponentVariableSettingsProcessor extends BeanProcessor
{
    ComponentVariableSettingsProcessor(Table table, boolean isSingleResult)
    {
        super(table, isSingleResult);
    }

    private ComponentVariableSettingsProcessor() { }

    /**
     * @returns a vector of the ComponentVariableSettings objects found in the query
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        mapResults();
        return super.getResults();
    }

    /**
     * @see BeanProcessor#mapObject
     */
    protected Object mapObject(Object object)
        throws PersistenceManagerException
    {
        // getCompleteViewMS loads the component by id only when it is not already set on the bean.
        return ((ComponentVariableSettingsImpl)object).getCompleteViewMS();
    }
}
