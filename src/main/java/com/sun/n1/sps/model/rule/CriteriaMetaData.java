package com.sun.n1.sps.model.rule;

import com.sun.n1.sps.model.host.HostID;
import com.sun.n1.sps.model.host.HostSetID;

/**
 * One condition of a rule. A rule's actions are applied when all of its criteria match.
 */
public interface CriteriaMetaData {
    // task/host stuff
    String getMessagePattern();  // matches on error message
    HostID[] getHosts();
    HostSetID getHostSet();
    HostStatus getHostStatusCode();
    TaskType getTaskEventTypeCode(); // preflight/run etc.
    int[] getSeverities();          // event severity
    String[] getEventTypes();

}
