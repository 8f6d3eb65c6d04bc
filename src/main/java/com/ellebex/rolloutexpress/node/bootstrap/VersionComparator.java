/*
 * Orders files by their names read as dotted numeric versions: INSTANCE sorts ascending and
 * INVERSE_INSTANCE descending. Each name is split on dots into ints, which are compared position
 * by position.
 */
package com.ellebex.rolloutexpress.node.bootstrap;

import java.io.File;
import java.util.Comparator;
import java.util.StringTokenizer;

public class VersionComparator implements Comparator
{
  public static final VersionComparator INSTANCE = new VersionComparator(false);
  public static final VersionComparator INVERSE_INSTANCE = new VersionComparator(true);

  private boolean mInverse;

  protected VersionComparator(boolean isInverse)
  {
    mInverse = isInverse;
  }

  public int compare(Object o1, Object o2)
  {
    return compareVersion(((File) o1).getName(), ((File) o2).getName());
  }

  public int compareVersion(String v1, String v2)
  {
    int value = compareVersionArrays(parseVersion(v1), parseVersion(v2));
    if (mInverse)
      value = 0 - value;
    return value;
  }

  /**
   * For example, "1.2" against "1.10" compares 2 with 10 and gives -8, so 1.2 sorts first. "1.2"
   * against "1.2.0" runs out of a1 and returns 2-3, so the shorter one sorts first.
   */
  private static int compareVersionArrays(int[] a1, int[] a2)
  {
    for (int i = 0; i < a1.length; i++)
    {
      if (i >= a2.length)
        return 1;
      if (a1[i] != a2[i])
        return a1[i] - a2[i];
    }
    return a1.length - a2.length;
  }

  private static int[] parseVersion(String version)
  {
    StringTokenizer strTok = new StringTokenizer(version, ".");
    int[] returnVal = new int[strTok.countTokens()];
    int i = 0;
    while (strTok.hasMoreTokens())
    {
      try
      {
        returnVal[i] = Integer.parseInt(strTok.nextToken());
      }
      catch (NumberFormatException e)
      {
        // Non-numeric or overflowing segments count as 0. Empty segments such as in "1..2" are
        // skipped by the tokenizer.
        returnVal[i] = 0;
      }
      i++;
    }
    return returnVal;
  }
}
