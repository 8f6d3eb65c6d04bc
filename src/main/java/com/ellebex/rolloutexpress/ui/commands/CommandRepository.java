package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.CommandWrapper;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * CommandRepository maintains a set of <code>CommandWrapper</code>
 * objects, looked up by name or short name.
 */
public class
CommandRepository
{
  //***************************************************************************
  // Variables
  //***************************************************************************
  private Hashtable mEntries = new Hashtable();

  /**
   * Create a new <code>CommandRepository</code> from the given XML
   * description.
   */
  public
  CommandRepository(Node node)
  {
    DOMElementEnumeration e = new DOMElementEnumeration(node);
    while (e.hasMoreElements()) {
      addCommandWrapper(new RepositoryEntry(e.nextElement()));
    }
  }

  public
  CommandRepository()
  {
  }

  //***************************************************************************
  // Public APIs
  //***************************************************************************
  /**
   * Add the given CommandWrapper.  The <code>CommandWrapper</code> is
   * added for both name and short name.
   */
  public void
  addCommandWrapper(CommandWrapper wrapper)
  {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Adding '"+wrapper.getName()+"'", this);
    }
    // Names and shorthands share one table, so a shorthand equal to another command's name
    // replaces that entry; the later put wins. Hashtable rejects null keys.
    mEntries.put(wrapper.getName(), wrapper);
    if (wrapper.getShorthand() != null) {
      mEntries.put(wrapper.getShorthand(), wrapper);
    }
  }

  /**
   * Get the <code>CommandWrapper</code> with the given name or short
   * name.  If the <code>CommandWrapper</code> is not found, then a
   * new one is created with the given name.
   */
  public CommandWrapper
  getCommandWrapper(String name)
  {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Asked for '"+name+"'", this);
    }
    CommandWrapper wrapper = (CommandWrapper)mEntries.get(name);
    if (wrapper != null) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Found '"+wrapper.getName()+"'", this);
      }
      return wrapper;
    }
    //not found, so create and cache new one
    wrapper = new RepositoryEntry(name);
    // Unknown names are cached too, so every lookup succeeds and repeated lookups return the same
    // entry.
    addCommandWrapper(wrapper);
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Created '"+wrapper+"'", this);
    }
    return wrapper;
  }

  /**
   * Returns the names and short names of all commands matching the
   * given wildcard pattern.
   */
  public String[]
  getMatchingNames(String pattern)
  {
    // Keys include both names and shorthands, so a command with a shorthand can appear twice; the
    // order follows Hashtable enumeration and is not sorted.
    Vector v = new Vector();
    RegEx re = REUtil.compileWildcard(pattern);
    Enumeration e = mEntries.keys();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      if (re.match(name)) {
        v.addElement(name);
      }
    }

    return (String[])CollectionUtil.mapClass(v, String[].class);
  }

}
