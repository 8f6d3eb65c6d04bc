/*
 * Follows the event stream of one difference job and prints each event as a dated text line to an
 * output stream, defaulting to standard output. execute builds one prototype for each job event
 * type, tags each with this job's ID, and polls the notification service with them. Each result
 * set is printed in order: start, completion, abort, failure and found events are shown once by
 * tracking their event IDs, and progress lines are shown only when the value rises. Found events
 * go through printDifferencePath and a large switch over difference types. In follow mode the loop
 * sleeps and polls again until a completion event clears the flag. The nested help class declares
 * the command's arguments.
 */
package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.ApacheDifference;
import com.ellebex.rolloutexpress.difference.BinaryDifference;
import com.ellebex.rolloutexpress.difference.ConfDifference;
import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.IIDifferencePath;
import com.ellebex.rolloutexpress.difference.MIDifferencePath;
import com.ellebex.rolloutexpress.difference.ORADifference;
import com.ellebex.rolloutexpress.difference.PropertiesDifference;
import com.ellebex.rolloutexpress.difference.XMLDifference;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceAbortEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceAbortRequestedEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceFailedEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceJobFailedEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceProgressEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.difference.formatters.DifferenceUtil;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class displays events for a specific difference job.
 */
public class DifferenceJobView extends SessionBase implements OutputCommand {

    /**
     * Joins host, component and file or display name in model-to-install difference paths, e.g.
     * "h1:web:/etc/app.conf".
     */
    private static final String PATH_SEPARATOR = ":";
    /**
     * Milliseconds execute sleeps between polls while following, so the notification service is
     * queried at most once every five seconds.
     */
    private static final long POLL_DELAY = 5000;
    private static final long QUERY_LAG = 10000;
    private static final String COMMA_SEPARATOR = ",";

    /**
     * One shared help instance, returned by every call to getHelp.
     */
    private static CommandHelp sHelp = new DifferenceJobViewHelp();

    /**
     * Message keys below are resolved through Context.getMessageText to produce the localized
     * headers that follow each event's date.
     */
    private static final String HEADER_PREFIX =
            "ui.cmp.dj.lo";
    private static final String MSG_START_HEADER =
            HEADER_PREFIX + ".START_HEADER";
    private static final String MSG_PROGRESS_HEADER =
            HEADER_PREFIX + ".PROGRESS_HEADER";
    private static final String MSG_COMPLETE_HEADER =
            HEADER_PREFIX + ".COMPLETE_HEADER";
    private static final String MSG_ABORT_HEADER =
            HEADER_PREFIX + ".ABORT_HEADER";
    private static final String MSG_JOB_FAILED_HEADER =
            HEADER_PREFIX + ".JOB_FAILED_HEADER";
    private static final String MSG_ABORT_REQUESTED_HEADER =
            HEADER_PREFIX + ".ABORT_REQUESTED_HEADER";
    private static final String MSG_FAILURE_HEADER =
            HEADER_PREFIX + ".FAILURE_HEADER";
    private static final String MSG_DIFFERENCE_HEADER =
            HEADER_PREFIX + ".DIFFERENCE_HEADER";
    private static final String MSG_SETTINGS_HEADER =
            HEADER_PREFIX + ".SETTINGS_HEADER";

    /**
     * Job whose events are shown; execute copies it onto every query prototype.
     */
    private DifferenceJobID mID;
    private boolean mShowOld;
    /**
     * Defaults to true, so execute keeps polling until a completion event or a caller sets it
     * false; when false, execute prints a single poll and returns.
     */
    private boolean mFollow = true;

    /**
     * Destination for all output; left null until a caller sets it, in which case execute falls
     * back to System.out.
     */
    private OutputStream mOutputStream;


    public void setOutputStream(OutputStream os) {
        mOutputStream = os;
    }

    public void setID(DifferenceJobID id) {
        mID = id;
    }

    public DifferenceJobID getID() {
        return mID;
    }

    public void setShowOld(boolean val) {
        mShowOld = val;
    }

    public boolean getShowOld() {
        return mShowOld;
    }

    public void setFollow(boolean val) {
        mFollow = val;
    }

    public boolean getFollow() {
        return mFollow;
    }

    /**
     * Prints the location part of a found-difference line, chosen by the settings' diff style.
     * Model-to-model prints only a line break. Model-to-install inflates the event's path and
     * prints host, component and the display name, or the file path when the display name is null,
     * e.g. "h1:web:/etc/x". Install-to-install prints only the file path. A style matching no case
     * prints nothing, and the caller's following space then continues the same line.
     */
    private void printDifferencePath(PrintWriter pw,
                                     ROXDifferenceFoundEvent ev,
                                     DifferenceSettings ds) {
        switch (ds.getDiffStyle()) {
            case DifferenceSettings.DIFF_STYLE_MODEL_MODEL:
                pw.println("");
                break;

            case DifferenceSettings.DIFF_STYLE_MODEL_INSTALL:
                MIDifferencePath midp = new MIDifferencePath();
                midp.inflate(ev.getDifferencePath());
                pw.print(midp.getHostName());
                pw.print(PATH_SEPARATOR);
                pw.print(midp.getComponentName());
                pw.print(PATH_SEPARATOR);
                // A null display name falls back to the raw file path, so the line always ends
                // with some location.
                if (midp.getDisplayName() != null) {
                    pw.println(midp.getDisplayName());
                } else {
                    pw.println(midp.getFilePath());
                }
                break;

            case DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL:
                IIDifferencePath iidp = new IIDifferencePath();
                iidp.inflate(ev.getDifferencePath());
                String filePath = iidp.getFilePath();
                pw.println(filePath);
                break;
        }
    }

    /**
     * Parses one installed component ID string and prints its DifferenceUtil form without a line
     * break, so callers control the spacing and line ends.
     */
    private void printICID(PrintWriter pw, String icID) throws Exception {
        pw.print(DifferenceUtil.format(new InstalledComponentID(icID)));
    }

    /**
     * Prints a comma-separated list of installed component IDs, each formatted by printICID and
     * separated by single spaces. For "a,b", it prints format(a), a space, then format(b).
     * StringTokenizer skips empty tokens, so ",a,,b," gives the same output, and an empty string
     * prints nothing.
     */
    private void printICIDs(PrintWriter pw, String icIDs) throws Exception {
        StringTokenizer st = new StringTokenizer(icIDs, COMMA_SEPARATOR);
        while (st.hasMoreTokens()) {
            String icID = st.nextToken();
            printICID(pw, icID);
            // The space goes only between items, so no trailing space is left before the caller's
            // next text.
            if (st.hasMoreTokens()) {
                pw.print(" ");
            }
        }
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Runs the view. It builds the event prototypes once, then loops: it queries, prints every
     * match not yet shown, flushes, and either sleeps POLL_DELAY or returns when following is off.
     * Any exception from the query, the settings lookup or the formatting propagates and ends the
     * command.
     */
    public void execute()
            throws Exception {

        // Defaulting here lets the command run without a caller ever setting a stream.
        if (mOutputStream == null) {
            setOutputStream(System.out);
        }

        long nextStart;

        if (getShowOld()) {
            nextStart = 0;
        } else {
            nextStart = System.currentTimeMillis();
        }

        NotificationRPCInterface notification =
                Context.getNotificationRPCInterface();

        // Query prototypes, one for each event type this view prints. Events of other types come
        // back only if the query returns them, and they fall to the generic final branch.
        Vector prototypes = new Vector();

        prototypes.addElement(new ROXDifferenceFoundEvent());
        prototypes.addElement(new ROXDifferenceProgressEvent());
        prototypes.addElement(new ROXDifferenceAbortEvent());
        prototypes.addElement(new ROXDifferenceAbortRequestedEvent());
        prototypes.addElement(new ROXDifferenceStartEvent());
        prototypes.addElement(new ROXDifferenceCompleteEvent());
        // Only the failure prototype has its severity set, to ROXEvent.ALL. The other prototypes
        // keep whatever severity their constructors give.
        ROXDifferenceFailedEvent rdfe =
                new ROXDifferenceFailedEvent();
        rdfe.setSeverity(ROXEvent.ALL);
        prototypes.addElement(rdfe);
        prototypes.addElement(new ROXDifferenceJobFailedEvent());

        // Every prototype carries this view's job ID, so each query names this job.
        Enumeration e = prototypes.elements();
        while (e.hasMoreElements()) {
            ((ROXDifferenceEvent) e.nextElement()).setDifferenceJobID(getID());
        }

        // Starts below any real progress value, so the first progress event, even at 0.0, always
        // prints.
        double lastProgress = -1;
        
        // Built once and reused across polls. Output is buffered until the flush at the end of
        // each poll.
        PrintWriter pw = new PrintWriter(mOutputStream);

        // Event IDs already printed. Each poll is run again with the same prototypes, so without
        // this set every earlier event would be printed again each time.
        HashSet seen = new HashSet();
        while (true) {

            Vector matches;
            // An EmptyQueryException is treated as an empty result, so the loop goes on to the
            // flush and, when following, sleeps and polls again instead of failing.
            try {
                matches = notification.query(prototypes);
            } catch (EmptyQueryException e1) {
                matches = new Vector();
            }

            // Reset each poll, then looked up again once a poll has at least one match. An empty
            // poll never touches the difference database.
            DifferenceSettings ds = null;
            e = matches.elements();
            while (e.hasMoreElements()) {
                if (ds == null) {
                    // The settings are taken from the first event
                    // in the result set.
                    ROXDifferenceEvent evt = (ROXDifferenceEvent)
                                             matches.firstElement();
                    ds = Context.getDifferenceDBInterface().
                            getDifferenceSettings(evt.getDifferenceSettingsID());
                }

                // Events are handled in the order the query returns them, and the checks below
                // pick the first matching event type.
                ROXDifferenceEvent ev = (ROXDifferenceEvent) e.nextElement();
                // Skips any event already printed in an earlier poll. Progress events never enter
                // this set, and the progress branch does its own filtering.
                if (seen.contains(ev.getEventID())) {
                    continue;
                }

                // Start event: prints the date, the start and settings headers, then the job's
                // settings written by DifferenceUtil with a one-space prefix.
                if (ev instanceof ROXDifferenceStartEvent) {
                    seen.add(ev.getEventID());

                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.print(Context.getMessageText(MSG_START_HEADER));
                    pw.print(": ");
                    pw.print(Context.getMessageText(MSG_SETTINGS_HEADER));
                    pw.println(':');

                    DifferenceUtil.write(pw, ds, " ");

                } else if (ev instanceof ROXDifferenceCompleteEvent) {
                    // Completion prints its header and clears the follow flag, so the current poll
                    // finishes its remaining matches and flushes, and then execute returns instead
                    // of sleeping.
                    seen.add(ev.getEventID());
                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.println(Context.getMessageText(MSG_COMPLETE_HEADER));
                    setFollow(false);

                } else if (ev instanceof ROXDifferenceAbortEvent) {
                    // The abort, job-failed and abort-requested branches each print only the date
                    // and one header line. None of them stops following; only a completion event
                    // does that.
                    seen.add(ev.getEventID());
                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.println(Context.getMessageText(MSG_ABORT_HEADER));

                } else if (ev instanceof ROXDifferenceJobFailedEvent) {
                    seen.add(ev.getEventID());
                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.println(Context.getMessageText(MSG_JOB_FAILED_HEADER));

                } else if (ev instanceof ROXDifferenceAbortRequestedEvent) {
                    seen.add(ev.getEventID());
                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.println(Context.getMessageText(MSG_ABORT_REQUESTED_HEADER));

                } else if (ev instanceof ROXDifferenceProgressEvent) {
                    ROXDifferenceProgressEvent pEv =
                            (ROXDifferenceProgressEvent) ev;
                    
                    // Progress events are never added to seen, because every poll returns them
                    // again. A line is printed only when the value exceeds the highest one shown
                    // so far, so a repeated or lower value stays silent. The event carries a
                    // fraction: 0.0, 0.0, 0.425, 0.3 print "0%" and then "43%".
                    if (pEv.getProgress() > lastProgress) {
                        lastProgress = pEv.getProgress();
                        pw.print(Context.getConverterHandler().convert(
                                ev.getDate(), String.class));
                        pw.print(' ');
                        pw.print(Context.getMessageText(MSG_PROGRESS_HEADER));
                        pw.print(": ");
                        pw.print(Math.round(lastProgress * 100));
                        pw.println('%');
                    }
                    
                } else if (ev instanceof ROXDifferenceFailedEvent) {
                    // One failure prints three lines: date with the failure header, then the
                    // formatted message after a leading space, then the exception description.
                    seen.add(ev.getEventID());
                    ROXDifferenceFailedEvent fEv =
                            (ROXDifferenceFailedEvent) ev;
                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.print(Context.getMessageText(MSG_FAILURE_HEADER));
                    pw.println(": ");
                    pw.print(' ');
                    pw.println(fEv.formatMessage());
                    pw.println(fEv.getExceptionDescription());
                } else if (ev instanceof ROXDifferenceFoundEvent) {
                    // Found difference: prints date, header and location from printDifferencePath.
                    // After a space, the switch below describes the difference by type, and most
                    // cases end with a blank line separating entries.
                    seen.add(ev.getEventID());
                    ROXDifferenceFoundEvent fEv =
                            (ROXDifferenceFoundEvent) ev;
                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.print(Context.getMessageText(MSG_DIFFERENCE_HEADER));
                    pw.print(": ");

                    // Uses ds from the first event of this poll, so the path style follows the
                    // settings of the first event returned.
                    printDifferencePath(pw, fEv, ds);
                    pw.print(' ');

                    Difference d = fEv.getDifference();
                    switch (d.getType()) {
                        // For the missing-item cases that follow, a non-null source value means
                        // the item exists only in the source, so it is reported missing from the
                        // destination with that value. Otherwise the destination value is reported
                        // missing from the source.
                        case Difference.DIFF_FILE_MISSING: {
                            pw.print("file missing from ");
                            if (d.getSourceVal() != null) {
                                pw.println("destination: " + d.getSourceVal());
                            } else {
                                pw.println("source: " + d.getDestVal());
                            }
                            pw.println();
                        }
                        break;
                        case Difference.DIFF_DIR_MISSING: {
                            pw.print("directory missing from ");
                            if (d.getSourceVal() != null) {
                                pw.println("destination: " + d.getSourceVal());
                            } else {
                                pw.println("source: " + d.getDestVal());
                            }
                            pw.println();
                        }
                        break;
                        // Prints the source and destination order values on the two lines under
                        // the size message.
                        case Difference.DIFF_FILE_SIZE: {
                            pw.println("files sizes are different");
                            pw.println("source: " + d.getSourceOrder());
                            pw.println("destination: " + d.getDestOrder());
                            pw.println();
                        }
                        break;
                        // The missing component's ID is formatted through printICID rather than
                        // printed raw. The first println ends the line and the second adds the
                        // blank separator.
                        case Difference.DIFF_COMPONENT_MISSING: {
                            pw.print("Component absent from ");
                            if (d.getSourceVal() != null) {
                                pw.print("destination: ");
                                printICID(pw, d.getSourceVal());
                            } else {
                                pw.print("source: ");
                                printICID(pw, d.getDestVal());
                            }
                            pw.println();
                            pw.println();
                        }
                        break;
                        // Same source-first choice as the other missing cases, but the text names
                        // the path side: source path in destination, or destination path in
                        // source.
                        case Difference.DIFF_COMPONENT_MISSING_PATH: {
                            pw.print("Component absent at ");
                            if (d.getSourceVal() != null) {
                                pw.print("source path in destination: ");
                                printICID(pw, d.getSourceVal());
                            } else {
                                pw.print("destination path in source: ");
                                printICID(pw, d.getDestVal());
                            }
                            pw.println();
                            pw.println();
                        }
                        break;
                        // Both sides are formatted component IDs, e.g. "Component version
                        // mismatch: <src> in source, <dst> in destination".
                        case Difference.DIFF_COMPONENT_VERSION_MISMATCH: {
                            pw.print("Component version mismatch: ");
                            printICID(pw, d.getSourceVal());
                            pw.print(" in source, ");
                            printICID(pw, d.getDestVal());
                            pw.println(" in destination");
                            pw.println();
                        }
                        break;
                        // DIFF_DIFF and DIFF_FC print the same fixed line, and neither includes
                        // the changed lines.
                        case Difference.DIFF_DIFF: {
                            pw.println("text file differences");
                            pw.println();
                        }
                        break;
                        // The destination side can name several components as a comma-separated
                        // list, so it goes through printICIDs, while the source side is a single
                        // ID.
                        case Difference.DIFF_NEW_COMPONENT: {
                            pw.print("Ownership changed from installed component ");
                            printICID(pw, d.getSourceVal());
                            pw.print(" in source to ");
                            printICIDs(pw, d.getDestVal());
                            pw.println(" in destination");
                            pw.println();
                        }
                        break;
                        case Difference.DIFF_FC: {
                            pw.println("text file differences");
                            pw.println();
                        }
                        break;
                        // Symbolic-link absence follows the source-first rule; a link that exists
                        // on both sides but has a different target goes to the next case.
                        case Difference.DIFF_LINK_MISSING: {
                            pw.print("symbolic link missing from ");
                            if (d.getSourceVal() != null) {
                                pw.println("destination: " + d.getSourceVal());
                            } else {
                                pw.println("source: " + d.getDestVal());
                            }
                            pw.println();
                        }
                        break;
                        case Difference.DIFF_LINK_VALUE: {
                            pw.println("symbolic links point to different files or directories");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        // The XML missing-attribute and missing-node cases test the destination
                        // value first: a non-null destination value is reported as missing in the
                        // source. The result matches the source-first rule when exactly one side
                        // is set.
                        case XMLDifference.DIFF_ATTRIBUTE_MISSING: {
                            pw.print("attribute missing in ");
                            if (d.getDestVal() != null) {
                                pw.println("source: " + d.getDestVal());
                            } else {
                                pw.println("destination: " + d.getSourceVal());
                            }
                            pw.println();
                        }
                        break;
                        case XMLDifference.DIFF_ATTRIBUTE_MISMATCH: {
                            pw.println("attribute mismatch");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        case XMLDifference.DIFF_NODE_MISSING: {
                            pw.print("node missing from ");
                            if (d.getDestVal() != null) {
                                pw.println("source: " + d.getDestVal());
                            } else {
                                pw.println("destination: " + d.getSourceVal());
                            }
                            pw.println();
                        }
                        break;
                        // The XML mismatch cases print a fixed description, then the raw source
                        // and destination values on separate lines.
                        case XMLDifference.DIFF_NODE_NAME_MISMATCH: {
                            pw.println("different node names");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        case XMLDifference.DIFF_NODE_TYPE_MISMATCH: {
                            pw.println("different node types");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        case XMLDifference.DIFF_NODE_VALUE_MISMATCH: {
                            pw.println("different node values");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        // Key and value absence for this format use the source-first rule.
                        case ORADifference.DIFF_KEY_MISSING: {
                            pw.print("key missing in ");
                            if (d.getSourceVal() != null) {
                                pw.println("destination: " + d.getSourceVal());
                            } else {
                                pw.println("source: " + d.getDestVal());
                            }
                            pw.println();
                        }
                        break;
                        case ORADifference.DIFF_VALUES_MISSING: {
                            pw.print("missing values for key in ");
                            if (d.getSourceVal() != null) {
                                pw.println("destination: " + d.getSourceVal());
                            } else {
                                pw.println("source: " + d.getDestVal());
                            }
                            pw.println();
                        }
                        break;
                        // Only the source value is printed here, taken as the key whose value is a
                        // string on one side and a list on the other.
                        case ORADifference.DIFF_VALUE_TYPE_MISMATCH: {
                            pw.print("value type mismatch (String vs. List) on key: ");
                            pw.println(d.getSourceVal());
                            pw.println();
                        }
                        break;
                        case ORADifference.DIFF_VALUE_MISMATCH: {
                            pw.println("value mismatch");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        // Length-only differences print no position, while the two byte cases
                        // print the source order value as the first changed byte, e.g. "first
                        // changed byte: #42".
                        case BinaryDifference.DIFF_FILE_LENGTH: {
                            pw.println("files are different lengths");
                            pw.println();
                        }
                        break;
                        case BinaryDifference.DIFF_BYTES: {
                            pw.println("files binaries are different. " +
                                       "first changed byte: #" +
                                       d.getSourceOrder());
                            pw.println();
                        }
                        break;
                        case BinaryDifference.DIFF_BYTES_AND_LENGTH: {
                            pw.println("files lengths and binaries are different. " +
                                       "first changed byte: #" +
                                       d.getSourceOrder());
                            pw.println();
                        }
                        break;
                        // Module absence uses the source-first rule, while the directive and group
                        // absence cases below test the destination value first.
                        case ApacheDifference.DIFF_MODULE_MISSING: {
                            pw.print("module not loaded in ");
                            if (d.getSourceVal() != null) {
                                pw.println("destination: " + d.getSourceVal());
                            } else {
                                pw.println("source: " + d.getDestVal());
                            }
                            pw.println();
                        }
                        break;
                        // Mismatch cases for module location, directive and group value all print
                        // the description and then both sides' raw values.
                        case ApacheDifference.DIFF_MODULE_LOCATION: {
                            pw.println("module locations differ");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        case ApacheDifference.DIFF_DIRECTIVE_MISSING: {
                            pw.print("directive missing from ");
                            if (d.getDestVal() != null) {
                                pw.println("source: " + d.getDestVal());
                            } else {
                                pw.println("destination: " + d.getSourceVal());
                            }
                            pw.println();
                        }
                        break;
                        case ApacheDifference.DIFF_DIRECTIVE_MISMATCH: {
                            pw.println("directive mismatch");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        case ApacheDifference.DIFF_GROUP_MISSING: {
                            pw.print("configuration group missing in ");
                            if (d.getDestVal() != null) {
                                pw.println("source: " + d.getDestVal());
                            } else {
                                pw.println("destination: " + d.getSourceVal());
                            }
                            pw.println();
                        }
                        break;
                        case ApacheDifference.DIFF_GROUP_KEY_MISSING: {
                            pw.print("group directive missing in ");
                            if (d.getDestVal() != null) {
                                pw.println("source: " + d.getDestVal());
                            } else {
                                pw.println("destination: " + d.getSourceVal());
                            }
                            pw.println();
                        }
                        break;
                        case ApacheDifference.DIFF_GROUP_VALUE_MISMATCH: {
                            pw.println("group directive mismatch");
                            pw.println("source: " + d.getSourceVal());
                            pw.println("destination: " + d.getDestVal());
                            pw.println();
                        }
                        break;
                        // Three shapes: a null source value means missing from source, a null
                        // destination value means missing from destination, and otherwise both
                        // quoted values are shown with their order numbers. For identifier "Port"
                        // with source null, destination "80" and destination order 3, the line is
                        // "Port: missing from source 80(#3)".
                        case ConfDifference.DIFF_CONF: {
                            if (d.getSourceVal() == null) {
                                pw.print(d.getIdentifier());
                                pw.println(
                                        ": missing from source " + d.getDestVal() +
                                        "(#" + d.getDestOrder() + ")"
                                );
                                pw.println();
                            } else if (d.getDestVal() == null) {
                                pw.print(d.getIdentifier());
                                pw.println(
                                        ": missing from destination " + d.getSourceVal() +
                                        "(#" + d.getSourceOrder() + ")"
                                );
                                pw.println();
                            } else {
                                pw.print(d.getIdentifier());
                                pw.print(
                                        ": source is \"" + d.getSourceVal() +
                                        "\"(#" + d.getSourceOrder() + ")"
                                );
                                pw.println(
                                        ", destination is \"" + d.getDestVal() +
                                        "\"(#" + d.getDestOrder() + ")"
                                );
                                pw.println();
                            }
                        }
                        break;
                        // Same three shapes as the configuration case but without order numbers.
                        // When both sides are present the line reads, for example, key differs:
                        // source is "1", destination is "2".
                        case PropertiesDifference.DIFF_PROPERTIES: {
                            if (d.getSourceVal() == null) {
                                pw.print(d.getIdentifier());
                                pw.println(": missing from source " + d.getDestVal());
                                pw.println();
                            } else if (d.getDestVal() == null) {
                                pw.print(d.getIdentifier());
                                pw.println(": missing from destination " + d.getSourceVal());
                                pw.println();
                            } else {
                                pw.print(d.getIdentifier() + " differs");
                                pw.print(
                                        ": source is \"" + d.getSourceVal() + "\"");
                                pw.println(
                                        ", destination is \"" + d.getDestVal() + "\"");
                                pw.println();
                            }
                        }
                        break;
                        // An unrecognized type is printed with the Difference's own string form,
                        // and then the exception leaves execute, ending the view.
                        default: {
                            pw.println(d);
                            pw.println();
                            throw new IllegalArgumentException("Invalid type: " +
                                                               d.getType());
                        }
                    }

                } else {
                    // Any other event type gets a generic line: the date and the event's own
                    // message.
                    seen.add(ev.getEventID());
                    pw.print(Context.getConverterHandler().convert(
                            ev.getDate(), String.class));
                    pw.print(' ');
                    pw.println(ev.getMessage());
                }

                long timeStamp = ev.getDate().getTime() - QUERY_LAG;
                if (timeStamp > nextStart) {
                    nextStart = timeStamp;
                }
            }
            // One flush each poll pushes that poll's lines to the stream, including on the final
            // pass before returning.
            pw.flush();

            // Read after the matches are processed, so a completion event found in this poll stops
            // the loop now and never sleeps for it.
            if (getFollow()) {
                Thread.sleep(POLL_DELAY);
            } else {
                return;
            }

        }
    }

    /**
     * Help for the command: the base session arguments, followed by the job ID as a required
     * argument and the showOld and follow properties as optional ones.
     */
    protected static class DifferenceJobViewHelp extends SessionBaseHelp {

        private static final String COMMAND_PREFIX =
                "KEY:ui.cmp.dj.lo";

        private static final String MSG_ID_DESC =
                COMMAND_PREFIX + ".ID_DESC";
        private static final String MSG_OLD_DESC =
                COMMAND_PREFIX + ".OLD_DESC";
        private static final String MSG_NEW_DESC =
                COMMAND_PREFIX + ".NEW_DESC";

        private static final String MSG_COMMAND_DESC =
                COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Appends to the map returned by the superclass, so base session arguments come first and
         * this command's three follow in this order.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();

            map.addElement(
                    new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
            map.addElement(
                    new CommandHelpBase.OptionalArgInfo("showOld", MSG_OLD_DESC, "old"));
            map.addElement(
                    new CommandHelpBase.OptionalArgInfo("follow", MSG_NEW_DESC, "new"));

            return map;
        }

        /**
         * Binds the help to DifferenceJobView and its description message key.
         */
        DifferenceJobViewHelp() {
            super(DifferenceJobView.class, MSG_COMMAND_DESC);
        }
    }
}
