package com.ellebex.rolloutexpress.ui.net.converters;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;

public class String2RoxAddress implements Converter {

    /**
     * Converts the command line rox address string into a RoxAddress object
     *
     * @param inAddress command line RoxAddress String is in form of nodeName:port
     * @throws CorruptData if the string is formatted incorrectly
     */
    public static RoxAddress convert(String inAddress) 
        throws CorruptData, TransportException {

        // Splits at the first colon. "host:80" gives node "host" and port 80. "a:1:2" fails
        // because "1:2" is not a number, and ":80" passes an empty node name on.
        int index = inAddress.indexOf(':');
        if ( index == -1 ) {
            throw new CorruptData(new UINetMessage(UINetMessage.INVALID_ROXADDRESS_STRING,
                                                   inAddress));
        }

        try {
            return new RoxAddress(inAddress.substring(0, index),
                                  Integer.parseInt(inAddress.substring(index + 1)));
        }
        catch (NumberFormatException nfe) {
            // A port that is empty, not numeric or outside int range ends up here, with the parse
            // error kept as the cause.
            throw new CorruptData(new UINetMessage(UINetMessage.INVALID_ROXADDRESS_STRING,
                                                   inAddress), nfe);
        }
    }
}
