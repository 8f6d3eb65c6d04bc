package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;

/**
 *  A sample worker that waits and then reports a single empty difference.
 */
public class SampleWorker
  extends TeamWorker
{
  /**
   * 120000 ms.
   */
  public static final long  DELAY = 120000L;  //  two minutes

  SampleWorker(TeamContext context, DifferenceSettings settings)
  {
    super(context, settings);
  }

  protected void runSelf()
    throws InterruptedException
  {
    reportProgress(5.0);

    // Even if the first sleep is interrupted, the finally block still waits and reports before the
    // exception propagates. The 95 progress is then skipped.
    try {
      Thread.sleep(DELAY);
    } finally {
      Thread.sleep(3000L);
      reportDifference(new DifferencePath(), new Difference(0, 0, 0));
    }

    reportProgress(95.0);
  }
}
