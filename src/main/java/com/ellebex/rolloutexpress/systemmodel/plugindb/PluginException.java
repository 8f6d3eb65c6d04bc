package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.io.File;

/**
 * Exception raised for errors in the plugin package.
 */
public class PluginException extends PersistenceManagerException
    implements Messages
{
    /**
     * Protected, so only subclasses can create an exception with no message.
     */
    protected PluginException()
    {
        super();
    }

    public PluginException( Throwable cause )
    {
        super( cause );
    }

    public PluginException( ROXMessage msg )
    {
        super( msg );
    }

    public PluginException( ROXMessage msg, Throwable cause )
    {
        super(msg, cause);
    }


    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Validation Exceptions /////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns a PluginException indicating that the
     * search criteria is empty.
     */
    static PluginException emptySearchCriteria(String pluginName)
    {
        return newValidationError(
            "plg.EMPTY_SEARCH_CRITERIA",
            pluginName);
    }

    /**
     * Returns a PluginException indicating that the
     * specified jar entry cannot be found.
     */
    static PluginException jarEntryNotFound(String entryName)
    {
        return newValidationError(
            "plg.JAR_ENTRY_NOT_FOUND",
            entryName);
    }

    /**
     * Returns a PluginException indicating
     * that this file is not a valid JAR file.
     */
    static PluginException invalidJarFile()
    {
        return newValidationError("plg.INVALID_JAR_FILE");
    }

    /**
     * Returns a PluginException indicating that the
     * specified jar entry name is malformed.
     */
    static PluginException malFormedEntryName(String entryName)
    {
        return newValidationError(
            "plg.MALFORMED_ENTRY_NAME",
            entryName);
    }

    /**
     * Returns a PluginException indicating that the encoded
     * descriptor was not signed by a certificate.
     */
    static PluginException descriptorNotSigned()
    {
        return newValidationError("plg.DESCRIPTOR_NOT_SIGNED");
    }

    /**
     * Returns a PluginException indicating that the
     * descriptor was signed by too many certificates.
     */
    static PluginException tooManyCertificates()
    {
        return newValidationError("plg.TOO_MANY_CERTIFICATES");
    }

    /**
     * Returns a PluginException indicating that a
     * folder couldn't be created.
     */
    static PluginException folderCreationError( String pluginName,
                                                String pluginVersion,
                                                String folderName )
    {
        return newValidationError(
            "plg.FOLDER_CREATE_ERROR",
            new String[] { pluginName, pluginVersion, folderName } );
    }

    /**
     * Returns a PluginException indicating this plug-in
     * depends on an object that's not in the repository,
     * or does not exist.
     */
    static PluginException objectDependencyError( String pluginName,
                                                  String pluginVersion,
                                                  String objectType,
                                                  String objectName )
    {
        return newValidationError(
            "plg.OBJECT_DEPENDENCY_ERROR",
            new String[] { pluginName, pluginVersion, objectType, objectName } );
    }

    /**
     * Returns a PluginException indicating this plug-in
     * is not the owner of an object that it wants to
     * modify.
     */
    static PluginException notObjectOwnerError( String pluginName,
                                                 String pluginVersion,
                                                 String objectType,
                                                 String objectName )
    {
        return newValidationError(
            "plg.NOT_OBJECT_OWNER",
            new String[] { pluginName, pluginVersion, objectType, objectName } );
    }

    /**
     * Returns a PluginException indicating this plugin has a
     * previous plugin version than the one that is expected.
     */
    static PluginException invalidPluginVersion(String pluginName,
                                                String pluginVersion,
                                                String currentVersion,
                                                String expectedPrevVersion)
    {
        return newValidationError(
                "plg.INVALID_PLUGIN_VERSION",
                new String[] { pluginName,
                               pluginVersion,
                               currentVersion,
                               expectedPrevVersion});
    }

    /**
     * Returns a PluginException indicating that this plugin
     * cannot be checked into the plugin database as this plugin
     * declares itself to be the revision of an previous version
     * which differs from the active version.
     */
    static PluginException invalidPreviousPluginVersion(String pluginName,
                                                        String pluginVersion,
                                                        String prevAlternateVersion)
    {
        return newValidationError(
                "plg.INVALID_PREVIOUS_PLUGIN_VERSION",
                new String[] { pluginName, pluginVersion , prevAlternateVersion } );
    }


    /**
     * Returns a PluginException indicating that this plugin
     * depends on a plugin that is in a different lineage.
     */
    static PluginException invalidDependency(String pluginName,
                                             String pluginVersion,
                                             String depPluginName,
                                             String depPluginVersion)
    {
        return newValidationError(
                "plg.INVALID_DEPENDENCY",
                new String[] { pluginName,
                               pluginVersion,
                               depPluginName,
                               depPluginVersion});
    }

    /**
     * Returns a PluginException indicating that a circular dependency
     * exists in the plugins.  This is in cases when the base version of
     * one plugin references a later version of another plugin in a different
     * lineage.
     */
    static PluginException circularDependency( String pluginName,
                                                String pluginVersion,
                                                String depPluginName,
                                                String depPluginVersion)
    {
        return newValidationError(
                "plg.CIRCULAR_DEPENDENCY",
                new String[] { pluginName,
                               pluginVersion,
                               depPluginName,
                               depPluginVersion});
    }

    /**
     * Returns a PluginException indicating that though the the menu order number is same as
     * previous version and implies that its the new revision, it is not.
     */
    static PluginException invalidMenuOrder()
    {
        // Built with an empty argument array, so the message takes no values.
        return newValidationError(
                "plg.INVALID_MENU_ORDER",
                new String[] {});
    }


    /**
     * Returns a PluginException indicating that the
     * specified plugin already exists.
     */
    static PluginException pluginExists( String pluginName, String pluginVersion )
    {
        return newValidationError(
            "plg.PLUGIN_EXISTS",
            new String[] { pluginName, pluginVersion });
    }

    /**
     * Returns a {@link PluginException} object indicating that the
     * specified plugin dir file is invalid.
     */
    static PluginException invalidPluginDir(File relativePath)
    {
        // relativePath must not be null; toString is called on it directly.
        return newSystemError(
            "plg.INVALID_PLUGIN_DIR",
            new String[] { relativePath.toString() } );
    }

    /**
     * Returns a {@link PluginException} object indicating that the
     * specified plugin file name is invalid.
     */
    static PluginException invalidPluginFilename(String filename)
    {
        return newSystemError(
            "plg.INVALID_PLUGIN_FILE",
            new String[] { filename } );
    }

    /**
     * Returns a PluginException indicating that the expected
     * plugin and actual plugin do not match.
     */
    static PluginException unmatchedPluginFilename( String expectedName,
                                                    VersionNumber expectedVersion,
                                                    String actualName,
                                                    VersionNumber actualVersion )
    {
        // Both versions are turned into strings here, so a null VersionNumber throws
        // NullPointerException before any exception is built.
        return newSystemError( "plg.UNMATCHED_PLUGIN_FILE",
                               new String[] {
            expectedName,
            expectedVersion.getAsString(),
            actualName,
            actualVersion.getAsString() });
    }

    /**
     * Returns a PlugException indicating that a new plugin is imported
     * from the repository directory, but the import was interrupted.
     */
    static PluginException importInterrupted( String impName, VersionNumber impVersion )
    {
        // impVersion must not be null, because getAsString is called on it here.
        return newSystemError( "plg.IMPORT_INTERRUPTED",
                               new String[] { impName, impVersion.getAsString() });
    }

    /**
     * Returns a PluginException indicating that this plugin's
     * certificate does not match the certificate of the previous
     * plugin.
     */
    static PluginException certificateMismatch( String pluginName,
                                                String pluginVersion )
    {
        return newValidationError(
            "plg.CERTIFICATE_MISMATCH",
            new String[] { pluginName, pluginVersion });

    }



    /**
     * Returns a PluginException indicating that this
     * specified certificate's Subject DN mismatches to
     * the Subject DN of the most recent version of
     * plugin if it isn't signed by third party CA.
     */
    static PluginException certificateSubjectDNMismatch( String pluginName,
                                                         String pluginVersion,
                                                         String newCertSubjectDN,
                                                         String prevCertSubjectDN)
    {
        return newValidationError(
            "plg.CERTIFICATE_SUBJECT_DN_MISMATCH",
            new String[] { pluginName,
                           pluginVersion,
                           newCertSubjectDN,
                           prevCertSubjectDN});
    }

    /**
     * Returns a PluginException indicating that this
     * certificate chain is not the expected CA certificate.
     */
    static PluginException certificateCACertMismatch( String pluginName,
                                                      String pluginVersion,
                                                      String newCertRootSubjectDN)
    {
        return newValidationError(
            "plg.CERTIFICATE_CA_CERT_MISMATCH",
            new String[] { pluginName,
                           pluginVersion,
                           newCertRootSubjectDN});
    }

    /**
     * Returns a PluginException indicating that this
     * certificate chain is not the expected self-signed certificate.
     */
    static PluginException certificateSelfSignedMismatch( String pluginName,
                                                          String pluginVersion,
                                                          String prevCertRootSubjectDN)
    {
        return newValidationError(
            "plg.CERTIFICATE_SS_CERT_MISMATCH",
            new String[] { pluginName,
                           pluginVersion,
                           prevCertRootSubjectDN});
    }

    /**
     * Returns a PluginException indicating that the self-signed
     * certificate of this plugin is invalid.
     */
    static PluginException invalidSelfSignedCert( String pluginName,
                                                  String pluginVersion )
    {
        return newValidationError("plg.CERTIFICATE_SS_CERT_MISMATCH",
                                  new String[] { pluginName, pluginVersion });
    }

    /**
     * Returns a PluginException indicating that the
     * component refers to a resource which does not exist.
     */
    static PluginException componentResourceMismatch(String pluginName,
                                                      String pluginVersion,
                                                      String resourceName,
                                                      String componentName)
    {
        return newValidationError(
            "plg.COMPONENT_RESOURCE_MISMATCH",
            new String[] {
                pluginName,
                pluginVersion,
                resourceName,
                componentName});
    }

    /**
     * Returns a PluginException indicating that the
     * component refers to a resource which does not exist.
     */
    static PluginException componentResourceMismatch2(String pluginName,
                                                      String pluginVersion,
                                                      String componentName,
                                                      String resourceName)
    {
        return newValidationError(
            "plg.COMPONENT_RESOURCE_MISMATCH2",
            new String[] {
                pluginName,
                pluginVersion,
                componentName,
                resourceName});
    }

    /**
     * Returns a PluginException indicating that the object was not properly
     * created.
     */
    static PluginException objectCreationError( String objectType,
                                                String objectIdentifier,
                                                PersistenceManagerException cause )
    {
        // The underlying PersistenceManagerException is kept as the cause, not just its message.
        return newValidationError(
            "plg.OBJECT_CREATION_ERROR",
            new String[] { objectType, objectIdentifier },
            cause );
    }

    /**
     * Returns a PluginException indicating that an object is in
     * an invalid repository state for creation.
     */
    static PluginException invalidCreateRepoState( String objectIdentifier )
    {
        return newSystemError(
            "plg.INVALID_CREATE_REPO_STATE",
            new String[] { objectIdentifier });
    }

    /**
     * Returns a PluginException indicating that an object from a plugin
     * resource referenced in a component has a different type as defined
     * in the plugin resource list.
     */
    static PluginException resourceTypeMismatch( String pluginName,
                                                 String pluginVersion,
                                                 String objectName,
                                                 String expectedObjectType,
                                                 String observedObjectType )
    {
        return newValidationError(
            "plg.RESOURCE_TYPE_MISMATCH",
            new String[] {
                pluginName,
                pluginVersion,
                objectName,
                expectedObjectType,
                observedObjectType});
    }

    /**
     * Returns a PluginException indicating there is an error occured
     * when reading CA certificate password.
     */
    static PluginException cacertPasswordReadError()
    {
        return newValidationError("plg.INVALID_CACERT_PASSWORD_ERROR");
    }

    /**
     * Returns a <code>PluginException</code> object
     * indicates an unexpected plugin error.
     */
    static PluginException unexpectedError()
    {
        return newSystemError(
            "plg.UNEXPECTED_ERROR",
            new String[]{});
    }

    /**
     * Returns a <code>PluginException</code> object
     * indicates an unexpected error.
     */
    static PluginException unexpectedError(Throwable cause)
    {
        // Like unexpectedError(), but the cause is kept for logging.
        return newSystemError(
            "plg.UNEXPECTED_ERROR",
            new String[] {},
            cause);
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////// System Error Construction Methods //////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    static PluginException newSystemError(String code, String[] args)
    {
        // Every system error uses SYSTEM_ERROR as the third ROXMessage argument. This is the only
        // difference from the validation builders, which use VALIDATION_ERROR.
        ROXMessage msg = new ROXMessage(code, args, ROXMessage.SYSTEM_ERROR);
        return new PluginException(msg);
    }

    static PluginException newSystemError( String code,
                                           String[] args,
                                           Throwable cause )
    {
        ROXMessage msg = new ROXMessage(code, args, ROXMessage.SYSTEM_ERROR);
        return new PluginException(msg, cause);
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////// Validation Error Construction Methods //////////////////////
    ///////////////////////////////////////////////////////////////////////////

    static PluginException newValidationError( String code )
    {
        // No arguments becomes an empty array, never null.
        return newValidationError( code, new String[] {} );
    }

    static PluginException newValidationError( String code, String arg )
    {
        // A null arg still produces a one-element array holding null.
        return newValidationError( code, new String[] { arg });
    }

    static PluginException newValidationError( String code, String[] args )
    {
        // Every validation error passes VALIDATION_ERROR here. All the other newValidationError
        // overloads end up here or in the overload that takes a cause.
        ROXMessage msg = new ROXMessage(code, args, ROXMessage.VALIDATION_ERROR);
        return new PluginException(msg);
    }

    static PluginException newValidationError(String code, Throwable cause)
    {
        return newValidationError(code, new String[]{}, cause);
    }
    static PluginException newValidationError( String code,
                                               String[] args,
                                               Throwable cause )
    {
        // Same as the overload without a cause, but the cause is kept on the exception.
        ROXMessage msg = new ROXMessage(code, args, ROXMessage.VALIDATION_ERROR);
        return new PluginException(msg, cause);
    }
}
