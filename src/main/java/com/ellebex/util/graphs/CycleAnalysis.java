/*
 * Detects cycles by running a DFS with an inner visitor that treats any edge into a gray vertex,
 * one whose search is still open, as closing a cycle. In summary mode the visitor stops at the
 * first such edge by throwing a private exception that the constructor catches. Otherwise it
 * records each closing edge as a detached record whose parent points at the edge's tail, and it
 * keeps the DFS records for a finish-time sort. With undirectedOriginal, an edge back to the
 * vertex's own DFS parent is ignored. Back edges and the sort are built on their first request and
 * then cached.
 */
package com.ellebex.util.graphs;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.string.StringUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class CycleAnalysis
{
  private boolean mUndirectedOriginal;
  private boolean mSummary;
  private boolean mHasCycle;
  private boolean mDetailComputed;
  private boolean mSortComputed;
  private Vector mCyclesV;
  private DFSVertexInfo[] mCyclesA;
  private DFSVertexInfo[] mSort;

  public CycleAnalysis(DGraph graph)
  {
    this(graph, false, false);
  }
  
  public CycleAnalysis(DGraph graph,
                       boolean undirectedOriginal,
                       boolean summary)
  {
    mUndirectedOriginal = undirectedOriginal;
    mSummary            = summary;
    
    // Only detailed mode records back edges, so only that mode needs the list.
    if (!isSummary())
      mCyclesV = new Vector();

    try
    {
      // The thrown CycleFoundException is the only early exit from the search.
      DFS dfs = new DFS(graph, new Visitor());

      mSort = dfs.getAllInfo();
    }
    catch (CycleFoundException e)
    {
    }
  }

  public boolean isUndirectedOriginal()
  {
    return mUndirectedOriginal;
  }
  
  public boolean isSummary()
  {
    return mSummary;
  }
  
  public boolean hasCycle()
  {
    return mHasCycle;
  }

  public DFSVertexInfo[] getBackEdges()
  {
    if (!mDetailComputed)
    {
      mCyclesA =
        (DFSVertexInfo[])
        CollectionUtil.mapClass(mCyclesV, DFSVertexInfo[].class);
      mDetailComputed = true;
    }

    return mCyclesA;
  }

  public DFSVertexInfo[] getSort()
  {
    if (!mSortComputed)
    {
      // This sorts the DFS's own array in place by decreasing finish time, which gives a
      // topological order when there is no cycle. For a->b, a gets times (1,4) and b gets (2,3),
      // so the order is a, b.
      Arrays.sort(mSort, new CompareFinishTimes());
      mSortComputed = true;
    }

    return mSort;
  }

  public String toString()
  {
    if (isSummary())
      return (hasCycle() ? "cyclic" : "acyclic");

    // else not hasCycle.
    if (!hasCycle())
      return "sort:" + CollectionUtil.toString(getSort(), "", ";");

    // else cycle!
    StringBuffer buffer = new StringBuffer("back edges:");

    for (int i = 0; i < getBackEdges().length; i++)
    {
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append('[');

      // A record's vertex is the head of the back edge and its parent is the tail. The head is
      // gray, so it lies on the DFS path above the tail, and walking parent links from the tail
      // reaches it.
      DFSVertexInfo edge = getBackEdges()[i];
      DVertex lastVertex = edge.getVertex();

      // follow the parent links back around the cycle
      do
      {
        buffer.append(edge);
        DFSVertexInfo next = edge.getParentVertex();
        if (next.getVertex().equals(lastVertex))
          break;
        buffer.append(';');
        edge = next;
      }
      while (true);

      buffer.append(']');
    }

    return buffer.toString();
  }

  
  private class Visitor
    extends DFSVisitorBase
  {
    public void exploring(DEdge           edge,
                          DFSVertexInfo incidentFrom,
                          DFSVertexInfo incidentTo)
    {
      if (incidentTo.isGray())
      {
        // When each undirected edge is stored in both directions, the reverse of the tree edge
        // just taken would otherwise look like a two-vertex cycle.
        if (isUndirectedOriginal() &&
            incidentFrom.getParentVertex() != null &&
            incidentFrom.getParentVertex().getVertex().
              equals(incidentTo.getVertex()))
          return;

        mHasCycle = true;

        if (isSummary())
          throw new CycleFoundException();

        // A fresh record is used so that the DFS's own parent links stay untouched.
        DFSVertexInfo cycle = new DFSVertexInfo(incidentTo.getVertex());
        cycle.setParentVertex(incidentFrom);
        cycle.setParentEdge(edge);
        mCyclesV.addElement(cycle);
      }
    }
  }

  private static class CompareFinishTimes
    implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      // Arguments are reversed so that later finishers sort first.
      return ((DFSVertexInfo)o2).getFinishTime() -
             ((DFSVertexInfo)o1).getFinishTime();
    }
  }

  /**
   * It is unchecked so it can unwind through DFS's recursive visit without being declared.
   */
  private static class CycleFoundException
    extends RuntimeException
  {
  }
}
