package com.ellebex.util.file;

import java.io.File;

/**
 * Walking up and down a file system directory.
 */
public final class Find {
  
  private Find() {
    super();
  }
  
  /**
   * Holds the visitor and the order for one walk. apply recurses once per directory level.
   */
  private static class Finder {
    Finder(Visitor inVisitor, boolean inChildrenFirst) {
      mVisitor = inVisitor;
      mChildrenFirst = inChildrenFirst;
    }

    /**
     * Paths that do not exist, including entries removed during the walk, are skipped without a
     * visit. A pruned path gets neither a visit nor a walk of its children.
     */
    void apply(File inFile, int inDepth) {
      final FileInfo finfo = new FileInfo(inFile);
      if (!finfo.exists()) {
        return;
      }
      if (mVisitor.shouldPrune(inFile, inDepth)) {
        return;
      }
      if (!mChildrenFirst) {
          mVisitor.visit(inFile, inDepth);
      }
      if (finfo.isDirectory()) {
        // listFiles returns null when the directory cannot be listed. cannotRecurse is then
        // called, and in children-first mode the directory itself is never visited.
        File[] f = inFile.listFiles();
        if (f == null) {
          mVisitor.cannotRecurse(inFile, inDepth);
          return;
        }
        // Children come in listFiles order, which is unspecified. Depth is 0 for the starting path
        // and one more per level.
        for (int i=0; i<f.length; i++) {
          apply(f[i], inDepth + 1);
        }
      }
      // Visiting after the children lets a visitor empty a directory before it handles the
      // directory itself.
      if (mChildrenFirst) {
          mVisitor.visit(inFile, inDepth);
      }
    }

    private Visitor mVisitor;
    private boolean mChildrenFirst;
  }

  /**
   * Goes through a file system directory.
   * @param inFile directory
   * @param inChildrenFirst whether to apply the visitor to all children before
   *                        applying it to the parent
   * @param inVisitor visitor
   */
  public static void find(File inFile,
                          boolean inChildrenFirst,
                          Visitor inVisitor) {
    final Finder finder = new Finder(inVisitor, inChildrenFirst);
    finder.apply(inFile, 0);
  }

  /**
   * Goes through a file system directory.
   * @param inFile directory
   * @param inChildrenFirst whether to apply the visitor to all children before
   *                        applying it to the parent
   * @param inVisitor visitor
   */
  public static void find(String inFile,
                          boolean inChildrenFirst,
                          Visitor inVisitor) {
    find(new File(inFile), inChildrenFirst, inVisitor);
  }

  /**
   * Goes through a file system directory. This call is equivalent to:
   * <pre><code>
   * find(inFile, false, inVisitor);
   * </code></pre>
   * @param inFile directory
   * @param inVisitor visitor
   */
  public static void find(File inFile,
                          Visitor inVisitor) {
    find(inFile, false, inVisitor);
  }

  /**
   * Goes through a file system directory. This call is equivalent to:
   * <pre><code>
   * find(inFile, false, inVisitor);
   * </code></pre>
   * @param inFile directory
   * @param inVisitor visitor
   */
  public static void find(String inFile,
                          Visitor inVisitor) {
    find(inFile, false, inVisitor);
  }
}
