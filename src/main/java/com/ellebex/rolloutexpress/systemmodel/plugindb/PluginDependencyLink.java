package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * A link between a left side dependent plugin and a right side dependency
 * plugin.
 */
class PluginDependencyLink
    extends com.ellebex.rolloutexpress.persist.util.Link {

    /**
     * These are the two ends of the link. getParentObjectID and getChildObjectID expose them as
     * ObjectIDs to the Link base class.
     */
    private PluginID        mParentID;
    private PluginID        mChildID;    

    /**
     * Required no arg constructor.
     */
    private PluginDependencyLink() { }


///////////////////////////////////////////////////////////////////////////////
//    Object id class for links

    private static class IDFactory extends ObjectIDFactory {
        /**
         * Rebuilds a link ID from its internal string form.
         */
        public ObjectID newInstance(String inInternalID) {
            return new ID(inInternalID);
        }
    }

    /**
     * This ID type is used only for these links. Both constructors are private, so only code
     * inside this class can create one.
     */
    private static class ID extends ObjectID {
        private ID() {}
        private ID(String inInternalID) { super(inInternalID); }
    }




///////////////////////////////////////////////////////////////////////////////
//    Getters and Setters


    /** {@inheritDoc} */
    public ObjectID getParentObjectID() { return getParentID(); }


    /**
     * Obtain the <code>Plugin</code> which is
     * the parent end of this link.
     *
     * @return  the parent <code>Plugin</code>
     */
    public PluginID getParentID() { return mParentID; }


    private  void setParentID(PluginID inPluginID) {
        mParentID = inPluginID;
    }





    /** {@inheritDoc} */
    public ObjectID getChildObjectID() { return getChildID(); }


    /**
     * Obtain the <code>Plugin</code> which is
     * the child end of this link.
     *
     * @return  the child <code>Plugin</code>
     */
    public PluginID getChildID() { return mChildID; }


    private  void setChildID(PluginID inPluginID) {
        mChildID = inPluginID;
    }

}
