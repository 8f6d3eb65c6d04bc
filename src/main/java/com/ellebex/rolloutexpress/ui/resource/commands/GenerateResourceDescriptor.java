/*
 * Looks up a component by ID, takes its local resource, and writes that resource's descriptor as
 * XML to an output stream. The caller sets the ID, and optionally the stream, before calling
 * execute. If no stream was set, standard output is used. The nested help class declares a single
 * required ID argument and builds its message keys from one shared prefix.
 */
package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.checkInJob.ResourceDescriptor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;
import java.util.Vector;

public class GenerateResourceDescriptor extends SessionBase 
    implements OutputCommand
{
    /**
     * One help instance is shared by every command instance and returned from getHelp.
     */
    private static CommandHelp sHelp = 
        new GenerateResourceDescriptorHelp();
    private OutputStream mOutputStream;
    private ComponentID mComponentID;

    public void setID(ComponentID inID) { 
        mComponentID = inID; 
    }

    public ComponentID getID() { 
        return mComponentID;
    }

    public void setOutputStream(OutputStream stream) {
        mOutputStream = stream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public CommandHelp getHelp() { 
        return sHelp; 
    }

    public void execute()
        throws Exception
    {
        if (getOutputStream() == null) {
            // write XML to console by default
            setOutputStream(System.out);
        }
        // mComponentID must be set before execute; a null ID fails here with a
        // NullPointerException before anything is written.
        Component comp = 
            mComponentID.getByIDQuery().select();
        RsrcInfo resourceInfo = 
            comp.getLocalResource();
        // throwNoResource always throws an EllebexException carrying the component ID, so the
        // descriptor lookup below only runs with a non-null resourceInfo.
        if (resourceInfo == null)
            PackageInfo.throwNoResource(mComponentID.toString());

        ResourceDescriptor rd = 
            ResourceDescriptor.getResourceDescriptor(resourceInfo.getResourceID());
        // The stream is written but not closed here, so a defaulted System.out stays usable after
        // the command finishes.
        rd.writeToXML(getOutputStream());
    }

    protected static class GenerateResourceDescriptorHelp 
        extends SessionBase.SessionBaseHelp
    {
        private static final String COMMAND_PREFIX = "KEY:ui.cdb.rsrc.gd";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";
        private static final String MSG_ID_DESC = COMMAND_PREFIX + ".ID_DESC";

        /**
         * Appends the required "ID" argument after whatever arguments the base session help
         * already lists.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(new CommandHelpBase.RequiredArgInfo("ID", 
                                               MSG_ID_DESC));
            return map;
        }

        GenerateResourceDescriptorHelp() {
            super(GenerateResourceDescriptor.class, MSG_COMMAND_DESC);
        }
    }
}
