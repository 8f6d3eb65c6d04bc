/*
 * A directed vertex with its leaving and entering edges; the searches follow only leaving edges.
 */
package com.ellebex.util.graphs;

public interface DVertex
{
  public DEdge []getLeavingEdges();
  public DEdge []getEnteringEdges();
}
