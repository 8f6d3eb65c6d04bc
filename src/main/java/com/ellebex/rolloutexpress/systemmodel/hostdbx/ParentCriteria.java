package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * Defines a criteria defined using parent name, which derives its
 * conditional through a GlobPattern of parent name matches.
 */
public class ParentCriteria extends AttributeCriteria {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * An IDFactory for ParentCriteria identifiers.
   */
  private static class IDFactory extends ObjectIDFactory {
    /**
     * Wraps a stored string identifier in this class's own ID type, so ParentCriteria identifiers
     * are a separate Java type from other criteria IDs.
     */
    public ObjectID newInstance(String id) {
      return new ID(id);
    }
  }

  /**
   * The identifier type for ParentCriteria.
   */
  private static class ID extends ObjectID {

    private ID() {
      super();
    }

    private ID(String id) {
      super(id);
    }

  }


  // ---- CONSTRUCTORS ------------------------------------------------------
  /**
   * Constructs a ParentCriteria.
   */
  private ParentCriteria() {

  }

  /**
   * Constructs a ParentCriteria.
   *
   * @param  compType      comparison operation of this search filter
   * @param  valuePattern  glob pattern specifying the parent
   *                       names to be used in a conditional match
   */
  public ParentCriteria(ComparisonType  compType,
                             GlobPattern valuePattern) {
    super(compType, valuePattern);
  }

  // ---- ABSTRACT METHOD IMPLEMENTATIONS -----------------------------------


  /**
   * {@inheritDoc}
   */
  public String getAttributeName() {
    return "sys.parent";
  }

  /**
   * {@inheritDoc}
   */
  ConditionalExpression getConditional(HostSQLOps hostTable) {
    // This is the database form of matches(Host). It compares the pattern against the parent
    // host's name, not its ID.
    return hostTable.getByParentHostName(getComparisonValuePattern());
  }

  /**
   * {@inheritDoc}
   */
  boolean matches(Host h) {
    // Starts false, so the early return and any failed lookup both report no match, whatever the
    // comparison type.
    boolean result = false;

    HostID parentID = h.getParentHostID();

    // a host without a parent never matches
    if (parentID == null) {
      return result;
    }

    try {
      // Fetches the parent's summary view on every call for a host with a parent. Only its name is
      // tested against the pattern.
      SummaryHost parent = parentID.getByIDQuery().selectSummaryView();
      result = matches(parent.getName());
    } catch (PersistenceManagerException pme) {
      // lookup failures are treated as no match
    } catch (RPCException rpcE) {
    }

    // Still false unless the parent lookup succeeded and its name matched.
    return result;
  }

}
