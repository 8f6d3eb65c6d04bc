package com.ellebex.rolloutexpress.ui.event.commands;

import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.query.bean.ProgressInterface;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.reflect.ClassUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for event view commands.  We simply re-use the session
 * requirement.
 */
public abstract class EventViewBase extends SessionBase
  implements OutputCommand {

  private static final long POLL_DELAY = 5000;
  private static final long QUERY_LAG = POLL_DELAY * 2;

  private static final String HEADER_PREFIX = 
    PackageInfo.MSG_PREFIX + ".e.lq";

  private boolean mShowOld;
  private boolean mFollow = true;
  private OutputStream mOutputStream;
  /**
   * Keyed by exact event Class. The keys decide which event classes are queried, and the values
   * decide how each one is printed.
   */
  private Hashtable mWriters = new Hashtable();
  
  public void setOutputStream(OutputStream oStream) {
    mOutputStream = oStream;
  }

  public void setShowOld(boolean showOld) {
    mShowOld = showOld;
  }

  public boolean getShowOld() {
    return mShowOld;
  }

  public void setFollow(boolean follow) {
    mFollow = follow;
  }

  public boolean getFollow() {
    return mFollow;
  }
 
  /**
   * A second registration for the same class replaces the first writer.
   */
  protected void registerEventWriter(Class clazz, EventWriter writer) {
    mWriters.put(clazz, writer);
  }

  protected Enumeration getEventClasses() {
    return mWriters.keys();
  }

  /**
   * Lookup is by exact class, so a subclass of a registered class falls back to DEFAULT_WRITER.
   */
  protected EventWriter getEventWriter(Class clazz) {
    EventWriter result = (EventWriter)mWriters.get(clazz);
    
    if (result == null) {
      result = DEFAULT_WRITER;
    }

    return result;
  }

  protected abstract void initPrototype(ROXEvent event);
  protected abstract boolean isLastEvent(ROXEvent event);

  public void execute() throws Exception {
    // Output goes to System.out when no stream was set.
    if (mOutputStream == null) { setOutputStream(System.out); }

    long nextStart;

    // if client doesn't want old ones then use 'now'
    if (getShowOld()) {
      // Zero takes events from the very beginning; otherwise only from the current time on.
      nextStart = 0l;
    } else {
      nextStart = System.currentTimeMillis();
    }

    NotificationRPCInterface notification = Context.getNotificationRPCInterface();
    Vector prototypes = new Vector();
    Enumeration dummy;

    // setup the prototypes to use for the full run
    for(dummy = getEventClasses(); dummy.hasMoreElements(); ) {
      Class eventClass = (Class)dummy.nextElement();
      // One prototype per registered class, built once and reused by every poll.
      ROXEvent event = (ROXEvent)ClassUtil.createObject(eventClass);
      initPrototype(event);
      prototypes.addElement(event);
      
    }

    // No autoflush, hence the explicit flush after each poll.
    PrintWriter pw = new PrintWriter(mOutputStream);
    HashSet seen = new HashSet();
    ROXEvent ev;
    EventWriter writer;
    Vector result;
    long timeStamp;
    boolean seenLastEvent = false;
    
    while (true) {
      try {
        result = notification.query(prototypes, true);
      } catch (EmptyQueryException e) {
        result = new Vector();
      }
      
      for(dummy = result.elements(); dummy.hasMoreElements(); ) {
        ev = (ROXEvent)dummy.nextElement();
        
        // Each poll can return events already printed, so the seen set keyed by event ID
        // suppresses repeats across polls.
        if (seen.contains(ev.getEventID())) { continue; }
        
        writer = getEventWriter(ev.getClass());
        
        // Only writers that return true mark the ID seen. ProgressWriter returns false so later
        // updates with the same ID still reach it.
        if (writer.write(pw, ev)) {
          seen.add(ev.getEventID());
        }

        // keep track of if we've seen the last event we're looking for
        seenLastEvent = seenLastEvent || isLastEvent(ev);
                  
        timeStamp = ev.getDate().getTime() - QUERY_LAG;
        if (timeStamp > nextStart) {
          nextStart = timeStamp;
        }
      }
      
      // flush so the events written so far show up before the next poll
      pw.flush();

      // Without follow the command makes exactly one pass. With follow it polls every POLL_DELAY
      // (5 s) until the last event is seen; only an exception ends it otherwise.
      if (getFollow() && !seenLastEvent) {
        // when following, keep polling until the last event is seen.
        // We'll pause a bit then redo the query.
        Thread.sleep(POLL_DELAY);
      } else {
        return;
      }
    }
  }

  protected static final EventWriter DEFAULT_WRITER = MessageWriter.INST;

  public interface EventWriter {
    public boolean write(PrintWriter pw, ROXEvent event) throws Exception;
  }

  // This writer is intended to be used to write events which could
  // happen more than once with the same id.  Only progress higher than
  // the last progress written is printed.
  public static class ProgressWriter extends HeaderWriter {
    /**
     * Starts below zero so a first report of 0% is still printed. One instance holds a single
     * high-water mark for every event it writes.
     */
    private double mLastProgress = -1.0;

    public boolean write(PrintWriter pw, ROXEvent event) throws Exception {
      // The event must implement ProgressInterface, or this cast throws ClassCastException.
      ProgressInterface evt = (ProgressInterface)event;
      double progress = evt.getProgress();
      if (progress > mLastProgress) {
        mLastProgress = progress;
        writeHeader(pw, event);
        pw.print(": ");
        pw.print(progress);
        pw.println('%');
      }
      // never mark the event as seen so that later progress updates
      // with the same id are still written
      return false;
    }
  }

  public static class MessageWriter extends HeaderWriter {
    protected MessageWriter() {}

    public boolean write(PrintWriter pw, ROXEvent event) throws Exception {
      writeHeader(pw, event);
      // The header line ends with ": ", and the message follows on its own line indented by one
      // space.
      pw.println(": ");
      pw.print(' ');
      pw.println(event.getMessage());
      return true;
    }
    
    public static final MessageWriter INST = new MessageWriter();
  }

  public static class HeaderWriter implements EventWriter {
    protected HeaderWriter() {}

    public void writeHeader(PrintWriter pw, ROXEvent event) throws Exception {
      // The date is turned into text through the converter handler, not Date.toString.
      pw.print(Context.getConverterHandler().convert(event.getDate(), String.class));
      pw.print(' ');
      pw.print(event.describe());
    }

    public boolean write(PrintWriter pw, ROXEvent event) throws Exception {
      writeHeader(pw, event);
      pw.println();
      
      return true;
    }

    public static final HeaderWriter INST = new HeaderWriter();
  }

  /**
   * Help information for the event view commands.
   */
  public static class EventViewBaseHelp extends SessionBaseHelp {
    /**
     * Help keys look like "KEY:ui.event.e.lq.OLD_DESC".
     */
    private static final String COMMAND_PREFIX =
      "KEY:" + HEADER_PREFIX;

    private static final String MSG_OLD_DESC =
      COMMAND_PREFIX + ".OLD_DESC";
    private static final String MSG_NEW_DESC =
      COMMAND_PREFIX + ".NEW_DESC";

    protected void addArguments(Vector map) {
      // The option names match the showOld and follow properties of this class.
      map.addElement(
          new CommandHelpBase.OptionalArgInfo("showOld", MSG_OLD_DESC, "old"));
      map.addElement(
          new CommandHelpBase.OptionalArgInfo("follow", MSG_NEW_DESC, "new"));
    }

    protected EventViewBaseHelp(Class commandClass, String description) {
      super(commandClass, description);
    }
  }

}
