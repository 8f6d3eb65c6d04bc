/*
 * Deletes a resolved file or directory tree between start and end log messages. The path is
 * resolved against the application home unless another FileResolver is given.
 */
package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.node.NodeUtils;

import java.io.File;

public class RemoveFileStep extends NodeUpgradeStep {
  private String mFileName;
  private UpgradeTransformStep.FileResolver mFileResolver;

  public void executeStep(NodeUpgradeContext ctx) throws NodeUpgradeStepFailureException {
    File removeFile = getRemoveFile(ctx);

    String fileName = removeFile.getAbsolutePath();
    ctx.logMessage(new ROXMessage(
        "node.upgrade.app.REMOVE_FILE_START", fileName));
    if(removeFile.isDirectory()) {
      // Contents are removed first because File.delete fails on a non-empty directory.
      NodeUtils.deleteAllFiles(removeFile);
    }
    // The boolean result is ignored, so a missing file or a failed delete still logs the end
    // message and throws nothing.
    removeFile.delete();
    ctx.logMessage(new ROXMessage(
        "node.upgrade.app.REMOVE_FILE_END", fileName));
  }

  /**
   * Subclasses can override this to choose a different path.
   */
  protected File getRemoveFile(NodeUpgradeContext ctx) {
    return mFileResolver.resolveFile(ctx, mFileName);
  }

  public RemoveFileStep(StepConstraint inStepConstraint, String inFile) {
    this(inStepConstraint, inFile, null);
  }

  public RemoveFileStep(StepConstraint inStepConstraint, String inFile, UpgradeTransformStep.FileResolver inSrcFileResolver) {
    super(inStepConstraint);
    mFileName = inFile;
    mFileResolver = inSrcFileResolver != null ? inSrcFileResolver : UpgradeTransformStep.FileResolver.ApplicationHome;
  }

  public ROXMessage getStepDescription() {
    return new ROXMessage("node.upgrade.app.REMOVE_FILE_STEP", mFileName);
  }
}
