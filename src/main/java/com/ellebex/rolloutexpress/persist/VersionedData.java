/*
 * Defines what a versioned bean exposes (user id, timestamp, version number) and one shared
 * comparator that sorts such beans by timestamp, oldest first.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Comparator;
import java.util.Date;

/**
 * Interface used by PersistentBeans that have versioned data and need to
 * support being sorted.  It returns the user id, version number and
 * timestamp.
 */
public interface VersionedData
{
    UserID getUserID();

    java.util.Date getTimeStamp();

    VersionNumber getVersionNumber();
    
            
        /**
         * this implementation will help sorting returns.
         */
        public static final TimeStampComparator TIMESTAMP_COMPARATOR = new TimeStampComparator();
    
        /**
         * A null object or a null timestamp sorts before any non-null one, and two nulls compare
         * as equal.
         */
        static class TimeStampComparator implements Comparator {
        
            /**
             * The comparator holds no state, so any two instances are interchangeable.
             */
            public boolean equals(Object o) {
                return (o instanceof TimeStampComparator);
            }
        
            public int compare(Object l, Object r) {
                // An argument that isn't VersionedData throws ClassCastException here.
                VersionedData ld = (VersionedData)l;
                VersionedData rd = (VersionedData)r;
            
                if (ld == null) {
                    return (rd == null ? 0 : -1);
                } else if (rd == null) {
                    return 1;
                } else {
                    Date ltimeStamp = ld.getTimeStamp();
                    Date rtimeStamp = rd.getTimeStamp();
                
                    if (ltimeStamp == null) {
                        return (rtimeStamp == null ? 0 : -1);
                    } else if (rtimeStamp == null) {
                        return 1;
                    } else if ( ltimeStamp.equals( rtimeStamp ) ) {
                        return 0;
                    } else { 
                        // Equal times have already returned 0, so only -1 or 1 remain; for
                        // example, 1000 ms against 2000 ms gives -1.
                        return ( ltimeStamp.getTime() > rtimeStamp.getTime() ? 1 : -1 );
                    }
                }
            }
        }
            
}
