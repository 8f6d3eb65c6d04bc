/*
 * A directed graph exposed as arrays of its vertices and edges.
 */
package com.ellebex.util.graphs;

public interface DGraph
{
  public DVertex []getVertices();
  public DEdge   []getEdges();
}
