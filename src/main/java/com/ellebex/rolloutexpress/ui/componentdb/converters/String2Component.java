package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converter to convert a String to a Component object.
 *
 */
public class String2Component
    implements Converter, Prefixes
{
    // the character that separates the name from the version.
    public static final char VERSION_SEPARATOR = ':';

    /**
     * Converts the given prefixed ID string into a Component object.
     *
     * <p>Recognized prefixes are NM: (Name) and ID:.  If the string is
     * not prefixed, the string is assumed to be an ID string.
     */
    public static Component convert(String src)
        throws PersistenceManagerException, RPCException
    {
        Component result;

        // trim all whitespace from beginning and end
        src = src.trim();

        // The prefix test is case-sensitive and runs after trimming, so "nm:x" is not read as a
        // name and falls through to the ID path.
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
            // Anything without NM:, including an unprefixed string, is treated as an ID; the ID:
            // prefix is optional.
            result = convertByID(src);
        }
        return(result);
    }

    /**
     * Converts the ID portion of the given prefixed ID string into a
     * Component object.
     */
    public static Component convertByID(String ID)
        throws PersistenceManagerException, RPCException
    {
        // This first loads the component to check that the ID exists, then the next line loads it
        // again, so this path queries twice.
        ComponentID componentID = String2ComponentID.convertByID(ID);
        return(ComponentID2Component.convert(componentID));
    }

    /**
     * Converts the name portion of the given prefixed ID string into a
     * Component object.  The name may optionally be fully qualified with the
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
    public static Component convertByName(String componentName)
        throws PersistenceManagerException, RPCException
    {
        String name;
        String version;
        FolderID folderID;

        // test for a :<version>
        int sepNdx = componentName.indexOf(VERSION_SEPARATOR);
        // Splits at the first ':', so everything after it is the version. For example,
        // "/f/barcomp:1.0:x" gives name "/f/barcomp" and version "1.0:x".
        if (sepNdx == -1)
        {
            version = null;
            name = componentName;
        }
        else
        {
            version = componentName.substring(sepNdx+1);
            name = componentName.substring(0, sepNdx);
        }

        // determine if there is a path prefix
        sepNdx = name.lastIndexOf("/");
        if (sepNdx == -1)
        {
            // A bare name with no '/' leaves the folder ID null.
            folderID = null;
        }
        else
        {
            // The folder path keeps its trailing slash. For example, "/fooFolder/barcomp" queries
            // folder "/fooFolder/" and name "barcomp".
            SingleFolderQuery sfq =
                SingleFolderQuery.byPath(name.substring(0, sepNdx + 1));
            folderID = sfq.selectSummaryView().getID();
            name = name.substring(sepNdx + 1);
        }

        // version is null when no separator was given.
        return(SingleComponentQuery.byName(folderID, name, version).select());
    }
}
