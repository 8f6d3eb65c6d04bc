package com.ellebex.rolloutexpress.difference;

/**
 * A subclass of DifferencePath that has no extra information
 * and is used for reporting differences in the machine to
 * machine differencing.
 */
public class MMDifferencePath extends DifferencePath {}
