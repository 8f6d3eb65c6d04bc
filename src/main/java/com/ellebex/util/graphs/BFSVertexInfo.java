/*
 * Holds the breadth-first result for one vertex: its hop count, the record of the vertex it was
 * reached from, and the edge used to reach it. The setters are package-private, so only code in
 * this package fills these in.
 */
package com.ellebex.util.graphs;

public class BFSVertexInfo
{
  private DVertex     mVertex;
  private int         mDistance;
  private BFSVertexInfo mParentVertex;
  private DEdge       mParentEdge;

  BFSVertexInfo(DVertex vertex)
  {
    mVertex     = vertex;
    // -1 is the unreached mark that isVisited tests, and 0 is a valid distance for a root.
    mDistance = -1;
  }

  public DVertex getVertex()
  {
    return mVertex;
  }

  public boolean isVisited()
  {
    return getDistance() >= 0;
  }

  public int getDistance()
  {
    return mDistance;
  }

  void setDistance(int distance)
  {
    mDistance = distance;
  }

  public BFSVertexInfo getParentVertex()
  {
    return mParentVertex;
  }

  void setParentVertex(BFSVertexInfo vertex)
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
   * Renders as "(v,2,e)" with the distance and parent edge, or as "(v,infinity)" when the vertex
   * was never reached.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append('(');
    buffer.append(getVertex());
    buffer.append(',');

    if (isVisited())
    {
      buffer.append(getDistance());
      buffer.append(',');
      buffer.append(getParentEdge());
    }
    else
      buffer.append("infinity");

    buffer.append(')');

    return buffer.toString();
  }
}
