/*
 * An undirected graph exposed as arrays of its vertices and edges.
 */
package com.ellebex.util.graphs;

public interface UGraph
{
  public UVertex []getVertices();
  public UEdge   []getEdges();
}
