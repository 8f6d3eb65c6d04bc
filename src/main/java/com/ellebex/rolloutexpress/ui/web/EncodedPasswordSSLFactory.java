/*
 * Supplies HTTPS server sockets for the web UI from a keystore whose password arrives encoded.
 * setKeystorePass decodes the password and gives it to both this class and the superclass. The
 * first createSocket call loads the keystore with that password, builds an SSLContext from the
 * superclass's keystore type, file, algorithm and protocol settings, and keeps the resulting
 * factory for every later socket, so the password must be set before the first socket is made.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.PasswordEscape;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.apache.catalina.net.SSLServerSocketFactory;

/**
 * SSL server socket factory whose keystore password is given in encoded form.
 */
public class EncodedPasswordSSLFactory
    extends SSLServerSocketFactory
    {

    // The superclass's own default keystore password.
    private String mPass = "changeit";

    /**
     * Built on the first createSocket call and then reused, so keystore settings changed
     * afterwards do not reach new sockets.
     */
    private javax.net.ssl.SSLServerSocketFactory mProxy;

    public void
    setKeystorePass(String pass)
        {
        try
            {
            mPass = PasswordEscape.decodePassword(pass);
            super.setKeystorePass(mPass);
            }
        catch (IOException e)
            {
            // On a decode failure only the log entry is made; mPass and the superclass keep
            // whatever password they held before.
            Logger.error("Unable to decode keystore password " +
                         "for HTTPS web connection", e, this);
            }
        }

    // The superclass builds its SSL context with com.sun.net.ssl, which Java 17 no longer has, so
    // the sockets are made here with javax.net.ssl from the same settings.
    public synchronized ServerSocket
    createSocket(int port, int backlog, InetAddress address)
        throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
               UnrecoverableKeyException, KeyManagementException
        {
        // The method is synchronized so that concurrent first calls build this factory only once.
        if (mProxy == null)
            {
            KeyStore keyStore = KeyStore.getInstance(getKeystoreType());
            try (FileInputStream in = new FileInputStream(getKeystoreFile()))
                {
                keyStore.load(in, mPass.toCharArray());
                }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(getAlgorithm());
            kmf.init(keyStore, mPass.toCharArray());
            SSLContext context = SSLContext.getInstance(getProtocol());
            // Null trust managers and a null random source make the context use the platform
            // defaults; only the key managers come from the keystore.
            context.init(kmf.getKeyManagers(), null, null);
            mProxy = context.getServerSocketFactory();
            }
        SSLServerSocket socket = (SSLServerSocket) mProxy.createServerSocket(port, backlog, address);
        // Client authentication is applied to each socket because the cached factory carries no
        // such setting.
        socket.setNeedClientAuth(getClientAuth());
        return socket;
        }

    public ServerSocket
    createSocket(int port, int backlog)
        throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
               UnrecoverableKeyException, KeyManagementException
        {
        return createSocket(port, backlog, null);
        }

    public ServerSocket
    createSocket(int port)
        throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
               UnrecoverableKeyException, KeyManagementException
        {
        // The backlog defaults to 50 here, and the null address binds all local addresses, as in
        // the two-argument form.
        return createSocket(port, 50, null);
        }

    }
