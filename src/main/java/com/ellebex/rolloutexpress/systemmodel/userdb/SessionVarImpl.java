package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentBean;

/**
 * Internal implementation of
 * {@link SessionVariable} objects: a name, a value and a secure flag.
 */
class SessionVarImpl extends PersistentBean {

    /*-----------------------------------------------------------------------
     * Members
     *-----------------------------------------------------------------------*/
    private String                        mName;                  // bound to column Name
    /**
     * Each field maps to the SessionVarImplTable column named in its trailing comment.
     */
    private String                        mValue;                 // bound to column Value
    private boolean                       mSecure;                // bound to column Secure

    /**
     * Each session var contains a back-reference to the varset that contains it.
     */
    private SessionVariableSet.SessionVariableSetID mVarSetID;      // bound to column VarSetID


    /**
     * ID class for {@link SessionVarImpl}.
     */
    static class SessionVarImplID extends ObjectID {

        /**
         * Constructor
         *
         */
        SessionVarImplID(String inValueString) {
            super(inValueString);
        }

        // Creates a new objectid with the correct implementation.
        public static SessionVarImplID generateID() {
            // The cast holds because IDFactory.newInstance builds only SessionVarImplID objects.
            return (SessionVarImplID) ID_FACTORY.generateObjectID();
        }

        /**
         * One factory is shared by every generateID call.
         */
        private final static IDFactory ID_FACTORY = new IDFactory();
        
        static class IDFactory extends ObjectIDFactory {

            protected ObjectID newInstance(String inString) {
                // Generated IDs are SessionVarImplID instances only because of this override, and
                // generateID's cast depends on it.
                return new SessionVarImplID(inString);
            }

        }
    }
}
