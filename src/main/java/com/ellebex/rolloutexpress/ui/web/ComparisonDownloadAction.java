package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ComparisonDownloadAction contains code for downloading
 * comparison details in a pipe-separated-value, text format.
 * It cares about the filename the user will ultimately save this file under.
 */
public class ComparisonDownloadAction extends LoggedOnServlet {

    public static final String MSG_ERROR = "error.diffs.list";

    /**
     * Each download takes two requests. "download" redirects to a URL whose last path segment is
     * the settings name plus ".psv", so the browser saves the file under that name. The redirect's
     * query selects "filenameaddeddownload", which streams the content.
     */
    public void executeServlet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        DifferenceDBInterface diffDB = getApplication().getDifferenceDBInterface();
        InstallDBManager installDB = getApplication().getInstallDBManager();

        try {
            String mode = assertGetParam(request, "mode");
            String jobsid = assertGetParam(request, "diffjobsid");

            ROXDifferenceFoundEvent dfe = new ROXDifferenceFoundEvent();
            dfe.setDifferenceJobID(new DifferenceJobID(jobsid));
            // The events and settings are looked up before the mode is checked, so the redirect
            // step also fails with the error page for a job these queries cannot resolve.
            ROXEvent[] evs = singlePrototypeNotificationQuery(dfe);

            DifferenceSettings ds = diffDB.getDifferenceSettings(new DifferenceSettingsID(getSettingIDFromJobID(jobsid)));

            // encode appropriate CONTENT-TYPE based on mode.
            if (mode.equals("filenameaddeddownload")) {
                // The octet-stream type makes browsers offer the body as a file to save rather
                // than display it.
                response.setContentType("application/octet-stream; charset=UTF-8");
                PrintWriter out = new PrintWriter(response.getWriter());
                String psvfile = ComparisonUtils.differenceResultsToPSV(evs, ds, installDB);
                out.print(psvfile);
            } else if (mode.equals("download")) {
                // Imbue the resultant filename with the .psv extension
                String url = new StringBuffer()
                        .append("/ComparisonDownload/")
                        .append(Util.encodeURL(ds.getName()))
                        .append(".psv?mode=")
                        .append("filenameaddeddownload")
                        .append("&")
                        .append("diffjobsid")
                        .append("=")
                        .append(jobsid)
                        .toString();
                response.sendRedirect(url);
            } else {
                // The bad mode is wrapped in a EllebexException so it reaches the error page below.
                // Unchecked exceptions, such as an unknown difference type from ComparisonUtils,
                // are not caught here.
                throw new EllebexException(new IllegalArgumentException("Invalid mode passed to ComparisonDownload."));
            }

        } catch (EllebexException e) {
            ServletErrors errors = new ServletErrors();
            Logger.debug(new StringBuffer().append("Exception caught in ComparisonDownload: ").append(e.getMessage()).toString(), e, this);
            errors.setMajorErrorKey("error.comparison.download");
            errors.addMinorError(e.getMessage());
            request.setAttribute("session.errormessage", errors);
            forwardRequest(request, response, "/errorhome.jsp");
        }
    }

    /**
     * Given a DifferenceJobID (as a String), return the Difference
     * SettingID (as a String).
     * @param jobID the ID of the difference job.
     * @return the ID of the difference settings, or null if no start event was found.
     * @exception EllebexException something bad happened.
     */
    private String getSettingIDFromJobID(String jobID) throws EllebexException {
        ROXDifferenceStartEvent startedEventProto = new ROXDifferenceStartEvent();
        startedEventProto.setDifferenceJobID(new DifferenceJobID(jobID));
        // Only the first start event is used. If there is none, the method returns null rather
        // than throwing.
        ROXEvent[] startedEventArray = singlePrototypeNotificationQuery(startedEventProto);
        if (startedEventArray.length == 0) {
            return null;
        }
        ROXDifferenceStartEvent startedEvent = (ROXDifferenceStartEvent) startedEventArray[0];
        return startedEvent.getDifferenceSettingsID().toString();
    }

    /**
     * Private method to shorten and homogenize so many notification queries.
     * An empty query yields an empty array.
     */
    private ROXEvent[] singlePrototypeNotificationQuery(ROXEvent inEvent) throws EllebexException {
        NotificationRPCInterface notMan = getApplication().getNotificationInterface();
        Vector prototypes = new Vector();
        prototypes.add(inEvent);

        try {
            // The single-element vector makes the event a query-by-example prototype.
            Vector matchingEvents = notMan.query(prototypes);
            return (ROXEvent[]) matchingEvents.toArray(new ROXEvent[0]);
        } catch (EmptyQueryException e) {
            return new ROXEvent[0];
        }
    }

    public String getMajorError(HttpServletRequest inRequest) {
        return MSG_ERROR;
    }
}
