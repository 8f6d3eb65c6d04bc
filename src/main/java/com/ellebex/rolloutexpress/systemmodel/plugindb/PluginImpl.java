package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQuery;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.resource.MultiRsrcInfoQuery;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceIDSet;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.resource.repopaths.FilenameEscape;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentTypeRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.MultiFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSearchQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostTypeQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.util.collections.TypedSet;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.file.FileInfo;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.Replace;
import com.ellebex.util.unicode.Encoding;
import com.ellebex.util.unicode.UnicodeInputStreamReader;
import com.ellebex.util.unicode.UnicodeOutputStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PluginImpl extends PersistentBean implements Cloneable {
    static String	       	README_FILE = "readMe.txt";
    static String	       	SERVER_PLUGIN_JAR_FILE = "server.jar";
    static String	       	CUSTOM_PAGE_FILE =  "shortcuts.html";
    static String	       	ICON_FILE = "icon.gif";
    static String	       	CERTIFICATE_FILE = "plugin.crt";

    static String	       	JAR_FILE_SUFFIX = ".jar";

    static String 	       	PLUGINS_DIRECTORY = "plugins";

    static String getDataDirRoot() {
        return PluginDBSubsystem.getInstance().getApplication().getDataDirAbsPath() +
        File.separator;
    }

    static String getRepoRoot() {
        return getDataDirRoot() + PLUGINS_DIRECTORY + File.separator;
    }

    static String getRepoRoot(String name) {
        return getRepoRoot() +
            FilenameEscape.escapeUnicode(name) +
            File.separator;
    }

    static String getRepoRoot(String name, VersionNumber version) {
        return getRepoRoot(name) +
            version.getAsString() +
            File.separator;
    }

    //--returns the given path relative to the data directory.
    static String getRelativeToDataDir( String absPath ) {
        if( absPath == null ) {
            return null;
        }
        String result = Replace.replace( absPath, getDataDirRoot(), "" );
	result = Replace.replace( result, File.separator, "/" );
        return result;
    }

    private static String getJARName(VersionNumber version) {
        return version.getAsString() + JAR_FILE_SUFFIX;
    }

    static void cleanUpFailedImportMS(PluginDescriptor pd)
        throws PersistenceManagerException, RPCException, IOException
    {
        String jarToDelete = null;
        String dirToDelete = null;

        try {
            SummaryPlugin plugin = SinglePluginQuery.byName( pd.getName() ).selectSummaryView();
            if( !plugin.getVersionNumber().equals( pd.getVersion() ) ) {
                jarToDelete = getRepoRoot(pd.getName()) + getJARName(pd.getVersion());
                dirToDelete = getRepoRoot(pd.getName(), pd.getVersion());
            }
        } catch ( AccessControlException e ) {
            //do nothing (no permission on existing plugin, leave it alone)
        } catch ( NoResultsFoundException e ) {
            dirToDelete = getRepoRoot(pd.getName());
        }

        if ( jarToDelete != null ) {
            FileUtil.ensureDeleted( jarToDelete );
        }

        if ( dirToDelete != null ) {
            FileUtil.ensureDeleted(dirToDelete);
        }
    }

    static void cleanUpSuccessfulImportMS(PluginDescriptor pd)
        throws IOException
    {
        VersionNumber previous = pd.getPreviousVersion();

        if ( previous != null ) {
            String root = getRepoRoot(pd.getName(), previous);
            FileUtil.ensureDeleted( root );
        }
    }

    //--if there is a previous version, then the set returned by this method
    //  *could* contain ids that are already in the old existing dependency set.
    //  this is ok b/c the old links are deleted first in the resetLinks method,
    //  then they are re-added.
    private PluginIDSet resolveDependencies(PluginDescriptor pd)
        throws PersistenceManagerException, RPCException
    {
        PluginDependency[] dependencies = pd.getDependencyList();
        PluginIDSet set = new PluginIDSet();
        PluginIDSet myDependants = null;

        boolean isReimport = (pd.getPreviousVersion() != null);

        //--if this is a re-import, then I want to find my dependants here and if one of them
        //  is actually required by this plugin, then I need to throw a circular dependency exception
        if ( isReimport ) {
            myDependants = getID().getDependentChildren(new HashMap());
        }

        //--find the plugin IDs of all dependencies specified in descriptor.
        //  throw exceptions for invalid -- non-existing or invalid version -- dependencies.
        //  NOTE: a dependency always resolves to the version of the plugin currently
        //		in the repository.
        for( int i=0; i<dependencies.length; i++ ) {
            PluginDependency dep = dependencies[i];
            PluginID pluginID = null;
            SummaryPlugin plugin = null;
            try {
                SinglePluginQuery query = SinglePluginQuery.byName( dep.getName() );
                plugin = query.selectSummaryView();
            } catch ( NoResultsFoundException e ) {
                throw PluginException.invalidDependency( pd.getName(), pd.getVersion().getAsString(),
                                                         dep.getName(), dep.getVersion().getAsString() );
            }

            if ( plugin.getVersionNumber().getSingleVersionNumber() < dep.getVersion().getSingleVersionNumber() ) {
                throw PluginException.invalidDependency( pd.getName(), pd.getVersion().getAsString(),
                                                         dep.getName(), dep.getVersion().getAsString() );
            }

            //--if this is a re-import and there is a circular dependency, throw an exception
            if ( isReimport && myDependants.contains(plugin.getID()) ) {
                throw PluginException.circularDependency( pd.getName(), pd.getVersion().getAsString(),
                                                          dep.getName(), dep.getVersion().getAsString() );
            }
            set.add( plugin.getID() );
        }
        return set;
    }

    private PluginImpl() {
    }

    static PluginImpl create() {
        PluginImpl result = new PluginImpl();
        result.resetExternalData(true);
        return result;
    }

    void readFromDescriptor(PluginDescriptor pd, PluginImportSession session)
        throws PersistenceManagerException, RPCException
    {
		session.testImportFlow();

		setName(pd.getName());

		String description = pd.getDescription();

	    //--only set the description if it's not null.
	    if( description != null ) {
	        setDescription(description);
	    }

	    setVendor(pd.getVendor());
	    setVersionNumber(pd.getVersion());

	    PluginUIDescriptor puid = pd.getGUIDescriptor();
	    if( puid != null ) {
			String menuItem = puid.getMenuItem();
			setMenuItem(menuItem);

		    String toolTip = puid.getToolTip();

		    //--only set the tool tip if it's not null.
		    if( toolTip != null ) {
		        setToolTip(toolTip);
		    }
	    }

	    PluginDBSubsystem pluginDBSubystem = PluginDBSubsystem.getInstance();
	    boolean isAutoLoading = pluginDBSubystem.isAutoLoading();
	    if( pd.getPreviousVersion() != null ) {
	        // there is atleast one version of this plugin in the system.
	        boolean shouldValidateOnReimport;
	        try{
	            shouldValidateOnReimport = pluginDBSubystem.getConfigValidateCertOnReimport();
	        } catch(ConfigurationException ce) {
	            shouldValidateOnReimport = true;
	        }
	        if(shouldValidateOnReimport)    // validate by default
	            checkCertValidForReimport(pd, isAutoLoading);
	    } else {
	        boolean shouldValidateOnNewimport;
	        try{
	            shouldValidateOnNewimport = pluginDBSubystem.getConfigValidateCertOnNewimport();
	        } catch(ConfigurationException ce) {
	            shouldValidateOnNewimport = true;
	        }
	        if(shouldValidateOnNewimport)    // validate by default
	            checkCertValidForNewimport(pd, isAutoLoading);
	    }

	    mCertificate = pd.getCertificate();
	    if(mCertificate != null)
	        setCertificateType(mCertificate.getType());

	    PluginIDSet set = resolveDependencies(pd);
	    set.addAll( mDependenciesIDSet );

	    setDependencies( set );

	    PluginImportContext context = new PluginImportContext( pd, session );
	    save(context);
    }

    private void createObjectsMS( PluginDescriptor pd, PluginImportSession session )
        throws PersistenceManagerException
    {
        PluginItem[] items = pd.getItemList();

        try {
	        new Plugin(this);

	        for( int i=0; i<items.length; i++ ) {
		        session.testImportFlow();
		        items[i].generateFromXMLWrapper(this);
		        //--clear the object from the ClassMap b/c it is now invalid since an object
		        //  has been added.
		        PluginSQLOps.DEFAULT.getClassMap().removeCacheObject( getID() );
	        }
        } catch( RPCException e ) {
            throw PluginException.unexpectedError( e );
        }
    }

    private void deployFilesMS( PluginDescriptor pd, PluginImportSession session )
        throws PersistenceManagerException
    {
        try {
	        String repoRoot = getRepoRoot();
	        FileUtil.ensureDirPresent(repoRoot);
	        repoRoot = getRepoRoot( pd.getName() );
	        FileUtil.ensureDirPresent(repoRoot);
	        repoRoot = getRepoRoot( pd.getName(), pd.getVersion() );
	        FileUtil.ensureDeleted(repoRoot);
	        FileUtil.ensureDirPresent(repoRoot);

		    String previousRepoRoot = null;
		    if ( pd.getPreviousVersion() != null ) {
		        previousRepoRoot = getRepoRoot( pd.getName(), pd.getPreviousVersion() );
		    }

	        repoRoot = getRepoRoot( pd.getName() );
	        String jar = getJARName( pd.getVersion() );

		    attemptDeployFile( session, jar, repoRoot,
		                       null, //--no prev root here b/c I don't want to copy the old JAR
		                       pd.getByteArrayInputStream(), false, false);


	        repoRoot = getRepoRoot( pd.getName(), pd.getVersion() );
		    String readMeFile = attemptDeployFile( session, README_FILE, repoRoot,
		                        previousRepoRoot, pd.getReadMe(), true, false);
		    if(readMeFile != null)
		        mReadMeText = new String( CopyUtil.readText ( readMeFile ) );

		    ByteArrayInputStream bis = null;
		    if(mCertificate != null){
		        bis = new ByteArrayInputStream( mCertificate.getEncoded());
		    }

		    attemptDeployFile( session, CERTIFICATE_FILE, repoRoot,
		                       previousRepoRoot, bis, false, false );

		    String serverJarFile = attemptDeployFile( session,
		                                              SERVER_PLUGIN_JAR_FILE,
		                                              repoRoot,
		                                              previousRepoRoot,
		                                              pd.getServerPluginJAR(),
		                                              false, false );
		    mServerPluginJARPath = getRelativeToDataDir( serverJarFile );

		    PluginUIDescriptor uiDescriptor = pd.getGUIDescriptor();

		    InputStream iconStream = null;

		    //--if I have a UI descriptor, then write the icon file out to the repository
		    if ( uiDescriptor != null ) {
			    iconStream = uiDescriptor.getIcon();
		    }

		    String iconFile = attemptDeployFile ( session, ICON_FILE, repoRoot,
		                                          previousRepoRoot, iconStream,
		                                          false, false );

		    mIconPath = getRelativeToDataDir( iconFile );

		    String customPageFile = attemptDeployFile( session,
		                                               CUSTOM_PAGE_FILE,
		                                               repoRoot,
		                                               previousRepoRoot,
		                                               pd.getGUIInputStream(), false, true );
		    mCustomPagePath = getRelativeToDataDir( customPageFile );
        } catch ( IOException e ) {
            if ( Logger.isErrorEnabled(this) ) {
                Logger.error( "IO error while deploying files during import.", e, this );
            }
            throw PluginException.unexpectedError( e );
        } catch ( CertificateException e ) {
            if ( Logger.isErrorEnabled(this) ) {
                Logger.error( "Certificate error while deploying files during import.", e, this );
            }
            throw PluginException.unexpectedError( e );
        }
    }

    /**
     * @param	session the plugin import session, or null if none.
     * @param	fileName the file name to deploy: the file name of the jar, server plugin jar,
     * the read-me text file, the shortcuts page, plugin icon, and
     * the authenticating certificate of the plugin.
     * @param	repoRoot the full path name of this plugin's
     * repositroy, including the full version dir name.
     * @param	previousRepoRoot the full path name of the
     * previous-version repository for this plugin, or null if none.
     * @param	in the input stream to write to the repository.
     * If this is null, then this file is copied from the previous
     * version's repository if possible.
     * @param encodeUTF8 whether the input stream should be re-encoded into utf8 text.
     * @param transformStream whether the input stream should be transformed by the subsystem.
     * @return the absolute path of the file's location in the repository
     * or null if the file does not exist.
     */
    private String attemptDeployFile( PluginImportSession session, String fileName,
                                      String repoRoot, String previousRepoRoot,
                                      InputStream in, boolean encodeUTF8,
                                      boolean transformStream )
        throws IOException, PersistenceManagerException
    {
	    if( session != null ) {
		    session.testImportFlow();
	    }

	    boolean successful = false;

	    String fullFileName = repoRoot + fileName;

	    if( in == null ) {
	        //--if the prev version is present, then I must copy the files from the
	        //  previous version to the current version dir in the case that this
	        //  plugin does not contain certain files.
	        if( previousRepoRoot != null ) {
	            String fullPreviousFileName = previousRepoRoot + fileName;

			    //--if the old file exists, then I actually copy it from the previous version
			    FileInfo info = new FileInfo( fullPreviousFileName );
			    if( info.exists() ) {
			        CopyUtil.copyBinary( fullPreviousFileName, fullFileName );
	        	    successful = true;
			    }
	        }
	    } else {
	        FileOutputStream out = null;
	        try {
			    out = new FileOutputStream(fullFileName);

			    if( transformStream ) {
			        PluginDBSubsystem.getInstance().transform( getID(), in, out );
			    } else if( encodeUTF8 ) {
		        	CopyUtil.copyText(new UnicodeInputStreamReader(in),
		                          new UnicodeOutputStreamWriter(out,Encoding.UTF8.getName()));
			    } else { //binary copy
			        CopyUtil.copyBinary( in, out );
			    }
			    successful = true;
	        } finally {
	            // Close the input stream regardless of whether the copy succeeded
	            in.close();

	            if ( out != null ) {
	                // flush and close the output stream.
	                out.flush();
	                out.close();
	            }
	        }
	    }

	    PluginSQLOps.DEFAULT.getClassMap().removeCacheObject( getID() );

	    if( successful ) {
	        return fullFileName;
	    } else {
	        return null;
	    }
    }


    /**
     * Verifies that the certificate of the plugin will allow reimporting of the plugin
     *
     * @param pd the descriptor of the plugin to import
     * @param isAutoLoading whether a CA mismatch is only logged instead of thrown
     * @throws PersistenceManagerException if validation failed
     */
    private void checkCertValidForReimport(PluginDescriptor pd, boolean isAutoLoading)
        throws PersistenceManagerException
    {
        // Validate only if the previous plugin has a certificate.
        if( mCertificate != null ) {
            if( pd.getCertificate() instanceof X509Certificate && mCertificate instanceof X509Certificate) {
		        Principal newPluginCertPrincipal =
			    	((X509Certificate) pd.getCertificate()).getSubjectDN();

	            Principal prevPluginCertPrincipal =
					((X509Certificate) mCertificate).getSubjectDN();

	            if (Logger.isDebugEnabled(this)) {
	                Logger.debug("Comparing Certificates:" +
		                         "new:" + newPluginCertPrincipal +
		                         ":previous" + prevPluginCertPrincipal, this);
	            }
				
				if( !newPluginCertPrincipal.equals(prevPluginCertPrincipal) ){
		            throw PluginException.certificateSubjectDNMismatch(pd.getName(),
				         pd.getVersion().getAsString(),
				         newPluginCertPrincipal.getName(),
				         prevPluginCertPrincipal.getName());
	            }

	            Certificate[] prevCertChain = getPrevPluginCertChain(pd);

	            // Unless both certificate chains are self signed, the new chain
	            // must not be self signed and its root must be a trusted CA cert
	            if(! ( (prevCertChain == null || prevCertChain.length == 1) &&
				       (pd.getCertificateChain() == null || pd.getCertificateChain().length == 1) )) {
			        // Get all the trusted CA certs as configured in the java cacerts
		            Set cacertCerts = getJavaCacertCerts();

		            Certificate prevPluginRootCert = (prevCertChain == null) ? null :
						prevCertChain[prevCertChain.length - 1];

		            Certificate[] newPluginCertChain =
						pd.getCertificateChain();

		            if (newPluginCertChain == null ||
				        newPluginCertChain.length == 1) {
		                String previousCertSubjectDN = "";
		                if( prevPluginRootCert instanceof X509Certificate ) {
		                    previousCertSubjectDN =
		                        ((X509Certificate)prevPluginRootCert).getSubjectDN().getName();
		                } else {
		                    previousCertSubjectDN =
			                    prevPluginRootCert.getPublicKey().toString();
		                }
		                throw PluginException.certificateSelfSignedMismatch(
			                pd.getName(), pd.getVersion().getAsString(),
			                previousCertSubjectDN);
		            }

			        Certificate newPluginRootCert =
						newPluginCertChain[newPluginCertChain.length - 1];

			        // Search for the new plugin's root cert in the java cacerts
			        if( ! isRootCASigned(cacertCerts, newPluginRootCert) ) {
			            String newPluginRootSubjectDN = "";
			            if( newPluginRootCert instanceof X509Certificate ) {
			                newPluginRootSubjectDN =
			                    ((X509Certificate)newPluginRootCert).getSubjectDN().getName();
			            } else {
			                newPluginRootSubjectDN =
				                newPluginRootCert.getPublicKey().toString();
			            }

					    if(! isAutoLoading) {
			                throw
						    	PluginException.certificateCACertMismatch(
									pd.getName(), pd.getVersion().getAsString(),
						            newPluginRootSubjectDN);
					    }
					    if( Logger.isErrorEnabled(this) ) {
					        Logger.error(new ROXMessage("plg.CERTIFICATE_CA_CERT_MISMATCH",
							    new Object[] {pd.getName(), pd.getVersion().getAsString(),
							                  newPluginRootSubjectDN}).getMessageString(),
							     this);
					    }
					}
		        }
		    } else {
		        if (mCertificate != null &&
			        !mCertificate.equals(pd.getCertificate())){
		    	    throw PluginException.certificateMismatch(
						pd.getName(), pd.getVersion().getAsString());
				}
			}
        }
    }

    /**
     * Verifies that the certificate of the plugin will allow importing of the plugin
     *
     * @param pd the descriptor of the plugin to import
     * @param isAutoLoading whether a CA mismatch is only logged instead of thrown
     * @throws PersistenceManagerException if validation failed
     */
    private void checkCertValidForNewimport(PluginDescriptor pd, boolean isAutoLoading)
        throws PersistenceManagerException
    {
        // A self signed (or missing) certificate chain is accepted as is; otherwise
        // the root of the chain must be one of the trusted CA certs.

        Certificate[] newPluginCertChain = pd.getCertificateChain();
            if (newPluginCertChain == null ||
                newPluginCertChain.length == 1) {
                	// nothing to check
		} else {    // may be subordinate... check against the trusted CA certs
		    Set cacertCerts = getJavaCacertCerts();
		    Certificate newPluginRootCert = newPluginCertChain[newPluginCertChain.length - 1];

		    // Search of the new plugin's root cert against the java cacerts
		    if( ! isRootCASigned(cacertCerts, newPluginRootCert) ) {
	    		if(! isAutoLoading) {
                    	    throw PluginException.invalidSelfSignedCert(
			        		        	pd.getName(), pd.getVersion().getAsString());
				}

		        if( Logger.isErrorEnabled(this) ) {
		            Logger.error(new ROXMessage("plg.CERTIFICATE_SS_CERT_MISMATCH",
				        	new Object[] {pd.getName(), pd.getVersion().getAsString()}).getMessageString(),
				    	this );
		        }
			}
		}
	}


    /**
     * Return the cert chain of the previous version of this plugin
     *
     * @param pd the PluginDescriptor of the plugin to import
     * @return Certificate[]  Array of certificates of the previous plugin file
     * @throws PersistenceManagerException if the previous plugin file could not be found
     */
    private Certificate[] getPrevPluginCertChain(PluginDescriptor pd)
        throws PersistenceManagerException {
        String jarToRead = getRepoRoot(pd.getName()) + getJARName( pd.getPreviousVersion() );
	    InputStream pluginStream = null;
        try {
            pluginStream = new FileInputStream(jarToRead);
		    PluginDescriptor prevDesc = new PluginDescriptor( pluginStream, false );
		    return prevDesc.getCertificateChain();
        } catch (FileNotFoundException fe) {
            throw PluginException.unexpectedError(fe);
        } finally {
            try {
                if(pluginStream != null) {
                    pluginStream.close();
                }
            } catch (IOException ignore) {}
        }
    }


    /**
     * Returns a Set of trusted CA certificates as specified in the JVM's
     * cacerts file.
     *
     * @return Set  of TrustAnchor
     */
    private Set getJavaCacertCerts() throws PersistenceManagerException {
        FileInputStream is = null;
        try {
            String filename = System.getProperty("java.home") + "/lib/security/cacerts".replace('/', File.separatorChar);
            is = new FileInputStream(filename);
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());

            String cacertPassword = null;
            try {
                cacertPassword = PluginDBSubsystem.getInstance().getConfigCacertKeyStorePass();
            } catch (ConfigurationException ce) {
                throw PluginException.unexpectedError( ce );
            }

            keystore.load(is, cacertPassword == null ? null : cacertPassword.toCharArray());
            PKIXParameters params = new PKIXParameters(keystore);
            return params.getTrustAnchors();
        } catch (Exception e) {
            throw PluginException.unexpectedError( e );
        } finally {
            try {
                if(is != null)
                   is.close();
            } catch (IOException ignore) {}
        }
    }


    /**
     * Returns a boolean to indicate whether the input cert is one of the trusted
     * certificates found in the input cacertCerts.
     *
     * @param cacertCerts Set of TrustAnchors that hold the trusted CA certs
     * @param inPluginRootCert the certificate to search for within the cacertCerts
     * @return true if inPluginRootCert equals one of the trusted certs in cacertCerts,
     * false otherwise
     */
    private boolean isRootCASigned(Set cacertCerts,
                                   Certificate inPluginRootCert) {

        boolean isRootCASigned = false;

        // Walk through the trust anchors and check for matches
        Iterator i = cacertCerts.iterator();
        while (i.hasNext()) {
            TrustAnchor ta = (TrustAnchor)i.next();
            if(ta.getTrustedCert().equals(inPluginRootCert)) {
                isRootCASigned = true;
                break;
            }
        }
        return isRootCASigned;
    }


    String getName() {
	    return mName; }

    String getDescription() {
	    return mDescription; }

    String getVendor() {
	    return mVendor; }

    VersionNumber getVersionNumber() {
		return mVersionNumber; }

	int getVersion() {
		if ( mVersionNumber != null ) {
			return mVersionNumber.getSingleVersionNumber();
		} else {
			return 0;
		}
	}

    String getMenuItem() {
	    return mMenuItem; }

	String getMenuOrder() {
		return mMenuOrder; }

    String getToolTip() {
	    return mToolTip; }

    String getReadMeText() {
		return mReadMeText; }

    String getServerPluginJARPath() {
		return mServerPluginJARPath; }

	String getCustomPagePath() {
		return mCustomPagePath; }

	String getIconPath() {
		return mIconPath; }

	String getCertificateType() {
		return mCertificateType; }

	Certificate getCertificate() {
	    return mCertificate; }

    private void setName(String name) {
		mName = name; }

    private void setDescription(String description) {
		mDescription = description; }

    private void setVendor(String vendor) {
		mVendor = vendor; }

	private void setVersion( int version ) {
		mVersionNumber = new VersionNumber(version); }

	private void setVersionNumber( VersionNumber versionNumber ) {
		mVersionNumber = versionNumber; }

    private void setMenuItem(String menuItem) {
		mMenuItem = menuItem; }

	void setMenuOrder(String menuOrder) {
		if ( menuOrder != null ) {
			mMenuOrder = menuOrder;
		}
	}

    private void setToolTip(String toolTip) {
		mToolTip = toolTip; }

    protected int getUpdateCount() {
        return super.getUpdateCount();
    }

    protected void setUpdateCount(int updateCount) {
        super.setUpdateCount(updateCount);
    }

    void setDependencies( PluginIDSet idSet ) { mDependenciesIDSet = idSet; }

    void setCertificateType( String type ) { mCertificateType = type; }

    //--contained object ID sets ---------------------

    ComponentIDSet getComponents() { return ((ComponentIDSet)mComponentIDSet.clone()); }
    void addComponent(ComponentID id) { mComponentIDSet.add(id); }

    ExecutionPlanIDSet getPlans() { return ((ExecutionPlanIDSet)mExecutionPlanIDSet.clone());}
    void addPlan(ExecutionPlanID id) { mExecutionPlanIDSet.add(id); }

    FolderIDSet getFolders() {return ((FolderIDSet)mFolderIDSet.clone()); }
    void addFolder(FolderID id) { mFolderIDSet.add(id); }

    HostSearchIDSet getHostSearches() { return ((HostSearchIDSet)mHostSearchIDSet.clone());}
    void addHostSearch(HostSearchID id) { mHostSearchIDSet.add(id); }

    HostSetIDSet getHostSets() { return ((HostSetIDSet)mHostSetIDSet.clone()); }
    void addHostSet(HostSetID id) { mHostSetIDSet.add(id); }

    HostTypeIDSet getHostTypes() { return ((HostTypeIDSet)mHostTypeIDSet.clone());}
    void addHostType(HostTypeID id) { mHostTypeIDSet.add(id); }

    ComponentTypeRefIDSet getComponentTypes() { return ((ComponentTypeRefIDSet)mComponentTypeRefIDSet.clone());}
    void addComponentType(ComponentTypeRefID id) { mComponentTypeRefIDSet.add(id); }
    SystemServiceRefIDSet getSystemServices() { return ((SystemServiceRefIDSet)mSystemServiceRefIDSet.clone()); }
    void addSystemService(SystemServiceRefID id) { mSystemServiceRefIDSet.add(id); }

    ResourceIDSet getResources() {return ((ResourceIDSet)mResourceIDSet.clone());}
    void addResource(ResourceID id) { mResourceIDSet.add(id); }

    PluginIDSet getDependencies() { return ((PluginIDSet)mDependenciesIDSet.clone());}

	protected Visibility getVisibility() { return super.getVisibility(); }

    PluginID getID() { return (PluginID)getObjectID(); }

    protected Object clone() {
        try {
            PluginImpl result = (PluginImpl)super.clone();
            result.mSummaryView = null;
            return result;
        } catch ( CloneNotSupportedException e ) {
            throw new InternalError();
        }
    }

    private String mName;
    private String mDescription;
    private String mMenuOrder = Plugin.DEFAULT_MENU_ORDER;
    private String mVendor;
    private String mMenuItem;
    private String mToolTip;
    private VersionNumber mVersionNumber;
    private int    mVersion; //--this field is no longer used.
    private String mReadMeText;
    private String mServerPluginJARPath;
    private String mIconPath;
    private String mCustomPagePath;

    private Certificate mCertificate;
    private String mCertificateType;

    private ComponentIDSet mComponentIDSet;
    private ExecutionPlanIDSet mExecutionPlanIDSet;
    private HostSearchIDSet mHostSearchIDSet;
    private HostSetIDSet mHostSetIDSet;
    private HostTypeIDSet mHostTypeIDSet;
    private ComponentTypeRefIDSet mComponentTypeRefIDSet;
    private SystemServiceRefIDSet mSystemServiceRefIDSet;
    private PluginIDSet mDependenciesIDSet;
    private FolderIDSet mFolderIDSet;
    private ResourceIDSet mResourceIDSet;

	private transient SummaryPlugin mSummaryView;

	private static final class PluginImportContext extends PersistContext {
		private PluginDescriptor mDescriptor;
		private PluginImportSession mSession;

		public PluginImportContext( PluginDescriptor descriptor, PluginImportSession session ) {
			mDescriptor = descriptor;
			mSession = session;
		}

		public PluginDescriptor getDescriptor() {
			return mDescriptor;
		}

		public PluginImportSession getSession() {
			return mSession;
		}
	}

	//--override methods ------------------------

	void save( final PersistContext context )
		throws PersistenceManagerException, RPCException
	{
		validate();
		saveRPC( context );
	}

	protected void saveMS( final PersistContext context )
		throws PersistenceManagerException
	{
		transactMS( new Transaction() {
			public Object execute() throws PersistenceManagerException {
				trSaveMS( context );
				return null;
			}
		});
	}

	//--creates the plugin's objects while holding member write permission on the plugin.
	private void enablePermsAndCreateObjectsMS( final PluginDescriptor pd, final PluginImportSession session )
		throws PersistenceManagerException
	{
		PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
			public Object run() throws PersistenceManagerException {
				createObjectsMS( pd, session );
				return null;
			}
		};
		getID().runWithMemberWritePermissionMS( action );
	}

	//--this method must not be invoked except by the saveMS method
	//  so that it runs within the saveMS transaction.
	//  when a PluginDescriptor (part of the context) was given by the caller,
	//  the object creation and the file deployment run in that same transaction.
	private void trSaveMS( final PersistContext context )
		throws PersistenceManagerException
	{
		boolean deleteOldLinks = getID() != null;

		//--AT THIS POINT, THE MOST IMPORTANT THING TO DO IS SAVE THE ID SINCE I USE IT TO CREATE OTHER OBJECTS
		super.saveMS( null );

		//--this method takes care of setting this plugin's dependencies, deleting the old links if needed
		PluginDependencyLinkTable.DEFAULT.resetLinks( getDependencies().toIDArray(),
		                                              getID(),
		                                              deleteOldLinks );

		PluginSQLOps.DEFAULT.getClassMap().removeCacheObject( getID() );

		if( context != null ) { // The context is filled in in the case that a plugin is being imported.
			PluginImportContext importContext = (PluginImportContext) context;
			PluginDescriptor pd = importContext.getDescriptor();
			PluginImportSession session = importContext.getSession();

		    //--create the objects first before deploying the files;
		    //  these objects store the plugin ID, which is created in the
		    //  very first call to saveMS() here above.
		    //  the objects are created with member write permission on this plugin.
		    enablePermsAndCreateObjectsMS( pd, session );

			//--deploy the files afterwards.
		    deployFilesMS( pd, session );

		    session.testImportFlow();

			PluginDBSubsystem.getInstance().pluginAdded(getID());
		} else {
			PluginDBSubsystem.getInstance().pluginEdited(getID());
		}
	}

	void validate() throws PluginException {
		Plugin.validateMenuOrder( mMenuOrder );
	}

	Plugin getCompleteViewMS() throws PersistenceManagerException {
		loadExternalDataMS();
		return new Plugin( this );
	}

	SummaryPlugin getSummaryView() {
		if ( mSummaryView == null ) {
			mSummaryView = new SummaryPlugin( this );
		}
		return mSummaryView;
	}

	private void loadExternalDataMS() throws PersistenceManagerException {
		if ( isExternalDataLoaded() ) {
			return;
		}

		if ( getID() != null ) {
			//--there only exists dependencies associated with the ID so far
			Link[] dependencies = PluginDependencyLinkTable.DEFAULT.getByChildID( getID() );

			setExternalDataMS( Arrays.asList( dependencies ) );
		} else {
			resetExternalData( true );
		}
	}

 	private void loadRepoDataMS() throws PersistenceManagerException {
		try {
			String root = getRepoRoot( mName, mVersionNumber );
			String fileName = root + README_FILE;
			FileInfo info = new FileInfo( fileName );
			if( info.exists() ) {
				mReadMeText = new String( CopyUtil.readText( fileName ) );
			}

			//load the certificate
			fileName = root + CERTIFICATE_FILE;
			info = new FileInfo(fileName);
			if( info.exists() ) {
			    FileInputStream certFileStream = new FileInputStream( fileName );
			    try{
			        CertificateFactory cf = CertificateFactory.getInstance( mCertificateType );
			        mCertificate = cf.generateCertificate( certFileStream );
			    } finally {
			        certFileStream.close();
			    }
			}

			fileName = root + SERVER_PLUGIN_JAR_FILE;
			info = new FileInfo( fileName );
			if( info.exists() ) {
				mServerPluginJARPath = getRelativeToDataDir( fileName );
			}

			fileName = root + CUSTOM_PAGE_FILE;
			info = new FileInfo( fileName );
			if( info.exists() ) {
				mCustomPagePath = getRelativeToDataDir( fileName );
			}

			fileName = root + ICON_FILE;
			info = new FileInfo( fileName );
			if ( info.exists() ) {
				mIconPath = getRelativeToDataDir( fileName );
			}
		} catch ( IOException e ) {
			if ( Logger.isErrorEnabled(this) ) {
				Logger.error( "IO error while reading files", e, this );
			}
			throw PluginException.unexpectedError( e );
		} catch ( CertificateException e ) {
		    if ( Logger.isErrorEnabled(this) ) {
				Logger.error( "Certificate error while reading files", e, this );
			}	
			throw PluginException.unexpectedError( e );
		}
	}

	//--this method is much faster than looping through all these items individually and
	//  is used for setting the external data for possibly multiple objects.
	static void loadExternalDataMS( List plugins ) throws PersistenceManagerException {
		int size = plugins.size();

		if( size == 0 ) {
			return;
		}

		PluginIDSet idSet = new PluginIDSet();

		for( int i=0; i<size; i++ ) {
			PluginImpl plugin = (PluginImpl)plugins.get(i);

			if ( ! plugin.isExternalDataLoaded() ) {
				idSet.add( plugin.getID() );
			}
		}

       if( idSet.isEmpty() ) {
           return;
       }
		PluginID[] pluginIDs = idSet.toIDArray();

		Map dependenciesMap = PluginDependencyLinkTable.DEFAULT.mapLinksByChildIDs( pluginIDs );

		for( int i=0; i<size; i++ ) {
			PluginImpl plugin = (PluginImpl)plugins.get(i);

			if( !plugin.isExternalDataLoaded() ) {
				List dependencies = (List)dependenciesMap.get( plugin.getID() );

				plugin.setExternalDataMS( dependencies );
			}
		}
	}

	private synchronized void setExternalDataMS( List dependencyList )
		throws PersistenceManagerException
	{
		//--Need to synchronize this method b/c a given object or set of objects could
		//  be accessing all all objects for their external data or a single object
		//  could try to set the external data while another object was setting the data
		//  and I don't want them interfering with each other b/c I am invoking the
		//  loadRepoDataMS method.
		if ( isExternalDataLoaded() ) {
			return;
		}

		resetExternalData( false );

		Link.addParentIDs( mDependenciesIDSet, dependencyList );

		loadRepoDataMS();

		fillIDSets();
		setExternalDataLoaded();
	}

	private boolean mExternalDataLoaded = false;

	private boolean isExternalDataLoaded() {
		return mExternalDataLoaded;
	}

	private void resetExternalData( boolean isLoadComplete ) {
		mDependenciesIDSet = new PluginIDSet();
		mComponentIDSet = new ComponentIDSet();
		mComponentTypeRefIDSet = new ComponentTypeRefIDSet();
		mExecutionPlanIDSet = new ExecutionPlanIDSet();
		mFolderIDSet = new FolderIDSet();
		mHostSearchIDSet = new HostSearchIDSet();
		mHostSetIDSet = new HostSetIDSet();
		mHostTypeIDSet = new HostTypeIDSet();
		mSystemServiceRefIDSet = new SystemServiceRefIDSet();
		mResourceIDSet = new ResourceIDSet();

		if ( isLoadComplete ) {
			setExternalDataLoaded();
		}
	}

	private void setExternalDataLoaded() {
		mExternalDataLoaded = true;
	}

	private void fillIDSets() throws PersistenceManagerException {
		try {
			MultiHostSearchQuery hostSearchQuery = MultiHostSearchQuery.all();
			HostSearchImplTable t = HostSearchImplTable.DEFAULT;
			fillIDSet( hostSearchQuery, t, t.PluginID, mHostSearchIDSet );

			MultiHostSetQuery hostSetQuery = MultiHostSetQuery.all();
			HostSetImplTable t2 = HostSetImplTable.DEFAULT;
			fillIDSet( hostSetQuery, t2, t2.PluginID, mHostSetIDSet );

			MultiHostTypeQuery hostTypeQuery = MultiHostTypeQuery.all();
			HostTypeImplTable t3 = HostTypeImplTable.DEFAULT;
			fillIDSet( hostTypeQuery, t3, t3.PluginID, mHostTypeIDSet );

			MultiFolderQuery folderQuery = MultiFolderQuery.all();
			FolderImplTable t4 = FolderImplTable.DEFAULT;
			fillIDSet( folderQuery, t4, t4.PluginID, mFolderIDSet );

			MultiExecutionPlanQuery planQuery = MultiExecutionPlanQuery.all();
			ExecutionPlanImplTable t5 = ExecutionPlanImplTable.DEFAULT;
			fillIDSet( planQuery, t5, t5.PluginID, mExecutionPlanIDSet );

			MultiComponentQuery componentQuery = MultiComponentQuery.all();
			ComponentImplTable t6 = ComponentImplTable.DEFAULT;
			fillIDSet( componentQuery, t6, t6.PluginID, mComponentIDSet );

			MultiComponentTypeRefQuery componentTypeQuery = MultiComponentTypeRefQuery.all();
			ComponentTypeRefImplTable t7 = ComponentTypeRefImplTable.DEFAULT;
			fillIDSet( componentTypeQuery, t7, t7.PluginID, mComponentTypeRefIDSet );

			MultiSystemServiceRefQuery systemServiceQuery = MultiSystemServiceRefQuery.all();
			SystemServiceRefImplTable t8 = SystemServiceRefImplTable.DEFAULT;
			fillIDSet( systemServiceQuery, t8, t8.PluginID, mSystemServiceRefIDSet );

			MultiRsrcInfoQuery resourceQuery = MultiRsrcInfoQuery.all();
			ResourceTable t9 = ResourceTable.DEFAULT;
			fillIDSet( resourceQuery, t9, t9.PluginID, mResourceIDSet );
		} catch ( RPCException e ) {
			throw PluginException.unexpectedError( e );
		}
	}

	private void fillIDSet( MultiSelectableObjectQuery query, Table t, final IDColumn column, TypedSet set )
		throws PersistenceManagerException, RPCException
	{
		query.addFilter( new ObjectFilter() {
			public void addFilterCondition( QueryContext ctx ) {
				ctx.getFirstTable();
				ctx.addAndWhereCondition( Table.equals( column, PluginImpl.this.getID() ) );
			}
		});

		if ( query instanceof MultiStandardObjectQuery ) {
			((MultiStandardObjectQuery)query).setVisibilityFilter( null );
		}
		query.setObjectOrder( null );
		HasObjectID[] objs = query.selectObjects();
		for( int i=0; i<objs.length; i++ ) {
			set.add( objs[i].getObjectID() );
		}
	}

	void createRepoFromDescriptorMS( PluginDescriptor desc )
		throws PersistenceManagerException, IOException
	{
		boolean success;

		//--ensure that the ms object's version matches the
		//  descriptor's version
		if ( !getVersionNumber().equals( desc.getVersion() ) ) {
			throw PluginException.invalidCreateRepoState( getName() );
		}

		//--ensure that the descriptor has no GUI descriptor
		if ( desc.getGUIDescriptor() != null ) {
			throw PluginException.invalidCreateRepoState( getName() );
		}

		//--ensure that this version of the repository does NOT already exist!!!
		if ( repoExists( getName(), getVersionNumber() ) ) {
			throw PluginException.invalidCreateRepoState( getName() );
		}

		//	ensure that the previous version of the repository does exist
		if ( desc.getPreviousVersion() != null &&
		     !repoExists( getName(), desc.getPreviousVersion() ) )
		{
			throw PluginException.invalidCreateRepoState( getName() );
		}

		success = false;
		try {
			deployFilesMS( desc, null );//PluginImportSession is null b/c we are not importing...
			success = true;
		} finally {
			try {
				if ( success ) {
					cleanUpSuccessfulImportMS( desc );
				} else {
					cleanUpFailedImportMS( desc );
				}
			} catch ( Exception e ) {
				if ( Logger.isErrorEnabled(this) ) {
					Logger.error( "unexpected error while cleaning up after repo migration", e, this );
				}
			}
		}
	}

	private boolean repoExists( String name, VersionNumber version ) throws IOException {
		String repoRoot = getRepoRoot( name );
		String jarName = getJARName( version );
		FileInfo repoRootFI = new FileInfo( repoRoot + jarName );
		return repoRootFI.exists();
	}
}
