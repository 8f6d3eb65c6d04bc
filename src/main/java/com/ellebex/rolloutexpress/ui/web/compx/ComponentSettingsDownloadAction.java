/*
 * Serves a component's variable settings as a text download in two requests. A first request
 * without the download mode looks up the component or the single settings set, builds a file name,
 * and redirects to an address that ends in that name and carries mode=filenameaddeddownload. The
 * second request, made to that address, reloads the same settings. It collects each set's override
 * values under the set's name, converts the collection to text and reformats it with formatOutput.
 * An id parameter selects one set; without it, componentID selects every set of the component.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentVariableSettingsQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentVariableSettingsQuery;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentVariableSettingsMap;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentVariableSettingsMap2String;
import com.ellebex.rolloutexpress.ui.web.LoggedOnServlet;
import com.ellebex.rolloutexpress.ui.web.ServletErrors;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller that handles getting properties for a component for 
 * downloading.
 */
public class ComponentSettingsDownloadAction extends LoggedOnServlet {
    
	/** major error, when the settings cannot be downloaded */
	private static final String MSG_ERROR_MAJOR =
		"error.components.settings.download";

	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Redirects to a download address that carries the file name, or, when
	 * called on that address, writes the requested variable settings.
	 * 
	 * @param request the request object
	 * @param response the response information
	 * @throws java.io.IOException
	 * @throws javax.servlet.ServletException
	 */
	public void executeServlet(HttpServletRequest request, 
			                      HttpServletResponse response)
		throws IOException, ServletException {

        // Both phases read the same two parameters, so the redirect must pass on either id or
        // componentID for the second phase to select the same settings.
        try {
            String mode = request.getParameter("mode");
            String id = request.getParameter("id");
            String compId = null;

            // id takes precedence: componentID is read only when id is absent, and compId stays
            // null otherwise.
            if (id == null) {
                compId = assertGetParam(request, "componentID");
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Trying to retrieve all component variable settings" +
                        " for component with id:" + compId, this);
                }
            } else {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Trying to retrieve component variable settings" +
                        " with id:" + id, this);
                }
            }

            // Second phase: the redirect from the other branch has already put the file name into
            // the request path.
            if (mode != null && mode.equals("filenameaddeddownload")) {
                ComponentVariableSettings [] vss;
                // A single set is wrapped in a one-element array so the export loop below handles
                // both cases alike.
                if (id == null) {
                    ComponentID cid = new ComponentID(compId);
                    MultiComponentVariableSettingsQuery mcvsq = 
                        cid.getVariableSettingsQuery();
                    vss = mcvsq.select();
                } else {
                    ComponentVariableSettingsID sid = 
                        new ComponentVariableSettingsID(id);
                    SingleComponentVariableSettingsQuery scvsq = sid.getByIDQuery();
                    ComponentVariableSettings vs = scvsq.select();
                    vss = new ComponentVariableSettings [1];
                    vss[0] = vs;
                }

                
                // A generic binary content type leads the browser to save the response, rather
                // than display it, under the name in the path.
                response.setContentType("application/octet-stream; charset=UTF-8");
                PrintWriter out = response.getWriter();
                ComponentVariableSettingsMap exportTable =
                    new ComponentVariableSettingsMap();
                // Only override values are exported, not defaults, so each set's table holds just
                // the variables that set changed.
                for (int i = 0; i < vss.length; i++) {
                    Hashtable varTable = new Hashtable();
                    String [] varNames = vss[i].getOverrideVarNames();
                    
                    if (varNames != null) {
                        for (int j = 0; j < varNames.length; j++) {
                            String value = vss[i].getOverrideVarValue(varNames[j]);
                            // Null values are skipped because Hashtable.put throws
                            // NullPointerException on a null value.
                            if (value != null) {
                                varTable.put(varNames[j], value);
                            }
                        }
                    }
                    // Sets are keyed by name in the export map.
                    exportTable.put(vss[i].getName(), varTable);
                }
                out.println(formatOutput(ComponentVariableSettingsMap2String.convert(
                    exportTable)));
            } else {
                String filename;
                String idParam;
                String redirectAddress;

                // First phase: builds the download file name and the query string that will select
                // the same settings after the redirect.
                if (id == null) {
                    ComponentID cid = new ComponentID(compId);
                    SingleComponentQuery scq = cid.getByIDQuery();
                    Component comp = scq.select();

                    // For example, a component named web with version 1.2 gives the file name
                    // web-1.2-all.
                    filename = comp.getName() + '-' + comp.getVersionNumber().getAsString() + "-all";
                    idParam = "componentID=" + compId;
                } else {
                    ComponentVariableSettingsID sid = 
                        new ComponentVariableSettingsID(id);
                    SingleComponentVariableSettingsQuery scvsq = sid.getByIDQuery();
                    ComponentVariableSettings vs = scvsq.select();

                    String componentName = vs.getComponent().getName() + '-' +
                        vs.getComponent().getVersionNumber().getAsString();
                    String componentVariableSettingsName = vs.getName();

                    // For example, a set named test of component web version 1.2 gives
                    // web-1.2-test.
                    filename = componentName + '-' + componentVariableSettingsName;
                    //If we have an id from the location, this will be the specification for
                    //retrieving the requested variable settings. idparam will be "id=dsffds"
                    idParam = "id=" + id;
                }
                
                // The file name is URL encoded, and the parameters after the ? select the
                // same settings on the second request.
                redirectAddress = "/VariableSettingsDownload/" +
                URLEncoder.encode(filename, "UTF-8").replaceAll("\\+", "%20") +
                ".txt?" + idParam + "&" + 
                "mode" + "=" + "filenameaddeddownload";
                
                // URLEncoder turns spaces into '+', which a path segment does not read as a space,
                // so the address replaces them with %20; "a b" becomes a%20b.txt.
                response.sendRedirect(redirectAddress);
		    }
		} catch (EllebexException e) {
		    // Only a EllebexException is turned into the error page, with its message as the minor
		    // error; an IOException still propagates.
		    ServletErrors errors = new ServletErrors();
            Logger.debug("Exception caught in ComponentSettingsDownloadAction: " +
                e.getMessage(), e, this);
            errors.setMajorErrorKey(MSG_ERROR_MAJOR);
            errors.addMinorError(e.getMessage());
            request.setAttribute("error.location", errors);
            forwardRequest(request, response, "/errorhome.jsp");
		}
	}
	
    /**
     * Formats the converted settings text with each variable on its own line.
     */
    private static String formatOutput(String input) {
        // Walks the input one brace block at a time and writes the text before the brace, then
        // each semicolon-separated entry on its own line indented by two spaces.
        StringBuffer result = new StringBuffer();
        int start = 0;
        while (start < input.length()) {
            int open = input.indexOf('{', start);
            // The closing brace is searched from after the opening one, so the block's contents
            // are the text strictly between them.
            int end = input.indexOf('}', open + 1);
            // Blocks after the first are separated by ";\n".
            if (result.length() > 0) {
                result.append(";\n");
            }
            result.append(input.substring(start, open));
            result.append("{\n");
            String varList = input.substring(open + 1, end);
            // An empty block splits into one empty string and yields a blank indented line;
            // String.split drops trailing empty entries, so a trailing ';' adds no line.
            String [] vars = varList.split(";");
            for (int i = 0; i < vars.length; i++) {
                if (i > 0) {
                    result.append(";\n");
                }
                result.append("  ");
                result.append(vars[i]);
            }
            result.append("\n}");
            // Skips the closing brace and the single character after it, the separator between
            // blocks. For example, "a{x=1;y=2};b{z=3}" becomes "a{\n  x=1;\n  y=2\n};\nb{\n
            // z=3\n}": the first block ends at index 9, so scanning resumes at 11, where b starts.
            start = end + 2;
        }
        return result.toString();
    }
}
