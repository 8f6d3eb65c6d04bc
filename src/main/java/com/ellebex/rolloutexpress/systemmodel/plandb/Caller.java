package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;

/**
 * Represents the caller of a block, holding the installed component and
 * the actual and declared components and paths.
 */
public class Caller {
   
   //
   // Constructors
   //
   

   /**
    * Creates a new Caller whose declared component is the actual component
    * @param instComp the installed component
    * @param actual the actual component
    */
   public Caller(InstalledComponent instComp, 
                 Component actual) {
      // With this constructor the declared component is the actual component.
      this(instComp, actual, actual);
   }

   /**
    * Creates a new Caller
    * @param instComp the installed component
    * @param actual the actual component
    * @param declared the declared component, defaults to actual if null
    */
   public Caller(InstalledComponent instComp, 
          Component actual, Component declared) {
   
      setInstalledComponent(instComp);
      
      setActualComponent(actual);
      // actual must not be null, because its path is read here.
      setActualPath(actual.getPath());
   

      // default the declared to the actual
      if (declared == null) declared = actual;
      // A null declared component falls back to the actual component.
      setDeclaredComponent(declared);
      // setDeclaredPath throws on a null path, so the declared component must have a path.
      setDeclaredPath(declared.getPath());
      setDeclaredName(declared.getName());
   }

   /**
    * Creates a new Caller from a plan
    * @param plan the plan whose path and name are used
    */
   Caller(SummaryExecutionPlan plan) {
      // A plan-based caller has no installed, actual or declared component; only the paths and the
      // declared name are set.
      setDeclaredPath(plan.getPath());
      setActualPath(plan.getPath());
      setDeclaredName(plan.getName());
   }
   

   //
   // Properties
   //
   
   private InstalledComponent mInstalledComponent = null;
   public InstalledComponent getInstalledComponent() {
      return mInstalledComponent;
   }
   private void setInstalledComponent(InstalledComponent installedComponent) {
      this.mInstalledComponent = installedComponent;
   }

   private Component mActualComponent = null;
   /** 
    * @return Returns the component.
    */
   public Component getActualComponent() {
      return mActualComponent;
   }


   /** 
    * @param actual The component to set.
    */
   private void setActualComponent(Component actual) {
      this.mActualComponent = actual;
   }
   

   private Component mDeclaredComponent = null;
   private FolderID mDeclaredPath;

   public Component getDeclaredComponent() {
      return this.mDeclaredComponent;
   }
   private void setDeclaredComponent(Component comp) {
      this.mDeclaredComponent = comp;
   }


   public FolderID getDeclaredPath() {
      return mDeclaredPath;
   }

   private void setDeclaredPath(FolderID path) {
      // Every Caller needs a declared path, so null is rejected at once.
      if (path == null) {
         throw new NullPointerException();
      }
      this.mDeclaredPath = path;
   }

   private FolderID mActualPath = null;
   private String mDeclaredName;
   
   public FolderID getActualPath() {
      return mActualPath;
   }

   private void setActualPath(FolderID inActualPath) {
      this.mActualPath = inActualPath;
   }

   public String getDeclaredName() {
      return mDeclaredName;
   }

   private void setDeclaredName(String name) {
      mDeclaredName = name;
   }

   /**
    * Null components are printed as "null", because a plan-based caller has none.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("{actual:").append(
            getActualComponent() == null ? "null" : getActualComponent().getName()).append(",");
      
      buf.append("declared:").append(
            getDeclaredComponent() == null ? "null" : getDeclaredComponent().getName());
      buf.append(",declaredpath:").append(
            getDeclaredPath() == null ? "null" : getDeclaredPath().toString())
      .append("}");

      return buf.toString();
   }
}
