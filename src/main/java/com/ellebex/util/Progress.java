package com.ellebex.util;

/**
 * A utility class that will aid in calculating the value of progress
 * bars based on nested increments.  Each Progress instance maintains a
 * certain range of progress (0-100% by default).
 *
 * <p>Example usage:
 * <pre>
 * void doSomething() {
 *     Progress progress = new Progress(3);
 *     doA(progress);
 *     doB(progress);
 *     doC(progress);
 * }
 *
 * void doA(Progress pr) {
 *     Progress gradualProgress = pr.nest(1000);
 *     for (int i=0; i < 1000; i++) {
 *         someCalculation();
 *         gradualProgress.next();
 *         print(gradualProgress.getValue());
 *     }
 *     pr.next();
 * }
 * void doB(Progress pr) {
 *     // Use the same style as doA()
 * }
 * void doC(Progress pr) {
 *     // Use the same style as doA()
 * }
 * </pre>
 *
 */

public class Progress {

    /**
     * @param total total number of increments for this instance (the
     *        number of times {@link #next} may be called).
     */
    public Progress(int total) {
        mValue = 0;
        mMaximum = 100;
        // A total of zero gives an infinite increment, so the first next() makes getValue report
        // the full 100.
        mIncrement = 100.0 / (double)total;
    }

    /**
     * Extended constructor to allow a progress initialization to start at a
     * specified offset. The default constructor will always set the progress to 0
     * to start, and define a maximum of 100.
     *
     * @param value Value to start the progress meter at (instead of 0)
     * @param maximum maximum value for range of allowable progress
     * @param increment value to increment the progress meter each time <code>
     * next()</code> is invoked.
     */
    public Progress(double value, double maximum, double increment) {
        mValue = value;
        mMaximum = maximum;
        mIncrement = increment;
    }

    /**
     * Provide a Progress instance for a nested progress calculation.
     *
     * @param total total number of increments this nested calculation will
     * need.
     * @return the nested Progress instance.
     */
    public Progress nest(int total) {
        // The child spans exactly one step of this instance and does not move it; with this at 20
        // stepping by 10, nest(4) runs from 20 to 30 in steps of 2.5, and the caller still calls
        // next() here afterwards.
        return new Progress(mValue, mValue + mIncrement,
                       mIncrement / (double)total);
    }

    /**
     * Increment to the next step.
     */
    public void next() {
        // Not capped; extra calls push mValue past mMaximum, and only getValue clamps the result.
        mValue += mIncrement;
    }

    /**
     * Get the current progress value.
     *
     * @return the current progress amount.
     */
    public double getValue() {
        // trim off any floating point fuzz.
        return Math.min(mValue, mMaximum);
    }

    private double mValue;
    private double mMaximum;
    private double mIncrement;

};
