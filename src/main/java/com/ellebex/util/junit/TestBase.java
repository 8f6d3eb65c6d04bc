package com.ellebex.util.junit;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Compare;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.windows.WindowsServices;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.string.StringUtil;

import junit.framework.TestCase;

/**
 * Utilities for test code.
 * <p>
 * <b>Platform Dependencies:</b> JUnit framework, {@link PlatformUtil}
 */
public class TestBase extends TestCase {
    /**
     * Passes the test name to TestCase, which uses it to find the test method to run.
     */
    public TestBase(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        // The framework's own setup runs first, so the platform step below comes after it.
        super.setUp();
        // Make sure the Windows services are initialized before a test runs
        if (PlatformUtil.isWin32()) {
            // The returned instance is deliberately discarded; the call is made only for its side
            // effect, and on other platforms nothing is touched.
            WindowsServices.getInstance();
        }
    }

    /**
     * Fail a test with the supplied message
     * @param prefix an optional prefix; may be null.
     * @param message the failure message
     */
    private static void notify(String prefix, String message) {
        // JUnit's fail throws AssertionFailedError, so this method never returns normally. A null
        // prefix leaves the message alone; prefix "bad" with message "x" gives "bad: x".
        if (prefix == null) {
            fail(message);
        } else {
            fail(prefix + ": " + message);
        }
    }

    /**
     * Assert that an object's string representation matches a
     * regular expression.  If the string does not match the
     * expression, a failed error is displayed
     * with the specified message.
     * @param message the message to prepend to the failure
     * @param expected the regular expression that the string form of
     * <code>actual</code> should match.
     * @param actual the object to compare ("object.toString()")
     */
    public static void assertREMatch(String message,
                                     String expected,
                                     String actual) {
        // Expected must not be null, since endsWith is called on it. The rewritten copies below
        // are used only for matching; the failure text always shows the caller's original strings.
        String newExp = expected;
        String newAct = actual;

        // Handle end-of-string matches
        if(expected.endsWith("$")) {
            // A trailing "$" is replaced by a literal "a" before the "$", and the same "a" is
            // appended to actual. Expected "foo$" with actual "xfoo" becomes pattern "fooa$"
            // against "xfooa", so the expression's last part must sit right before the end of
            // actual.
            newExp = expected.substring(0, expected.length() - 1) + "a$";
            newAct += "a";
        }

        // Whether the match is anchored or a search is decided by the REUtil pattern; this method
        // adds anchoring only through the "$" rewrite above.
        if (!REUtil.compilePattern(newExp).match(newAct)) {
            notify(message, "Expected <" + actual + "> to " +
                            "match <" + expected + ">");
        }
    }

    /**
     * Assert that an object's string representation matches a
     * regular expression.  If the string does not match the
     * expression, a failed error is displayed.
     * @param expected the regular expression that the string form of
     * <code>actual</code> should match.
     * @param actual the object to compare ("object.toString()")
     */
    public static void assertREMatch(String expected, String actual) {
        // A null message makes the failure text stand alone, without a "message: " prefix.
        assertREMatch(null, expected, actual);
    }

    /**
     * Assert that an object's string representation DOES NOT match a
     * regular expression.  If the objects strings match, a failed
     * error is displayed with the specified message.
     * @param message the message to prepend to the failure
     * @param expected the regular expression that the string form of
     * <code>actual</code> should not match.
     * @param actual the object to compare ("object.toString()")
     */
    public static void assertREMismatch(String message,
                                        String expected,
                                        String actual) {
        // This rewrite must stay identical to the one in assertREMatch, so that for the same
        // inputs exactly one of the two assertions fails.
        String newExp = expected;
        String newAct = actual;

        // Handle end-of-string matches
        if(expected.endsWith("$")){
            newExp = expected.substring(0, expected.length() - 1) + "a$";
            // Expected "end$" with actual "the end" becomes pattern "enda$" against "the enda".
            newAct += "a";
        }

        // A match is the failure case here.
        if (REUtil.compilePattern(newExp).match(newAct)) {
            notify(message, "Expected <" + actual + "> to " +
                            "not match <" + expected + ">");
        }
    }

    /**
     * Assert that an object's string representation DOES NOT match a
     * regular expression.  If the objects strings match, a
     * failed error is displayed.
     * @param expected the regular expression that the string form of
     * <code>actual</code> should not match.
     * @param actual the object to compare ("object.toString()")
     */
    public static void assertREMismatch(String expected, String actual) {
        // A null message makes the failure text stand alone.
        assertREMismatch(null, expected, actual);
    }

    /**
     * Asserts that a collection is equal to an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have different elements, different element
     * ordering, or different types of elements.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not caller for elements of the collection.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections differ.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertCollectionEquals(String message,
                                              Object expectedCollection,
                                              Object actualCollection) {
        // Compare.isEqual alone decides the outcome. The collections are rendered only on failure,
        // actual first and expected on the next line.
        if (!Compare.isEqual(expectedCollection, actualCollection)) {
            notify(message,
                   "Expected <" + CollectionUtil.toString(actualCollection) + ">" +
                   StringUtil.LINE_SEPARATOR + "to equal <" +
                   CollectionUtil.toString(expectedCollection) + ">");
        }
    }

    /**
     * Asserts that a collection is equal to an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have different elements, different element
     * ordering, or different types of elements.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not caller for elements of the collection.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections differ.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertCollectionEquals(Object expectedCollection,
                                              Object actualCollection) {
        // Delegates with a null message, so the failure text carries no prefix.
        assertCollectionEquals(null,
                               expectedCollection,
                               actualCollection);
    }

   /**
     * Asserts that a collection is <b>NOT</b> equal to an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have the same elements, same element
     * ordering, and have elements of the same type.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise
     * equal.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not called for elements of the collections.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections are the same.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertCollectionNotEquals(String message,
                                                 Object expectedCollection,
                                                 Object actualCollection) {
        // Equality is the failure case here. Both sides are rendered on one line, unlike the other
        // collection assertions.
        if (Compare.isEqual(expectedCollection, actualCollection)) {
            notify(message,
                   "Expected <" + CollectionUtil.toString(actualCollection) +
                   "> to have a value other than <" +
                   CollectionUtil.toString(expectedCollection) + ">");
        }
    }

   /**
     * Asserts that a collection is <b>NOT</b> equal to an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have the same elements, same element
     * ordering, and have elements of the same type.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise
     * equal.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not called for elements of the collections.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections are the same.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertCollectionNotEquals(Object expectedCollection,
                                                 Object actualCollection) {
        // Delegates with a null message, so the failure text carries no prefix.
        assertCollectionNotEquals(null,
                                  expectedCollection,
                                  actualCollection);
    }

    /**
     * Asserts that a collection is a permutation of an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have different elements or different types
     * of elements.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not caller for elements of the collection.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections differ.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertPermutation(String message,
                                         Object expectedCollection,
                                         Object actualCollection) {
        // Compare.isPermutation alone decides the outcome, so element order is ignored but the
        // elements themselves must agree.
        if (!Compare.isPermutation(expectedCollection, actualCollection)) {
            notify(message, "Expected <" + CollectionUtil.toString(actualCollection) + 
                            ">" +
                            StringUtil.LINE_SEPARATOR + "to be permutation of <" +
                            CollectionUtil.toString(expectedCollection) + ">");
        }
    }

    /**
     * Asserts that a collection is a permutation of an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have different elements or different types
     * of elements.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not caller for elements of the collection.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections differ.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertPermutation(Object expectedCollection,
                                         Object actualCollection) {
        // Delegates with a null message, so the failure text carries no prefix.
        assertPermutation(null,
                          expectedCollection,
                          actualCollection);
    }

    /**
     * Asserts that a collection is <b>NOT</b> a permutation
     * of an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have the same elements or of the same types.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise
     * equal.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not called for elements of the collections.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections are the same.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertNotPermutation(String message,
                                            Object expectedCollection,
                                            Object actualCollection) {
        // Being a permutation is the failure case here, and that includes two collections that are
        // exactly equal.
        if (Compare.isPermutation(expectedCollection, actualCollection)) {
            notify(message, "Expected <" + CollectionUtil.toString(actualCollection) + ">" +
                            StringUtil.LINE_SEPARATOR + "to not be permutation of <" +
                            CollectionUtil.toString(expectedCollection) + ">");
        }
    }

    /**
     * Asserts that a collection is <b>NOT</b> a permutation
     * of an expected collection.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * <p>
     * An assertion failure is generated if any of the following are true:
     * <ul>
     * <li> The collections have the same elements or of the same types.
     * <p>
     * <li> Array-valued elements of the collections are compared element-wise
     * equal.
     * <p>
     * <li> The previous rules apply recursively for
     * <tt>Object, Object[], Enumeration, Iterator</tt>,
     * and <tt>null</tt> elements.
     * <p>
     * <li> <tt>equals()</tt> is not called for elements of the collections.
     * <p>
     * </ul>
     * @param expectedCollection A collection of expected elements.
     * A <tt>null</tt> collections is interpreted as an empty collection.
     * @param actualCollection A collection of actual elements.  A <tt>null</tt>
     * collections is interpreted as an empty collection.
     * @exception AssertionFailedError If the collections are the same.
     * @exception IllegalArgumentException If an element is not an acceptible
     * collection type.
     */
    public static void assertNotPermutation(Object expectedCollection,
                                            Object actualCollection) {
        // Delegates with a null message, so the failure text carries no prefix.
        assertNotPermutation(null,
                             expectedCollection,
                             actualCollection);
    }

    /**
     * Asserts that a collection contains an expected element.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * @param collection Collection to search for the expected element.
     * A <tt>null</tt> collection is interpreted as an empty collection.
     * @param element Expected element.
     * @exception AssertionFailedError If <code>collection</code> does not
     * contain <code>element</code>.
     * @exception IllegalArgumentException If collection is not an acceptible
     * collection type.
     * @see Compare#indexOf
     */
    public static void assertContains(String message,
                                      Object collection,
                                      Object element) {
        // Compare.indexOf returns -1 when the element is absent; any other index counts as found.
        if (Compare.indexOf(collection, element) == -1) {
            notify(message, "Expected <" + CollectionUtil.toString(collection) + ">" +
                            StringUtil.LINE_SEPARATOR + "to contain <" +
                            element + ">");
        }
    }

    /**
     * Asserts that a collection contains an expected element.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * @param collection Collection to search for the expected element.
     * A <tt>null</tt> collection is interpreted as an empty collection.
     * @param expectedElement Expected element.
     * @exception AssertionFailedError If <code>collection</code> does not
     * contain <code>expectedElement</code>.
     * @exception IllegalArgumentException If collection is not an acceptible
     * collection type.
     * @see Compare#indexOf
     */
    public static void assertContains(Object collection,
                                      Object expectedElement) {
        // Delegates with a null message, so the failure text carries no prefix.
        assertContains(null, collection, expectedElement);
    }

    /**
     * Asserts that a collection does not contain an unexpected element.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * @param collection Collection to search for unexpected element.
     * A <tt>null</tt> collection is interpreted as an empty collection.
     * @param element Element that should not be in
     * <code>collection</code>.
     * @param message Message to be used when an assertion fails.
     * @exception AssertionFailedError If <code>collection</code>
     * contains <code>element</code>.
     * @exception IllegalArgumentException If collection is not an acceptible
     * collection type.
     * @see Compare#indexOf
     */
    public static void assertNotContains(String message,
                                         Object collection,
                                         Object element) {
        // Any index other than -1 means the element was found, which is the failure case here.
        if (Compare.indexOf(collection, element) != -1) {
            notify(message, "Expected <" + CollectionUtil.toString(collection) + ">" +
                            StringUtil.LINE_SEPARATOR + "to not contain <" +
                            element + ">");
        }
    }

    /**
     * Asserts that a collection does not contain an unexpected element.
     * A collection may be an <tt>Object</tt>,
     * an <tt>Object[]</tt>, an <tt>Enumeration</tt>,
     * an <tt>Iterator</tt>, or <tt>null</tt>.
     * @param collection Collection to search for unexpected element.
     * A <tt>null</tt> collection is interpreted as an empty collection.
     * @param notExpectedElement Element that should not be in
     * <code>collection</code>.
     * @exception AssertionFailedError If <code>collection</code>
     * contains <code>notExpectedElement</code>.
     * @exception IllegalArgumentException If collection is not an acceptible
     * collection type.
     * @see Compare#indexOf
     */
    public static void assertNotContains(Object collection,
                                         Object notExpectedElement) {
        // Delegates with a null message, so the failure text carries no prefix.
        assertNotContains(null, collection, notExpectedElement);
    }
}
