package com.ellebex.rolloutexpress.ui.web.data;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.ApacheDifference;
import com.ellebex.rolloutexpress.difference.BinaryDifference;
import com.ellebex.rolloutexpress.difference.ConfDifference;
import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.difference.IIDifferencePath;
import com.ellebex.rolloutexpress.difference.MIDifferencePath;
import com.ellebex.rolloutexpress.difference.ORADifference;
import com.ellebex.rolloutexpress.difference.PropertiesDifference;
import com.ellebex.rolloutexpress.difference.XMLDifference;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.ParameterConstants;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.Replace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Representation of the Difference Results data
 */
public class DiffResultsObject implements ParameterConstants
{
    // Define constants
    public static final String ROOT_NODE = "Root Node";

    /**
     * Separates node keys in tree paths given to setPath and setFile. The keys contain "/", so a
     * different character is needed.
     */
    private static final String TREE_SEPARATOR   = "*";
    private static final String FILE_SEPARATOR   = "/";
    private static final String COMMA_SEPARATOR  = ",";
    private static final String HOST_SUFFIX      = ":";
    private static final String COMPONENT_PREFIX = "[";
    private static final String COMPONENT_SUFFIX = "]";
    /**
     * fc starts each file's section, and closes each difference, with a line beginning with this.
     */
    private static final String FC_FIVE_STAR     = "*****";
    private static final String FC_COLON         = ":";
    private static final String DIFF_A           = "a";
    private static final String DIFF_C           = "c";
    private static final String DIFF_D           = "d";
    private static final String DIFF_COMMA       = ",";
    private static final char DIFF_LEFT          = '<';
    private static final char DIFF_RIGHT         = '>';

    /**
     * The labels are read once, when the class loads.
     */
    private static final String LABEL_REFERENCE_LINE = 
        ApplicationResources.
        getMessage("label.diff.results.referenceline");
    private static final String LABEL_COMPARISON_LINE = 
        ApplicationResources.
        getMessage("label.diff.results.comparisonline");
    private static final String LABEL_ADDED_AT = 
        ApplicationResources.
        getMessage("label.diff.results.addedat");
    private static final String LABEL_CHANGED_TO = 
        ApplicationResources.
        getMessage("label.diff.results.changedto");
    private static final String LABEL_DELETED = 
        ApplicationResources.
        getMessage("label.diff.results.deleted");
    private static final String LABEL_FILE_CONTENTS = 
        ApplicationResources.
        getMessage("label.diff.results.filecontents");
    private static final String LABEL_LINES_CHANGED = 
        ApplicationResources.
        getMessage("label.diff.results.lineschanged");
    private static final String LABEL_TAB = 
        ApplicationResources.
        getMessage("label.diff.results.tab");
    private static final String LABEL_NEWLINE = 
        ApplicationResources.
        getMessage("label.diff.results.newline");
    private static final String LABEL_CARRIAGE_RETURN = 
        ApplicationResources.
        getMessage("label.diff.results.carriagereturn");
    private static final String LABEL_LINEFEED = 
        ApplicationResources.
        getMessage("label.diff.results.linefeed");

    // Define variables
    protected Hashtable hostRoots = null;
    protected Hashtable hostIDNameMap = null;
    protected ResultsTreeNode mCurrentDir = null;
    protected Vector mPath = null;
    protected Vector mPathTypes = null;

    protected boolean mHasHosts = false;
    /**
     * This must match the key the load methods store their tree under, because setPath and setFile
     * look the tree up by it.
     */
    protected String mCurrentHost = "Root Node";
    /**
     * -1 means no file of the current directory is selected.
     */
    protected int mCurrentDifferenceIndex = -1;
    protected Vector mHostList = null;
    protected int mHostIndex = 0;

    protected String mCurrentDifferenceStr = null;
    
    /**
     * Parallel arrays filled by loadFlatResults; entry i of each belongs to the same event.
     */
    protected String[] mAllDifferencePaths = new String[0];
    protected String[] mAllCurrentDifferences = new String[0];
    protected int[] mAllDifferenceSizes = new int[0];

    protected int mTotalDifferences = 0;

    // Style used to format the difference paths: "repo2repo", "repo2inst"
    // or "inst2inst".  It defaults to nothing.
    private String mDiffStyle = "";
    
    protected InstallDBManager mInstallDB = null;

    // Header cell spanning both value columns of a detail row
    public static final String HEADER_START = 
        "</td><td class=\"tblRowCompDif\" valign=\"top\" colspan=\"2\">";
    
    // Values for styling the details tables
    public static final String DETAIL_ROW_START = 
        "<tr><td class=\"tblCompItemDif\" valign=\"top\" align=\"right\">";
    public static final String DETAIL_ROW_SEP_LEFT = 
        "</td><td class=\"tblRowComp\" valign=\"top\">";
    public static final String DETAIL_ROW_SEP_RIGHT = 
        "</td><td class=\"tblRowCompDif\" valign=\"top\">";
    public static final String DETAIL_ROW_END = "</td></tr>";
    public static final String LINE_BREAK = "<br>";

    /**
     * Return the current path as set
     *
     * @return String array of the path
     */
    public String[] getPath()
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Path array printout: "+mPath, this);
        // toArray builds a new array, so callers cannot change the stored path through the result.
        return (String[]) mPath.toArray(new String[0]);
    }

    /**
     * Return the current path types as set
     *
     * @return String array of the path types
     */
    public String[] getPathTypes()
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Path array printout: "+mPathTypes, this);
        return (String[]) mPathTypes.toArray(new String[0]);
    }

    /**
     * Return the names of the sub-directories in the current path of the
     * results hierarchy
     *
     * @return String array of the sub-directory names
     */
    public String[] getSubDirectories()
    {
        if (mCurrentDir != null)
            return mCurrentDir.getSubDirNames();
        else
            return new String[0];
    }

    /**
     * Return the types of the sub-directories in the current path of the
     * results hierarchy
     *
     * @return String array of the sub-directory types
     */
    public String[] getSubDirectoryTypes()
    {
        if (mCurrentDir != null)
            return mCurrentDir.getSubDirTypes();
        else
            return new String[0];
    }

    /**
     * Return the number of differences in the given directory
     *
     * @return String value of the count of differences
     */
    public String getDifferenceCount()
    {
        // Returns an empty string, not "0", when no directory is current.
        if (mCurrentDir != null)
            return ""+mCurrentDir.getDifferencesCount();
        else
            return "";
    }

    /**
     * Return the difference count of the sub-directories in the given directory
     *
     * @return String array of the sub-directory difference counts
     */
    public String[] getSubdirectoryCounts()
    {
        if (mCurrentDir != null)
            return mCurrentDir.getSubDirectoryDifferenceCounts();
        else
            return new String[0];
    }

    /**
     * Return the names of the files in the current path of the results
     * hierarchy
     *
     * @return String array of the filenames
     */
    public String[] getDifferenceFilenames()
    {
        if (mCurrentDir != null)
            return mCurrentDir.getMemberFileNames();
        else
            return new String[0];
    }

    /**
     * Return the difference count of the files in the current path of the
     * results hierarchy
     *
     * @return String array of the file difference counts
     */
    public String[] getFileCounts()
    {
        if (mCurrentDir != null)
            return mCurrentDir.getFilenamesDifferenceCounts();
        else
            return new String[0];
    }

    /**
     * Return the number of the current difference in the current directory
     *
     * @return Int value of the index
     */
    public int getCurrentDifferenceIndex()
    {
        return mCurrentDifferenceIndex;
    }

    /**
     * Return the current difference
     *
     * @return String value of the difference
     */
    public String getCurrentDifference()
    {
        return mCurrentDifferenceStr;
    }

    /**
     * Return all differences of the current dir
     *
     * @return String array of the differences
     */
    public String[] getAllCurrentDifferences()
    {
        return mAllCurrentDifferences;
    }

    /**
     * Return whether or not this system model has hosts
     *
     * @return boolean value of whether or not hosts are present
     */
    public boolean hasHosts()
    {
        return mHasHosts;
    }

    /**
     * Return the value of the host index
     *
     * @return String value of the host index
     */
    public String getHostIndex()
    {
        return ""+mHostIndex;
    }

    /**
     * Create a new DiffResultsObject
     */
    public DiffResultsObject(InstallDBManager installDB)
    {
        hostRoots = new Hashtable();
        hostIDNameMap = new Hashtable();
        mHostList = new Vector();
        mPath = new Vector();
        mPathTypes = new Vector();

        mInstallDB = installDB;
    }

    /**
     * Load an array of ROXDifferenceFoundEvents as a flat list; this method
     * takes in all events for which a summary was returned
     *
     * @param inDifferences Array of differences to add to the results tree
     * @param inDiffDB Difference DB from which to get difference details
     */
    public void loadFlatResults(ROXDifferenceFoundEvent[] inDifferences,
                                DifferenceDBInterface inDiffDB)
    {
        // With any style other than the three known ones every path entry stays null, so setStyle
        // has to be called before this.
        mAllDifferencePaths = new String[inDifferences.length];
        mAllCurrentDifferences = new String[inDifferences.length];
        mAllDifferenceSizes = new int[inDifferences.length];
        mTotalDifferences = 0;
        
        // The three arrays are parallel: entry i of paths, texts and sizes describes event i.
        for (int i=0; i<inDifferences.length; i++) {
            // Get the size of the difference to be applied to the directory
            // and file counts
            mAllDifferenceSizes[i] = getDiffSize(inDifferences[i]);
            // mTotalDifferences sums the expanded sizes, so one unix diff event with four summary
            // lines adds 4.
            mTotalDifferences += mAllDifferenceSizes[i];
            
            // Save the difference string to the aggregate array
            mAllCurrentDifferences[i] =
                differenceToString(inDifferences[i].getDifference());

            // Format the path for display depending on the style; the
            // inst2inst and repo2inst paths are reduced to their file part.
            if (mDiffStyle.equals("repo2repo")) {
                mAllDifferencePaths[i] = inDifferences[i].getDifferencePath();
                
            } else if (mDiffStyle.equals("repo2inst")) {
                MIDifferencePath midp = new MIDifferencePath();
                midp.inflate(inDifferences[i].getDifferencePath());
                
                // Prefer the display name over the file path when one is set
                mAllDifferencePaths[i] = midp.getFilePath();
                if (midp.getDisplayName() != null)
                    mAllDifferencePaths[i] = midp.getDisplayName();
                
            } else if (mDiffStyle.equals("inst2inst")) {
                IIDifferencePath iidp = new IIDifferencePath();
                iidp.inflate(inDifferences[i].getDifferencePath());
                mAllDifferencePaths[i] = iidp.getFilePath();
                
            }
        }
    }

    /**
     * Load an array of ROXDifferenceFoundEvents for inst2inst
     *
     * @param inDifferences Array of differences to add to the results tree
     * @param inDiffDB Difference DB from which to get difference details
     */
    public void loadInstall2InstallResults(ROXDifferenceFoundEvent[]
                                         inDifferences,
                                         DifferenceDBInterface inDiffDB)
    {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Creating the HostNode for the hostRoots hash", this);
        }
        ResultsTreeRoot hostNode = new ResultsTreeRoot(ROOT_NODE);
        // Each load replaces the tree stored under ROOT_NODE, which is also the initial
        // mCurrentHost, so setPath and setFile read this tree.
        hostRoots.put(ROOT_NODE, hostNode);

        // Add each difference to the hostRoot
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("About to add the inst2inst difference events.  "+
                         "Total events: "+inDifferences.length, this);
        }

        for (int i=0; i<inDifferences.length; i++) {
            addInst2InstDifferenceEvent(inDifferences[i]);
        }

        // Now let's combine directories in the tree that are redundant, such
        // that a directory has one sub-directory and no files
        mCurrentDir = hostNode.getRoot();
        // Only subtrees under the root are merged; the root keeps its own name.
        String [] names = mCurrentDir.getSubDirNames();
        if ( names.length > 0 ) {
            for (int i=0; i<names.length; i++) {
                // Add this directory to the root, and combine anything that
                // was a single directory string
                combineNodes(mCurrentDir, mCurrentDir.getSubDir(names[i], false));
            }
        }
        // The path is set after merging so it holds the merged names.
        setPathOnLoad(hostNode);
        // Detail text is produced only when setPathOnLoad ended on a single file; otherwise the
        // index is -1 and the string is null.
        setCurrentDifferenceStr(inDiffDB);
    }

    /**
     * Load an array of ROXDifferenceFoundEvents for model2model
     *
     * @param inDifferences Array of differences to add to the results tree
     * @param inDiffDB Difference DB from which to get difference details
     */
    public void loadModel2ModelResults(ROXDifferenceFoundEvent[] inDifferences,
                                       DifferenceDBInterface inDiffDB)
    {
        ResultsTreeRoot hostNode = new ResultsTreeRoot(ROOT_NODE);
        hostRoots.put(ROOT_NODE, hostNode);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("About to add the model2model difference events.  "+
                         "Total events: "+inDifferences.length, this);
        }

        // Add each difference to the hostRoot
        for (int i=0; i<inDifferences.length; i++) {
            addModel2ModelDifferenceEvent(inDifferences[i]);
        }

        mCurrentDir = hostNode.getRoot();

        // A lone "*" tokenizes to nothing, so this selects the root with an empty path and clears
        // the file selection.
        setPath(TREE_SEPARATOR);
        // Model2model results sit flat under the root, so all rows are prepared at once instead of
        // one selected difference.
        setAllCurrentDifferences(inDiffDB);
    }

    /**
     * Load an array of ROXDifferenceFoundEvents for model2inst
     *
     * @param inDifferences Array of differences to add to the results tree
     * @param inDiffDB Difference DB from which to get difference details
     */
    public void loadModel2InstallResults(ROXDifferenceFoundEvent[]
                                         inDifferences,
                                         DifferenceDBInterface inDiffDB)
    {
        ResultsTreeRoot hostNode = new ResultsTreeRoot(ROOT_NODE);
        hostRoots.put(ROOT_NODE, hostNode);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("About to add the model2install difference events.  "+
                         "Total events: "+inDifferences.length, this);
        }

        // Add each difference to the hostRoot
        for (int i=0; i<inDifferences.length; i++) {
            addModel2InstDifferenceEvent(inDifferences[i]);
        }

        // Now let's combine directories in the tree that are redundant, such
        // that a directory has one sub-directory and no files
        mCurrentDir = hostNode.getRoot();
        String [] names = mCurrentDir.getSubDirNames();
        if ( names.length > 0 ) {
            for (int i=0; i<names.length; i++) {
                // Add this directory to the root, and combine anything that
                // was a single directory string
                combineNodes(mCurrentDir, mCurrentDir.getSubDir(names[i], false));
            }
        }
        // Merging happens before the path is set, so the path names are the merged ones.
        setPathOnLoad(hostNode);
        setCurrentDifferenceStr(inDiffDB);

    }

    /**
     * Translate a single ROXDifferenceFoundEvent to a place in the hierarchical
     * representation of model comparison results
     *
     * @param in Event to add to the results tree
     */
    public void addInst2InstDifferenceEvent(ROXDifferenceFoundEvent in)
    {
        // Get needed information from the event
        Difference difference   = in.getDifference();
        DifferenceID diffID     = in.getDifferenceID();
        int diffSize            = getDiffSize(in);

        // Get the root node of the tree, create an alias pointer in currDir
        ResultsTreeRoot hostNode = (ResultsTreeRoot)hostRoots.get(ROOT_NODE);
        ResultsTreeNode currDir = hostNode.getRoot();
        
        // Add the difference count to the root node
        currDir.addDifferenceCount(diffSize);
        
        IIDifferencePath iidp = new IIDifferencePath();
        iidp.inflate(in.getDifferencePath());

        // For  viewing ease, replace the actual file separators in the
        // differencePath with FILE_SEPARATOR
        String filePath = Util.convertToNetworkFileSeparators(iidp.getFilePath());

        // Unlike model2inst, this has no host or component levels; the file path hangs directly
        // under the root.
        addDifferenceToTree(filePath, difference, diffID, currDir, diffSize);

    } // end of addInst2InstDifferenceEvent()

    /**
     * Translate a single ROXDifferenceFoundEvent to a place in the hierarchical
     * representation of model comparison results
     *
     * @param in Event to add to the results tree
     */
    public void addModel2ModelDifferenceEvent(ROXDifferenceFoundEvent in)
    {
        DifferenceID diffID     = in.getDifferenceID();
        String label = differenceToPath(in.getDifference());

        addNewModel2ModelDifference(label, diffID);

    } // end of addModel2ModelDifferenceEvent()

    /**
     * Translate a single ROXDifferenceFoundEvent to a place in the hierarchical
     * representation of model comparison results
     *
     * @param in Event to add to the results tree
     */
    public void addModel2InstDifferenceEvent(ROXDifferenceFoundEvent in)
    {
        // Get needed information from the event
        Difference difference   = in.getDifference();
        DifferenceID diffID     = in.getDifferenceID();
        int diffSize            = getDiffSize(in);

        // Get the root node of the tree, create an alias pointer in currDir
        ResultsTreeRoot hostNode = (ResultsTreeRoot)hostRoots.get(ROOT_NODE);
        ResultsTreeNode currDir = hostNode.getRoot();
        
        // Add the difference count to the root node
        currDir.addDifferenceCount(diffSize);

        MIDifferencePath midp = new MIDifferencePath();
        midp.inflate(in.getDifferencePath());

        // Add host level directory to ResultsTreeNode entry
        currDir = currDir.getSubDir(midp.getHostName() + HOST_SUFFIX + " ",
                                    true);
        // The tree shape is root, then "host: ", then "[component] ", then the file path, and each
        // level gets the full difference size. The trailing ": " and "] " let combineNodes join
        // levels into keys such as "h1: [c1] ".
        currDir.addDifferenceCount(diffSize);
        currDir.setType("host");
        
        // Add component level directory to ResultsTreeNode entry
        currDir = currDir.getSubDir(COMPONENT_PREFIX +
                                    midp.getComponentName() +
                                    COMPONENT_SUFFIX + " ",
                                    true);
        currDir.addDifferenceCount(diffSize);
        currDir.setType("component");

        // Expand out the file/directory that's associated with this diff
        // Start with the file path
        String path = midp.getFilePath();

        // Prefer the display name when one is set
        if (midp.getDisplayName() != null)
            path = midp.getDisplayName();

        // For  viewing ease, replace the actual file separators found in the
        // differencePath with unix-style "/" marks
        String filePath = Util.convertToNetworkFileSeparators(path);

        addDifferenceToTree(filePath, difference, diffID,
                            currDir, diffSize);

    } // end of addModel2InstDifferenceEvent()

    /**
     * Add a model2model difference under the given label at the root node
     *
     * @param label Label of the leaf to store the difference at
     * @param diffID DifferenceID to be stored with leaf
     */
    protected void addNewModel2ModelDifference(String label,
                                               DifferenceID diffID)
    {
        String hostName = ROOT_NODE;
        ResultsTreeRoot hostNode = (ResultsTreeRoot)hostRoots.get(hostName);
        ResultsTreeNode currDir = hostNode.getRoot();
        // Model2model differences always count as 1 here, whatever getDiffSize would give for
        // them.
        currDir.addDifferenceCount(1);

        // The label is the leaf key, so differences with the same label share one leaf and their
        // IDs accumulate there.
        ResultsTreeLeaf file = currDir.getMemberFile(label, true);
        file.addDifference(diffID);
        file.addDifferenceCount(1);
    }

    /**
     * Add a difference to the given location on the tree
     * 
     * @param filePath File location on host to store the difference at
     * @param difference Difference to be stored
     * @param diffID DifferenceID to be stored with leaf
     * @param currDir Tree location to assign the difference
     * @param diffSize Size of the difference to add to counts
     */
    protected void addDifferenceToTree(String filePath,
                                       Difference difference,
                                       DifferenceID diffID,
                                       ResultsTreeNode currDir,
                                       int diffSize)
    {
        int diffType = difference.getType();
        String dstVal   = difference.getDestVal();
        String srcVal   = difference.getSourceVal();
                
        // Missing files, directories and symbolic links carry their name
        if (diffType == Difference.DIFF_FILE_MISSING ||
            diffType == Difference.DIFF_DIR_MISSING ||
            diffType == Difference.DIFF_LINK_MISSING) 
        {
            String diffName = srcVal;

            // Fall back to the destination value when there is no source value
            if (diffName == null)
                diffName = dstVal;

            // Appending the name makes the missing entry itself the leaf, with the path it lives
            // in as the directories above it.
            filePath = filePath+FILE_SEPARATOR+diffName;
        }

        // StringTokenizer skips empty tokens, so a leading "/" or doubled separators create no
        // empty-named directory. Every token but the last is a directory; the last is the leaf.
        StringTokenizer st = new StringTokenizer(filePath, FILE_SEPARATOR);
        while (st.hasMoreTokens()) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("The current directory is: "+currDir.
                             getName(), this);
            }
            String nextName = st.nextToken();
            if (st.hasMoreTokens()) {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Adding a subdirectory for : "+nextName,
                                 this);
                }
                        
                // Directory keys get a trailing "/" so combineNodes can join names directly into a
                // path.
                ResultsTreeNode subDir = currDir.getSubDir(nextName+
                                                           FILE_SEPARATOR,
                                                           true);
                currDir = subDir;
                // Every directory on the path carries the full size of this difference; the caller
                // has already added it to the starting node.
                currDir.addDifferenceCount(diffSize);
            } else {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Adding a file for : "+nextName,
                                 this);
                }

                // Check for name to end in slash... missing dirs need it
                if (diffType == Difference.DIFF_DIR_MISSING &&
                    !nextName.endsWith(FILE_SEPARATOR))
                {
                    nextName = nextName+FILE_SEPARATOR;
                }

                ResultsTreeLeaf file = currDir.getMemberFile(nextName,
                                                             true);
                // A leaf keeps every ID that resolves to it, and the detail view fetches and
                // formats all of them.
                file.addDifference(diffID);
                file.addDifferenceCount(diffSize);
                                        
            }
        }
    }
    
    /**
     * Return the difference "count" represented by a difference.  This will
     * be 1 for most difference types, but some are more verbose - they
     * correspond to multiple actual differences.
     *
     * @param in Difference to get the size for
     * @return Int value of the number of differences contained by the entry
     */
    public static final int getDiffSize(ROXDifferenceFoundEvent in)
    {
        // Default to 1; increment only when necessary.
        int numDiffs = 1;

        // If not a WinDiff or UnixDiff, then just return the 1 value
        if ( (in.getDifference().getType() != Difference.DIFF_DIFF) &&
                (in.getDifference().getType() != Difference.DIFF_FC) )
            return numDiffs;
      
        // This is a UnixDiff type; count the summary lines, which start
        // with a line number
        if (in.getDifference().getType() == Difference.DIFF_DIFF)
        {
            String diffString = in.getDifference().getSourceVal();
            String [] diffLines =
                com.ellebex.rolloutexpress.ui.web.Util.arrayifyByNewline(diffString);
            // Counting restarts at 0 here, so a diff text with no summary line reports a size of
            // 0, not the default 1.
            numDiffs = 0;
            for (int i=0; i<diffLines.length; i++) {
                // In normal diff output only summary lines such as "3a4,5" or "5,7c5,6" begin with
                // a digit. Text lines begin with "<", ">" or "---", so each digit line counts as
                // one difference.
                if (Character.isDigit(diffLines[i].charAt(0)))
                    numDiffs++;
            }
        }
      
        // This is a WinDiff type; each difference is marked by three
        // lines starting with "*****"
        if (in.getDifference().getType() == Difference.DIFF_FC)
        {
            String diffString = in.getDifference().getSourceVal();
            String [] diffLines =
                com.ellebex.rolloutexpress.ui.web.Util.arrayifyByNewline(diffString);
            numDiffs = 0;

            for (int i=0; i<diffLines.length; i++) {
                if (diffLines[i].startsWith(FC_FIVE_STAR))
                    numDiffs++;
            }
            // fc brackets each difference with three "*****" lines: one before the reference
            // lines, one before the comparison lines, and a closing one. The marker count divided
            // by 3 is therefore the number of differences; for example, 6 marker lines give 2.
            // Integer division drops an incomplete block.
            numDiffs = numDiffs / 3;
        }
        
        return numDiffs;
    }
    
    /**
     * Set the current path as indicated by the passed in path
     *
     * @param inPath Path to set display to
     */
    public void setPath(String inPath)
    {
        // A path ending in "*" (or an empty path) names a directory; anything else is a file path
        // and goes to setFile. Tree paths join node keys with "*" because the keys themselves
        // contain "/", ":" and spaces.
        if (inPath.endsWith(TREE_SEPARATOR) || inPath.equals("") )
        {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("About to set path to "+inPath, this);
            }
            StringTokenizer st = new StringTokenizer(inPath, TREE_SEPARATOR);
            ResultsTreeRoot host = (ResultsTreeRoot)hostRoots.get(mCurrentHost);
            ResultsTreeNode currDir = host.getRoot();

            mPath.clear();
            mPathTypes.clear();
            ResultsTreeNode subDir = null;
            String nextName = null;
            while (st.hasMoreTokens()) {
                nextName = st.nextToken();
                // Lookups never create nodes, so each token must be an existing key of the node
                // reached so far.
                subDir = currDir.getSubDir(nextName, false);
                currDir = subDir;
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Adding directory '"+currDir.getName()+"' "+
                                 "to the path array", this);
                }
                mPath.add(currDir.getName());
                mPathTypes.add(currDir.getType());
            }
            mCurrentDir = currDir;
            // Selecting a directory always clears the file selection.
            setCurrentDifferenceIndex(-1);
        }
        else
        {
            setFile(inPath);
        }
    }

    /**
     * Set the path to point to a file so that its hierarchy is represented
     *
     * @param inPath Path to set display to
     */
    public void setFile(String inPath)
    {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("About to set file to "+inPath, this);
        }
        // All tokens but the last are directories. The last is a file key in the final directory,
        // and its index becomes the current difference, or -1 if there is no such file.
        StringTokenizer st = new StringTokenizer(inPath, TREE_SEPARATOR);
        ResultsTreeRoot host = (ResultsTreeRoot)hostRoots.get(mCurrentHost);
        ResultsTreeNode currDir = host.getRoot();

        mPath.clear();
        mPathTypes.clear();
        ResultsTreeNode subDir = null;
        String nextName = null;
        while (st.hasMoreTokens()) {
            nextName = st.nextToken();
            if (st.hasMoreTokens()) {
                subDir = currDir.getSubDir(nextName, false);
                currDir = subDir;
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Adding directory '"+currDir.getName()+"' "+
                                 "to the path array", this);
                }
                mPath.add(currDir.getName());
                mPathTypes.add(currDir.getType());
                setCurrentDifferenceIndex(-1);
            } else {
                setCurrentDifferenceIndex(currDir.getMemberFileIndex(nextName));
            }
        }
        mCurrentDir = currDir;
    }

    /**
     * Combine nodes who contain only single paths
     * 
     * @param parent Parent node, could remain unchanged
     * @param current Current node, could be combined into parent
     */
    private void combineNodes(ResultsTreeNode parent, ResultsTreeNode current)
    {
        String[] subDirs = current.getSubDirNames();
        String[] subFiles = current.getMemberFileNames();

        // Only a node with exactly one sub-directory and no files is merged into a longer name.
        // Otherwise each sub-directory is visited with this node as its parent.
        if ( (subDirs.length == 1) && (subFiles.length == 0) )
        {
            ResultsTreeNode child = current.getSubDir(subDirs[0], false);
            String childName = child.getName();
            String[] childSubDirs = child.getSubDirNames();
            String[] childSubFiles = child.getMemberFileNames();
            
            // The parent's Hashtable is keyed by name, so the node is taken out under its old name
            // before the rename and put back under the new one. Renaming in place would leave it
            // filed under the old key.
            parent.removeSubDirectory(current.getName());
            // Keys carry their own trailing separator, so joining them gives a readable path:
            // "usr/" followed by "local/" gives "usr/local/", and "h1: " followed by "[c1] " gives
            // "h1: [c1] ".
            String newCurrentName = current.getName()+childName;
            current.setName(newCurrentName);
            parent.addSubDirectory(current);
            // The merged node takes the child's type, so a chain that ends in a component node is
            // shown as a component.
            current.setType(child.getType());
            // The child itself is dropped, and its sub-directories and files move up under
            // current, using the name lists read before anything changed.
            current.removeSubDirectory(childName);

            for (int i=0; i<childSubDirs.length; i++)
                current.addSubDirectory(child.getSubDir(childSubDirs[i], false));

            for (int i=0; i<childSubFiles.length; i++)
                current.addMemberFile(child.getMemberFile(childSubFiles[i], false));

            // Current holds no files of its own, so its count is replaced by the child's count
            // rather than added to it.
            current.setDifferenceCount(child.getDifferencesCount());
            // Recursing with the same parent lets a longer chain keep collapsing. For example, a/
            // then b/ then c/ with files only in c ends as one node "a/b/c/".
            combineNodes(parent, current);
        } else {
            if ( subDirs.length > 0 ) {
                for (int i=0; i<subDirs.length; i++) {
                    combineNodes(current, current.getSubDir(subDirs[i], false));
                }
            }
        }
    }

    /**
     * Write out difference tree
     * 
     * @param outputPrefix String added to output; eg: +subdir+
     * @param current Node to write paths for
     */
    public void treeWriter(String outputPrefix, ResultsTreeNode current)
    {
        // This only produces debug logging; with debug off nothing is done, not even the
        // recursion.
        if (Logger.isDebugEnabled(this)) {
            String[] subDirs = current.getSubDirNames();
            String[] files = current.getMemberFileNames();

            String location = outputPrefix+"+"+current.getName();            
            Logger.debug(location+"["+current.getDifferencesCount()+"]", this);
            
            for (int i=0; i<files.length; i++)
                Logger.debug(location+" ("+
                             current.getMemberFile(files[i], false).getName()+
                             ")", this);

            for (int i=0; i<subDirs.length; i++)
                treeWriter(location, current.getSubDir(subDirs[i], false));
        }
    }

    /**
     * At the time of the setting of the Results Tree Node, there is the
     * what will most often be the condition where there is one child node that
     * will be sub directory.  For visual simplicity, we want to set the path
     * display to omit when that is the case, as that is uninteresting to the 
     * user.  We want the path to be displayed down to the node where there is 
     * more than just a single child node.
     * @param inRootHostNode Root node to start from when setting the path
     */
    public void setPathOnLoad(ResultsTreeRoot inRootHostNode){
        ResultsTreeNode currentNode = null;

        // This will be the current node being worked
        currentNode = inRootHostNode.getRoot();

        String[] subDirNames = currentNode.getSubDirNames();
        String[] fileNames = currentNode.getMemberFileNames();

        int currentNodeChildrenCount = subDirNames.length;
        int currentNodeFileNamesCount = fileNames.length;
        int combineCount = currentNodeChildrenCount + 
                           currentNodeFileNamesCount;

        // An empty tree gives a count of 0 and leaves the root current with an empty path.
        mPath.clear();
        mPathTypes.clear();
        // Load up the single child node path elements
        while(combineCount == 1) {
            // Stop if we have a file for this node        
            if (currentNodeFileNamesCount > 0) {            
                // Select the file in this node to be the current.
                setCurrentDifferenceIndex(currentNode.getMemberFileIndex(fileNames[0]));                
                // Setting the count to -1 ends the loop once the single entry is a file, leaving
                // that file selected and its directory current.
                combineCount = -1;         
                            
            } else {
                // Cycle down to the child node
                currentNode = currentNode.getSubDir(subDirNames[0], false);

                // Get the current node state 
                subDirNames = currentNode.getSubDirNames();
                fileNames = currentNode.getMemberFileNames();

                // Re-establish the node count state
                currentNodeChildrenCount = subDirNames.length;
                currentNodeFileNamesCount = fileNames.length;

                combineCount = currentNodeChildrenCount + 
                               currentNodeFileNamesCount;

                // Each directory passed on the way down is added to the path, so the page opens at
                // the first node with more than one entry, or at a lone file.
                mPath.add(currentNode.getName());
                mPathTypes.add(currentNode.getType());
                setCurrentDifferenceIndex(-1);         
            }
        }

        // Assign the derived set to be the current dir
        mCurrentDir = currentNode;
    }
    /**
     * Set the index of the current difference
     *
     * @param inIndex Index of the difference in the present directory
     */
    public void setCurrentDifferenceIndex(int inIndex)
    {
        mCurrentDifferenceIndex = inIndex;
    }

    /**
     * Set the value of the current difference
     *
     * @param diffDB DifferenceDBInterface to get difference strings from
     */
    public void setCurrentDifferenceStr(DifferenceDBInterface diffDB)
    {
        // -1 means no file is selected, so there is no detail text.
        if(getCurrentDifferenceIndex() == -1)
        {
            mCurrentDifferenceStr = null;
        }
        else
        {
            mCurrentDifferenceStr =
                getStringOfCurrentDifference(diffDB,
                                             getCurrentDifferenceIndex());
        }
    }

    /**
     * Reset the string representations of all differences of this directory
     *
     * @param diffDB DifferenceDBInterface to get difference strings from
     */
    public void setAllCurrentDifferences(DifferenceDBInterface diffDB)
    {
        // There is one entry per member file of the current directory, in the same order as
        // getDifferenceFilenames.
        int numFiles = mCurrentDir.getMemberFileNames().length;
        mAllCurrentDifferences = new String[numFiles];

        for (int i=0; i<numFiles; i++) {
            mAllCurrentDifferences[i] =
                getStringOfCurrentDifference(diffDB, i);
        }
    }

    /**
     * Get the String value of the current difference
     *
     * @param diffDB DifferenceDBInterface to get difference strings from
     * @param index Index of the difference to return
     * @return Difference string of the difference
     */
    private String getStringOfCurrentDifference(DifferenceDBInterface diffDB,
                                                int index)
    {
        Vector diffIDArr = mCurrentDir.getCurrentDifference(index);
        if(diffIDArr != null)
        {
             DifferenceID[] diffIDs =
                 (DifferenceID [])diffIDArr.toArray(new DifferenceID[0]);
             // Every ID in the leaf is fetched in one call and their rows are joined. Any
             // exception yields null, the same result as a missing leaf.
             try {
                 StringBuffer buffer = new StringBuffer();
                 Difference[] diffArray = diffDB.getDifferences(diffIDs);

                 for(int i=0; i<diffArray.length; i++) {
                     buffer.append(differenceToString(diffArray[i]));
                 }
                
                 return buffer.toString();
             } catch(Exception e) {
                 return null;
             }
        }
        return null;        
    }

    /**
     * Get pointer to difference paths
     *
     * @return Array of completed difference paths
     */
    public String[] getAllDifferencePaths()
    {
        return mAllDifferencePaths;
    }

    /**
     * Get pointer to the difference sizes
     * 
     * @return Array of sizes of the differences in this set
     */
    public int[] getAllDifferenceSizes()
    {
        return mAllDifferenceSizes;
    }

    /**
     * Get total number of differences represented in
     * this set of results
     *
     * @return Number of total count of all represented differences
     */
    public int getTotalDifferences()
    {
        return mTotalDifferences;
    }

    /**
     * Set a string indicating what style to display the paths in;
     * this is used because different comparison methods allow for
     * different levels of formatting that could be expected
     *
     * @param inStyle String so indicating
     */
    public void setStyle(String inStyle)
    {
        mDiffStyle = inStyle;
    }

    ////////////////////////////////////////////////////
    //                 INNER CLASSES                  //
    ////////////////////////////////////////////////////
    /**
     * ResultsTreeRoot is just a standard File/Directory structure.  This
     * holds each difference that has occurred for the model being compared.
     * The difference is retained with the path on the file or directory where
     * the difference occurred.
     */
    class ResultsTreeRoot
    {
        private String mName;
        private ResultsTreeNode mRoot;

        /**
         * Constructor to create a new ResultsTree
         *
         * @param name Name of this ResultsTreeRoot
         */
        public ResultsTreeRoot(String name)
        {
            mName = name;
            // Every tree root is named "ROOT". That name is not added to mPath, since setPath and
            // setFile start their walk below it.
            mRoot = new ResultsTreeNode("ROOT");
        }

        /**
         * Return the root node
         *
         * @return Root node
         */
        public ResultsTreeNode getRoot()
        {
            return mRoot;
        }

    } // end of ResultsTreeRoot class

   /**
     * Directory node of the results tree, holding sub-directories and
     * member files
     */
    class ResultsTreeNode
    {
        private String mName;
        private String mType = "filesystem";
        private Hashtable mSubDirectories;
        private Hashtable mMemberFiles;
        private int mDifferencesCount;

        /**
         * {@inheritDoc}
         *
         */
        public boolean equals(Object in)
        {
            // Nodes compare by name only, so two nodes with the same name are equal even when
            // their types or contents differ.
            if (in instanceof ResultsTreeNode) {
                if (((ResultsTreeNode)in).mName.equals(mName))
                    return true;
            }
            return false;
        }

        /**
         * Create a new node (Directory with members)
         */
        public ResultsTreeNode(String name)
        {
            this(name, "filesystem");
        }

        /**
         * Create a new node (Directory with members)
         */
        public ResultsTreeNode(String name, String type)
        {
            mName = name;
            mType = type;
            mSubDirectories = new Hashtable();
            mMemberFiles = new Hashtable();
        }

        /**
         * Get the type of this node
         */
        public String getType()
        {
            return mType;
        }

        /**
         * Set the type of this node
         */
        public void setType(String inType)
        {
            mType = inType;
        }

        /**
         * Return the name of this directory node
         *
         * @return String name name of the ResultsTreeNode
         */
        public String getName()
        {
            return mName;
        }

        /**
         * Add a sub-directory to the result tree node by its name
         *
         * @param name Name of the subdirectory
         * @return True indicates node was added, False indicates rejection
         */
        public boolean addSubDirectory(String name)
        {
            ResultsTreeNode node = new ResultsTreeNode(name);

            if ( mSubDirectories.containsKey(name) )
                return false;

            mSubDirectories.put(name, node);

            return true;
        }

        /**
         * Add a sub-directory to the result tree node by the building of a 
         * node
         *
         * @param node Node to add
         */
        public void addSubDirectory(ResultsTreeNode node)
        {
            // This replaces any node already filed under the same name.
            mSubDirectories.put(node.getName(), node);
        }
        
        /**
         * Remove a sub-directory by its name
         */
        public void removeSubDirectory(String inName)
        {
            mSubDirectories.remove(inName);
        }

        /**
         * Add a file to the result tree node by its name
         *
         * @param name Name of the file
         * @return True indicates node was added, False indicates rejection
         */
        public boolean addMemberFile(String name)
        {
            ResultsTreeLeaf file = new ResultsTreeLeaf(name);

            if ( mMemberFiles.containsKey(name) )
                return false;

            mMemberFiles.put(name, file);

            return true;
        }

        /**
         * Add a file to the result tree node by its leaf
         *
         * @param leaf Leaf to assign to the file member
         */
        public void addMemberFile(ResultsTreeLeaf leaf)
        {
            // This replaces any leaf already filed under the same name.
            mMemberFiles.put(leaf.getName(), leaf);
        }

        /**
         * Get a file to the result tree node by its name
         *
         * @param name Name of the file
         * @return ResultsTreeLeaf of the specified file, if found
         */
        public ResultsTreeLeaf getMemberFile(String name)
        {
            return getMemberFile(name, true);
        }

        /**
         * Get the index of the member file with the given name
         *
         * @param name Name of the file whose position is desired
         * @return Index of the file
         */
        public int getMemberFileIndex(String name)
        {
            // The index is the position of the name in this Hashtable's key enumeration, which is
            // the same order getMemberFileNames and getCurrentDifference use. It stays meaningful
            // only while no file is added to or removed from this node between those calls.
            Enumeration names = mMemberFiles.keys();
            Vector temp = new Vector();

            int counter = 0;

            while (names.hasMoreElements()) {
                if ( ((String)names.nextElement()).equals(name) )
                    return counter;
                counter++;
            }
            
            return -1;
        }

        /**
         * Return the ResultsTreeLeaf of the given name
         *
         * @param name Name of the file
         * @param create Boolean value indicating if file can be created
         * @return ResultsTreeLeaf of the specified file, if found
         */
        public ResultsTreeLeaf getMemberFile(String name, boolean create)
        {
            if ( mMemberFiles.containsKey(name) )
                return ((ResultsTreeLeaf)mMemberFiles.get(name));

            if (create) {
                if (addMemberFile(name))
                    return getMemberFile(name, false);
            }
            
            return null;
        }

        /**
         * Return a node of the given name
         *
         * @param name Name of the subdirectory
         * @return ResultsTreeNode of the specified directory, if found
         */
        public ResultsTreeNode getSubDir(String name)
        {
            return getSubDir(name, true);
        }

        /**
         * Return a node of the given name
         *
         * @param name Name of the subdirectory
         * @param create Boolean value indicating if directory can be created
         * @return ResultsTreeNode of the specified directory, if found
         */
        public ResultsTreeNode getSubDir(String name, boolean create)
        {
            if ( mSubDirectories.containsKey(name) ) {
                return ((ResultsTreeNode)mSubDirectories.get(name));
            }

            if (create) {
                if (addSubDirectory(name))
                    return getSubDir(name, false);
            }
            
            return null;
        }

        /**
         * Return an array of the names of each sub-directory stored in this
         * directory node
         *
         * @return String array of each sub-directory's name
         */
        public String[] getSubDirNames()
        {
            Enumeration names = mSubDirectories.keys();
            Vector temp = new Vector();

            while (names.hasMoreElements()) {
                temp.add(((String)names.nextElement()));
            }

            return (String[]) temp.toArray(new String[0]);
        }

        /**
         * Get the types of each entry contained in the sub directory 
         * 
         * @return String array of the types
         */
        public String[] getSubDirTypes()
        {
            // This walks the same key enumeration as getSubDirNames, so the types line up with the
            // names index by index as long as the table is not changed in between.
            Enumeration names = mSubDirectories.keys();
            Vector temp = new Vector();

            while (names.hasMoreElements()) {
                String key = (String) names.nextElement();
                ResultsTreeNode node = (ResultsTreeNode)mSubDirectories.get(key);
                temp.add(node.getType());
            }

            return (String[]) temp.toArray(new String[0]);
        }

        /**
         * Return an array of the names of each file stored in this directory
         * node
         *
         * @return String array of each file name
         */
        public String[] getMemberFileNames()
        {
            Enumeration names = mMemberFiles.keys();
            Vector temp = new Vector();

            while (names.hasMoreElements()) {
                temp.add(((String)names.nextElement()));
            }

            return (String[]) temp.toArray(new String[0]);
        }

        /**
         * Return the difference ID vector of the difference represented by the
         * leaf indicated by the index
         *
         * @param index Index of the difference string instance
         * @return ID of the current difference
         */
        public Vector getCurrentDifference(int index)
        {
            // The index counts into the key order of getMemberFileNames, so it must come from
            // getMemberFileIndex or from a loop over that array on the same unchanged node. A
            // value outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
            String fileNames[] = getMemberFileNames();
            String correctFileName = fileNames[index];

            ResultsTreeLeaf leaf = 
                (ResultsTreeLeaf)mMemberFiles.get(correctFileName);

            if(leaf != null)
                return leaf.getDifferencesVector();

            return null;
        }

        /**
         * Return the count of differences in this node, including
         * sub-directories and files
         *
         * @return Int value for the count
         */
        public int getDifferencesCount()
        {
            return mDifferencesCount;
        }

        /**
         * Set the count of differences in the node
         *
         * @param inCount New difference count
         */
        public void setDifferenceCount(int inCount)
        {
            mDifferencesCount = inCount;
        }

        /**
         * Add one difference count within this node, including all
         * children and subdirectories
         */
        public void addDifferenceCount()
        {
            mDifferencesCount++;
        }

        /**
         * Add a difference count with a size greater than 1
         *
         * @param size Int value of the size of the difference
         */
        public void addDifferenceCount(int size)
        {
            mDifferencesCount+=size;
        }

        /**
         * Return an array of the sub-directory difference counts in node 
         *
         * @return String array of the difference counts
         */
        public String[] getSubDirectoryDifferenceCounts()
        {
            // This uses the same key order as getSubDirNames, so count i belongs to name i.
            Enumeration names = mSubDirectories.keys();
            Vector temp = new Vector();

            while (names.hasMoreElements()) {
                String key = (String) names.nextElement();
                ResultsTreeNode node = (ResultsTreeNode)mSubDirectories.get(key);
                temp.add(""+node.getDifferencesCount());
            }

            return (String[]) temp.toArray(new String[0]);
        }

        /**
         * Return an array of the difference counts of the files in this node 
         *
         * @return String array of the difference counts
         */
        public String[] getFilenamesDifferenceCounts()
        {
            // This uses the same key order as getMemberFileNames, so count i belongs to file i.
            Enumeration names = mMemberFiles.keys();
            Vector temp = new Vector();

            while (names.hasMoreElements()) {
                String key = (String) names.nextElement();
                ResultsTreeLeaf leaf = (ResultsTreeLeaf)mMemberFiles.get(key);
                temp.add(""+leaf.getDifferencesCount());
            }

            return (String[]) temp.toArray(new String[0]);
        }

        public void setName(String name)
        {
            mName = name;
        }

    } // end of innerclass ResultsTreeNode

    /**
     * ResultsTreeLeaf is a file entry of the results tree.  It holds the
     * differences found for that file.
     */
    class ResultsTreeLeaf
    {
        private String mName;
        private Vector mDifferences;
        /**
         * This can exceed the number of stored IDs, since a single diff-text difference adds its
         * expanded size.
         */
        private int mDifferencesCount;

        /**
         * Create a new leaf
         *
         * @param name Name of this ResultsTreeLeaf
         */
        public ResultsTreeLeaf(String name)
        {
            mName = name;
            mDifferences = new Vector();
        }

        /**
         * Return the vector of differences in the leaf
         *
         * @return Vector of differences (or ID's)
         */
        public Vector getDifferencesVector()
        {
            return mDifferences;
        }

        /**
         * Add a difference to the leaf
         *
         * @param in Difference (or its ID)
         */
        public void addDifference(Object in)
        {
            mDifferences.add(in);
        }

        /**
         * Return the count of the represented differences; this may be
         * different if this is a windiff / unixdiff type, where the count
         * represents multi-level differences
         *
         * @return Int value of the count of represented differences
         */
        public int getDifferencesCount()
        {
            return mDifferencesCount;
        }
        
        /**
         * Add one to the difference count
         */
        public void addDifferenceCount()
        {
            mDifferencesCount++;
        }

        /**
         * Add a difference count with a size greater than 1
         *
         * @param size Int value of the size of the difference
         */
        public void addDifferenceCount(int size)
        {
            mDifferencesCount+=size;
        }

        /**
         * Return the file name of the leaf
         *
         * @return File name that the leaf represents
         */
        public String getName()
        {
            return mName;
        } 

    } // end of inner class ResultsTreeLeaf


    /**
     * Given a difference, return an English summary of the difference.  We do
     * not intend to provide any expanded explanation of <em>why</em> the
     * differences exist, just a simple summary of <em>what</em> is different.
     *
     * @param d Difference to explain
     * @return English explanation of the difference
     */
    private String differenceToString(Difference d)
    {
        int mType           = d.getType();
        String mIdentifier  = d.getIdentifier();
        String mSourceVal   = d.getSourceVal();
        String mDestVal     = d.getDestVal();
        int mSourceOrder    = d.getSourceOrder();
        int mDestOrder      = d.getDestOrder();

        // Type codes map to fixed wording. An unknown code throws IllegalArgumentException, which
        // loadFlatResults passes on to its caller, while getStringOfCurrentDifference turns it
        // into null.
        switch( mType )
        {
            case Difference.DIFF_FILE_MISSING:
                // In the "missing" cases the value that exists goes in the right column when it
                // came from the source and in the left column when it came from the destination.
                if( mSourceVal != null )
                    return complexDuo("file missing",
                                      "", escapeText(mSourceVal));
                else
                    return complexDuo("file missing",
                                      escapeText(mDestVal), "");

            case Difference.DIFF_DIR_MISSING:
                if ( mSourceVal != null )
                    return complexDuo("directory missing",
                                      "", escapeText(mSourceVal));
                else
                    return complexDuo("directory missing",
                                      escapeText(mDestVal), "");

            // For size differences the two sizes travel in the order fields, not in the values.
            case Difference.DIFF_FILE_SIZE:
                return complexDuo("file sizes are different",
                                  Integer.toString(mSourceOrder),
                                  Integer.toString(mDestOrder));

            case Difference.DIFF_COMPONENT_MISSING:
                if ( mSourceVal != null )
                    return complexDuo("component missing",
                                      "", installedComponentToString(mSourceVal));
                else
                    return complexDuo("component missing",
                                      installedComponentToString(mDestVal) , "");

            case Difference.DIFF_COMPONENT_MISSING_PATH:
                if ( mSourceVal != null )
                    return complexDuo("component missing at source path",
                                      "", installedComponentToString(mSourceVal));
                else
                    return complexDuo("component missing at destination path",
                                      installedComponentToString(mDestVal), "");

            case Difference.DIFF_COMPONENT_VERSION_MISMATCH:
                return complexDuo("component version mismatch",
                                  installedComponentToBuild(mSourceVal) ,
                                  installedComponentToBuild(mDestVal));

            // Diff texts expand into one row per block through their own formatters, so a single
            // difference can produce several rows.
            case Difference.DIFF_DIFF:
                return unixDiffFormat(mSourceVal);

            // The destination may list several installed component IDs separated by commas, hence
            // the plural helper.
            case Difference.DIFF_NEW_COMPONENT:
                return complexDuo("component ownership changed",
                                  installedComponentToString(mSourceVal),
                                  installedComponentsToString(mDestVal));

            case Difference.DIFF_FC:
                return winDiffFormat(mSourceVal);

            case Difference.DIFF_LINK_MISSING:
                if( mSourceVal != null )
                    return complexDuo("symbolic link missing",
                                      "", escapeText(mSourceVal));
                else
                    return complexDuo("symbolic link missing",
                                      escapeText(mDestVal), "");

            case Difference.DIFF_LINK_VALUE:
                return complexDuo("symbolic links point to different files " +
                                  "or directories", escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case XMLDifference.DIFF_ATTRIBUTE_MISSING:
                // This tests the destination first but keeps the same column rule: a destination
                // value goes left, a source value goes right.
                if( mDestVal != null )
                    return complexDuo("attribute missing",
                                      escapeText(mDestVal) , "");
                else
                    return complexDuo("attribute missing",
                                      "", escapeText(mSourceVal));

            case XMLDifference.DIFF_ATTRIBUTE_MISMATCH:
                return complexDuo("attribute mismatch",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case XMLDifference.DIFF_NODE_MISSING:
                if( mDestVal != null )
                    return complexDuo("node missing", escapeText(mDestVal) , "");
                else
                    return complexDuo("node missing", "", escapeText(mSourceVal));

            case XMLDifference.DIFF_NODE_NAME_MISMATCH:
                return complexDuo("different node names",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case XMLDifference.DIFF_NODE_TYPE_MISMATCH:
                return complexDuo("different node types",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case XMLDifference.DIFF_NODE_VALUE_MISMATCH:
                return complexDuo("different node values",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));


            case ORADifference.DIFF_KEY_MISSING:
                if( mSourceVal != null )
                    return complexDuo("key missing","", escapeText(mSourceVal));
                else
                    return complexDuo("key missing", escapeText(mDestVal), "");

            case ORADifference.DIFF_VALUES_MISSING:
                if( mSourceVal != null )
                    return complexDuo("missing values for key","", escapeText(mSourceVal));
                else
                    return complexDuo("missing values for key",
                                      escapeText(mDestVal), "");

            case ORADifference.DIFF_VALUE_TYPE_MISMATCH:
                return simpleMonad("value type mismatch "+
                                   "(String vs. List) on key: "+
                                   escapeText(mSourceVal));

            case ORADifference.DIFF_VALUE_MISMATCH:
                return complexDuo("value mismatch",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case BinaryDifference.DIFF_FILE_LENGTH:
                return simpleMonad("files are different lengths");

            // mSourceOrder carries the position of the first differing byte here.
            case BinaryDifference.DIFF_BYTES:
                return simpleMonad("file binaries are different. "+
                                   "first changed byte: #"+
                                   mSourceOrder);

            case BinaryDifference.DIFF_BYTES_AND_LENGTH:
                return simpleMonad("file lengths and binaries are different. "+
                                   "first changed byte: #"+
                                   mSourceOrder);

            case ApacheDifference.DIFF_MODULE_MISSING:
                if( mSourceVal != null )
                    return complexDuo("module not loaded",
                                      "", escapeText(mSourceVal));
                else
                    return complexDuo("module not loaded",
                                      escapeText(mDestVal), "");

            case ApacheDifference.DIFF_MODULE_LOCATION:
                return complexDuo("module locations differ",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case ApacheDifference.DIFF_DIRECTIVE_MISSING:
                if( mDestVal != null )
                    return complexDuo("directive missing",
                                      escapeText(mDestVal) , "");
                else
                    return complexDuo("directive missing",
                                      "", escapeText(mSourceVal));

            case ApacheDifference.DIFF_DIRECTIVE_MISMATCH:
                return complexDuo("directive mismatch",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case ApacheDifference.DIFF_GROUP_MISSING:
                if( mDestVal != null )
                    return complexDuo("configuration group missing",
                                      escapeText(mDestVal) , "");
                else
                    return complexDuo("configuration group missing",
                                      "", escapeText(mSourceVal));

            case ApacheDifference.DIFF_GROUP_KEY_MISSING:
                if( mDestVal != null )
                    return complexDuo("group directive missing",
                                      escapeText(mDestVal) , "");
                else
                    return complexDuo("group directive missing",
                                      "", escapeText(mSourceVal));

            case ApacheDifference.DIFF_GROUP_VALUE_MISMATCH:
                return complexDuo("group directive mismatch",
                                  escapeText(mSourceVal),
                                  escapeText(mDestVal));

            case ConfDifference.DIFF_CONF:
                {
                    // Case 500 also shows each side's order number, as in "value (#3)". A side
                    // whose value is null is reported as missing from that side.
                    if( mSourceVal == null ){
                        return complexDuo(escapeText(mIdentifier)+
                                          ": missing from source",
                                          escapeText(mDestVal)+
                                          " (#"+mDestOrder+")",
                                          "");
                    } else if( mDestVal == null ){
                        return complexDuo(escapeText(mIdentifier)+
                                          ": missing from destination",
                                          "",
                                          escapeText(mSourceVal)+
                                          " (#"+mSourceOrder+")");
                    } else {
                        return complexDuo(escapeText(mIdentifier)+
                                          " differs",
                                          escapeText(mSourceVal)+
                                          " (#"+mSourceOrder+")",
                                          escapeText(mDestVal)+
                                          " (#"+mDestOrder+")");
                    }
                }

            case PropertiesDifference.DIFF_PROPERTIES:
                {
                    // Same as 500 but without order numbers.
                    if( mSourceVal == null ){
                        return complexDuo(escapeText(mIdentifier)+
                                          ": missing from source",
                                          escapeText(mDestVal),
                                          "");
                    } else if( mDestVal == null ){
                        return complexDuo(
                                          escapeText(mIdentifier)+
                                          ": missing from destination",
                                          "",
                                          escapeText(mSourceVal));
                    } else {
                        return complexDuo(escapeText(mIdentifier)+
                                          " differs",
                                          escapeText(mSourceVal),
                                          escapeText(mDestVal));
                    }
                }

            default:
                throw new IllegalArgumentException("Invalid type: "+mType);
        }
    }

    ////////////////////////////////////////////////////////
    //     METHODS FOR PRODUCING STRINGS FROM DIFFERENCES //
    ////////////////////////////////////////////////////////

    /**
     * Return a single-cell table row for table display
     *
     * @param header String for the cell
     * @return Formatted single cell
     */
    protected static String simpleMonad(String header)
    {
        // The name cell holds a non-breaking space so it keeps its width, and the header cell
        // spans both value columns.
        StringBuffer buf = new StringBuffer(DETAIL_ROW_START);
        buf.append("&nbsp;");
        buf.append(HEADER_START);
        buf.append(header);
        buf.append(DETAIL_ROW_END);
        return buf.toString();
    }

    /**
     * Return a two-cell table row for table display
     *
     * @param name Name of the row
     * @param left Contents of the first label slot
     * @param right Contents of the second label slot
     * @return Formatted single cell
     */
    protected static String complexDuo(String name,
                                       String left,
                                       String right)
    {
        // Builds one row of three cells: the name right-aligned, then the left value, then the
        // right value in the difference style.
        StringBuffer buf = new StringBuffer(DETAIL_ROW_START);
        buf.append(name);
        buf.append(DETAIL_ROW_SEP_LEFT);
        buf.append(left);
        buf.append(DETAIL_ROW_SEP_RIGHT);
        buf.append(right);
        buf.append(DETAIL_ROW_END);
        return buf.toString();
    }

    /**
     * Return a complexDuo table row from a difference showing the
     * unix-style difference locations
     *
     * @param diffString String representation of the difference
     * @return Formatted single cell
     */
    protected static String unixDiffFormat(String diffString)
    {
        String [] diffLines =
            com.ellebex.rolloutexpress.ui.web.Util.arrayifyByNewline(diffString);
        StringBuffer output = new StringBuffer();

        // This stays null until the first summary line. Text lines seen before it are collected
        // but thrown away when that first summary resets the buffers.
        String diffSummary = null;
        StringBuffer leftDiff = new StringBuffer();
        StringBuffer rightDiff = new StringBuffer();

        for (int i=0; i<diffLines.length; i++) {
            // If we have a digit, it's a summary line
            if (Character.isDigit(diffLines[i].charAt(0))) {
                // If we already have a summary, write the summary and reset
                if (diffSummary != null) {
                    // Each summary line closes the previous block: the reference ("<") and
                    // comparison (">") lines collected so far become one row under the previous
                    // summary.
                    output.append(complexDuo(diffSummary,
                                             leftDiff.toString(),
                                             rightDiff.toString()));
                }

                // Start new left and right buffers
                leftDiff = new StringBuffer();
                rightDiff = new StringBuffer();

                // Set new summary string
                diffSummary = unixEnglishSummary(diffLines[i]);
            } else {
                // Lines that begin with anything other than ">" or "<", such as the "---"
                // separator, are skipped.
                if (diffLines[i].charAt(0) == DIFF_RIGHT) {
                    // substring(2) drops the marker character and the space after it.
                    String tmp = diffLines[i].substring(2);
                    // A changed line made only of whitespace would show as nothing in HTML, so its
                    // characters are replaced by visible labels.
                    if (containsOnlyWhitespace(tmp))
                        tmp = replaceWhitespace(tmp);
                    rightDiff.append(com.ellebex.rolloutexpress.ui.web.Util.
                                     escapeHTML(tmp));
                    rightDiff.append(LINE_BREAK);
                } else if (diffLines[i].charAt(0) == DIFF_LEFT) {
                    String tmp = diffLines[i].substring(2);
                    if (containsOnlyWhitespace(tmp))
                        tmp = replaceWhitespace(tmp);
                    leftDiff.append(com.ellebex.rolloutexpress.ui.web.Util.
                                    escapeHTML(tmp));
                    leftDiff.append(LINE_BREAK);
                }
            }
        }

        // If we have a non-null summary after processing all the differences,
        // we still have one to write out.
        if (diffSummary != null) {
            // The last block has no following summary line to close it, so it is written here.
            output.append(complexDuo(diffSummary,
                                     leftDiff.toString(),
                                     rightDiff.toString()));
        }

        return output.toString();
    }

    /**
     * Turn a unix diff summary line (such as "3a4,5") into an English
     * description
     * 
     * @param summaryLine Summary line of the unix diff
     * @return English description of the summary line
     */
    private static String unixEnglishSummary(String summaryLine)
    {
        // Use a string buffer for English explanation
        StringBuffer english = new StringBuffer();

        // The three letter checks below run independently. A normal diff summary line holds only
        // one of "a", "c" or "d", so exactly one block writes the text.
        int typeOfDiff  = -1;
        int commaPresent = -1;
        String firstPart = "";   // left part
        String secondPart = "";  // right part
        String firstNum = "";    // first range of lines numbers on one side
        String secondNum = "";   // second range of line numbers on one side
        boolean plural = false;  // whether multiple lines (uses comma)

        // DIFF: "a" means that on the left side, NO line
        // ... corresponds to just having a lone number on the left side

        typeOfDiff = summaryLine.indexOf(DIFF_A);
        // "a" form, e.g. "3a4,5": the number before the letter is the reference line after which
        // text was added, and the range after it gives the comparison lines. This reads as
        // comparison lines 4 - 5, added at, reference line 3.
        if (typeOfDiff != -1) {
            // parse data
            firstPart = summaryLine.substring(0,typeOfDiff);
            // Step past the letter so secondPart starts at the comparison range.
            typeOfDiff++;
            secondPart = summaryLine.substring(typeOfDiff);

            commaPresent = secondPart.indexOf(DIFF_COMMA);
            if (commaPresent != -1) {
                firstNum = secondPart.substring(0,commaPresent);
                commaPresent++;
                secondNum = secondPart.substring(commaPresent);
                plural = true;
            } else {
                firstNum = secondPart;
                plural = false;
            }

            english.append(LABEL_COMPARISON_LINE);
            // Plurals are made by appending "s" to the label, so the label texts must be the
            // singular word.
            if (plural)
                english.append("s");
            english.append(" ");
            english.append(firstNum);
            if (plural) {
                english.append(" - ");
                english.append(secondNum);
            }
            // Add a linebreak in to make the display look better
            english.append(LINE_BREAK);
            
            english.append(LABEL_ADDED_AT);
            english.append(LINE_BREAK);
                        
            english.append(LABEL_REFERENCE_LINE);
            english.append(" ");
            english.append(firstPart);
        }


        // DIFF: "c" means both sides have a range of lines which are different;
        // ... corresponds to having line numbers on either side

        typeOfDiff = summaryLine.indexOf(DIFF_C);
        // "c" form, e.g. "5,7c5,6": both sides carry a range, read as reference lines 5 - 7
        // changed to comparison lines 5 - 6.
        if (typeOfDiff != -1) {
            // parse data
            firstPart = summaryLine.substring(0,typeOfDiff);
            typeOfDiff++;
            secondPart = summaryLine.substring(typeOfDiff);
            commaPresent = firstPart.indexOf(DIFF_COMMA);
            if (commaPresent != -1) {
                firstNum = firstPart.substring(0,commaPresent);
                commaPresent++;
                secondNum = firstPart.substring(commaPresent);
                plural = true;
            } else {
                firstNum = firstPart;
                plural = false;
            }

            english.append(LABEL_REFERENCE_LINE);
            if (plural)
                english.append("s");
            english.append(" ");
            english.append(firstNum);
            if (plural) {
                english.append(" - ");
                english.append(secondNum);
            }
                        
            english.append(LINE_BREAK);
            english.append(LABEL_CHANGED_TO);

            // The parse state is cleared before reading the comparison range so nothing from the
            // reference range carries over.
            firstNum = "";
            secondNum = "";
            commaPresent = -1;
            plural = false;

            commaPresent = secondPart.indexOf(DIFF_COMMA);
            if (commaPresent != -1) {
                firstNum = secondPart.substring(0,commaPresent);
                commaPresent++;
                secondNum = secondPart.substring(commaPresent);
                plural = true;
            } else {
                firstNum = secondPart;
                plural = false;
            }

            // Add a linebreak in to make the display look better
            english.append(LINE_BREAK);
            english.append(LABEL_COMPARISON_LINE);
            if (plural)
                english.append("s");
            english.append(" ");
            english.append(firstNum);
            if (plural) {
                english.append(" - ");
                english.append(secondNum);
            }
        }


        // DIFF: "d" means on the right side, NO line
        // ... corresponds to just having a lone number on the right side

        typeOfDiff = summaryLine.indexOf(DIFF_D);
        // "d" form, e.g. "4,6d3": only the range before the letter is shown, as reference lines 4
        // - 6 deleted. The number after the letter is not used.
        if (typeOfDiff != -1) {
            // parse data
            firstPart = summaryLine.substring(0,typeOfDiff);

            commaPresent = firstPart.indexOf(DIFF_COMMA);
            if (commaPresent != -1) {
                firstNum = firstPart.substring(0,commaPresent);
                commaPresent++;
                secondNum = firstPart.substring(commaPresent);
                plural = true;
            } else {
                firstNum = firstPart;
                plural = false;
            }

            english.append(LABEL_REFERENCE_LINE);
            if (plural)
                english.append("s");
            english.append(" ");
            english.append(firstNum);
            if (plural) {
                english.append(" - ");
                english.append(secondNum);
            }
                        
            english.append(LINE_BREAK);
            english.append(LABEL_DELETED);
        }

        // Every summary is headed by the file-contents label, so the row names the kind of
        // difference before the line ranges.
        return LABEL_FILE_CONTENTS+LINE_BREAK+english.toString();
    }

    /** 
     * Return complexDuo table rows from a difference showing the
     * windows-style (fc) difference locations
     *
     * @param diffString String representation of the difference
     * @return Formatted single cell
     */
    protected static String winDiffFormat(String diffString)
    {
        String [] diffLines =
            com.ellebex.rolloutexpress.ui.web.Util.arrayifyByNewline(diffString);
        StringBuffer output = new StringBuffer();

        StringBuffer leftDiff = new StringBuffer();
        StringBuffer rightDiff = new StringBuffer();

        int lineCount = 0;
        boolean increment = false;
        for (int i=0; i<diffLines.length; i++) {
            increment = false;
            // lineCount drives a small state machine over fc output. It is 1 while reading the
            // reference file's lines, 2 while reading the comparison file's lines, and 3 after the
            // closing "*****". Marker lines themselves are never copied into a column.
            if (diffLines[i].startsWith(FC_FIVE_STAR)) {
                lineCount++;
                increment = true;
            }

            // This guarantees that a line checked is not the first or
            // second of the *****
            if (lineCount == 1 && !increment) {
                String tmp = diffLines[i];
                String prefix = "";
                // fc prints numbered lines as "  12:  text". The prefix is kept through the colon,
                // one further character (the separating space) is skipped, and only the rest is
                // tested for being blank.
                int colonIndex = tmp.indexOf(FC_COLON);
                if (colonIndex != -1) {
                    // Split off the prefix up to the colon
                    colonIndex++;
                    prefix = tmp.substring(0,colonIndex);
                    colonIndex++;
                    tmp = tmp.substring(colonIndex);
                }
                
                // Only a blank line is rebuilt from its prefix plus whitespace labels; any other
                // line is shown exactly as fc printed it.
                if (containsOnlyWhitespace(tmp))
                    tmp = prefix+replaceWhitespace(tmp);
                else
                    tmp = diffLines[i];

                leftDiff.append(com.ellebex.rolloutexpress.ui.web.Util.
                                escapeHTML(tmp));
                leftDiff.append(LINE_BREAK);
            }

            if (lineCount == 2 && !increment) {
                String tmp = diffLines[i];
                String prefix = "";
                int colonIndex = tmp.indexOf(FC_COLON);
                if (colonIndex != -1) {
                    // Split off the prefix up to the colon
                    colonIndex++;
                    prefix = tmp.substring(0,colonIndex);
                    colonIndex++;
                    tmp = tmp.substring(colonIndex);
                } else {
                    tmp = diffLines[i];
                }

                if (containsOnlyWhitespace(tmp))
                    tmp = prefix+replaceWhitespace(tmp);
                else
                    tmp = diffLines[i];

                rightDiff.append(com.ellebex.rolloutexpress.ui.web.Util.
                                 escapeHTML(tmp));
                rightDiff.append(LINE_BREAK);
            }

            // The row is written on the first non-marker line after the closing "*****", and that
            // line itself is consumed. The counter then resets to 0 for the next block, so a block
            // is written only when some line follows its closing marker.
            if (lineCount == 3 && !increment) {
                output.append(complexDuo(LABEL_FILE_CONTENTS+LINE_BREAK+
                                         LABEL_LINES_CHANGED,
                                         leftDiff.toString(),
                                         rightDiff.toString()));
                // Fresh buffers per block keep one difference's lines out of the next row.
                leftDiff = new StringBuffer();
                rightDiff = new StringBuffer();
                lineCount = 0;
            }
        }

        return output.toString();
    }

    /**
     * Escape a plain text value for display within HTML
     *
     * @param in Plain text value, may be null
     * @return HTML-escaped text, or null if the value was null
     */
    private static String escapeText(String in)
    {
        if (in == null)
            return null;
        return com.ellebex.rolloutexpress.ui.web.Util.escapeHTML(in);
    }

    /**
     * Check if a string contains only whitespace
     * 
     * @param in String to test for whitespace
     * @return boolean value indicating if string only has whitespace
     */
    private static boolean containsOnlyWhitespace(String in)
    {
        // See if string contains only whitespace
        String temp = in;
        // String.trim removes every character up to and including the space, so an empty string
        // and lines of control characters also count as whitespace-only.
        if (temp.trim().length()<1)
            return true;
        return false;
    }
    
    /**
     * Replace whitespace in supplied String with display-able labels
     * 
     * @param in String to append white space
     * @return String containing display-able whitespace labels
     */
    private static String replaceWhitespace(String in)
    {
        in = Replace.replace(in, '\t', LABEL_TAB);
        in = Replace.replace(in, '\n', LABEL_NEWLINE);
        in = Replace.replace(in, '\r', LABEL_CARRIAGE_RETURN);
        in = Replace.replace(in, '\f', LABEL_LINEFEED);
        return in;
    }
     
    // Based upon the string ID, return a string representation of an
    // installed component
    // @param icID String installed component ID
    // @return String representation of the given install component
    private String installedComponentToString(String icID)
    {
        InstalledComponent ic = null;
        Component c = null;
        
        // Any lookup failure, for the installed component or for its component, yields "n/a"
        // instead of a link.
        try {
            ic = new InstalledComponentID(icID).getByIDQuery().select();
            c = ic.getComponentID().getByIDQuery().select();
        } catch (EllebexException e) {
            return "n/a";
        }
        
        // The link targets the component, not the installed instance. Its text is HTML-escaped and
        // shows the component name with its install path.
        return com.ellebex.rolloutexpress.ui.web.Util.
            standardLink("/ComponentDetails?mode=details&id="+
                         ic.getComponentID().toString(),
                         "Show this component",
                         escapeText(c.getName()+" ("+ic.getInstallPath()+")"));
    }
    
    // Based upon the string IDs, return a string representation of an
    // installed component
    // @param icIDs String installed component IDs, comma separated
    // @return String representation of the given install component
    private String installedComponentsToString(String icIDs)
    {
        StringBuffer linkBuf = new StringBuffer("");
        // StringTokenizer skips empty tokens, so ",," or a trailing comma adds no link. The links
        // are joined by single spaces.
        StringTokenizer st = new StringTokenizer(icIDs, COMMA_SEPARATOR);
        while (st.hasMoreTokens()) {
            String icID = st.nextToken();
            linkBuf.append(installedComponentToString(icID));
            if (st.hasMoreTokens())
                linkBuf.append(" ");
        }
        return linkBuf.toString();
    }

    // Based upon the string ID, return a string representation of an
    // installed component's version number
    // @param icID String installed component ID
    // @return String representation of the given install component
    private String installedComponentToBuild(String icID)
    {
        InstalledComponent ic = null;
        Component c = null;
        
        try {
            ic = new InstalledComponentID(icID).getByIDQuery().select();
            c = ic.getComponentID().getByIDQuery().select();
        } catch (EllebexException e) {
            return "n/a";
        }
        
        // Only the component's version is shown; the install path is not.
        return ""+c.getVersionNumber().getAsString();
    }

    /**
     * Given a Difference, return the composite path representation;
     * this will come from either:
     *
     * -- Source Value
     * -- Dest Value 
     * 
     * @param d Difference to get the path for
     * @return Path of the source or dest value of the Difference
     */
    public String differenceToPath(Difference d)
    {        
        int mType           = d.getType();
        String mSourceVal   = d.getSourceVal();
        String mDestVal     = d.getDestVal();

        // Component differences are labelled by their component link. Every other type shares the
        // label "host", so in model2model mode they all gather in one leaf.
        switch( mType )
        {
            case Difference.DIFF_COMPONENT_MISSING:
            case Difference.DIFF_COMPONENT_MISSING_PATH:
            case Difference.DIFF_COMPONENT_VERSION_MISMATCH:
                if ( mSourceVal != null )
                    return installedComponentToString(mSourceVal);
                else
                    return installedComponentToString(mDestVal);
            default:
               return "host";
        }
    }
    
} // end of DiffResultsObject class
