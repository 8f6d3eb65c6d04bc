/*
 * A typed object ID for generated variable settings. An ID is built from a string or produced by a
 * factory subclass whose newInstance creates this type. Each ID can build a query that loads its
 * single settings object. Deleting one finds no dependent objects.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class GeneratedVariableSettingsID extends ObjectID {

    private GeneratedVariableSettingsID() {
    }

    public GeneratedVariableSettingsID(String sID) {
        super(sID);
    }

    public static GeneratedVariableSettingsID
            generateGeneratedVariableSettingsID() {
        // The cast relies on the factory producing instances of this class, which
        // IDFactory.newInstance does.
        return (GeneratedVariableSettingsID) ID_FACTORY.generateObjectID();
    }

    private static final IDFactory ID_FACTORY = new IDFactory();
    public static class IDFactory extends ObjectIDFactory {
        protected ObjectID newInstance(String inID) {
            return new GeneratedVariableSettingsID(inID);
        }
    }

    public SingleGeneratedVariableSettingsQuery getByIDQuery() {
        return new SingleGeneratedVariableSettingsQuery(this);
    }

    public void findDependentObjects(
            DeleteSessionContext inContext,
            DeleteSessionDependentContainer inDependentContainer,
            DeleteSessionDependentContainer inPostDependentContainer)
            throws PersistenceManagerException {
        // nothing to do
    }
}
