/*
 * A directed edge, followed by the searches toward getIncidentTo.
 */
package com.ellebex.util.graphs;

public interface DEdge
{
  public DVertex getIncidentFrom();
  public DVertex getIncidentTo();
}
