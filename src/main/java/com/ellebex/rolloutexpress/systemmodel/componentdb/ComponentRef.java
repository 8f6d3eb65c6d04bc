package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderDBException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

/**
 * A reference to a component, specified by a path, a name and an optional
 * version.
 */
public class ComponentRef implements RPCSerializable, Cloneable
{
   // constructor methods

   protected ComponentRef()
   {
   }

   /** Construct a reference to a root component */
   public ComponentRef(String componentName)
   {
      // A null version means the reference names no particular version.
      this(componentName, null);
   }

   /**
    * Construct a reference to a root component with the given version.
    */
   public ComponentRef(String componentName, String componentVersion)
   {
      this(FolderID.ROOT_FOLDER_ID, componentName, componentVersion);
   }

   /**
    * Construct a reference to a component with the given version under the
    * given unresolved path.
    */
   public ComponentRef(String path, String componentName, String componentVersion)
   {
      // Ends unresolved (mPath null), and an empty path is stored as null.
      setUnresolvedPath(path);
      setComponentName(componentName);
      setComponentVersion(componentVersion);
   }

   /**
    * Construct a reference to a component with the given version under the
    * given path.
    *
    * @throws NullPointerException if path is null
    */
   public ComponentRef(FolderID path, String componentName, String componentVersion)
   {
      // Ends resolved, with the unresolved path cleared; a null path throws here.
      setPath(path);
      setComponentName(componentName);
      setComponentVersion(componentVersion);
   }

   // getters/setters

   /** Return this component's name */
   public String getComponentName()
   {
      return mComponentName;
   }

   /** Set the component name; cannot be null */
   private void setComponentName(String componentName)
   {
      mComponentName = componentName;
   }
   private String mComponentName;

   /**
    * Return this component's path in decl form.
    */
   public String getUnresolvedPath()
   {
      return mUnresolvedPath;
   }

   /**
    * Set the unresolved path and clear the globally resolved path.  Does
    * <b>not</b> call setPath, since that method clears the unresolved
    * path.
    *
    */
   private void setUnresolvedPath(String path)
   {
      // "" and null count as the same path, so equals and hashCode treat them alike.
      if ("".equals(path))
      {
         path = null;
      }

      mUnresolvedPath = path;
      // At most one of mPath and mUnresolvedPath is set, and both may be null.
      mPath = null;
   }
   private String mUnresolvedPath = null;

   /**
    * Return this component's path in globally resolved form, e.g. as persisted in
    * the DB.  This method will throw a NullPointerException if the path has
    * not been resolved yet.  Use <code>resolvePath</code> to resolve the path.
    *
    * @throws NullPointerException if the path has not been resolved yet.
    */
   public FolderID getPath()
   {
      if (mPath == null)
      {
         // getComponentFullName does not call getPath while the path is unresolved, so building
         // this message cannot recurse.
         String thePathInfo = getComponentFullName();
         throw new NullPointerException("unresolved path: " + thePathInfo);
      }
      return mPath;
   }

   /** Set the path; cannot be null */
   private void setPath(FolderID path)
   {
      if (path == null)
      {
         throw new NullPointerException();
      }

      mPath = path;
      mUnresolvedPath = null;
   }
   private FolderID mPath = null;

   /** Return true if this ref hasn't yet been globally resolved */
   public boolean hasUnresolvedPath() {
      // A null unresolved path still counts as unresolved until setPath runs.
      return mPath == null;
   }

   /**
    * Return a new ComponentRef with the path globally resolved according to
    * to the given base path.  If the path has already been resolved, this
    * method will just return 'this'.  The resolvedPath field of the
    * returned ComponentRef is guaranteed to not be null.
    *
    * @param path The path to use as a base for resolving relative paths.
    *             May not be null.
    */
   public ComponentRef resolvePath(FolderID path)
        throws PersistenceManagerException, RPCException
   {
      if (hasUnresolvedPath()) {
         // Works on a clone so this reference stays unresolved; clone is shallow, so fields are
         // shared.
         ComponentRef result = (ComponentRef) clone();
         String cpath = result.getUnresolvedPath();
         FolderID crPath =
            path.getByResolvedPathQuery(cpath).selectSummaryView().getID();
         result.setPath(crPath);
         return result;
      }
      else {
         return this;
      }
   }

   public String getResolvedPathString(FolderID path) throws FolderDBException
   {
      if (hasUnresolvedPath())
      {
         // if unresolved, resolve it against the given base path
         return path.getResolvedPath(getUnresolvedPath());
      }
      // already resolved, no need to do path.getResolved()
      try
      {
         // A resolved path is turned back into text by looking its folder up by ID.
         return this.getPath().getByIDQuery().selectSummaryView()
                                 .getFullPathString();
      }
      catch (RPCException ex)
      {
         throw new FolderDBException(ex);
      }
      catch (PersistenceManagerException pex)
      {
         throw new FolderDBException(pex);
      }
   }

   /**
    * Return the component version.  May be null if the version hasn't been
    * set.
    */
   public String getComponentVersion()
   {
      return mComponentVersion;
   }

   /** Set the component version */
   private void setComponentVersion(String componentVersion)
   {
      // "" is stored as null, as with the path.
      if ("".equals(componentVersion)) {
         componentVersion = null;
      }
      mComponentVersion = componentVersion;
   }
   private String mComponentVersion;

   /**
    * Two ComponentRefs are the same if their unresolved paths, their
    * resolved paths, their names and their versions match.
    *
    * @param other Object to use as comparison (should be ComponentRef)
    * @return boolean true if the ComponentRef being compared to is the same
    */
   public boolean equals(Object other) {
      if (other == null || !(other instanceof ComponentRef))
      {
         return false;
      }
      ComponentRef otherComp = (ComponentRef) other;

      // Resolved and unresolved forms are compared separately, so the same target named both ways
      // is not equal.
      if (!equals(otherComp.getUnresolvedPath(), getUnresolvedPath()))
      {
         return false;
      }

      if (!equals(otherComp.mPath, mPath))
      {
         return false;
      }

      if (!otherComp.getComponentName().equals(getComponentName()))
      {
         return false;
      }

      if (!equals(otherComp.getComponentVersion(), getComponentVersion()))
      {
         return false;
      }

      return true;
   }

   /** Return true if two objects are equal, or are both null */
   protected boolean equals(Object o1, Object o2) {
      return o1 == null ? o2 == null : o1.equals(o2);
   }

   /**
    * Returns the hashcode for this ComponentRef.  The hash code is
    * the sum of the hashcode of the path (0 if path is null), the
    * hashcode of the component name and the hashcode of the version
    * (0 if version is null).
    */
   public int hashCode() {
      String version = getComponentVersion();
      // Built only from fields that equals compares, so equal refs get equal hashes.
      String pathString = getPathString();
      return (pathString == null ? 0 : pathString.hashCode()) +
         getComponentName().hashCode() +
         (version == null ? 0 : version.hashCode());
   }

   public String toString()
   {
      String theNameString = getComponentFullName();
      return "component{name="+theNameString+",version="+getComponentVersion()+"}";
   }

   /**
    * Returns the path in filesystem form, as used by
    * getComponentFullName().
    * @return String the path in filesystem form.
    */
   public String getPathString()
   {
      if (hasUnresolvedPath())
      {
         return getUnresolvedPath();
      }
      else
      {
         String result = getPath().getFullPathString();
         if (!FolderID.ROOT_FOLDER_ID.equals(getPath()))
         {
            // Drops the final character of a non-root path, e.g. "/a/b/" gives "/a/b"; the root's
            // string is kept whole.
            result = result.substring(0, result.length() - 1);
         }
         return result;
      }
   }

   public String getComponentFullName()
   {
      String result = getPathString();
      // With no path the result is the bare name; "/a/b" and "x" give "/a/b/x", and a path already
      // ending in "/" gets no second one.
      if (result == null)
      {
         result = "";
      }
      else if (!result.endsWith("/"))
      {
         result = result + "/";
      }
      result = result + getComponentName();
      return result;
   }

   protected Object clone() {
      try {
         return super.clone();
      }
      catch (CloneNotSupportedException e) {
         // We implement Cloneable, so this can't happen.
         throw new InternalError();
      }
   }

   public void addComponentRefsMS(ComponentNameRefAdder adder) throws Exception
   {
      accept(adder);
      // Adds the name ref with the path resolved against the caller's declared path.
      String path = getResolvedPathString(adder.getCaller().getDeclaredPath());
      adder.getNameRefSet().addNameRef(getComponentName(),
                                       path);
   }

   public ComponentRef updateComponentRefsMS(ComponentNameRefUpdater t)
      throws Exception
   {
      // cr is the copy that is changed; this keeps the old path, which the checks below still
      // need.
      ComponentRef cr = accept(t);
      String icrPath =
         getResolvedPathString(t.getCaller().getDeclaredPath());
      // Decides whether this ref points at the component being renamed or moved.
      if (!isRefTo(t.getComponent(), icrPath))
      {
         // Not a reference to the updated component: only relative refs
         // declared inside the moved component need their path adjusted.
         if ((t.getNewPath() != null) &&
             isRelativeRef() &&
             sameComponent(t.getComponent(), t.getCaller()))
         {
            // The new relative path comes from the component's new folder to the old resolved
            // target.
            cr.setUnresolvedPath(t.getNewPath().
                                 findRelativePath(icrPath));
         }
         return cr;
      }
      else if (t.getNewName() != null) // if name is being updated.
      {
         cr.setComponentName(t.getNewName());
      }

      // A rename only: the path is left as it was.
      if (t.getNewPath() == null)
      {
         return cr;
      }

      // An absolute ref keeps its form: a resolved FolderID stays resolved, and a path string gets
      // the new full path.
      if (!isRelativeRef())
      {
         if (!hasUnresolvedPath())
         {
            cr.setPath(t.getNewPath().getID());
         }
         else
         {
            cr.setUnresolvedPath(t.getNewPath().getFullPathString());
         }
      }
      else
      {
         if (sameComponent(t.getComponent(), t.getCaller()))
         {
            // The component refers to itself, so an empty path (stored as null) resolves to its
            // own folder.
            cr.setUnresolvedPath("");
         }
         else
         {
            // Other callers get a path from their declared folder to the new location.
            cr.setUnresolvedPath(t.getCaller().getDeclaredPath()
                                 .findRelativePath(
                                    t.getNewPath().getFullPathString()));
         }
      }
      return cr;
   }

   private boolean isRelativeRef()
   {
      // A null path, or one not starting with "/", is resolved relative to the caller.
      return (getPathString() == null) || !getPathString().startsWith("/");
   }

   private boolean isRefTo(SummaryComponent sc, String resolvedPath)
   {
      return sc.getName().equals(getComponentName()) &&
             sc.getPath().getFullPathString().equals(resolvedPath);
   }

   private static boolean sameComponent(SummaryComponent sc, Caller caller)
   {
      // Returns false when either side is null.
      if ((caller.getDeclaredComponent() != null) && (sc != null))
      {
         return sc.getName().equals(caller.getDeclaredComponent().getName()) &&
                sc.getPath().equals(caller.getDeclaredComponent().getPath());
      }
      else
      {
         return false;
      }
   }

   /**
    * Does nothing here; the ref holds nothing else to visit.
    */
   void accept(CompDBVisitor v) throws Exception
   { }

   ComponentRef accept(CompDBTransformer t) throws Exception
   {
      return t.clone(this);
   }

   ComponentRef cloneForTransform()
   {
      return (ComponentRef) clone();
   }

   void validateNamespace(CompDBPluginNSValidator v) throws Exception
   {
      accept(v);

      // look up the folder of the referenced component relative to the
      // caller's declared path
      SummaryFolder f = v.getCaller().getDeclaredPath().
         getByResolvedPathQuery(getPathString()).
         selectSummaryView();

      try
      {
         SingleComponentQuery q = SingleComponentQuery.byName(f.getID(),
                                                              getComponentName(),
                                                              getComponentVersion());
         SummaryComponent c = q.selectSummaryView();

         v.getPlugin().validateNamespace(c.getPluginID(),
                                         c.getFullName(),
                                         "component");
      }
      catch (NoResultsFoundException e)
      {
         // a missing component is accepted only if it is the component
         // currently being saved (matching name, folder and version)
         if (v.getContext() == null)
         {
            throw e;
         }
         else
         {
            Component c = v.getCaller().getActualComponent();
            if (c.getName().equals(getComponentName()) &&
                c.getPath().equals(f.getID()))
            {
               if (getComponentVersion() == null)
               {
                  return;
               }
               else
               {
                  VersionNumber sver = v.getContext().getVersionToSaveAs();
                  VersionNumber rver = new VersionNumber(getComponentVersion());
                  if (sver.equals(rver))
                  {
                     return;
                  }
               }
            }
            throw e;
         }
      }
   }
}
