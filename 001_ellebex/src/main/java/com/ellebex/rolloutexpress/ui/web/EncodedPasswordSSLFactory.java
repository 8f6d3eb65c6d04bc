package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.PasswordEscape;

import java.io.IOException;

import org.apache.catalina.net.SSLServerSocketFactory;

/**
 * SSL server socket factory whose keystore password is given in encoded form.
 */
public class EncodedPasswordSSLFactory
    extends SSLServerSocketFactory
    {

    public void
    setKeystorePass(String pass)
        {
        try
            {
            // The value arrives encoded and is decoded first. If decoding fails, the error is only
            // logged and the superclass is never given a password.
            super.setKeystorePass(PasswordEscape.decodePassword(pass));
            }
        catch (IOException e)
            {
            Logger.error("Unable to decode keystore password " +
                         "for HTTPS web connection", e, this);
            }
        }

    }
