/*
 * Builds a pipe-separated text report for one difference job: six settings lines describing the
 * comparison, a line with the total difference count, a blank line and seven column headings, then
 * one seven-column row per difference-found event, or a single "No differences found" line when
 * there are none. differenceResultsToPSV assembles these pieces in that fixed order by calling the
 * other public methods. differenceToPSV fills a row's path and file columns from the comparison
 * style, and its message and content columns from the difference type. For component-related types
 * it looks up installed components by ID. Every line goes through makeSVline, which quotes and
 * escapes each field and ends the line with CR LF, so callers pass raw, unescaped values.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.ApacheDifference;
import com.ellebex.rolloutexpress.difference.BinaryDifference;
import com.ellebex.rolloutexpress.difference.ConfDifference;
import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.IIDifferencePath;
import com.ellebex.rolloutexpress.difference.MIDifferencePath;
import com.ellebex.rolloutexpress.difference.ORADifference;
import com.ellebex.rolloutexpress.difference.PropertiesDifference;
import com.ellebex.rolloutexpress.difference.XMLDifference;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.ui.web.data.DiffResultsObject;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;

import java.util.StringTokenizer;

/**
 * The ComparisonUtils class contains code for converting a difference
 * from the database into Pipe-Separated-Value text lines.
 */
public class ComparisonUtils {

    /**
     * Joins a host or component name to a directory or install path, so a host "hostA" and the
     * path "/opt/app" are written as "hostA:/opt/app".
     */
    private static final String PATH_SEPARATOR = ":";
    /**
     * escapeSVstring treats this field delimiter as a character that forces quoting, so changing
     * it also changes which values get quoted.
     */
    private static final char SV_SEPARATOR = '|';
    /**
     * Wraps a field that needs quoting, and is doubled when it appears inside a value.
     */
    private static final char SV_ENCAPSULATOR = '"';
    /**
     * Splits a list of installed component IDs read from a difference value.
     */
    private static final String COMMA_SEPARATOR = ",";
    /**
     * Joins the looked-up names or paths back together, so results never clash with the
     * comma-separated input format.
     */
    private static final String SEMICOLON_SEPARATOR = ";";

    /**
     * Produces six two-field lines. The label "comparison" appears twice: first with the settings
     * name, last with the comparison target. For a style that matches none of the three branches,
     * the four strings stay null and are written as empty fields.
     */
    public static String differenceSettingsToPSV(DifferenceSettings ds, InstallDBManager installDB) throws EllebexException {
        int type = ds.getDiffStyle();
        int scope = ds.getDiffScope();

        String typestring = null;
        String scopestring = null;
        String reference = null;
        String comparison = null;

        // Model to model has no scope or directory, so only the source and destination host names
        // are written.
        if (type == DifferenceSettings.DIFF_STYLE_MODEL_MODEL) { // model to model
            typestring = ApplicationResources.getMessage("label.diffs.style.model2model");
            scopestring = "";
            reference = HostsBean.getSummaryHostByID(ds.getSrcHostID()).getName();
            comparison = HostsBean.getSummaryHostByID(ds.getDstHostID()).getName();
        } else if (type == DifferenceSettings.DIFF_STYLE_MODEL_INSTALL) { // model to install
            typestring = ApplicationResources.getMessage("label.diffs.style.model2install");
            // Scope is checked only for model-to-install comparisons; for the other styles the
            // scope field is left empty.
            if (scope == DifferenceSettings.DIFF_SCOPE_HOSTSET) {
                scopestring = "Host Set";
                // For a host set, the reference is the destination host set's name and the
                // comparison field is left empty.
                reference = HostSetsBean.getSummaryHostSetByID(ds.getDstHostSetID()).getName();
                comparison = "";
            } else if (scope == DifferenceSettings.DIFF_SCOPE_HOST) {
                scopestring = "Host";
                SummaryHost host = HostsBean.getSummaryHostByID(ds.getDstHostID());
                // The reference is the destination host's name joined to the source directory, for
                // example "hostB:/opt/app".
                reference = new StringBuffer().append(host.getName()).append(PATH_SEPARATOR).append(ds.getSrcDir()).toString();
                comparison = "";
            } else if (scope == DifferenceSettings.DIFF_SCOPE_COMPONENT) {
                scopestring = "Component";
                // Takes two lookups, the installed component and then its component, because the
                // name lives on the component while the install path lives on the installed
                // component.
                InstalledComponent ic = ds.getInstalledComponentID().getByIDQuery().select();

                Component component = ic.getComponentID().getByIDQuery().select();
                SummaryHost host = HostsBean.getSummaryHostByID(ds.getSrcHostID());
                reference = new StringBuffer().append(component.getName()).append(PATH_SEPARATOR).append(ic.getInstallPath()).toString();
                comparison = host.getName();
            } else { // unknown scope
                scopestring = "Undefined";
                reference = "Undefined";
                comparison = "Undefined";
            }
        } else if (type == DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) { // install to install
            typestring = ApplicationResources.getMessage("label.diffs.style.install2install");
            scopestring = "";
            // Reference is the source host with the source directory, and comparison is the
            // destination host with the destination directory.
            SummaryHost host = HostsBean.getSummaryHostByID(ds.getSrcHostID());
            reference = new StringBuffer().
                        append(host.getName()).
                        append(PATH_SEPARATOR).
                        append(ds.getSrcDir()).
                        toString();
            host = HostsBean.getSummaryHostByID(ds.getDstHostID());
            comparison = new StringBuffer().
                         append(host.getName()).
                         append(PATH_SEPARATOR).
                         append(ds.getDstDir()).
                         toString();
        }

        // Line order here is the top of the downloaded file; each line is a label followed by a
        // value.
        StringBuffer sb = new StringBuffer();
        sb.append(makeSVline(new String[] { "comparison", ds.getName() }));
        sb.append(makeSVline(new String[] { "description", ds.getDescription() }));
        sb.append(makeSVline(new String[] { "style of comparison", typestring }));
        sb.append(makeSVline(new String[] { "scope", scopestring }));
        sb.append(makeSVline(new String[] { "reference", reference }));
        sb.append(makeSVline(new String[] { "comparison", comparison }));
        return sb.toString();
    }

    // No status line is written.
    public static String differenceStatusToPSV() {
        // Returns an empty string, so differenceResultsToPSV appends nothing at this position.
        return "";
    }

    /**
     * Totals the per-event sizes, so three events with sizes 2, 0 and 5 give "differences|7"
     * followed by CR LF. Each event is cast to ROXDifferenceFoundEvent, so any other event type
     * throws ClassCastException.
     */
    public static String differenceHeaderToPSV(ROXEvent[] evs) {
        int numDiffs = 0;
        for(int i = 0; i < evs.length; i++) {
            numDiffs += DiffResultsObject.getDiffSize((ROXDifferenceFoundEvent)evs[i]);
        }
        // Appending the int after an empty string turns the count into text.
        return makeSVline(new String[] { "differences", new StringBuffer().append("").append(numDiffs).toString() });
    }

    /**
     * A blank line followed by the column headings.
     */
    public static String differenceHeadingToPSV() {
        // A single empty field makes a line holding only CR LF. The seven headings line up with
        // the seven fields that differenceToPSV writes per row.
        return new StringBuffer().
               append(makeSVline(new String[] { "" })).
               append(makeSVline(new String[] { "type",
                                                "reference path",
                                                "reference file",
                                                "reference contents",
                                                "comparison path",
                                                "comparison file",
                                                "comparison contents" })).
               toString();
    }

    /**
     * Runs two switches: the comparison style sets the path and file columns, then the difference
     * type sets the message and may replace the contents or paths on either side. The caller must
     * pass a ROXDifferenceFoundEvent, since the argument is cast without a check.
     */
    public static String differenceToPSV(ROXEvent evs, DifferenceSettings ds, InstallDBManager installDB) throws EllebexException {
        ROXDifferenceFoundEvent ev = (ROXDifferenceFoundEvent)evs;
        Difference diff = ev.getDifference();

        // column 1 - interpreted keyword describing the difference type
        String diffMsg = "";

        // columns 2 & 3 - reference host:path, reference file name
        String path = "";
        String file = "";

        // set up the path and file columns according to the comparison style.
        switch(ds.getDiffStyle()) {
            // Model-to-model differences carry no file location, so both location columns stay
            // empty.
            case DifferenceSettings.DIFF_STYLE_MODEL_MODEL:
                path = "";
                file = "";
                break;
            case DifferenceSettings.DIFF_STYLE_MODEL_INSTALL:
                // Parses the event's path string into host, component and file; a non-null display
                // name is preferred over the raw file path.
                MIDifferencePath midp = new MIDifferencePath();
                midp.inflate(ev.getDifferencePath());
                path = new StringBuffer().append(midp.getHostName()).append(PATH_SEPARATOR).append(midp.getComponentName()).toString();
                file = midp.getFilePath();
                if (midp.getDisplayName() != null) {
                    file = midp.getDisplayName();
                }
                break;
            case DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL:
                // Install-to-install rows use only the file path; the host and directory are
                // already on the settings lines.
                IIDifferencePath iidp = new IIDifferencePath();
                iidp.inflate(ev.getDifferencePath());
                path = "";
                file = iidp.getFilePath();
                break;
        }

        // initially all boundary columns clone. I only let them differ if the
        // difference type involves some status difference in either the source
        // or destination host:path entries (like a missing file type, files of
        // different sizes, etc.)
        String srcPathString = path;
        String srcFileString = file;
        // By default the contents columns hold the raw source and destination values, and a null
        // value is written as an empty field.
        String srcString = diff.getSourceVal();
        String dstPathString = path;
        String dstFileString = file;
        String dstString = diff.getDestVal();

        // we need to specify what message to give, and if there is something worth extracting from the diff to help describe it,
        // like say, what the element in question is, we use src/destString.
        switch (diff.getType()) {
            // For missing files and directories the raw values are kept as the contents.
            case Difference.DIFF_FILE_MISSING:
                diffMsg = "file missing";
                break;
            case Difference.DIFF_DIR_MISSING:
                diffMsg = "directory missing";
                break;
            case Difference.DIFF_FILE_SIZE:
                diffMsg = "file sizes are different";
                // Writes the source and destination order numbers as the contents instead of the
                // raw values.
                srcString = new StringBuffer().append("").append(diff.getSourceOrder()).toString();
                dstString = new StringBuffer().append("").append(diff.getDestOrder()).toString();
                break;
            case Difference.DIFF_COMPONENT_MISSING:
                // A non-null source value is read as an installed component ID. Only that side is
                // resolved to "name version" and its install path; the other side keeps its raw
                // value.
                if (diff.getSourceVal() != null) {
                    diffMsg = "component missing from destination";
                    srcString = installedComponentToString(diff.getSourceVal(), installDB);
                    srcPathString = installedComponentToPath(diff.getSourceVal(), installDB);
                } else {
                    diffMsg = "component missing from source";
                    dstString = installedComponentToString(diff.getDestVal(), installDB);
                    dstPathString = installedComponentToPath(diff.getDestVal(), installDB);
                }
                break;
            case Difference.DIFF_COMPONENT_MISSING_PATH:
                // Follows the same one-sided rule as the missing-component case, with only the
                // message telling the two apart.
                if (diff.getSourceVal() != null) {
                    diffMsg = "component missing at source path in destination";
                    srcString = installedComponentToString(diff.getSourceVal(), installDB);
                    srcPathString = installedComponentToPath(diff.getSourceVal(), installDB);
                } else {
                    diffMsg = "component missing at destination path in source";
                    dstString = installedComponentToString(diff.getDestVal(), installDB);
                    dstPathString = installedComponentToPath(diff.getDestVal(), installDB);
                }
                break;
            case Difference.DIFF_COMPONENT_VERSION_MISMATCH:
                diffMsg = "component version mismatch";
                // Both values are resolved, so both must be valid installed component IDs or the
                // lookups fail.
                srcString = installedComponentToString(diff.getSourceVal(), installDB);
                srcPathString = installedComponentToPath(diff.getSourceVal(), installDB);
                dstString = installedComponentToString(diff.getDestVal(), installDB);
                dstPathString = installedComponentToPath(diff.getDestVal(), installDB);
                break;
            // DIFF_DIFF and DIFF_FC produce the same message, so the two types cannot be told
            // apart in the file.
            case Difference.DIFF_DIFF:
                diffMsg = "text file differences";
                break;
            case Difference.DIFF_NEW_COMPONENT:
                diffMsg = "component ownership changed";
                // The destination value is a comma-separated list of IDs. The IDs "12,15" become
                // names such as "A 1.0;B 2.0" and paths such as "/a;/b", each in the same order.
                srcString = installedComponentToString(diff.getSourceVal(), installDB);
                srcPathString = installedComponentToPath(diff.getSourceVal(), installDB);
                dstString = installedComponentsToString(diff.getDestVal(), installDB);
                dstPathString = installedComponentsToPath(diff.getDestVal(), installDB);
                break;
            case Difference.DIFF_FC:
                diffMsg = "text file differences";
                break;
            case Difference.DIFF_LINK_MISSING:
                diffMsg = "symbolic link missing";
                break;
            case Difference.DIFF_LINK_VALUE:
                diffMsg = "symbolic links point to different files or directories";
                break;
            case XMLDifference.DIFF_ATTRIBUTE_MISSING:
                diffMsg = "attribute missing";
                break;
            case XMLDifference.DIFF_ATTRIBUTE_MISMATCH:
                diffMsg = "attribute mismatch";
                break;
            case XMLDifference.DIFF_NODE_MISSING:
                diffMsg = "node missing";
                break;
            case XMLDifference.DIFF_NODE_NAME_MISMATCH:
                diffMsg = "different node names";
                break;
            case XMLDifference.DIFF_NODE_TYPE_MISMATCH:
                diffMsg = "different node types";
                break;
            case XMLDifference.DIFF_NODE_VALUE_MISMATCH:
                diffMsg = "different node values";
                break;
            case ORADifference.DIFF_KEY_MISSING:
                diffMsg = "key missing";
                break;
            case ORADifference.DIFF_VALUES_MISSING:
                diffMsg = "missing values for key";
                break;
            case ORADifference.DIFF_VALUE_TYPE_MISMATCH:
                // The key is taken from the source value and written into the message; the
                // contents columns keep their raw values.
                diffMsg = new StringBuffer().append("value type mismatch (String vs. List) on key: ").append(diff.getSourceVal()).toString();
                break;
            case ORADifference.DIFF_VALUE_MISMATCH:
                diffMsg = "value mismatch";
                break;
            case BinaryDifference.DIFF_FILE_LENGTH:
                diffMsg = "files are different lengths";
                break;
            case BinaryDifference.DIFF_BYTES:
                diffMsg = "file binaries are different";
                // Only the source cell changes, so a source order of 42 gives "first changed byte:
                // #42" while the destination cell keeps its raw value.
                srcString = new StringBuffer().append("first changed byte: #").append(diff.getSourceOrder()).toString();
                break;
            case BinaryDifference.DIFF_BYTES_AND_LENGTH:
                diffMsg = "file lengths and binaries are different";
                srcString = new StringBuffer().append("first changed byte: #").append(diff.getSourceOrder()).toString();
                break;
            case ApacheDifference.DIFF_MODULE_MISSING:
                diffMsg = "module not loaded";
                break;
            case ApacheDifference.DIFF_MODULE_LOCATION:
                diffMsg = "module locations differ";
                break;
            case ApacheDifference.DIFF_DIRECTIVE_MISSING:
                diffMsg = "directive missing";
                break;
            case ApacheDifference.DIFF_DIRECTIVE_MISMATCH:
                diffMsg = "directive mismatch";
                break;
            case ApacheDifference.DIFF_GROUP_MISSING:
                diffMsg = "configuration group missing";
                break;
            case ApacheDifference.DIFF_GROUP_KEY_MISSING:
                diffMsg = "group directive missing";
                break;
            case ApacheDifference.DIFF_GROUP_VALUE_MISMATCH:
                diffMsg = "group directive mismatch";
                break;
            case ConfDifference.DIFF_CONF:
                // The missing side's contents cell shows the other side's order number. With no
                // source value and a destination order of 7, the source cell reads "(#7)" and the
                // destination cell keeps its raw value.
                if (diff.getSourceVal() == null) {
                    diffMsg = new StringBuffer().append(diff.getIdentifier()).append(": missing from source").toString();
                    srcString = new StringBuffer().append("(#").append(diff.getDestOrder()).append(")").toString();
                } else if (diff.getDestVal() == null) {
                    diffMsg = new StringBuffer().append(diff.getIdentifier()).append(": missing from destination").toString();
                    dstString = new StringBuffer().append("(#").append(diff.getSourceOrder()).append(")").toString();
                } else {
                    // When both values exist, both cells show their own order numbers in the same
                    // "(#n)" form.
                    diffMsg = new StringBuffer().append(diff.getIdentifier()).append(" differs").toString();
                    srcString = new StringBuffer().append("(#").append(diff.getSourceOrder()).append(")").toString();
                    dstString = new StringBuffer().append("(#").append(diff.getDestOrder()).append(")").toString();
                }
                break;
            case PropertiesDifference.DIFF_PROPERTIES:
                // Only the message names the identifier and which side lacks it; the contents keep
                // their raw values.
                if (diff.getSourceVal() == null) {
                    diffMsg = new StringBuffer().append(diff.getIdentifier()).append(": missing from source").toString();
                } else if (diff.getDestVal() == null) {
                    diffMsg = new StringBuffer().append(diff.getIdentifier()).append(": missing from destination").toString();
                } else {
                    diffMsg = new StringBuffer().append(diff.getIdentifier()).append(" differs").toString();
                }
                break;
            // This exception is unchecked, so callers that catch only EllebexException do not
            // handle it, and the partly built report is never returned.
            default: throw new IllegalArgumentException("Invalid type: " + diff.getType());
        }
        // return a finished row, terminated by CR LF.
        return makeSVline(new String[] { diffMsg, srcPathString, srcFileString, srcString, dstPathString, dstFileString, dstString });
    }

    /**
     * Returns the component name and version string separated by a single space, for example "A
     * 1.0".
     */
    private static String installedComponentToString(String icID, InstallDBManager installDB) throws EllebexException {
        InstalledComponent ic = new InstalledComponentID(icID).getByIDQuery().select();
        Component comp = ic.getComponentID().getByIDQuery().select();
        return new StringBuffer().
               append(comp.getName()).
               append(" ").
               append(comp.getVersionNumber().getAsString()).
               toString();
    }

    /**
     * StringTokenizer skips empty tokens, so "12,,15" resolves two IDs and an empty string returns
     * an empty result.
     */
    private static String installedComponentsToString(String icIDs, InstallDBManager installDB) throws EllebexException {
        StringTokenizer st = new StringTokenizer(icIDs, COMMA_SEPARATOR);
        StringBuffer buildList = new StringBuffer("");
        while (st.hasMoreTokens()) {
            String icID = st.nextToken();
            String build = installedComponentToString(icID, installDB);
            buildList.append(build);
            // The separator goes only between entries, so the result never ends with a semicolon.
            if (st.hasMoreTokens()) {
                buildList.append(SEMICOLON_SEPARATOR);
            }
        }
        return buildList.toString();
    }

    /**
     * Needs only one lookup, because the install path is stored on the installed component itself.
     */
    private static String installedComponentToPath(String icID, InstallDBManager installDB) throws EllebexException {
        InstalledComponent ic = new InstalledComponentID(icID).getByIDQuery().select();
        return ic.getInstallPath();
    }

    /**
     * Walks the IDs in the same order as installedComponentsToString, so the nth path belongs to
     * the nth name in the neighbouring column.
     */
    private static String installedComponentsToPath(String icIDs, InstallDBManager installDB) throws EllebexException {
        StringTokenizer st = new StringTokenizer(icIDs, COMMA_SEPARATOR);
        StringBuffer pathList = new StringBuffer("");
        while (st.hasMoreTokens()) {
            String icID = st.nextToken();
            String build = installedComponentToPath(icID, installDB);
            pathList.append(build);
            if (st.hasMoreTokens()) {
                pathList.append(SEMICOLON_SEPARATOR);
            }
        }
        return pathList.toString();
    }

    /**
     * With an empty event array the file still holds the settings lines, a count of 0 and the
     * headings, followed by the no-differences line.
     */
    public static String differenceResultsToPSV(ROXEvent[] evs, DifferenceSettings ds, InstallDBManager installDB) throws EllebexException {
        StringBuffer sb = new StringBuffer();
        sb.append(differenceSettingsToPSV(ds, installDB));
        sb.append(differenceStatusToPSV());
        sb.append(differenceHeaderToPSV(evs));
        sb.append(differenceHeadingToPSV());
        for (int i = 0; i < evs.length; i++) {
            sb.append(differenceToPSV(evs[i], ds, installDB));
        }
        // Marks an empty result explicitly, so the file never ends at the column headings.
        if (evs.length == 0) {
            sb.append(makeSVline(new String[] { "No differences found" }));
        }
        return sb.toString();
    }

    /**
     * Escape a set of strings into a PSV format and return a line of psv data
     * including a trailing CR LF
     * @param strings the strings to encode.
     * @return string containing the psv text.
     * @pre strings != null
     * @post return.length >= 0
     */
    private static String makeSVline(String[] strings) {
        // Joins the escaped fields with the separator and adds none after the last one, so {"a",
        // "b|c"} becomes a|"b|c" followed by CR LF.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            buf.append(escapeSVstring(strings[i]));
            if (i < (strings.length - 1)) {
                buf.append(SV_SEPARATOR);
            }
        }
        // Every line ends with CR LF, including one built from an empty array, which yields only
        // CR LF.
        buf.append("\r\n");
        return buf.toString();
    }

    /**
     * Escape a single string into a format appropriate for a PSV file.
     * Escaping rules:
     * A null string is treated as empty.
     * Any quotes within a string are converted to a pair of quotes.
     * If there are any quotes, separators, carriage returns or line feeds
     * in the data, the entire string is enclosed in quotes.
     * Carriage returns and line feeds are converted to spaces.
     * @param in the string to encode.
     * @post return.length >= 0
     */
    private static String escapeSVstring(String in) {
        // Lets a null value be written as an empty field.
        if (in == null) {
            in = "";
        }
        StringBuffer sb = new StringBuffer(in);
        boolean requiresEncapsulation = false;
        // The buffer length is read again on each pass because inserted quotes make the buffer
        // longer while the loop runs.
        for (int i = 0; i < sb.length(); i++) {
            char j = sb.charAt(i);
            if (j == SV_ENCAPSULATOR || j == SV_SEPARATOR) {
                // if anything in the string requires escape, the whole string gets encapsulated.
                requiresEncapsulation = true;
            }
            if (j == SV_ENCAPSULATOR) {
                // The post-increment together with the loop's increment steps past both the
                // inserted quote and the original one, so each quote is doubled exactly once: ab"c
                // becomes ab""c and then "ab""c".
                sb.insert(i++, SV_ENCAPSULATOR);
            }
            // CR and LF become spaces but still force quoting, so "x" CR LF "y" is written as "x
            // y" with two spaces, inside quotes.
            if (j == '\r') {
                sb.setCharAt(i, ' ');
                requiresEncapsulation = true;
            }
            if (j == '\n') {
                sb.setCharAt(i, ' ');
                requiresEncapsulation = true;
            }
        }
        // Quotes are added last, after all doubling is done, so the outer pair is never doubled.
        if (requiresEncapsulation) {
            sb.insert(0, SV_ENCAPSULATOR);
            sb.append(SV_ENCAPSULATOR);
        }
        return sb.toString();
    }
}
