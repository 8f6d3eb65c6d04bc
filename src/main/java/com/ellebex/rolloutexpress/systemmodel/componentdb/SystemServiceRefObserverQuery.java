/*
 * Connects system service references to component change handling; SystemServiceRefID's factory
 * registers it through ComponentID.registerObserverQuery. It reports no observers. When a
 * component's name or folder changes, it rewrites the stored component name and folder ID of every
 * matching SystemServiceRefImpl row in one privileged update and increments each row's update
 * count. A single instance is created lazily by getInstance.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.Comparison;
import com.ellebex.rolloutexpress.persist.query.builder.Set;
import com.ellebex.rolloutexpress.persist.query.builder.SetList;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

class SystemServiceRefObserverQuery
    implements MultiCompObserverQuery
{

    //==========================================================
    // No observers for system service refs
    //==========================================================
    public ComponentObserver[] selectCompObservers(String compName, SummaryFolder 
        compFolder)
        throws PersistenceManagerException
    {
        // Returns a new empty array for any component name and folder.
        return new ComponentObserver[0];
    }  
    
    /**
     * update component references in database to the new component
     * @throws PersistenceManagerException
     */
    public void updateCompRefTable(final String oldCompName,final  FolderID oldCompPath,
        final String compName, final SummaryFolder compFolder)
        throws PersistenceManagerException
    {
        final SystemServiceRefImplTable ssrt = SystemServiceRefImplTable.DEFAULT;
        
        class svcRefUpdater 
            implements PrivilegedExceptionAction
        {
            public Object run()
              throws PersistenceManagerException
            {  
                // Builds the new values, the new component name and the new folder's ID, together
                // with an increment of the row's update count.
                Set nameSet = SystemServiceRefImplTable.set(ssrt.cInstCompName(), compName);
                Set pathSet = SystemServiceRefImplTable.set(ssrt.cInstCompPathID(), compFolder.getID());
                SetList list = SystemServiceRefImplTable.uList(nameSet, pathSet,
                    SystemServiceRefImplTable.increment(ssrt.cUpdateCount()));
                
                // Rows must match both the old component name and the old folder ID. For example,
                // renaming web in folder A to web2 in folder B changes only rows whose stored
                // values are web and A, and leaves alone a web component in another folder.
                Comparison nameMatch = SystemServiceRefImplTable.equals(ssrt.cInstCompName(), oldCompName);
                SystemServiceRefImplTable.execute(ssrt.update(list,
                    SystemServiceRefImplTable.where(SystemServiceRefImplTable.and(nameMatch,
                    SystemServiceRefImplTable.equals(ssrt.cInstCompPathID(), oldCompPath)))));       
                
                return null;
            }
        } 
        
        try {
          // The update runs through AccessController.doPrivileged, so it is checked against this
          // code's own permissions rather than those of its callers.
          AccessController.doPrivileged( new svcRefUpdater());    
        }
        catch (PrivilegedActionException pae) {
          // A PersistenceManagerException thrown by run comes back wrapped in
          // PrivilegedActionException; it is rethrown unchanged, and any other cause is wrapped in
          // a new PersistenceManagerException.
          Throwable t = pae.getCause();
          if (t instanceof PersistenceManagerException) {
            throw (PersistenceManagerException) t;
          }
          
          throw new PersistenceManagerException(t);
        }
     
    }
    
    private static SystemServiceRefObserverQuery  sInstance = null;
    
    private SystemServiceRefObserverQuery()
    {        
    }

    public static SystemServiceRefObserverQuery getInstance()
    {
        // The instance is created on the first call, and the same object is returned afterward.
        if (sInstance == null) {
            sInstance = new SystemServiceRefObserverQuery();
        }
    
        return sInstance;
    }
}
