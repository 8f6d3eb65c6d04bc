/*
 * An undirected edge, naming the vertices at its two ends.
 */
package com.ellebex.util.graphs;

public interface UEdge
{
  public UVertex getIncidentOnLeft();
  public UVertex getIncidentOnRight();
}
