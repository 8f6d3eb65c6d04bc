package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * Steps which require a component to be identified to which to apply.
 */
public interface ComponentStep extends InstallBlockStep, UninstallBlockStep {
   
}
