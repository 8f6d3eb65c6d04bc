package com.ellebex.rolloutexpress.ui.web.util;

import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.util.enum_.EnumFactory;

/**
 * LinkAction defines a strong-enumeration of the possible link actions
 * that can be performed in the Rollout Express user interface.
 *
 */
public class LinkAction extends com.ellebex.util.enum_.Enum {

    //---------------------------------------------------------------------
    // Nested Classes
    //---------------------------------------------------------------------

    /**
     * Factory to create instances of this enumeration type.
     */
    public static class Factory extends EnumFactory {
        /** Prevent construction by anyone other than the enclosing class */
        private Factory() {super(6);}
    }

    //---------------------------------------------------------------------
    // Members
    //---------------------------------------------------------------------

    public static final Factory FACTORY = new Factory();


    /**
     * FACTORY must be declared above these constants. Static fields initialize in textual order,
     * and the constructor passes FACTORY to super, so declaring it later would hand over null.
     */
    public static final LinkAction CHECKED_IN= new LinkAction("checkedin");
    public static final LinkAction DELETED   = new LinkAction("deleted");
    public static final LinkAction EDITED    = new LinkAction("edited");
    public static final LinkAction RENAMED   = new LinkAction("renamed");
    public static final LinkAction MOVED     = new LinkAction("moved");
    public static final LinkAction SAVED     = new LinkAction("saved");



    //---------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------
    private LinkAction(String type) {
        super(type,FACTORY);
    }


    public String getAsString() {
        // The key is "permission." followed by toString(), so each constant needs a resource entry
        // under that prefix.
        return ApplicationResources.getMessage("permission." + this.toString());
    }



}
