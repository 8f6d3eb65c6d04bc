/*
 * Persistent host type record that holds a simple name, an optional owning plugin's ID and name, a
 * description, an ordered variable list, and a map from each variable name to the save result of
 * its stored declaration. Declarations load lazily: a null map means "not loaded". The instance
 * loader and the batch loader both fill the list and the map through addVarDecls, which consumes
 * one host type's run of declaration rows. save validates the record and passes a SaveContext to
 * saveRPC. saveMS reads that context and runs trSaveMS in a transaction; trSaveMS writes the bean
 * and its declarations and rebuilds the map. createSaveResult and setSaveResult carry the map
 * alongside the bean's own save result.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.SaveResult;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The persistent version of HostType.  This is a Container for its
 * complete view.
 * <p>
 *
 * The variable declarations are not retrieved by default.
 * <code>loadExternalDataMS()</code> is used to load the subordinate data.
 * <p>
 *
 */

class HostTypeImpl extends PersistentBean   implements Cloneable {

    
    /**
     * The create() method has to be called to create these objects.
     * <p>
     */
    private HostTypeImpl() {
    }
    
    /**
     * Creates a host type with an empty variable list.
     * <p>
     */
    static HostTypeImpl create() {
        HostTypeImpl me = new HostTypeImpl();
        // A non-null map and an empty list make a new instance count as loaded, so
        // loadExternalDataMS never queries for it.
        me.resetVarDecls();
        return me;
    }
    
    static HostTypeImpl create(PluginID plugin) throws PersistenceManagerException, RPCException {
        HostTypeImpl me = create();
        me.setPluginID(plugin);
        // The plugin's summary view is queried only to copy its name, which getName later uses as
        // a prefix; lookup failures propagate as PersistenceManagerException or RPCException.
        me.setPluginName(plugin.getByIDQuery().selectSummaryView().getName());
        return me;
    }
    
    /**
     * A null result is how trSaveMS tells a host type that has never been stored.
     */
    HostTypeID getID() {
        return (HostTypeID) getObjectID();
    }
    
    
    protected int getUpdateCount() {
        return super.getUpdateCount();
    }
    
    
    protected void setUpdateCount(int UpdateCount) {
        super.setUpdateCount(UpdateCount);
    }
    
    
    /**
     * Returns the simple name, prefixed with the plugin name if this
     * host type belongs to a plugin.
     */
    String getName() {
        // The prefix is chosen by the plugin ID, not the plugin name, so a host type whose plugin
        // ID is null reports only its simple name even if a plugin name is set.
        if (getPluginID() != null) {
            return getPluginName() + Plugin.NAME_SEPARATOR + getSimpleName();
        } else {
            return getSimpleName();
        }
    }
    
    private void setName(String name) {
        if (name == null) throw new NullPointerException();
        // The split is at the first separator only, so any later separators stay in the simple
        // name; with no separator, the plugin name is left unchanged.
        int i = name.indexOf(Plugin.NAME_SEPARATOR);
        if (i != -1) {
            setPluginName(name.substring(0, i));
            setSimpleName(name.substring(i+1));
        } else {
            setSimpleName(name);
        }
    }

    private String mSimpleName;

    String getSimpleName() {
        return mSimpleName;
    }

    void setSimpleName(String simpleName) {
        if (simpleName == null) throw new NullPointerException();
        mSimpleName = simpleName;
    }
    
    private String mPluginName;

    private void setPluginName(String pluginName) {
        if (pluginName == null) throw new NullPointerException();
        mPluginName = pluginName;
    }

    private String getPluginName() {
        return mPluginName;
    }

    /**
     * Starts as "" and the setter rejects null, so validateDescription never receives null from
     * this class.
     */
    private String mDescription = "";
    private PluginID mPluginID ;
    /**
     * Built on first use and not serialized; clone clears it because the cached view was built
     * from the original object.
     */
    private transient SummaryHostType mSummaryView;
    /**
     * Null means declarations are not yet loaded; otherwise it maps variable name to the
     * SaveResult that saveVarDeclsMS hands back to VarDecl on the next save.
     */
    private Hashtable mVarDeclMap;

    String getDescription() {
        return mDescription;
    }

    void setDescription(String description) {
        if (description == null) throw new NullPointerException();
        mDescription = description;
    }


    
    protected Visibility getVisibility() {
        return super.getVisibility();
    }
    
    
    protected void setVisibility(Visibility visibility) {
        super.setVisibility(visibility);
    }

/**
 * If this hosttype was installed by a plugin, return that plugin's ID.  
 */
    PluginID getPluginID() {
        return mPluginID;
    }



    private void setPluginID(PluginID plugin) {
        mPluginID=plugin;
    }


    
    
    
    SummaryHostType getSummaryView() {
        if (mSummaryView == null) {
            mSummaryView = new SummaryHostType(this);
        }
        return mSummaryView;        
    }
    
    
    HostType getCompleteViewMS() throws PersistenceManagerException {
        // Declarations are loaded first so the complete view sees the real variable list rather
        // than a null one.
        loadExternalDataMS();
        return new HostType(this);
    }
    
    private void resetVarDecls() {
        mVarDeclMap  = new Hashtable();
        mVarList = new HostTypeVarList();
    }
    
    private boolean varDeclsNotLoaded() {
        return mVarDeclMap == null;
    }
    
    private void loadExternalDataMS() throws PersistenceManagerException {
        if (varDeclsNotLoaded()) {
            // An unsaved host type has no stored declarations, so it just gets an empty list and
            // map.
            if (getID() != null) {
                addVarDecls(VarDeclSQLOps.DEFAULT.getByHostType(getID()), 0);
            } else {
                resetVarDecls();
            }
        }
    }
    
    /**
     * Consumes the run of declarations starting at startNdx that belong to
     * this host type and returns the index just past them.
     */
    private synchronized int addVarDecls(VarDecl[] varDecls, int startNdx)
    throws PersistenceManagerException {
        // Even when already loaded, the method still walks this host type's run so the returned
        // index lets a batch caller skip past those rows; the list and map are built locally and
        // assigned together only at the end.
        boolean vdn = varDeclsNotLoaded();
        Hashtable vdm = null;
        HostTypeVarList vl = null;
        if (vdn) {
            vdm = new Hashtable();
            vl = new HostTypeVarList();
        }
        int i;
        for (i = startNdx; i < varDecls.length; i++) {
            // Stops at the first row of another host type, so rows must arrive grouped by host
            // type: for rows [A, A, B], A's call from 0 returns 2 and B's call from 2 returns 3.
            if (!varDecls[i].getHostTypeID().equals(getID())) break;
            if (vdn) {
                vdm.put(varDecls[i].getVarName(), varDecls[i].createSaveResult());
                vl.add(varDecls[i].toHostTypeVar());
            }
        }
        if (vdn) {
            mVarList = vl;
            mVarDeclMap = vdm;
        }
        return i;
    }      
    
    static void loadExternalDataMS(Vector hostTypes)
    throws PersistenceManagerException {
        int sz = hostTypes.size();
        // An empty vector needs no query.
        if (sz == 0) return;
        
        HashMap m = new HashMap();
        HostTypeIDSet idSet = new HostTypeIDSet();
        for (int i = 0; i < sz; i++) {
            HostTypeImpl ht = (HostTypeImpl)hostTypes.get(i);
            // Only host types still missing declarations join the single query; loaded ones keep
            // their current lists.
            if (ht.varDeclsNotLoaded()) {
                HostTypeID hostTypeID = ht.getID();
                m.put(hostTypeID, ht);
                idSet.add(hostTypeID);
            }
        }
        if (idSet.isEmpty()) return;
        VarDecl vd[] = VarDeclSQLOps.DEFAULT.getByHostTypes(idSet.toIDArray());
        HostTypeImpl ht;
        // i is advanced only by the value addVarDecls returns, which is one past the run belonging
        // to the host type named in row i.
        for (int i = 0; i < vd.length; ) {
            HostTypeID hostTypeID = vd[i].getHostTypeID();
            ht = (HostTypeImpl)m.get(hostTypeID);
            i = ht.addVarDecls(vd, i);
        }
        // Host types with no stored declarations start with empty lists.
        for (Object o : m.values()) {
            HostTypeImpl h = (HostTypeImpl) o;
            if (h.varDeclsNotLoaded()) h.resetVarDecls();
        }
    }
    
    private HostTypeVarList mVarList = null;
    private static final String VAR_DECL_SAVE_NAME = "VarDeclMap";
    
    HostTypeVarList getVarList() {
        // A clone is returned, so a caller's edits reach this object only through setVarList.
        return (HostTypeVarList) mVarList.clone();
    }
    
    void setVarList(HostTypeVarList mVarList) {
        // The argument is cloned, so later changes the caller makes to its list do not reach this
        // object.
        this.mVarList = (HostTypeVarList) mVarList.clone();
    }
    
    String[] getVarNames() {
        return mVarList.getVarNames();
    }
    
    String getVarValue(String varName) {
        return mVarList.getVarValue(varName);
    }

    boolean containsVarValue(String varName) {
        return mVarList.containsVarValue(varName);
    }

    /**
     * Carries the removeHostOverrides flag from save to saveMS through the generic PersistContext
     * parameter.
     */
    private static class SaveContext 
    extends PersistContext {
        boolean mRemoveHostOverrides = false;
        
        private SaveContext() {}
        
        public SaveContext(boolean removeHostOverrides) {
            mRemoveHostOverrides = removeHostOverrides;
        }
    }
    
    
    //to save a hosttype's data
    void save(boolean removeHostOverrides)
    throws HostDBException, PersistenceManagerException, RPCException {
        // Validation runs before any RPC or database work, so an invalid name, description or
        // variable stores nothing.
        validate();
        saveRPC(new SaveContext(removeHostOverrides));
    }
    
    
    
    /**
     * Validates the HostType.  Throws a <code>HostDBException</code>
     * if the object state is not valid.
     */
    void validate()
    throws HostDBException {
        HostType.validateSimpleName(getSimpleName());
        HostType.validateDescription(getDescription());
        
        /* validate the var list */
        mVarList.validate();
    }
    
    protected void saveMS(PersistContext context)
    throws PersistenceManagerException {
        // The context must be a SaveContext; any other PersistContext fails this cast.
        final boolean removeHostOverrides = ((SaveContext) context).mRemoveHostOverrides;
        transactMS(new Transaction() {
            @Override
            public Object execute()
            throws PersistenceManagerException {
                trSaveMS(removeHostOverrides);
                return null;
            }
        });
    }
    
    private void trSaveMS(boolean removeHostOverrides)
    throws PersistenceManagerException {
        /* check permissions */
        Plugin.checkWritePermissions(getSummaryView());
        
        /*
         * Case 1:
         * If this hosttype is being updated...
         */
        HostTypeID ID = getID();
        // On update, the row is locked and obsolete rows are removed before the declarations are
        // rewritten, and the bean itself is saved last.
        if (ID != null) {
            /* lock the hosttype in question */
            ID.lockForUpdateMS();
            
            /* increment update counts */
            HostSQLOps.DEFAULT.incrUpdateCountsByHostType(ID);
            
            /* Remove host overrides (if requested) and declarations
             * for deleted vars. */
            String[] varNames = getVarNames();
            if (removeHostOverrides) {
              VarOverrideSQLOps.DEFAULT.removeObsoletes(ID, varNames);
            }
            VarDeclSQLOps.DEFAULT.removeObsoletes(ID, varNames);

            /* make the stored variable orders unique */
            VarDeclSQLOps.DEFAULT.createUniqueOrders(ID);

            /* save the var decls */
            mVarDeclMap = saveVarDeclsMS(ID);

            /* save the object explicitly. */
            super.saveMS(null);

            /*
             * Otherwise, this hosttype is being created.
             */
        } else {
            /* save the object explicitly. */
            super.saveMS(null);

            /* save the var decls */
            mVarDeclMap = saveVarDeclsMS(getID());
        }
    }
    
    /**
     * Builds each VarDecl from the earlier save result stored under the same name (null for a new
     * variable), the host type ID, the variable, and its list position as the order. Requires
     * mVarDeclMap to be non-null. The returned map is new, so names removed from the list drop out
     * of it.
     */
    private Hashtable saveVarDeclsMS(HostTypeID hostTypeID)
    throws PersistenceManagerException {
        HostTypeVarList vl = mVarList;
        int sz = vl.size();
        Hashtable newmap = new Hashtable();
        
        VarDecl vd;
        HostTypeVar var;
        SaveResult sp;
        for (int i = 0; i < sz; i++) {
            var = vl.getVar(i);
            sp = (SaveResult)mVarDeclMap.get(var.getName());
            vd = new VarDecl(
                            sp,
                            hostTypeID,
                            var,
                            i);
            vd.saveMS();
            newmap.put(vd.getVarName(), vd.createSaveResult());
        }
        return newmap;
    }




    protected SaveResult createSaveResult()
    throws PersistenceManagerException {
        SaveResult sp = super.createSaveResult();
        // The declaration map travels under VAR_DECL_SAVE_NAME, and setSaveResult reads it back
        // under the same key, restoring the loaded or not-loaded state too.
        sp.setObjectAssociationResult(VAR_DECL_SAVE_NAME, mVarDeclMap);
        return sp;
    }


    protected void setSaveResult(SaveResult sp)
    throws PersistenceManagerException {
        super.setSaveResult(sp);
        mVarDeclMap = (Hashtable)sp.getObjectAssociationResult(VAR_DECL_SAVE_NAME);
    }
    

    /**
     * The copy is shallow apart from the summary view, which is cleared so the clone builds its
     * own from itself.
     */
    protected Object clone() {
        try {
        	HostTypeImpl result = (HostTypeImpl)super.clone();
            result.mSummaryView = null;
        	return result;
        } catch (CloneNotSupportedException cnse) {
            throw new InternalError();
        }   
    }
    
    
    /**
     * Clones the object data, resetting the variable declaration map
     * and clearing the plugin ID.
     *
     * @return a clone of this instance's data
     */
    protected Object getObjectDataClone() {
        // An empty map makes every variable save as a new declaration because no earlier save
        // result is found, and clearing the plugin ID makes getName return only the simple name.
        try {
        	HostTypeImpl  result  = (HostTypeImpl)super.getObjectDataClone();
                result.mVarDeclMap  = new Hashtable();
                result.setPluginID(null);

        	return result;
        } catch (CloneNotSupportedException cnse) {
            throw new InternalError();
        }
    }

}
