package com.ellebex.rolloutexpress.net.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;

import org.apache.commons.collections.bag.HashBag;
import org.junit.Test;

/** The RPC server reads a command it is sent, but no object of a class outside its allow-list. */
public class JavaSerializationProviderTest {

    private static Command read(Object value) throws Exception {
        JavaSerializationProvider provider = new JavaSerializationProvider();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        provider.marshall("Target", "method", null, new Object[] {value}, null, os);
        return provider.unmarshallCommand(new ByteArrayInputStream(os.toByteArray()));
    }

    @Test
    public void commandReadsAndOtherLibraryClassIsRefused() throws Exception {
        assertEquals("name", read("name").getParameterValues()[0]);
        try {
            read(new HashBag());
            fail("a commons-collections object was read");
        } catch (InvalidClassException e) {
            // refused by the class filter
        }
    }
}
