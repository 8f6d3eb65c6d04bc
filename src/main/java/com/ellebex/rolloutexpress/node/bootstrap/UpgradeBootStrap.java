/*
 * Adds an "upgradeCan" directory inside each upgrade directory to the versioned upgrade
 * directories the base bootstrap uses. For library lookups it goes first, so it is checked before
 * the highest version. For jar collection it goes last, because later jars overwrite same-named
 * ones in the jar table, so its jars win. It is added whether or not it exists, since missing
 * directories yield no jars and library lookups check that each file exists.
 */
package com.ellebex.rolloutexpress.node.bootstrap;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Bootstrap that also considers the upgrade candidate directories.
 */
public class UpgradeBootStrap extends BootStrap
{

  /**
   * The name of the directory holding upgrade candidates.
   */
  public static final String CANDIDATE_UPGRADE_LIB_DIR = "upgradeCan";

  protected File[] processUpgradeDirsForLibSearch(File inSearchDir,
      File[] inUpgrades)
  {
    // genDirs is null when the upgrade directory could not be listed. The candidate directory is
    // still searched in that case.
    File[] genDirs = super.processUpgradeDirsForLibSearch(inSearchDir, inUpgrades);
    LinkedList dirList;
    if (genDirs != null)
    {
      dirList = new LinkedList(Arrays.asList(genDirs));
    }
    else
    {
      dirList = new LinkedList();
    }
    // the upgrade candidates are queried first for libs
    File upgradeCandidateDir = new File(inSearchDir, CANDIDATE_UPGRADE_LIB_DIR);
    dirList.addFirst(upgradeCandidateDir);
    return (File[]) dirList.toArray(new File[dirList.size()]);
  }

  protected File[] processUpgradeDirsForJarSearch(File inUpgradeDir, File[] inUpgrades)
  {
    File[] genDirs = super.processUpgradeDirsForJarSearch(inUpgradeDir, inUpgrades);
    LinkedList dirList;
    if (genDirs != null)
    {
      dirList = new LinkedList(Arrays.asList(genDirs));
    }
    else
    {
      dirList = new LinkedList();
    }
    // last in the list, so the candidate jars win
    File upgradeCandidateDir = new File(inUpgradeDir, CANDIDATE_UPGRADE_LIB_DIR);
    dirList.addLast(upgradeCandidateDir);
    return (File[]) dirList.toArray(new File[dirList.size()]);
  }

  public static void main(String[] args)
  {
    // The constructor registers this object as the singleton, so getInstance returns the subclass
    // and its overrides apply.
    UpgradeBootStrap boot = new UpgradeBootStrap();
    boot.init(args);
    try
    {
      boot.run();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      boot.logError("Error starting " + boot.getMainClass() + " " + e);
    }
  }

}
