/*
 * Rule identifier returned by RuleMetaData.getRuleID; declares nothing beyond ObjectID.
 */
package com.sun.n1.sps.model.rule;

import com.sun.n1.sps.model.ObjectID;

public interface RuleID extends ObjectID {
}
