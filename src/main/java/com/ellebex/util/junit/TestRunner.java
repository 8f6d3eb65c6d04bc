package com.ellebex.util.junit;

import java.io.IOException;

import org.apache.tools.ant.taskdefs.optional.junit.JUnitTestRunner;

/**
 * Simple test runner that executes a JUnit test inside of the VM and
 * writes the results to a log file. The first argument specifies the class
 * of test to run, the second the output directory. Log file will be named:
 *
 * <code>${arg[1]}/TEST-${arg[0]}.txt</code>.
 *
 * <p>
 * <b>Platform Dependencies: JUnit</b>
 */
public class TestRunner {

    /**
     * Run a given TestCase class.
     */
    public static void main(String[] args)
        throws IOException
    {
        // Exactly two arguments are read; fewer throw ArrayIndexOutOfBoundsException. Arguments
        // "a.B" and "out" give the log file "out/TEST-a.B.txt".
        JUnitTestRunner.main(new String[] {
            args[0],
            "haltOnError=false",
            "haltOnFailure=false",
            "showoutput=true",
            "formatter=org.apache.tools.ant.taskdefs.optional.junit.PlainJUnitResultFormatter,"
            + args[1]
            + "/TEST-"
            + args[0]
            + ".txt",
        });
    }
}
