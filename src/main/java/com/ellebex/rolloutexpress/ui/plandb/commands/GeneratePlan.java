/*
 * Command that asks the plan interface held by Context for the text of a plan built from one
 * component and a chosen set of procedures, then writes that text as UTF-8 to an output stream.
 * The component id, procedure names and procedure types are set through setters before execute
 * runs. If no stream was set, execute switches to standard output. The nested help class lists all
 * three arguments as required and links the command to its description key.
 */
package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Generate a plan with just the procedures selected in the arguments.
 */
public class GeneratePlan extends SessionBase implements OutputCommand {
    /**
     * One help instance is shared by every GeneratePlan and returned by getHelp.
     */
    private static CommandHelp sHelp = new GeneratePlanHelp();

    private ComponentID mComponentID;
    private String[] mProcedureNames;
    /**
     * This must be non-null before execute runs, because execute reads its length directly.
     */
    private NamedBlockType[] mProcedureTypes;
    /**
     * This stays null until set. execute replaces a null value with System.out, so after execute
     * the getter returns a non-null stream.
     */
    private OutputStream mOutputStream;

    public GeneratePlan() {
    }

    /**
     * Set the output stream to which the plan text gets written. If none is set,
     * {@link #execute} writes to System.out.
     * @param stream stream to write plan to.
     */
    public void setOutputStream(OutputStream stream) {
        mOutputStream = stream;
    }

    /**
     * Get the output stream to which the plan text gets written.
     */
    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public ComponentID getComponentID() {
        return mComponentID;
    }

    public void setComponentID(ComponentID componentID) {
        mComponentID = componentID;
    }

    public String[] getProcedureNames() {
        return mProcedureNames;
    }

    public void setProcedureNames(String[] procedureNames) {
        mProcedureNames = procedureNames;
    }

    public NamedBlockType[] getProcedureTypes() {
        return mProcedureTypes;
    }

    public void setProcedureTypes(NamedBlockType[] procedureTypes) {
        mProcedureTypes = procedureTypes;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    public void execute() throws Exception {
        if (getOutputStream() == null) {
            // in this case, assume user wants it to go to the command line
            setOutputStream(System.out);
        }
        // The writer is flushed but never closed, so the underlying stream, including System.out,
        // stays open for its owner.
        OutputStreamWriter writer = new OutputStreamWriter(mOutputStream, "UTF-8");
        PlanInterface pe = Context.getPlanInterface();
        // Builds a type array with the same length and order. INSTALL and UNINSTALL pass through
        // and any other type becomes CONTROL; for example, [UNINSTALL, X] gives [UNINSTALL,
        // CONTROL] when X is neither. A null element throws here when equals is called on it.
        NamedBlockType[] typesArray = new NamedBlockType[mProcedureTypes.length ];
        for (int i = 0; i < mProcedureTypes.length ; i++) {
            if (mProcedureTypes[i].equals(NamedBlockType.INSTALL)) {
                typesArray[i] = NamedBlockType.INSTALL;
            } else if (mProcedureTypes[i].equals(NamedBlockType.UNINSTALL)) {
                typesArray[i] = NamedBlockType.UNINSTALL;
            } else {
                typesArray[i] = NamedBlockType.CONTROL;
            }
        }
        // The names and the mapped types are passed as two separate arrays in the order they were
        // set, and the returned text is written in one call.
        String text = pe.generatePlanText( mComponentID, mProcedureNames, typesArray);
        writer.write(text);
        // The flush pushes buffered characters to the stream. Because the writer is never closed,
        // output could otherwise stay in its buffer.
        writer.flush();
    }

    protected static class GeneratePlanHelp extends SessionBase.SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.genplan";


        private static final String MSG_COMPONENT_ID_DESC = COMMAND_PREFIX + ".COMPONENT_ID_DESC";
        private static final String MSG_PROCEDURE_NAMES_DESC = COMMAND_PREFIX + ".PROCEDURE_NAMES_DESC";
        private static final String MSG_PROCEDURE_TYPES_DESC = COMMAND_PREFIX + ".PROCEDURE_TYPES_DESC";

        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Adds the three command arguments after the ones the session base help already lists.
         * procedureNames and procedureTypes also carry the short strings pn and pt.
         */
        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();
            v.addElement(new CommandHelpBase.RequiredArgInfo("componentID", MSG_COMPONENT_ID_DESC));
            v.addElement(new CommandHelpBase.RequiredArgInfo("procedureNames", MSG_PROCEDURE_NAMES_DESC, "pn"));
            v.addElement(new CommandHelpBase.RequiredArgInfo("procedureTypes", MSG_PROCEDURE_TYPES_DESC, "pt"));
            return v;
        }

        /**
         * Links the help to GeneratePlan and its description key. The constructor is
         * package-private, so only code in this package creates one, as the static field above
         * does.
         */
        GeneratePlanHelp() {
            super(GeneratePlan.class, MSG_COMMAND_DESC);
        }

    }

}
