package com.ellebex.rolloutexpress.node.upgrade;

/**
 * Returning false prunes children in pre-order only; post-order ignores it.
 */
interface UpgradeNodeVisitor
{
    /**
     *
     * Callers can stop traversing the tree by returning false
     */
    boolean visit(UpgradeNode inNode)  throws Exception;
}
