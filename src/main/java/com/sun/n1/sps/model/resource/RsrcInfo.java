package com.sun.n1.sps.model.resource;

import com.sun.n1.sps.model.PluginMember;
import com.sun.n1.sps.model.VersionNumber;

/**
 * A resource entry that is also a PluginMember. Callers should treat getName() and
 * getVersionNumber() as a pair, since neither one alone is described as unique.
 */
public interface RsrcInfo
    extends PluginMember
{
    /**
     * Returns the name of the <code>RsrcInfo</code>. The Name and VersionNumber
     * together should uniquely define a plugin. The Name must not look like an
     *
     * <code>ID$foo<code>
     *
     * @return The name of the <code>Plugin</code>.
     */
    String getName();

    /**
     * Returns the version of the <code>RsrcInfo</code>.
     *
     * @return The VersionNumber of the <code>Plugin</code>.
     */
    VersionNumber getVersionNumber();

    /**
     * Returns true if the resource is configurable (via the N1SPs Browser). Existing resource which do not set the
     * <code>configurable</code> value in the PluginInfo.xml will be assumed to be non-configurable (false).
     * @return true if the resource is configurable, false otherwise.
     */
    boolean getConfigurable();
}
