/*
 * Background loop that takes batches of queued events from the notification manager, saves them
 * and hands each one to the listeners whose rule finds it interesting. run fetches a batch with
 * getEvents. An empty batch reports queueEmpty and then either stops after managerShutdown or
 * calls doIdle, while a non-empty batch goes to processEvents. Subclasses supply store as the
 * per-event save fallback and may override beforeNotify, afterNotify and doIdle.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class NotificationThread extends SafeThread implements Messages
{
    protected NotificationManager mNotificationManager;
    /**
     * Cleared only by managerShutdown; run exits only when this is false and a fetched batch is
     * empty, so events still queued are processed first.
     */
    private boolean mKeepRunning;
    /**
     * Last exception thrown by a listener, kept for getException; a later failure overwrites an
     * earlier one.
     */
    private Exception mException;

    /**
     * Used only when the block save fails; an exception here is recorded on that event, which then
     * never reaches listeners.
     */
    protected abstract void store(ROXEvent anEvent) throws NotificationManagerException;

    public NotificationThread(NotificationManager inNotificationManager)
    {
        mNotificationManager = inNotificationManager;
        mKeepRunning = true;
        mException = null;
    }

    /**
     * The flag is cleared before the interrupt, so a thread woken from its sleep sees the stop on
     * its next empty batch.
     */
    protected void managerShutdown()
    {
        mKeepRunning = false;
        interruptSafe();
    }

    protected void beforeNotify(ROXEvent anEvent)
    {
        // Clears any earlier state and process exception, so a reused event is not skipped by the
        // null-exception check before delivery.
        anEvent.setState(ROXEvent.DEFAULT);
        anEvent.setProcessException(null);
    }

    protected void afterNotify(ROXEvent anEvent)
    {
        // noop
    }

    protected void processEvents(final LinkedList inEvents)
        throws NotificationManagerException
    {
        ListIterator it = inEvents.listIterator(0);
        while (it.hasNext())
        {
            beforeNotify((ROXEvent)it.next());
        }

        try
        {
            // First try to save them as a block
            ROXEventFactory.saveMultipleEvents(inEvents);
        }
        catch (Exception e)
        {
            // The block save failed, so each event is stored on its own and one bad event cannot
            // lose the rest.
            String msg = ROXMessageManager.messageAsString(MSG_SAVE_FAILED, new Object[]{e.toString()});
            if (Logger.isWarnEnabled(this))
            {
                Logger.warn(msg,this);
            }
            it = inEvents.listIterator(0);
            while (it.hasNext())
            {
                ROXEvent rox = (ROXEvent)it.next();
                try
                {
                    store(rox);
                }
                catch (Exception ne)
                {
                    rox.setProcessException(ne);
                }
            }
        }

        // Listener-to-rule pairs are fetched once per batch and used for every event in it.
        HashMap listeners = new HashMap();
        mNotificationManager.getListeners(listeners);
        Set theEntries = listeners.entrySet();
        it = inEvents.listIterator(0);
        while (it.hasNext())
        {
            ROXEvent anEvent = (ROXEvent)it.next();
            if (anEvent.getProcessException() == null)
            {
                try
                {
                    Iterator theEntriesIterator = theEntries.iterator();
                    while (theEntriesIterator.hasNext())
                    {
                        // Each listener is tried separately, so one that throws does not stop
                        // delivery to the others; the failure is logged, kept, reported as an
                        // error event and set on this event.
                        try
                        {
                            Map.Entry anEntry = (Map.Entry)theEntriesIterator.next();
                            ROXEventListener aListener = (ROXEventListener)anEntry.getKey();
                            ROXNotificationRule aNotificationRule = (ROXNotificationRule)anEntry.getValue();
                            if (aNotificationRule.isInteresting(anEvent))
                            {
                                aListener.eventHappened(anEvent);
                                if (Logger.isDebugEnabled(this))
                                {
                                    Logger.debug("Sent event " + anEvent + " to " + aListener,this);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            String msg = ROXMessageManager.messageAsString(MSG_NOTIFY_FAILED, new Object[]{e.toString()});
                            if (Logger.isErrorEnabled(this))
                            {
                                Logger.error(msg,e,this);
                            }
                            mException = e;
                            mNotificationManager.notify(ROXAbnormalEvent.error(msg,
                                    "NotificationManager"));
                            anEvent.setProcessException(e);
                        }
                    }
                }
                finally
                {
                    // Marked NOTIFIED even when a listener threw; events that failed to store skip
                    // this block and stay DEFAULT.
                    anEvent.setState(ROXEvent.NOTIFIED);
                }
            }
            // Runs for every event in the batch, whether or not it was stored.
            afterNotify(anEvent);
        }
    }

    protected void doIdle()
        throws NotificationManagerException
    {
        // Can be used to do cleanup
    }

    /**
     * Example: after shutdown, a non-empty batch is still processed, the sleep is skipped and the
     * loop fetches again at once until a batch comes back empty.
     */
    public void run()
    {
        while (true)
        {
            LinkedList events = null;
            events = mNotificationManager.getEvents();
            if(events.isEmpty())
            {
                mNotificationManager.queueEmpty();

                // No events are waiting to be processed
                if (!mKeepRunning)
                {

                    if (Logger.isDebugEnabled(this))
                    {
                        Logger.debug("NotificationManager Thread stopping",this);
                    }
                    break;
                }
                try
                {
                    doIdle();
                }
                catch (NotificationManagerException nme)
                {
                    // Idle and processing errors are logged, not rethrown, so the thread keeps
                    // looping.
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error(
                            ROXMessageManager.messageAsString(MSG_IDLE_LOOP_ERROR, new Object[]{nme.toString()}),
                            this);
                    }
                }
            }
            else
            {
                try
                {
                    // Process the queue of events
                    processEvents(events);
                }
                catch (NotificationManagerException nme)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error(
                            ROXMessageManager.messageAsString(MSG_IDLE_LOOP_ERROR, new Object[]{nme.toString()}),
                            this);
                    }
                }
            }
            //Go to sleep for a little bit
            try
            {
                // An interrupt from managerShutdown ends this sleep early; the exception is
                // ignored and the loop fetches again.
                if (mKeepRunning)
                {
                    sleep(1000);
                }
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    /**
     * Null until some listener has thrown.
     */
    public Exception getException()
    {
        return mException;
    }
}
