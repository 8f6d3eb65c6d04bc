package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converter to convert a String to a ComponentID object.
 *
 */
public class String2ComponentID
    implements Converter, Prefixes
{

    /**
     * Converts the given prefixed ID string into a ComponentID object.
     *
     * <p>Recognized prefixes are NM: (Name) and ID:.  If the string is
     * not prefixed, the string is assumed to be an ID string.
     */
    public static ComponentID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        ComponentID result;

        // trim all whitespace from beginning and end
        src = src.trim();

        // Same prefix rules as String2Component. A case-sensitive NM: selects name lookup;
        // anything else is an ID, with ID: stripped if present.
        if (src.startsWith("NM:"))
        {
            // we've got a name-based prefix
            src = src.substring("NM:".length());
            result = convertByName(src);
        }
        else
        {
            // we know we've got an ID, so strip its prefix
            if (src.startsWith("ID:"))
                src = src.substring("ID:".length());
            result = convertByID(src);
        }
        return(result);
    }

    /**
     * Converts the ID portion of the given prefixed ID string into a
     * ComponentID object.
     */
    public static ComponentID convertByID(String ID)
        throws PersistenceManagerException, RPCException
    {
        // The component is loaded only to check that the ID exists and is then discarded, so each
        // call costs one query.
        ComponentID id = new ComponentID(ID);
        // force a load to verify the id exists...
        ComponentID2Component.convert(id);
        return(id);
    }

    /**
     * Converts the name portion of the given prefixed ID string into a
     * ComponentID object.  The name may optionally be fully qualified with the
     * path to the folder.  The format of the name string is:<p>
     *
     *   [Path] Name [Delimiter Version]
     *
     * <p>i.e.
     * <code>
     * <pre>
     * &quot;/fooFolder/barcomp&quot;     // unspecified version
     * &quot;/fooFolder/barcomp:1.0.0&quot; // with version
     * &quot;barcomp&quot;                   // default folder
     * &quot;barcomp:2.0.0&quot;             // default folder
     * </pre>
     * </code>
     */
    public static ComponentID convertByName(String componentName)
        throws PersistenceManagerException, RPCException
    {
        // Name lookup loads the full component and then reads its ID, so this path also queries
        // the store.
        Component component = String2Component.convertByName(componentName);
        return(Component2ComponentID.convert(component));
    }
}
