/*
 * An undirected vertex that exposes the edges touching it.
 */
package com.ellebex.util.graphs;

public interface UVertex
{
  public UEdge []getEdges();
}
