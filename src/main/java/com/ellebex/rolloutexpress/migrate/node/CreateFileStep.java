/*
 * Upgrade step that writes text to a file resolved against a resolver, which defaults to the
 * application home, either replacing its contents or adding the text before or after what is
 * already there. The text is either fixed at construction or produced by a TextGenerator from the
 * context at the moment the step executes. Reading or writing failures are logged and reported as
 * a step failure.
 */
package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.file.CopyUtil;

import java.io.File;
import java.io.IOException;

/**
 * Creates an upgrade file and populates it with given text.
 */
public class CreateFileStep extends NodeUpgradeStep {

  public void executeStep(NodeUpgradeContext ctx)
       throws NodeUpgradeStepFailureException {

    File targetFile = getTargetFile(ctx);

    // A generator replaces mContent on every execution, so the text can depend on the context;
    // with the generator constructor mContent stays unset until this runs.
    if (mTextGenerator != null)
      mContent = mTextGenerator.generateText(ctx);

    ctx.logMessage(new ROXMessage(
	   "node.upgrade.app.CREATE_FILE_START", targetFile.getAbsolutePath()));

    try {
      String fileStr;
      // Identity comparison is enough because ConcatType has a private constructor and exactly
      // three shared instances; any value other than APPEND or PREPEND, including OVERWRITE, takes
      // the final branch.
      if (mConcatType == ConcatType.APPEND) {
	  // With existing "a\n" and content "b\n", APPEND writes "a\nb\n" and PREPEND writes "b\na\n";
	  // both read the current file first, so a read error fails the step.
	  char[] chars = CopyUtil.readText(targetFile.getAbsolutePath());
	  String oldFile = new String(chars);

	  fileStr = oldFile + mContent;
      } else if (mConcatType == ConcatType.PREPEND) {
	  char[] chars = CopyUtil.readText(targetFile.getAbsolutePath());
	  String oldFile = new String(chars);

	  fileStr = mContent + oldFile;

      } else {
	  fileStr = mContent;
      }

      char[] outChars = fileStr.toCharArray();

      // The whole file is rewritten from one in-memory string, even for APPEND and PREPEND.
      CopyUtil.writeText(outChars, targetFile.getAbsolutePath());
      ctx.logMessage(new ROXMessage(
		  "node.upgrade.app.CREATE_FILE_END",targetFile.getAbsolutePath()));
    } catch (IOException ioe) {
      // The FAIL message is logged here because the thrown exception carries only the IOException
      // and no message of its own.
      ctx.logMessage(new ROXMessage(
		    "node.upgrade.app.CREATE_FILE_FAIL",targetFile.getAbsolutePath()));
      throw new NodeUpgradeStepFailureException(ioe);
    }
  }

  /** Resolve path name to the file to be created. */
  protected File getTargetFile(NodeUpgradeContext ctx) {
    return mFileResolver.resolveFile(ctx, mFileName);
  }

  public CreateFileStep(StepConstraint inConstraint, String inFileName,
	    String inContents, ConcatType inConcatType) {
    this(inConstraint, inFileName, inContents, inConcatType, null);
  }

  public CreateFileStep(
	StepConstraint inConstraint,
	String inFileName,
	String inContents,
	ConcatType inConcatType,
	UpgradeTransformStep.FileResolver inFileResolver) {

    super(inConstraint);
    mFileName = inFileName;
    mContent  = inContents;
    // A null resolver falls back to the application home.
    mFileResolver = (inFileResolver == null) ? UpgradeTransformStep.FileResolver.ApplicationHome
				: inFileResolver;
    mConcatType = inConcatType;
  }

  public CreateFileStep(StepConstraint inConstraint,
		 String inFileName,
		 TextGenerator inTextGenerator,
		 ConcatType inConcatType,
		 UpgradeTransformStep.FileResolver   inFileResolver) {

      super(inConstraint);
      mFileName = inFileName;
      mTextGenerator = inTextGenerator;
      mFileResolver = (inFileResolver == null) ? UpgradeTransformStep.FileResolver.ApplicationHome
					       : inFileResolver;
      mConcatType   = inConcatType;
  }

  public ROXMessage getStepDescription() {
      return new ROXMessage("node.upgrade.app.CREATE_FILE_STEP", mFileName);
  }

  /**
   * Called once per execution to produce the text to write.
   */
  public interface TextGenerator {
      String generateText(NodeUpgradeContext ctx);
  }

  /**
   * Closed set of write modes: the private constructor means only PREPEND, APPEND and OVERWRITE
   * exist.
   */
  public static class ConcatType {
      private ConcatType() {}
      public final static ConcatType PREPEND   = new ConcatType();
      public final static ConcatType APPEND    = new ConcatType();
      public final static ConcatType OVERWRITE = new ConcatType();
  }
  private TextGenerator mTextGenerator;
  private String mFileName;
  private String mContent;
  private UpgradeTransformStep.FileResolver mFileResolver;
  private ConcatType mConcatType;
}
