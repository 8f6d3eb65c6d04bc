package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Command that writes the XML of one component to an output stream.
 */
public class ComponentCheckout
    extends SessionBase
    implements OutputCommand
{
    private static CommandHelp sHelp     = new ComponentCheckoutHelp();

    private OutputStream mOutputStream;
    private Component    mComp;


    /**
     *  Creates a <code>ComponentCheckout</code> instance
     */
    public ComponentCheckout()
    {
    }

    /**
     *  Sets the OutputStream to which the XML for this Component will be written
     */
    public void setOutputStream(OutputStream out)
    {
        mOutputStream = out;
    }

    /**
     *  Returns the OutputStream to which the XML for this Component will be
     *  written.
     */
    public OutputStream getOutputStream()
    {
        return mOutputStream;
    }

    /**
     *  Returns the component to check out
     */
    public Component getComp() {
        return mComp;
    }

    /**
     *  Sets the component
     */
    public void setComp(Component comp) {
        mComp = comp;
    }

    /**
     *  Return the help for this command.
     */
    public CommandHelp getHelp()
    {
        return sHelp;
    }

    /**
     *  Writes the component's XML to the output stream, defaulting to
     *  System.out.
     */
    public void execute()
        throws Exception
    {
        // The default is stored in the field, so getOutputStream returns System.out after execute.
        // This command never closes either stream.
        if (getOutputStream() == null) {
            setOutputStream(System.out);
        }

        // setComp must have been called first; a null component throws NullPointerException here.
        getComp().writeToXML(getOutputStream());
    }

    /**
     * Class descibing the help for this command.
     */

    protected static class ComponentCheckoutHelp extends SessionBaseHelp
    {
        /**
         * Unlike the other commands, this prefix has no trailing dot. The dot is at the start of
         * each suffix instead, which gives keys like "KEY:ui.cdb.c.co.COMPONENT_DESC".
         */
        private static final String COMMAND_PREFIX
            = "KEY:ui.cdb.c.co";

        private static final String MSG_COMPONENT_DESC
            = COMMAND_PREFIX + ".COMPONENT_DESC";

        private static final String MSG_COMMAND_DESC
            = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();

            map.addElement(new RequiredArgInfo("comp",
                                               MSG_COMPONENT_DESC,
                                               "comp"));

            return map;
        }

        ComponentCheckoutHelp() //  constructor
        {
            super(ComponentCheckout.class, MSG_COMMAND_DESC);
        }

    }
}
