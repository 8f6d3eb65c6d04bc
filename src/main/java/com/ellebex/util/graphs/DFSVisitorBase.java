/*
 * Empty callbacks, so a subclass overrides only the hooks it needs; DFS uses this when no visitor
 * is given.
 */
package com.ellebex.util.graphs;

public class DFSVisitorBase
  implements DFSVisitor
{
  public void discovered(DFSVertexInfo info)
  {
  }

  public void exploring(DEdge           edge,
                        DFSVertexInfo incidentFrom,
                        DFSVertexInfo incidentTo)
  {
  }

  public void finished(DFSVertexInfo info)
  {
  }
}
