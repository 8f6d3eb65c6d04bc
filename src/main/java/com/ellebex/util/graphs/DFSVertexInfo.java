/*
 * Holds the depth-first result for one vertex. Its color comes from the timestamps rather than
 * being stored: white while both are 0, gray once discovered but unfinished, black once finished.
 * The setters are package-private and are filled in by DFS.
 */
package com.ellebex.util.graphs;

public class DFSVertexInfo
{
  private DVertex     mVertex;
  private int         mDiscoveryTime;
  private DFSVertexInfo mParentVertex;
  private DEdge       mParentEdge;
  private int         mFinishTime;

  DFSVertexInfo(DVertex vertex)
  {
    mVertex         = vertex;
  }

  public DVertex getVertex()
  {
    return mVertex;
  }

  public boolean isWhite()
  {
    // This works because DFS timestamps start at 1, never 0.
    return getDiscoveryTime() == 0;
  }
  
  public boolean isGray()
  {
    return !isWhite() && getFinishTime() == 0;
  }
  
  /**
   * Finishing implies an earlier discovery, so a nonzero finish time alone marks black.
   */
  public boolean isBlack()
  {
    return getFinishTime() != 0;
  }
  
  public int getDiscoveryTime()
  {
    return mDiscoveryTime;
  }

  void setDiscoveryTime(int discoveryTime)
  {
    mDiscoveryTime = discoveryTime;
  }

  public int getFinishTime()
  {
    return mFinishTime;
  }

  void setFinishTime(int finishTime)
  {
    mFinishTime = finishTime;
  }
  
  public DFSVertexInfo getParentVertex()
  {
    return mParentVertex;
  }

  void setParentVertex(DFSVertexInfo vertex)
  {
    mParentVertex = vertex;
  }

  public DEdge getParentEdge()
  {
    return mParentEdge;
  }

  void setParentEdge(DEdge edge)
  {
    mParentEdge = edge;
  }

  /**
   * Renders as "(v,white)", as "(v,2,e)" while gray, or as "(v,2,5,e)" once black, with the parent
   * edge last.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append('(');
    buffer.append(getVertex());
    buffer.append(',');

    if (isWhite())
      buffer.append("white");
    else
    {
      buffer.append(getDiscoveryTime());
      if (isBlack())
      {
        buffer.append(',');
        buffer.append(getFinishTime());
      }
      buffer.append(',');
      buffer.append(getParentEdge());
    }

    buffer.append(')');

    return buffer.toString();
  }
}
