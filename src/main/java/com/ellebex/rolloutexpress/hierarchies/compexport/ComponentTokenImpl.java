/*
 * Wraps a single Component so that it can be passed as a ComponentToken and read back with
 * getComponent.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.sun.n1.sps.plugin.export.ComponentToken;

class ComponentTokenImpl
    implements ComponentToken
{
    
    private Component mComp;

    public ComponentTokenImpl(Component comp) {
        mComp = comp;
    }

    public Component getComponent() {
        return mComp;
    }

}
