/*
 * Compares two files by running the platform's configured diff command on them and reporting the
 * command output as one difference. The constructor fixes the native subsystem and the difference
 * type once per differencing state. Each apply call then builds the command line, runs it, and
 * passes the result to the state's reporter, which may still filter or drop it.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

import java.io.File;

/** 
 * Differencer for checking platform-specific files.
 *
 *  
 */
class PlatformDifferencer
{
  private DifferenceState            mState;
  private NativePlatformIntegration  mPlatform;
  private int                        mType;

  PlatformDifferencer(DifferenceState state)
    throws DifferenceException
  {
    try {
      mState = state;
      mPlatform = mState.getAgent().getNativeSubsystem();
      // The type records what kind of output the configured command produces: DIFF_DIFF when the
      // subsystem says it emits diff-style output, otherwise DIFF_FC.
      mType = mPlatform.getConfigDiffIsDiffOut() ? Difference.DIFF_DIFF : Difference.DIFF_FC;
    } catch(EllebexException ex) {
      throw PackageInfo.createPlatformInit(ex);
    }
  }

  /**
   * Failures are reported as errors rather than thrown, so one failing pair does not stop the run.
   * The configured command is joined directly to the first quoted path, so it must end with its
   * own separator.
   */
  void apply(File src, File dst, DifferencePath path)
  {
    try {
      mState.getReporter().reportDifference(path,
                                            new Difference(mType,
                                                           mPlatform.
                                                           getNativeInterface().
                                                           execNative(mPlatform.
                                                                      getConfigShellDiffCommand() +
                                                                      quotePath(src.
                                                                                getAbsolutePath()) +
                                                                      " " +
                                                                      quotePath(dst.
                                                                                getAbsolutePath())).
                                                           getOutput(), null));
    } catch(EllebexException ex) {
      mState.getReporter().reportError(PackageInfo.createPlatformDiff(path, ex));
    }
  }

  private static String quotePath(String path)
  {
    // The command runs through Util.parseCommandLine, not a shell, and only double quotes group
    // an argument there.
    return "\"" + path + "\"";
  }
}
