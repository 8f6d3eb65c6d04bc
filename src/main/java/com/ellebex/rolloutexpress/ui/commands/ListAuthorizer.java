package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.Authorizer;
import com.ellebex.rolloutexpress.ui.CommandWrapper;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * ListAuthorizer handles authorization of <code>Command</code>s based
 * on lists of allow/deny clauses.
 *
 * The "order" attribute of the configuration node selects the mode.
 * With "allow,deny" a command must match an allow clause and no deny
 * clause.  Otherwise ("deny,allow", the default) a command is allowed
 * if it matches an allow clause or no deny clause.
 *
 * Child elements named "allow" add allow clauses, all other child
 * elements add deny clauses.  Each clause is a
 * <code>REAuthorizerClause</code>.
 */

public class ListAuthorizer
  implements Authorizer
{
  //***************************************************************************
  // Constants
  //***************************************************************************
  private static final String ELEM_ALLOW = "allow";
  private static final String ELEM_DENY = "deny";

  private static final String ATTR_ORDER = "order";
  private static final String VAL_TYPE_DENYALLOW = "deny,allow"; 
  private static final String VAL_TYPE_ALLOWDENY = "allow,deny";

  //***************************************************************************
  // Variables
  //***************************************************************************
  private boolean mAllowDeny = false;
  private Vector mAllow = new Vector();
  private Vector mDeny = new Vector();

  //***************************************************************************
  // Constructions
  //***************************************************************************
  public ListAuthorizer(Node entry)
  {
    //flags
    Node order = entry.getAttributes().getNamedItem(ATTR_ORDER);
    if (order != null) {
      // Only the exact value "allow,deny" selects that mode; "deny,allow", "Allow,Deny" or "allow,
      // deny" all fall back to deny,allow. Without the attribute, deny,allow stays in force.
      setAllowDeny(VAL_TYPE_ALLOWDENY.equals(order.getNodeValue()));
    }

    //clauses
    DOMElementEnumeration e = new DOMElementEnumeration(entry);
    while (e.hasMoreElements()) {
      Node node = (Node)e.nextElement();
      // The clause is built before the element name is checked, so every child element must parse
      // as an REAuthorizerClause.
      ListAuthorizerClause c = new REAuthorizerClause(node);
      // Only elements named exactly "allow" become allow clauses; every other name, not just
      // "deny", becomes a deny clause.
      if (ELEM_ALLOW.equals(node.getNodeName())) {
        addAllow(c);
      } else {
        addDeny(c);
      }
    }
  }

  public ListAuthorizer()
  {
  }

  //***************************************************************************
  // Public APIs
  //***************************************************************************
  public void setAllowDeny(boolean allowDeny)
  {
    mAllowDeny = allowDeny;
  }
  
  public boolean getAllowDeny()
  {
    return mAllowDeny;
  }

  private boolean checkMatch(Vector list, CommandWrapper wrapper)
  {
    Enumeration e = list.elements();
    while (e.hasMoreElements()) {
      ListAuthorizerClause c = (ListAuthorizerClause)e.nextElement();
      // The first match ends the scan, so clause order within a list does not change the outcome.
      if (c.matches(wrapper)) {
        return true;
      }
    }

    return false;
  }

  private boolean checkAllowMatch(CommandWrapper wrapper)
  {
    return checkMatch(mAllow, wrapper);
  }

  private boolean checkDenyMatch(CommandWrapper wrapper)
  {
    return checkMatch(mDeny, wrapper);
  }

  public void addAllow(ListAuthorizerClause c)
  {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Adding allow '"+c+"'", this);
    }
    mAllow.addElement(c);
  }

  public void addDeny(ListAuthorizerClause c)
  {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Adding deny '"+c+"'", this);
    }
    mDeny.addElement(c);
  }

  public void authorize(CommandWrapper wrapped)
  {
    boolean allow = false;
    if (getAllowDeny()) {
      // allow,deny mode: with no allow clauses, every command is refused.
      allow = checkAllowMatch(wrapped) && !checkDenyMatch(wrapped);
    } else {
      // deny,allow mode: an allow match overrides any deny match, and with no deny clauses every
      // command passes.
      allow = checkAllowMatch(wrapped) || !checkDenyMatch(wrapped);
    }

    if (!allow) {
      //throw exception
      PackageInfo.throwCommandNotAllowed(wrapped.getName());
    }
  }
}
