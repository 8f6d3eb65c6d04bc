package com.ellebex.util.executor;

import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Utility for quickly and easily executing commands.
 *
 * This class uses the Exec class with all of the defaults values
 * resulting in input with no input stream, output stored to a byte[],
 * no timeouts, and a default expected exit code of 0.
 * If other options are needed, use Exec instead.
 *
 */
public final class ExecUtil {

    /**
     * Prefix to use when creating arguments to execute the java compiler
     * from this JVM's configured binary path.
     */
    public static final String[] JAVAC_PREFIX = {
        jdkHome() + File.separator+"bin" +
            File.separator+"javac", "-classpath",
            System.getProperty("java.class.path")
    };

    /** Older JDKs report their jre subdirectory as java.home. */
    private static String jdkHome() {
        File home = new File(System.getProperty("java.home"));
        if ("jre".equals(home.getName()) && home.getParent() != null) {
            return home.getParent();
        }
        return home.getPath();
    }

    /**
     * Space-separated prefix for compiling java programs on the current
     * platform.
     */
    public static final String JAVAC_PREFIX_FLAT =
        CollectionUtil.toString(JAVAC_PREFIX,"", " ");
    
    /**
     * Prefix to use when creating arguments as an array to execute the java
     * launcher from this JVM's configured binary path.
     */
    public static final String[] JAVA_PREFIX = {
        System.getProperty("java.home") + 
            File.separator + "bin" + File.separator + "java", "-classpath",
            System.getProperty("java.class.path")
    };

    /**
     * Space-separated prefix for running java programs on the current
     * platform.
     */
    public static final String JAVA_PREFIX_FLAT =
        CollectionUtil.toString(JAVA_PREFIX,"", " ");

    /**
     * Helper method to create the complete command line and run the 
     * command, returning the exec.
     *
     * @param prefix the java run command prefix
     * @param classpath entries appended to the prefix's classpath,
     *  or null for none
     * @param args the arguments appended to the command line
     * @exception IOException when the command execution fails
     * @exception InterruptedException if the current thread is 
     *  interrupted
     */
    private static Exec runJVM(String prefix, String[] classpath, String args)
        throws IOException, InterruptedException {
        // The prefix ends with "-classpath <this JVM's classpath>", so each entry appended with
        // the path separator extends that same argument. On Unix, prefix "... -classpath a.jar"
        // with entries {"b","c"} and class Foo gives "... -classpath a.jar:b:c Foo".
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        // Null adds no entries. An empty array has the same effect.
        if (classpath != null) {
            String s = System.getProperty("path.separator");
            for (int i=0; i<classpath.length; i++) {
                buffer.append(s);
                buffer.append(classpath[i]);
            }
        }
        // The single space separates the classpath from the final argument, which is appended as
        // given.
        buffer.append(' ');
        buffer.append(args);
        // run(String) splits on whitespace, so a java.home, classpath entry or argument containing
        // spaces is broken into separate arguments.
        return run(buffer.toString());
    }
    
    /**
     * Run the command with no standard in provided.  If the command
     * exits with a nonzero code, its standard out and standard error
     * are converted to strings and logged. The command is
     * waited for to exit with no timeout.
     *
     * @param command the command to run
     * @return exec object that contains access to the input, output,
     *  exit values, and timeouts
     */
    public static Exec run(String command) throws IOException, InterruptedException {

        // Null input supplies no stdin data. Both timeouts are indefinite, so this blocks until
        // the process exits and both output streams are drained.
        Exec e = new Exec(command, null, Exec.TIMEOUT_INDEFINITE, Exec.TIMEOUT_INDEFINITE);
        // With an indefinite exec timeout the process has exited by now, so exitValue() does not
        // throw here.
        int code = e.getExecutionThread().getExitCode();
        
        // A nonzero exit is only logged, never thrown; callers must check the exit code
        // themselves. Checking the log level first avoids building the message.
        if (Logger.isErrorEnabled (ExecUtil.class) &&
                code != 0) {
            // The casts hold because the Exec(String, byte[], ...) constructor always uses
            // ByteOutputConsumer.
            Logger.error(PackageInfo.createExecFailed(command, code,
                                                      ((ByteOutputConsumer)e.getStdoutThread()).getOutput(),
                                                      ((ByteOutputConsumer)e.getStderrThread()).getOutput()),
                         ExecUtil.class);
        }
        return e;
    }
    
    /**
     * Run the command with no standard in provided.  If the command
     * exits with a nonzero code, its standard out and standard error
     * are converted to strings and logged. The command is
     * waited for to exit with no timeout.
     *
     * @param cmdarray the command to run
     * @return exec object that contains access to the input, output,
     *  exit values, and timeouts
     */
    public static Exec run(String[] cmdarray) throws IOException, InterruptedException {

        Exec e = new Exec(cmdarray, null, Exec.TIMEOUT_INDEFINITE, Exec.TIMEOUT_INDEFINITE);
        int code = e.getExecutionThread().getExitCode();
        
        if (Logger.isErrorEnabled (ExecUtil.class) &&
                code != 0) {
            // The array is joined with spaces only for the log message; the process itself got the
            // separate arguments.
            Logger.error(PackageInfo.createExecFailed(Util.getStringFromArray(cmdarray," "), 
                                                      code,
                                                      ((ByteOutputConsumer)e.getStdoutThread()).getOutput(),
                                                      ((ByteOutputConsumer)e.getStderrThread()).getOutput()),
                         ExecUtil.class);
        }
        return e;
    }

    /**
     * Compiles the java sources, using the classpath prefix provided.
     *
     * @param classpath entries appended to the compiler's classpath,
     *  or null for none
     * @param javaSources the sources to compile
     * @exception IOException when the command execution fails
     * @exception InterruptedException if the current thread is 
     *  interrupted
     */
    public static Exec compileJava(String[] classpath, String javaSources)
        throws IOException, InterruptedException {
        // javaSources is appended as one string and then split on whitespace, so several sources
        // can be given space-separated.
        return runJVM(JAVAC_PREFIX_FLAT, classpath, javaSources);
    }

    /**
     * Utility to run java with the given arguments.  This is a 
     * convenience for calling runJVM with JAVA_PREFIX_FLAT.
     *
     * @param classpath entries appended to the java classpath,
     *  or null for none
     * @param args the additional arguments to java
     * @exception IOException when the command execution fails
     * @exception InterruptedException if the current thread is 
     *  interrupted
     */
    public static Exec runJava(String[] classpath, String args)
        throws IOException, InterruptedException {
        // args is split on whitespace by run(String), so a class name followed by its arguments
        // can be given in one string.
        return runJVM(JAVA_PREFIX_FLAT, classpath, args);
    }

    /** do not create instances of this */
    private ExecUtil() {}
}
