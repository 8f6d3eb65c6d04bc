package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;

import java.io.InputStream;

/**
 *  Utility methods for reading/writing components from different
 *  sources.
 *
 *
 */
public class ComponentIO {

    /**
     *  Reads a Component from the given XML stream and saves it as a new
     *  version. If a component with the same path and name already exists,
     *  its latest version is updated from the read content before saving.
     *
     */
    public Component createNewVersionFrom(InputStream in, ComponentSaveContext ctx, boolean parents)
            throws RPCException, PersistenceManagerException
    {
        Component comp = new Component();

        // The stream is parsed first to learn the path and name used to find an existing
        // component.
        comp.readFromXML (in, parents);

        try
        {
            // A null version selects the latest version.
            Component latest =
                SingleComponentQuery.byName (comp.getPath(), comp.getName(),
                    null).select();

            //
            // just got latest version, now need to normalize
            //
            latest.readFromXML (comp.writeToXML());
            comp = latest;
        } catch (NoResultsFoundException nrfe)
        {
        }

        if (ctx != null) {
            // The context is cloned so the caller's context is not modified by setLatestVersion.
            ctx = (ComponentSaveContext)ctx.clone();
            ctx.setLatestVersion (comp);
        }

        comp.save (ctx);
        return comp;
    }
}
