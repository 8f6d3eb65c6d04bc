package com.sun.n1.sps.model.install;

import com.sun.n1.sps.model.ObjectID;

/**
 * Identifies an <code>InstalledComponent</code> instance.
 *
 *
 */
public interface InstalledComponentID
    extends ObjectID
{

}
