/*
 * Runs a recursive depth-first search over a directed graph. It stamps discovery and finish times
 * from one shared counter, records parents, and calls visitor hooks along the way. One constructor
 * searches only from a given source. The other starts a new search tree at each vertex still
 * white, in array order. Results are read through getAllInfo or getInfo.
 */
package com.ellebex.util.graphs;

import com.ellebex.util.collections.CollectionUtil;

import java.util.Hashtable;

public class DFS
{
  private DFSVertexInfo  []mInfo;
  private Hashtable       mMap = new Hashtable();
  private DFSVisitor      mVisitor;
  /**
   * The counter is pre-incremented, so the first stamp is 1 and 0 stays free to mean "not yet
   * set".
   */
  private int             mTime;

  public DFS(DGraph graph,
             DFSVisitor visitor,
             DVertex source)
  {
    mVisitor = visitor;
    
    DVertex []vs = graph.getVertices();

    mInfo = new DFSVertexInfo[vs.length];

    DFSVertexInfo s = null;

    for (int i = 0; i < vs.length; i++)
    {
      mInfo[i] = new DFSVertexInfo(vs[i]);
      mMap.put(vs[i], mInfo[i]);

      if (vs[i].equals(source))
        s = mInfo[i];
    }

    visit(s);
  }

  public DFS(DGraph graph,
             DVertex source)
  {
    this(graph, new DFSVisitorBase(), source);
  }

  public DFS(DGraph graph, 
             DFSVisitor visitor)
  {
    mVisitor = visitor;
    
    DVertex []vs = graph.getVertices();

    mInfo = new DFSVertexInfo[vs.length];

    for (int i = 0; i < vs.length; i++)
    {
      mInfo[i] = new DFSVertexInfo(vs[i]);
      mMap.put(vs[i], mInfo[i]);
    }

    for (int i = 0; i < mInfo.length; i++)
      if (mInfo[i].isWhite())
        visit(mInfo[i]);
  }

  public DFS(DGraph graph)
  {
    this(graph, new DFSVisitorBase());
  }

  
  private void visit(DFSVertexInfo u)
  {
    u.setDiscoveryTime(++mTime);
    mVisitor.discovered(u);

    DEdge   []e = u.getVertex().getLeavingEdges();

    for (int i = 0; i < e.length; i++)
    {
      DFSVertexInfo v = getInfo(e[i].getIncidentTo());
      // This is called for every leaving edge before the color test, so the visitor sees the
      // target as it stood; a gray target means a back edge.
      mVisitor.exploring(e[i], u, v);
      
      if (v.isWhite())
      {
        v.setParentVertex(u);
        v.setParentEdge(e[i]);
        visit(v);
      }
    }

    // The finish is stamped only after all descendants finish, so each descendant's interval nests
    // inside its ancestor's. For a->b, a gets (1,4) and b gets (2,3).
    u.setFinishTime(++mTime);
    mVisitor.finished(u);
  }

  public DFSVertexInfo []getAllInfo()
  {
    return mInfo;
  }

  public DFSVertexInfo getInfo(DVertex v)
  {
    return (DFSVertexInfo)mMap.get(v);
  }
  
  public String toString()
  {
    return CollectionUtil.toString(getAllInfo(), "", ";");
  }
}
