/*
 * Builds and parses repository paths for the path logic that writes every directory name
 * upper-cased and keeps the resource name's letter case as a separate, run-length-encoded segment.
 * getSpecRepoRelDir takes the shared layout from getSpecRepoRelDirCommon, upper-cases it and
 * appends encodeCase of the name. getResourceSpec goes the other way: it slices a repository file
 * path into the name, an optional custom ID and the case code, then calls decodeCase to restore
 * the name.
 */
package com.ellebex.rolloutexpress.resource.repopaths;

import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.io.File;

/**
 * This provides the logic for constructing resource paths within the
 * repository. This class is responsible for resolving resource paths,
 * deciding where a resource is located in the respository, etc.
 *
 */
public class RedmondPathLogic extends RepoPathLogic
{
    /**
     * @see RepoPathLogic
     */
    protected PathLogicIdx getIdx()
    {
        return PathLogicIdx.REDMOND;
    }

    public static final String RSRC_SUB_DIR_NAME =
        "_REDMOND_RESOURCES_/".toUpperCase();

    protected String getSubDir()
    {
        return RSRC_SUB_DIR_NAME;
    }

    /**
     * The shared layout is upper-cased whole, then the case code for the full name, directory part
     * included, is added as one more segment. For example the name "a/Foo" with no custom parent
     * gives "_REDMOND_RESOURCES_/A/_FILENAME_/FOO/0_112/".
     */
    protected String getSpecRepoRelDir(final ResourceSpec inResourceSpec)
    {
        final String theCaseSensitiveString =
            getSpecRepoRelDirCommon(inResourceSpec);
        // logic is that:
        // 1. put the case sensitive string (that we didn't alter the case of)
        // in all caps
        // 2. encode which characters in the case-sensitive string are upper or
        // lower
        // 3. stick it on the end of the all caps string

        return new StringBuffer()
            .append(theCaseSensitiveString.toUpperCase())
            .append(encodeCase(inResourceSpec.getName()))
            .append(FWD_SLASH)
            .toString();
    }

    /**
     * Every case code begins with this prefix; decodeCase rejects a string that lacks it.
     */
    public static final String CASE_PREFIX = "0_";
    /**
     * Stands for sixteen letters of the current case without switching case, so runs longer than
     * one hex digit can count are split.
     */
    public static final char RUN_CONTINUE = '-';

    /**
     * Skips non-letters and records alternating run lengths of lower-case and then upper-case
     * letters, one hex digit per run. It starts in the lower state, so a name that begins
     * upper-case gets a leading 0. For "AbC" the runs are 0 lower, 1 upper, 1 lower and 1 upper,
     * giving "0_0111"; "a/Foo" gives "0_112".
     */
    public static String encodeCase(final String inString)
    {
        final StringBuffer theResult = new StringBuffer();
        theResult.append(CASE_PREFIX);
        boolean isUpperState = false;
        int theRunLength = 0;
        for (int i = 0; i < inString.length(); i++)
        {
            final char theChar = inString.charAt(i);
            if (Character.isLetter(theChar))
            {
                // start by assuming we're in lower state

                final boolean isUpperChar = Character.isUpperCase(theChar);
                if (isUpperChar == isUpperState)
                {
                    theRunLength++;
                    // Resetting at sixteen keeps the count at fifteen or less whenever it indexes
                    // the sixteen-entry HEX_CHARS. A run of exactly sixteen followed by a case
                    // change is written as "-0".
                    if (theRunLength == 16)
                    {
                        //flush & reset
                        theResult.append(RUN_CONTINUE);
                        theRunLength = 0;
                    }
                }
                else
                {
                    //flush & reset
                    theResult.append(HEX_CHARS[theRunLength]);
                    isUpperState = isUpperChar;
                    theRunLength = 1;
                }
            }
        }
        // Writes the last run; a run that ended exactly on a dash leaves zero and adds nothing.
        if (theRunLength > 0)
        {
            theResult.append(HEX_CHARS[theRunLength]);
        }
        return theResult.toString();
    }

    /**
     * Walks the upper-cased name and the code together. Each digit or dash consumes that many
     * letters in the current case, copying non-letters as they come, and each digit, unlike a
     * dash, then flips the case. Decoding "A/FOO" with "0_112" gives "a/Foo".
     */
    public static String decodeCase(final String inString,
                                    final String inEncodedCaseString)
        throws ResourceException
    {
        if (!inEncodedCaseString.startsWith(CASE_PREFIX))
        {
            throw new ResourceException("rsrc.msg0491",
                                        new Object[]{inEncodedCaseString});
        }

        final String theAllCapsString = inString.toUpperCase();
        boolean isUpperState = false;
        int theNumDecodedCases = 0;
        final StringBuffer theSB = new StringBuffer();
        int theCapsStringIdx = 0;

        for (int theCaseIdx = CASE_PREFIX.length();
             theCaseIdx < inEncodedCaseString.length();
             theCaseIdx++)
        {
            final char theCaseChar = inEncodedCaseString.charAt(theCaseIdx);
            if (theCaseChar == RUN_CONTINUE)
            {
                int theRunLength = 16;

                while (theRunLength > 0)
                {
                    char theChar = theAllCapsString.charAt(theCapsStringIdx++);
                    if (Character.isLetter(theChar))
                    {
                        theRunLength--;
                        if (!isUpperState)
                        {
                            theChar = Character.toLowerCase(theChar);
                        }
                    }
                    theSB.append(theChar);
                }
            }
            else
            {
                int theRunLength;
                if ('0' <= theCaseChar &&
                    theCaseChar <= '9')
                {
                    theRunLength = theCaseChar - '0';
                }
                else
                {
                    // Letters A to F give run lengths 10 to 15, matching the upper-case HEX_CHARS
                    // that encodeCase writes.
                    theRunLength = 10 + theCaseChar - 'A';
                }

                while (theRunLength > 0)
                {
                    char theChar = theAllCapsString.charAt(theCapsStringIdx++);
                    if (Character.isLetter(theChar))
                    {
                        theRunLength--;
                        if (!isUpperState)
                        {
                            theChar = Character.toLowerCase(theChar);
                        }
                    }
                    theSB.append(theChar);
                }
                isUpperState = !isUpperState;
            }
        }

        // Anything after the last coded letter is copied as is, so it stays upper-cased.
        while (theCapsStringIdx < theAllCapsString.length())
        {
            theSB.append(theAllCapsString.charAt(theCapsStringIdx++));
        }

        // The loop above always leaves the index at the end of the upper-cased string, so this
        // fails when upper-casing changed the name's length.
        if (inString.length() !=
            theCapsStringIdx)
        {
            throw new ResourceException("rsrc.msg0492",
                                        new Object[]{inString,
                                                     inEncodedCaseString});
        }

        return theSB.toString();
    }

    private static final char[] HEX_CHARS =
        new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                   'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * For the corresponding resource path on the server filesystem,
     * retrieves the resource spec.
     *
     * @param inRsrcCtx the resource context providing the repo root
     * @param inRepoFile the file within the repository
     * @return the resource spec for the corresponding directory
     * @exception ResourceException if a resource error occurred
     */
    public static ResourceSpec getResourceSpec(ResourceSubsysImpl inRsrcCtx,
                                               final File inRepoFile)
        throws ResourceException
    {
        // Both paths are switched to forward slashes so the prefix test and slicing behave the
        // same with either separator.
        String theRepoPath = new File(inRsrcCtx.getAbsRepoRoot().toLocal()).
                             toString().replace('\\', '/');

        String theFilePath = inRepoFile.getAbsolutePath().replace('\\', '/');
        // Skips the separator after the root unless the root string already ends with one.
        int theSepOffset = (theRepoPath.endsWith("/")) ? 0 : 1;
        if (!theFilePath.startsWith(theRepoPath))
        {
            throw new ResourceException("rsrc.msg0493",
                                        new Object[]{theFilePath});
        }

        String theRelPath = theFilePath.substring(theRepoPath.length() +
                                                  theSepOffset,
                                                  theFilePath.length());

        String theVarRelPath = theRelPath;
        if (!theVarRelPath.startsWith(RSRC_SUB_DIR_NAME))
        {
            throw new ResourceException("rsrc.msg0494",
                                        new Object[]{theRelPath});
        }
        theVarRelPath = theVarRelPath.substring(RSRC_SUB_DIR_NAME.length(),
                                                theVarRelPath.length());
        // The part before "_FILENAME_/" is the name's directory prefix, trailing slash included,
        // and the next segment is its last component. Joined, they give the upper-cased full name,
        // such as "A/" plus "FOO".
        int theFileSepIdx = theVarRelPath.indexOf(sFileSeparator);
        if (theFileSepIdx == -1)
        {
            throw new ResourceException("rsrc.msg0495",
                                        new Object[]{theRelPath});
        }
        String theResourceName = theVarRelPath.substring(0, theFileSepIdx);
        theVarRelPath = theVarRelPath.substring(theFileSepIdx +
                                                sFileSeparator.length(),
                                                theVarRelPath.length());
        int thePostNameSepIdx = theVarRelPath.indexOf('/');
        theResourceName = new StringBuffer()
            .append(theResourceName)
            .append(theVarRelPath.substring(0, thePostNameSepIdx))
            .toString();
        theVarRelPath = theVarRelPath.substring(thePostNameSepIdx + 1,
                                                theVarRelPath.length());

        ResourceID theCustomID = null;
        // An optional "_CUSTOM_" segment carries the custom parent ID, laid out as
        // getSpecRepoRelDirCommon writes it.
        if (theVarRelPath.startsWith(sCustomSeparator))
        {
            theVarRelPath =
                theVarRelPath.substring(sCustomSeparator.length(),
                                        theVarRelPath.length());
            final int thePostIDSepIdx = theVarRelPath.indexOf('/');
            theCustomID =
                new ResourceID(theVarRelPath.substring(0, thePostIDSepIdx));
            theVarRelPath = theVarRelPath.substring(thePostIDSepIdx + 1,
                                                    theVarRelPath.length());
        }

        int thePostEncodeSep = theVarRelPath.indexOf('/');
        String theCaseEncodeString = theVarRelPath.substring(0,
            thePostEncodeSep);
        // The segment after the name, or after the custom ID, is the case code, which restores the
        // original letter case of the whole name.
        theResourceName = decodeCase(theResourceName, theCaseEncodeString);
        return new ResourceSpec(theResourceName, theCustomID);
    }
}
