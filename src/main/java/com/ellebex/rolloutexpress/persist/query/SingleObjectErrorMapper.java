/*
 * Builds the messages for a single-object lookup that found no rows or too many. Each message
 * takes its code from an overridable method and its arguments from getArgs. By default the only
 * argument is the display name of the table's Java class; subclasses swap the codes and add
 * arguments such as an ID or a name.
 */
package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

public class SingleObjectErrorMapper implements RPCSerializable, Messages
{
    /**
     * Protected, so only subclasses and DEFAULT create instances.
     */
    protected SingleObjectErrorMapper()
    {
    }
    
    public ROXMessage getNoResultsFoundMessage(Table t)
    {
        return getMessage(getNoResultsFoundCode(), t);
    }

    public ROXMessage getTooManyResultsFoundMessage(Table t)
    {
        return getMessage(getTooManyResultsFoundCode(), t);
    }

    protected String getNoResultsFoundCode()
    {
        return "pm.NO_OBJECTS_FOUND";
    }

    protected String getTooManyResultsFoundCode()
    {
        return "pm.TOO_MANY_OBJECTS_FOUND";
    }
    private ROXMessage getMessage(String code, Table t)
    {
        ROXMessage objectName =
            PersistenceManager.getObjectName(t.getJavaClass());

        return new ROXMessage(code, getArgs(objectName));
    }
    protected Object[] getArgs(ROXMessage objectName)
    {
        return new Object[] {objectName};
    }
    /**
     * Shared mapper for lookups that need no codes or arguments of their own.
     */
    public static final SingleObjectErrorMapper DEFAULT =
        new SingleObjectErrorMapper();
}
