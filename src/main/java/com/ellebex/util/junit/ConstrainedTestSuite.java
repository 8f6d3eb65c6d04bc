package com.ellebex.util.junit;

import com.ellebex.util.platform.common.PlatformUtil;

import java.util.Hashtable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * A TestSuite that asks a TestConstraint before running each test. A test the constraint rejects
 * is not skipped silently: an empty test with a name marking it as disabled runs in its place, so
 * the result still shows it.
 */
public class ConstrainedTestSuite extends TestSuite {
    public ConstrainedTestSuite() {}

    /**
     * Construct a new instance of this test suite for the given
     * Class.
     *
     * @param theClass Specifies the Class to create the test suite from.
     */
    public ConstrainedTestSuite(Class theClass) {
        super(theClass);
    }

    public ConstrainedTestSuite(String name) {
        super(name);
    }

    /**
     * This constructor sets only the constraint; the suite gets no name and no tests.
     */
    public ConstrainedTestSuite(TestConstraint suiteConstraint) {
        mSuiteConstraint = suiteConstraint;
    }

    public ConstrainedTestSuite(Class theClass,
                                TestConstraint suiteConstraint) {
        super(theClass);
        mSuiteConstraint = suiteConstraint;
    }

    public ConstrainedTestSuite(String name, TestConstraint suiteConstraint) {
        super(name);
        mSuiteConstraint = suiteConstraint;
    }

    /**
     * Add a test constraint for the test name given.
     *     
     * @param testName The name of an individual test that we want to
     * constrain.  The name is given in the format suitable for addTest().
     * Enter the name in that format because when the same test is
     * encountered in runTest() the test name is compared in that same
     * format.
     * @param testConstraint The constraint for that test.
     */
    public void setTestConstraint(String testName,
                                  TestConstraint testConstraint) {
        // A second call with the same name replaces the earlier constraint.
        mConstraintTable.put(testName, testConstraint);
    }

    public void addTest(TestCase test, TestConstraint testConstraint) {
        addTest(test);
        // The constraint is keyed by getName(), so it applies to every TestCase in this suite with
        // that name, not only to this instance.
        setTestConstraint(test.getName(), testConstraint);
    }

    public void runTest(Test test, TestResult result) {
        if ( getTestConstraint(test).shouldRunTest(test) ) {
            super.runTest(test, result);
        }
        else {
            // put a marker in the result stating the test was disabled.
            super.runTest(disabledTest(test), result);
        }
    }

    public void setSuiteConstraint(TestConstraint suiteConstraint) {
        mSuiteConstraint = suiteConstraint;
    }

    /**
     * Lookup order is the per-test constraint by name, then the suite constraint, then
     * NULL_CONSTRAINT, which runs everything. A test that is not a TestCase, such as a nested
     * suite, only ever gets the suite-level constraint.
     */
    private TestConstraint getTestConstraint(Test test) {
        if (test instanceof TestCase) {
            TestConstraint returnValue =
                (TestConstraint)mConstraintTable.get(((TestCase)test).getName());
            if ( returnValue != null ) {
                return returnValue;
            }
        }

        return mSuiteConstraint != null ? mSuiteConstraint : NULL_CONSTRAINT;
    }

    private Test disabledTest(Test test) {
        String name;

        if ( test instanceof TestCase ) {
            name = ((TestCase)test).getName();
        }
        else {
            name = test.toString();
        }

        // For example, "testFoo" on an OS name of "A b.1" becomes "testFoo_DISABLED_A_b_1".
        name = getDisabledTestName(name);

        return new DisabledTestCase(name);
    }

    public static String getDisabledTestName(String name) {
        StringBuffer sb = new StringBuffer(name);
        sb.append("_DISABLED_").append(PlatformUtil.OS_NAME);
        // replace all non-identifier parts with underscores.
        for (int i = 0; i < sb.length(); i++) {
            if (!Character.isJavaIdentifierPart(sb.charAt(i))) {
                sb.setCharAt(i, '_');
            }
        }

        return sb.toString();
    }

    private Hashtable   mConstraintTable = new Hashtable();

    private TestConstraint   mSuiteConstraint;

    private static final TestConstraint NULL_CONSTRAINT =
        new NullConstraint();

    private static class DisabledTestCase extends TestCase {
        DisabledTestCase(String name) {
            super(name);
        }

        /**
         * An empty body, so the disabled marker always passes.
         */
        protected void runTest() {}
    }

    private static class NullConstraint
        implements TestConstraint {
        public boolean shouldRunTest(Test test) {
            return true;
        }
    }

}
