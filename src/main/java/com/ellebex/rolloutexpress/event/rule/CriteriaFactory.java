package com.ellebex.rolloutexpress.event.rule;

/**
 * This interface defines an object that can create and initialize a
 * com.ellebex.rolloutexpress.event.rule.Criteria object, given the necessary
 * metadata.
 */

interface CriteriaFactory {

  /**
   * Given metadata describing the state of a particular criteria, this
   * method creates an instance of a new Criteria object and initializes
   * the metadata so that the object is ready to begin use.
   *
   * @return a Criteria object.
   */
  public Criteria newCriteria (CriteriaMetaData metaData);
}
