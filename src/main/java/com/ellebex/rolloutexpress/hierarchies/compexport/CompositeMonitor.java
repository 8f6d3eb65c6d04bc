package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Mapper;
import com.ellebex.util.collections.MapperBase;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Context;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.ComponentExporter;
import com.sun.n1.sps.plugin.export.ComponentToken;
import com.sun.n1.sps.plugin.export.CompositeComponentMonitor;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class implements the CompositeComponentMonitor interface.  It extends
 * the same class that a normal monitor does, but it adds the ability to create
 * nested component monitors.  When the build is saved, this monitor will
 * cascade the save operation to the nested monitors, and then build out it's
 * component references.
 */
class CompositeMonitor extends CompCheckInMonitor
        implements CompositeComponentMonitor {

    /** The list of nested monitors we have created. */
    private Vector mMonitorList;

    /** The list of component ref decls that will reference the nested monitors. */
    private Vector mDeclList;

    public CompositeMonitor(Component comp,
                            boolean rootComp,
                            ExportContext expCxt,
                            Context parentContext,
                            String declName,
                            com.sun.n1.sps.componentdb.InstallMode declMode,
                            ComponentExporter exporter,
                            SystemDataImpl systemData,
                            AccessControlContext acc,
                            boolean isCheckInCurrent)
                                throws PersistenceManagerException, RPCException {
        super (comp, rootComp, expCxt, parentContext, declName, declMode,
                exporter, systemData, acc, isCheckInCurrent);
        // Holds every nested monitor so that status, save and cancel reach each one. Access is
        // guarded by synchronizing on this Vector.
        mMonitorList = new Vector();
        // Holds, in decl order, both nested monitors and DeclDef entries. DECL_MAPPER turns each
        // element into one ComponentRefDecl when the component is saved.
        mDeclList = new Vector();
    }

    //
    // Methods from CompositeComponentMonitor
    //


    /**
     * Create a nested CompCheckInMonitor, and a relation to it that will be
     * added to the parent component as a component reference.  This is done
     * in the following steps:<ul>
     * <li>Determine if the nested component already exists
     * <li>If the nested component does not yet exist, initialize a new
     * component.  If it does exist, use it.
     * <li>Clone the ExportContext
     * <li>Replace the SaveCompContext with one that will point to the installed
     * nested component
     * <li>Generate a new monitor
     * <li>Add the new monitor to our local list of monitors
     * <li>Call setup on the new monitor
     * </ul>
     * @param type the component type
     * @param exporter the exporter to use for the nested component
     * @param suffix the suffix to add to the name of the parent component to
     * make up the name of the nested component
     * @param declName the name to use for the ComponentRefDecl in the parent
     * component
     * @param declMode the InstallMode to use for the ComponentRefDecl in the
     * parent component
     * @param hidden whether the component that this monitor creates should be
     * hidden or not
     * @return a ComponentToken corresponding to the newly-created child
     * monitor
     * @see CompCheckInMonitor#setup()
     */
    public ComponentToken constructContainedComponent(final String type,
      final ComponentExporter exporter,
      final String suffix,
      final String declName,
      final com.sun.n1.sps.componentdb.InstallMode declMode,
      final boolean hidden)
      throws ComponentExportException {

        externalTestFlow();

        ComponentToken compToken;

        try {
          // The nested component is built under this monitor's stored AccessControlContext, not
          // under the permissions of the exporter's call stack.
          compToken = (ComponentToken) AccessController.doPrivileged(
              new PrivilegedExceptionAction() {
                public Object run() throws EllebexException,
                  ComponentExportException {
                  return wrappedConstructContainedComponent(type, exporter,
                    suffix, declName, declMode, hidden);
                }
              }, getAccessControlContext());
        } catch (final PrivilegedActionException pe) {
          // AccessController wraps checked exceptions thrown from run() in
          // PrivilegedActionException. The real cause is unwrapped here so that it becomes the
          // reported one.
          throw new ComponentExportException(SDK_MSG, pe.getException());
        }

        externalTestFlow();

        return compToken;
    }

    /**
     * Wrapped version of constructContainedComponent that is called as part of
     * doPrivileged block.
     */
    private ComponentToken wrappedConstructContainedComponent(
                                final String type,
                                final ComponentExporter exporter,
                                final String suffix,
                                final String declName,
                                final com.sun.n1.sps.componentdb.InstallMode declMode,
                                final boolean hidden)
                                throws PersistenceManagerException,
                                        RPCException,
                                        ComponentExportException,
                                        CompExportException,
                                        ConfigGenException {

        Component myComp = getComponent();
        ComponentType nestedType = ComponentType.create(type);
        // The nested name is the parent name with the suffix appended, e.g. "web" + "-conf" gives
        // "web-conf".
        String nestedName = myComp.getName() + suffix;

        Component nestedComp = getNestedComp(myComp.getPath(), nestedName,
                                                    nestedType, hidden);

        ExportContext nestedContext = getContextClone();
        ComponentSaveContext nestedSaveContext =
                getNestedSaveContext(nestedComp, getCompSaveContext());
        // The fresh save context is set on the clone only, so the parent's ExportContext keeps its
        // own save context.
        nestedContext.setComponentSaveContext(nestedSaveContext);

        //
        // Since we are creating a component of a different type, the system
        // data that it used to create is invalid.  Update it now.
        //
        SystemDataImpl modSD = getSystemDataImpl().updateCT(type,
                                                  getAccessControlContext());

        // The nested monitor is created as a root component, with this monitor as its parent
        // context.
        CompCheckInMonitor nestedMon =
                CompCheckInMonitor.generateMonitor(
                        nestedComp, true, nestedContext, this,
                        declName, declMode, exporter, modSD,
                        getAccessControlContext(),
                        isCheckInCurrent());

        addMonitor(nestedMon);
        // Listing the monitor itself makes saveJob emit a decl for it from the monitor's declName
        // and declMode. Entries added by addContainedComponent are separate DeclDef elements.
        mDeclList.add(nestedMon);

        //
        // Call setup on our nested monitor.
        //
        nestedMon.setup();

        // When hiding the latest version and the parent's own decl already
        // resolves to the nested component, bump the parent's update count
        if(nestedContext.getComponentSaveContext().getHideLatest()){
            // The == test limits the bump to a decl declared on this very Component object, not
            // one it inherits.
            ComponentRefDecl resolvedDecl = myComp.resolveCompRef(declName,null);
            if(resolvedDecl != null
               && resolvedDecl.getComponent() != null
               && resolvedDecl.getComponent().getID().equals(nestedComp.getID())
               && resolvedDecl.getDeclaringComponent() == myComp){
                   myComp.setUpdateCount(myComp.getUpdateCount() + 1);
            }
        }
        //
        // Return a ComponentToken corresponding to the newly-created monitor.
        // The main purpose of the token is to link together the monitor and the
        // component decl that will be created - the token will be an input to
        // the addContainedComponent method, and is the mechanism by which we
        // will know which decl corresponds to which monitor.
        //
        return new ComponentTokenImpl(nestedComp);
    }

    /**
     * Add a relation to a nested component that will be added to the parent
     * component as a component reference.
     * @param compToken the ComponentToken (returned by
     * constructContainedComponent) corresponding to the component to add.
     * @param declName the name to give the ComponentRefDecl created in the
     * parent component
     * @param declMode the InstallMode to give the ComponentRefDecl created in the
     * parent component
     */
    public void addContainedComponent(ComponentToken compToken,
      final String declName,
      final com.sun.n1.sps.componentdb.InstallMode declMode)
      throws ComponentExportException {

        externalTestFlow();

        // Only ComponentTokenImpl tokens can supply the component for the decl. A null or foreign
        // token is rejected before anything is recorded.
        if (compToken == null || !(compToken instanceof ComponentTokenImpl)) {
            throw new ComponentExportException(
                    SDK_MSG,
                    CompExportException.invalidComponentToken(compToken));
        }

        // The type and component are left null here. DeclDef.getDecl fills them in from the
        // component when saveJob runs.
        ComponentRefDecl decl = new ComponentRefDecl(Modifier.NONE, declName,
                (InstallMode) declMode, null, null, null);

        mDeclList.add(new DeclDef(decl, ((ComponentTokenImpl) compToken).getComponent()));
    }

    //
    // Methods from CompCheckInMonitor
    //


    protected CompStatus getJobStatus() {
        // Precedence: the first nested CompError wins, even over an unbuilt own component. Next,
        // an unbuilt own component gives pending. Next, any nested pending. Only then complete.
        CompStatus returnStatus = null;

        //
        // Compute the status of our nested monitors.  Return the first error
        // status we find.  Return CompPending if there is at least one
        // nested monitor that has CompPending status, and there is no error
        // status.  Otherwise we return CompPending only while our own
        // component has not been built yet.
        //
        synchronized (mMonitorList) {
            Iterator iter = mMonitorList.iterator();
            while (iter.hasNext()) {
                CompCheckInMonitor mon = (CompCheckInMonitor) iter.next();
                CompStatus stat = mon.getJobStatus();
                if (stat instanceof CompError) {
                    // This returns at the first error, without asking the remaining nested monitors
                    // for their status.
                    return stat;
                } else if (stat instanceof CompPending) {
                    returnStatus = stat;
                }
            }
        }

        if (getCompBuilt() == false) {
            return new CompPending();
        }

        if (returnStatus == null) {
            // The completion time is taken when status is queried, so each call reports a new
            // timestamp.
            returnStatus = new CompComplete(System.currentTimeMillis(), getComponent());
        }

        return returnStatus;
    }

    /**
     * Save the state of the CompositeMonitor - building and filling out any
     * nested instances, and then building and filling out our own
     * instance.
     */
    protected void saveJob() throws PersistenceManagerException,
                                            RPCException,
                                            CompExportException {
        // Holding the same lock as addMonitor means no monitor can be added while the nested
        // monitors are saved.
        synchronized (mMonitorList) {

            //
            // Propagate the save call to nested monitors.
            //
            Iterator iter = mMonitorList.iterator();
            while (iter.hasNext()) {
                CompCheckInMonitor mon = (CompCheckInMonitor) iter.next();
                // Nested components are saved first, so that the decls built below point to
                // components already persisted.
                mon.save();
            }


            //
            // Next we explicitly set the list of ComponentRefDecls that will be
            // saved with this component, and then save the component.
            //
            ComponentRefDecl[] compList;

            try {
                // Elements are mapped in list order. Any failure, including an element of an
                // unexpected class, is reported as failedToBuildComp.
                compList = (ComponentRefDecl[]) CollectionUtil.mapClass(
                        mDeclList, ComponentRefDecl[].class, DECL_MAPPER);
            } catch (final Exception e) {
                throw CompExportException.failedToBuildComp(e);
            }

            // This replaces the component's local reference list rather than adding to it.
            getComponent().setLocalCompRefList(compList);

            getComponent().save(getCompSaveContext());

        }
    }

    /**
     * Only the nested monitors are cancelled here.
     */
    protected void cancelJob() throws PersistenceManagerException, RPCException {
        synchronized (mMonitorList) {
            //
            // Propagate the cancel call to nested monitors.
            //
            Iterator iter = mMonitorList.iterator();
            while (iter.hasNext()) {
                CompCheckInMonitor mon = (CompCheckInMonitor) iter.next();

                try {
                    // A failing nested cancel is logged and skipped, so the remaining monitors are
                    // still cancelled and nothing is thrown to the caller.
                    mon.cancelJob();
                } catch (final Exception e) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error("Cancel failed for monitor of component "
                            + mon.getComponentName(), e, this);
                    }
                }
            }
        }
    }


    //
    // Private methods
    //


    /**
     * Add a CompCheckInMonitor to our list of nested monitors.
     */
    private void addMonitor(CompCheckInMonitor monitor) {
        synchronized (mMonitorList) {
            mMonitorList.add(monitor);
        }
    }

    /**
     * Return a component reference that corresponds to our nested component -
     * either a new component reference, or an instantiated and persisted
     * component that we will write new data to.  The nested component is
     * determined by the name of our parent component, plus the given suffix.
     */
    private Component getNestedComp(FolderID path,
                                    String name,
                                    ComponentType compType,
                                    boolean hidden)
                                    throws RPCException,
                                            PersistenceManagerException {
        // The nested component is looked up by folder and name. An existing one is reused rather
        // than duplicated.
        SingleComponentQuery query = SingleComponentQuery.byName(path,
                                                                 name,
                                                                 null);

        Component comp;
        if (query.selectExists()) {
            comp = query.select();
        } else {
            comp = new Component();
            comp.setExtendsType(compType);
            comp.setName(name);
            comp.setPath(path);
            comp.setLocalCompRefListType(comp.getCompRefListType());
        }

        // Hidden is only ever set, never cleared. With hidden false, an existing component keeps
        // whatever visibility it already has.
        if (hidden) {
            comp.setVisibility(Visibility.HIDDEN);
        }

        return comp;
    }

    /**
     * Get a ComponentSaveContext that will make sure that the nested component
     * and it's children are saved into the DB in the right place (that we know
     * where to find them to make the component decls for them).
     */
    private ComponentSaveContext getNestedSaveContext(Component comp,
                                    ComponentSaveContext parentCtx) {
        ComponentSaveContext context = new ComponentSaveContext();
        // A component with no ID has not been persisted, so no latest version exists to base the
        // save on.
        if (comp.getID() == null) {
            // not yet persisted: use a default context
            return context;
        }

        context.setLatestVersion(comp);
        // An existing nested component inherits the parent's new-major and hide-latest choices.
        context.setSaveAsNewMajor(parentCtx.getSaveAsNewMajor());
        context.setHideLatest(parentCtx.getHideLatest());

        return context;
    }

    /**
     * The DECL_MAPPER maps nested monitors to ComponentRefDecls.
     * We create a Vector of monitors while we are nesting, then use the
     * CollectionUtils to map those to ComponentRefDecls for interaction with
     * the Component class.
     */
    private Mapper DECL_MAPPER = new MapperBase() {
        public Object map(Object element) {
            if (element instanceof DeclDef) {
                return ((DeclDef) element).getDecl();
            } else {
                CompCheckInMonitor mon = (CompCheckInMonitor) element;
                Component c = mon.getComponent();
                // The decl type is the component's extends type, and override args are always null
                // for monitor-created decls.
                return new ComponentRefDecl(Modifier.NONE,
                                            mon.getDeclName(),
                                            (InstallMode) mon.getDeclInstallMode(),
                                            c.getExtendsType(),
                                            null,
                                            c);
            }
        }
    };



    /**
     * Simple class pairing a DECL with it's definition (from the constructed
     * component) so that it can be used once the component is persisted.
     */
    private static class DeclDef {
        ComponentRefDecl mDecl;
        Component mComp;
        public DeclDef(ComponentRefDecl decl, Component comp) {
            mDecl = decl;
            mComp = comp;
        }
        /**
         * A new decl is built on each call. The extends type and component are read from mComp at
         * save time, while modifier, name, mode and override args come from the stored decl.
         */
        public ComponentRefDecl getDecl() {
            return new ComponentRefDecl(mDecl.getModifier(),
                                        mDecl.getName(),
                                        mDecl.getInstallMode(),
                                        mComp.getExtendsType(),
                                        mDecl.getOverrideArgs(),
                                        mComp);
        }
    }
}
