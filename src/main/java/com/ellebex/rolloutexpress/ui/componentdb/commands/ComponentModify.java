package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDescriptor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelectorList;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Builds a new component from the descriptor of an existing one, applying any label, description
 * and resource-version overrides, and saves it against the latest existing version with the same
 * path and name.
 */
public class ComponentModify extends SessionBase {

    // the help instance for this command
    private static CommandHelp sHelp = new ComponentModifyHelp();

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Construct the command with default values.
     */
    public ComponentModify() {
    }

    //-------------------------------------------------------------------------
    // Public Methods for Arguments
    //-------------------------------------------------------------------------

    /**
     * {@summary Sets the ID of the component to modify.}
     *
     * @param comp <span class='req'>(Required)</span> ID of the component to
     * modify.
     */
    public void setComponent( ComponentID comp ) {
        mComp = comp;
    }

    /**
     * @return <code>component</code>
     */
    public ComponentID getComponent() {
        return mComp;
    }

    /**
     * {@summary Sets the label for the modified component.}
     *
     * @param label <span class='opt'>(Optional)</span> New label for the
     * component.  If omitted, the label will not be modified.
     */
    public void setLabel( String label ) {
        mLabel = label;
    }

    /**
     * @return <code>label</code>
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * {@summary Sets the description of this component.}
     *
     * @param description <span class='opt'>(Optional)</span> Description of the
     * component.  If omitted, the description will not be modified.
     */
    public void setDescription( String description ) {
        mDescription = description;
    }

    /**
     * @return <code>description</code>
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * {@summary Sets the resource versions of this component.}
     *
     * @param resourceVersions <span class='opt'>(Optional)</span> A list of new
     * resource versions.  If omitted, the latest version of each resource
     * will be used.
     *
     * <p>The versions may be set to a version number or to one of the following
     * symbolic values:<ul>
     * <li> <code>#</code> - use the recommended version of each
     * resource
     * <li> <code>+</code> - use the default version of each resource
     * <li> <code>-</code> - use the latest version of each resource
     * </ul>
     */
    public void setResourceVersions( String[] resourceVersions ) {
        mResourceVersions = resourceVersions;
    }

    /**
     * @return <code>resourceVersions</code>
     */
    public String[] getResourceVersions() {
        return mResourceVersions;
    }

    /**
     * {@summary Sets if the previous version of the component should be
     * hidden.}
     *
     * @param hidePrevious <span class='opt'>(Optional)</span>
     * @default true
     */
    public void setHidePrevious( boolean hidePrevious ) {
        mHidePrevious = hidePrevious;
    }

    /**
     * @return <code>hidePrevious</code>
     */
    public boolean getHidePrevious() {
        return mHidePrevious;
    }

    //-------------------------------------------------------------------------
    // Protected methods for Results
    //-------------------------------------------------------------------------

    /**
     * {@summary Sets the result object returned from this command.}
     */
    protected void setResult( Component result ) {
        mResult = result;
    }

    /**
     * @return <code>result</code>
     */
    public Component getResult() {
        return mResult;
    }

    //-------------------------------------------------------------------------
    // Implementation of CommandHelpFor
    //-------------------------------------------------------------------------

    /**
     * {@summary Get the help instance for this command.}
     *
     * @return The help instance for this command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    //-------------------------------------------------------------------------
    // Implementation of SessionCommand
    //-------------------------------------------------------------------------

    /**
     * {@summary Execute the command.}
     *
     * @exception Exception Any type of error during execution is possible,
     * since commands can make use of the API, including applicability rules.
     */
    public void execute() throws Exception {
        // Load and fill out the component descriptor
        ComponentDescriptor cd = ComponentDescriptor.create(getComponent());
        // A null label or description means "leave unchanged". An empty string is not null, so it
        // is applied.
        if( getLabel() != null ) {
            cd.setLabel( getLabel() );
        }
        if( getDescription() != null ) {
            cd.setDescription ( getDescription() );
        }
        // Process the resource versionings
        if( cd.isSimpleComponent() ) {
            if( getResourceVersions() != null ) {
                throw PackageInfo.throwResourceVersionsNotRequired();
            }
        }
        else {
            // Grab all resource selectors
            ResourceSelectorList rs = cd.getResourceSelectors();
            // Check lengths
            if( (getResourceVersions() != null) &&
                    (rs.size() != getResourceVersions().length) ) {
                PackageInfo.throwIllegalNumberOfResources( rs.size() );
            }
            // Process the version array (if we got one)
            String[] rvs = getResourceVersions();
            // With no array, every selector resolves to its latest version, the same as passing
            // "-" for each.
            for( int i = 0; i < rs.size(); i++ ) {
                ResourceSelector rsi = rs.getSelector( i );
                int index;
                if( rvs == null ) {
                    index = rsi.getIndexOfLatest();
                }
                else {
                    // The three symbols must match exactly. Anything else, including an empty
                    // string, is parsed as a VersionNumber.
                    if( rvs[i].equals("#" ) ) {
                        index = rsi.getIndexOfRecommended();
                    }
                    else if( rvs[i].equals("-" ) ) {
                        index = rsi.getIndexOfLatest();
                    }
                    else if( rvs[i].equals("+" ) ) {
                        index = rsi.getIndexOfDefault();
                    }
                    else {
                        VersionNumber v = new VersionNumber( rvs[i] );
                        index = rsi.getIndexOfVersion( v );
                    }
                }
                // -1 marks a version the selector cannot resolve. The error reports the position i
                // and the selector's name.
                if( index == -1 ) {
                    PackageInfo.throwCannotResolveResource( i, rsi.getName() );
                }
                // Read-only selectors are still resolved and checked above, but they keep their
                // current index.
                if( ! rsi.isReadOnly() ) {
                    rsi.setIndexOfCurrent( index );
                }
            }
        }
        // Save the updated component
        Component comp = cd.generateComponent();
        ComponentSaveContext ctx = new ComponentSaveContext();
        SummaryComponent latestComponent;
        // The summary of the existing component with this path and name becomes the latest version
        // recorded in the save context.
        try {
            // Find the latest existing version
            SingleComponentQuery scq = SingleComponentQuery.byName(
                comp.getPath(), comp.getName(), null );
            latestComponent = scq.selectSummaryView();
        }
        catch( NoResultsFoundException ex ) {
            // can't find it, so just pass ourself!
            latestComponent = comp;
        }
        ctx.setLatestVersion( latestComponent );
        // Passes hidePrevious through, which defaults to true.
        ctx.setHideLatest( mHidePrevious );
        ctx.setImportSettings( true );
        comp.save( ctx );
        // The result is set only after a successful save. If anything above throws, it keeps its
        // earlier value.
        setResult( comp );
    }

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    // argument values
    private ComponentID              mComp;
    private String                   mLabel;
    private String                   mDescription;
    /**
     * null means no override, so every selector takes its latest version.
     */
    private String[]                 mResourceVersions = null;
    // result value
    private Component                mResult;
    private boolean mHidePrevious = true;

    //-------------------------------------------------------------------------
    // Command Help
    //-------------------------------------------------------------------------

    /**
     * The <code>CommandHelp</code> class for <code>ComponentModify</code>.
     */
    protected static class ComponentModifyHelp
        extends SessionBase.SessionBaseHelp
    {

        //---------------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------------

        /**
         * {@summary Construct the command help.}
         */
        ComponentModifyHelp() {
            // Builds the same key as MSG_COMMAND_DESC: "KEY:ui.cdb.c.mod.COMMAND_DESC".
            super( ComponentModify.class, COMMAND_PREFIX + ".COMMAND_DESC" );
        }

        //---------------------------------------------------------------------
        // Methods from CommandHelp
        //---------------------------------------------------------------------

        /**
         * Calculate all of the argument descriptions used by this command.
         */
        protected Vector getArgumentMap() {
            // start with superclass's args
            Vector map = super.getArgumentMap();
            // populate with the rest of the args
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "component", MSG_COMP_DESC, "comp" ) );
            // Each argument name matches a setter on the command, for example "label" for
            // setLabel.
            map.addElement( new CommandHelpBase.OptionalArgInfo(
                "label", MSG_LABEL_DESC ) );
            map.addElement( new CommandHelpBase.OptionalArgInfo(
                "description", MSG_DESCRIPTION_DESC, "desc" ) );
            map.addElement( new CommandHelpBase.OptionalArgInfo(
                "resourceVersions", MSG_RESOURCEVERSIONS_DESC, "rva" ) );
            map.addElement( new CommandHelpBase.OptionalArgInfo(
                "hidePrevious", MSG_HIDEPREV_DESC, "hidePrev" ) );
            return map;
        }

        /**
         * Calculate all of the result descriptions use by this command.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            // "result" matches the getResult property.
            return new CommandHelpBase.ResultInfo( "result", MSG_RESULT_DESC );
        }

        //---------------------------------------------------------------------
        // Message Keys
        //---------------------------------------------------------------------

        private static final String COMMAND_PREFIX =
            "KEY:ui.cdb.c.mod";

        /**
         * Keys join the prefix with a dot, for example "KEY:ui.cdb.c.mod.COMP_DESC".
         */
        private static final String MSG_COMP_DESC =
            COMMAND_PREFIX + ".COMP_DESC";
        private static final String MSG_LABEL_DESC =
            COMMAND_PREFIX + ".LABEL_DESC";
        private static final String MSG_DESCRIPTION_DESC =
            COMMAND_PREFIX + ".DESCRIPTION_DESC";
        private static final String MSG_RESOURCEVERSIONS_DESC =
            COMMAND_PREFIX + ".RESOURCEVERSIONS_DESC";
        private static final String MSG_HIDEPREV_DESC =
            COMMAND_PREFIX + ".HIDEPREV_DESC";

        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";
    }
}
