package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceProcessException;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;

import java.io.File;

/**
 * A ResourceProcess is a block of code that can be executed during an
 * by the extern method, it can be used to implement resource specific
 * functionality. Implementations of ResourceProcess can be added to
 * a resource by adding the implementation class name to
 * the ResourceProcess field of the resource in the package configuration file.
 * This file has a process defined for the definition by using the following in
 * the configuration file under a resource's element <resource> :
 *
 * <pre> , for example:
 *   <process name="com.company.ProcessImplClass"
 *            args="..." />
 * </pre>
 *
 */
public class ResourceProcess
{
  /**
   * Sub-classes can override these methods to perform some action at the
   * appropriate point in the extern. The default implementations do nothing.
   */
  public void beforeResourceExtern(ResourceID inResourceID,
                                   File       inResourceDstRoot)
    throws ResourceProcessException
  {
  }

  /**
   * Receives the enclosing directory as well as the destination root. Like every hook here, it
   * does nothing unless a subclass overrides it, so subclasses override only the hooks they need.
   */
  public void afterEnclosingDirCreations(ResourceID inResourceID,
                                         File       inResourceDstRoot,
                                         File       inEnclosingDir)
    throws ResourceProcessException
  {
  }

  /**
   * Called for each sub-file, with that file's NodePerms. A ResourceProcessException thrown from
   * any hook goes back to the caller running the extern.
   */
  public void afterResourceSubFileExternBottomUp(ResourceID inResourceID,
                                                 File       inResourceDstRoot,
                                                 File       inSubFile,
                                                 NodePerms  inPerms)
    throws ResourceProcessException
  {
  }

  /**
   * Takes the same arguments as beforeResourceExtern.
   */
  public void afterResourceExtern(ResourceID inResourceID,
                                  File       inResourceDstRoot)
    throws ResourceProcessException
  {
  }
}
