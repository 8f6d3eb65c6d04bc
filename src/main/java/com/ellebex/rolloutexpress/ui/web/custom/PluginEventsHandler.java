package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PostTransactionException;
import com.ellebex.rolloutexpress.persist.PreCommitException;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginEventListener;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginNotificationException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SinglePluginQuery;
import com.ellebex.rolloutexpress.ui.web.WebServerSubsystem;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.file.TransformFactory;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Class Overview: This class handles all the events associated with
 * the Plugin object.  It copies the plugin's custom page and icon
 * into the custom/tasks directory, refreshes the navbar, and
 * transforms the plugin UI xml using the customPage.xsl XSLT file.
 */
public class PluginEventsHandler implements PluginEventListener {

    // The name of the resource bundle text
    // message.
    private static final String MSG_PLUGIN_ERROR = "gui.plugin.transform.error";

    private Application mApp;

    // This is needed to refresh the navbar 
    private WebServerSubsystem mWebServerSubsystem;

    /**
     * Constructor.
     * 
     * @param inWebServerSubsystem the WebServeSubsystem.
     */
    public PluginEventsHandler(WebServerSubsystem inWebServerSubsystem) {
        // inWebServerSubsystem must not be null here, since it is dereferenced. Use the
        // Application constructor for a handler that never refreshes the navbar.
        this(inWebServerSubsystem.getApplication(),
             inWebServerSubsystem);
    }

    /**
     * Constructor.
     *
     * @param inApplication the user application
     */  
    public PluginEventsHandler(Application inApplication) {
        // Without a web subsystem refreshNavbar does nothing, but files are still copied and
        // deleted.
        this(inApplication, null);
    }
    
    /**
     * Constructor.
     *
     * @param inApplication The user application.
     * @param inWebServerSubsystem the WebServerSubsystem. Can be null.
     *                             If non-null, the navbar will be refreshed
     *                             when plugins are added and deleted.
     */  
    private PluginEventsHandler(Application inApplication, WebServerSubsystem inWebServerSubsystem) {
        mApp = inApplication;
        mWebServerSubsystem = inWebServerSubsystem;
    }

    /**
     * Finds the plugin in the database.
     *
     * @param inPluginID  The ID of the plugin.
     * @return Plugin The plugin.
     */
    private Plugin lookupPlugin(PluginID inPluginID)
        throws PluginNotificationException {
        try {
            // Find the plugin
            SinglePluginQuery spq = inPluginID.getByIDQuery();
            return spq.select();
        } catch (EllebexException re) {
            // Query failures surface as PluginNotificationException with the original as its
            // cause.
            throw new PluginNotificationException(re);
        }
    }

    /**
     * Called when a plugin is added to the database.
     *
     * @param inPluginID A reference to the plugin.
     */
    public void pluginAdded(PluginID inPluginID)
        throws PluginNotificationException {

        // Get a handle to the plugin, which will return a
        // menuContributionXML that contains a custom menu item,
        // and a pluginUIXML containing a task window.
        Plugin p = this.lookupPlugin(inPluginID);

        // only create pages if the plugin
        // makes a contribution to the custom menu
        if (p.getMenuItem() != null) {

            // Copy the jsp page into the custom directory
            String copyPageFrom = mApp.getDataDirAbsPath() +
                            File.separator + p.getCustomPagePath();
            // The plugin's page and icon paths are relative to the data directory, while the
            // copies go under the home directory.
            copyPageFrom = ResourceStringUtils.toNativePath(copyPageFrom);

            // Copy the icon into the custom/tasks directory
            String copyIconFrom = mApp.getDataDirAbsPath() +
                            File.separator + p.getIconPath();
            copyIconFrom = ResourceStringUtils.toNativePath(copyIconFrom);
          
            // define the tasks directory.
            String tasksSubDir = getTasksDir() + File.separator + p.getID().toString();
            String imagesSubDir = getTasksDir() + File.separator + "images" +
                                  File.separator + p.getID().toString();
                            	
            // Files are kept per plugin and per version, for example
            // <home>/custom/tasks/<pluginID>/<version>/<page name> and
            // <home>/custom/tasks/images/<pluginID>/<version>/<icon name>. All versions of one
            // plugin share the plugin-level directory.
            String copyPageToDir = tasksSubDir + File.separator + p.getVersionNumber().getAsString();
            String copyIconToDir = imagesSubDir + File.separator + p.getVersionNumber().getAsString();

            // Copy the file to the destination directory
            try {
                // the source files
                File pageFile = new File(copyPageFrom);
                File iconFile = new File(copyIconFrom);
           
                // Find a good name for the destination file
                String copyPageTo = copyPageToDir + File.separator + pageFile.getName();
                String copyIconTo = copyIconToDir + File.separator + iconFile.getName();
            
                // Create the destination files
                
                FileUtil.ensureDirPresent(tasksSubDir);
                // Each plugin-level directory is made before its version directory. The page is
                // copied before the icon directories exist, so a failure partway leaves a partial
                // tree, which the catch below removes.
                FileUtil.ensureDirPresent(copyPageToDir);
                CopyUtil.copyBinary(copyPageFrom, copyPageTo);
                
                FileUtil.ensureDirPresent(imagesSubDir);
                FileUtil.ensureDirPresent(copyIconToDir);
                CopyUtil.copyBinary(copyIconFrom, copyIconTo);
            } catch (IOException ioe) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error(
                            "Error copying UI files during plug-in add event.", this);
                }

                // try and delete any files and directories we
                // created before a failure
                try {
                    // Only the version directories for this call are removed first. The
                    // plugin-level ones follow only when no earlier version can still be using
                    // them.
                    FileUtil.ensureDeleted(copyPageToDir);
                    FileUtil.ensureDeleted(copyIconToDir);
                    
                    // if this is the first version, delete the base directories
                    if (p.getUpdateCount() == 1) {
                        FileUtil.ensureDeleted(tasksSubDir);
                        FileUtil.ensureDeleted(imagesSubDir);
                    }
                } catch (IOException innerIOE) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error("Error cleaning up copied files.",
                                this);
                    }
                }

                // A cleanup failure is only logged. The original copy failure is what gets thrown.
                throw new PluginNotificationException(ioe);
            }

            // setup our transaction listener to delete the files
            // we just created if we fail, and then to refresh the navbar
            // if we succeed.  This should not be inside the above
            // try/catch since it doesn't throw the same exception
            try {
                TransactionManager tm =
                        PersistenceManager.getInstance().getTransactionManager();
                // The page and icon are copied before the plugin row commits. This listener ties
                // them to the transaction outcome: a rollback removes the version directories and
                // a commit refreshes the navbar. It is registered only after both copies have
                // succeeded.
                tm.registerTopLevelTransactionListener(new PluginAddedTransactionListener(copyIconToDir,
                                                                                          copyPageToDir,
                                                                                          p.getUpdateCount(),
                                                                                          imagesSubDir,
                                                                                          tasksSubDir));
            } catch (PersistenceManagerException pme) {
                throw new PluginNotificationException(pme);
            }
        }// end if the plugin creates a menu item
    }

    /**
     * Called when a plugin is deleted from the database.
     *
     * @param inPluginID A reference to the plugin.
     */
    public void pluginDeleted(PluginID inPluginID)
        throws PluginNotificationException {

        // Delete the plugin from the custom/tasks directory if it exists

        try {
            // setup a listener which will clean up the files for
            // the plugin if the transaction succeeds and refresh the
            // navbar    
            TransactionManager tm =
                  PersistenceManager.getInstance().getTransactionManager();
            // Nothing is deleted here. The plugin's directories go only once the delete commits,
            // so a rolled-back delete keeps its pages and icons in place.
            tm.registerTopLevelTransactionListener(new PluginDeletedTransactionListener(inPluginID));
            
        } catch (PersistenceManagerException pme) {
            throw new PluginNotificationException(pme);
        }
    }

  /**
   * Called when a plugin is edited.
   * 
   * @param inPluginID A reference to the plugin.
   */
  public void pluginEdited(PluginID inPluginID)
     throws PluginNotificationException {
    
    // An edit copies no files and is not tied to the transaction. Only the navbar is refreshed,
    // and right away.
    refreshNavbar();
  }


  /**
   * Transforms the user initiated input from the UI (pluginuiIS) to
   * a jsp output character stream that can be run on the application
   * server.
   *
   * @param inPluginID   The associated plugin
   * @param pluginuiIS      The input stream of the plugin ui xml.
   * @param customPageOS    The output stream of the jsp characters.
   */
  public void transform(PluginID inPluginID,
                        InputStream pluginuiIS,
                        OutputStream customPageOS)
    throws PluginNotificationException {

    // A null input stream makes this a no-op and leaves the output stream untouched.
    if (pluginuiIS != null) {
    	
    	// Get a threadlocal 
    	ThreadLocal myThreadLocal = PluginUITransformUtil.getThreadLocal();
    	
    	// The plugin ID sits in the thread-local only for the length of this transform. The
    	// finally block clears it, so a reused thread does not carry it into a later call.
    	try {
    		// Set the pluginid
    		myThreadLocal.set(inPluginID);

    		// open up a stream reader on the XSL file and pass into the transform
    		String customPageXSLTPath = this.getTasksDir() + File.separator + "customPage.xsl";
    		File customPageXSLTFile = new File(customPageXSLTPath);

    		// These readers and writers use the platform default charset. The caller's streams are
    		// not closed here; only the XSL reader opened by this method is.
    		InputStreamReader pluginUI = new InputStreamReader(pluginuiIS);
    		try {
    			OutputStreamWriter customPage = new OutputStreamWriter(customPageOS);

        		// A missing customPage.xsl raises FileNotFoundException, which reaches the same
        		// catch as a failed transform.
        		FileReader customPageXSLTReader = new FileReader(customPageXSLTFile);
        		try {
        			TransformFactory.getTransform("XSLT",customPageXSLTReader).apply(pluginUI, customPage);
        		} finally {
        			customPageXSLTReader.close();
        		}
    		} catch(IOException ioe) {
    			if (Logger.isDebugEnabled(this)) {
    				Logger.debug("Error transforming pluginUI: ", ioe, this);
    			}
    			// The IOException is only logged, at debug level. The thrown exception carries the
    			// resource message, not the cause.
    			throw new PluginNotificationException(new ROXMessage(MSG_PLUGIN_ERROR));
    		}
    	} finally {
    		// remove what is in the threadlocal
    		myThreadLocal.set(null);
    	}
    }
  }
   
    /**
     * Gets the path of the custom/tasks directory under the home directory.
     * 
     * @return String The path of the tasks directory.
     */   
    private String getTasksDir() {
      return mApp.getHomeDirAbsPath() + File.separator +
                           "custom" +
                           File.separator + "tasks";
    }

    /**
     * refreshes the navbar if a plugin has added, deleted or
     * edited if the user interface is using the web subsystem.
     * 
     */
    private void refreshNavbar() {
        // Only try to process events if we're running in a
        // web-based user interface
        if (mWebServerSubsystem != null) {
            mWebServerSubsystem.refreshNavbar();
        }    
    }

    /**
     * Implements TopLevelTransactionListener and is used when
     * adding a plugin (with a non-null menu contribution item).
     * isCommited gives the status (success or fail) of the
     * transaction that watched for the add of a plugin.
     * 
     * if the isCommitted parameter is true it will refresh the navbar.
     * otherwise it will clean up all the files that were created by
     * this transaction.
     */
    class PluginAddedTransactionListener implements TopLevelTransactionListener {
        /**
         * The directory where the pages were created
         */
        private String mPageDeleteDir;
        
        /**
         * The directory where the icons were created
         */
        private String mIconDeleteDir;
        
        /**
         * The update count of the plugin which was added.
         */
        private int mPluginUpdateCount;
        
        /**
         * The parent of mIconDeleteDir
         */
        private String mImageSubDir;
        
        /**
         * The parent of mPageDeleteDir
         */
        private String mTaskSubDir;
        
        /**
         * PluginTransactionListener constructor
         * 
         * @param inIconDeleteDir the directory to delete if transaction fails
         * @param inPageDeleteDir the directory to delete if transaction fails
         * @param pluginUpdateCount the update count of the plugin.  
         * used to determine if it is the first one or not.
         * @param imageSubDir the directory where mIconDeleteDir lives 
         * @param taskSubDir the directory where mPageDeleteDir lives
         */
        PluginAddedTransactionListener(String inIconDeleteDir,
                                       String inPageDeleteDir,
                                       int pluginUpdateCount,
                                       String imageSubDir,
                                       String taskSubDir) {
            mPageDeleteDir = inPageDeleteDir;
            mIconDeleteDir = inIconDeleteDir;
            mPluginUpdateCount = pluginUpdateCount;
            mTaskSubDir = taskSubDir;
            mImageSubDir = imageSubDir;
        }
        
        /**
         * There is no pre-commit work. Everything here depends only on whether the transaction
         * committed.
         */
        public void aboutToComplete(boolean isCommittable)
            throws PreCommitException {
            // no-op
        }
        
        public void transactionComplete(boolean isCommitted) 
            throws PostTransactionException {
            
            if (isCommitted) {
                refreshNavbar();
            } else {
                try {
                    FileUtil.ensureDeleted(mPageDeleteDir);
                    FileUtil.ensureDeleted(mIconDeleteDir);
                    
                    // if this is the first version, delete the base directories
                    if (mPluginUpdateCount == 1) {
                        FileUtil.ensureDeleted(mTaskSubDir);
                        FileUtil.ensureDeleted(mImageSubDir);
                    }
                } catch (Throwable t) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error(
                                "Error occurred cleaning up copied files when transaction not committed.", 
                                this);
                    }
                    
                    // Any failure, including an unchecked one, is logged and rethrown as
                    // PostTransactionException with the original as its cause.
                    throw new PostTransactionException(t);
                    
                }
            }
        }
    }
     
    /**
     * Implements TopLevelTransactionListener and is used when
     * deleting a plugin.
     * isCommited gives the status (success or fail) of the
     * transaction that watched for the delete of a plugin.
     * 
     * if the isCommitted parameter is true it will refresh the navbar
     * and delete the plugin's page and icon directories.
     */
   class PluginDeletedTransactionListener implements TopLevelTransactionListener {
       
       /*
        * the PluginID that caused this call to occur.
        */
       private PluginID mPluginID;
       
       /*
        * Plugin Transaction Listener constructor
        * 
        * @param inPluginID the id of the plugin that was deleted
        */
       
       PluginDeletedTransactionListener(PluginID inPluginID) {
           mPluginID = inPluginID;
       }
       
       public void aboutToComplete(boolean isCommittable)
           throws PreCommitException {
           // no-op
       }
       
       public void transactionComplete(boolean isCommitted)
           throws PostTransactionException {
         
           if (isCommitted) {
               // The navbar is refreshed before the deletes, so the refresh happens even when a
               // delete below throws.
               refreshNavbar();
               
               String deletePageFrom = getTasksDir() + File.separator + mPluginID.toString();
               String deleteIconFrom = getTasksDir() + File.separator + "images" + 
                                        File.separator + mPluginID.toString();
               
               try {
                   // These are the plugin-level directories, so every version's page and icon is
                   // removed at once.
                   FileUtil.ensureDeleted(deletePageFrom);
                   FileUtil.ensureDeleted(deleteIconFrom);
               } catch (Throwable t) {
                   if (Logger.isErrorEnabled(this)) {
                       Logger.error("Plugin icon could not be deleted.", this);
                   }
                   
                   throw new PostTransactionException(t);
                   
               }

           }    
       }
   }
}
