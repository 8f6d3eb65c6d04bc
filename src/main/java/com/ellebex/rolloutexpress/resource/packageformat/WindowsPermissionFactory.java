/*
 * Permission factory for Windows in which file permissions are neither read from the given file
 * nor applied to it. Most create methods return a field-less WindowsNodePerms. createNodePerms
 * instead returns null when the options ask for suppression, and createDescriptorNodePerms returns
 * a PosixNodePerms built from -1 and null values. Both apply methods do nothing, and the default
 * options request suppression, so under default options createNodePerms yields null.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.util.memix.commands.SessionCommand;

import java.io.File;

public class WindowsPermissionFactory extends PlatformPermissionFactory {

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Public Methods
    ////////////////////////////

    public NodePerms createDefaultNodePerms() throws ResourceException {
        return new WindowsNodePerms();
    }

    public PosixNodePerms createDescriptorNodePerms(File inFile, PermOptions inOptions) throws ResourceException {
        return new PosixNodePerms(-1L, null, -1L, null, -1L);
    }

    public NodePerms createNodePerms(File inFile, PermOptions inOptions) throws ResourceException {
        if (inOptions.suppress()) {
            return null;
        }
        return createDefaultNodePerms();
    }

    public NodePerms createPreflightNodePerms(File inFile, SessionCommand inCommand, PermOptions inOptions) throws ResourceException {
        return createDefaultNodePerms();
    }

    public void applyPerms(NodePerms inPerms, File inFile) throws ResourceException {
        // Nothing to do.
    }

    public void applyPermsPreflight(NodePerms inPerms, File inFile, SessionCommand inCommand) throws ResourceException {
        // Nothing to do.
    }

    static PermOptions staticGetDefaultOptions() {
        return PermOptions.makeSuppress();
    }

    public PermOptions getDefaultOptions() {
        return staticGetDefaultOptions();
    }

} // End class WindowsPermissionFactory
