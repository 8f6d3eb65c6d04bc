package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.Replace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serves as the abstract representation
 * of the contents of the plugin descriptor file.
 * Provides getters for all information in the file
 * as well as information related to the file.  This includes
 * certificate and signature information as well.
 */
public class PluginDescriptor implements RPCSerializable
{
    private static final String DESCRIPTOR_ENTRY = "plugin-descriptor.xml";
    private static final int    BUFFER_SIZE      = 4096;

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////// ABSTRACT REPRESENTATION /////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Simple name for the plugin this descriptor looks into.
     */
    private String  mName;

    /**
     * Description for the plugin this descriptor looks into.
     */
    private String  mDescription;

    /**
     * Vendor for the plugin this descriptor looks into.
     */
    private String  mVendor;

    /**
     * Version for the plugin this descriptor looks into.
     */
    private VersionNumber  mVersion;

    /**
     * Previous version for the plugin this descriptor looks into.
     */
    private VersionNumber  mPreviousVersion;

    /**
     * schema version for the plugin this descriptor looks into.
     */
    private String  mSchemaVersion;

    /**
     * Certificate signer of this plugin's descriptor.
     */
    private transient Certificate     mCertificate;

    /**
     * certificate chain of this plugin's descriptor (null until accessed).
     */
    private transient Certificate[]   mCertificateChain;

    /**
     * Relative Jar Path to the Readme file.
     */
    private String  mReadMe;

    /**
     * Relative Jar Path to the Server Plugin JAR for the descriptor.
     */
    private String  mServerPluginJAR;

    /**
     * Relative Jar Path to the UI (plugin resource) descripor, for the plugin.
     */
    private String  mGUIDescriptorFile;

    /**
     * The UI descriptor for the plugin, loaded while reading the descriptor.
     */
    private PluginUIDescriptor  mGUIDescriptor;

    /**
     * The list of plugin dependencies for this plugin.
     */
    private Vector  mDependencyList = new Vector();

    /**
     * The list of component items found within this plugin.
     */
    private Vector  mMemberList = new Vector();

    /**
     * Raw data for the JAR package.
     */
    private byte[] mJarBytes;

    /**
     * Plugin Schema name.
     */
    private static final String          PLUGIN_SCHEMA        = "plugin.xsd";
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////// XML REPRESENTATION NAMES   //////////////////////
    ///////////////////////////////////////////////////////////////////////////
    /**
     * The name of the element which marks the start of this plugin.
     */
    static final String ELEMENT_NAME             = "plugin";

    /**
     * The name of the plugin.
     */
    private static final String NAME_ATTR                = "name";

    /**
     * The description of the plugin.
     */
    private static final String DESCRIPTION_ATTR         = "description";

    /**
     * The vendor of the plugin.
     */
    private static final String VENDOR_ATTR              = "vendor";

    /**
     * The version number for the plugin.
     */
    private static final String VERSION_ATTR             = "version";

    /**
     * The version number (previous) for the plugin.
     */
    private static final String PREVIOUS_VERSION_ATTR    = "previousVersion";

    /**
     * The version number (Schema version) for the plugin.
     */
    private static final String SCHEMA_VERSION_ATTR      = "schemaVersion";

    /**
     * The name of the node for the Readme Entry.
     */
    private static final String README_ELEMENT           = "readme";

    /**
     * The name of the file containing the Server Plugin JAR.
     */
    private static final String SERVER_PLUGIN_JAR_ELEMENT= "serverPluginJAR";

    /**
     * The name of the node for the GUI JAR Entries
     */
    private static final String GUI_ELEMENT              = "gui";

    /**
     * An attribute indicating a path to a jar entry.
     */
    private static final String JAR_PATH_ATTR            = "jarPath";

    /**
     * The dependency list container.
     */
    private static final String DEPENDENCY_LIST_ELEMENT  = "dependencyList";

    /**
     * The member list container.
     */
    private static final String MEMBER_LIST_ELEMENT      = "memberList";

    /**
     * Private Constructor, for use by the RPC Mechanism.
     */
    private PluginDescriptor()
    {
    }

    /**
     * Primary constructor.  Sets up internal structures from the
     * plugin descriptor contained in the associated JAR file.
     * @param in an input stream to a JAR file (zipped XML) for the plugin.
     * @param verify a boolean indicating whether or not to
     *        verify this plugin.
     */
    public PluginDescriptor(InputStream in, boolean verify)
        throws PersistenceManagerException, SystemModelParseException
    {
        // Get a copy of the jar data.
        mJarBytes = copyJarData( in, verify );

        // Make sure we can extract certificates from the entry.
        // We will determine whether this plugin is signed later.
        getCertificate();

        // Now do the initial parsing.
        readFromXML(new InputSource(getEntryInputStream("plugin-descriptor.xml")));
    }

    /**
     * Returns the simple name for the plugin this descriptor looks into.
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Returns the description for the plugin this descriptor looks into.
     */
    public String getDescription()
    {
        return mDescription;
    }

    /**
     * Returns the vendor for the plugin this descriptor looks into.
     */
    public String getVendor()
    {
        return mVendor;
    }

    /**
     * Returns the version for the plugin this descriptor looks into.
     */
    public VersionNumber getVersion()
    {
        return mVersion;
    }

    /**
     * Returns the previous version for the plugin this descriptor looked into.
     * This field may return null, in case the plugin has not been edited.
     */
    public VersionNumber getPreviousVersion()
    {
        return mPreviousVersion;
    }

    /**
     * Returns the schema version for the plugin this descriptor, used at
     * validation time.
     */
    public String getSchemaVersion()
    {
        return mSchemaVersion;
    }

    /**
     * Returns the certificate for this plugin's descriptor, if property signed
     */
    public Certificate getCertificate()
        throws PluginException
    {
        if ( mCertificate == null )
        {
            // Only the first call does the work. The field is transient, so after an RPC copy it
            // starts null again and is rebuilt from mJarBytes. A descriptor with no certificates
            // returns null and is looked up again on every call.
            mCertificate = getCertificateForEntry(DESCRIPTOR_ENTRY);
        }
        return mCertificate;
    }

    /**
     * Returns the certificate chain for this plugin's descriptor
     * this includes the chain for multiple signers.
     */
    public Certificate[] getCertificateChain()
         throws PluginException
    {
         if ( mCertificateChain == null )
        {
            mCertificateChain = getCertificateChain(DESCRIPTOR_ENTRY);
        }
        return mCertificateChain;
    }

    /**
     * Returns a readme InputStream for the plugin.
     * This will return null if one doesn't exist in the jar.
     * @return an InputStream for the plugin's readme,
     * or null if one doesn't exist.
     */
    public InputStream getReadMe()
        throws PluginException
    {
        // Null means the descriptor declared no readme. A declared readme was already checked to
        // exist at parse time.
        if (mReadMe == null)
            return null;

        return getEntryInputStream(mReadMe);
    }

    /**
     * Returns an InputStream for the plugin.
     * This will return null if one doesn't exist in the jar.
     * <p>
     * You will have to use the <code>JarInputStream</code> to read
     * the contents of this server plugin jar.
     *
     * @return an InputStream for the plugin's server plugin,
     * or null if one doesn't exist.
     */
    public InputStream getServerPluginJAR()
        throws PluginException
    {
        if (mServerPluginJAR == null)
            return null;

        return getEntryInputStream(mServerPluginJAR);
    }

    /**
     * Returns an InputStream for the plugin’s GUI descriptor.
     * This will return null if one doesn’t exist in the jar.
     *
     * @return an InputStream for the plugin’s GUI descritor,
     * or null if one doesn’t exist.
     */
    public InputStream getGUIInputStream()
        throws PluginException
    {
        if (mGUIDescriptorFile == null)
            return null;

        return getEntryInputStream(mGUIDescriptorFile);
    }

    /**
     * Get the UI descriptor for this plugin.
     *
     * @return a <code>PluginUIDescriptor</code> for this plugin’s UI resources,
     * or null if one doesn’t exist for this plugin.
     */
    public PluginUIDescriptor getGUIDescriptor()
    {
        // The parent link is set again on every call, so the returned object always points at this
        // descriptor.
        if (mGUIDescriptor != null)
            mGUIDescriptor.setParentDescriptor(this);
        return mGUIDescriptor;
    }

    /**
     * returns a list of dependencies for this plugin.
     */
    public PluginDependency[] getDependencyList()
    {
        // A new array is returned on each call. Changing the array does not change the stored
        // list, but the elements are shared.
        return (PluginDependency[]) mDependencyList.toArray( new PluginDependency[0] );
    }

    /**
     * returns a list of plugin items represented by this plugin.
     */
    public PluginItem[] getItemList()
    {
        // Each item's descriptor is reset to this instance before the array is handed out.
        Iterator itor = mMemberList.iterator();
        while ( itor.hasNext() )
        {
            PluginItem item = (PluginItem)itor.next();
            item.setDescriptor(this);
        }
        return (PluginItem[]) mMemberList.toArray( new PluginItem[0] );
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////// XML INITIALIZATION //////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Reads in and populates the abstract representation
     * from the input source provided.
     */
    private void readFromXML(InputSource in)
        throws SystemModelParseException, PersistenceManagerException
    {
        // Validates against plugin.xsd before any field is set, so a schema error leaves every
        // field unset.
        Element pluginElem = parseInputSource(in, true);
        parsePluginAttrs( pluginElem );
        parseReadMe( pluginElem );
        parseServerPluginJar( pluginElem );
        parseGUI( pluginElem );
        parseDependencyList( pluginElem );
        parseMemberList( pluginElem );

        // Runs after parseGUI because it needs mGUIDescriptorFile. parseGUI has already confirmed
        // that the entry exists, so the stream is never null here.
        if ( mGUIDescriptorFile != null )
        {
            mGUIDescriptor = new PluginUIDescriptor( getGUIInputStream(), this );
        }
    }

    /**
     * Parses in the data using parsers which validate
     * against the plugin schema.
     */
    private Element parseInputSource(InputSource in, boolean reportErrors)
        throws SystemModelParseException,PersistenceManagerException
    {
        // Errors from this parser, and the IO or SAX failures below, carry the "plg." message
        // prefix.
        DOMParser p = XMLUtil.obtainParser(
            reportErrors,
            PLUGIN_SCHEMA,
            "plg.");

        try
        {
            p.parse(in);
            return p.getDocument().getDocumentElement();
        }
        catch (IOException e)
        {
            throw newParseError(e, "plg.");
        }
        catch (SAXException se)
        {
            throw newParseError(se, "plg.");
        }
    }

    /**
     * Extracts the plugin values (name, vendor, version) from the DOM.
     */
    private void parsePluginAttrs(Element pluginElem)
        throws SystemModelParseException,PersistenceManagerException
    {
        mName        = XMLUtil.getAttribute(pluginElem, NAME_ATTR);
        mDescription = XMLUtil.getAttribute(pluginElem, DESCRIPTION_ATTR);
        mVendor      = XMLUtil.getAttribute(pluginElem, VENDOR_ATTR);

        mVersion     =
            new VersionNumber(
                XMLUtil.getAttribute(pluginElem, VERSION_ATTR));

        String prevVersion = XMLUtil.getAttribute(pluginElem, PREVIOUS_VERSION_ATTR);

        // previousVersion is optional. When the attribute yields null, mPreviousVersion stays
        // null.
        if (prevVersion != null)
        {
            mPreviousVersion = new VersionNumber(prevVersion);
        }

        mSchemaVersion = XMLUtil.getAttribute(pluginElem, SCHEMA_VERSION_ATTR);
    }

    /**
     * Extracts the readme location from the DOM.
     */
    private void parseReadMe(Element pluginElem)
        throws PluginException
    {
        Element[] readmeList = XMLUtil.getChildren(pluginElem, README_ELEMENT);

        if (readmeList.length > 0)
        {
            mReadMe = XMLUtil.getAttribute(readmeList[0], JAR_PATH_ATTR);
            // Only checks that the declared path exists in the jar; the result is discarded. A
            // missing entry fails the whole parse with jarEntryNotFound. Only the first readme
            // element is used.
            getJarEntry(mReadMe);
        }
    }

    /**
     * Extracts the server plugin jar location from the DOM.
     */
    private void parseServerPluginJar(Element pluginElem)
        throws PluginException
    {
        Element[] pluginList = XMLUtil.getChildren(pluginElem, SERVER_PLUGIN_JAR_ELEMENT);

        if (pluginList.length > 0)
        {
            mServerPluginJAR = XMLUtil.getAttribute(pluginList[0], JAR_PATH_ATTR);
            // Same existence check as the readme. Only the first serverPluginJAR element counts.
            getJarEntry(mServerPluginJAR);
        }
    }

    /**
     * Extracts the gui location from the DOM.
     */
    private void parseGUI(Element pluginElem)
        throws PluginException
    {
        Element[] guiList = XMLUtil.getChildren(pluginElem, GUI_ELEMENT);

        if (guiList.length > 0)
        {
            mGUIDescriptorFile = XMLUtil.getAttribute(guiList[0], JAR_PATH_ATTR);
            // Same existence check. Only the first gui element counts.
            getJarEntry( mGUIDescriptorFile );
        }
    }

    /**
     * Parses in the dependency list for the plugin.
     */
    private void parseDependencyList( Element pluginElem )
        throws SystemModelParseException, PersistenceManagerException
    {
        // Cleared first so a repeated parse replaces the list instead of appending to it.
        mDependencyList.clear();
        Element[] depList = XMLUtil.getChildren(pluginElem, DEPENDENCY_LIST_ELEMENT);
        if (depList.length > 0)
        {
            // Only pluginRef children of the first dependencyList element become dependencies;
            // other children are ignored.
            Element[] itemList = XMLUtil.getChildren(depList[0], "pluginRef");

            for (int i = 0; i < itemList.length; i++)
            {
                mDependencyList.add( new PluginDependency( itemList[i] ) );
            }
        }
    }

    /**
     * parses in the member list for the plugin.
     */
    private void parseMemberList( Element pluginElem )
        throws PersistenceManagerException, PluginException
    {
        mMemberList.clear();
        Element[] itemNodelist = XMLUtil.getChildren(pluginElem, MEMBER_LIST_ELEMENT);
        if ( itemNodelist.length > 0 )
        {
            // Every child element of the first memberList becomes an item, whatever its tag. Each
            // one is built with this descriptor as its owner.
            Element[] itemList = XMLUtil.getChildren(itemNodelist[0]);

            for (int i = 0; i < itemList.length; i++)
            {
                mMemberList.add( PluginItem.readFromXML(itemList[i], this) );
            }
        }
    }

    /**
     * Allows a operation to apply to each item under the specified
     * entryName. This includes both files and directory entries.
     * File names are normalized before being used.
     *
     * @param entryName The name to search with.
     *        Directories should be represented with a '/'
     *        rather than File.separatorChar to work with jar.
     */
    void visitAllEntriesUnder(String entryName, EntryVisitor visitor )
       throws PluginException
    {
        if (entryName == null)
            throw PluginException.malFormedEntryName(entryName);

        try
        {
            JarInputStream in = getJarInputStream();
            // Both names are normalized to "/" before comparing, because jar entry names use "/"
            // whatever File.separatorChar is.
            entryName = Replace.replace( entryName,
                                         File.separatorChar,
                                         UNIVERSAL_FILE_SEPARATOR);

            JarEntry jarEntry;

            // Loop over all jar entries.
            while ((jarEntry = in.getNextJarEntry()) != null)
            {
                // Now normalize the sub entry name.
                String subEntryName = jarEntry.getName();
                subEntryName = Replace.replace( subEntryName,
                                                File.separatorChar,
                                                UNIVERSAL_FILE_SEPARATOR);

                //InputStream needs to be associated with the entry
                InputStream inputStream=null;
                // Check whether the sub entry lies under the entry name.
                if (entryNameContainedBy(subEntryName, entryName))
                {
                    // Directory entries reach the visitor with a null stream. File entries get
                    // their own in-memory copy of the entry's bytes.
                    if (!jarEntry.isDirectory())
                    {
                        byte[] bytes = CopyUtil.readBinary(in);
                        inputStream = new ByteArrayInputStream(bytes);
                    }
                    // The visitor runs once for every matching entry, in jar order. It is also
                    // called for the entry named exactly entryName.
                    visitor.visit(subEntryName, inputStream);
                }
            }
        }
        catch (IOException ioe)
        {
            throw PluginException.unexpectedError(ioe);
        }
        return;
    }

    /**
     * Returns an InputStream for the specified file name entry.
     * This is helpful if we want to read individual entries like
     * ResourceList etc.
     * @return An inputStream for the specified jar entry name
     * @throws PluginException - if unable to find the specified jar entry
     */
    ByteArrayInputStream getEntryInputStream(String entryName)
        throws PluginException
    {
        if (entryName == null)
            throw PluginException.malFormedEntryName(entryName);

        try
        {
            // Each lookup opens a new stream over mJarBytes and scans from the start. The first
            // entry whose normalized name matches wins.
            JarInputStream in = getJarInputStream();

            JarEntry jarEntry;
            while ((jarEntry = in.getNextJarEntry()) != null)
            {
                if (!entryNamesEqual(entryName, jarEntry.getName()))
                {
                    continue;
                }
                byte[] bytes = CopyUtil.readBinary(in);;
                return new ByteArrayInputStream(bytes);
            }
        }
        catch (IOException ioe)
        {
            // Any read failure during the scan is reported as an invalid jar, not as a missing
            // entry.
            throw PluginException.invalidJarFile();
        }

        // Reached only when no entry matched, including for a jar with no entries.
        throw PluginException.jarEntryNotFound(entryName);
    }

    /**
     * Copies the plugin jar file and verifies it if required.
     *
     * If we can't read from the InputStream, or we find
     * that the InputStream is not a valid JAR file, we throw
     * a PluginException.
     *
     */
    private byte[] copyJarData( InputStream in, boolean verify )
        throws PluginException
    {
        // Get a copy of the jar file so that we can verify the digest.
        ByteArrayOutputStream newJAROut = new ByteArrayOutputStream();

        try
        {
            CopyUtil.copyBinary(in, newJAROut);
            newJAROut.flush();
            newJAROut.close();
            in.close();
        }
        catch (IOException e)
        {
            try
            {
                in.close();
            }
            catch (IOException ignore)
            {
            }
            throw PluginException.invalidJarFile();
        }

        // Empty input is only logged here. Rejection happens at the manifest check below.
        if ((newJAROut.toByteArray().length == 0) &&
            Logger.isErrorEnabled(this))
        {
            Logger.error("Unable to read the input stream", this);
        }

        // attempt to parse the JAR data, which should throw an exception
        // if the data is not in a valid JAR format
        JarInputStream jis = null;

        // Convert BAOS (to a ByteArrayInputStream) so that we
        // can give it to JarInputStream.
        try
        {
            // The verify flag goes straight to JarInputStream. With verification on, a signed
            // entry whose data does not match its digest raises SecurityException while it is
            // read. That exception is not an IOException, so it is not converted here.
            jis = new JarInputStream( new ByteArrayInputStream(newJAROut.toByteArray()),
                                      verify);

            // An empty or non-JAR byte array has no manifest and ends up here. So does a zip whose
            // manifest is not among its first entries. This is how empty input, already logged
            // above, becomes invalidJarFile.
            if (jis.getManifest() == null)
            {
                throw PluginException.invalidJarFile();
            }

            JarEntry je = null;
            // Entries are read fully but thrown away; only the verification side effect of reading
            // them matters.
            OutputStream discard = new OutputStream() { public void write(int b) { /* no-op */ } };

            // Read every entry fully, since the signature of an entry
            // is only verified once all of its data has been read.
            while ((je = jis.getNextJarEntry()) != null )
            {
                // read the entry and discard it
                CopyUtil.copyBinary(jis, discard);

                jis.closeEntry();
            }
            jis.close();
        }
        catch (IOException io)
        {
             throw PluginException.invalidJarFile();
        }
        // The stored bytes are the full copy of the input, whether or not verification was
        // requested. Every later entry lookup re-parses them.
        return newJAROut.toByteArray();
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////// CERTIFICATE PROCESSING /////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Helper method that gets the JAR input stream.
     */
    private JarInputStream getJarInputStream()
        throws IOException
    {
        // A fresh stream on every call, so callers never share a read position.
        return new JarInputStream(new ByteArrayInputStream(mJarBytes));
    }

    /**
     * Returns the raw jar bytes, not positioned at any entry.
     */
    InputStream getByteArrayInputStream()
    {
        return new ByteArrayInputStream(mJarBytes);
    }

    /**
     * Searches the jar for the entry with the given name.
     *
     * @param entryName The name of the entry we are looking for.
     */
    JarEntry getJarEntry(String entryName)
        throws PluginException
    {
        return getJarEntry(entryName, false);
    }

    /**
     * Searches the jar for the entry with the given name.
     *
     * @param entryName The name of the entry we are looking for.
     * @param consume Whether to automatically consume (skip data) as we find the entry.
     */
    JarEntry getJarEntry(String entryName, boolean consume )
        throws PluginException
    {
        try
        {
            JarInputStream in = getJarInputStream();

            JarEntry entry;

            //Read until we find the correct entry.
            while ( (entry = in.getNextJarEntry()) != null )
            {
                if ( entryNamesEqual( entryName, entry.getName() ) )
                {
                    // Reads the entry's data to its end so the returned JarEntry carries its
                    // certificates.
                    if( consume )
                    {
                        //consume all bytes in this entry
                        byte[] buf = new byte[BUFFER_SIZE];
                        while( in.read( buf, 0, buf.length ) != -1 );
                    }
                    in.closeEntry();

                    // This is the entry we are looking for, return it.
                    return entry;
                }
            }
        } catch( IOException e )
        {
            // As in getEntryInputStream, read errors become invalidJarFile and not
            // jarEntryNotFound.
            throw PluginException.invalidJarFile();
        }

        // Couldn't find the entry.
        throw PluginException.jarEntryNotFound( entryName );
    }

    /**
     *  Returns the certificate chain for this descriptor, if property signed
     */
    private Certificate[] getCertificateChain(String entryName)
        throws PluginException
    {
        // Consume is true because JarInputStream only fills in an entry's certificates after all
        // of that entry's data has been read. Without it the chain would always come back null.
        JarEntry entry = getJarEntry(entryName, true);

        return getCertificates(entry);
    }

    /**
     * Returns the certificate signer of this descriptor, if property signed.
     * Each certificate in the chain must be verifiable with the public key
     * of the next one.
     */
    private Certificate getCertificateForEntry(String entryName)
        throws PluginException
    {
        Certificate[] certs = getCertificateChain(entryName);

        // There are no certificates, just return null.
        if(certs == null || certs.length == 0)
            return null;

        // validate that all returned certificates are for the call signer.
        for(int i = 0; i < certs.length-1; i++)
        {
            try
            {
                certs[i].verify(certs[i+1].getPublicKey());
            }
            catch(GeneralSecurityException e)
            {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Error verifying certificate", e, this);

                throw PluginException.tooManyCertificates();
            }
        }

        // The first certificate of the first signer's path is taken as the signer.
        return certs[0]; // return the actual signing certificate.
    }

    /**
     * Returns the certificates of the jar entry. If the entry reports none
     * directly, the certificates of all its code signers are collected,
     * looked up by reflection. Returns null if the entry is not signed.
     */
    private Certificate[] getCertificates( JarEntry jarEntry )

    {
        try
        {
            Certificate[] certs = jarEntry.getCertificates();
            if(certs != null){
                return certs;
            }

            // JarEntry.getCodeSigners and CodeSigner are looked up by reflection. Where the method
            // is missing, NoSuchMethodException marks the entry as unsigned instead of failing.
            Method m = jarEntry.getClass().getMethod("getCodeSigners",new Class[0]);
            Object[] codeSigners = (Object[])m.invoke(jarEntry,new Object[0]);

            if ( codeSigners != null && codeSigners.length > 0 )
            {
                // The signers' cert paths are joined one after another into a single array, in
                // signer order. With two signers of two certificates each, the result is four
                // certificates: the first path, then the second.
                List allCodeSignersCert = new ArrayList();
                for(int i = 0; i < codeSigners.length; i++)
                {
                    Class codeSignerClass = Class.forName("java.security.CodeSigner");
                    Method m2 = codeSignerClass.getMethod("getSignerCertPath",new Class[0]);
                    CertPath certPath = (CertPath)m2.invoke(Array.get(codeSigners, i),new Object[0]);
                    allCodeSignersCert.addAll(certPath.getCertificates());
                }
                return (Certificate[])allCodeSignersCert.toArray(new Certificate[allCodeSignersCert.size()]);
            }else{
                return null;
            }
        } catch (NoSuchMethodException ignore) {
            // code signers are not available, so the entry is treated as unsigned.
            return null;
        } catch(Exception e){
            Logger.error("Error collecting jar entry certificate", e);
            return null;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////////// UTILITY METHODS //////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Return the universal file delimiter "/" for all platform.
     * This is used to normalize jar file entry name.
     */
    static String UNIVERSAL_FILE_SEPARATOR = "/";
    
    /**
     * Returns true if the two entry names are equal.
     */
    private static boolean entryNamesEqual(String firstName, String secondName)
    {
        // Two null names count as equal.
        if (firstName == null)
            return secondName == null;

        // Normalize file names, by replacing File.separatorChar by UNIVERSAL_FILE_SEPARATOR 
        firstName = Replace.replace( firstName,
                                     File.separatorChar,
                                     UNIVERSAL_FILE_SEPARATOR);
        secondName = Replace.replace( secondName,
                                      File.separatorChar,
                                      UNIVERSAL_FILE_SEPARATOR);
        
        return firstName.equals(secondName);
    }

    /**
     * Returns true if the first entry name is contained by the second entry name
     */
    private static boolean entryNameContainedBy(String subEntryName, String entryName)
    {
        // An exact match always counts. A prefix match only counts when entryName ends in "/". For
        // example, "lib/" matches "lib/" and "lib/a.jar", while "lib" matches only "lib" and not
        // "libx".
        return entryName.equals(subEntryName) ||
            entryName.endsWith(UNIVERSAL_FILE_SEPARATOR) && subEntryName.startsWith(entryName);
    }
    
    
    /**
     * returns a new SystemModelParseException
     */
    static SystemModelParseException newParseError(Exception e,
                                                   String messagePrefix)
    {
        return new SystemModelParseException(e, messagePrefix);
    }
}
