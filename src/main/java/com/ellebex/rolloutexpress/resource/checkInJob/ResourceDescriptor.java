/*
 * Models per-entry owner, group and permission settings for a resource. It is built either from a
 * stored resource's manifest inside a persistence transaction, or from an XML stream checked
 * against the descriptor schema, and it can be written back as XML. getResourceDescriptor runs
 * trGetResourceDescriptor inside an RPCTransaction through transactRPC, and the result comes back
 * wrapped in a ResourceDescriptorCtx. Reading goes readFromXML, then parseInputSource, then one
 * ResourceDescriptorEntry per element. Writing emits the optional default entry first and then the
 * named entries. Named entries live in a HashMap keyed by name, so a later entry with the same
 * name replaces an earlier one, and output order follows the map's iteration order.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PosixNodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntryIterator;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDBSubsystem;
import com.sun.n1.util.RPCSerializable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import org.apache.ecs.xml.XML;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <code>ResourceDescriptor</code> class provides the
 * resource descriptor functionality.
 */

public class ResourceDescriptor implements RPCSerializable {

    // Constants.
    //
    private static final String RESOURCE_DESCRIPTOR_SCHEMA = "resourceDescriptor.xsd"; 
    /**
     * Name of the root element written by writeToXMLElement.
     */
    private static final String ELEMENT_NAME = "resourceDescriptor";

    /**
     * The element that wraps the default entry and the named entries.
     */
    private static final String ENTRY_LIST_ELEMENT = "entryList";

    private static final String SCHEMA_VERSION_ATTR = "schemaVersion";
    private static final String DEFAULT_ENTRY_ELEMENT = "defaultEntry";
    private static final String ENTRY_ELEMENT = "entry";

    /**
     * Version kept by descriptors built from a manifest; readFromXML replaces it with the parsed
     * attribute value.
     */
    private static final String DEFAULT_VERSION = "5.2";

    static final char DESCRIPTOR_SEPARATOR = '/';

    //
    // Fields
    //

    /**
     * schema version
     */
    private String mSchemaVersion = DEFAULT_VERSION;

    /**
     * default entry
     */
    private ResourceDescriptorEntry mDefaultEntry;

    /**
     * map containing entries, keyed by name
     */
    private HashMap mEntries = new HashMap();

    /**
     * Utility method to get the ResourceDescriptor.
     */
    public static ResourceDescriptor getResourceDescriptor(final ResourceID resourceID)
        throws PersistenceManagerException, RPCException
    {
        // executeMS may only throw PersistenceManagerException, so the RPC and resource failures
        // of trGetResourceDescriptor are wrapped in that type, and the returned context is cast
        // back to ResourceDescriptorCtx here.
        ResourceDescriptorCtx result = (ResourceDescriptorCtx)
                transactRPC(new RPCTransaction(false)
            {
                protected PersistContext executeMS()
                    throws PersistenceManagerException
                {
                    ResourceDescriptorCtx rdc = null;
                    try
                    {
                        rdc = trGetResourceDescriptor(resourceID);
                    }
                    catch (RPCException e)
                    {
                        throw new PersistenceManagerException(e);
                    }
                    catch (ResourceException e)
                    {
                        throw new PersistenceManagerException(e);
                    }
                    return rdc;
                }
        });

        // Unwraps the descriptor carried by the context that the transaction produced.
        return result.getResourceDescriptor();
    }

    /**
     * Executes the RPC transaction represented by the given
     * <code>RPCTransaction</code>.
     */
    static PersistContext transactRPC(RPCTransaction transaction)
        throws PersistenceManagerException, RPCException
    {
        return PersistentServicesInit.transact(transaction);
    }

    /**
     * Contains the <code>ResourceDescriptor</code> as a result of
     * obtaining the <code>ResourceDescriptor</code>.
     */
    static final class ResourceDescriptorCtx extends PersistContext {
        /**
         * The only payload of the context; it is set once in the constructor and only read
         * afterwards.
         */
        private ResourceDescriptor mResourceDescriptor;

        public ResourceDescriptorCtx(ResourceDescriptor resourceDescriptor) {
            setDescriptor(resourceDescriptor);
        }

        public ResourceDescriptor getResourceDescriptor() {
            return mResourceDescriptor;
        }

        private void setDescriptor(ResourceDescriptor resourceDescriptor) {
            mResourceDescriptor = resourceDescriptor;
        }
    }

    /**
     * Handles building the <code>ResourceDescriptor</code> from the
     * resource's manifest and returns a <code>ResourceDescriptorCtx</code>.
     *
     * @throws PersistenceManagerException on persistence layer error.
     * @throws RPCException when exception happens while in transaction.
     */
    static ResourceDescriptorCtx trGetResourceDescriptor(
            final ResourceID resourceID)
        throws PersistenceManagerException, RPCException, ResourceException
    {
        // The resource record is used here only to put the resource name into the error raised
        // below.
        final RsrcInfo info = resourceID.getByIDQuery().select();
        ResourceSubsystem rs = null;
        try {
            // If the application has no resource subsystem, the UnsupportedSubsystemException
            // becomes a ResourceException that carries the resource name.
            rs = PluginDBSubsystem.getInstance().
                 getApplication().getResourceSubsystem();
        }
        catch (UnsupportedSubsystemException e) {
            throw new ResourceException("rsrc.descriptor.UNEXPECTED_GENERATE_ERROR", e, new Object[] {info.getName()});
        }

        // The anonymous accessor's innerAccess builds the descriptor while the manifest is
        // reachable; the Object that access returns is cast back to ResourceDescriptor.
        ResourceDescriptor rd = (ResourceDescriptor) new ResourceAccessor(rs) {
            public Object innerAccess()
                throws ResourceException
            {
                // The private constructor leaves the schema version at the default and sets no
                // default entry, so a descriptor built from a manifest holds only named entries.
                ResourceDescriptor rd = new ResourceDescriptor();

                RsrcManifest manifest = this.getManifest(resourceID, null);
                ResourceEntryIterator entries = manifest.getEntryIterator();
                while (entries.hasNext()) {
                    // Each setting starts as the ":NONE:" marker, so an entry with non-POSIX
                    // perms, or with a POSIX owner, group or mode that is absent, still gets a
                    // non-null value.
                    String ownerName = ResourceDescriptorEntry.NO_VALUE_SENTINEL;
                    String groupName = ResourceDescriptorEntry.NO_VALUE_SENTINEL;
                    String permissions = ResourceDescriptorEntry.NO_VALUE_SENTINEL;

                    ResourceEntry entry = entries.next();
                    NodePerms nodePerms = entry.getPerms();
                    // Only POSIX perms supply values; any other NodePerms type leaves all three
                    // settings as the marker.
                    if (nodePerms instanceof PosixNodePerms) {
                        PosixNodePerms pnp = (PosixNodePerms) nodePerms;
                        String pnpOwnerName = pnp.getOwnerName();
                        String pnpGroupName = pnp.getGroupName();
                        long pnpPerms = pnp.getPermBits();

                        if (pnpOwnerName != null)
                            ownerName = pnpOwnerName;
                        if (pnpGroupName != null)
                            groupName = pnpGroupName;
                        // Permission bits are written in octal; for example bits 493 become "755".
                        // When isNoPerms is true the marker is kept.
                        if (!pnp.isNoPerms())
                            permissions = Long.toOctalString(pnpPerms);
                    }

                    // The entry name is the forward-slash relative path with one trailing slash
                    // removed; entries whose names match overwrite each other in the map.
                    String entryName = ResourceDescriptor.getEntryName(entry);
                    rd.addEntry(new ResourceDescriptorEntry(entryName, ownerName,
                                    groupName, permissions));
                }

                return rd;
            }
        }.access();

        return new ResourceDescriptorCtx(rd);
    }

    /**
     * Utility method to get the entry path from the <code>RsrcInfo</code>
     * and <code>ResourceEntry</code> objects. The path is used as the name
     * of the entry in the <code>ResourceDescriptor</code>.
     *
     * @param info the <code>RsrcInfo</code>.
     * @param entry the <code>ResourceEntry</code>.
     */
    public static String parseEntryPath(RsrcInfo info, ResourceEntry entry) {
        // The resource's file name, taken from its source path, replaces the root segment below.
        String resourceName
            = ResourceStringUtils.getURLFileName(info.getSourcePath());
        String path = entry.getRelPathWFwdSlashes();

        // replaceFirst treats "root" as a regex with no special characters, so the first
        // occurrence of "root" anywhere in the path is replaced; for example "root/bin/" with
        // resource name "app.tar" becomes "app.tar/bin/".
        path = path.replaceFirst(ResourceDescriptorEntry.ROOT, resourceName);

        // Only one trailing slash is removed, so "app.tar/bin/" becomes "app.tar/bin".
        if (path.endsWith("/"))
            path = path.substring(0, (path.length() - 1));

        return path;
    }

    /**
     * Utility method to get the name of the <code>ResourceEntry</code> for
     * use in a <code>ResourceDescriptorEntry</code>.
     *
     * @param entry the <code>ResourceEntry</code>.
     */
    public static String getEntryName(ResourceEntry entry) {

        // Unlike parseEntryPath, the root prefix is kept; for example "root/etc/" gives
        // "root/etc", which is the form the XML entry constructor accepts.
        String entryName = entry.getRelPathWFwdSlashes();
        if (entryName.endsWith("/"))
            entryName = entryName.substring(0, (entryName.length() - 1));

        return entryName;
    }

    //
    // Constructors
    //

    private ResourceDescriptor() {
    }

    /**
     * Parses and schema-validates the stream and fills the version, default entry and named
     * entries from it; a malformed entry name fails the whole construction.
     */
    public ResourceDescriptor(InputStream in)
        throws ResourceException, SystemModelParseException
    {
        readFromXML(new InputSource(in));
    }

    //
    // Access methods
    //

    public String getSchemaVersion() {
        return mSchemaVersion;
    }

    public ResourceDescriptorEntry getDefaultEntry() {
        return mDefaultEntry;
    }

    /**
     * Exact-match lookup by entry name; returns null when no entry has that name. The default
     * entry is not in this map.
     */
    public ResourceDescriptorEntry getEntry(String fileName) {
        return (ResourceDescriptorEntry) mEntries.get(fileName);
    }

    /**
     * Returns a new array in HashMap iteration order; the default entry is not included.
     */
    public ResourceDescriptorEntry [] getEntries() {
        return (ResourceDescriptorEntry [])
            mEntries.values().toArray(new ResourceDescriptorEntry[mEntries.size()]);
    }

    //
    // Write to XML
    //

    public String writeToXML() {
        // The string form is the XML header, the element tree and the platform line separator.
        String sep = System.getProperty("line.separator");
        return XMLUtil.getXMLHeaderString() + writeToXMLElement().toString() + sep;
    }

    public void writeToXML(OutputStream out) throws IOException {
        XMLUtil.writeXMLHeader(out);
        writeToXMLElement().output(out);
        // The autoflushing PrintWriter writes the line separator and flushes; it is not closed, so
        // the caller's stream stays open.
        new PrintWriter(out, true).println();
    }

    private XML writeToXMLElement() {
        XML descriptor = new XML(ELEMENT_NAME);
        descriptor.setPrettyPrint(true);
        // Adds the schema-referencing attributes so the output can be validated against the same
        // schema that parseInputSource uses.
        XMLUtil.addSchemaAttributes(descriptor, RESOURCE_DESCRIPTOR_SCHEMA);

        // The version attribute is left out when the field is null, which can happen after reading
        // XML that lacks it.
        XMLUtil.addAttributeIfNotNull(descriptor, SCHEMA_VERSION_ATTR, mSchemaVersion);

        XML entryList = new XML(ENTRY_LIST_ELEMENT);
        entryList.setPrettyPrint(true);
        // The entryList element is always written, even when there is no default entry and the map
        // is empty.
        descriptor.addElement(entryList);

        // add default entry to the entry list.
        if (mDefaultEntry != null)
            entryList.addElement(writeDefaultEntryToXMLElement(mDefaultEntry));

        // Add the entries
        ResourceDescriptorEntry [] entries = getEntries();
        // Named entries follow the default entry in map iteration order, not in manifest or input
        // order.
        for (int i = 0; i < entries.length; i++)
            entryList.addElement(writeEntryToXMLElement(entries[i]));

        return descriptor;
    }

    private XML writeEntryToXMLElement(ResourceDescriptorEntry rde) {
        XML entry = new XML(ENTRY_ELEMENT);
        entry.setPrettyPrint(true);

        // The name attribute is left out when the entry's name is null.
        XMLUtil.addAttributeIfNotNull(entry, ResourceDescriptorEntry.NAME_ATTR, rde.getName());

        entry.addElement(writeSettingsToXMLElement(rde));

        return entry;
    }

    private XML writeDefaultEntryToXMLElement(ResourceDescriptorEntry rde) {
        XML defaultEntry = new XML(DEFAULT_ENTRY_ELEMENT);
        defaultEntry.setPrettyPrint(true);

        // The default entry carries no name attribute, only its settings child.
        defaultEntry.addElement(writeSettingsToXMLElement(rde));

        return defaultEntry;
    }

    private XML writeSettingsToXMLElement(ResourceDescriptorEntry rde) {
        XML settings = new XML(ResourceDescriptorEntry.SETTINGS_ELEMENT);
        settings.setPrettyPrint(true);

        // Each attribute is left out when null; ":NONE:" markers are written literally.
        XMLUtil.addAttributeIfNotNull(settings, ResourceDescriptorEntry.OWNER_ATTR, rde.getOwner());
        XMLUtil.addAttributeIfNotNull(settings, ResourceDescriptorEntry.GROUP_ATTR, rde.getGroup());
        XMLUtil.addAttributeIfNotNull(settings, ResourceDescriptorEntry.PERMISSIONS_ATTR, rde.getPermissions());

        return settings;
    }


    //
    // Read from XML.
    //

    private void readFromXML(InputSource inputSource)
        throws SystemModelParseException
    {
        // Parse the input stream into an xml element.
        Element topLevelElement = parseInputSource(inputSource, true /* with schema */);

        // Replaces the default version with the parsed attribute value.
        mSchemaVersion = XMLUtil.getAttribute(topLevelElement, SCHEMA_VERSION_ATTR);

        // get entry list.
        Element [] entryListElement = XMLUtil.getChildren(topLevelElement,
                                        ENTRY_LIST_ELEMENT);

        // Only the first entryList element is read; without one, the descriptor stays empty.
        if (entryListElement.length > 0) {
            // Set default entry, if any.
            Element [] defaultEntryElem = XMLUtil.getChildren(
                        entryListElement[0], DEFAULT_ENTRY_ELEMENT);
            // Only the first defaultEntry element counts; it usually has no name attribute, which
            // the entry constructor accepts as null.
            if (defaultEntryElem.length > 0)
                mDefaultEntry
                    = new ResourceDescriptorEntry(defaultEntryElem[0]);

            // Add entries to resource descriptor
            Element [] entryList = XMLUtil.getChildren(entryListElement[0],
                                    ENTRY_ELEMENT);
            // Each entry element can throw SystemModelParseException for a malformed name, which
            // stops reading; duplicate names keep the last one.
            for (int i=0; i < entryList.length; i++) {
                ResourceDescriptorEntry rde
                    = new ResourceDescriptorEntry(entryList[i]);

                addEntry(rde);
            }
        }
    }

    /**
     * Parse the given input source (usually an inputstream) and verify against
     * a schema associated with this resourceDescriptor.
     *
     * @throws SystemModelParseException.
     */
    private Element parseInputSource(InputSource input,
                                  boolean reportErrors)
        throws SystemModelParseException
    {
        // The parser validates against the descriptor schema, and its messages use the
        // "rsrc.descriptor." prefix.
        DOMParser parser = XMLUtil.obtainParser(reportErrors,
                RESOURCE_DESCRIPTOR_SCHEMA, "rsrc.descriptor.");
        try {
            parser.parse(input);
            // Returns the root element of the parsed document, which readFromXML treats as the
            // resourceDescriptor element.
            return parser.getDocument().getDocumentElement();

        }
        catch (IOException e) {
            // I/O and SAX failures are both turned into SystemModelParseException with the same
            // message prefix.
            throw newParseError(e);
        } catch (SAXException e) {
            throw newParseError(e);
        }
    }

    /**
     * Creates a <code>SystemModelParseException</code> from the passed
     * in exception.
     *
     * @param e the <code>Exception</code> to wrap.
     */
    static SystemModelParseException newParseError(Exception e) {
        return new SystemModelParseException(e, "rsrc.descriptor.");
    }

    private void addEntry(ResourceDescriptorEntry rde) {
        // Keyed by entry name, so adding a second entry with the same name replaces the first.
        mEntries.put(rde.getName(), rde);
    }
}
