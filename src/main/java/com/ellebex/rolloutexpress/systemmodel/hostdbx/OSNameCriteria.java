package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * Defines a criteria defined using OS Name, which derives its
 * conditional through a GlobPattern of host OS Name matches.
 */
public class OSNameCriteria extends AttributeCriteria {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * An IDFactory for OSNameCriteria identifiers.
   */
  private static class IDFactory extends ObjectIDFactory {
    /**
     * Wraps a stored string identifier in this class's own ID type, so OSNameCriteria identifiers
     * are a separate Java type from other criteria IDs.
     */
    public ObjectID newInstance(String id) {
      return new ID(id);
    }
  }

  /**
   * The identifier type for OSNameCriteria.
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
   * Constructs a OSNameCriteria.
   */
  private OSNameCriteria() {

  }

  /**
   * Constructs a OSNameCriteria.
   * 
   * @param  compType      comparison operation of this search filter
   * @param  valuePattern  glob pattern specifying the OS
   *                       Names to be used in a conditional match
   */
  public OSNameCriteria(ComparisonType compType,
                             GlobPattern        valuePattern) {
    super(compType, valuePattern);
  }


  // ---- ABSTRACT METHOD IMPLEMENTATIONS -----------------------------------

  /**
   * {@inheritDoc}
   */
  public String getAttributeName() {
    // This is the attribute key for OS name. It is distinct from "sys.OSArch" and "sys.OSVersion"
    // used by the sibling criteria.
    return "sys.OS";
  }

  /**
   * {@inheritDoc}
   */
  ConditionalExpression getConditional(HostSQLOps hostTable) {
    // This is the database form of matches(Host). It applies the same comparison pattern through
    // the host table's OS name condition.
    return hostTable.getByOSName(getComparisonValuePattern());
  }

  /**
   * {@inheritDoc}
   */
  boolean matches(Host h) {
    MachineInfo mi = h.getMachineInfo();
    // A host without machine info never matches, whatever the comparison type.
    return (mi != null) && matches(mi.getOSName());
  }
  
}
