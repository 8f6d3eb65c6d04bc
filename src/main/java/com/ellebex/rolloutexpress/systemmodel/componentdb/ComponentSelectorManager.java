/*
 * Builds and refreshes ComponentSelectors by loading the needed components into a fresh
 * ComponentCache on each call, then reading selectors or variable-settings lists out of that
 * cache. The array forms pass all refs to a single load call before use, so one cache serves every
 * selector.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class ComponentSelectorManager {

    public ComponentSelector getComponentSelector(ComponentRef compRef)
        throws PersistenceManagerException,RPCException
    {
        ComponentCache cc = new ComponentCache();
        cc.load(compRef);
        return cc.newComponentSelector(compRef);
    }

    public ComponentSelector [] getComponentSelector(ComponentRef [] compRefs)
        throws PersistenceManagerException,RPCException
    {
        ComponentCache cc = new ComponentCache();
        cc.load(compRefs);
        return cc.newComponentSelectors(compRefs);
    }

    /**
     * Refreshes the list of ComponentVariableSettings in each VariableSettingsSelector.
     */
    public void refreshVariableSettingsSelectors(ComponentSelector selector)
        throws PersistenceManagerException,RPCException
    {
        ComponentCache cc = new ComponentCache();
        cc.load(selector.getComponentRef());
        refreshSelectors(selector,cc);
    }

    /**
     * Refreshes the list of ComponentVariableSettings in each VariableSettingsSelector.
     */
    public void refreshVariableSettingsSelectors(ComponentSelector [] selectors)
        throws PersistenceManagerException,RPCException
    {
        ComponentCache cc = new ComponentCache();
        ComponentRef [] refs = new ComponentRef [selectors.length];
        // Refs are gathered in selector order so that one load call covers all of them.
        for (int i=0; i < selectors.length; i++) {
            refs[i] = selectors[i].getComponentRef();
        }
        cc.load(refs);
        for (int i=0; i < selectors.length; i++) {
            refreshSelectors(selectors[i],cc);
        }
    }

    private void refreshSelectors(ComponentSelector selector,ComponentCache cc)
    {
        // The current build's selected settings name is captured first, so the same name can be
        // selected again after setAll replaces every build's list.
        String priorSettingsName = null;

        VariableSettingsSelector currentBuild = selector.getCurrent();

        if (currentBuild != null) {
            ComponentVariableSettings settings = currentBuild.getCurrent();
            if (settings != null) {
                priorSettingsName = settings.getName();
            }
        }

        VariableSettingsSelector [] varSelectors = selector.getAll();

        for (int i=0; i < varSelectors.length; i++) {
            SummaryComponent comp = varSelectors[i].getComponent();
            // Every build, not only the current one, gets its settings list replaced from the
            // cache.
            varSelectors[i].setAll(cc.getVarSettings(comp));
        }

        // Reselection touches only the current build, and only when a name was selected before;
        // the other builds keep whatever index setAll leaves them with.
        if (priorSettingsName != null) {
            int nameNdx = currentBuild.getIndexOfName(priorSettingsName);
            currentBuild.setIndexOfCurrent(nameNdx);
        }
    }
}
