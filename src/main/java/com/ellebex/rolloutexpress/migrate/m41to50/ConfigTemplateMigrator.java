/*
 * Renames component names inside config template resources. TableMigrator selects the IDs of
 * configurable resources that have no custom parent, ordered by version and then ID. Each ID
 * becomes a Migratable whose migrate runs a ResourceContentTransformer over the resource. For each
 * entry stream the transformer hands over, transform parses a ConfigTemplate, maps its names with
 * RenameUtil.COMP_NAME_MAP and writes the template text to the output stream.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigParser;
import com.ellebex.rolloutexpress.config.ConfigTemplate;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceContentTransformer;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.util.unicode.UnicodeInputStreamReader;
import com.ellebex.util.unicode.UnicodeOutputStreamWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Migrates config template resources from 4.1 to 5.0
 * {@link RenameUtil#COMP_NAME_MAP renaming component names}.
 */
class ConfigTemplateMigrator extends TableMigrator {
    
    private static ResourceTable TABLE = ResourceTable.DEFAULT;
    
    /**
     * Resolved once in the constructor and given to each ResourceContentTransformer made in
     * migrate.
     */
    private ResourceSubsystem mRsrcSubsys;
    
    /**
     * An UnsupportedSubsystemException becomes an IOException with a fixed message, so this
     * migrator cannot be built without a resource subsystem.
     */
    ConfigTemplateMigrator() throws IOException {
        try {
            mRsrcSubsys = PersistenceManager.getInstance().
                getApplication().getResourceSubsystem();
        } catch (UnsupportedSubsystemException e) {
            throw new IOException("unable to resolve resource subsystem");
        }
    }
    
    protected Table getTable() { return TABLE; }
    
    protected SelectList getSelectList() { return sList(TABLE.ID); }
    
    protected ColumnNode getOrderColumn() { return TABLE.ID; }

    /**
     * Rows with lower Version values are processed first, and ID breaks ties within a version.
     */
    protected OrderByList getOrderByList() {
        return oList(orderByAsc(TABLE.Version), orderByAsc(TABLE.ID));
    }

    /**
     * Only configurable resources are selected, and of those only the rows whose CustomParentID is
     * null.
     */
    protected WhereClause getWhereClause() {
        return where(and(equals(TABLE.IsConfigurable, true),
                         isNull(TABLE.CustomParentID)));
    }

    protected Migratable processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException {
        final ObjectID id = TABLE.ID.retrieveValue(rs);
        return new Migratable() {
            public void migrate() throws PersistenceManagerException {
                ConfigTemplateMigrator.this.migrate(id);
            }
            
            public String toString() {
                return new StringBuffer()
                    .append("ID:")
                    .append(id)
                    .toString();
            }
        };
    }
    
    private void migrate(ObjectID id) throws PersistenceManagerException {
        try {
            // The anonymous subclass routes each entry stream to transform, which keeps the
            // parsing and renaming in this class.
            ResourceContentTransformer transformer =
                new ResourceContentTransformer(mRsrcSubsys) {
                    protected boolean transformEntryStream(ResourceEntry entry,
                                                         InputStream in,
                                                         OutputStream out)
                        throws ResourceException, IOException {
                        return ConfigTemplateMigrator.this.transform(entry, in, out);
                    }
                };
            transformer.transform((ResourceID)id, false, true);
        } catch (ResourceException e) {
            // ResourceException is wrapped because the Migratable's migrate above declares only
            // PersistenceManagerException.
            throw new PersistenceManagerException(e);
        }
    }
    
    /**
     * Returns true once the renamed template is written to out. A ConfigGenException from parsing
     * or mapping returns false instead of throwing, and in that case no text is written.
     */
    private boolean transform(ResourceEntry entry,
                              InputStream in, OutputStream out)
        throws ResourceException, IOException {
        try {
            // Perform the rename on the stream
            ConfigParser parser = new ConfigParser();
            UnicodeInputStreamReader reader = new UnicodeInputStreamReader(in);
            ConfigTemplate template = parser.createTemplate(reader);
            // mapNames returns a template that replaces the parsed one, and only that result is
            // written out.
            template = template.mapNames(RenameUtil.COMP_NAME_MAP);
            BufferedWriter writer = new BufferedWriter(
                new UnicodeOutputStreamWriter(out, reader));
            writer.write(template.toString());
            // The flush is required because the writer is never closed here, so text left in the
            // BufferedWriter would otherwise never reach out.
            writer.flush();
            return true;
        } catch (ConfigGenException e) {
            return false;
        } finally {
            // Only the input stream is closed, and out stays open for the caller.
            in.close();
        }
    }
    
} // class ConfigTemplateMigrator
