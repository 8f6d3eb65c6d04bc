/*
 * Holds the steps shared by single and batch saves, all driven by one ClassMap that supplies the
 * database, bean manager, ID factory, SQL builders and cache. Subclasses call
 * prepareToRunQueryForObject before building SQL so associated beans are stored first, then
 * addSQLStatementForObject for each bean, then objectPostUpdate once the rows are written. The
 * bean manager's persistent flag picks insert or update in every step. It is set only after the
 * write, so the SQL step and the post-write step see the same flag for a new bean.
 */
package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.PersistentBeanManagerImpl;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * This class provides functionality common to all queries that save beans.
 */
public abstract class SaveObjectQueryBase extends Query
{
    /**
     * Mapping for the saved class; every bean passed to these methods is handled with it.
     */
    private ClassMap mClassMap;


    public SaveObjectQueryBase(ClassMap inClassMap)
        throws PersistenceManagerException
    {
        super(inClassMap.getDatabase(), true);
        mClassMap = inClassMap;
    }

    /**
     * Saves each association of a new bean, or, for an existing bean, saves its
     * current associations and deletes the stored ones it no longer has.
     */
    protected void prepareToRunQueryForObject(PersistentBean inBean)
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException
    {
        // Classes without association maps need no work on related beans.
        if (mClassMap.getAssociationMaps().size() < 1) {
            return;
        }

        final boolean isUpdate =
            mClassMap.getBeanManager().isPersistent(inBean);
        if (isUpdate) {
            // The stored copy is loaded to learn which associations existed before this save.
            PersistentBean oldObject =
                retrieve(mClassMap, mClassMap.getBeanManager().getObjectID(inBean), false);
            final HashSet savedAssociationIDs = new HashSet();

            // Current associations are saved first, and each ID is collected after its save; the
            // next pass deletes only stored associations absent from that set. Example: stored A
            // and B, current B and C, so B and C are saved and A is deleted.
            forEachAssociation(inBean,
                               new Visitor() {
                public void visit(PersistentBean object)
                    throws ClassMapException,SQLException, QueryException,
                           PersistenceManagerException
                {
                    mClassMap.getBeanManager().save(object);
                    savedAssociationIDs.add
                        (mClassMap.getBeanManager().getObjectID(object));
                }
            });

            forEachAssociation(oldObject,
                               new Visitor() {
                public void visit(PersistentBean object)
                    throws ClassMapException,
                           SQLException, QueryException,
                           PersistenceManagerException
                {
                    if (!savedAssociationIDs.contains
                        (mClassMap.getBeanManager().getObjectID(object)))
                    {
                        mClassMap.getBeanManager().delete(object);
                    }
                }
            });
        }
        else {
            // A new bean has no stored associations to prune, so each association is only saved.
            forEachAssociation(inBean, new Visitor() {
                public void visit(PersistentBean object)
                    throws ClassMapException,
                           SQLException, QueryException,
                           PersistenceManagerException
                {
                    mClassMap.getBeanManager().save(object);
                }
            });
        }
    }

    protected void addSQLStatementForObject(SQLStatement stmt, PersistentBean inBean)
        throws PersistenceManagerException
    {
        if (mClassMap.getBeanManager().isPersistent(inBean)) {
            stmt.addSQLStatement (mClassMap.getUpdateSQLFor(inBean));
        }
        else {
            // A new bean gets its ID before the insert SQL is generated, so the insert carries it;
            // the persistent flag stays false until objectPostUpdate.
            ObjectID newID = mClassMap.getIDFactory().generateObjectID();
            mClassMap.getBeanManager().setObjectID(inBean, newID);
            stmt.addSQLStatement (mClassMap.getInsertSQLFor(inBean));
        }
    }

    protected void processResultSet(ResultSet inResultSet)
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException
    {
    }

    protected void objectPostUpdate(PersistentBean inBean)
        throws QueryException
    {
        // This is still false for a bean just inserted, since addSQLStatementForObject only set
        // its ID; an updated bean instead has its update count increased.
        if (mClassMap.getBeanManager().isPersistent(inBean)) {
            mClassMap.getBeanManager().incrementUpdateCount(inBean);
        }
        else {
            mClassMap.getBeanManager().setPersistent(inBean, true);
        }
        // drop any cached copy, since it could have been retrieved
        // previously with fewer fields filled in
        mClassMap.removeCacheObject(mClassMap.getBeanManager().getObjectID(inBean));
    }

    protected ClassMap getClassMap() { return mClassMap; }
    protected PersistentBeanManagerImpl getBeanManager() { return mClassMap.getBeanManager(); }
}
