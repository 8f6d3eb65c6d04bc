package com.ellebex.rolloutexpress.event.rule;

/**
 * This is the concrete implementation of a CriteriaFactory.
 *
 * @see com.ellebex.rolloutexpress.event.rule.CriteriaFactory
 */

class CriteriaFactoryImpl implements CriteriaFactory {

  public CriteriaFactoryImpl () {
  }

  /**
   * Each call builds a new Criteria that holds the given metadata by reference.
   */
  public Criteria newCriteria (CriteriaMetaData metaData) {
    return new Criteria(metaData);
  }
}
