/*
 * Carries what a check-in job needs about one resource: its type name, abstract path, optional
 * host, check-in mode, permission options and an optional override source file. The three static
 * factories check their inputs and then call the private constructor, which stores the type, path
 * and host and derives the type flags. The two makeCheckIn variants differ in where the path comes
 * from and in whether the type name is restricted. makeDataBlockPostExport sets an override file
 * instead, leaving the check-in mode null and the permission options suppressed. The
 * package-private no-argument constructor leaves every field at its default.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.PermOptions;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

import java.io.File;

/**
 * Describes a resource's type, path, host and check-in options.
 **/
public class ResourceTypeAndOptions
implements
    RPCSerializable
{
    private String mResourceType;
    private String mAbstractPath;
    private String mOverrideFilePath;
    private CheckInMode mCheckInMode;

    private HostID mHostID;

    /**
     * Use this static function to make a resource and options structure for
     * local content with potential override options.
     *
     * @return a new ResourceTypeAndOptions instance
     * @throws NullPointerException If <code>inCheckInMode</code> is null.
     */
    public static ResourceTypeAndOptions makeCheckIn ( final String inResourceType
                                                     , final File inFileSysNode
                                                     , final HostID inHostID
                                                     , final PermOptions inPermOpts
                                                     , final CheckInMode inCheckInMode
                                                     ) throws ResourceException
    {
        // The check-in mode is checked first; a null resource type then fails with
        // NullPointerException at the equals call below.
        if ( inCheckInMode == null )
        {
            throw new NullPointerException();
        }
        // Only the directory and file type names are accepted here; any other name raises
        // ResourceException with the name as its argument.
        if (   !inResourceType.equals( RsrcInfo.getDirTypeName() )
            && !inResourceType.equals( RsrcInfo.getFileTypeName() )
            )
        {
            throw new ResourceException( "rsrc.msg0484", new Object[] { inResourceType } );
        }
        // The node is stored as an absolute path; for example "conf" resolved under working
        // directory "/opt/app" becomes "/opt/app/conf".
        final ResourceTypeAndOptions theResult =
            new ResourceTypeAndOptions( inResourceType
                                      , inHostID
                                      , inFileSysNode.getAbsoluteFile().getAbsolutePath()
                                      );
        // mTypeHasPermissions is always true after construction, so non-null options are always
        // kept; null options leave the suppressed default.
        if (   ( inPermOpts != null )
            && theResult.mTypeHasPermissions
            )
        {
            theResult.mPermOpts = inPermOpts;
        }
        // The mode is set after construction because the constructor does not take it.
        theResult.mCheckInMode = inCheckInMode;
        return theResult;
    }

    /**
     * Use this static function to make a resource and options structure for
     * non-local content with potential override options.
     *
     * @return a new ResourceTypeAndOptions instance
     * @throws NullPointerException if the path, type or check-in mode is null.
     */
    public static ResourceTypeAndOptions makeCheckIn( final String inResourceType
                                                    , final String inAbstractPath
                                                    , final HostID inHostID
                                                    , final PermOptions inPermOpts
                                                    , final CheckInMode inCheckInMode
                                                    ) throws ResourceException
    {
        // Path, type and mode are all required, but unlike the File variant this one accepts any
        // type name.
        if ( inAbstractPath == null )
        {
            throw new NullPointerException();
        }
        if ( inResourceType == null )
        {
            throw new NullPointerException();
        }
        if ( inCheckInMode == null )
        {
            throw new NullPointerException();
        }
        // The abstract path is stored exactly as given, with no conversion to an absolute path.
        final ResourceTypeAndOptions theResult =
            new ResourceTypeAndOptions( inResourceType
                                      , inHostID
                                      , inAbstractPath
                                      );
        if (   ( inPermOpts != null )
            && theResult.mTypeHasPermissions
            )
        {
            theResult.mPermOpts = inPermOpts;
        }
        theResult.mCheckInMode = inCheckInMode;
        return theResult;
    }

    public static ResourceTypeAndOptions makeDataBlockPostExport
        ( final String inResourceType
        , final File inExportedFile
        , final HostID inHostID
        , final String inAbstractPath
        ) throws ResourceException
    {
        // Only the exported file is checked here; a null type is rejected by the constructor,
        // while the host and abstract path may be null.
        if ( inExportedFile == null )
        {
            throw new NullPointerException();
        }

        final ResourceTypeAndOptions theResult
            = new ResourceTypeAndOptions( inResourceType
                                        , inHostID
                                        , inAbstractPath
                                        );
        // The absolute path string is stored, and getOverrideSourceFile rebuilds a File from it;
        // the check-in mode stays null for this kind of instance.
        theResult.mOverrideFilePath = inExportedFile.getAbsolutePath();

        return theResult;
    }

    public String toString() {
        // The override path and host are left out of the text when null; every other field is
        // printed, even when it is null.
        return new StringBuffer()
            .append( "Type=" ).append( mResourceType )
            .append( " Path=" ).append( mAbstractPath )
            .append( ( mOverrideFilePath == null )
                    ? ""
                    : " OverridePath=" + mOverrideFilePath )
            .append( " CheckInMode=" ).append( mCheckInMode )
            .append( ( mHostID == null )
                    ? ""
                    : " HostID=" + mHostID )
            .append( " PermOpts=" ).append( mPermOpts )
            .append( " typeHasPerms=" ).append( mTypeHasPermissions )
            .append( " typeIsHier=" ).append( mTypeIsHierarchical )
            .append( " typeIsCfgable=" ).append( mTypeIsConfigurable )
            .toString();
    }

    /**
     * Permission options; suppressed unless non-null options are supplied
     * for a type that has permissions.
     */
    private PermOptions mPermOpts = PermOptions.makeSuppress();

    /**
     * This flag and the two below are set by the private constructor and keep their false default
     * in the no-argument constructor.
     */
    private boolean mTypeHasPermissions;

    private boolean mTypeIsHierarchical;

    private boolean mTypeIsConfigurable;

    /**
     * Minimal constructor.
     */
    private ResourceTypeAndOptions(
            String inResourceType,
            HostID inHostID,
            String inAbstractPath)
        throws ResourceException
    {
        // Field initializers, including the suppressed mPermOpts default declared above, run right
        // after this call and before the checks below.
        super();

        if ( inResourceType == null )
        {
            throw new NullPointerException();
        }

        mResourceType = inResourceType;
        mAbstractPath = inAbstractPath;
        mHostID = inHostID;


        // Set to true for every type, so callers of the factories never see false.
        mTypeHasPermissions = true;

        // Only the directory type name counts as hierarchical; configurable is the negation, so a
        // file type, or any other name, is configurable.
        mTypeIsHierarchical
            = RsrcInfo.getDirTypeName().equals( inResourceType );

        mTypeIsConfigurable
            = !mTypeIsHierarchical;
    }

    public String getResourceType()
    {
        return mResourceType;
    }

    public String getAbstractPath()
    {
        return mAbstractPath;
    }

    public PermOptions getPermOpts()
    {
        return mPermOpts;
    }

    public boolean getTypeHasPermissions()
    {
        return mTypeHasPermissions;
    }

    public boolean getTypeIsHierarchical()
    {
        return mTypeIsHierarchical;
    }

    public boolean getTypeIsConfigurable()
    {
        return mTypeIsConfigurable;
    }

    public File getOverrideSourceFile()
    {
        // Returns null unless the instance came from makeDataBlockPostExport.
        if ( mOverrideFilePath == null )
        {
            return null;
        }
        return new File( mOverrideFilePath );
    }

    public CheckInMode getCheckInMode()
    {
        return mCheckInMode;
    }

    public HostID getHostID() {
        return mHostID;
    }

    /**
     * Leaves the type, path, host and mode null, all flags false and permission options
     * suppressed.
     */
    ResourceTypeAndOptions() {
        super();
    }
}
