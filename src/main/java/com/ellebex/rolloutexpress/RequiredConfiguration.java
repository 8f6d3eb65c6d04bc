/*
 * Declares a configuration entry that always passes the fixed tag "req" to its superclass, with
 * the given name and documentation.
 */
package com.ellebex.rolloutexpress;

public class RequiredConfiguration extends DefaultConfiguration {

    public RequiredConfiguration(String inName, String inDocumentation) {
        super(inName, "req", inDocumentation);
    }
}
