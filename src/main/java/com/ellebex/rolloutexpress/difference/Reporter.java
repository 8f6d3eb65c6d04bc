package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.logger.Logger;

import java.util.HashSet;

/**
 *  The default Sink for difference data during generation. The main functions
 *  of the Reporter are to filter out ignored paths and to strip out
 *  duplicates.
 *
 *  
 */
public class Reporter
  implements Sink
{
  //  The state information relating to the differencing run.
  private DifferenceState  mState;

  //  The set of differences that have already been logged.
  private HashSet  mReported = new HashSet();

  /**
   *  Assemble a new Reporter for the specified differencing state.
   *
   *  @param  state  the state information relating to the current differencing
   *                 run.
   */
  Reporter(DifferenceState state) {
    mState = state;
  }

  /**
   *  Report the specified difference at the specified path. This difference
   *  may be passed to the Sink returned by
   *  DifferenceState.getRawSink(). If it has already been reported
   *  during this session, the new difference will be thrown away.
   *
   *  @param  d  the difference to be reported.
   *  @param  path  the path at which the difference occurs.
   */
  public void reportDifference(DifferencePath path, Difference d)
  {
    // The filter runs before the duplicate check, so ignored differences are never recorded in
    // mReported.
    if(mState.getFilter().match(path)) {
      if(Logger.isDebugEnabled(this)) {
        Logger.debug("Ignoring difference at '" + path + "': " + d, this);
      }
      return;
    }
    // Duplicate detection depends on ContextualDifference equality over the path and difference
    // pair.
    ContextualDifference cd = new ContextualDifference(path, d);

    // mReported only grows, so each distinct difference reaches the raw sink at most once per
    // Reporter.
    if(mReported.contains(cd)) {
      if(Logger.isDebugEnabled(this)) {
        Logger.debug("Blocking difference at '" + path + "': " + d, this);
      }
    } else {
      mReported.add(cd);
      mState.getRawSink().reportDifference(path, d);
    }
  }

  /**
   *  Report the specified error having to do with generating differences. This
   *  error is passed to the Sink returned by
   *  DifferenceState.getRawSink().
   *
   *  @param  ex  the error to be reported.
   */
  public void reportError(Exception ex)
  {
    // Errors bypass the filter and are not deduplicated.
    mState.getRawSink().reportError(ex);
  }
}
