package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.AffectedHost;
import com.ellebex.rolloutexpress.event.AffectedTarget;
import com.ellebex.rolloutexpress.event.HostStatus;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXNotificationRule;
import com.ellebex.rolloutexpress.event.ROXTaskEvent;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.query.bean.DifferenceJobInterface;
import com.ellebex.rolloutexpress.event.query.bean.HostInterface;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentInterface;
import com.ellebex.rolloutexpress.event.query.bean.TargetInterface;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetIDSet;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.regex.RegExSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Criteria identifies what kind of data a given ROXNotificationRule is
 * interested in.
 */

class Criteria implements ROXNotificationRule {

  //
  // MESSAGES
  //

  private static final String MSG_INVALID_PATTERN =
    "event.rule.criteria.INVALID_PATTERN";
  private static final String MSG_TARGET_LOOKUP_ERROR =
    "event.rule.criteria.TARGET_LOOKUP_ERROR";
  private static final String MSG_HOST_LOOKUP_ERROR =
    "event.rule.criteria.HOST_LOOKUP_ERROR";

  /**
   * Stays null when no message pattern was given, and a null pattern lets every message match.
   */
  private RegEx                   mMessagePattern;
  private CriteriaMetaData        mMetaData;

  /**
   * Package level constructor.  This class is constructed and
   * returned by CriteriaFactory objects.
   */
  Criteria (CriteriaMetaData metaData) {
    // The metadata reference is stored as given, so later changes to it show up in the later
    // checks.
    setMetaData(metaData);
    // A null or empty pattern leaves the message filter unset. A pattern that will not parse fails
    // construction with IllegalArgumentException.
    setMessagePattern(metaData.getMessagePattern());
  }

  /**
   * Converts a given string pattern into a RegEx for later calls to
   * the match(...) method.  Updates internal state as necessary.
   */
  private void setMessagePattern (String pattern) {
    if ((pattern != null) && (pattern.length() != 0)) {

      // Wrapping in '*' makes the pattern match anywhere in the message. For example, "disk"
      // becomes "*disk*" and matches "Low disk space".
      pattern = new StringBuffer().append("*").append(pattern).append("*").
                                    toString();

      RegEx regex;
      try {
        // The pattern is lowercased here and matchesMessage lowercases the event message, so
        // message matching ignores case.
        regex = new RegEx(RegEx.createPreciseWildcard(pattern.toLowerCase()));
      } catch (RegExSyntaxException e) {
        // turn this into an unchecked exception
        String message = MessageManager.messageAsString(
                       MSG_INVALID_PATTERN,
                       new Object[] { pattern });
        // The message reports the pattern after wrapping, so the user sees "*text*" rather than
        // the raw text.
        throw new IllegalArgumentException(message);
      }

      setMessagePattern(regex);
    }
  }

  /**
   * Accessor method for the message pattern.  This pattern is an
   * internal representation of the pattern String given by the user
   * that can be used to match messages.
   *
   * @return RegEx object representing the message pattern for this
   * Criteria
   */
  private RegEx getMessagePattern () {
    return mMessagePattern;
  }

  /**
   * Accessor method for updating the message pattern.
   *
   * @param messagePattern the new pattern
   */
  private void setMessagePattern (RegEx messagePattern) {
    mMessagePattern = messagePattern;
  }

  /**
   * Accessor method for the underlying metadata being represented by
   * this object.
   * @return CriteriaMetaData object with the state of the Criteria.
   */
  private CriteriaMetaData getMetaData () {
    return mMetaData;
  }

  /**
   * Update the metadata stored internally by this object.
   */
  private void setMetaData (CriteriaMetaData metaData) {
    mMetaData = metaData;
  }

  /**
   * Called when a particular event happens within the system.  This method
   * will examine the criteria and determine if the event given is interesting
   * or not.
   *
   * @param inEvent The Event
   *
   * @return true if the event is interesting, false otherwise.
   */
  public boolean isInteresting (ROXEvent inEvent) {
    // The && chain short-circuits. The host checks, which may run target and host lookups, only
    // run once the event type, message and task type have all matched.
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("NotificationRule considering event " + inEvent, this);
    }

    // checks for a match on each predicate.  a match on all predicates
    // will be a match

    return matchesEventType(inEvent) &&
      matchesMessage(inEvent) &&
      matchesTaskType(inEvent) &&
      matchesAnyHost(inEvent) &&
      matchesSeverities(inEvent);
  }

  /**
   * Determine if this Criteria matches the event type provided.
   *
   * @param inEvent The Event
   *
   * @return true if the event's type matches this Criteria.  false otherwise
   */
  private boolean matchesEventType (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Examining EventType...", this);
    }

    // if this object has no eventtypes in it, we match.  if not, try to find
    // a match

    String[] eventTypes = getMetaData().getEventTypes();
    if (isEmpty(eventTypes)) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No EventType to match - ignoring EventType", this);
      }
      return true;
    }

    int len = eventTypes.length;
    // Matching uses the exact fully qualified class name. An event subclass does not match a rule
    // that names its superclass.
    String currentType = inEvent.getClass().getName();

    for (int i = 0; i < len; i++) {
      // if we get a match, this object is a match
      if (currentType.equals(eventTypes[i])) {
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("EventType matches", this);
        }
        return true;
      }
    }

    // if we get here, we should not have a match
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("EventType does not match", this);
    }
    return false;
  }

  /**
   * Determine if this Criteria matches the Message in the Event provided.
   *
   * @param inEvent The Event
   *
   * @return true if the event's message matches, or no message was
   * provided.  false otherwise.
   */
  private boolean matchesMessage (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Examining Message...", this);
    }

    RegEx pattern = getMessagePattern();

    // if we have no pattern, ignore the message

    if (pattern == null) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No pattern to match, ignoring message", this);
      }
      return true;
    }

    // if we do have a pattern, perform a match

    boolean matches = pattern.match(inEvent.getMessage().toLowerCase());
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Matching pattern " + pattern +
        " to " + inEvent.getMessage().toLowerCase() +
        " - " + ((matches)?"matches":"does not match"), this);
    }
    return matches;
  }

  /**
   * Determine if this Criteria matches the event in terms of the kind of run
   * the event is associated with (actual run, preflight, or unknown)
   *
   * @param inEvent The Event
   *
   * @return true if the event's run is the specified type or unknown.  If no
   * run type is specified in the criteria, this method always returns true.
   */
  private boolean matchesTaskType (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Examining RunLevel...", this);
    }

    // if no type is specified (0), ignore the type
    int type = getMetaData().getTaskEventType();
    // 0 means any run kind. 1 selects preflight runs, and any other value selects only
    // non-preflight runs.
    if (type == CriteriaMetaData.IGNORE_TASK_TYPE) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No runlevel specified to match, ignoring runlevel",
          this);
      }
      return true;
    }

    // if we have a type, but the event doesn't have a runlevel (i.e., it
    // is not a ROXTaskEvent, return true)
    if (!(inEvent instanceof ROXTaskEvent)) {
      // Events with no run kind pass this check whatever type the rule asks for.
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Event not a task-related event, ignoring runlevel", this);
      }
      return true;
    }

    // do a match; type 1 denotes a preflight run
    boolean isPreflight = (type == CriteriaMetaData.PREFLIGHT_TASK_TYPE);
    // For example, type 2 matches only events where getIsPreflight() is false.
    boolean matches = ((ROXTaskEvent) inEvent).getIsPreflight() == isPreflight;
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Matching runlevel - " + matches, this);
    }
    return matches;
  }

  /**
   * Determine if this Criteria matches the event in terms of any hosts and/or
   * hostsets.  This method will try to find a condition in which a host in this
   * criteria appears in the event or an affected target's original hosts.  If
   * no hosts or hostsets are provided in the criteria, only the host status
   * is checked.
   *
   * @param inEvent The Event
   *
   * @return true if at least one host appears in or matches the event.  If no
   * hosts are specified in the criteria, the result of the status check is
   * returned.
   */
  private boolean matchesAnyHost (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Entering matchesAnyHost with event " + inEvent, this);
    }

    // if we have no hosts and no hostsets, simply check for status
    if (ignoreHosts()) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No hosts to match, checking status", this);
      }
      // With no host filter the status filter still applies, against every host the event carries.
      return matchesHostStatus(inEvent);
    }

    // a match on either the hosts or the hostset is a match
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Matching host or hostset", this);
    }
    // The host list and the hostset are alternatives, so a match on either one is enough.
    return matchesHosts(inEvent) || matchesHostSet(inEvent);
  }

  /**
   * Returns true when neither an array of hosts nor a hostset are provided
   * in the criteria.
   */
  private boolean ignoreHosts () {
    // An empty host array counts the same as a null one.
    return isEmpty(getMetaData().getHosts()) &&
      (getMetaData().getHostSet() == null);
  }

  /**
   * A little shortcut to determine whether or not an array is empty.  Null
   * arrays are considered empty.
   *
   * @param arr - array to check
   * @return true if the array is null or has no elements
   */
  private boolean isEmpty (Object[] arr) {
    return (arr == null) || (arr.length == 0);
  }

  /**
   * Determine if the event contains a host whose status matches the
   * criteria.  If no status is provided by the criteria, then this will
   * always return true.  If the statuses provided do not match any statuses
   * the event says is applicable, then this will return false.
   *
   * @param inEvent The Event
   *
   * @return true if the criteria has no status specified, or no status
   * applicable, or an applicable status does match the criteria.  if an
   * applicable hoststatus a) exists, and b) does not match the criteria in
   * this object, then this method returns false.
   */
  private boolean matchesHostStatus (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Entering matchesHostStatus with event " + inEvent, this);
    }

    // if no status (0) is specified in the metadata, ignore the status
    int criteriaStatus = getMetaData().getHostStatus();
    // 0 means the rule has no status filter.
    if (criteriaStatus == CriteriaMetaData.IGNORE_HOST_STATUS) {

      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Ignoring status", this);
      }

      return true;
    }

    HashMap map = getAllAffectedHosts(inEvent);

    // A null map means the event has no host data or its target lookup failed. Either way the
    // status filter is skipped rather than failing the event.
    if (map == null) {

      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No status applicable to event - ignoring status", this);
      }

      return true;
    }

    HostStatus hs;
    Iterator stats = map.values().iterator();
    // One host with the wanted status is enough. Entries with a null status are skipped, so an
    // event whose only entry has a null status fails a status filter.
    while (stats.hasNext()) {
      hs = (HostStatus)stats.next();
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Matching event status " + hs +
          " to rule status " + criteriaStatus, this);
      }

      // match on the first hit
      if ((hs != null) && (hs.getStatus() == criteriaStatus)) {
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Status matches", this);
        }
        return true;
      }
    }
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("No status match found", this);
    }

    // if we get here, we had no match
    return false;
  }

  /**
   * This is the primary method for a generic event to get information about
   * the hosts and their statuses in terms of this class.  A host and status
   * will be stored in the HostStatus class and returned in a map based on the
   * HostStatus's host id.  If a complex event is examined that returns an
   * array of HostStatus objects, then each HostStatus object is flattened into
   * the map based on its HostID.  Duplicate HostStatuses by host id will be
   * collapsed into a single entry.  This method should always be used to get
   * an entire set of data related to the hosts in an event.  For a quick
   * test, use the eventContainsHost method.
   *
   * @param inEvent Event to distill the host data from
   *
   * @return a map whose keys are HostIDs and values are HostStatus objects.
   * If the event is not a host-related event, or the target lookup fails,
   * the map will be null.
   *
   * @see com.ellebex.rolloutexpress.event.rule.Criteria#eventContainsHost
   * @see com.ellebex.rolloutexpress.event.HostStatus
   */
  private HashMap getAllAffectedHosts (ROXEvent inEvent) {

    // Stays null for events that are none of the three host-carrying kinds. The checks run in
    // order, so an event that is both AffectedHost and AffectedTarget is read as AffectedHost.
    HashMap result = null;

    if (inEvent instanceof AffectedHost) {
      HostStatus[] hs = ((AffectedHost)inEvent).getAllAffectedHosts();
      result = new HashMap();
      for (int i = 0; i < hs.length; i++) {
        // If a host appears twice, the later HostStatus replaces the earlier one. This differs
        // from the target path, which keeps the greater status.
        result.put(hs[i].getHostID(), hs[i]);
      }
    } else if (inEvent instanceof AffectedTarget) {
      // Targets are resolved to their initial hosts.
      result = getAllAffectedHosts((AffectedTarget)inEvent, TargetType.INITIAL);
    } else if (inEvent instanceof HostInterface) {
      result = new HashMap();
      // The host is recorded with a null status, meaning it is present but has no status to
      // compare.
      result.put(((HostInterface)inEvent).getHostID(), null);
    }

    return result;
  }

  /**
   * This is a private helper method responsible for querying targets for their
   * appropriate host id and status, then building a map of host statuses as
   * a result.  This method is used primarily when an AffectedTarget is
   * examined in getAllAffectedHosts.
   *
   * @param at the affected targets to distill the host data from
   * @param targetType which of the target's hosts to use
   *
   * @return a map whose keys are HostIDs and values are HostStatus objects.
   * if the target lookup fails, the map will be null
   *
   * @see com.ellebex.rolloutexpress.event.rule.Criteria#eventContainsHost
   * @see com.ellebex.rolloutexpress.event.rule.Criteria#getAllAffectedHosts
   * @see com.ellebex.rolloutexpress.event.HostStatus
   */
  private HashMap getAllAffectedHosts (AffectedTarget at, TargetType targetType) {

    HashMap hostStatusMap = null;

    try {
      // get the AffectedTargets and pull out their TargetIDs
      TargetStatus[] tsa = at.getAllAffectedTargets();
      TargetIDSet idSet = new TargetIDSet();
      for (int i = 0; i < tsa.length; i++) {
        idSet.add(tsa[i].getTargetID());
      }

      // get the SummaryTarget objects from the IDs, then build up a map from
      // targetid -> target
      SummaryTarget[] targets = idSet.getByIDsQuery().selectSummaryView();
      // Indexing by target ID lets the second pass find each TargetStatus's SummaryTarget without
      // another query.
      HashMap targetMap = new HashMap();

      for (int i = 0; i < targets.length; i++) {
        targetMap.put(targets[i].getID(), targets[i]);
      }

      // roll 'round again, and store up a list of HostStatus objects
      hostStatusMap = new HashMap();
      TargetStatus ts;
      SummaryTarget t;
      for (int i = 0; i < tsa.length; i++) {
        // get the original TargetStatus object, then find its corresponding
        // SummaryTarget object so we can get the host id.
        ts = tsa[i];
        t = (SummaryTarget)targetMap.get(ts.getTargetID());
        HostID hostID = t.getHostID(targetType);

        // see if we have the same hostid in the map.  if we dont, then
        // create the HostStatus object and store it.
        HostStatus hs = (HostStatus)hostStatusMap.get(hostID);

        if (hs == null) {
          hs = new HostStatus(hostID, ts.getStatus());
          hostStatusMap.put(hostID, hs);
        } else if (hs.getStatus() < ts.getStatus()) {
          // if the new host has a "greater" status, take the greater status
          // as the status of the host in the HostStatusMap
          hs.setStatus(ts.getStatus());
        }
      }
    }
    catch (CommandException e) {
      // If the lookup fails before the map is created, null is returned and callers skip the
      // status check.
      if (Logger.isWarnEnabled(this)) {
        Logger.warn(MessageManager.messageAsString(MSG_TARGET_LOOKUP_ERROR), e, this);
      }
    }

    return hostStatusMap;
  }

  /**
   * Determine if the event has a host that matches a host in this criteria.  If
   * no hosts are provided, then this method will always return false.  If the
   * status of the host in the event does not match the status in the criteria,
   * only then will this object return false.
   *
   * @param inEvent The Event
   *
   * @return true if the event contains at least one host whose status matches
   * the criteria.  If the status matches, or there is no status in the event,
   * or there is no status in the criteria, then this evaluates to true.
   */
  private boolean matchesHosts (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Entering matchesHosts with " + inEvent, this);
    }

    // if there are no hosts provided in the criteria, this will always
    // return false
    HostID[] hosts = getMetaData().getHosts();
    // Only null is tested here. An empty array runs the loop zero times and returns false.
    if (hosts == null) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No hosts are specified for this criteria - no match",
                     this);
      }

      return false;
    }

    if (Logger.isDebugEnabled(this)) {
      Logger.debug(hosts.length +
                   " hosts are specified for this criteria", this);
    }

    // first get all the hoststatuses in the event
    HashMap hostStatusMap = getAllAffectedHosts(inEvent);

    int len = hosts.length;
    for (int i = 0; i < len; i++) {

      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Examining host status for host " + hosts[i] +
                     " to see if the event matches", this);
      }

      // see if the host exists in the event.  if it dont, then we can
      // continue on.  if it does, check the host status.  if the host was
      // in the event and no status was found for the host, this is a match
      if (eventContainsHost(inEvent, hosts[i])) {

        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Event does contain host " + hosts[i], this);
        }

        // With no status data, host presence alone is a match.
        if (hostStatusMap == null) {

          if (Logger.isDebugEnabled(this)) {
            Logger.debug("No host status specified - it's a match", this);
          }

          return true;
        } else {

          HostStatus match = (HostStatus)hostStatusMap.get(hosts[i]);

          // if we matched the status, it's a match.  also if we did not have
          // a status for the host in the first place, then we match.
          if ((match == null) || matchesStatus(match)) {

            if (Logger.isDebugEnabled(this)) {
              Logger.debug("Matching host status or host status not applicable" +
                           " - it's a match", this);
            }

            return true;
          }
        }

      }

    }

    // if we're here, no match
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("No host match found", this);
    }

    return false;
  }

  /**
   * Gets all the hosts referenced by the given event, whether directly, via
   * affected targets or hosts, via difference settings, or via the target
   * of an installed component.
   *
   * @param inEvent Event to distill the host data from
   *
   * @return the HostIDs found in the event.  If the event is not a
   * host-related object, null is returned
   *
   * @see com.ellebex.rolloutexpress.event.rule.Criteria#eventContainsHost
   */
  private HostID[] distillHostsFromEvent (ROXEvent inEvent) {

    // nice shortcut - if it's a host interface, we can just pull the
    // hostid that way and return it

    if (inEvent instanceof HostInterface) {
      // A null host ID falls through to the later checks instead of returning.
      HostID host = ((HostInterface)inEvent).getHostID();
      if (host != null) {
        return new HostID[] { host };
      }
    }

    // just like the HostInterface shortcut above

    if (inEvent instanceof TargetInterface) {
      HostID host = ((TargetInterface)inEvent).getHostID();
      if (host != null) {
        return new HostID[] { host };
      }
    }

    // if it's an affected target, collect the hostids of all the affected
    // targets

    if (inEvent instanceof AffectedTarget) {
      AffectedTarget target = (AffectedTarget)inEvent;

      try {
        // A lookup failure here is logged and falls through to the later checks, which may still
        // find hosts or end in null.
        TargetStatus[] statuses = target.getAllAffectedTargets();
        LinkedList hosts = new LinkedList();
        for (int i = 0; i < statuses.length; i++) {
          hosts.add(statuses[i].getHostID());
        }

        // The typed empty array makes toArray return HostID[] so the cast holds.
        return (HostID[])hosts.toArray(new HostID[0]);
      } catch (PlanExecutionException e) {
        if (Logger.isWarnEnabled(this)) {
          Logger.warn(MessageManager.messageAsString(MSG_TARGET_LOOKUP_ERROR),
                      e, this);
        }
      }
    }

    // get hosts from affectedhosts

    if (inEvent instanceof AffectedHost) {
      AffectedHost host = (AffectedHost)inEvent;
      HostStatus[] statuses = host.getAllAffectedHosts();
      LinkedList hosts = new LinkedList();
      for (int i = 0; i < statuses.length; i++) {
        hosts.add(statuses[i].getHostID());
      }

      return (HostID[])hosts.toArray(new HostID[0]);
    }

    // get hosts from differencejob

    if (inEvent instanceof DifferenceJobInterface) {
      DifferenceSettings ds =
        ((DifferenceJobInterface)inEvent).getDifferenceSettings();
      if (ds != null) {
        // Difference jobs involve two hosts, the source and the destination.
        return (new HostID[] {
          new HostID(ds.getSrcHostID()),
          new HostID(ds.getDstHostID()) });
      }
    }

    // get hosts from installed component

    if (inEvent instanceof InstalledComponentInterface) {
      TargetID targetID = ((InstalledComponentInterface)inEvent).getTargetID();

      try {
        SummaryTarget target = targetID.getByIDQuery().selectSummaryView();
        // Uses the target's initial host, like the INITIAL lookup in getAllAffectedHosts.
        return new HostID[] { target.getInitialHostID() };
      } catch (Exception e) {
        if (Logger.isWarnEnabled(this)) {
          Logger.warn(MessageManager.messageAsString(MSG_TARGET_LOOKUP_ERROR),
                      e, this);
        }
        // Any failure, checked or unchecked, is logged and treated as an event without hosts.
        return null;
      }
    }

    // the event apparently isn't host-related - return null and let the caller
    // do as it wishes

    return null;
  }

  /**
   * Determine if the event contains the given host.
   *
   * @param inEvent Event to distill the host data from
   * @param inHost the host to look for
   *
   * @return if the event contains targets/hosts, and one of those hosts
   * matches inHost, then this method returns true.
   *
   * @see com.ellebex.rolloutexpress.event.rule.Criteria#distillHostsFromEvent
   */
  private boolean eventContainsHost (ROXEvent inEvent, HostID inHost) {

    HostID[] eventHostID = distillHostsFromEvent(inEvent);

    // An event with no host data never contains a configured host.
    if (eventHostID == null) {
      return false;
    }

    // for each hostid from the event, compare it against the input host and
    // return true if one of them is equal

    for (int i = 0; i < eventHostID.length; i++) {
      if (eventHostID[i].equals(inHost)) {
        return true;
      }
    }

    return false;
  }

  /***
   * Determine if the HostStatus has a status matching the status specified in
   * this criteria.  If no status is specified in the criteria, then always
   * return true.
   *
   * @return true if the status of the hoststatus matches the status in this
   * criteria or the criteria has no status at all.  false otherwise, or if
   * the hoststatus is null.
   */
  private boolean matchesStatus (HostStatus hs) {

    // A null status never matches, even when the rule sets no status.
    if (hs == null) {
      return false;
    }

    int criteriaStatus = getMetaData().getHostStatus();

    // 0 means any status is accepted.
    if (criteriaStatus == CriteriaMetaData.IGNORE_HOST_STATUS) {
      return true;
    }

    return criteriaStatus == hs.getStatus();
  }

  /**
   * Returns true if the event has a host contained in the criteria's hostset
   * whose status matches the criteria or has no status.
   */
  private boolean matchesHostSet (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Entering matchesHostSet for event " + inEvent, this);
    }

    HostSetID hostSetID = getMetaData().getHostSet();

    if (hostSetID == null) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No hostset specified in the criteria - no match", this);
      }

      return false;
    }

    HostID[] hostID = distillHostsFromEvent(inEvent);

    // An event with no host data cannot match a hostset.
    if (hostID == null) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("The event yielded no hosts - no match", this);
      }

      return false;
    }

    try {
      // The status map is built once, before the hostset membership loop.
      HashMap hostStatusMap = getAllAffectedHosts(inEvent);
      for (int i = 0; i < hostID.length; i++) {
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Matching host " + hostID[i] + " to event", this);
        }

        // Hosts outside the hostset are skipped. The first member whose status fits, or has no
        // status, is a match.
        if (hostSetID.contains(hostID[i])) {

          if (Logger.isDebugEnabled(this)) {
            Logger.debug("Hostset contains host, matching status", this);
          }

          if (hostStatusMap == null) {

            if (Logger.isDebugEnabled(this)) {
              Logger.debug("No status specified - it's a match", this);
            }

            return true;
          }

          HostStatus status = (HostStatus)hostStatusMap.get(hostID[i]);
          // A member host with no map entry matches without a status check, the same rule
          // matchesHosts uses.
          if ((status == null) || matchesStatus(status)) {

            if (Logger.isDebugEnabled(this)) {
              Logger.debug("Either status matches or no status for the host" +
                           " - it's a match", this);
            }

            return true;
          }
        }
      }
    } catch (PersistenceManagerException e) {
      // A lookup failure during the membership checks ends the search with no match.
      if (Logger.isWarnEnabled(this)) {
        Logger.warn(MessageManager.messageAsString(MSG_HOST_LOOKUP_ERROR), e, this);
      }
    } catch (RPCException e) {
      if (Logger.isWarnEnabled(this)) {
        Logger.warn(MessageManager.messageAsString(MSG_HOST_LOOKUP_ERROR), e, this);
      }
    }

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("No hostset match found", this);
    }

    return false;
  }

  /**
   * Determine if the event matches one of the severities in this Criteria.
   * If no severities are provided, we match all events, regardless of
   * severity.
   *
   * @param inEvent The Event
   *
   * @return true if the severities in the Criteria contain the severity of
   * the event, or no severities are given.
   */
  private boolean matchesSeverities (ROXEvent inEvent) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Entering matchesSeverities with event " + inEvent, this);
    }

    int[] eventSeverity = getMetaData().getSeverities();
    // A null or empty severity list accepts every severity.
    if ((eventSeverity == null) || (eventSeverity.length == 0)) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("No severities to match, ignoring severities", this);
      }

      return true;
    }

    int len = eventSeverity.length;
    // Severities are compared for exact equality, not as a threshold. For example, rule severities
    // {3} do not match an event of severity 4.
    int currentSeverity = inEvent.getSeverity();

    for (int i = 0; i < len; i++) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Matching rule severity " + eventSeverity[i] +
                     " to event severity " + currentSeverity, this);
      }
      // if we get a match, this object is a match
      if (currentSeverity == eventSeverity[i]) {
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Severity matches", this);
        }

        return true;
      }
    }

    // if we get here, we should not have a match
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("No severity match found", this);
    }

    return false;
  }
}
