/*
 * Callbacks DFS makes when it discovers a vertex, before it follows each leaving edge, and after
 * it finishes a vertex.
 */
package com.ellebex.util.graphs;

public interface DFSVisitor
{
  public void discovered(DFSVertexInfo u);
  public void exploring(DEdge           edge,
                        DFSVertexInfo incidentFrom,
                        DFSVertexInfo incidentTo);
  public void finished(DFSVertexInfo u);
}
