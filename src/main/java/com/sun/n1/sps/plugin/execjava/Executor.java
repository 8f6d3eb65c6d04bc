/*
 * Single action run by the execjava plugin; failures surface as ExecutionException.
 */
package com.sun.n1.sps.plugin.execjava;

public interface Executor {
  public void execute() throws ExecutionException;
}
