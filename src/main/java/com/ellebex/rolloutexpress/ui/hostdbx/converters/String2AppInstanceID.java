package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

import java.text.ParseException;

/**
 * Converts an <code>AppInstance</code> described in the
 * <code>String</code> format, described below, to an
 * <code>AppInstanceID</code>.
 *
 * <p>
 * This converter takes strings of the following formats:
 *
 * <pre>
 *   &quot;NM:<em>HostName:ApptypeName</em>&quot;
 *   or
 *     &quot;ID:<em>AppInstanceIDString</em>&quot;
 *     or
 *   &quot;<em>AppInstanceIDString</em>&quot;
 * </pre>.
 *
 * <p>
 * Every form of input causes a database look-up to validate the
 * value by name or id.
 *
 */
public class String2AppInstanceID
    implements Converter, Prefixes
{
    /**
     * Convert an AppInstance described in a <code>String</code> format, to a
     * real <code>AppInstanceID</code> instance.
     * <em>This can result in a round trip to the server.</em>
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static AppInstanceID convert (String src)
        throws PersistenceManagerException, RPCException, ParseException
    {
        // Prefix handling is the same as in String2AppInstance.convert; change both together so
        // the two accept the same input.
        src = src.trim();
        
        if (src.startsWith ("ID:"))
        {
            src = src.substring ("ID:".length());
        }
        else if (src.startsWith ("NM:"))
        {
            return convertByName (src.substring ("NM:".length()));
        }
        
        return convertByID (src);
    }
    
    /**
     * Convert an <code>AppInstance ID</code> string to
     * a real <code>AppInstanceID</code>.  The id is validated by looking up
     * the <code>AppInstance</code> on the server.
     * @param src The mandatory source <code>String</code> object to use for
     * the conversion.
     * @return The equivalent <code>AppInstanceID</code>.
     */
    public static AppInstanceID convertByID (String src)
        throws PersistenceManagerException, RPCException
    {
        // The ID is built from the text without the "ID:" prefix, since convert strips it before
        // this call.
        AppInstanceID ID = new AppInstanceID (src);
        // The result is discarded. The call is kept so that a failed lookup surfaces as an
        // exception instead of returning an unvalidated ID.
        AppInstanceID2AppInstance.convert(ID);
        return ID;
    }

    /**
     * Convert an <code>AppInstance Name</code> string to
     * a real <code>AppInstanceID</code>.  This will initiate a server contact and
     * should be avoided when possible.
     * @param name The mandatory source <code>String</code> object to use for the
     * conversion.
     * @return The equivalent <code>AppInstanceID</code>.
     */
    public static AppInstanceID convertByName (String name)
        throws PersistenceManagerException, RPCException, ParseException
    {
        // Resolves the whole instance by host and type and then keeps only its ID, so it costs the
        // same server calls as String2AppInstance.
        return AppInstance2AppInstanceID.convert(
            String2AppInstance.convertByName (name));
    }
}
