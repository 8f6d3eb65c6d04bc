package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The components installed and uninstalled on one host by an InMemoryInstallDBContext. Lookups
 * answer from these in-memory changes first; NOT_INSTALLED means the host's stored state applies.
 */
class InMemoryHostContext {

    /**
     * How an installed component relates to a component reference.
     */
    static final class InstalledComponentMatchType {
        /** The component satisfies the reference. */
        static final InstalledComponentMatchType INSTALLED =
            new InstalledComponentMatchType("INSTALLED");
        /** The referenced component is there in another version, or was uninstalled here. */
        static final InstalledComponentMatchType DIFF_VERSION_INSTALLED =
            new InstalledComponentMatchType("DIFF_VERSION_INSTALLED");
        /** Nothing known about the referenced component. */
        static final InstalledComponentMatchType NOT_INSTALLED =
            new InstalledComponentMatchType("NOT_INSTALLED");

        private final String mName;

        private InstalledComponentMatchType(String inName) {
            mName = inName;
        }

        public String toString() {
            return mName;
        }
    }

    /**
     * A lookup result: the match type and, for INSTALLED, the matching component.
     */
    static final class InstalledComponentMatch {
        private final InstalledComponentMatchType mMatchType;
        private final InstalledComponent mInstalledComponent;

        InstalledComponentMatch(InstalledComponentMatchType inMatchType,
                                InstalledComponent inInstalledComponent) {
            mMatchType = inMatchType;
            mInstalledComponent = inInstalledComponent;
        }

        InstalledComponentMatchType getMatchType() {
            return mMatchType;
        }

        InstalledComponent getInstalledComponent() {
            return mInstalledComponent;
        }
    }

    /** Components installed here, in install order. */
    private Vector mInstalled = new Vector();

    /** InstalledComponentID -> component uninstalled here. */
    private HashMap mUninstalled = new HashMap();

    /**
     * One context per host; the owning InMemoryInstallDBContext keys them by host ID.
     */
    InMemoryHostContext(HostID inHostID) {
    }

    /**
     * The most recently installed component that satisfies the reference. If none does, but the
     * referenced component is installed here in another version or was uninstalled here, the
     * match is DIFF_VERSION_INSTALLED without a component.
     */
    synchronized InstalledComponentMatch getLatestInstalledComponent(InstalledComponentRef inRef)
        throws PersistenceManagerException, RPCException {

        InstalledComponentMatchType found = InstalledComponentMatchType.NOT_INSTALLED;
        for (int i = mInstalled.size() - 1; i >= 0; i--) {
            InstalledComponent ic = (InstalledComponent) mInstalled.get(i);
            InstalledComponentMatchType type = matchesInstalledComponent(inRef, ic);
            if (type == InstalledComponentMatchType.INSTALLED)
                return new InstalledComponentMatch(type, ic);
            if (type == InstalledComponentMatchType.DIFF_VERSION_INSTALLED)
                found = type;
        }
        for (Iterator it = mUninstalled.values().iterator();
             found == InstalledComponentMatchType.NOT_INSTALLED && it.hasNext(); ) {
            if (matchesInstalledComponent(inRef, (InstalledComponent) it.next())
                != InstalledComponentMatchType.NOT_INSTALLED)
                found = InstalledComponentMatchType.DIFF_VERSION_INSTALLED;
        }
        return new InstalledComponentMatch(found, null);
    }

    /**
     * The most recently installed top-level component of the type (or a type derived from it) at
     * the install path (any path if null), or null.
     */
    synchronized InstalledComponent getLatestInstalledComponent(String inTypeName,
                                                                String inInstallPath)
        throws PersistenceManagerException, RPCException {

        String path = InstalledComponentRef.toUniversalPath(inInstallPath);
        for (int i = mInstalled.size() - 1; i >= 0; i--) {
            InstalledComponent ic = (InstalledComponent) mInstalled.get(i);
            if (ic.getParentContainerID() == null
                && (path == null || path.equals(InstalledComponentRef.toUniversalPath(ic.getInstallPath())))
                && ic.getComponentID().getByIDQuery().select()
                       .getAncestorByExtendsTypeName(inTypeName) != null)
                return ic;
        }
        return null;
    }

    synchronized boolean hasInstalledComponents() {
        return !mInstalled.isEmpty();
    }

    synchronized boolean isComponentUninstalled(InstalledComponent inIC) {
        return mUninstalled.containsKey(inIC.getID());
    }

    synchronized void markComponentInstalled(InstalledComponent inIC) {
        mUninstalled.remove(inIC.getID());
        removeInstalled(inIC.getID());
        mInstalled.add(inIC);
    }

    synchronized void markComponentUninstalled(InstalledComponent inIC) {
        removeInstalled(inIC.getID());
        mUninstalled.put(inIC.getID(), inIC);
    }

    private void removeInstalled(InstalledComponentID inID) {
        for (Iterator it = mInstalled.iterator(); it.hasNext(); ) {
            if (((InstalledComponent) it.next()).getID().equals(inID))
                it.remove();
        }
    }

    /**
     * Compares a top-level installed component with a reference the way the stored lookup does:
     * same component path and name, same install path if the reference names one, and a version
     * the reference's comparator accepts (any version if the reference names none).
     */
    static InstalledComponentMatchType matchesInstalledComponent(InstalledComponentRef inRef,
                                                                 InstalledComponent inIC)
        throws PersistenceManagerException, RPCException {

        InstalledComponentRef ref = inRef.toUniversal();
        if (inIC.getParentContainerID() != null
            || (ref.getInstallPath() != null
                && !ref.getInstallPath().equals(InstalledComponentRef.toUniversalPath(inIC.getInstallPath()))))
            return InstalledComponentMatchType.NOT_INSTALLED;

        SummaryComponent comp = inIC.getComponentID().getByIDQuery().selectSummaryView();
        if (!ref.getPath().equals(comp.getPath()) || !ref.getComponentName().equals(comp.getName()))
            return InstalledComponentMatchType.NOT_INSTALLED;

        if (ref.getComponentVersion() == null)
            return InstalledComponentMatchType.INSTALLED;
        int wanted = new VersionNumber(ref.getComponentVersion()).getSingleVersionNumber();
        int actual = comp.getVersionNumber().getSingleVersionNumber();
        Comparator cmp = ref.getVersionComparator();
        boolean ok = Comparator.GREATER_THAN.equals(cmp) ? actual > wanted
            : Comparator.EQUAL.equals(cmp) ? actual == wanted
            : actual >= wanted;
        return ok ? InstalledComponentMatchType.INSTALLED
                  : InstalledComponentMatchType.DIFF_VERSION_INSTALLED;
    }
}
