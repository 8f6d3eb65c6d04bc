/*
 * Rewrites each component row for the new release in a single update. The XML content runs through
 * the configured Transform chain, and the local install path and ignore paths have their config
 * variable names mapped with RenameUtil's component map. The stored source info is rebuilt with
 * browser names that match its extended type. processRow reads six columns and defers the work to
 * a Migratable, whose migrate calls the private migrate, and rows with empty XML are left
 * untouched.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.util.file.Transform;
import com.ellebex.util.string.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Migrates Components from 4.1 to 5.0, applying the given XML
 * transforms.
 *
 * <p>The Component migration is responsible to perform the following
 * renaming to 5.0 names:
 * <ul>
 *   <li>XML Content transformed by the given {@link Transform Transforms}</li>
 *   <li>Local install path Config Var mappings according to
 *     {@link RenameUtil}</li>
 *   <li>Ignore paths Config Var mappings according to
 *     {@link RenameUtil}</li>
 *   <li>Source info browser names updated to the renamed browsers</li>
 * </ul>
 *
 */
public class ComponentMigrator extends TableMigrator {
    private static ComponentImplTable TABLE = ComponentImplTable.DEFAULT;
    
    /**
     * The transform method applies these in array order, each one reading the previous one's
     * output.
     */
    private Transform[]     mTransforms;
    
    public ComponentMigrator(Transform[] transforms) {
        mTransforms = transforms;
    }
    
    protected Table getTable() { return TABLE; }
    
    /**
     * The two select lists are joined with add, and processRow must read every column listed here.
     */
    protected SelectList getSelectList() {
        return sList(TABLE.ID, TABLE.XMLContent,
                     TABLE.LocalInstallPath, TABLE.IgnorePaths)
            .add(sList(TABLE.SourceInfoRawString,
                       TABLE.ExtendsTypeName));
    }

    protected ColumnNode getOrderColumn() { return TABLE.ID; }
    
    protected Migratable processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException {
        // Final locals are required so that the anonymous Migratable below can capture these
        // values.
        final ObjectID     id            = TABLE.ID.retrieveValue(rs);
        final String       xml           = TABLE.XMLContent.retrieveValue(rs);
        final String     installPath     = TABLE.LocalInstallPath.retrieveValue(rs);
        final String   ignoresArrStr     = TABLE.IgnorePaths.retrieveValue(rs);
        final String   sourceInfoStr     = TABLE.SourceInfoRawString.retrieveValue(rs);
        final String   extendsTypeName   = TABLE.ExtendsTypeName.retrieveValue(rs);
        
        return new Migratable() {
            public void migrate()
                throws PersistenceManagerException, IOException {
                ComponentMigrator.this.migrate(
                    id, xml, installPath, ignoresArrStr, sourceInfoStr, extendsTypeName);
            }            
            public String toString() {
                return new StringBuffer().append("ID:").append(id).toString();
            }            
        };
    }
    
    private void migrate(ObjectID id, String xml, String installPath,
                 String ignoresArrStr, String sourceInfoStr, String extendsTypeName)
        throws PersistenceManagerException, IOException {
        // When StringUtil.isEmpty reports the XML empty, the method returns before any change. The
        // install path, ignore paths and source info of such rows keep their old values.
        if (StringUtil.isEmpty(xml))
            return;
        xml = transform(xml, mTransforms);
        // The component name map is selected just before the two config variable mappings, because
        // RenameUtil is used through static calls.
        RenameUtil.setNameMap("component");
        installPath = RenameUtil.mapConfigVar(installPath);
        ignoresArrStr = RenameUtil.mapConfigArray(ignoresArrStr);
        // extendsTypeName only decides which browser rewrite runs and is not written back.
        sourceInfoStr = transformSourceInfo(sourceInfoStr, extendsTypeName);
        // Perform the update 
        execute(update(TABLE,
                       uList(set(TABLE.XMLContent, xml),
                             set(TABLE.LocalInstallPath, installPath),
                             set(TABLE.IgnorePaths, ignoresArrStr))
                       .add(uList(set(TABLE.SourceInfoRawString, sourceInfoStr))),
                       where(equals(TABLE.ID,id))));
        
    }
    
    /**
     * Rebuilds persisted source info. MigrateSourceInfo parses the old string and translates it to
     * a SourceInfo, which then gets a new browser name chosen by extendsTypeName. A null string
     * stays null, and a type that matches none of the three checks keeps the translated source
     * info as it is.
     */
    private String transformSourceInfo(String sourceInfoStr, String extendsTypeName) {
        if (sourceInfoStr == null) {
            return null;
        }
        
        MigrateSourceInfo oldSI = MigrateSourceInfo.reconstitute(null, sourceInfoStr);
        SourceInfo newSI = MigrateSourceInfo.translate(oldSI);

        
        // fix up the browser parameters to reflect renamed browsers, if necessary
        if (isWeblogicType(extendsTypeName)) {
            newSI = updateWeblogicSourceInfo(newSI);
        } else if (isWindows_SimpleCompExporter_Type(extendsTypeName)) {
            // update registry, COM+ and DSN variable name
            newSI = updateWindowsSourceInfo(newSI, "Windows Component Browser");
        } else if (isWindows_MetabaseCompExporter_Type(extendsTypeName)) {
            // update metabase variable name
            newSI = updateWindowsSourceInfo(newSI, "MetabaseBrowser");
        }
        // The update stores this returned string in SourceInfoRawString.
        return newSI.getPersistString();
    }
    
    /**
     * Copies the host, browse location, resource location and every parameter, with its value and
     * description, into a new SourceInfo whose browser is newBrowserName. The SourceInfo passed in
     * is not changed.
     */
    private SourceInfo updateWindowsSourceInfo(SourceInfo si, String newBrowserName) {
        SourceInfo newSI = new SourceInfo(si.getHost(),
                                          newBrowserName,
                                          si.getBrowseLocation(),
                                          si.getResourceLocation());
        String[] varNames = si.getVarNames();
        for (int i = 0; i < varNames.length; i++) {
            newSI.addParameter(varNames[i],
                               si.getVarValue(varNames[i]),
                               si.getVarDescription(varNames[i]));
        }
        return newSI;
    }
    
    /**
     * Makes exact, case-sensitive matches on three type names, and null gives false.
     */
    private boolean isWindows_SimpleCompExporter_Type(String inExtendsTypeName) {
        return inExtendsTypeName != null &&
               (inExtendsTypeName.equals("com.sun.windows#COM+ application") ||
                inExtendsTypeName.equals("com.sun.windows#registry key") ||
                inExtendsTypeName.equals("com.sun.windows#data source name"));
    }

    /**
     * Makes exact matches on the four metabase-related type names, and null gives false.
     */
    private boolean isWindows_MetabaseCompExporter_Type(String inExtendsTypeName) {
        return inExtendsTypeName != null &&
               (inExtendsTypeName.equals("com.sun.windows#IIS web site or virtual directory settings") ||
                inExtendsTypeName.equals("com.sun.windows#IIS global settings") ||
                inExtendsTypeName.equals("com.sun.windows#global ISAPI filter settings") ||
                inExtendsTypeName.equals("com.sun.windows#website ISAPI filter settings"));
    }
    /**
     * Matches any type name that starts with the prefix, unlike the exact-match Windows checks,
     * and null gives false.
     */
    private boolean isWeblogicType(String extendsTypeName) {	
	return extendsTypeName != null &&
	       extendsTypeName.startsWith("com.sun.weblogic#");
    }
		
    /**
     * Moves the value of the Browser parameter into the browser name. For example, a source info
     * whose Browser parameter holds X comes back with browser X and all its other parameters, but
     * without Browser itself. Without a Browser parameter the same object is returned.
     */
    private SourceInfo updateWeblogicSourceInfo(SourceInfo si) {
        String browser = si.getVarValue("Browser");
        if (browser != null) {
            SourceInfo newSI = new SourceInfo(si.getHost(),
                                              browser,
                                              si.getBrowseLocation(),
                                              si.getResourceLocation());
            String[] varNames = si.getVarNames();
            for (int i = 0; i < varNames.length; i++) {
                String name = varNames[i];
                if (!name.equals("Browser"))
                    newSI.addParameter(name,
                                       si.getVarValue(name),
                                       si.getVarDescription(name));
            }
            si = newSI;
        }
        return si;
    }

    /**
     * Feeds the text through each transform in turn, with the output string of one becoming the
     * input of the next. With no transforms the value is returned unchanged.
     */
    private String transform(String value, Transform[] transforms)
        throws IOException {
        for (int i=0; i<mTransforms.length; i++) {
            // A fresh reader is needed for each transform because each pass starts from the latest
            // value. Both streams are closed in finally blocks even when apply throws.
            StringReader in = new StringReader(value);
            try {
                StringWriter out = new StringWriter();
                try {
                    mTransforms[i].apply(in, out);
                    value = out.toString();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
        return value;
    }
} // class ComponentMigrator
