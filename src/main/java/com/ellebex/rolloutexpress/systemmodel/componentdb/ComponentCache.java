package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.util.Hashtable;
import java.util.Vector;

/**
 *  A Component cache.
 *  Stores ComponentRefs that have been fully expanded.
 *
 *  <p>
 *  Note: this class uses a Vector to store the multiple ComponentRef
 *  versions.
 *
 *
 */
class ComponentCache implements Messages {
    /**
     *  Hashtable<VersionlessRef, Vector<SummaryComponent>>
     */
    private Hashtable mCompVersions = new Hashtable();


    /**
     *  Hashtable<ComponentID, Vector<ComponentVariableSettings>>
     */
    private Hashtable mVars = new Hashtable();


    private void add(SummaryComponent comp) {
        // Keyed by the unversioned ref, so every version of one path and name lands in the same
        // Vector. Nothing stops the same component from being appended twice.
        getCompVersions(toNoVersionRef(comp)).add (comp);
    }

    /**
     *  @param compRef non-nil, must be unversioned
     */
    private Vector getCompVersions(ComponentRef compRef) {
        // A miss stores a new empty Vector. After that, containsKey reports the ref as present,
        // and load() will not fetch it again.
        Vector results = (Vector) mCompVersions.get (compRef);
        if (results == null) {
            results = new Vector();
            mCompVersions.put (compRef, results);
        }
        return results;
    }

    private void add(ComponentVariableSettings vs) {
        ComponentID compID = vs.getComponent().getID();
        getVars (compID).add (vs);
    }

    /**
     *  @param compID non-nil
     */
    private Vector getVars(ComponentID compID) {
        // A miss stores a new empty Vector, as getCompVersions does, so a component with no
        // settings still gets an entry.
        Vector vars = (Vector) mVars.get (compID);
        if (vars == null) {
            vars = new Vector();
            mVars.put (compID, vars);
        }
        return vars;
    }


    private static final ComponentVariableSettings[] EMPTY_VARS
        = new ComponentVariableSettings[0];

    /**
     *  Get the known var settings for a component.
     */
    public ComponentVariableSettings [] getVarSettings(SummaryComponent comp) {
        // A component with no loaded settings yields an empty array, never null.
        Vector vars = getVars (comp.getID());
        return (ComponentVariableSettings[]) vars.toArray (EMPTY_VARS);
    }

    /**
     *  Get a VariableSettingsSelector for a component.
     */
    public VariableSettingsSelector newVarSelector(SummaryComponent comp) {
        return new VariableSettingsSelector (comp, getVarSettings (comp));
    }

    /**
     *  Forces the cache to populate its local information
     *  describing the component, if it does not have the information
     *  cached.
     */
    public void load(ComponentRef compRef)
            throws PersistenceManagerException, RPCException
    {
        load (new ComponentRef [] {compRef});
    }


    /**
     * Add the the compRefs listed in the compRefList that do not
     * already exist in the cache to the cache.
     */
    public void load(ComponentRef [] compRefs)
            throws PersistenceManagerException, RPCException
    {
        Vector refs = new Vector();
        for (int i = 0; i < compRefs.length; i++) {
            // Keys are unversioned, so the ref must be stripped before the containsKey check.
            // Duplicate refs in the input are not collapsed: each one that is not yet cached goes
            // to the query.
            ComponentRef ref = toNoVersionRef (compRefs[i]);
            if (!mCompVersions.containsKey (ref))
                refs.add (ref);
        }

        loadComps ((ComponentRef[]) refs.toArray (new ComponentRef[0]));
    }


    /**
     *  Convert a given ComponentRef to its unversioned base.
     */
    private ComponentRef toNoVersionRef(ComponentRef ref) {
        // The version is set to null, so all versions of one path and name share a cache key.
        return new ComponentRef (ref.getPath(), ref.getComponentName(), null);
    }

    /**
     *  Extract the base ComponentRef version from a given Component
     *  in order to key into the cache.
     */
    private ComponentRef toNoVersionRef(SummaryComponent comp) {
        return new ComponentRef (comp.getPath(), comp.getName(), null);
    }



    /**
     *  Loads the given unversioned refs and their variable settings
     *  into the cache.
     */
    private void loadComps(ComponentRef [] refs)
            throws PersistenceManagerException, RPCException
    {
        // An empty list skips both queries.
        if (refs.length == 0)
            return;

        /*
         *  Load components.
         */
        SummaryComponent [] comps =
            MultiComponentQuery.byRefs(refs).selectSummaryView();
        addComponents (comps);

        /*
         *  Load settings.
         */
        ComponentIDSet compIDs = new ComponentIDSet();
        // Settings are queried only for components the first query actually returned.
        for (int i=0; i < comps.length; i++)
            compIDs.add (comps[i].getID());
        MultiComponentVariableSettingsQuery vsq =
            MultiComponentVariableSettingsQuery.byComps (compIDs);
        addVars (vsq.select());
    }


    private void addComponents(SummaryComponent [] arr) {
        for (int i=0; i < arr.length; i++)
            add (arr[i]);
    }

    private void addVars(ComponentVariableSettings [] arr) {
        for (int i=0; i < arr.length; i++)
            add (arr[i]);
    }

    /**
     *  Return a ComponentSelector for the given componentRef.
     */
    public ComponentSelector newComponentSelector(ComponentRef compRef) {
        ComponentRef noVersionRef = toNoVersionRef (compRef);
        // The selector keeps the caller's possibly versioned ref but gets variable selectors for
        // every cached version. An unloaded ref gets an empty array.
        return new ComponentSelector (compRef, getVarSelectors (noVersionRef));
    }

    /**
     *  Return an array of ComponentSelectors for the given componentRefs.
     */
    public ComponentSelector [] newComponentSelectors(ComponentRef[] compRefs) {
        ComponentSelector [] result = new ComponentSelector[compRefs.length];
        for (int i = 0; i < compRefs.length; i++) {
            result[i] = newComponentSelector (compRefs[i]);
        }
        return result;
    }

    /**
     * @param compRef unversioned component ref, used to key into the cache
     */
    private VariableSettingsSelector [] getVarSelectors(ComponentRef compRef) {
        Vector compVersions = mCompVersions.containsKey (compRef)
            ? getCompVersions (compRef) : new Vector();
        int len = compVersions.size();
        VariableSettingsSelector [] result = new VariableSettingsSelector[len];

        // One selector per cached version, in the order the versions were added.
        for (int i=0; i < len; i++) {
            result[i] =
                newVarSelector ( (SummaryComponent)compVersions.elementAt (i));
        }

        return result;
    }
}
