/*
 * Context type that adds no state or behavior, only passing its parent, owning engine, settings
 * and job ID to TeamContext.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.util.threads.Context;

class MMContext extends TeamContext {

    MMContext(Context            parent,
              DifferenceEngine   owner,
              DifferenceSettings settings,
              DifferenceJobID    jobID) {
        super(parent, owner, settings, jobID);
    }
}
