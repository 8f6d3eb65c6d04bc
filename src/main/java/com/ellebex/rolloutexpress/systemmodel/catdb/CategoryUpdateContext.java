package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Applies custom logic for category update operations.
 */
public class CategoryUpdateContext implements RPCSerializable {

  /**
   * @see #getCategories
   */
  private CategoryIDSet mCategories;
  /**
   * @see #getAllVersions
   */
  private boolean mAllVersions;
  /**
   * @see #getReplaceExisting
   */
  private boolean mReplaceExisting;

  /**
   * Partial implementation of DTO pattern - no-arg constructor.  
   */
  public CategoryUpdateContext() {
  }
  
  /**
   * Constructs a category update context with the specified set of 
   * categories to add to system components.
   */
  public CategoryUpdateContext(CategoryIDSet cats) {
    // Only the categories are set; allVersions and replaceExisting stay false until set
    // explicitly.
    setCategories(cats);
  }
  
  /**
   * Gets the categories to add to the arbitrary list of system components.
   */
  public CategoryIDSet getCategories() {
    // Null when built with the no-arg constructor and never set.
    return mCategories;
  }
  
  public void setCategories(CategoryIDSet categories) {
    mCategories = categories;
  }
  
  /**
   * Gets whether to add categories to all versions of a task, or to just
   * the specified version of a task.
   */
  public boolean getAllVersions() {
    return mAllVersions;
  }
  
  public void setAllVersions(boolean allVersions) {
    // Defaults to false, meaning only the specified version of a task is updated.
    mAllVersions = allVersions;
  }
  
  /**
   * Gets whether the existing list of categories against a component is
   * to be replaced by the specified list.
   */
  public boolean getReplaceExisting() {
    return mReplaceExisting;
  }
  
  public void setReplaceExisting(boolean replaceExisting) {
    // Defaults to false, meaning the given categories are added rather than replacing the current
    // list.
    mReplaceExisting = replaceExisting;
  }
  
}
