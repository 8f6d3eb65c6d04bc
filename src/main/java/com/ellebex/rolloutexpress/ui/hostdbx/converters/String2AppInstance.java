package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;
import com.ellebex.util.enum_.NoSuchEnumException;

import java.text.ParseException;

/**
 * Converts an <code>{@link AppInstance}</code> described in the
 * <code>String</code> format, described below, to an
 * <code>AppInstance</code>.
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
 * Every form of input causes a database look-up of the
 * <code>AppInstance</code> by name or id. */
public class String2AppInstance
    implements Converter, Prefixes
{
    /**
     * Convert an AppInstance described in a <code>String</code> format, to a
     * real <code>AppInstance</code> instance.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static AppInstance convert (String src)
        throws PersistenceManagerException, RPCException, ParseException
    {
        // Trimmed first so that surrounding spaces do not hide the prefix. Prefix matching is case
        // sensitive, so "nm:" is read as an ID.
        src = src.trim();
        
        // "ID:" is stripped and falls through to the ID lookup, which makes it behave the same as
        // giving no prefix at all.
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
     * a real <code>AppInstance</code>.
     * @param ID The mandatory source <code>String</code> object to use for
     * the conversion.
     * @return The equivalent <code>AppInstance</code>.
     */
    public static AppInstance convertByID (String ID)
        throws PersistenceManagerException, RPCException
    {
        // Every call queries the server, including when the text carried the "ID:" prefix.
        AppInstanceID appInstanceID = new AppInstanceID (ID);
        return appInstanceID.getByIDQuery().select ();
    }

    /**
     * Convert an <code>AppInstance Name</code> string to
     * a real <code>AppInstance</code>.
     * @param name The mandatory source <code>String</code> object to use for
     * the conversion.
     * @return The equivalent <code>AppInstance</code>.
     */
    public static AppInstance convertByName (String name)
        throws PersistenceManagerException, RPCException, ParseException
    {
        // Splits at the first ':', so the host name cannot contain ':' while the type text may.
        // Example: "hostA:typeB" gives host "hostA" and type "typeB". Without any ':' a
        // ParseException is thrown.
        int delimNdx = name.indexOf (':');
        if (delimNdx < 0)
            PackageInfo.throwWrongAppInstanceElements (name);
        String hostName = name.substring (0, delimNdx);
        String appType = name.substring (delimNdx + 1);
        
        Host host = String2Host.convertByName (hostName);
        
        // Initialised to null because the compiler cannot see that the throw helper in the catch
        // always throws.
        AppType type = null; 
        try
        {
            type = AppType.FACTORY.get (appType);
        }
        catch (NoSuchEnumException ex)
        {
            PackageInfo.throwUnknownHostAppType (appType);
        }
        
        // A host with no instance of this type gives null here, which is turned into an
        // IllegalArgumentException below.
        AppInstance result = host.getAppInstance (type);
        if (result == null)
        {
            // The message shows the host's stored name rather than the text the caller typed.
            PackageInfo.throwNoSuchAppInstance (host.getName(), appType);
        }
        
        return result;
    }
}
