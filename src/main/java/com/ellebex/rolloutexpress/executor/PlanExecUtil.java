package com.ellebex.rolloutexpress.executor;

/**
 * Holds some generic constants related to the execution of a plan.
 *
 */
public class PlanExecUtil
{
   /**
    * Measured in milliseconds, so 1000 is one second.
    */
   public static final long TIMEOUT_CHECK_QUANTUM_MILLIS = 1000;
   /*
     If when acquiring locks this number of locks was tried and the acquire
     operation is still waiting for locks to be taken, a check is made to make
     sure that all waits having <= host map priority are timed out
   */
   public static final int ACQUIRE_HOST_MAP = 3;

   /**
    * Starting stepCounter when assigning counter values to steps used to map between
    * server generated Step ids and and plan executor generated stepInfo ids.
    */
   public static final int STARTING_STEPCOUNTER = 10;

   /**
    * Increment between stepCounter values assigned for mappable child steps.
    */
   public static final int STEPCOUNTER_INCREMENT = 10;

}
