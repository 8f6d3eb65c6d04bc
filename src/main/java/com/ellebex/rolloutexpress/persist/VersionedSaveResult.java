/*
 * Snapshot of a bean's versioning fields (root ID, timestamp, version number and saving user) held
 * next to the base SaveResult data. VersionedPersistentBean.createSaveResult builds one from the
 * bean, and setSaveResult copies the same four fields back onto a bean. Any field added here must
 * be handled in both places.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

public class VersionedSaveResult extends SaveResult
    {

       /**
        * Default constructor.
        **/
       protected VersionedSaveResult()
                    {
                     super();
                    }

        protected VersionedSaveResult(VersionedPersistentBean bean)
        {
            super(bean);
            init(bean);
        }


       protected VersionedSaveResult(VersionedPersistentBean bean, boolean loadAssociations)
                                        throws PersistenceManagerException
        {
            super(bean, loadAssociations);
            init(bean);
        }

        /**
         * Runs after the base constructor; the timestamp read here is already a copy, because the
         * bean's getTimeStamp clones it.
         */
        private void init(VersionedPersistentBean bean) {
            setRootObjectID(bean.getRootObjectID());
            setTimeStamp(bean.getTimeStamp());
            setVersionNumber(bean.getVersionNumber());
            setUserID(bean.getUserID());
        }

        public ObjectID getRootObjectID()
        {
            return mRootID;
        }

        private void setRootObjectID(ObjectID rootID)
        {
            mRootID = rootID;
        }

        /**
         * Returns the stored Date itself rather than a copy, and the bean's setSaveResult stores
         * it without cloning. Changing it alters both.
         */
        public Date getTimeStamp(){
              return mTimeStamp;
        }

        private void setTimeStamp(Date timestamp){
            mTimeStamp = timestamp;
        }


        public UserID getUserID()
        {
            return mUserID;
        }

        private void setUserID(UserID userID)
        {
            mUserID = userID;
        }

        public VersionNumber getVersionNumber(){
            return mVersionNumber;
        }

        private void setVersionNumber(VersionNumber versionNumber)
        {
            mVersionNumber = versionNumber;
        }


        private ObjectID mRootID;
        private Date mTimeStamp;
        private UserID mUserID;
        private VersionNumber mVersionNumber;

}
