package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.web.util.Link;
import com.ellebex.rolloutexpress.ui.web.util.LinkContext;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.Replace;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.struts.util.MessageResources;

/**
 * A library of common functions used by the ROX web application.
 */
public class Util {

    //
    // CONSTANTS
    //
    //
    // Criticality levels for row and action cells.  Different colours will be
    // displayed for
    // the following values:
    public static final int CRITICALITY_LEVEL_NORMAL = 0;
    public static final int CRITICALITY_LEVEL_WARNING = 1;
    public static final int CRITICALITY_LEVEL_ERROR = 2;
    public static final int CRITICALITY_LEVEL_PFERROR = 3;
    public static final int CRITICALITY_LEVEL_ACTIONS = 4;
    public static final int CRITICALITY_LEVEL_HIDDEN = 5;
    public static final int CRITICALITY_LEVEL_DISABLED = 6;
    public static final int CRITICALITY_LEVEL_BOLD = 7;
    public static final int CRITICALITY_LEVEL_WHITE = 8;

    //
    // Resource ids for plan step runtime statuses
    //
    public static final String MSG_STATUS_OK = "plan.stepDetails.status.ok";
    public static final String MSG_STATUS_ERROR = "plan.stepDetails.status.error";
    public static final String MSG_STATUS_PFERROR = "plan.stepDetails.status.preflighterror";
    public static final String MSG_STATUS_PREVSTEPERROR = "plan.stepDetails.status.priorerror";
    public static final String MSG_STATUS_WARNING = "plan.stepDetails.status.warning";
    public static final String MSG_STATUS_CANCELLED = "plan.stepDetails.status.cancelled";

    //
    // Resource ids for permission messages
    //
    public static final String MSG_PERMISSION_HEADER = "permission.header";
    public static final String MSG_PERMISSION_PLUGIN = "permission.msg.plugin";
    public static final String MSG_PERMISSION_PLUGIN_SHORT = "permission.msg.plugin.short";
    public static final String MSG_COMPONENT = "permission.component";
    public static final String MSG_COMPONENTS = "permission.components";
    public static final String MSG_COMPONENT_TYPE = "permission.componenttype";
    public static final String MSG_FOLDER = "permission.folder";
    public static final String MSG_FOLDERS = "permission.folders";
    public static final String MSG_HOST_SEARCH = "permission.hostsearch";
    public static final String MSG_HOST_SET = "permission.hostset";
    public static final String MSG_HOST_TYPE = "permission.hosttype";
    public static final String MSG_PLAN = "permission.plan";
    public static final String MSG_PLANS = "permission.plans";
    public static final String MSG_SYSTEM_SERVICE = "permission.systemservice";

    public static final String MSG_CHECKED_IN = "permission.checkedin";
    public static final String MSG_DELETED = "permission.deleted";
    public static final String MSG_EDITED = "permission.edited";
    public static final String MSG_RENAMED = "permission.renamed";
    public static final String MSG_MOVED = "permission.moved";
    public static final String MSG_SAVED = "permission.saved";


    public static final String MSG_PERMISSION_SYSTEM = "permission.system";
    public static final String MSG_PERMISSION_ADMIN = "permission.admin";
    public static final String MSG_PERMISSION_WRITE = "permission.write";
    public static final String MSG_PERMISSION_CHECKIN_CURRENT = "permission.checkincurrent";
    public static final String MSG_PERMISSION_AUTORUN = "permission.autorun";
    public static final String MSG_PERMISSION_EXECUTE = "permission.execute";
    public static final String MSG_PERMISSION_EXECUTE_SYSTEM_FOLDER = "permission.execute.system.folder";


    //
    // Resource ids for delete/inUse messages
    //
    private static final String MSG_INUSE_PLAN = "ui.delete.inuse.plan";
    private static final String MSG_INUSE_COMPONENT = "ui.delete.inuse.component";
    private static final String MSG_INUSE_COMPONENTTYPE = "ui.delete.inuse.componenttype";
    private static final String MSG_INUSE_SYSTEMSERVICE = "ui.delete.inuse.systemservice";
    private static final String MSG_INUSE_HOST = "ui.delete.inuse.host";
    private static final String MSG_INUSE_HOSTSET = "ui.delete.inuse.hostset";
    private static final String MSG_INUSE_HOSTTYPE = "ui.delete.inuse.hosttype";
    private static final String MSG_INUSE_HOSTSEARCH = "ui.delete.inuse.hostsearch";
    private static final String MSG_INUSE_COMPARISON = "ui.delete.inuse.comparison";
    private static final String MSG_INUSE_SNAPSHOT = "ui.delete.inuse.snapshot";
    private static final String MSG_INUSE_USERGROUP = "ui.delete.inuse.usergroup";
    private static final String MSG_INUSE_NOTRULE = "ui.delete.inuse.notrule";
    private static final String MSG_INUSE_PLUGIN = "ui.delete.inuse.plugin";

    //
    // PUBLIC METHODS
    //

    /**
     Escape a string so that it is HTML-friendly.
     @param inSrc the String to be escaped
     @return the escaped String

     @todo Not final, add escaping for other controlled characters.
     */
    public static String escapeHTML(String inSrc) {
        if (inSrc == null) {
            return "";
        }

        StringBuffer ret = new StringBuffer(inSrc.length());
        char ch;
    	for (int i = 0; i < inSrc.length(); i++) {
    		ch = inSrc.charAt(i);
    		if (ch == '<') {
    			ret.append("&lt;");
    		} else if (ch == '>') {
    			ret.append("&gt;");
    		} else if (ch == '"') {
    			ret.append("&quot;");
    		} else if (ch == '&'){
                ret.append("&amp;");
            } else {
                ret.append(ch);
            }
        }

        return ret.toString();
    }

    /**
     Escape a string so that it is Javascript-friendly.
     Because it is assumed that this would be placed in a javascript string
     surrounded by double quotes (") all double quotes are escaped.
     @param inSrc the String to be escaped
     @return the escaped String
     */
    public static String escapeJavascript(String inSrc) {
        if (inSrc == null) {
            return "";
        }

    	StringBuffer ret = new StringBuffer(inSrc.length());
    	char ch;
    	for (int i = 0; i < inSrc.length(); i++) {
    		ch = inSrc.charAt(i);
    		if (ch == '\n') {
    			ret.append("\\n");
    		} else if (ch == '"') {
    			ret.append("\\\"");
            } else if (ch == '\''){
                ret.append("\\'");
            } else if (ch == '\\') {
                ret.append("\\\\");
            } else {
    			ret.append(ch);
    		}
    	}
    	return ret.toString();
    }

    public static String encodeURL(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            if (Logger.isDebugEnabled(Util.class)) {
                Logger.debug("Bad url characters", uee, Util.class);
            }
        }

        return null;
    }

    public static String emitJavaScriptArray(String arrayName, String[] inArray) {

        StringBuffer sb = new StringBuffer("");
        sb.append("var ");
        sb.append(arrayName);
        sb.append(" = new Array(");

    	for (int i = 0; i < inArray.length; i++) {
            sb.append("\"").append(escapeJavascript(inArray[i])).append("\"");

            if (i+1 < inArray.length) {
                sb.append(", ");
            }
    	}
        sb.append(");");

        return sb.toString();
    }

    public static String preserveSpace(String inSrc) {
        return Replace.replace(inSrc, ' ', "&nbsp;");
    }

    public static String escapeNewlines(String inSrc) {
        return Replace.replace(inSrc, '\n', "\\n");
    }

    public static String escapeBackslashes(String inSrc) {
        return Replace.replace(inSrc, '\\', "\\\\");
    }

    /**
     * PRE: lineIn and wrapWidth are valid
     * PST: return a string of lineIn such that it is wrapWidth by inserting newlines
     *      where necessary
     * 
     */
    public static String wrap(String lineIn, int wrapWidth) {
        StringBuffer sb = new StringBuffer(lineIn);
        wrapHelper(sb, 0, wrapWidth);
        return sb.toString();        
    }
    
    private static void wrapHelper(StringBuffer sb, int start, int wrapWidth) {
        
        final String WRAPPER = "\n";
        if ((sb.length() - start) <= wrapWidth) {
            return;
        }
        
        String part = sb.substring(start, start + wrapWidth);

        int spaceIndx = part.lastIndexOf(WRAPPER);

        if (spaceIndx != -1) {
            if (Logger.isDebugEnabled(Util.class)) {
                Logger.debug("space found at " + spaceIndx
                                + ". Old start was " + start
                                + ".  Sb is " + sb.toString(),
                             Util.class);
            }
            wrapHelper(sb, start + spaceIndx + WRAPPER.length(), wrapWidth);
            return;
        }

        int slashIndx = part.lastIndexOf("/");
        int dashIndx = part.lastIndexOf("-");
        int underscoreIndx = part.lastIndexOf("_");
        int periodIndx = part.lastIndexOf(".");
        
        int largestIndx = 0;
        
        if (slashIndx > largestIndx) largestIndx = slashIndx;
        if (dashIndx > largestIndx) largestIndx = dashIndx;
        if (underscoreIndx > largestIndx) largestIndx = underscoreIndx;
        if (periodIndx > largestIndx) largestIndx = periodIndx;
        
        int offset = 0;
        
        if (largestIndx == 0) {
            offset = start + wrapWidth;
            sb.insert(offset, WRAPPER);
            wrapHelper(sb, offset + WRAPPER.length(), wrapWidth);
        } else {
            offset = start + largestIndx;
            sb.insert(offset + WRAPPER.length(), WRAPPER);
            wrapHelper(sb, offset + WRAPPER.length() + 1, wrapWidth);
        }
    }

    /**
     Search for the ID in the ids array.
     @return the index the id occupies in the array
     @return -1 if the id was not found
     */
    public static int indexOf(String id, String[] ids) {

        for (int i = 0; i < ids.length; i++) {
            if (id.equals(ids[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     Convert a list of items to a comma separated list.
     */

    public static String commaSeparated(Object obj) {
        if (obj == null) {
            return "";
        } else if (obj instanceof String) {
            return (String)obj;
        } else {
            return commaSeparated((String[])obj);
        }
    }

    public static String commaSeparated(String[] values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            if (i < (values.length - 1)) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    public static String[] arrayifyCommaSemiSeparated(String s) {
        if (s == null)
            return new String[0];

        StringTokenizer st = new StringTokenizer(s, " ,;");
        String[] a = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            a[i] = st.nextToken();
            i++;
        }
        return a;
    }

    public static String[] arrayifyCommaSeparated(String s) {
        if (s == null)
            return new String[0];

        StringTokenizer st = new StringTokenizer(s, " ,");
        String[] a = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            a[i] = st.nextToken();
            i++;
        }
        return a;
    }

    /**
    * arrayifyByNewLine
    *
    * Split a string into an array of components, divided by linefeeds
    */
   public static String [] arrayifyByNewline(String s) {
       if (s == null)
           return new String[0];

       StringTokenizer st = new StringTokenizer(s, "\n");
       String [] a = new String[st.countTokens()];
       int i = 0;
       while (st.hasMoreTokens()) {
           a[i] = st.nextToken();
           i++;
       }
       return a;
   }

    public static String pluringular(String count, String singular, String plural) {
        if ("1".equals(count)) {
            return count + "&nbsp;" + singular;
        } else {
            return count + "&nbsp;" +plural;
        }
    }

    /**
     * PRE:  fullName is valid path
     * PST: returns just the path (not including the name)
     */
    public static String fullNameToPath(String fullName) {
        int sepNdx = fullName.lastIndexOf("/");
        String path;
        if (sepNdx == -1) {
            //no path
            path = "/";
        } else {  //there is a path, return it
            path = fullName.substring(0, sepNdx + 1);
        }
        return path;
    }

    /**
     * PRE:  fullName is a valid path + short name
     * PST:  returns just the short name
     */

    public static String fullNameToShortName(String fullName) {
        int sepNdx = fullName.lastIndexOf("/");
        if (sepNdx != -1) {
            //strip off the path
            fullName = fullName.substring(sepNdx + 1);
        }
        return fullName;
    }

    /**
     Render the MultiCheckbox as an <input type=hidden> that can
     be read to determine the  number of value for the basename.
     */
    public static String multiCheckboxSize(MultiCheckbox mc) {
        return "<input type=\"hidden\" name=\"" + mc.getName()+"_size" + "\" value=\"" + mc.getSize() + "\">";
    }

    /**
     Render a static checkbox such that it can be multi-selected.
     */
    public static String staticCheckbox(String prefix, boolean checked,
                                        String suffix) {
        return dynamicCheckbox(prefix, -1, checked, suffix);
    }

    /**
     Render a dynamic checkbox such that it can be multi-selected.
     */
    public static String dynamicCheckbox(String prefix, int index, boolean checked) {

        return dynamicCheckbox(prefix, index, checked, "");
    }

    /**
     Render a dynamic checkbox such that it can be multi-selected.
     */
    public static String dynamicCheckbox(MultiCheckbox mc, int index) {
        return dynamicCheckbox(mc, index, "");
    }

    /**
     Render a dynamic checkbox such that it can be multi-selected.
     */
    public static String dynamicCheckbox(MultiCheckbox mc, int index, String suffix) {
        return dynamicCheckbox(mc.getName(),
                               index,
                               mc.getChecked(index),
                               "value=\"" + escapeHTML(mc.getValue(index)) + "\" " +
                               suffix);
    }

    public static String dynamicCheckbox(String prefix, int index, boolean checked,
                                         String suffix) {
        StringBuffer sb = new StringBuffer("<input type=checkbox name=\"");
        sb.append(prefix);
        if (index>=0) {
            sb.append(index);
        }
        sb.append("\" ");
        if (checked) {
            sb.append("checked ");
        }
        sb.append(suffix);
        sb.append(">");
        return sb.toString();
    }

    /**
     Render a set of radio buttons with the given name.
     */
    public static String dynamicRadio(MultiCheckbox mc, int index) {
        return dynamicRadio(mc.getName(),
                            escapeHTML(mc.getValue(index)),
                            mc.getChecked(index) ? escapeHTML(mc.getValue(index)) : "");
    }

    public static String dynamicRadio(String name,
                                      String value,
                                      String checkedValue) {
        return dynamicRadio(name, value, checkedValue, "");
    }


    public static String dynamicRadio(String name,
                                      String value,
                                      String checkedValue,
                                      String suffix) {

        StringBuffer sb = new StringBuffer("<input type=\"radio\" name=\"");
        sb.append(name);
        sb.append("\" ");
        sb.append("value=\"");
        sb.append(value);
        sb.append("\" ");
        if (value.equals(checkedValue)) {
            sb.append("checked=\"checked\" ");
        }
        sb.append(suffix);
        sb.append(">");
        return sb.toString();
    }

    public static String dynamicHidden(String prefix, int index, String value) {

        StringBuffer sb = new StringBuffer("<input type=\"hidden\" name=\"");
        sb.append(prefix);
        sb.append(index);
        sb.append("\"");
        sb.append(" value=\"");
        sb.append(value);
        sb.append("\">");

        return sb.toString();
    }

    /**
     Render a dynamic text box such that it can be multi-selected.
     */
    public static String dynamicText(String prefix, int index, String value, int size) {
        return dynamicText(prefix, index, value, size, "");
    }

    /**
     Render a static text box.
     */
    public static String staticText(String name, String value, int size,
                                    String suffix) {
        return dynamicText(name, -1, value, size, suffix);
    }

    /**
     Render a dynamic text box such that it can be multi-selected.
     */
    public static String dynamicText(String prefix, int index, String value, int size,
                                     String suffix) {
        StringBuffer sb = new StringBuffer("<input type=\"text\" name=\"");
        sb.append(prefix);
        if (index>=0) {
            sb.append(index);
        }
        sb.append("\"");
        sb.append(" value=\"");
        sb.append(value);
        sb.append("\" size=\"");
        sb.append(size);
        sb.append("\" ");
        sb.append(suffix);
        sb.append(">");

        return sb.toString();
    }


    /**
     Render a dynamic password box such that it can be multi-selected.
     */
    public static String dynamicPassword(String prefix, int index, String value, int size,
                                         String suffix) {
        StringBuffer sb = new StringBuffer("<input type=\"password\" name=\"");
        sb.append(prefix);
        if (index>=0) {
            sb.append(index);
        }
        sb.append("\"");
        sb.append(" value=\"");
        sb.append(value);
        sb.append("\" size=\"");
        sb.append(size);
        sb.append("\" ");
        sb.append(suffix);
        sb.append(">");

        return sb.toString();
    }

    /**
     Render a dynamic single select list.
     */
    public static String dynamicSingleSelect(String prefix, int index, String[] values, String value,
                                             String[] labels) {
        return dynamicSingleSelect(prefix, index, values, value, labels, "");
    }

    /**
     Render a static single select list.
     */
    public static String staticSingleSelect(String name, String[] values, String value,
                                            String[] labels, String suffix) {
        return dynamicSingleSelect(name, -1, values, value, labels, suffix);
    }


    /**
     * Render a static cell with a list of entries separated by <br> tags
     */
    public static String staticList(String[] values, int colspan) {
        return staticList(values, "colspan="+colspan);
    }

    /**
     * Render a static cell with a list of entries separated by <br> tags
     */
    public static String staticList(String[] values, String suffix) {

        StringBuffer sb = new StringBuffer("<td ");
        sb.append(suffix);
        sb.append(">");

        for (int i=0; i<values.length; i++) {
            sb.append(values[i]);
            if (i!=values.length-1) { // only do for non-last ones
                sb.append("<br>");
            }
        }
        sb.append("</td>");

        return sb.toString();
    }


    /**
     Render a dynamic single select list.
     */
    public static String dynamicSingleSelect(String prefix, int index, String[] values, String value,
                                             String[] labels, String suffix) {

        boolean foundSelected = false;

        StringBuffer sb = new StringBuffer("<select name=\"");
        sb.append(prefix);
        if (index>=0) {
            sb.append(index);
        }
        sb.append("\" ");
        sb.append(suffix);
        sb.append(">\n");
        if ((values != null) && (labels != null) && (values.length == labels.length)) {
            for (int i=0; i<values.length; i++) {

                sb.append("<option value=\"");
                sb.append(values[i]);
                sb.append("\"");
                // Only add the first option found to be selected.
                if (value != null && value.equals(values[i]) && !foundSelected) {
                    foundSelected = true;
                    sb.append(" selected");
                }
                sb.append(">");
                sb.append(labels[i]);
                sb.append("</option>\n");
            }
        }

        sb.append("</select>");

        return sb.toString();
    }



    /******************************************************************************
     *All table rendering methods can be found below.
     *******************************************************************************/


    // Two item table header
    public static String tableHeaderRow(String col1Name, String col2Name) {

        return tableHeaderRow(new String[] {col1Name, col2Name});
    }


    // Three item table header
    public static String tableHeaderRow(String col1Name, String col2Name,
                                        String col3Name) {

        return tableHeaderRow(new String[] {col1Name, col2Name, col3Name});
    }


    // four item table header
    public static String tableHeaderRow(String col1Name, String col2Name,
                                        String col3Name, String col4Name) {

        return tableHeaderRow(new String[] {col1Name, col2Name, col3Name, col4Name});
    }

    // five item table header
    public static String tableHeaderRow(String col1Name, String col2Name,
                                        String col3Name, String col4Name, String col5Name) {

        return tableHeaderRow(new String[] {col1Name, col2Name, col3Name, col4Name,
                                            col5Name});
    }

    // six item table header
    public static String tableHeaderRow(String col1Name, String col2Name,
                                        String col3Name, String col4Name, String col5Name,
                                        String col6Name) {

        return tableHeaderRow(new String[] {col1Name, col2Name, col3Name, col4Name,
                                            col5Name, col6Name});
    }

    // seven item table header
    public static String tableHeaderRow(String col1Name, String col2Name,
                                        String col3Name, String col4Name, String col5Name,
                                        String col6Name, String col7Name) {

        return tableHeaderRow(new String[] {col1Name, col2Name, col3Name, col4Name,
                                            col5Name, col6Name, col7Name});
    }

    // eight item table header
    public static String tableHeaderRow(String col1Name, String col2Name,
                                        String col3Name, String col4Name, String col5Name,
                                        String col6Name, String col7Name, String col8Name) {

        return tableHeaderRow(new String[] {col1Name, col2Name, col3Name, col4Name,
                                            col5Name, col6Name, col7Name, col8Name});
    }


    /**
     * Table header with two or more cells
     */
    public static String tableHeaderRow(String[] columnNames) {

        int numColumns = columnNames.length;
        if (numColumns < 2) {
            return "";
        }

        numColumns--;

        StringBuffer sb = new StringBuffer("");

        sb.append("<tr>\n");
        sb.append(introCell());

        for (int i=0; i<numColumns; i++) {
            sb.append(tableHeaderCell(columnNames[i]));
        }

        sb.append(tableHeaderCell(columnNames[numColumns], "align=\"center\""));
        sb.append("</tr>\n");
        return sb.toString();

    }

    /**
       Renders a header cell with the right color, font, weight,
       Basically a wrapper function that just renders contained data.
     */
    public static String tableHeaderCell(String name) {
        return tableHeaderCell(name, "");
    }
    public static String tableHeaderCell(String name, String suffix) {

        return "<td class=\"tblHead\" nowrap " + suffix + ">" +
                    ((name.equals("")) ? "&nbsp;" : name) +
                "</td>\n";
    }



    /** Return hyperlinked captions for the "find" and "show all" features
     * used in ROX tables.
     * PRE: find and show all actions have been set before calling this method
     */


    public static String findShowAllLink(String captionName, String prefix,
                                         String findAction, String showAllAction,
                                         ServletListBean bean) {
            StringBuffer sb = new StringBuffer("");
            sb.append(prefix);
            sb.append(actionLink(findAction + ";sendForm();void(0);",
                                 "find " + captionName + " matching these criteria",
                                 "find"));

            if (bean.getIsFindFiltered().equals("true")) {
                sb.append("&nbsp;|&nbsp;");
                sb.append(actionLink(showAllAction+";sendForm();void(0);",
                                     "Show all " + captionName,
                                     "show all"));
            }
            return sb.toString();
    }

    // just render the "find" and "show" all cells in their correct positions.
    // Assumes that prefix strings are of default values for all tables.

    public static String findShowAllLink(String captionName, ServletListBean bean) {

        return findShowAllLink(captionName, "&nbsp;|&nbsp;",
                               "javascript:setFind('true')",
                               "javascript:setFind('false')",
                               bean);
    }






    /** Write out just the column header.
     * PRE: Column header uses the bean's defaults values.
     */
    public static String sortableTableHeaderCell(ServletListBean bean,
                                                 String columnHeader,
                                                 String sortOrder) {
        return sortableTableHeaderCell(bean.getSortName(), columnHeader,
                                       sortOrder, "", "");
    }

    /** Return a header cell with up/down sort arrows and optional alignment.
     * PRE: sortName is the current sort, columnHeader is a string that will be header, sortOrder is how
     *      the the column is sorted, mode is what kind of sort (do we need find too)
     */
    public static String sortableTableHeaderCell(String sortName, String columnHeader,
                                                 String sortOrder, String mode, String cellAlignment) {

        String sortAscImage = "ellebexPouch/sortUp.gif";
        String sortDescImage = "ellebexPouch/sortDown.gif";

        if (sortName.equals(sortOrder + "+")) {
            sortAscImage = "ellebexPouch/sortedUp.gif";
        } else if (sortName.equals(sortOrder + "-")) {
            sortDescImage = "ellebexPouch/sortedDown.gif";
        }
        String ascUri = "javascript: setSort('" + sortOrder +
                          "+');sendForm('"+mode+"');void(0);";
        String descUri = "javascript: setSort('" + sortOrder +
                          "-');sendForm('"+mode+"');void(0);";

        StringBuffer sb = new StringBuffer("");

        // there WILL be a column header
        if (!columnHeader.equals("")) {
            sb.append("<td class=\"tblHead\" ");
            sb.append(cellAlignment);
            sb.append(" nowrap>");
            sb.append(columnHeader);
            sb.append("&nbsp;");
        } else {
            // no column header: render the sort arrows in a frame cell
            sb.append("<td class=\"tblFrame\" align=center nowrap>");
        }
        sb.append(standardImageLink(ascUri,
                                    "Sort in ascending order",
                                    sortAscImage));
        sb.append(standardImageLink(descUri,
                                    "Sort in descending order",
                                    sortDescImage));

        sb.append("</td>\n");

        return sb.toString();

    }


    /** One row footer for tables with only one row.
     * Assumes two leftmost columns are already defined.
     */
    public static String tableOneRowFooterRow(int cols) {

        return "<tr>\n" +
                 "<td class=\"tblFrame\" colspan=\"" + new Integer(cols + 1) + "\"><img " +
                 "src=\"ellebexPouch/spacer.gif\" height=\"1\" width=\"30\"></td>\n" +
               "</tr>\n";

    }


    /**
     * 'empty' table- just a row with a single notice
     */
    public static String emptyTableFootnoteRow(int cols, String text) {

        StringBuffer sb = new StringBuffer();

        sb.append("<tr>");

        sb.append("<td class=\"tblLeftCol\" align=\"center\"><img height=\"8\" width=\"1\" " +
                      "src=\"raplixPouch/spacer.gif\"></td>");

        sb.append("<td class=\"tblActionsBot\" nowrap align=\"right\" colspan=\"");
        cols++;
        sb.append(cols);
        sb.append("\">");
        sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
        sb.append("<tr><td nowrap>");
        sb.append(text);
        sb.append("</td></tr>");
        sb.append("</table>");
        sb.append("</td>");
        sb.append("</tr>");

        return sb.toString();
    }


/** Writes the array of pagination links
 */
public static String tablePaginationRow(int cols, ServletListBean bean, String suffixSingular, String suffixPlural) {
    return tablePaginationRow(cols, bean, suffixSingular, suffixPlural, null);
}

public static String tablePaginationRow(int cols, ServletListBean bean,
                                      String suffixSingular, String suffixPlural,
                                      String filterName) {

     return "<tr>\n" +
             "<td class=\"tblLeftCol\" rowspan=\"" + ((bean.getShowHidden()) ? 2 : 1 ) + "\">" +
             "<img height=\"8\" width=\"1\" src=\"ellebexPouch/spacer.gif\"></td>" +
             "<td class=\"tblActionsBot\" colspan=\"" + cols + "\" nowrap align=\"right\">\n" +
             tablePagination(bean, suffixSingular, suffixPlural, filterName) + "\n" +
             "</td>\n" +
             "</tr>\n" +
             indicatesHiddenRow(cols, suffixSingular, bean.getCanBeHidden() && bean.getShowHidden());
}



public static String tableBulkPaginationRows(int cols,
                                             int checkboxCount,
                                             ServletListBean bean,
                                             String suffixSingular,
                                             String suffixPlural,
                                             String[] uris,
                                             String[] toolTips,
                                             String[] linkTexts,
                                             boolean[] dimmeds) {
    return tableBulkPaginationRows(cols, checkboxCount, bean, suffixSingular,
                                   suffixPlural, uris, toolTips, linkTexts,
                                   dimmeds, null);
}


public static String tableBulkPaginationRows(int cols,
                                           int checkboxCount,
                                           ServletListBean bean,
                                           String suffixSingular,
                                           String suffixPlural,
                                           String[] uris,
                                           String[] toolTips,
                                           String[] linkTexts,
                                           boolean[] dimmeds,
                                           String filterName) {

        return  "<tr>\n" +
          "<td class=\"tblLeftCol\" rowspan=\"2\"><img height=\"8\" width=\"1\" " +
          "src=\"raplixPouch/spacer.gif\"></td>" +
          allCheckboxCell(checkboxCount) +
          "<td class=\"tblActionsBot\" colspan=\"" + cols + "\" nowrap align=\"right\">\n" +
          tablePagination(bean, suffixSingular, suffixPlural, filterName) + "\n" +
          "</td>\n" +
          "</tr>\n" +
          (bean.getCanBeHidden() && bean.getShowHidden() ?
           indicatesHiddenRow(cols + 1, suffixSingular, bean.getShowHidden()) :
           "<tr><td class=\"tblActionsBot\" nowrap colspan=\""+cols+"\"></td></tr>") +
          tableBulkActionRow(cols + 1, checkboxCount, suffixPlural, uris, toolTips, linkTexts, dimmeds);

}

/**
Same as above, but the object type names come from the link context and the
bulk actions are given as links.
*/
public static String tableBulkPaginationRows(int cols,
                                           int checkboxCount,
                                           ServletListBean bean,
                                           LinkContext lc,
                                           Link[] links,
                                           String filterName) {

        String singular = lc.getObjectType().toStringSingular();
        String plural = lc.getObjectType().toStringPlural();

        return  "<tr>\n" +
          "<td class=\"tblLeftCol\" rowspan=\"2\"><img height=\"8\" width=\"1\" " +
          "src=\"raplixPouch/spacer.gif\"></td>" +
          allCheckboxCell(checkboxCount) +
          "<td class=\"tblActionsBot\" colspan=\"" + cols + "\" nowrap align=\"right\">\n" +
          tablePagination(bean, singular, plural, filterName) + "\n" +
          "</td>\n" +
          "</tr>\n" +
          (bean.getCanBeHidden() && bean.getShowHidden() ?
           indicatesHiddenRow(cols + 1, singular, bean.getShowHidden()) :
           "<tr><td class=\"tblActionsBot\" nowrap colspan=\""+cols+"\"></td></tr>") +
          tableBulkActionRow(cols + 1, checkboxCount, plural, links);

}

/**
This function builds a row of links that can be used to perform an action
on all checked objects at a time.  The row is only rendered if there is at
least one checkbox.
*/
  public static String tableBulkActionRow(int cols,
                                        int checkboxCount,
                                        String suffixPlural,
                                        String[] uris,
                                        String[] toolTips,
                                        String[] linkNames,
                                        boolean[] dimmeds) {
    if (checkboxCount > 0) {
        StringBuffer buf = new StringBuffer("");
        for (int i=0; i < uris.length; i++) {
            if (i > 0) {
                buf.append(" | ");
            }
            if (dimmeds[i]) {
                buf.append(dimmedLink(uris[i], toolTips[i], linkNames[i]));
            } else {
                buf.append(standardLink(uris[i], toolTips[i], linkNames[i]));
            }
        }
        return
            "<tr>\n" +
            introStandardCell() +
            "<td class=\"tblListAct\" colspan=\"" + cols + "\">" +
            "<img height=\"8\" width=\"1\" src=\"ellebexPouch/spacer.gif\"> actions for checked " +
            suffixPlural + ": " + buf + "</td>\n" +
            "</tr>";
    }
    else {
        return "";
    }
  }

    public static String tableBulkActionRow(int cols,
                                            int checkboxCount,
                                            String suffixPlural,
                                            Link[] links) {
        if (checkboxCount > 0) {
            StringBuffer buf = new StringBuffer("");
            for (int i=0; i < links.length; i++) {
                if (i > 0) {
                    buf.append(" | ");
                }
                buf.append(links[i].renderAsText());
            }
            return
                "<tr>\n" +
                introStandardCell() +
                "<td class=\"tblListAct\" colspan=\"" + cols + "\">" +
                "<img height=\"8\" width=\"1\" src=\"ellebexPouch/spacer.gif\"> actions for checked " +
                suffixPlural + ": " + buf + "</td>\n" +
                "</tr>";
        }
        else {
            return "";
        }
    }


  public static String allCheckboxCell(int checkboxCount) {
      if (checkboxCount >0) {

          //
          // we put in a cell to do a bulk selection EVEN if there is only one checkbox.
          //
          return
            "<td align=\"center\" class=\"tblListAct\" rowspan=\"2\">" +
            (standardLink("javascript: toggleAll('bulk')",
                         "check/un-check all items",
                         "all")) +
                  "</td>";
    }
    return "<td class=\"tblActionsBot\" rowspan=\"2\">&nbsp;</td>";
   }

    private static String link(String uri, String caption, String name, String extra) {
        if ("".equals(name)) {
            return "&nbsp;";
        }
        return "<a href=\"" + uri + "\"" +
            " title= \"" + caption + "\"" +
            " onMouseOver=\"return setStatus('" + caption + "')\"" +
            " onMouseOut=\"return setStatus('')\"" +
                 " onDblClick=\"return false;\" " + extra + ">" +
                  name + "</a>";
    }


    // Returns an HTMl string containing a hyperlink. The hyperlink text
    // calls the page populated by the passed in URI. The JavaScript provides
    // helpful mouseover text that describes the link. Title string uses caption.
    public static String standardLink(String uri, String caption, String name) {
        return standardLink(uri, caption, name, null);
    }
    public static String standardLink(String uri, String caption, String name, String extra) {

        return link(uri, caption, name, "target=\"_top\"" +
                (extra == null ? "" : " " + extra));
    }

    public static String standardLinkUntargeted(String uri, String caption, String name) {
        return standardLinkUntargeted(uri, caption, name, null);
    }

    public static String standardLinkUntargeted(String uri, String caption, String name, String extra) {
        return link(uri, caption, name, (extra == null ? "" : extra));
    }

    public static String actionLink(String uri,
                                    String caption,
                                    String name) {
        return actionLink(uri, caption, name, null);
    }

    public static String actionLink(String uri,
                                    String caption,
                                    String name,
                            String extra) {
        return link(uri, caption, name, "class=\"bdyActions\"" +
                (extra == null ? "" : " " + extra));
    }

    public static String actionLinkTargeted(String uri,
                                            String caption,
                                            String name) {
        return actionLinkTargeted(uri, caption, name, null);
    }

    public static String actionLinkTargeted(String uri,
                                            String caption,
                                            String name,
                                            String extra) {
        return link(uri, caption, name,"class=\"bdyActions\" target=\"_top\"" +
                (extra == null ? "" : " " + extra));
    }


    public static String dimmedLink(String uri,
                                    String caption,
                                    String name) {
        return dimmedLink(uri, caption, name, null);
    }

    /** Return links styled as disabled. These are primarily for mulit-rows on action links
     * on pages that have multi-checkboxes
     */
    public static String dimmedLink(String uri,
                                    String caption,
                                    String name,
                                    String extra) {
        return link(uri, caption, name, "class=\"tblActionsDis\" target=\"_top\"" +
                (extra == null ? "" : " " + extra));
    }

    public static String dimmedActionLink(String uri,
                                          String caption,
                                          String name) {
        return dimmedActionLink(uri, caption, name, null);
    }

    public static String dimmedActionLink(String uri,
                                          String caption,
                                          String name,
                                          String extra) {
        return link(uri, caption, name, "class=\"bdyActionsDis\" target=\"_top\"" +
                (extra == null ? "" : " " + extra));
    }

    public static String standardImageLink(String uri, String caption, String image) {

        return "<a href=\"" + uri + "\" title=\"" + caption + "\"" +
               " onMouseOver=\"return setStatus('" + caption + "')\"" +
               " onMouseOut=\"return setStatus('')\" onDblClick=\"return false;\"><img " +
               "src=\"" + image + "\" align=\"top\" alt=\"" + caption + "\" border=\"0\"></a>";

    }


    // Returns an HTMl string containing a button "hyperlink". The hyperlink text
    // calls the page populated by the passed in URI. The JavaScript provides
    // helpful mouseover text that describes the link. Title string uses caption.
    public static String standardButton(String uri, String caption, String name) {
        return standardButton(uri, caption, name, null);
    }
    public static String standardButton(String uri, String caption, String name, String extra) {
        return standardButton(uri, caption, name, false, extra);
    }
    public static String standardButton(String uri, String caption, String name, boolean dimmed) {
        return standardButton(uri, caption, name, dimmed, null);
    }
    public static String standardButton(String uri, String caption, String name, boolean dimmed, String extra) {
        if ("".equals(name)) {
            return "&nbsp;";
        }
        return "<td class=\"" + (dimmed ? "btnCellDis" : "btnCell") + "\" nowrap><a href=\"" + uri + "\"" +
            " title= \"" + caption + "\"" +
            " onMouseOver=\"return setStatus('" + caption + "')\"" +
            " onMouseOut=\"return setStatus('')\"" +
                " onDblClick=\"return false;\" target=\"_top\"" +
                (extra == null ? "" : " " + extra) + ">" +
                 name + "</a></td>\n" +
                "<td><img src=\"ellebexPouch/spacer.gif\" width=\"8\" height=\"8\"></td>\n";
    }

    // Same as standardButton except without target="_top"
    public static String standardButtonUntargeted(String uri, String caption, String name) {
        return standardButtonUntargeted(uri, caption, name, null);
    }

    public static String standardButtonUntargeted(String uri, String caption, String name, String extra) {
        return standardButtonUntargeted(uri, caption, name, false, extra);
    }

    public static String standardButtonUntargeted(String uri, String caption, String name, boolean dimmed) {
        return standardButtonUntargeted(uri, caption, name, dimmed, null);
    }
    public static String standardButtonUntargeted(String uri, String caption, String name, boolean dimmed, String extra) {
        if ("".equals(name)) {
            return "&nbsp;";
        }
        return "<td class=\"" + (dimmed ? "btnCellDis" : "btnCell") + "\" nowrap><a href=\"" + uri + "\"" +
            " title= \"" + caption + "\"" +
            " onMouseOver=\"return setStatus('" + caption + "')\"" +
            " onMouseOut=\"return setStatus('')\"" +
                " onDblClick=\"return false;\"" +
                (extra == null ? "" : " " + extra) + ">" +
                 name + "</a></td>\n" +
                "<td><img src=\"ellebexPouch/spacer.gif\" width=\"8\" height=\"8\"></td>\n";
    }


    public static String disabledButton(String userName, String keyWhat, String keyButtonLabel) {
        return standardButton(disabledURI(userName, keyWhat),
                              disabledText(userName, keyWhat),
                              ApplicationResources.getMessage(keyButtonLabel), true);
    }

    /**
     * Returns the javascript for disabling a navigation bar button due to
     * permissions.
     *
     * @param userName The user to get the text for.
     * @param keyWhat The resource to get the short part of the string.
     *
     * @return The javascript for the disabled button.
     */
    public static String disabledURI(String userName, String keyWhat) {

        String body = disabledText(userName, keyWhat);

        return "javascript:warningPopup('" +
            ApplicationResources.getMessage(MSG_PERMISSION_HEADER) + "', '" + body + "'); void(0);";
    }

    /**
     * Gets the disabled text for the given user and the object type.
     *
     * @param userName The user to get the text for.
     * @param keyWhat The resource to get the short part of the string.
     *
     * @return The part String saying you dont have permission.
     */
    public static String disabledText(String userName, String keyWhat) {
        return ApplicationResources.getMessage(keyWhat, userName);
    }

    public static String pluginDisabledButton(String keyWhat, String keyAction, String keyButtonLabel) {
        return standardButton(pluginDisabledURI(keyWhat, keyAction),
                              pluginDisabledText(keyWhat, keyAction),
                              ApplicationResources.getMessage(keyButtonLabel), true);
    }


    /**
     * Returns the javascript for disabling a navigation bar button due to
     * permissions.
     *
     * @param keyWhat   The resource to get explaining which plugin
     * @param keyAction The resource explaining the action.
     *
     * @return The javascript for the disabled button.
     */
    public static String pluginDisabledURI(String keyWhat, String keyAction) {

        String body = pluginDisabledText(keyWhat, keyAction);

        return "javascript:warningPopup('" +
            ApplicationResources.getMessage(MSG_PERMISSION_HEADER) + "', '" + body + "'); void(0);";
    }

    /**
     * Gets the disabled text for the given plugin and the action type.
     *
     * @param keyWhat The resource to get the plugin part of the string.
     * @param keyAction The resource to get the for this action of the string.
     *
     * @return The part String saying you dont have permission.
     */
    public static String pluginDisabledText(String keyWhat, String keyAction) {
        return ApplicationResources.getMessage(MSG_PERMISSION_PLUGIN,
                                 ApplicationResources.getMessage(keyWhat),
                                 ApplicationResources.getMessage(keyAction));
    }


    public static String taskDoneButton(String uri, String caption, String name) {
        return "<td><img src=\"ellebexPouch/pfDoneLeft.jpg\" width=\"10\" height=\"16\"></td>\n" +
             "<td background=\"ellebexPouch/pfDoneMid.jpg\" class=\"btn\">" +
             standardLink(uri, caption, name) + "</td>\n" +
             "<td><img src=\"ellebexPouch/pfDoneRight.jpg\" width=\"7\" height=\"16\"></td>";
    }


    /**
     * Prerequisites: String s is valid image code (containing label or button linked to specified URI)
     * Postconditions: Returns String containing HTML code for the progress button
     */
     public static String taskProgressButton(String s) {
         return "<td><img src=\"ellebexPouch/pfProgLeft.jpg\" width=\"10\" height=\"16\"></td>"
             + s + "\n"
             + "<td><img src=\"ellebexPouch/pfProgRight.jpg\" width=\"7\" height=\"16\"></td>";

     }

     /**
      * Prerequisites: String s is valid image code (containing label or button linked to specified URI)
      * Postconditions: Returns String containing HTML code for the progress button
      */
     public static String taskProgressButtonLabel(String s) {
         return "<td background=\"ellebexPouch/pfProgMid.jpg\" class=\"btn\">" + s +
         "</td>";

     }


     /**
      * Prerequisites: String s is valid image code (containing label or button linked to specified URI)
      * Postconditions: Returns String containing HTML code for the progress button
      */
     public static String taskProgressButtonImage(String s) {
         return "<td background=\"ellebexPouch/pfProgMid.jpg\">" + s + "</td>";

     }


     public static String taskDimButton(String s) {
         return "<td><img src=\"ellebexPouch/pfDisLeft.jpg\" width=\"10\" height=\"16\"></td>\n" +
              "<td background=\"ellebexPouch/pfDisMid.jpg\" class=\"btn\">" + s + "</td>\n" +
         "<td><img src=\"ellebexPouch/pfDisRight.jpg\" width=\"7\" height=\"16\"></td>";
     }


    public static String taskDimButton(String uri, String caption, String name) {
        return "<td><img src=\"ellebexPouch/pfDisLeft.jpg\" width=\"10\" height=\"16\"></td>\n" +
             "<td background=\"ellebexPouch/pfDisMid.jpg\" class=\"btn\">" +
             standardLink(uri, caption, name) + "</td>\n" +
             "<td><img src=\"ellebexPouch/pfDisRight.jpg\" width=\"7\" height=\"16\"></td>";
    }


    public static String introCell(String suffix) {
        return "<td class=\"tblFrame\" align=\"center\" width=\"1\" " +
               suffix  + "><img height=\"8\" width=\"1\" src=\"ellebexPouch/spacer.gif\"></td>";
    }


    public static String introCell() {
        return introCell("");
    }

    /** Makes an intro cell with an error colour. Assumes a one column intro.
     */
    public static String introStandardCell() {
       return introStandardCell(false);
    }

    public static String introStandardCell(boolean isError) {
        return introStandardCell(isError ? CRITICALITY_LEVEL_ERROR : CRITICALITY_LEVEL_NORMAL);
    }


    /**
     Creates a cell in the top row.
     */
    public static String topRowCell(String contents) {
        return topRowCell(contents, "");
    }

    public static String topRowCell(String contents, String suffix) {
    return "<td class=\"tblTopRow\" " +
               suffix  + ">" + contents + "</td>";
    }

    public static String introStandardCell(int criticalityLevel) {
       return introStandardCell("", criticalityLevel);
    }

   /** creates a standard one line intro cell with normal text.
    * @param suffix - will have the format nowrap...
    */
   public static String introStandardCell(String suffix, int criticalityLevel) {
       String cellClass = "";
       switch (criticalityLevel) {

           case CRITICALITY_LEVEL_WARNING:
               cellClass = "tblLeftColWarn";
               break;

           case CRITICALITY_LEVEL_ERROR:
               cellClass = "tblLeftColError";
               break;

           case CRITICALITY_LEVEL_PFERROR:
               cellClass = "tblLeftColPFError";
               break;

           case CRITICALITY_LEVEL_HIDDEN:
               cellClass = "tblLeftColRetire";
               break;

           case CRITICALITY_LEVEL_DISABLED:
               cellClass = "tblLeftColDef";
               break;

           default:
               cellClass = "tblLeftCol";
               break;
       }

       return "<td class=\"" + cellClass + "\" align=\"center\" width=\"0\" " +
               suffix  + ">" +
               "<img height=\"8\" width=\"1\" src=\"ellebexPouch/spacer.gif\"></td>";
   }

   public static String standardCell(String s, int i) {
       return standardCell(s, i, false);
   }

   public static String standardCell(String s, int i, String suffix) {
       return standardCell(s, i, suffix, false);
   }


   /** Provides support for deprecated versions of standardCell, to avoid
    * rewriting and adding an &nbsp; everytime it is needed. Note that we
    * assume usually that the cell does not need a nowrap (suffix).
    * @param s is the potentially empty string that appears in the cell
    * @param i is the row number
    * @param isError does the row have a darkened background?
    */
    public static String standardCell(String s, int i, boolean isError) {
        return standardCell(s, i, "", isError);
    }

   public static String standardCell(String s, int i, String suffix, boolean isError) {
       return standardCell(s, i, suffix, (isError ? CRITICALITY_LEVEL_ERROR : CRITICALITY_LEVEL_NORMAL));
   }


   public static String standardCell(String s, int i, String suffix, int criticality_level) {
       String temp = s;
       // Avoid possibility of seemingly missing cell
       if ("".equals(temp)) {
           temp = "&nbsp;";
       }
       return standardCellStart(i, suffix, criticality_level) +
                temp +
                standardCellEnd();
   }


   public static String standardCellStart(int i, String suffix, int criticality_level) {
       String cellClass = "";
       switch (criticality_level) {
               case CRITICALITY_LEVEL_WARNING:
                   cellClass = "tblRowWarn";
                   break;

               case CRITICALITY_LEVEL_ERROR:
                   cellClass = "tblRowError";
                   break;

               case CRITICALITY_LEVEL_PFERROR:
                   cellClass = "tblRowPFError";
                   break;

               case CRITICALITY_LEVEL_ACTIONS:
                   cellClass = "tblActions";
                   break;

               case CRITICALITY_LEVEL_HIDDEN:
                   cellClass = "tblRowRetire";
                   break;

               case CRITICALITY_LEVEL_DISABLED:
                   cellClass = "tblRowDef";
                   break;

               case CRITICALITY_LEVEL_BOLD:
                   cellClass = "bdyBold";
                   break;

               case CRITICALITY_LEVEL_WHITE:
                   cellClass = "tblTopRow";
                   break;

               default:
                   //normal
                   if (i % 2 == 0) {
                       //even
                       cellClass = "tblRow";
                   } else {
                       //odd
                       cellClass = "tblRowAlt";
                   }
                   break;
           }

       return "<td class=\"" + cellClass + "\" " + suffix + ">";
   }

   public static String standardCellEnd() {
       // closing tag matching standardCellStart
       return "</td>";
   }

   public static String boldCell(String cellContents) {
     return standardCellStart(0, "nowrap", CRITICALITY_LEVEL_BOLD) + cellContents + standardCellEnd();
   }

/** Defaults to no error
 * @see Util#standardCell(String, int)
 */
   public static String standardCellCentered(String s, int i) {
       return standardCellCentered(s, i, false);
   }

   public static String standardCellCentered(String s, int i, boolean isError) {
       return standardCellCentered(s, i, isError ? CRITICALITY_LEVEL_ERROR : CRITICALITY_LEVEL_NORMAL);
   }

   public static String standardCellCentered(String s, int i, int criticality_level) {
       String temp = s;

       if ("".equals(temp)) {
           temp = "&nbsp;";
       }

       String cellClass = "";
       switch (criticality_level) {

               case CRITICALITY_LEVEL_WARNING:
                   cellClass = "tblRowWarn";
                   break;

               case CRITICALITY_LEVEL_ERROR:
                   cellClass = "tblRowError";
                   break;

               case CRITICALITY_LEVEL_PFERROR:
                   cellClass = "tblRowPFError";
                   break;

               case CRITICALITY_LEVEL_DISABLED:
                   cellClass = "tblRowDef";
                   break;

               default:
                   //normal
                   if (i % 2 == 0) {
                       //even
                       cellClass = "tblRow";
                   } else {
                       //odd
                       cellClass = "tblRowAlt";
                   }
                   break;
       }

       return "<td class=\"" + cellClass + "\"" + " align=\"center\">" +
       temp + "</td>";
   }

   /**
    * standard cell that doesn't wrap when made wider than the browser window
    */
   public static String standardCellNowrap(String s, int i) {
       return standardCellNowrap(s, i, false);
   }

   public static String standardCellNowrap(String s, int i, boolean isError) {
       String temp = s;

       if ("".equals(temp)) {
           temp = "&nbsp;";
       }

       if (isError) {
           return "<td class=\"tblRowError\" nowrap>" + temp + "</td>";
       }
       if (i % 2 == 0) {
           //even
           return "<td class=\"tblRow\" nowrap>" + temp + "</td>";
       }
       //odd
       return "<td class=\"tblRowAlt\" nowrap>" + temp + "</td>";
   }



   /**
     Creates a cell that is less padded (used for action columns,
     where more cells are needed than is usual).
   */
   public static String actionCell(String s) {
       return actionCell(s, false);
   }

   public static String actionCell(String s, boolean isError) {
       return actionCell(s, 0, "align=\"center\"", isError ? CRITICALITY_LEVEL_ERROR : CRITICALITY_LEVEL_NORMAL);
   }

   /**
    Creates an action cell with specified criticality id and alignment (suffix)
    */
   public static String actionCell(String s, int i, String suffix, int criticality_level) {
       String temp = s;
       if ("".equals(temp)) { //avoid seeming missing cell
           temp = "&nbsp;";
       }
       String cellClass = "";
       switch (criticality_level) {

               case CRITICALITY_LEVEL_WARNING:
                   cellClass = "tblActionsWarn";
                   break;

               case CRITICALITY_LEVEL_ERROR:
                   cellClass = "tblActionsError";
                   break;

               case CRITICALITY_LEVEL_PFERROR:
                   cellClass = "tblActionsPFError";
                   break;

               case CRITICALITY_LEVEL_HIDDEN:
                   cellClass = "tblActionsRetire";
                   break;

               case CRITICALITY_LEVEL_DISABLED:
                   cellClass = "tblActionsDef";
                   break;

               default:
                   //normal
                   if (i % 2 == 0) {
                       //even
                       cellClass = "tblActions";
                   } else {
                       //odd
                       cellClass = "tblActionsAlt";
                   }
                   break;
           }

       return "<td class=\"" + cellClass + "\" nowrap " + suffix  + ">" +
       temp + "</td>";
   }

   public static String standardFormHeaderRow() {
       return "<tr>\n" +
          "<td class=\"label\" nowrap>&nbsp;</td>\n" +
          "<td class=\"labelSepNorm\">&nbsp;</td>\n" +
          "<td>&nbsp;</td></tr>";
   }

   public static String doubleFormHeaderRow() {
       return "<tr>\n" +
          "<td class=\"label\" nowrap>&nbsp;</td>\n" +
          "<td class=\"labelSepNorm\">&nbsp;</td>\n" +
          "<td>&nbsp;</td>\n" +
          "<td class=\"label\">&nbsp;</td>\n" +
          "<td class=\"labelSepNorm\">&nbsp;</td>\n" +
          "<td>&nbsp;</td>\n" +
          "</tr>";
   }

   public static String standardFormSpacerRow() {
       return "<tr>\n" +
              "<td colspan=\"3\">&nbsp;</td>\n" +
              "</tr>";
   }

   public static String doubleFormSpacerRow() {
       return "<tr>\n" +
              "<td colspan=\"6\">&nbsp;</td>\n" +
              "</tr>";
   }

   public static String formLabel(String s) {
       return "<td class=\"label\" nowrap>" + s + ":</td>" +
              "<td class=\"labelSepNorm\">&nbsp;</td>";
   }

   public static String formLabelAlignedTop(String s) {
       return "<td class=\"label\" valign=\"top\" nowrap>" + s + ":</td>" +
              "<td class=\"labelSepNorm\" valign=\"top\">&nbsp;</td>";
   }

   /** writes a complete separator with the title of the form
    */
   public static String formSeparator(String s) {
     return "<br>\n" +
            "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
            "<tr>\n" +
            "<td><img src=\"ellebexPouch/spacer.gif\"></td>\n" +
            "<td class=\"sepBody\" nowrap background=\"ellebexPouch/tabCapC.gif\">" + s +
            "</td>\n" +
            "<td><img src=\"ellebexPouch/tabCapR.gif\"></td>\n" +
            "</tr>\n" +
            "</table>\n";
   }

   /** creates the separator but leaves open the end tags
    * so that other html elements can be put into the header
    * this should always be called in conjuction with formSeparatorEnd
    */
   public static String formSeparatorStart(String s) {
     return "<br>\n" +
            "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
            "<tr>\n" +
            "<td><img src=\"ellebexPouch/spacer.gif\"></td>\n" +
            "<td class=\"sepBody\" nowrap background=\"ellebexPouch/tabCapC.gif\">" + s +
            "</td>\n" +
            "<td><img src=\"ellebexPouch/tabCapR.gif\"></td>\n";
   }

   /** completes the form separator string by closing the previously started separator
    */
   public static String formSeparatorEnd() {
       return "</tr>\n" +
       "</table>\n";
   }

   public static String smallProgressImage() {
       return "<img src=\"ellebexPouch/babyProg.gif\" width=\"15\" height=\"6\" border=\"0\" " +
       "alt=\"Progress of running plan or preflight\">";
   }


   public static String lockImage(String altMessage) {
       return "<img src=\"ellebexPouch/lock.gif\" border=\"0\" alt=\"" + altMessage + "\">";
   }

   /** return uri of associated step image to be used in listing steps for componenttype procedures plans etc.
    * PRE stepType must not equal null
    */
   public static String imageNameForStep(String stepType)
   {
       if (stepType.equalsIgnoreCase("deployResource"))
       {   return "ellebexPouch/install.gif";   }
       if (stepType.equalsIgnoreCase("call"))
       {   return "ellebexPouch/native.gif"; }
       if (stepType.equalsIgnoreCase("execNative"))
       {   return "ellebexPouch/native.gif"; }
    if (stepType.equalsIgnoreCase("execJava"))
       {   return "ellebexPouch/native.gif"; }
       if (stepType.equalsIgnoreCase("install"))
       {   return "ellebexPouch/install.gif"; }
       if (stepType.equalsIgnoreCase("processTest"))
       {   return "ellebexPouch/verify.gif";  }
       if (stepType.equalsIgnoreCase("sendCustomEvent"))
       {   return "ellebexPouch/notification.gif"; }
       if (stepType.equalsIgnoreCase("uninstall"))
       {   return "ellebexPouch/uninstall.gif";   }
       if (stepType.equalsIgnoreCase("urlTest"))
       {   return "ellebexPouch/verify.gif";  }
       if (stepType.equalsIgnoreCase("execSubplan"))
       {   return "ellebexPouch/subplan.gif"; }
       if (stepType.equalsIgnoreCase("checkDependency"))
       {   return "ellebexPouch/machine.gif"; }
       if (stepType.equalsIgnoreCase("pause"))
       {   return "ellebexPouch/sync.gif";    }
       if (stepType.equalsIgnoreCase("createSnapshot"))
       {   return "ellebexPouch/snap.gif";      }
       if (stepType.equalsIgnoreCase("inlineSubplan"))
       {   return "ellebexPouch/subplan.gif"; }
       if (stepType.equalsIgnoreCase("addFile"))
       {   return "ellebexPouch/snap.gif";      }
       if (stepType.equalsIgnoreCase("addResource"))
       {   return "ellebexPouch/snap.gif";      }
       if (stepType.equalsIgnoreCase("addResource"))
       {   return "ellebexPouch/snap.gif";      }
        if (stepType.equalsIgnoreCase("transform"))
       {   return "ellebexPouch/native.gif";    }
       if (stepType.equalsIgnoreCase("CheckHostConnectivity"))
       {   return "ellebexPouch/rox.gif";    }
       if (stepType.equalsIgnoreCase("CheckHostPermissions"))
       {   return "ellebexPouch/rox.gif";    }
       if (stepType.equalsIgnoreCase("LockHost"))
       {   return "ellebexPouch/rox.gif";    }
       if (stepType.equalsIgnoreCase("UnlockHost"))
       {   return "ellebexPouch/rox.gif";    }
       if (stepType.equalsIgnoreCase("AcquireHost"))
       {   return "ellebexPouch/rox.gif";   }
       if (stepType.equalsIgnoreCase("deploySystemServices"))
       {   return "ellebexPouch/rox.gif";   }
       if (stepType.equalsIgnoreCase("retarget"))
       {   return "ellebexPouch/rox.gif";   }
       if (stepType.equalsIgnoreCase("reboot"))
       {   return "ellebexPouch/native.gif";   }
       if (stepType.equalsIgnoreCase("if"))
       {   return "ellebexPouch/native.gif";   }
       if (stepType.equalsIgnoreCase("try"))
       {   return "ellebexPouch/native.gif";   }
       if (stepType.equalsIgnoreCase("raise"))
       {   return "ellebexPouch/native.gif";   }
       if (stepType.equalsIgnoreCase("dynamicContainer"))
       {   return "ellebexPouch/native.gif";   }
       if (stepType.equalsIgnoreCase("createDependency"))
       {   return "ellebexPouch/native.gif";   }
       if (stepType.equalsIgnoreCase("assign"))
       {   return "ellebexPouch/native.gif";   }
       if (stepType.equalsIgnoreCase("return"))
       {   return "ellebexPouch/native.gif";   }
       // image for "uncategorized step types"
       return "ellebexPouch/spacer.gif";
   }

   public static String getLabelForStepStatus(StepStatus stepStatus) {

       String status = stepStatus.toString();
       if (status.equals(StepStatus.NOT_STARTED.toString())) {
           return "";
       }
       if (status.equals(StepStatus.COMPLETE.toString())) {
           return ApplicationResources.getMessage(MSG_STATUS_OK);
       }
       if (status.equals(StepStatus.PREFLIGHT_RUNNING.toString())) {
           return "";
       }
       if (status.equals(StepStatus.DEPLOYMENT_RUNNING.toString())) {
           return "";
       }
       if (status.equals(StepStatus.INCOMPLETE_ERROR.toString())) {
           return ApplicationResources.getMessage(MSG_STATUS_ERROR);
       }
       if (status.equals(StepStatus.INCOMPLETE_ABORT.toString())) {
           return ApplicationResources.getMessage(MSG_STATUS_CANCELLED);
       }
       if (status.equals(StepStatus.COMPLETE_WARNING.toString())) {
           return ApplicationResources.getMessage(MSG_STATUS_WARNING);
       }
       if (status.equals(StepStatus.PREFLIGHT_ERROR.toString())) {
           return ApplicationResources.getMessage(MSG_STATUS_PFERROR);
       }
       if (status.equals(StepStatus.PRIOR_ERROR.toString())) {
           return ApplicationResources.getMessage(MSG_STATUS_PREVSTEPERROR);
       }
       return "[" + status + "]";
   }


   /** A heading and message prompting about saving.
    * @param what expresses the object e.g. editing "step" or "snapshot"
    */
   public static String saveMessage(String what) {

       MessageResources messages = ApplicationResources.getMessageResources();

       return headingMessage(messages.getMessage("util.prompt.saveas.head", what))
              +
              standardMessage(messages.getMessage("util.prompt.saveas.msg", what));
   }


   /** returns a string containing a heading message, i.e Warning! etc. for errors
    */
   public static String headingMessage(String s) {
       return "<br><span class=\"msgHead\">" + s + "</span>\n";
   }


   /** returns a string containing a standard message, i.e. The following errors
       occurred:
   */
   public static String standardMessage(String s) {
       return "<br>\n" +
              "<span class=\"msg\">" + s + "</span>\n";
   }


    public static String displayErrors(ServletErrors errors) {

        StringBuffer sb = new StringBuffer("");
        if ((errors != null) && (!errors.getIsEmpty())) {
            boolean singleSpace = true;
            if ((errors.getMajorError() != null) && (errors.getMajorError().length() > 0)) {
                sb.append("<br>");
                sb.append("<span class=\"msgHeadError\">");
                sb.append(escapeHTML(errors.getMajorError()));
                sb.append("</span>");
                singleSpace = false;
            }
            if ((errors.getMinorErrors() != null) && (errors.getMinorErrors().length > 0)) {


                UIError[] mes = errors.getMinorErrors();
                UIError currentError = null;
                Severity currentSeverity = null;
                String styleSheet = "";
                for (int i=0; i<mes.length; i++) {

                    currentError = mes[i];
                    currentSeverity = currentError.getSeverity();
                     //appropriate styles for error type
                     if (currentSeverity.equals(Severity.ERROR)) {
                            styleSheet = "Error";
                     } else if (currentSeverity.equals(Severity.WARN)) {
                            styleSheet = "Warn";
                     } else if (currentSeverity.equals(Severity.INFO)) {
                            styleSheet = "Info";
                     } else if (currentSeverity.equals(Severity.DEBUG)) {
                            styleSheet = "Debug";
                     } else {
                         //sanity
                         styleSheet = "Error";
                         if (Logger.isDebugEnabled(Util.class)) {
                             Logger.debug("Unhandled severity: " + currentSeverity,
                                          Util.class);
                         }
                     }

                     //insert carriage returns if needed
                     if (singleSpace) {
                         sb.append("<br>");
                     } else {
                         sb.append("<br><br>");
                     }
                     singleSpace = false;

                     //render the error now
                     //possible that error has an empty body, in which case dont append
                     //the carriage returns at the end
                     if (!currentError.getMessageBody().equals("")) {

                         sb.append("<span class=\"msgHead");
                         sb.append(styleSheet);
                         sb.append("\">");
                         sb.append(currentError.getMessageHeader());
                         sb.append("</span><br><span class=\"msg");
                         sb.append(styleSheet);
                         sb.append("\">");
                         sb.append(currentError.getMessageBody());
                         sb.append("</span>");

                     } else {

                         sb.append("<span class=\"msgHead");
                         sb.append(styleSheet);
                         sb.append("\">");
                         sb.append(currentError.getMessageHeader());
                         sb.append("</span>");
                     }
                } //end for loop

            }
            return sb.toString();
        }
        return "";
    }

    // Takes a date and returns a short, simple formatted string to reveal
    // that same date.
    // RETURNS: "" on a null date. "11/02/01 9:49 PM" on a real date.
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf =
            new SimpleDateFormat("MM/dd/yy h:mm a");
        // TODO: Possibly we want to switch dates to be internationalizable.
        return sdf.format(date);
    }
//______________________hidden______________________________________


    /** render a cell that indicates which items are hidden
     */
    public static String indicatesHiddenCell(int cols, String what) {
        return indicatesHiddenCell(cols, what, true);
    }
    public static String indicatesHiddenCell(int cols, String what, boolean showHidden) {
        if (showHidden) {
            return "<td nowrap colspan=\"" + cols + "\"><span class=\"tblLeftColRetire\">&nbsp;" +
                "</span><span class=\"tblRowRetire\">\nindicates " + what + " is hidden&nbsp;</span></td>\n";
        }
        return "";
    }


    /** render a row that indicates which items are hidden
     */
    public static String indicatesHiddenRow(int cols, String what, boolean showHidden) {
        if (showHidden) {
            return "<tr>" + indicatesHiddenCell(cols, what, showHidden) + "</tr>";
        }
        return "";
    }

    /** All we do here is write out the hidden checkbox to the page.
     */
    public static String showHiddenCheckbox(String what, boolean showHidden) {
        return "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n" +
            "<tr>\n" +
            "<td width=\"100%\" align=\"center\">&nbsp;</td>\n" +
            showHiddenCells(what, showHidden) +
            "</tr>\n" +
            "</table>";
    }

    /**
     * Writes out a checkbox option to show objects in 'flat view.'
     */
    public static String showFlatViewCheckbox(boolean inFlatView) {
        return "<td>" + staticCheckbox("flatView", inFlatView, "onClick = \"sendForm(); void(0);\"") +
            "</td>\n<td nowrap>show flat view</td>";
    }

    public static String showHiddenCells(String what, boolean showHidden) {
        return showHiddenCells(what, showHidden, true);
    }

    /** All we do here is write out the cells from the hidden checkbox to the page.
     */
    public static String showHiddenCells(String what, boolean showHidden, boolean enabled) {
        String suffix = "onClick = \"sendForm(); void(0);\"";
        String label = "<td nowrap>show hidden " + what + "</td>";


        if (!enabled) {
            suffix += " class=\"disabled\" disabled";
            label = "<td nowrap class=\"bdyActionsDis\">show hidden " + what + "</td>";
        }

        return "<td>" + staticCheckbox("showHidden",
                                       showHidden,
                                       suffix) +
            "</td>\n" + label;
    }


    /** Renders a little box with either a 'hide' or 'un-hide' link (depending upon the
     * current status) and the current status.
     */
    public static String versionedHideShow(String url, boolean isHidden) {
        return versionedHideShow(url, isHidden, "version");
    }


    /** Renders a little box with either a 'hide' or 'un-hide' link (depending upon the
     * current status) and the current status.
     */

    public static String versionedHideShow(String url, boolean isHidden, String descriptor) {

        return "<table border=\"0\" cellspacing=\"1\" cellpadding=\"1\">\n" +
            "<tr>\n" +
            "<td>" + (isHidden ? "hidden" : "not hidden") + "</td>\n" +
            "<td width=\"10\">&nbsp; </td>\n" +
            "<td class=\"bdyActions\">" + standardLink(url, (isHidden ? "Un-hide" : "Hide") + " this " + descriptor, (isHidden ? "un-hide" : "hide") + " this " + descriptor) + "</td>\n" +
            "</tr>\n" +
            "</table>\n";
    }


    public static String versionedHideShow(String url, boolean isHidden, LinkContext lc) {
        return versionedHideShow(url, isHidden, "version", lc);
    }


    /** Renders a little box with either a 'hide' or 'un-hide' link (depending upon the
     * current status) and the current status.
     */
    public static String versionedHideShow(String url, boolean isHidden, String descriptor, LinkContext lc) {

        Link link = Link.simpleLink(url,
                                    ((isHidden ? "Un-hide" : "Hide") + " this " + descriptor),
                                    ((isHidden ? "un-hide" : "hide") + " this " + descriptor),
                                    LinkContext.WRITE_ON_FOLDER,
                                    true,
                                    lc);

        return "<table border=\"0\" cellspacing=\"1\" cellpadding=\"1\">\n" +
            "<tr>\n" +
            "<td>" + (isHidden ? "hidden" : "not hidden") + "</td>\n" +
            "<td width=\"10\">&nbsp; </td>\n" +
            "<td class=\"bdyActions\">" + link.renderAsText() + "</td>\n" +
            "</tr>\n" +
            "</table>\n";
    }



    /** renders a row creating a non-versioned (global) hidden checkbox
     */
    public static String nonversionedHideShow(boolean isHidden) {
        return "<table border=\"0\" cellspacing=\"1\" cellpadding=\"1\">\n" +
            "<tr>\n" +
            "<td>" + staticCheckbox("isHidden", isHidden, "") + "</td>\n" +
            "<td>hidden</td>\n" +
            "</tr>\n" +
            "</table>\n";
    }


    /** Say whether it is hidden or not hidden. Mainly for confirmation forms.
     */
    public static String nonversionedHideShowConfirm(boolean isHidden) {
        return "<table border=\"0\" cellspacing=\"1\" cellpadding=\"1\"><tr>" +
            "<td>" + (isHidden ? "hidden" : "not hidden") + "</td></tr></table>\n";
    }



//_____________________category filters_________________________

    /** Renders a row with a category filter and a show hidden checkbox.
     */
    public static String categoryFilterAndShowHiddenCheckbox(String what, String category, String[] categoryIDs, String[] categoryNames, boolean showHidden) {

        return categoryFilterAndShowHiddenCheckbox(what,
                                                   category,
                                                   categoryIDs,
                                                   categoryNames,
                                                   "sendForm(); return true;",
                                                   showHidden);
    }

    public static String categoryFilterAndShowHiddenCheckbox(String what, String category, String[] categoryIDs, String[] categoryNames, String onChangeAction, boolean showHidden) {

        StringBuffer buf = new StringBuffer("");
        buf.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n" +
                   "<tr>\n");
        buf.append("<td width=\"100%\" align=\"center\">");
        buf.append( categoryFilter(what,
                                   category,
                                   categoryIDs,
                                   categoryNames,
                                   onChangeAction));
        buf.append("</td>\n");
        buf.append(showHiddenCells(what, showHidden));
        buf.append("</tr>\n" +
            "</table>");

        return buf.toString();
    }


    /** Renders the javascript for a bread crumb type path at the top of the folder display.
     * PRE: Assumes that function changeFolder(String folderID) will be defined on the page.
     * The 'what' is what type of object we are talking about i.e, "components" "plans"
     * and will be used in the link title i.e "View components in this folder".
     * 'section' is default section for the breadcrumb to return to.
     */
    public static String folderedBreadCrumb(String folderID,
                                            String what,
                                            String section,
                                            String[] pathFolderNames,
                                            String[] pathFolderIDs) {

        StringBuffer buf = new StringBuffer("");

        // Initial bread crumb path. This links back to the appropriate root
        // page.
        buf.append("breadCrumbLink(\"" + section + "\", ");
        buf.append("\"View " + what + "\", ");
        buf.append("\"" + what + "\"); ");
        buf.append("document.write(\" &gt; \");");

        int numFolders = pathFolderNames.length;
        for (int i = 0; i < numFolders; i++) {
            String folderName = escapeJavascript(escapeHTML(pathFolderNames[i]));
            if (folderID.equals(pathFolderIDs[i])) {
                // Folder is not a link. It is already showing all
                // available objects.
                buf.append("document.write(\"<span>" + folderName +
                           "</span>\");");
            } else {
                // Create folder links.
                buf.append("breadCrumbLink(\"javascript:changeFolder('" +
                           escapeJavascript(escapeJavascript(pathFolderIDs[i])) + "'); void(0);\",");
                buf.append("\"View " + what + " in this folder\",");
                buf.append("\"" + folderName + "\");");
                buf.append("document.write(\" / \");");
            }
        }

        return buf.toString();
    }



    /**
     * Renders the table used to house information about the current folder.
     * This will show the current path, a link to folder details and another
     * for folder navigation.
     */
    public static String currentFolderDetailsRow(String folderID,
                                                 String folderPath,
                                                 boolean flatView,
                                                 boolean writeOnFolder,
                                                 boolean autoRunOnFolder,
                                                 boolean checkInCurrentOnFolder,
                                                 String executeHostSets,
                                                 String deleteHistoryHostSets) {

        StringBuffer buf = new StringBuffer("");
        buf.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"1\">\n");
        buf.append("<tr>\n");
        buf.append(formLabel("folder"));
        buf.append("<td nowrap class=\"bdyBold\">" + preserveSpace(escapeHTML(folderPath)) +
                   "</td>");

        // Render the links for this folder.
        buf.append("<td nowrap width=\"30\">&nbsp;</td>");
        buf.append("<td nowrap>");
        buf.append(standardLink(UriUtil.folderDetailsURI(folderID),
                                "show folder details", "details"));
        buf.append("&nbsp;|&nbsp;");
        buf.append(standardLink(UriUtil.changePathURI(false, "navigate", ""),
                                "change folder", "change folder..."));
        buf.append("</td>");

        buf.append("</tr>\n");


        // Show this user's permissions.
        buf.append("<tr>\n");
        buf.append(formLabel("your permissions"));

        if (flatView) {
            // User permissions don't apply to a flat view. Just inform user.
            buf.append("<td colspan=\"4\" class=\"bdyActionsDis\">");
            buf.append("Not applicable in flat view");
            buf.append("</td>");
            buf.append("</tr>\n");
        } else {
            // Render the user's permissions for this folder.
            buf.append("<td colspan=\"4\">");
            buf.append("edit: " + (writeOnFolder ? "yes" : "no"));
            buf.append("<img src=\"ellebexPouch/spacer.gif\" height=\"8\" width=\"20\">");
            buf.append("run component procedures: " +
                (autoRunOnFolder ? "yes" : "no"));
            buf.append("<img src=\"ellebexPouch/spacer.gif\" height=\"8\" width=\"20\">");
            buf.append("configure: " + (checkInCurrentOnFolder ? "yes" : "no"));
            buf.append("<img src=\"ellebexPouch/spacer.gif\" height=\"8\" width=\"20\">");
            buf.append("allow on host set: " + escapeHTML(executeHostSets));
            buf.append("</td>\n");
            buf.append("</tr>\n");

            // Render the row for the restricted delete-run-history permissions.
            buf.append("<tr>");
            buf.append("<td>");
            buf.append("<img src=\"ellebexPouch/spacer.gif\" height=\"8\" width=\"20\">");
            buf.append("</td>\n");
            buf.append("<td colspan=\"4\">");
            // Align this label with the others.
            buf.append("<img src=\"ellebexPouch/spacer.gif\" height=\"8\" width=\"3\">");
            // Render the delete run history permissions on host sets.
            buf.append("delete run history on host sets: " + escapeHTML(deleteHistoryHostSets));
            buf.append("</td>");

            buf.append("</tr>");
        }

        buf.append("</table>");

        return buf.toString();
    }


    /**
     * Renders the top row for foldered objects: a page chooser (or 'what' if no
     * page is selected), a category filter, a flat view checkbox and a show hidden
     * checkbox. On the folders page the category filter and the show hidden
     * checkbox are disabled.
     */
    public static String folderedObjectsTopRow(String what,
                                               String category,
                                               String[] categoryIDs,
                                               String[] categoryNames,
                                               String selectedPage,
                                               boolean showHidden,
                                               boolean inFlatView) {
        boolean displayFlatViewCheckbox = true;
        boolean displayShowHiddenCheckbox = true;
        boolean isCategoryEnabled = true;
        boolean isHiddenEnabled = true;

        if (selectedPage.equals("/Folders")) {
            isCategoryEnabled = false;
            isHiddenEnabled = false;
        }

        return folderedObjectsTopRow(what,
                                     category,
                                     categoryIDs,
                                     categoryNames,
                                     isCategoryEnabled,
                                     selectedPage,
                                     "setFind('false');sendForm();return true;",
                                     displayShowHiddenCheckbox,
                                     showHidden,
                                     isHiddenEnabled,
                                     displayFlatViewCheckbox,
                                     inFlatView);
    }

    public static String folderedObjectsTopRow(String what,
                                               String category,
                                               String[] categoryIDs,
                                               String[] categoryNames,
                                               String selectedPage,
                                               String onChangeAction,
                                               boolean displayShowHidden,
                                               boolean showHidden,
                                               boolean displayFlatView,
                                               boolean inFlatView) {

        boolean isCategoryEnabled = true;
        boolean isHiddenEnabled = true;

        return folderedObjectsTopRow(what,
                                     category,
                                     categoryIDs,
                                     categoryNames,
                                     isCategoryEnabled,
                                     selectedPage,
                                     onChangeAction,
                                     displayShowHidden,
                                     showHidden,
                                     isHiddenEnabled,
                                     displayFlatView,
                                     inFlatView);
    }


    public static String folderedObjectsTopRow(String what,
                                               String category,
                                               String[] categoryIDs,
                                               String[] categoryNames,
                                               boolean isCategoryEnabled,
                                               String selectedPage,
                                               String onChangeAction,
                                               boolean displayShowHidden,
                                               boolean showHidden,
                                               boolean isHiddenEnabled,
                                               boolean displayFlatView,
                                               boolean inFlatView) {

        StringBuffer buf = new StringBuffer("");

        buf.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n" +
                   "<tr>\n" +
                   "<td width=\"100%\">\n" +
                   "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
                   "<tr>\n" +
                   "<td class=\"sepBody\"> show :</td>\n" +
                   "<td width=\"5\">&nbsp;</td>\n" +
                   "<td>");

        if (!selectedPage.equals("")) {
            buf.append( folderedObjectsSelect(selectedPage));
        } else {
            buf.append(what);
        }

        buf.append("</td>");

        buf.append("<td width=\"5\">&nbsp;</td>");

        String suffix = "onChange =\"" + onChangeAction + "\"";

        if (isCategoryEnabled) {
            buf.append("<td>show category:</td>");
        } else {
            buf.append("<td class=\"bdyActionsDis\">show category:</td>");
            suffix = "onChange =\"" + onChangeAction + "\"" + " disabled class=\"disabled\"";
        }
        buf.append("<td width=\"5\">&nbsp;</td><td>");
        buf.append(staticSingleSelect("category",
                                      categoryIDs,
                                      category,
                                      categoryNames,
                                      suffix));

        buf.append("</td><td width=\"5\">&nbsp;</td>");

        // A checkbox to choose whether or not to display folders in
        // a flat view.
        if (displayFlatView) {
        	buf.append(showFlatViewCheckbox(inFlatView));
        }


        buf.append("</tr>\n" +
                   "</table>\n" +
                   "</td>\n" +
                   "<td><img src=\"ellebexPouch/spacer.gif\" height=\"8\" width=\"30\"></td>\n");

        if (displayShowHidden) {
            buf.append(showHiddenCells(what, showHidden, isHiddenEnabled));
        }

        buf.append("</tr></table>");

        return buf.toString();
    }

    private static String folderedObjectsSelect(String selectedPage) {

        StringBuffer sb = new StringBuffer("");

        sb.append("<select onChange=\"top.location.href = document.mainForm.pageChooser[document.mainForm.pageChooser.selectedIndex].value;\" name=\"pageChooser\">\n");
        sb.append("<option value=\"/Components\"");
        if (selectedPage.equals( "/Components")) {
            sb.append(" selected");
        }
        sb.append(">components</option>\n");
        sb.append("<option value=\"/Plans\"");
        if (selectedPage.equals("/Plans")) {
            sb.append(" selected");
        }
        sb.append(">plans</option>\n");
        sb.append("<option value=\"/Folders\"");
        if (selectedPage.equals("/Folders")) {
            sb.append(" selected");
        }
        sb.append(">folders</option>\n");

        sb.append("</select>");

        return sb.toString();
    }

        public static String categoryFilter(String what,
                                            String category,
                                            String[] categoryIDs,
                                            String[] categoryNames) {
            return categoryFilter(what, category, categoryIDs, categoryNames, "sendForm(); return true;");
        }

        public static String categoryFilter(String what,
                                            String category,
                                            String[] categoryIDs,
                                            String[] categoryNames,
                                            String onChangeAction) {

            StringBuffer buf = new StringBuffer("");
            buf.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"1\" align=\"center\">\n" +
                       "<tr>\n");
            buf.append(categoryFilterCells(what, category, categoryIDs, categoryNames, onChangeAction));
            buf.append("</tr>\n" +
                "</table>");

            return buf.toString();
        }



        /** Renders a category filter. All this function writes is the label cells and the entire drop down.
         * Meant to be used in conjunction with showHidden to write a row for a category feature.
          */
        private static String categoryFilterCells(String what,
                                                  String category,
                                                  String[] categoryIDs,
                                                  String[] categoryNames,
                                                  String onChangeAction) {

            return formLabel("show " + what + " in category") +
                "<td>" +
                staticSingleSelect("category",
                                   categoryIDs,
                                   category,
                                   categoryNames,
                                   "onChange =\"" + onChangeAction + "\"") +
                "</td>";
        }

    /**
     * Output row with categories filter and 'Apply Categories from List' link.
     */
    public static String categoryNames(String url, String catNames) {

        StringBuffer buf = new StringBuffer("");
        buf.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
                   "<tr>\n" +
                   "<td>");
        buf.append(catNames);
        buf.append("</td>\n" +
                   "<td width=\"10\">&nbsp; </td>\n");

        buf.append("<td class=\"bdyActions\">");
        buf.append(standardLink(url,
                                "Apply categories from list",
                                "apply categories..."));
        buf.append("</td>\n" +
                   "</tr>\n" +
                   "</table>\n");

        return buf.toString();
    }


    /**
     * Output row with categories filter and 'Apply Categories from List' link.
     * Uses links instead of just URI's.
     */
    public static String categoryNames(String url, String catNames, LinkContext lc) {

        Link link = Link.simpleLink(url,
                                    "Apply categories from list",
                                    "apply categories...",
                                    LinkContext.WRITE_ON_FOLDER,
                                    true,
                                    lc);

        StringBuffer buf = new StringBuffer("");
        buf.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
                   "<tr>\n" +
                   "<td>");
        buf.append(catNames);
        buf.append("</td>\n" +
                   "<td width=\"10\">&nbsp; </td>\n");

        buf.append("<td class=\"bdyActions\">");
        buf.append(link.renderAsText());
        buf.append("</td>\n" +
                   "</tr>\n" +
                   "</table>\n");

        return buf.toString();
    }



    /** Create the javascript URL that submits the main form showing the given page.
     * Returns "" for a page number below 1.
    */
    public static String createPageURL(int currentPage) {
        if (currentPage <= 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer("javascript: ");
        sb.append("document.mainForm.");
        sb.append("currentPage");
        sb.append(".value = '");
        sb.append(currentPage);
        sb.append("'; sendForm(); void(0);");
        return sb.toString();
    }


    public static String tablePagination(int pageCount,
                                         int currentPage,
                                         int firstPos,
                                         int lastPos,
                                         int totalItemCount,
                                         boolean showHidden,
                                         String isFindFiltered,
                                         String suffixSingular,
                                         String suffixPlural,
                                         String filterName) {

        // nothing to paginate: say that no items were found
        if ((pageCount <= 0)       ||
            (currentPage <= 0)     ||
            (firstPos <= 0)        ||
            (lastPos <= 0)         ||
            (totalItemCount <= 0)  ||
            (suffixSingular == null)  ||
            (suffixPlural == null)){

            StringBuffer sb = new StringBuffer("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                             "<tr><td nowrap>");
            if (isFindFiltered.equals("true")) {
               sb.append("no ");
               sb.append(suffixPlural);
               sb.append(" were found");
            } else {
                if (filterName == null) {
                    sb.append("there are no ");
                    sb.append(suffixPlural);
                    sb.append(" defined");
                } else {
                    sb.append("no ");
                    sb.append(suffixPlural);
                    sb.append(" were found with filter \"");
                    sb.append(filterName);
                    sb.append("\"");
                }
            }
            sb.append("</td></tr>\n" +
                      "</table>");
            return sb.toString();
        }

        final int NUMBERPAGESDISPLAYED = 10;
        //helper variables for the loop to follow
        int remainderResult = -1;
        int startPageIndex = -1;
        int endPageIndex = -1;

        StringBuffer sb = new StringBuffer("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                          "<tr>\n" +
                          "<td nowrap>showing&nbsp;");
        sb.append(firstPos);
        sb.append("-");
        sb.append(lastPos);
        sb.append("&nbsp;of&nbsp;");
        sb.append(pluringular(Integer.toString(totalItemCount),
                              suffixSingular,
                              suffixPlural));
        if (filterName != null) {
            sb.append("&nbsp;found&nbsp;with&nbsp;filter&nbsp\"");
            sb.append(filterName);
            sb.append("\"");
        } else if (isFindFiltered.equals("true")) {
            sb.append("&nbsp;found");
        }
        sb.append("</td>");



        if (currentPage == 1) {
           sb.append("\n<td><img border=\"0\" height=\"8\" src=\"ellebexPouch/spacer.gif\" " +
                     "width=\"20\"><img src=\"ellebexPouch/prevListDis.gif\" alt=\"Already " +
                     "showing first page\" border=\"0\" width=\"11\" height=\"11\"><img src=\"ellebexPouch/spacer.gif\" " +
                     "width=\"8\" height=\"8\"></td>");
        } else  {
           sb.append("\n<td><img border=\"0\" height=\"8\" src=\"ellebexPouch/spacer.gif\" width=\"20\">");
           sb.append(standardLink(createPageURL(currentPage - 1),
                                  "Show previous page",
                                  "<img src=\"ellebexPouch/prevList.gif\" alt=\""+
                                  "Show previous page\" border=\"0\" width=\"11\" height=\"11\">"));
           sb.append("<img src=\"ellebexPouch/spacer.gif\" width=\"8\" height=\"8\"></td>");
        }

        sb.append("\n<td nowrap>page");
            //below makes it so that the first on the left will always be 1 and there will always be
            //10 numbers at a time (the final set only displays the values left)

            //find the start index of the numbers we are displaying
            remainderResult = currentPage % NUMBERPAGESDISPLAYED;
            if (remainderResult == 0) {
                startPageIndex = currentPage - NUMBERPAGESDISPLAYED + 1;
            } else {
                startPageIndex = (currentPage - remainderResult + 1);
            }

            //find the end index, remember the last set may not contain 10 pages
            endPageIndex = startPageIndex + NUMBERPAGESDISPLAYED - 1;

            //show previous set of pages with certain conditions
            if (currentPage > NUMBERPAGESDISPLAYED) {
                sb.append("&nbsp;");
                sb.append(standardLink(createPageURL(startPageIndex - 1),
                                       "Show previous set of pages",
                                       "..."));
            }
            for (int currentIndex = startPageIndex;
                 currentIndex <= endPageIndex && currentIndex <= pageCount;
                 currentIndex++) {
               if (currentIndex == currentPage) {
                   //dont make this a reference
                   sb.append("&nbsp;"+currentIndex);
               //reference
               } else {
                 sb.append("&nbsp;");
                 sb.append(standardLink(createPageURL(currentIndex),
                                        "Show this page",
                                        Integer.toString(currentIndex)));
               }
            }

            //show next set of pages if there are pages beyond this set
            if (endPageIndex < pageCount) {
                sb.append("&nbsp;");
                sb.append(standardLink(createPageURL(endPageIndex + 1),
                                       "Show next set of pages",
                                       "..."));
            }
        sb.append("</td>");

        if (currentPage == pageCount) {
           sb.append("\n<td><img src=\"ellebexPouch/spacer.gif\" width=\"8\" height=\"8\"><img" +
                     " src=\"ellebexPouch/nextListDis.gif\" alt=\"Already showing last page\" " +
                     "border=\"0\" width=\"11\" height=\"11\"></td>");
        } else {
           sb.append("\n<td><img src=\"ellebexPouch/spacer.gif\" width=\"8\" height=\"8\">");
           sb.append(standardLink(createPageURL(currentPage + 1),
                                  "Show next page",
                                  "<img src=\"ellebexPouch/nextList.gif\" alt=\"" +
                                   "Show next page\" border=\"0\" width=\"11\" height=\"11\">"));
           sb.append("</td>");
        }
        sb.append("\n" +
                  "</tr>\n" +
                  "</table>");
        return sb.toString();
    }


    public static String tablePagination(ServletListBean bean,
                                         String suffixSingular,
                                         String suffixPlural,
                                         String filterName) {
       return tablePagination(
             bean.getPageCount(),
             bean.getCurrentPage(),
             bean.getFirstPos(),
             bean.getLastPos(),
             bean.getTotalItemCount(),
             bean.getShowHidden(),
             bean.getIsFindFiltered(),
             suffixSingular,
             suffixPlural,
             filterName);
    }


  // Returns the URi the points to the live preflight results page for the
  // plan with the given id.
  public static String preflightLiveURI(String id) {
      return "/PlanRunResults?id=" + id + "&" + "phase" + "=" + "preflightlive";
  }

  // Returns the URi the points to the detail preflight results page for the
  // plan with the given id.
  public static String preflightResultsURI(String id) {
      return "/PlanRunResults?id=" + id + "&" + "mode" + "=" + "render" +
             "&" + "phase" + "=" + "preflightresults";
  }

  // Returns the URi the points to the live run results page for the
  // plan with the given id.
  public static String runLiveURI(String id) {
      return "/PlanRunResults?id=" + id + "&" + "phase" + "=" + "runlive";
  }

  // Returns the URi the points to the details page for the
  // plan with the given id.
  public static String runResultsURI(String id) {
      return "/PlanRunResults?id=" + id + "&" + "mode" + "=" + "render" +
             "&" + "phase" + "=" + "runresults";
  }

    /**
     * Returns the uri of the URL which is called by the external plan run
     * link.
     */
    public static String runProgressOrDetailsURI(String id) {

        return "/PlanRunLink?id=" + id + "&" + "mode" + "=" + "planprogressordetails";
    }

    /**
     * Give an object which is blocking your delete command return a user
     * friendly message
     */
    public static String getInUseMessage (UsingObject blocker) {

        //generate the type specific message
        String name = blocker.getName();
        String inUseMsg = null;

        ObjectID blockerID = blocker.getObjectID();
        ROXMessage rm = null;

        //note should do instanceof on the objectID passed in
        if (blockerID instanceof DifferenceSettingsID) {

            rm = new ROXMessage(MSG_INUSE_COMPARISON, name);
        }

        else if (blockerID instanceof ComponentID) {

            SummaryComponent sc = (SummaryComponent)blocker;
            name = sc.getFullName();
            String version = sc.getVersionNumber().getAsString();
            rm = new ROXMessage(MSG_INUSE_COMPONENT, name, version);
        }

        else if(blockerID instanceof ComponentTypeRefID) {

            rm = new ROXMessage(MSG_INUSE_COMPONENTTYPE, name);
        }

        else if(blockerID instanceof SystemServiceRefID) {

            rm = new ROXMessage(MSG_INUSE_SYSTEMSERVICE, name);
        }

        else if(blocker.getObjectID() instanceof HostID) {

            rm = new ROXMessage(MSG_INUSE_HOST, name);
        }

        else if(blockerID instanceof HostSetID) {

            rm =  new ROXMessage(MSG_INUSE_HOSTSET, name);
        }

        else if(blockerID instanceof HostSearchID) {

            rm =  new ROXMessage(MSG_INUSE_HOSTSEARCH, name);
        }

        else if(blockerID instanceof HostTypeID) {

            rm =  new ROXMessage(MSG_INUSE_HOSTTYPE, name);
        }

        else if(blockerID instanceof SnapshotID) {

            rm = new ROXMessage(MSG_INUSE_SNAPSHOT, name);
        }

        else if (blockerID instanceof ExecutionPlanID) {
            SummaryExecutionPlan sep = (SummaryExecutionPlan)blocker;
            name = sep.getFullName();
            String version = sep.getVersionNumber().getAsString();
            rm = new ROXMessage(MSG_INUSE_PLAN, name, version);
        }

        else if (blockerID instanceof GroupID) {
            rm = new ROXMessage(MSG_INUSE_USERGROUP, name);
        }

        else if (blockerID instanceof RuleID) {
            rm = new ROXMessage(MSG_INUSE_NOTRULE, name);
        }
        else if (blockerID instanceof PluginID) {
            rm = new ROXMessage(MSG_INUSE_PLUGIN, name);
        }

        else {
            inUseMsg = blocker.getName();

            if (Logger.isErrorEnabled(DeleteConfirmNode.class)) {
                Logger.error("Unhandled UsingObject '" + blocker.getClass().getName() + "'",
                             DeleteConfirmNode.class);
            }
            return inUseMsg;
        }

        inUseMsg = rm.getMessageString();

        return inUseMsg;
    }


    //div's
    public static String divStart(String id, boolean isVisible) {
        return divStart(id, isVisible, "");
    }

    /** Write a div with a given id and set the display= inline/none based
     * on the value of isVisible.
     * @param suffix will be the name of the style section
     */
    public static String divStart(String id, boolean isVisible, String suffix) {
        StringBuffer sb = new StringBuffer();
        sb.append("<div id=\"" +id + "\" style=\"display:");
        if (isVisible) {
            sb.append("inline");
        } else {
            sb.append("none");
        }
        sb.append("\" " + suffix + ">");
        return sb.toString();
    }

    /**
     * The end div.
     */
    public static String divEnd() {
        return "</div>";
    }

    public static String hostSets2String(HostSetIDSet hostsetIDs) throws EllebexException {

        if (hostsetIDs == null || hostsetIDs.isEmpty()) {
            return "";
        }

        StringBuffer bf = new StringBuffer();
        SummaryHostSet[] hostSets = hostsetIDs.getByIDsQuery().selectSummaryView();
        for (int i=0; i<hostSets.length; i++) {
            bf.append(hostSets[i].getName());

            if (i != hostSets.length-1) {
                bf.append(", ");
            }
        }

        return bf.toString();
    }

}
