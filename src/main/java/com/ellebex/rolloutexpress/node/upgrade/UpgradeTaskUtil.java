/*
 * Pre-upgrade checks run against a node through UpgradeServices: whether the node's OS is among
 * the platforms the upgrade files mark desupported, and whether the patches the files require are
 * installed. Both checks gather values from every UpgradeFileData. They then either compare in
 * Java or build a /bin/sh -c script, chosen by the service's platform name, and run it through
 * executeCommand. A script reports a positive finding with exit code 101, which arrives as an
 * exception. That code is read from ExecCommandException or, for other UpgradeServiceException
 * types, from the message arguments. Single-file overloads wrap the file in a one-element array.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

import java.util.ArrayList;
import java.util.List;

class UpgradeTaskUtil
{
    /**
     * Only static helpers live here; the private constructor keeps the class from being
     * instantiated.
     */
    private UpgradeTaskUtil() {}
    
    /**
     * @param upgradeFiles - an array of UpgradeFileData for which checks
     *  have to be made
     * @param service - the service to use to find the OS version
     *
     * @return a comma separated list of all desupported platforms of the
     *         given files if this service's OS matches any of them;
     *         null if there are no matches.
     */
    static String checkPlatformSupport(UpgradeFileData[] upgradeFiles,
                                       UpgradeServices service)
       throws Exception {
        
        // Desupported versions from all files are pooled in order, with duplicates kept; e.g.
        // files giving [A] and [B, C] yield [A, B, C].
        List platforms = new ArrayList();
        for ( int i = 0; i < upgradeFiles.length; i++ ) {
            String[] versions = upgradeFiles[i].getDesupportedPlatformVersions( service );
            for ( int j = 0; j < versions.length; j++ ) {
                platforms.add( versions[j] );
            }
        }
        // When no file names a desupported platform, no OS lookup is made and null is returned.
        if ( platforms.isEmpty() ) {
            return null;
        }
        String[] desupportedPlatforms = (String[]) platforms.toArray( new String[0] );
        boolean isPlatformDesupported;

        // When the node's application version offers getNodeInfo, the OS version string is
        // compared in Java; otherwise the shell-based isOSVersion decides.
        if(UpgradeEnvironmentDependencies.isGetNodeInfoMethodAvailable(service.getApplicationVersion())) {
            isPlatformDesupported = false;
            String osVersion = service.getNodeInfo().getOSVersion();
            for (int i = 0; i < desupportedPlatforms.length; i++) {
                // This is a prefix match against the trimmed entry: OS version "2.6.9" matches the
                // entry " 2.6". The loop keeps going after a match, but only the flag matters.
                if (osVersion.startsWith(desupportedPlatforms[i].trim())) {
                    isPlatformDesupported = true;
                }
            }
        }
        else
            isPlatformDesupported = isOSVersion(desupportedPlatforms, service);
        // On a match the whole pooled list is returned, not only the matching entries, untrimmed
        // and joined with ", "; e.g. [A, B] gives "A, B".
        if (isPlatformDesupported) {

            StringBuffer platformList = new StringBuffer();
            for (int i = 0; i < desupportedPlatforms.length; i++) {
                platformList.append(desupportedPlatforms[i]);
                if (i < desupportedPlatforms.length - 1) {
                    platformList.append(", ");
                }
            }
            return platformList.toString();
        }
        else return null;
    }

    /**
     * This single-file form gives the same result as the array version called with a one-element
     * array.
     */
    static String checkPlatformSupport( UpgradeFileData  upgradeFile,
                                        UpgradeServices  service)
       throws Exception {

        return checkPlatformSupport(new UpgradeFileData[]{upgradeFile}, service);
    }

    /**
     * This method checks and returns a String value containing
     * the path to a file with the list of the missing patches.
     *
     * null is returned if there are no missing patches.
     *
     * upgraedeFiles : the files whose required patches are checked.
     *
     * upgradeServices : the Service for making calls.
     *
     */
    static String checkMissingPatches(UpgradeFileData[]      upgraedeFiles,
                                      UpgradeServices upgradeServices)
        throws Exception {

        // Required patches from all files are pooled without removing duplicates. An empty pool is
        // still passed on, and getMissingPatches then yields null: either the platform is not
        // handled, or the script's loop runs zero times and the final if leaves exit status 0.
        List patches = new ArrayList();
        for ( int i = 0; i < upgraedeFiles.length; i++ ) {
            String[] reqPatches = upgraedeFiles[i].getRequiredPatches( upgradeServices );
            for ( int j = 0; j < reqPatches.length; j++ ) {
                patches.add( reqPatches[j] );
            }
        }
        String[] allPatches = (String[]) patches.toArray( new String[0] );

        return getMissingPatches( allPatches, upgradeServices);
    }

    /**
     * This single-file form gives the same result as the array version called with a one-element
     * array.
     */
    static String checkMissingPatches( UpgradeFileData  upgradeFile,
                                        UpgradeServices upgradeServices)
        throws Exception {
        return checkMissingPatches( new UpgradeFileData[]{upgradeFile}, upgradeServices );
    }

    /**
     * Utility to check if the OS version matches a specific set.
     *
     * @param osVersions the versions to check against
     * @param service the service to use to query the OS
     *
     * Use egrep; an exit code of 101 means the OS version matched.
     *
     * @return true if we got a match false otherwise.
     */
    static boolean isOSVersion(String[] osVersions, UpgradeServices service)
        throws RPCException, UpgradeServiceException {

        //build up our grep argument string.
        StringBuffer grepExp = new StringBuffer();
        // The pattern is an egrep alternation; e.g. ["5.8", "5.9"] becomes "(5.8|5.9)". Entries
        // are inserted as they are, so any regex characters in them act as regex syntax.
        grepExp.append("(");
        for (int i =0; i <osVersions.length; i++ ) {
            grepExp.append(osVersions[i]);
            if ((i < osVersions.length-1) ) {
                grepExp.append("|");
            }
        }
        grepExp.append(")");

        CommandLine command = null;

        String platformName = service.getPlatformName();
        if ("SunOS".equals(platformName)) {
            // The pattern travels as a separate argument. With sh -c, the word after the script
            // ("sh") becomes $0 and the pattern becomes $1, which the script reads as "$1" instead
            // of having it spliced into the script text.
            CommandLine.Builder cmdBuilder = CommandLine.getBuilder();
            cmdBuilder.addString("/bin/sh");
            cmdBuilder.nextElement();
            cmdBuilder.addString("-c");
            cmdBuilder.nextElement();
            //call grep directly since uname -r will always return exit 0
            cmdBuilder.addString(
                       "if /bin/uname -r | /bin/egrep \"$1\"; then exit 101; fi");
            cmdBuilder.nextElement();
            cmdBuilder.addString("sh");
            cmdBuilder.nextElement();
            cmdBuilder.addString(grepExp.toString());
            cmdBuilder.nextElement();
            command = cmdBuilder.getCommandLine();
        }
        else if ("Linux".equals(platformName)) {
            CommandLine.Builder cmdBuilder = CommandLine.getBuilder();
            cmdBuilder.addString("/bin/sh");
            cmdBuilder.nextElement();
            cmdBuilder.addString("-c");
            cmdBuilder.nextElement();
            // On Linux the pattern is searched for in /etc/redhat-release rather than in uname
            // output. If that file is absent, the if condition fails, the script exits 0 and the
            // result is false.
            cmdBuilder.addString( "if /bin/egrep \"$1\" /etc/redhat-release; then exit 101; fi");
            cmdBuilder.nextElement();
            cmdBuilder.addString("sh");
            cmdBuilder.nextElement();
            cmdBuilder.addString(grepExp.toString());
            cmdBuilder.nextElement();
            command = cmdBuilder.getCommandLine();
        }
        else if("AIX".equals( platformName)) {
            CommandLine.Builder cmdBuilder = CommandLine.getBuilder();
            cmdBuilder.addString( "/bin/sh" );
            cmdBuilder.nextElement();
            cmdBuilder.addString( "-c" );
            cmdBuilder.nextElement();
            // On AIX the pattern is matched against the output of oslevel.
            cmdBuilder.addString("if /usr/bin/oslevel | /bin/egrep \"$1\"; then exit 101; fi");
            cmdBuilder.nextElement();
            cmdBuilder.addString("sh");
            cmdBuilder.nextElement();
            cmdBuilder.addString(grepExp.toString());
            cmdBuilder.nextElement();
            command = cmdBuilder.getCommandLine();
        }
        else {
            //unsupported platform
            return false;
        }

        // A normal return from executeCommand is treated as exit 0, meaning no match. A match
        // arrives as an exception carrying 101, and any other exit code is rethrown to the caller.
        try {
            service.executeCommand(command, -1l, false);
            //if were here then we got a 0 exit code
            return false;
        }
        catch(UpgradeServiceException  ex) {

            if (ex instanceof ExecCommandException) {
                //cast ourselves so we can call get exitcode
                ExecCommandException execExcep = (ExecCommandException)ex;
                if (101 == execExcep.getExitCode()) {
                    return true;
                }
                else {
                    //unknown exit exeption so throw again.
                    throw ex;
                }
            }
            else {
                //due to old api non up-dated.

                String errCode = (String)ex.getROXMessage().getArguments()[1];
                // Exceptions other than ExecCommandException carry the exit code as a String in
                // message argument 1, and only "101" counts as a match.
                if (errCode.equals("101")) {
                    return true;
                }
                else {
                    throw ex;
                }
            }
        }
    }

    /**
     * checks for consistency in a set of patches
     * requested.
     *
     * returns null if there are no missing patches.
     * returns the path to the missing info file that is returned
     * otherwise.
     */
    private static String getMissingPatches( String[]           patchIds,
                                             UpgradeServices    service )
        throws Exception {
        // Only SunOS and AIX get a patch check; any other platform name returns null, the same
        // value that means nothing is missing.
        String osName = service.getPlatformName();
        CommandLine command = null;
        if("SunOS".equals(osName)) {
            StringBuffer reqPatches = new StringBuffer();
            for (int i = 0; i < patchIds.length; i++)
            {
                // Ids are joined with a trailing space into one argument; e.g. ["P1", "P2"] gives
                // "P1 P2 ". The script's unquoted $PATCHES in the for loop splits it back on
                // whitespace.
                reqPatches.append(patchIds[i] + " ");
            }

            CommandLine.Builder cmdBuilder = CommandLine.getBuilder();
            cmdBuilder.addString( "/bin/sh" );
            cmdBuilder.nextElement();
            cmdBuilder.addString( "-c" );
            cmdBuilder.nextElement();

            // These pieces, added before the next nextElement, make up the single script after -c.
            // SUCCESS starts at 1 and drops to 0 on any missing patch, and each missing id is
            // echoed as a "Missing Patch:" line.
            cmdBuilder.addString( "PATCHES=\"$1\";" );
            cmdBuilder.addString( "SUCCESS=1;" );
            cmdBuilder.addString( "for patch in $PATCHES; do " );
                // Each id is split on '-' into base and revision, and the second space-separated
                // field of showrev -p is filtered by that base. E.g. required 123456-12 with
                // 123456-15 installed gives p1=123456, p2=12, sp2=15, and 15 -ge 12 holds, so the
                // patch counts as present.
                cmdBuilder.addString("p1=`echo $patch | cut -f1 -d- `;");
                cmdBuilder.addString("p2=`echo $patch | cut -f2 -d- `;");
                cmdBuilder.addString("sysPatches=`showrev -p | cut -f2 -d\' \' | grep $p1`;");
                cmdBuilder.addString("if [ -n \"$sysPatches\" ]; then " );
                    cmdBuilder.addString("LOCAL_SUCCESS=0;");
                    cmdBuilder.addString("for sysPatch in $sysPatches; do " );
                        cmdBuilder.addString("sp2=`echo $sysPatch | cut -f2 -d- `;");
                            cmdBuilder.addString("if [ $sp2 -ge $p2 ]; then " );
                            cmdBuilder.addString("LOCAL_SUCCESS=1;" );
                        cmdBuilder.addString("fi " );
                    cmdBuilder.addString("done;" );

                    // A base found only at lower revisions, or not found at all, marks the patch
                    // missing.
                    cmdBuilder.addString("if [ $LOCAL_SUCCESS = 0 ]; then " );
                        cmdBuilder.addString("SUCCESS=0;" );
                        cmdBuilder.addString("echo \"Missing Patch: $patch\";");
                    cmdBuilder.addString("fi " );
                cmdBuilder.addString("else " );
                    cmdBuilder.addString("SUCCESS=0;" );
                    cmdBuilder.addString("echo \"Missing Patch: $patch\";");
                cmdBuilder.addString("fi " );
            cmdBuilder.addString("done;" );

            // The script exits with 101 only when at least one patch was missing; otherwise it
            // exits 0.
            cmdBuilder.addString("if [ $SUCCESS = 0 ]; then " );
                cmdBuilder.addString("exit 101;" );
            cmdBuilder.addString("fi " );

            cmdBuilder.nextElement();
            cmdBuilder.addString( "sh" );
            cmdBuilder.nextElement();
            cmdBuilder.addString( reqPatches.toString() );
            cmdBuilder.nextElement();
            command = cmdBuilder.getCommandLine();
        }
        else if("AIX".equals( osName))
        {
            StringBuffer reqPatches = new StringBuffer();
            for (int i = 0; i < patchIds.length; i++)
            {
                reqPatches.append(patchIds[i] + " ");
            }

            CommandLine.Builder cmdBuilder = CommandLine.getBuilder();
            cmdBuilder.addString( "/bin/sh" );
            cmdBuilder.nextElement();
            cmdBuilder.addString( "-c" );
            cmdBuilder.nextElement();

            cmdBuilder.addString( "PATCHES=\"$1\";" );
            cmdBuilder.addString( "SUCCESS=1;" );
            cmdBuilder.addString( "for patch in $PATCHES; do " );
                // On AIX each id is passed to instfix -i -k with its output discarded, and a
                // non-zero exit marks that id missing.
                cmdBuilder.addString("/usr/sbin/instfix -i -k $patch > /dev/null 2>&1;");
                cmdBuilder.addString("if [ 0 != $? ]; then " );
                    cmdBuilder.addString("SUCCESS=0;" );
                    cmdBuilder.addString("echo \"Missing Patch: $patch\";");
                cmdBuilder.addString("fi " );
            cmdBuilder.addString("done;" );

            cmdBuilder.addString("if [ $SUCCESS = 0 ]; then " );
                cmdBuilder.addString("exit 101;" );
            cmdBuilder.addString("fi" );

            cmdBuilder.nextElement();
            cmdBuilder.addString( "sh" );
            cmdBuilder.nextElement();
            cmdBuilder.addString( reqPatches.toString() );
            cmdBuilder.nextElement();
            command = cmdBuilder.getCommandLine();
        }
        else
        {
            return null;
        }

        try
        {
            // A normal return means nothing is missing. Exit 101 returns the absolute path of the
            // log file the ExecCommandException reports, and any other code is rethrown.
            service.executeCommand(command, -1l, false);

            return null;
        }
        catch(UpgradeServiceException  ex) {

            if (ex instanceof ExecCommandException)
            {
                //cast ourselves so we can call get exit code
                ExecCommandException execExcep = (ExecCommandException)ex;
                if (101 == execExcep.getExitCode())
                {
                    return execExcep.getLogFile().getAbsolutePath();
                }
                else
                {
                    throw ex;
                }
            }
            else
            {
                //due to old api non up-dated.
                String errCode = (String)ex.getROXMessage().getArguments()[1];
                if (errCode.equals("101"))
                {
                    // On the other exception form, argument 1 holds the exit code and argument 2
                    // the path that is returned.
                    return (String)ex.getROXMessage().getArguments()[2];
                }
                else
                {
                    throw ex;
                }
            }
        }
    }
}
