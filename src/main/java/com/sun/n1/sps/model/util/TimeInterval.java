/*
 * Describes a time interval by an indefinite flag, a numeric value and an integer type.
 */
package com.sun.n1.sps.model.util;

public interface TimeInterval {

    public boolean isIndefinite();

    public double getValue();

    public int getType();

}
