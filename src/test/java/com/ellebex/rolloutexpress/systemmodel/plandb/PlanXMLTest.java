/*
 * Reads plan XML into an ExecutionPlan, writes it back out, reads that output again, and requires
 * the second write to match the first and the two plans to hold equal data. The first test runs
 * this over the allSteps.xml resource and the inline COMPOSITE plan, then checks that the combined
 * output contains every tag in STEPS. The second test feeds malformed plans to the reader and
 * checks that each fails with a message containing the expected text.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Plan XML through ExecutionPlan's reader and writer: plan.xsd, every step type, and the checks the readers
 *  rest on. */
public class PlanXMLTest {
    /**
     * Step element names, each of which must be found as a tag in the written output of
     * allSteps.xml or COMPOSITE.
     */
    private static final String[] STEPS = {"checkpoint", "call", "execNative", "execJava", "install", "processTest",
        "sendCustomEvent", "raise", "retarget", "try", "if", "reboot", "uninstall", "urlTest", "execSubplan",
        "deployResource", "undeployResource", "checkDependency", "createDependency", "pause", "createSnapshot",
        "inlineSubplan", "addFile", "addResource", "addSnapshot", "transform", "deploySystemServices",
        "removeSnapshot", "return", "assign"};

    /**
     * Covers the step types placed under compositeSteps; execSubplan refers to the allSteps plan
     * by path, name and version.
     */
    private static final String COMPOSITE = "<executionPlan xmlns='http://www.sun.com/schema/SPS' name='c'>"
        + "<paramList><param name='w' default='1'/></paramList><compositeSteps>"
        + "<execSubplan planPath='/' planName='allSteps' planVersion='1.0'><argList p=':[w]'/></execSubplan>"
        + "<inlineSubplan planName='in' description='d'><varList><var name='iv' default='1'/></varList>"
        + "<simpleSteps executionMode='PARALLEL'><pause delaySecs='1'/></simpleSteps></inlineSubplan>"
        + "<createDependency name='d'><installedComponent name='pc'/></createDependency><deployResource/>"
        + "<undeployResource/><createSnapshot blockName='s'/><addFile path='/f' ownership='ADD_SELF' filter='FILES'/>"
        + "<addResource/><addSnapshot blockName='s'><thisComponent/></addSnapshot><removeSnapshot/>"
        + "</compositeSteps></executionPlan>";

    /**
     * A new plan for each read, so nothing from an earlier parse carries over.
     */
    private static ExecutionPlan read(String xml) throws Exception {
        ExecutionPlan p = new ExecutionPlan();
        p.readFromXML(xml);
        return p;
    }

    /**
     * Wraps step markup in a minimal valid plan named t, so a case can differ from a valid plan in
     * one step only.
     */
    private static String steps(String steps) {
        return "<executionPlan xmlns='http://www.sun.com/schema/SPS' name='t'><simpleSteps>" + steps
            + "</simpleSteps></executionPlan>";
    }

    @Test
    public void everyStepTypeIsWrittenAsItIsRead() throws Exception {
        // Resolved relative to this class's package; readAllBytes on an InputStream requires Java
        // 9 or later.
        String simple = new String(getClass().getResourceAsStream("allSteps.xml").readAllBytes(),
                                   StandardCharsets.UTF_8);
        StringBuilder written = new StringBuilder();
        for (String xml : new String[] {simple, COMPOSITE}) {
            ExecutionPlan p = read(xml);
            String out = p.writeToXML();
            // Comparing the second write with the first lets the first write normalize its input,
            // but requires the writer's output to be stable after that.
            ExecutionPlan again = read(out);
            assertEquals(out, again.writeToXML());
            assertTrue(out, p.equalsPlanData(again));
            written.append(out);
        }
        for (String step : STEPS) {
            // The tag must be followed by a space or ">", so a longer tag that merely starts with
            // the same name cannot satisfy the check.
            assertTrue(step, written.indexOf("<" + step + " ") >= 0 || written.indexOf("<" + step + ">") >= 0);
        }
        // The SERIES mode and system#any host set must appear in the written output; COMPOSITE
        // only gives PARALLEL.
        assertTrue(written.toString(), written.indexOf("<compositeSteps>") > 0
            && written.indexOf("<simpleSteps executionMode='SERIES' limitToHostSet='system#any'>") > 0);
    }

    @Test
    public void readerChecksGiveTheProductsErrors() {
        // Each pair is an invalid plan and a substring its exception message must contain.
        String[][] cases = {
            {"<executionPlan xmlns='http://www.sun.com/schema/SPS'><simpleSteps><pause delaySecs='1'/></simpleSteps>"
                + "</executionPlan>", "Attribute 'name' must appear on element 'executionPlan'"},
            {steps("<retarget><pause delaySecs='1'/></retarget>"), "Attribute 'host' must appear on element"},
            {steps("<try><catch/></try>"), "One of '{block}' is expected"},
            {steps("<if><then/></if>"), "One of '{condition}' is expected"},
            {steps("<if><condition><istrue/></condition><then/></if>"), "Attribute 'value' must appear"},
            {steps("<call><systemService/></call>"), "Attribute 'name' must appear on element 'systemService'"},
            {steps("<install><component path='/'/></install>"), "Attribute 'name' must appear on element 'component'"},
            {steps("<urlTest URL='u' delaySecs='soon'/>"), "'soon' is not a valid value"},
            {steps("<execNative timeout='5s'><exec cmd='x'/></execNative>"), "The timeout 5s is not a valid number."},
            {steps("<execNative><successCriteria status='ok'/><exec cmd='x'/></execNative>"),
                "The exit status ok is not a valid number."},
            {steps("<execNative dir='/'/>"), "The native command step <execNative dir='/'></execNative> is not valid."},
            {steps("<return/><pause delaySecs='1'/>"), "A step after a return step can never run."},
            {"<executionPlan xmlns='http://www.sun.com/schema/SPS' name='t'><paramList><param/></paramList>"
                + "<simpleSteps/></executionPlan>", "Attribute 'name' must appear on element 'param'"},
            {"<executionPlan xmlns='http://www.sun.com/schema/SPS' name='t'><varList><var name='a' default='1'/>"
                + "<var name='a' default='2'/></varList><simpleSteps/></executionPlan>",
                "The variable a is defined more than once."},
        };
        // fail() throws AssertionError, which catch (Exception) does not catch, so a plan that
        // reads without error fails the test.
        for (String[] c : cases) {
            try {
                read(c[0]);
                fail(c[0]);
            } catch (Exception e) {
                // String.valueOf turns a null message into "null", so a missing message fails the
                // assertion instead of throwing NullPointerException.
                assertTrue(c[0] + ": " + e, String.valueOf(e.getMessage()).contains(c[1]));
            }
        }
    }
}
