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

/**
 * Observer query for component type refs that reference a component.
 * Selecting observers is a non-op; only the reference table is updated
 * when a component is renamed or moved.
 */
class ComponentTypeRefObserverQuery
    implements MultiCompObserverQuery {

    /**
     * Holds the singleton for this bus.
     */
    private static ComponentTypeRefObserverQuery sInstance = null;
    

    /**
     * Constructor.  Private since we are sington.  use
     * getInstance() to get hold of the sole instance.
     */
    private ComponentTypeRefObserverQuery() {}


    /**
     * Return the singleton instance of this observer query bus.
     */
    public static ComponentTypeRefObserverQuery getInstance() {
        if(sInstance == null)
            sInstance = new ComponentTypeRefObserverQuery();
        return sInstance;
    }


    /**
     * Return the component observers for the given path and name.
     */
    public ComponentObserver[] selectCompObservers(String name, SummaryFolder path)
        throws PersistenceManagerException {
        
        // for the moment, this is a non-op
        return new ComponentObserver[0];
    }


    /**
     * Update the component reference table so that the old name / path refer to
     * the new name / path info.
     */
    public void updateCompRefTable(final String  oldName, final FolderID  oldPath,
                                   final String  newName, final SummaryFolder newPath)
        throws PersistenceManagerException {
        
        final ComponentTypeRefImplTable ctrt = ComponentTypeRefImplTable.DEFAULT;

        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws PersistenceManagerException {
                        Set set = ctrt.set(ctrt.cCompName(), newName);
                        Set set1 = ctrt.set(ctrt.cCompPathID(), newPath.getID());
                        SetList list = ctrt.uList(set, set1,
                                                  ctrt.increment(ctrt.cUpdateCount()));
                        Comparison comparison = ctrt.equals(ctrt.cCompName(), oldName);
                        ctrt.execute(ctrt.update(list,
                                     ctrt.where(ctrt.and(comparison,
                                                         ctrt.equals(ctrt.cCompPathID(), oldPath)))));
                        return null;
                    }
                });
        } catch (PrivilegedActionException e) {
            Throwable t = e.getCause();
            if (t instanceof PersistenceManagerException) {
                throw (PersistenceManagerException) t;
            } else {
                throw new PersistenceManagerException(t);
            }
        }


    }
    

}
