package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.node.NodeUtils;

import java.io.File;

/**
 * Base for steps that read a named source file and write a named destination file. Each
 * FileResolver decides which directory its name is relative to.
 */
public abstract class UpgradeTransformStep extends NodeUpgradeStep {
  private String mSourceFileName;
  private String mDestinationFileName;
  private FileResolver mSourceFileResolver;
  private FileResolver mDestinationFileResolver;

  protected File getSourceFile(NodeUpgradeContext ctx) {
    return mSourceFileResolver.resolveFile(ctx, mSourceFileName);
  }

  protected File getDestinationFile(NodeUpgradeContext ctx) {
    return mDestinationFileResolver.resolveFile(ctx, mDestinationFileName);
  }

  /**
   * Maps a file name to a File under one of the context's directories. The resolvers keep no
   * state, so the shared instances can be used by any step.
   */
  abstract public static class FileResolver {
    public static final FileResolver UpgradeTemp = new FileResolver() {
      public File resolveFile(NodeUpgradeContext ctx, String inName) {
        return new File(ctx.getUpgradeTempFilesDir(), inName);
      }
    };

    public static final FileResolver UpgradeBackupBase = new FileResolver() {
      public File resolveFile(NodeUpgradeContext ctx, String inName) {
        return new File(ctx.getUpgradeBackupBaseDir(), inName);
      }
    };

    /**
     * Prefers a copy under the platform-specific subdirectory of the upgrade temp directory. If
     * that file does not exist, it falls back to the plain upgrade temp directory, and the
     * fallback is returned without checking that it exists.
     */
    public static final FileResolver PlatformUpgradeTemp = new FileResolver() {
      public File resolveFile(NodeUpgradeContext ctx, String inName) {
        // first check for the platform specific upgrade temp
        File file = new File(
            new File(ctx.getUpgradeTempFilesDir(), NodeUtils.getNativeSubDir()), inName);
        if(file.exists()) {
          return file;
        }

        // if not found, then check for the non-platform upgrade temp
        return UpgradeTemp.resolveFile(ctx, inName);
      }
    };

    /**
     * Same lookup as PlatformUpgradeTemp, but the specific subdirectory is chosen by both platform
     * and architecture.
     */
    public static final FileResolver PlatformAndArchUpgradeTemp = new FileResolver() {
      public File resolveFile(NodeUpgradeContext ctx, String inName) {
        // first check for the platform+arch specific upgrade temp
        String archDir = NodeUtils.getNativeArchSubDir();
        File file = new File(
            new File(ctx.getUpgradeTempFilesDir(), archDir == null ? "" : archDir), inName);
        if(archDir != null && file.exists()) {
          return file;
        }

        // if not found, then check for the non-platform upgrade temp
        return UpgradeTemp.resolveFile(ctx, inName);
      }
    };


    public static final FileResolver ApplicationHome = new FileResolver() {
      public File resolveFile(NodeUpgradeContext ctx, String inName) {
        return new File(ctx.getApplicationHomeDir(), inName);
      }
    };

    public abstract File resolveFile(NodeUpgradeContext ctx, String inName);

  }

  protected String getSourceFileName() {
    return mSourceFileName;
  }

  protected String getDestinationFileName() {
    return mDestinationFileName;
  }

  /**
   * Instantiate new transform step.  Default source file resolver
   * is FileResolver.UpgradeTemp.  Default destination file
   * resolver is FileResolver.ApplicationHome.
   *
   * @param inSourceFileName source filename.
   * @param inDestinationFileName destination filename.
   */
  protected UpgradeTransformStep(StepConstraint inStepConstraint, String inSourceFileName, String inDestinationFileName) {
    this(inStepConstraint, inSourceFileName, inDestinationFileName, null, null);
  }

  /**
   * Instantiate new transform step.
   *
   * @param inSourceFileName source filename.
   * @param inDestinationFileName destination filename.
   * @param inSourceFileResolver source file resolver
   * @param inDestinationFileResolver destination file resolver
   */
  protected UpgradeTransformStep(StepConstraint inStepConstraint, String inSourceFileName, String inDestinationFileName, FileResolver inSourceFileResolver, FileResolver inDestinationFileResolver) {
    super(inStepConstraint);
    mSourceFileName = inSourceFileName;
    mDestinationFileName = inDestinationFileName;

    // Null resolvers select the defaults, so callers can pass null for either one.
    mSourceFileResolver = inSourceFileResolver != null ? inSourceFileResolver : FileResolver.UpgradeTemp;
    mDestinationFileResolver = inDestinationFileResolver != null ? inDestinationFileResolver : FileResolver.ApplicationHome;
  }
}
