/*
 * Sends a stored resource, or its XML descriptor, to the browser in two requests. A first request
 * with mode "tocdownload", another mode or none looks up the resource's info and redirects to
 * /ResourceDownload/<name>?id=..&mode=..., putting a file name in the path so the browser saves
 * the download under that name. The second request carries one of the two filename-added modes and
 * writes the bytes inside a ResourceAccessor. Hierarchical resources go out as a zip stream,
 * others as the manifest's first entry. An EllebexException from the lookup, and a persistence or
 * RPC failure while writing the descriptor, forward to /errorhome.jsp with MSG_ERROR_MAJOR.
 */
package com.ellebex.rolloutexpress.ui.web.resources;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.checkInJob.ResourceDescriptor;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.SizedStream;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.ui.web.LoggedOnServlet;
import com.ellebex.rolloutexpress.ui.web.ServletErrors;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceDownloadAction extends LoggedOnServlet {

    /**
     * Parameter names and mode values used to build the redirect URLs below. The two private modes
     * are the ones this class puts into its own redirects.
     */
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_RESOURCE_ID = "id";
    public static final String PARAM_MODE_DOWNLOAD = "download";
    private static final String PARAM_MODE_FILENAME_ADDED_DOWNLOAD = "filenameaddeddownload";
    private static final String PARAM_MODE_FILENAME_ADDED_TOC_DOWNLOAD = "filenameaddedtocdownload";

    public static final String MSG_ERROR_MAJOR = "error.resources.download";

    /**
     * Execute the servlet
     */
    public void executeServlet(HttpServletRequest inRequest, HttpServletResponse inResponse)
            throws IOException, ServletException {

        String mode = inRequest.getParameter(PARAM_MODE);
        // id goes through assertGetParam but mode may be null. Every mode check below tests for
        // null first, so a missing mode ends in the regular download redirect.
        String id = assertGetParam(inRequest, PARAM_RESOURCE_ID);

        try {
            // The final copies are what let the anonymous ResourceAccessor subclasses below refer
            // to these values.
            final HttpServletResponse tResponse = inResponse;
            final ResourceID tResourceID = new ResourceID(id);
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("trying to retrieve resource with id:" + id, this);
            }
            ResourceSubsystem tmpResourceSubsystem = getApplication().getResourceSubsystem();
            //get the resourceinfo so that we will know if the resource is zip or
            // any other type
            final RsrcInfo resourceInfo = tmpResourceSubsystem.getRsrcInfo(tResourceID, null);

            //handle the filename-added download
            if (mode != null && mode.equals(PARAM_MODE_FILENAME_ADDED_DOWNLOAD)) {
                // innerAccess runs through access() and uses the accessor's getManifest and
                // getZippedStream. The method returns once access() is done.
                new ResourceAccessor(tmpResourceSubsystem) {
                    public Object innerAccess() throws ResourceException {
                        RsrcManifest theManifest = getManifest(tResourceID, null);
                        InputStream tInstream = null;
                        // -1 means the size is unknown, and then no Content-Length header is sent.
                        long resSize = -1;
                        try {
                            if (resourceInfo.getHierarchical()) {
                                SizedStream theSizedZipStream = getZippedStream(tResourceID);
                                tInstream = theSizedZipStream.getInputStream();
                                resSize = theSizedZipStream.getSize();
                            } else {

                                // A non-hierarchical resource is served as the first manifest
                                // entry only.
                                ResourceEntry theEntry =
                                        theManifest.getEntryIterator().next();
                                tInstream = theManifest.getInputStream(theEntry);
                                resSize = theEntry.getSize();

                            }

                            // Headers are set before the body is written, since they cannot change
                            // once output has started.
                            if (resSize >= 0) {
                                tResponse.setHeader("Content-Length", Long.toString(resSize));
                            }
                            tResponse.setContentType("application/octet-stream; charset=UTF-8");
                            sendInputStreamToOutputStream(tInstream, tResponse.getOutputStream());
                        } catch (IOException ioe) {
                            // An IOException during the copy is only logged, so this mode never
                            // reaches the error page.
                            Logger.debug("Exception caught in ResourceDownload: " + ioe.getMessage(),
                                    ioe, this);
                        } finally {
                            // The input stream is closed in finally, whether or not the copy
                            // succeeded.
                            if (tInstream != null) {
                                try {
                                    tInstream.close();
                                } catch (IOException e) {
                                    Logger.debug("Could not close stream: " + e.getMessage(), e, this);
                                }
                            }
                        }
                        return null;
                    }
                }.access();
                return;
            } else {
                if (mode != null && mode.equals(PARAM_MODE_FILENAME_ADDED_TOC_DOWNLOAD)) {
                    // A one-slot array lets the anonymous class pass a failure back, because it
                    // cannot assign a local variable of the enclosing method.
                    final Exception[] tFailure = new Exception[1];
                    new ResourceAccessor(tmpResourceSubsystem) {
                        public Object innerAccess() throws ResourceException {
                            try {
                                tResponse.setContentType("application/octet-stream; charset=UTF-8");
                                ResourceDescriptor rd =
                                        ResourceDescriptor.getResourceDescriptor(tResourceID);
                                // The descriptor XML is written straight to the response output
                                // stream.
                                rd.writeToXML(tResponse.getOutputStream());
                            } catch (PersistenceManagerException ioe) {
                                Logger.debug("Exception caught in ResourceDownload: " +
                                        ioe.getMessage(), ioe, this);
                                // Persistence and RPC failures are recorded for the error page
                                // below. An IOException is only logged and leads to no error page.
                                tFailure[0] = ioe;
                            } catch (RPCException ioe) {
                                Logger.debug("Exception caught in ResourceDownload: " +
                                        ioe.getMessage(), ioe, this);
                                tFailure[0] = ioe;
                            } catch (IOException ioe) {
                                Logger.debug("Exception caught in ResourceDownload: " +
                                        ioe.getMessage(), ioe, this);
                            }
                            return null;
                        }
                    }.access();
                    // Checked after access() returns, so the forward happens outside the accessor.
                    if (tFailure[0] != null) {
                        ServletErrors errors = new ServletErrors();
                        errors.setMajorErrorKey(MSG_ERROR_MAJOR);
                        errors.addMinorError(tFailure[0].getMessage());
                        inRequest.setAttribute("error.location", errors);
                        forwardRequest(inRequest, inResponse, "/errorhome.jsp");
                    }
                    return;
                }
                //name the download after the resource so the browser saves it under that name
                boolean isZipFile = resourceInfo.getHierarchical();
                String extension = isZipFile ? ".zip" : "";
                // Example: if the encoded name is "app" and the resource is hierarchical, the
                // regular redirect is /ResourceDownload/app.zip?id=42&mode=filenameaddeddownload.
                String theFileName = Util.encodeURL(ResourceStringUtils.getURLFileName(
                        ResourceDetailsBean.getResourceName(resourceInfo.getResourceSpec())));
                String resourcename = theFileName + extension;

                //if download description (xml equivalent for resources)
                if (mode != null && mode.equals("tocdownload")) {
                    // With name "app" and id 42, this gives
                    // /ResourceDownload/app_descriptor.xml?id=42&mode=filenameaddedtocdownload,
                    // which the next request handles in the descriptor branch.
                    String redirectAddress = "/ResourceDownload/" + theFileName + "_descriptor" +
                            ".xml" + "?" + PARAM_RESOURCE_ID + "=" + id + "&" + PARAM_MODE + "=" +
                            PARAM_MODE_FILENAME_ADDED_TOC_DOWNLOAD;

                    inResponse.sendRedirect(redirectAddress);
                    return;
                }
                //else we are doing a regular download

                String redirectAddress = "/ResourceDownload/" + resourcename + "?" +
                        PARAM_RESOURCE_ID + "=" + id + "&" + PARAM_MODE + "=" +
                        PARAM_MODE_FILENAME_ADDED_DOWNLOAD;

                // Any mode other than the three handled above arrives here, including null.
                inResponse.sendRedirect(redirectAddress);
            }
        } catch (EllebexException e) {
            // Any EllebexException raised above forwards to the error page with the major key and
            // the exception message as a minor error.
            ServletErrors errors = new ServletErrors();
            Logger.debug("Exception caught in ResourceDownload: " + e.getMessage(), e, this);
            errors.setMajorErrorKey(MSG_ERROR_MAJOR);
            errors.addMinorError(e.getMessage());
            inRequest.setAttribute("error.location", errors);
            forwardRequest(inRequest, inResponse, "/errorhome.jsp");
        }
    }

    /**
     * Copies until read returns -1, writing only the bytes actually read in each pass. The caller
     * closes the input, and this method never closes the output.
     */
    private void sendInputStreamToOutputStream(InputStream in, OutputStream out)
            throws IOException {
        int BUFFER_SIZE = 64000;

        BufferedInputStream bInputStream =
                new BufferedInputStream(in);
        byte[] buf = new byte[BUFFER_SIZE];
        int read_len = 0;
        // read_len starts at 0 so the loop runs at least once. A read of zero bytes writes nothing
        // and the loop goes on.
        while (read_len != -1) {
            read_len = bInputStream.read(buf);
            if (read_len >= 0) {
                out.write(buf, 0, read_len);
            }
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("sendInputStreamToWriter, buf=" + buf, this);
            }
        }
    }


}
