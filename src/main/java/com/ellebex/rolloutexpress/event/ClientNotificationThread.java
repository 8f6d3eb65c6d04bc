package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * An implementation of a {@link NotificationThread} for use on
 * a client.  This basically queues events to disk, and then at
 * some point it runs through that list trying to gracefully drain
 * the list.
 *
 */
public class ClientNotificationThread extends NotificationThread
{
   /**
    * Holds any remote interfaces this thread needs to fire new
    * {@link ROXEvent ROXEvents}.
    *
    */
   private NotificationRPCInterface mRadioToGod;

   /**
    * This is where the events we have waiting reside until they can
    * be sent.
    *
    */
   private LinkedList mEvents;

   /**
    * This is the directory where all new events will be stored.
    *
    */
   private File mDirectory;

   /**
    * This keeps track of the name of the record stored on disk that
    * we are currently reading.  We basically go to get the next event,
    * then we delete that record from the disk as we are now
    * responsible for this event.
    *
    */
   private File mInProcess;

   /**
    * This is the directory where we store notifications about
    * files that we were not able to process, as they did not conform
    * to the familiar event standard.
    *
    */
   private File mFailedMsgDir;

   /**
    * The filename prefix used for the creation of temporary files.
    */
   protected static final String FILE_PREFIX = "note";

   /**
    * The filename suffix used for the creation of temporary files.
    */

   protected static final String FILE_SUFFIX = "data";

   /**
    * This directory is relative to the dir returned from
    * getDataDirAbsPath();
    */
   protected static final String DIRECTORY_NAME = "notifications";

   /**
    * This is the directory where we store notifications about
    * files that we were not able to process, as they did not conform
    * to the familiar event standard.
    *
    * This is relative to the dir returned from getDataDirAbsPath();
    */
   protected static final String FAILED_MSG_DIRECTORY_NAME = "failedNotifications";

   /**
    * Constructor.
    */
   public ClientNotificationThread(NotificationManager inNotificationManager)
      throws ConfigurationException
   {
      // initEventList runs during construction, so files already in the notification directory are
      // queued as soon as the thread exists.
      super(inNotificationManager);

      //setup the values for the event (LinkedList)
      initEventList();
   }


   /**
    * Construct the list of events.  This method queues the names of all
    * event files found in the notification directory so that the events
    * can be read and sent later.
    *
    */
   protected void initEventList()
   {
      if (Logger.isDebugEnabled(this))
      {
         Logger.debug("Initializing client thread event list", this);
      }

      //initialize the list
      mEvents = new LinkedList();

      //construct the file where the event objects will be persisted
      mDirectory = getDataDirectory(DIRECTORY_NAME);

      //construct the directory where the failed msgs will be kept
      mFailedMsgDir = getDataDirectory(FAILED_MSG_DIRECTORY_NAME);

      //make sure (just in case) that the directories exist
      mDirectory.mkdirs();
      // mkdirs creates any missing parents and does nothing when the directory already exists.
      mFailedMsgDir.mkdirs();

      //get the list of files currently in the message directory
      String[] eventFiles = mDirectory.list();

      //report the quantity we found (for debugging code)
      if (Logger.isDebugEnabled(this))
      {
         Logger.debug("Found "+eventFiles.length+
            " queued events", this);
      }

      //queue all the event files found on disk
      for (int i = 0; i < eventFiles.length; i++)
      {
         // File.list gives no ordering guarantee, so leftover events are queued in whatever order
         // it returns, each at the tail.
         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Examining file "+eventFiles[i], this);
         }

         //doAdd the file to the event queue
         doAdd(eventFiles[i], true);

      }
   }


   /**
    * This creates a new File instance that points to the correct
    * subdirectory in the notification dir, based on the input.
    *
    * @param inChildDir the name of the directory where we want to
    * eventually store event files.
    * @return a new File instance that represents the entire directory.
    *
    */
   protected File getDataDirectory(String inChildDir)
   {
      // Both queue directories sit under the application's data directory, for example <data
      // dir>/notifications.
      return new File(mNotificationManager.getApp().getDataDirAbsPath(),
                      inChildDir);
   }


   //write the object to disk
   protected String writeToDisk(ROXEvent anEvent)
      throws IOException, RPCException
   {
      // Get a temporary file.
      File outputFile =
         File.createTempFile(FILE_PREFIX+(new Date()).getTime(),
                             FILE_SUFFIX,
                             mDirectory);

      // The name just created carries the current time in milliseconds plus a part that
      // createTempFile makes unique, so two writes never share a file.
      if (Logger.isDebugEnabled(this))
      {
         Logger.debug("Writing "+anEvent+" to disk in "+
                      outputFile.getName(), this);
      }

      // Use the local DAE's RPC manager to assist in the
      // serialization of the event to disk.
      RPCManager rpc = mNotificationManager.getApp().getNetSubsystem().getRPC();

      // Store the event.
      FileWriter output = new FileWriter(outputFile);
      // The file name doubles as the serialization name; readFromDisk passes the same name when
      // reading it back.
      try
      {
         rpc.serializeObject(outputFile.getName(), anEvent, output);
      }
      finally
      {
         output.close();
      }

      //if we have a current file, it is obsolete (can be deleted)
      try
      {
         // The old file is deleted only after the new copy is written, so a re-queued event always
         // has a file on disk. When mInProcess is null, the debug line or the delete throws
         // NullPointerException, which is ignored below.
         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Removing "+mInProcess.getName()+
                " as obsolete", this);
         }
         deleteCurrentFile();
      }
      catch (NullPointerException npe)
      {
         //if this is new enough to not have a currentFile, that's ok
      }


      // Only the bare name is queued; readFromDisk resolves it against mDirectory.
      return outputFile.getName();
   }


   /**
    * read an event from disk.
    * @param filename the name of the event file in the notification directory
    * @return the event read from the file
    * @throws IOException
    * @throws RPCException
    */
   protected ROXEvent readFromDisk(String filename)
      throws IOException, RPCException
   {
      File inputFile = new File(mDirectory, filename);
      if (Logger.isDebugEnabled(this))
      {
         Logger.debug("Reading from "+inputFile.getName(), this);
      }

      // Use the local DAE's RPC manager to assist in
      // reading the saved event
      RPCManager rpc = mNotificationManager.getApp().getNetSubsystem().getRPC();

      // Retrieve the event.
      FileReader input = new FileReader(inputFile);
      ROXEvent event;
      try
      {
         event = (ROXEvent) rpc.deSerializeObject(filename, input);
      }
      finally
      {
         input.close();
      }

      // Set only after deserialization succeeds, so a failed read leaves the previous mInProcess
      // in place.
      mInProcess = inputFile;

      return event;
   }

   /**
    * delete the current file specified by {@code mInProcess}
    * @return true if file was deleted
    */
   protected boolean deleteCurrentFile()
   throws NullPointerException
   {
      // On a failed delete mInProcess is kept, so a later call tries the same file again. With
      // nothing in process this throws NullPointerException.
      boolean result = mInProcess.delete();
      if ( result )
         mInProcess = null;

      return result;
   }


   /**
    * For use by subclasses only.  This method should be called whenever
    * a new event is generated anywhere in the system that we are to pay
    * attention to.
    * Adds this <code>anEvent</code> to the list of events
    * that are pending distribution.
    * Calls out to doAdd() with the particulars set correctly for us.
    *
    * @param anEvent the event that needs to be stored.
    */
   protected void addEvent(ROXEvent anEvent)
      throws NotificationManagerException
   {
      // New events go to the tail of the queue.
      addEvent(anEvent, true);
   }


   /**
    * For use by subclasses only.  This method should be called whenever
    * a new event is generated anywhere in the system that we are to pay
    * attention to.
    * Adds this <code>anEvent</code> to the list of events
    * that are pending distribution.
    * Calls out to doAdd() with the particulars set correctly for us.
    *
    * @param anEvent the event that needs to be stored.
    * @param addLast this flag indicates where to add the event on the
    * waiting list.  If it is true, add it to the end of the list, if it
    * is false, add it to the front.
    */
   protected void addEvent(ROXEvent anEvent, boolean addLast)
      throws NotificationManagerException
   {
      //this is the filename that we will store into our list
      String filename = "";

      //try to store this event into temp directory
      try
      {
         //doAdd this event to the list
         filename = writeToDisk(anEvent);
      }
      catch (Exception e)
      {
         String msg = "Error while storing "+anEvent+"("+e+") - "+
                      EllebexException.stackTraceToString(e);
         if (Logger.isErrorEnabled(this))
         {
            Logger.error(msg, this);
         }
         throw new NotificationManagerException(msg, e);
      }


      // Reached only after a successful write, because a write failure throws above; the empty
      // placeholder name is never queued.
      doAdd(filename, addLast);

   }   //addEvent



   /**
    * All queue access synchronizes on mEvents. With addLast false the name goes to the head, which
    * is how a failed send is retried before newer events.
    */
   protected void doAdd( String filename, boolean addLast )
   {
      //synch down on the list so that we can interact with it
      synchronized (mEvents)
      {
         //doAdd the filename to the list according to addLast flag
         if (addLast)
         {
            mEvents.addLast(filename);
         }
         else
         {
            mEvents.addFirst(filename);
         }

         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Added event in ClientThread, now has size: "+
                         mEvents.size(), this);
         }

      } //synch


   }



   /**
    * This method gets the next event on the list of waiting events.
    * The event is removed from the list.
    *
    * @return the next waiting event.
    * @exception NoSuchElementException if there are no more waiting events.
    * @exception NotificationManagerException if there is an error getting the
    * next event (which wraps the underlying exception).
    *
    */
   protected ROXEvent getNextEvent()
      throws NoSuchElementException, NotificationManagerException
   {
      //this is the event that we read
      ROXEvent event = null;

      //synch on mEvents to get first elem
      synchronized (mEvents)
      {
         //get the name of the file at the head
         String filename = (String)mEvents.getFirst();

         //convert the name to a real event
         try
         {
            // getFirst above throws NoSuchElementException on an empty queue, which doIdle uses to
            // stop. The head is removed only after a successful read, and its file then becomes
            // mInProcess.
            event = readFromDisk(filename);
         }
         catch (Exception e)
         {
            //make a File pointing to the *new* location
            File destFile = new File(mFailedMsgDir, filename);

            //make a message out of this event
            ROXMessage msg = new ROXMessage("event.MALFORMED_FILE_EVENT",
                                            filename, e.toString(),
                                            destFile.getAbsolutePath());
            //report failure
            if (Logger.isErrorEnabled(this))
            {
               Logger.error(msg.getMessageString(), this);
            }

            //get the absolute name of the file that we want to move
            File inputFile = new File(mDirectory, filename);

            //try to move the bad event to the failed msg dir
            inputFile.renameTo(destFile);

            //remove the bad event from the list
            mEvents.removeFirst();

            // The unreadable file is moved to failedNotifications and dropped from the queue
            // before throwing, so the next call moves on instead of failing on the same file
            // again.
            throw new NotificationManagerException(msg, e);
         }

         //remove the head
         mEvents.removeFirst();

      }   //synch


      //that's all she wrote
      return event;
   }



   //JAVADOC INHERITED (see ProcessingThread)
   protected void doIdle()
      throws NotificationManagerException
   {

      //hop into a giant while TRUE loop, try to quit only when out of events
      try
      {
         // The loop ends when the queue is empty, when a send fails, or when getNextEvent throws
         // NotificationManagerException, which propagates to the caller.
         while (true)
         {

            //called if event list is not empty
            //extract the next event
            //this may throw NoSuchElementException
            ROXEvent eventToSend = getNextEvent();

            //report success to debug code
            if (Logger.isDebugEnabled(this))
            {
               // On a failed send the event is written to a new file at the head of the queue,
               // which also deletes its old file, and doIdle returns so the same event is tried
               // first next time.
               Logger.debug(eventToSend+
                  " is waiting - send to MS", this);
            }

            //try to sendToMS the event
            if (!sendToMS(eventToSend))
            {
               //put the event back at the front of the list
               addEvent(eventToSend, false);

               //oh well, w/e, come back later
               return;
            }
            else
            {

               if (Logger.isDebugEnabled(this))
               {
                  Logger.debug("Removing "+mInProcess.getName()+
                      " as obsolete", this);
               }

               // After a successful send the file read by getNextEvent is deleted and mInProcess
               // cleared.
               deleteCurrentFile();

            }
         }
      }

      //no more waiting events
      catch (NoSuchElementException nsee)
      {
         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("No more waiting events", this);
         }
      }
   }


   //JAVADOC INHERITED (see ProcessingThread)
   protected boolean sendToMS(ROXEvent anEvent)
   {
      if (Logger.isErrorEnabled(this))
      {
         Logger.debug("Entering sendToMS with "+anEvent, this);
      }
      try
      {
         //retrieve the remote interface to the event manager (if needed)
         if (null == mRadioToGod)
         {
            // The remote interface is looked up once, against the MS address, and reused for later
            // sends.
            mRadioToGod =
               (NotificationRPCInterface)
               mNotificationManager.getApp().getNetSubsystem().getRPC().getService(
                  mNotificationManager.getApp().getNetSubsystem().getMSAddress(),
                  NotificationRPCInterface.class);
         }


         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Preparing to send "+anEvent, this);
         }


         //send the event
         mRadioToGod.notify(anEvent);

         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Successfully sent "+anEvent, this);
         }

         //if we made it this far we were successful
         return true;
      }
      catch (Exception e)
      {
         // Any failure, including the lookup, returns false so the caller can queue the event
         // instead of losing it.
         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Unable to send "+anEvent+"("+e+")", this);
         }

         //error has occurred
         return false;
      }

   }



    /**
    * This method dispatches all the events in the user-provided list
    * to the appropriate recipient(s).
    *
    * @param inEvents events that we should dispatch
    * @exception NotificationManagerException if there are any problems
    * storing the events.
    *
    */
   protected void processEvents(LinkedList inEvents)
      throws NotificationManagerException
   {
      //just walk through and store everything
      ListIterator it = inEvents.listIterator(0);
      // Stops at the first event that can neither be sent nor written to disk, leaving the rest of
      // inEvents unprocessed.
      while (it.hasNext())
      {
         store((ROXEvent)it.next());
      }
   }


   /**
    * This method "stores" the event.  It is sent to the MS if possible,
    * otherwise it is queued locally to be sent later.
    *
    * @param anEvent the event to be stored.
    * @exception NotificationManagerException if there is an error saving.
    */
   protected void store(ROXEvent anEvent)
      throws NotificationManagerException
   {
      //if we were able to contact the MS, report success
      if (sendToMS(anEvent))
      {
         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Sent "+anEvent+" to the MS", this);
         }
      }

      //if we were not able to release the event, put it back on the list
      else
      {
         if (Logger.isDebugEnabled(this))
         {
            Logger.debug("Cannot send "+anEvent+
                         " at this time - will try again later", this);
         }

         // Only events that could not be sent directly are written to disk, at the tail of the
         // queue.
         addEvent(anEvent);
      }

   }   //store
}
