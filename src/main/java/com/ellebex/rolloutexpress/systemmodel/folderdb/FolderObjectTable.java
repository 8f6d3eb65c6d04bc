package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;

/**
 * Class FolderObjectTable is used by containers to send join queries to
 * tables which store information that they hold semantic information links to.
 * <p>
 * For example, if a plugin row has several links to GroupData in a TableX,
 * TableX may be of this type in order to allow for join queries from the
 * plugin row to the GroupData in TableX.
 */
public interface FolderObjectTable
{
    /**
     * cPathID() provides the appropriate path ID column for object containers
     * to write join conditions between their data and the data in this table.
     *
     * @return the path ID column for this table
     */
    public IDColumn cPathID();

}
