/*
 * Computes breadth-first hop counts and a parent tree over a directed graph, either from one
 * source vertex or from each still-unreached vertex in array order. Both constructors build one
 * info record per vertex, reachable by array position and through a hash table keyed by the
 * vertex. They then run visit, which drains a FIFO queue. Callers read the results afterwards
 * through getAllInfo or getInfo.
 */
package com.ellebex.util.graphs;

import com.ellebex.util.collections.CollectionUtil;

import java.util.Hashtable;
import java.util.LinkedList;

public class BFS
{
  private BFSVertexInfo []mInfo;
  private Hashtable      mMap = new Hashtable();

  public BFS(DGraph graph,
             DVertex source)
  {
    DVertex []vs = graph.getVertices();

    mInfo = new BFSVertexInfo[vs.length];

    BFSVertexInfo s = null;

    for (int i = 0; i < vs.length; i++)
    {
      mInfo[i] = new BFSVertexInfo(vs[i]);
      mMap.put(vs[i], mInfo[i]);
      // The source is matched with equals against the graph's own vertex array.
      if (vs[i].equals(source))
        s = mInfo[i];
    }

    visit(s);
  }

  public BFS(DGraph graph)
  {
    DVertex []vs = graph.getVertices();

    mInfo = new BFSVertexInfo[vs.length];

    for (int i = 0; i < vs.length; i++)
    {
      mInfo[i] = new BFSVertexInfo(vs[i]);
      mMap.put(vs[i], mInfo[i]);
    }

    // Each unreached vertex starts a fresh search at distance 0, so a distance counts hops from
    // the root of whichever search reached that vertex first.
    for (int i = 0; i < mInfo.length; i++)
      if (!mInfo[i].isVisited())
        visit(mInfo[i]);
  }

  
  private void visit(BFSVertexInfo s)
  {
    // The source is marked before it is queued, so an edge leading back to it cannot queue it
    // again.
    s.setDistance(0);
    LinkedList q = new LinkedList();
    q.addLast(s);

    while (q.size() > 0)
    {
      BFSVertexInfo  u = (BFSVertexInfo)q.removeFirst();
      DEdge   []e      = u.getVertex().getLeavingEdges();

      for (int i = 0; i < e.length; i++)
      {
        BFSVertexInfo v = getInfo(e[i].getIncidentTo());

        // A vertex counts as visited once it gets a distance at enqueue time, so each vertex is
        // queued at most once. With edges a->b, a->c and b->c from a, both b and c get 1, and c is
        // not queued again from b.
        if (!v.isVisited())
        {
          v.setDistance(u.getDistance() + 1);
          v.setParentVertex(u);
          v.setParentEdge(e[i]);
          q.addLast(v);
        }
      }
    }
  }

  public BFSVertexInfo []getAllInfo()
  {
    return mInfo;
  }

  public BFSVertexInfo getInfo(DVertex v)
  {
    // Hashtable.get gives null for a vertex that was not in the graph's vertex array.
    return (BFSVertexInfo)mMap.get(v);
  }
  
  public String toString()
  {
    return CollectionUtil.toString(getAllInfo(), "", ";");
  }
}
