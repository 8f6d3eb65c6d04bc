package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.string.CSVUtil;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Host, location and parameter data of a component source, used during
 * migration.
 */
public class MigrateSourceInfo implements VariableSettingsSource, RPCSerializable
{
    private HostID mHost;
    private String mLocation;

    // map of string(param name) => datatuple
    private Hashtable mData;

    // vector of string (param name)
    private Vector mParameterNames;

    /**
     * Constructor.
     *
     * @param host   The host ID that this data will refer to.
     * @param location  The source location; null is stored as an empty string.
     */
    public MigrateSourceInfo(HostID host, String location)
    {
        mHost = host;

        // Substituting an empty string keeps the persist string free of a null first field, so
        // getLocation never returns null.
        if (location == null)
            location = "";

        mLocation = location;
        // mData and mParameterNames stay in step: every key in mData appears exactly once in
        // mParameterNames, and that list fixes the persist order.
        mData = new Hashtable();

        mParameterNames = new Vector();
    }

    // dummy constructor
    private MigrateSourceInfo() {}

    /**
     * @return The hostID of the host that this SourceInfo applies to.
     */
    public HostID getHost()
    {
        return mHost;
    }

    public String getLocation()
    {
        return mLocation;
    }

    /**
     * This output of this method must be able to be passed to the static
     * factory method reconstitute(hostid,string) to get a copy of this
     * object.  Each key / value pair is persisted in the same order that
     * we add them.  The structure of the string looks like:
     *
     * [location] + "|" +
     * [name0] + "," + [value0] + "," + [description0] + "|" +
     * [name1] + "," + [value1] + "," + [description1]
     *
     * @return Our data in a unique, round-trip-able string format.
     */
    public String getPersistString()
    {
        // Names come from mParameterNames, so tuples are written in the order they were first
        // added, not in Hashtable order.
        String []names = getVarNames();
        // One slot for the location plus one per parameter; two parameters give an array of three.
        String []dataCSV = new String[names.length + 1];

        int i = 0;
        dataCSV[i++] = getLocation();

        for (int j = 0; j < names.length; ++j) {
            dataCSV[i] = ((DataTuple)mData.get(names[j])).getCSVList();
            i++;
        }

        return CSVUtil.composePSV(dataCSV);
    }

    /**
     * This is the inverse of getPersistString.  It will reconstruct the
     * SourceInfo object using that data from getPersistString.  The
     * location must be the first value, and all values, along with the
     * corresponding keys, must be in order in the persist string as well.
     * <P>
     *
     * The reconstituted SourceInfo will return an equivalent string when you
     * call getPersistString on it, and will have all exactly duplicate
     * properties as the source SourceInfo object.
     *
     * @param host    The host ID that these values will apply to.
     * @param persistString   A unique string representation of a SourceInfo
     * object.
     *
     * @return  The SourceInfo object that was represented by the
     * persistString.
     *
     * @throws NullPointerException if a persisted parameter name is empty.
     */
    public static MigrateSourceInfo reconstitute(HostID host, String persistString)
    {
        String [] data;
        String location;
        // A null or empty string gives no parameters and, through the constructor, an empty
        // location.
        if (StringUtil.isEmpty(persistString))
        {
            data = new String[0];
            location = null;
        }
        else {
            data = CSVUtil.splitPSV(persistString);
            // Element 0 is always the location; any further elements are tuples.
            location = data[0];
        }

        MigrateSourceInfo si = new MigrateSourceInfo(host, location);

        // Starts at 1 to skip the location.
        for (int i = 1; i < data.length; ++i) {
            // A persisted tuple with an empty name throws NullPointerException from the DataTuple
            // constructor.
            si.addTuple(new DataTuple(data[i]));
        }

        return si;
    }

    /**
     * Add a parameter to the collection of parameters.  May be used to
     * overwrite a param, and will not throw on overwrite.
     *
     * @param name  The name of our parameter.
     * @param val   The value of our parameter.
     * @param desc  The description of our parameter.
     */
    public void addParameter(String name, String val, String desc)
    {
        addTuple(new DataTuple(name, val, desc));
    }

    /**
     * Add a data tuple represented by a DataTuple.
     *
     * @param tuple  A DataTuple to add
     */
    private void addTuple(DataTuple tuple)
    {
        DataTuple existingTuple = (DataTuple)mData.get(tuple.getName());

        // The name is recorded only on first add, so an overwrite keeps the parameter's original
        // position and never duplicates the name.
        if (existingTuple == null)
            mParameterNames.add(tuple.getName());

        mData.put(tuple.getName(), tuple);
    }

    /**
     * Remove a parameter with the given name.  If the parameter name
     * is not already in the collection, this method returns quietly.
     *
     * @param name  The name of the parameter to remove.
     */
    public void removeParameter(String name)
    {
        // Hashtable rejects null keys, so a null name throws NullPointerException here. Names are
        // unique, so one removal from the Vector is enough.
        mData.remove(name);
        mParameterNames.remove(name);
    }

    /**
     * @see com.ellebex.rolloutexpress.config.VariableSettingsSource#containsVarValue
     */
    public boolean containsVarValue(String varName)
    {
        return mData.containsKey(varName);
    }

    /**
     * @see com.ellebex.rolloutexpress.config.VariableSettingsSource#getVarNames
     */
    public String[] getVarNames()
    {
        return (String[])mParameterNames.toArray(new String[0]);
    }

    /**
     * @see com.ellebex.rolloutexpress.config.VariableSettingsSource#getVarValue
     */
    public String getVarValue(String varName)
    {
        DataTuple tuple = (DataTuple)mData.get(varName);

        if (tuple == null)
            return null;

        return tuple.getValue();
    }

    /**
     * @see com.ellebex.rolloutexpress.config.VariableSettingsSource#getVarDescription
     */
    public String getVarDescription(String varName)
    {
        DataTuple tuple = (DataTuple)mData.get(varName);

        if (tuple == null)
            return null;

        return tuple.getDescription();
    }

    /**
     * @see com.ellebex.rolloutexpress.config.VariableSettingsSource#getVarDescriptions
     */
    public String[] getVarDescriptions()
    {
        String [] names = getVarNames();
        String [] descriptions = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            descriptions[i] = getVarDescription(names[i]);
        }

        return descriptions;
    }

   /**
    * Override to compare the persist strings and the hostIDs.
    */
    public boolean equals(Object si)
    {
        if (this == si)
            return true;

        if (si == null || !(si instanceof MigrateSourceInfo))
            return false;

        if (!ObjectUtil.equals(getHost(), ((MigrateSourceInfo)si).getHost()))
            return false;

        // Parameters are compared through the persist string, so the same parameters added in a
        // different order are not equal.
        return getPersistString().equals(((MigrateSourceInfo)si).getPersistString());
    }

    /**
     * Combines the hash codes of the hostID and the persist string, the
     * same values that equals compares.
     */
    public int hashCode()
    {
        // Built from the same host and persist string that equals compares, which keeps the two
        // consistent.
        return getHost().hashCode() + getPersistString().hashCode();
    }

    /**
     * Convenience method for debugging purposes. Prints out host and persist
     * string.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Host:");
        buf.append(getHost());
        buf.append(" PersistString:");
        buf.append(getPersistString());
        return buf.toString();
    }

    public MigrateSourceInfo getDataClone()
    {
        // The copy is rebuilt from the persist string, so it shares no Hashtable or Vector with
        // this object.
        return reconstitute(getHost(), getPersistString());
    }

    /**
     * Simple data tuple class.  Holds and encapsulates the mName, parameter, and text
     * description of a parameter in the components host variable data.  This
     * class is immutable, such that there will be no synchronization issues.
     */
    private static class DataTuple implements RPCSerializable
    {
        private String mName;
        private String mVal;
        private String mDesc;

        /**
         * Construct a host variable data tuple.
         *
         * @param name The name of the data tuple.
         * @param val  The val of the data tuple.
         * @param desc The description.
         */
        public DataTuple(String name, String val, String desc)
        {
            // An empty or null name is rejected, because the name is the key in mData.
            if (StringUtil.isEmpty(name))
                throw new NullPointerException();

            mName = name;

            mVal = val;
            // Null value and description become empty strings, so getCSVList never composes a null
            // field.
            if (mVal == null)
                mVal = "";

            mDesc = desc;
            if (mDesc == null)
                mDesc = "";
        }

        /**
         * Construct a host variable data tuple with the CSV list resulting
         * from a call to getCSVList.  Used primarily for persistence
         * processing.
         *
         * @param csvList  The CSV list representing a host variable.
         */
        public DataTuple(String csvList)
        {
            // Expects name, value and description at indexes 0 to 2, as getCSVList writes them.
            String [] listVals = CSVUtil.splitCSV(csvList);

            if (StringUtil.isEmpty(listVals[0]))
                throw new NullPointerException();

            mName = listVals[0];
            mVal = listVals[1];
            mDesc = listVals[2];
        }

        /**
         * Get our host variable key.
         */
        public String getName()
        {
            return mName;
        }


        /**
         * @return the parameter value of this tuple.
         */
        public String getValue()
        {
            return mVal;
        }


        /**
         * @return the description of the parameter of this tuple.
         */
        public String getDescription()
        {
            return mDesc;
        }

        /**
         * @return a CSV list with this tuple's data.  This list may be passed
         * to the CSV constructor to reconstitute the data tuple.
         */
        public String getCSVList()
        {
            return CSVUtil.composeCSV(new String[]{getName(),
                                                   getValue(),
                                                   getDescription()});
        }
    }


    /**
     * Returns null for null input; otherwise copies host, resource location and parameters in
     * getVarNames order.
     */
    public static MigrateSourceInfo translate(SourceInfo newInfo)
    {
        if (newInfo == null)
            return null;

        MigrateSourceInfo oldInfo =
            new MigrateSourceInfo(newInfo.getHost(), newInfo.getResourceLocation());

        String [] names = newInfo.getVarNames();
        for (int i = 0; i < names.length; ++i) {
            oldInfo.addParameter(names[i],
                                 newInfo.getVarValue(names[i]),
                                 newInfo.getVarDescription(names[i]));
        }

        return oldInfo;
    }

    /**
     * Returns null for null input. The old location is passed as both the third and fourth
     * SourceInfo arguments, with null as the second.
     */
    public static SourceInfo translate(MigrateSourceInfo oldInfo)
    {
        if (oldInfo == null)
            return null;

        SourceInfo newInfo =
            new SourceInfo(oldInfo.getHost(), null, oldInfo.getLocation(), oldInfo.getLocation());

        String [] names = oldInfo.getVarNames();
        for (int i = 0; i < names.length; ++i) {
            newInfo.addParameter(names[i],
                                 oldInfo.getVarValue(names[i]),
                                 oldInfo.getVarDescription(names[i]));
        }

        return newInfo;
    }

}
