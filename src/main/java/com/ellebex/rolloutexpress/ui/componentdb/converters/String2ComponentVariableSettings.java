/*
 * Turns a text reference into a ComponentVariableSettings object. convert trims the input and
 * picks a route by prefix: "NM:" goes to convertByName, while "ID:" or no prefix goes to
 * convertByID. The ID route builds and checks an ID through String2ComponentVariableSettingsID,
 * then fetches the settings through ComponentVariableSettingsID2ComponentVariableSettings. The
 * name route parses a component name, an optional version and a settings name, resolves an
 * optional folder and the component, then selects the named settings.
 */
package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

import java.util.StringTokenizer;

public class String2ComponentVariableSettings
    implements Converter, Prefixes
{
    /*
    /////////////////////////////////////////////////////////////////////////
    //
    //  Public Class Methods
    //
    /////////////////////////////////////////////////////////////////////////
    */

    public static ComponentVariableSettings convert(String src)
        throws PersistenceManagerException, RPCException
    {
        // Trimming comes before the prefix tests so leading whitespace cannot hide a prefix; the
        // text left after a prefix is not trimmed again.
        src = src.trim();

        if (src.startsWith ("NM:")) {
            src = src.substring("NM:".length());
            return convertByName (src);
        }

        if (src.startsWith("ID:")) {
            src = src.substring("ID:".length());
        }
        // Any input without the name prefix is treated as an ID, so the "ID:" prefix is optional.
        return convertByID(src);
    }

    /**
     * Converts a String which represents the ID of the object to its
     * object representation.
     *
     * @param ID the id to convert.
     *
     * @return the corresponding object representation.
     *
     * @throws PersistenceManagerException if there was an error trying to
     *      perform the conversion.
     * @throws RPCException if there was an error trying to perform the
     *      conversion.
     */
    public static ComponentVariableSettings convertByID(String ID)
        throws RPCException, PersistenceManagerException
    {
        // String2ComponentVariableSettingsID.convertByID also runs
        // ComponentVariableSettingsID2ComponentVariableSettings once and drops the result, so on
        // this route the same lookup is made twice.
        ComponentVariableSettingsID id = String2ComponentVariableSettingsID
                .convertByID(ID);

        return ComponentVariableSettingsID2ComponentVariableSettings
                .convert(id);
    }

    public static ComponentVariableSettings convertByName(String name)
        throws PersistenceManagerException, RPCException
    {
        // StringTokenizer skips empty tokens, so "apps/web:1.2:prod" yields three tokens, while
        // "web::prod" yields only two and is read as having no version.
        StringTokenizer tokens = new StringTokenizer(name,
                String.valueOf(TOKEN_SEPARATOR));

        int numtokens = tokens.countTokens();

        // Only two or three tokens are accepted; any other count is handed to
        // PackageInfo.throwIllegalVarSettingsName.
        if ((numtokens <= 1) || (numtokens > 3)) {
            PackageInfo.throwIllegalVarSettingsName(name);
        }

        String compName = tokens.nextToken();
        String version;
        String varSettingsName;

        if (numtokens == 2) {
            version = null;
            varSettingsName = tokens.nextToken();
        } else {
            version = tokens.nextToken();
            varSettingsName = tokens.nextToken();
        }

        // determine if a folder was specified
        FolderID folderID;
        // The last "/" splits the folder path from the component name: "apps/web" gives the folder
        // path "apps/" (slash kept) and the name "web". With no slash, folderID stays null rather
        // than being set to a root folder.
        int sepNdx = compName.lastIndexOf ("/");

        if (sepNdx == -1) {
            folderID = null;
        } else {
            // get the folder
            folderID = SingleFolderQuery.byPath(
                    compName.substring(0, sepNdx + 1))
                    .selectSummaryView().getID();
            compName = compName.substring (sepNdx + 1);
        }

        SummaryComponent comp =
            SingleComponentQuery.byName(folderID, compName, version)
            .selectSummaryView();

        // The settings are found by name through a query on the component's ID.
        return comp.getID().getVariableSettingsQuery(varSettingsName).select();
    }

    /*
    /////////////////////////////////////////////////////////////////////////
    //
    //  Class Constants
    //
    /////////////////////////////////////////////////////////////////////////
    */

    public static final char TOKEN_SEPARATOR = ':';
}
