package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.string.PasswordEscape;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

class SSLFactory
{
  private SSLContext mContext;
  private boolean    mIsClientAuth;
  private String[]   mCipherSuites;

  private static boolean providerAdded = false;

  private KeyStore mTrustStore = null;

  private static final String MODE_CARRIER = "OU=";
  private static final String UPSTREAM_ANNOTATION = "upstream";
  private static final String DOWNSTREAM_ANNOTATION = "downstream";

  private static final String SUN_PROVIDER_NAME = "com.sun.net.ssl.internal.ssl.Provider";
  private static final String IBM_PROVIDER_NAME = "com.ibm.jsse.IBMJSSEProvider";

  private File mPrivateStoreFile;
  private File mTrustStoreFile;

  private KeystoreState   mRefreshState;
  private String          mEncodedPassword;

  //---------------------------------------------------------------------------
  //
  // Public Interface.
  //
  //---------------------------------------------------------------------------

  /**
   * Creates an instance of <code>java.net.ServerSocket</code> that will be
   * layered with SSL.
   *
   * @param port The port the server socket will be started on.
   */
  public SSLServerSocket createServerSocket(int port)
    throws IOException {
    SSLServerSocket socket = (SSLServerSocket)mContext.
      getServerSocketFactory().createServerSocket(port);
    processSocket(socket);
    return socket;
    }

  /**
   * Creates an instance of <code>java.net.ServerSocket</code> that will be
   * layered with SSL.
   *
   * @param port The port the server socket will be started on.
   * @param backlog The number of requests queued while the
   * <code>ServerSocket</code> is handling the current requests.
   */
  public SSLServerSocket createServerSocket(int port, int backlog)
    throws IOException {
    SSLServerSocket socket = (SSLServerSocket)mContext.
      getServerSocketFactory().createServerSocket(port, backlog);
    processSocket(socket);
    return socket;
    }

  /**
   * Creates an instance of <code>java.net.ServerSocket</code> that will be
   * layered with SSL.
   *
   * @param port The port the server socket will be started on.
   * @param backlog The number of requests queued while the
   * <code>ServerSocket</code> is handling the current requests.
   * @param bindAddr Address on local host to bind to.
   */
  public SSLServerSocket createServerSocket(int port, int backlog,
                                            InetAddress bindAddr)
    throws IOException {
    SSLServerSocket socket = (SSLServerSocket)mContext.
      getServerSocketFactory().createServerSocket(port, backlog, bindAddr);
    processSocket(socket);
    return socket;
    }

  public SSLSocket createSocket(InetAddress inHost, int inPort)
    throws IOException {
    SSLSocket socket = (SSLSocket)mContext.
      getSocketFactory().createSocket(inHost, inPort);
    processSocket(socket);
    return socket;
  }
  
  public SSLSocket createSocket(String inHost, int inPort) throws IOException {
    SSLSocket socket = (SSLSocket)mContext.
      getSocketFactory().createSocket(inHost, inPort);
    processSocket(socket);
    return socket;
  }
  
  public SSLSocket createSocket(InetAddress address, int port,
                                InetAddress localAddress, int localPort) throws IOException {
    SSLSocket socket = (SSLSocket)mContext.
      getSocketFactory().createSocket(address, port, localAddress, localPort);
    processSocket(socket);
    return socket;
    }

  public SSLSocket createSocket(String host, int port,
                                InetAddress localHost, int localPort) throws IOException {
    SSLSocket socket = (SSLSocket)mContext.
      getSocketFactory().createSocket(host, port, localHost, localPort);
    processSocket(socket);
    return socket;
    }

  /**
   * 
   * Checks all the certificates in the chain being presented by the peer and
   * throws a TransportException if:
   * - Any one of the certificates is not found in the truststore.
   * - A certificate's mode annotation names the opposite direction of
   *   peerIsUpstream.
   * - If the dates on the certificate are not valid.
   *
   * @param socket socket whose peer certificates are checked
   * @param peerIsUpstream whether the peer is expected to be upstream
   */
  public void verifyCertificateChain(SSLSocket socket, boolean peerIsUpstream) throws TransportException {
    try {
      if (socket.getSession() != null) {
        Certificate[] certs = socket.getSession().getPeerCertificates();
        if (certs != null) {
          for(int i = 0; i < certs.length; i++) {
            // this will throw exception if
            // current date is not valid.
            ((X509Certificate)certs[i]).checkValidity();
            if (!checkPresenceInTrustStore(certs[i])){
              throw new TransportException(NetMessageCode.TRNS_SSL_UNEXPECTED_CERTIFICATE, new String[]{socket.getSession().getPeerHost()});
            }
            checkModeAnnotations(certs[i], socket, peerIsUpstream);
          }
        }
      }
    }catch (SSLPeerUnverifiedException e){
      // ignore
    }catch (KeyStoreException e) {
      throw new TransportException(NetMessageCode.TRNS_SSL_INVALID_KEYSTORE, e, new String[]{socket.getSession().getPeerHost()});
    } catch (CertificateExpiredException e) {
      throw new TransportException(NetMessageCode.TRNS_SSL_CERTIFICATE_EXPIRED, e, new String[]{socket.getSession().getPeerHost()});
    }catch (CertificateNotYetValidException e){
      throw new TransportException(NetMessageCode.TRNS_SSL_CERTIFICATE_NOT_YET_VALID, e, new String[]{socket.getSession().getPeerHost()});
    }
  }

  //---------------------------------------------------------------------------
  //
  // Construction and Initialization
  //
  //--------------------------------------------------------------------------
  /**
   * Test whether the keystores used by this factory have changed since this
   * factory was created.
   *
   * If either keystore has been modified this method will return <b>true</b>.
   *
   * @return <b>true</b> if either keystore has changed
   */
  public boolean requiresRefresh(){
    return (!mRefreshState.equals(new KeystoreState(mPrivateStoreFile,
                                                    mTrustStoreFile)));
  }

  /**
   * Create a new SSLFactory instance for the given NetSubsystem. The new
   * instance re-reads this factory's key and/or trust store files using the
   * stored password, initializing all necessary secure contexts.
   *
   * @param nss NetSubsystem to read configuration from
   * @return new SSLFactory ready for use.
   */
  public SSLFactory refresh(NetSubsystem nss) throws TransportException{
    try {
      char[] keystorePass = PasswordEscape.decodePassword(mEncodedPassword).toCharArray();

      KeyManager[] kms = getKeyManagers(nss, mPrivateStoreFile, keystorePass);
      TrustManager[] tms = null;
      KeyStore ks = null;
      if (mTrustStoreFile.exists()) {
        ks = getTrustStore(mTrustStoreFile,
                           nss.getConfigSSLTrustStoreType(),
                           keystorePass);
        TrustManagerFactory factory = getTrustManagerFactory(nss, ks);
        tms = factory.getTrustManagers();
        if (Logger.isDebugEnabled(SSLFactory.class)) {
          Logger.debug("trustmgr:init:" + mTrustStoreFile.getAbsolutePath(), SSLFactory.class);
        }
      }
      else {
        tms = new TrustManager[0];
      }

      // refresh secure context
      SSLContext context = SSLContext.getInstance(mContext.getProtocol());
      context.init(kms, tms, null);

      return new SSLFactory(this, context, ks);
    }
    catch (IOException ioe) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ioe);
    }
    catch (ConfigurationException ce) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ce);
    }
    catch (NoSuchAlgorithmException nsae) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, nsae);
    }
    catch (KeyStoreException ks) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ks);
    }
    catch (CertificateException ce) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ce);
    }
    catch (TransportException te) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, te);
    }
    catch (KeyManagementException kme) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, kme);
    }
  }

  /**
   * Checks the mode annotation carried in the OU of the peer certificate's
   * subject against the <code>peerIsUpstream</code> value specified.
   *   
   * An upstream peer must not present a downstream annotation, and a
   * downstream peer must not present an upstream annotation.
   */
  private void checkModeAnnotations(Certificate peercert, SSLSocket socket,
                                    boolean peerIsUpstream) throws TransportException {

    Vector modeVector = new Vector();
    
    // the index of each annotation is reported in the error message
    modeVector.add(UPSTREAM_ANNOTATION);
    modeVector.add(DOWNSTREAM_ANNOTATION);
    
    if (peercert instanceof X509Certificate) {
      X509Certificate x509cert = (X509Certificate)peercert;
      
      String subject = x509cert.getSubjectDN().toString();
      
      int idxSubject = subject.indexOf(MODE_CARRIER);
      if (idxSubject > -1) {
        int idxEnd = subject.indexOf(' ', idxSubject );
        String modeAnnotation = " ";
        if (idxEnd > -1) {
          modeAnnotation = subject.substring(idxSubject + MODE_CARRIER.length(), idxEnd - 1);
        }
        else {
          modeAnnotation = subject.substring(idxSubject + MODE_CARRIER.length());
        }
        if (peerIsUpstream && modeAnnotation.equalsIgnoreCase(DOWNSTREAM_ANNOTATION)) {
          throw new TransportException(NetMessageCode.TRNS_SSL_UNEXPECTED_CERTIFICATE_INCORRECT_MODE_ANNOTATION, 
                                       new Object[]{socket.getSession().getPeerHost(), new Double(modeVector.indexOf(DOWNSTREAM_ANNOTATION)),
                                                    new Double(modeVector.indexOf(UPSTREAM_ANNOTATION))});
        }
        else if (!peerIsUpstream && modeAnnotation.equalsIgnoreCase(UPSTREAM_ANNOTATION)) {
          throw new TransportException(NetMessageCode.TRNS_SSL_UNEXPECTED_CERTIFICATE_INCORRECT_MODE_ANNOTATION,
                                       new Object[]{socket.getSession().getPeerHost(), new Double(modeVector.indexOf(UPSTREAM_ANNOTATION)),
                                                    new Double(modeVector.indexOf(DOWNSTREAM_ANNOTATION))});
        }
      }
    }
  }

  private boolean checkPresenceInTrustStore(Certificate peercert) throws KeyStoreException,
    CertificateExpiredException,
    CertificateNotYetValidException{

    if (mTrustStore != null) {
      String alias = mTrustStore.getCertificateAlias(peercert);
      Certificate truststoreCert = null;
      if (alias != null) {
        truststoreCert = mTrustStore.getCertificate(alias);
      }

      if (truststoreCert != null &&
          truststoreCert instanceof X509Certificate &&
          peercert instanceof X509Certificate &&  
          ((X509Certificate)truststoreCert).getSubjectDN().equals(((X509Certificate)peercert).getSubjectDN())){
      
        // trust store holds the certificate and the subjects match
        return true;
      }
    }
    return false;
  }

  /**
   * Process a newly created client socket.
   *
   * @param newSocket SSLSocket obtained from createSocket
   * @throws IOException if a nested IOException occurs
   */
  private void processSocket(SSLSocket newSocket) throws IOException {
    if (mCipherSuites != null) {
      newSocket.setEnabledCipherSuites(mCipherSuites);
    }
    try {
      newSocket.startHandshake();
    } catch (IOException e) {
      try {
        newSocket.close();
      } catch (IOException ignore) {
      }
      throw e;
    }
  }

  /**
   * Process a newly created server socket.
   *
   * @param newSocket Server socket obtained from createServerSocket
   */
  private void processSocket(SSLServerSocket newSocket) {
    if (mCipherSuites != null) {
      newSocket.setEnabledCipherSuites(mCipherSuites);
    }
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("ClientAuth:" + mIsClientAuth, this);
    }
    newSocket.setNeedClientAuth(mIsClientAuth);
  }

  /**
   * Using the given NetSubsystem initialize a new SSLFactory for use in secure
   * communications.
   *
   * @param nss NetSubsystem to read factory configuration information from
   * @param doNotPromptForInput true to skip prompting for the key store
   * password
   * @throws TransportException if key and/or trust store access conditions are
   * not met.
   */
  static SSLFactory init(NetSubsystem nss, boolean doNotPromptForInput) throws TransportException{
    try {
      initProvider();

      String protocolName = nss.getConfigSSLProtocol();
      SSLContext context = SSLContext.getInstance(protocolName);
      File privateStoreFile = new File(nss.getConfigSSLPrivateStorePath());
      File trustStoreFile = new File(nss.getConfigSSLTrustStorePath());
      String trustStoreType = nss.getConfigSSLTrustStoreType();

      char[] keyStorePasswd = new char[0];
      KeyStore ks = null;
      String keyStorePassString = null;

      if (privateStoreFile.exists() || trustStoreFile.exists()) {
        if (!doNotPromptForInput) {
          try {
            keyStorePassString =
              nss.getApplication().promptForInput(
                  new String[] {NetMessageCode.TRNS_ENTER_KEY_PASSWORD.roxMessage().getMessageString()});
          } catch (IOException e) {
            if (Logger.isWarnEnabled(SSLFactory.class)) {
              Logger.warn("Error reading password from stdin", e, SSLFactory.class);
            }
          }
        }
        // Fall back to the configured password.
        if (StringUtil.isEmpty(keyStorePassString)) {
          keyStorePassString = nss.getConfigSSLKeyStorePass();
        }

        keyStorePasswd = StringUtil.isEmpty(keyStorePassString) ?
          new char[0] : keyStorePassString.toCharArray();

      }
      // else leave empty - since key and trust stores don't exist

      KeyManager[] kms = getKeyManagers(nss, privateStoreFile, keyStorePasswd);
      TrustManager[] tms = null;

      // if a truststore exists, register it with the trust manager factory
      if (trustStoreFile.exists()) {
        ks = getTrustStore(trustStoreFile,
                           trustStoreType,
                           keyStorePasswd);

        TrustManagerFactory factory = getTrustManagerFactory(nss, ks);
        tms = factory.getTrustManagers();
        if (Logger.isDebugEnabled(SSLFactory.class)) {
          Logger.debug("trustmgr:init:" + trustStoreFile.getAbsolutePath(), SSLFactory.class);
        }
      }
      else {
        tms = new TrustManager[0];
      }

      // initialize the secure context here!
      context.init(kms, tms, null);

      // ascertain if this is a mutual auth factory
      boolean needClientAuth = nss.getConfigSSLClientAuth();

      // check for cipher suites
      String cipherSuiteListString = nss.getConfigSSLCipherSuites();
      String[] cipherSuites = null;

      if (!StringUtil.isEmpty(cipherSuiteListString)) {
        StringTokenizer tok = new StringTokenizer(cipherSuiteListString, ",");

        cipherSuites = new String[tok.countTokens()];

        int i=0;

        while (tok.hasMoreTokens()) {
          cipherSuites[i++] = tok.nextToken();
        }

        verifyCipherSuites(cipherSuites, context);
      }

      if (Logger.isDebugEnabled(SSLFactory.class)) {
        Logger.debug("SSLFactory:init:" + context, SSLFactory.class);
      }

      return new SSLFactory(context, needClientAuth, cipherSuites, ks,
                            privateStoreFile, trustStoreFile,
                            PasswordEscape.encodePassword(keyStorePassString));
    }
    catch (IOException ioe) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ioe);
    }
    catch (KeyManagementException kme) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, kme);
    }
    catch (ConfigurationException ce) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ce);
    }
    catch (NoSuchAlgorithmException nsae) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, nsae);
    }
    catch (KeyStoreException ks) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ks);
    }
    catch (CertificateException ce) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, ce);
    }
    catch (IllegalAccessException e) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, e);
    }
    catch (InstantiationException e) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, e);
    }
    catch (ClassNotFoundException e) {
      throw new TransportException(NetMessageCode.TRNS_ERR_INIT_KEY_STORES, e);
    }
  }

  /**
   * Read a trust store from disk and get the key store it contains.
   *
   * @param trustStoreFile File to read as a trust store
   * @param trustStoreType String type of truststore
   * @param keyStorePasswd Password that trust store was encrypted using
   */
  private static KeyStore getTrustStore(File trustStoreFile,
                                        String trustStoreType,
                                        char[] keyStorePasswd)
    throws CertificateException,
           TransportException,
           KeyStoreException,
           NoSuchAlgorithmException {
    KeyStore trustStore = null;
    FileInputStream trustStream = null;

    try {
      trustStore = KeyStore.getInstance(trustStoreType);
      trustStream = new FileInputStream(trustStoreFile);
      trustStore.load(trustStream, keyStorePasswd);
    }
    catch (FileNotFoundException fnfe) {
      throw new TransportException(NetMessageCode.TRNS_ERR_TRUST_KEY_STORE, fnfe, new String[]{trustStoreFile.getAbsolutePath()});
    }
    catch (IOException ioe) {
      throw new TransportException(NetMessageCode.TRNS_ERR_TRUST_KEY_STORE, ioe);
    }
    finally {
      if (trustStream != null) {
        try {
          trustStream.close();
        } catch (IOException ignore) {
        }
      }
    }
    return trustStore;
  }

  /**
   * Registers the JSSE security provider once.
   *
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  private static void initProvider()
    throws ClassNotFoundException,
           IllegalAccessException,
           InstantiationException {
    if (!providerAdded) {

      // set the default name for the provider for sun
      String providerClassName = SUN_PROVIDER_NAME;

      // if platform is aix, use IBMJSSEProvider
      if (PlatformUtil.isAix()) {
        providerClassName = IBM_PROVIDER_NAME;
      }

      try {
        Security.addProvider((Provider)Class.forName(providerClassName).newInstance());
      } catch (ClassNotFoundException e) {
        // gone since JDK 9; the JDK's built-in JSSE provider serves instead
      }
      providerAdded = true;
    }
  }

  /**
   * Read a private key store from disk and get a set of key managers from it.
   *
   * @param keyFile File to read from
   * @param password Password that was used to encrypt the file
   * @return non-null array of KeyManager instances, could be an empty array if
   * <code>keyFile</code> does not exist.
   */
  private static KeyManager[] getKeyManagers(NetSubsystem nss,
                                             File keyFile,
                                             char[] password)
    throws IOException,
           ConfigurationException,
           NoSuchAlgorithmException,
           KeyStoreException,
           CertificateException,
           TransportException{
    if (!keyFile.exists()) {
      return new KeyManager[0];
    }

    FileInputStream keyStream = null;

    String keyMgrAlg = nss.getConfigSSLPrivateMgrAlg();
    String keyStoreType = nss.getConfigSSLPrivateStoreType();
    KeyManagerFactory factory =
      KeyManagerFactory.getInstance(keyMgrAlg);

    KeyStore keyStore = KeyStore.getInstance(keyStoreType);

    try {
      keyStream = new FileInputStream(keyFile);
      keyStore.load(keyStream, password);

      if (nss.getConfigSSLInitValidateCerts()) {
        verifyKeyStoreCertificates(keyStore);
      }
      
      factory.init(keyStore, password);

      if (Logger.isDebugEnabled(SSLFactory.class)) {
        Logger.debug("keymgr:init:" + keyFile.getAbsolutePath(), SSLFactory.class);
      }

      return factory.getKeyManagers();
    }
    catch (FileNotFoundException fnfe) {
      throw
        new TransportException(NetMessageCode.TRNS_ERR_PRIVATE_KEY_STORE, fnfe, new Object[]{keyFile.getAbsolutePath()});
    }
    catch (IOException ioe) {
      throw
        new TransportException(NetMessageCode.TRNS_ERR_PRIVATE_KEY_STORE, ioe, new Object[]{keyFile.getAbsolutePath()});
    }
    catch (UnrecoverableKeyException uke) {
      throw
        new TransportException(NetMessageCode.TRNS_ERR_PRIVATE_KEY_STORE, uke, new Object[]{keyFile.getAbsolutePath()});
    }
    finally {
      if (keyStream != null) {
        try {
          keyStream.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * Determine the trust manager algorithm to use and create a trust
   * management factory.
   */
  private static TrustManagerFactory getTrustManagerFactory(
    NetSubsystem nss, KeyStore inKeyStore)
    throws KeyStoreException,
           CertificateException,
           TransportException,
           IOException,
           ConfigurationException,
           NoSuchAlgorithmException {

    String trustMgrAlg = nss.getConfigSSLTrustMgrAlg();
    TrustManagerFactory tmf =
      TrustManagerFactory.getInstance(trustMgrAlg);
    if (nss.getConfigSSLInitValidateCerts()) {
      verifyKeyStoreCertificates(inKeyStore);
    }
    tmf.init(inKeyStore);

    return tmf;
  }

  /**
   * Verifies that a cipher suite can be used with a given secure context.  It
   * could be requested by NetSubsystem configuration.
   */
  private static void verifyCipherSuites(String[] inCipherSuites,
                                         SSLContext inContext)
    throws TransportException {

    SSLServerSocketFactory factory = inContext.getServerSocketFactory();
    String[] supportedSuites = factory.getSupportedCipherSuites();
    HashSet supportedCipherSuites = new HashSet();

    for (int i=0; i<supportedSuites.length; i++) {
      supportedCipherSuites.add(supportedSuites[i]);
    }

    HashSet unsupportedCipherSuites = new HashSet();

    for (int i=0; i<inCipherSuites.length; i++) {
      if (!supportedCipherSuites.contains(inCipherSuites[i])) {
        unsupportedCipherSuites.add(inCipherSuites[i]);
      }
    }

    if (!unsupportedCipherSuites.isEmpty()) {
      throw new TransportException(NetMessageCode.TRNS_ERR_SSL_CIPHER_SUITES,
                                    new String[] {
                                      unsupportedCipherSuites.toString(),
                                      supportedCipherSuites.toString()
                                    });
    }
  }

  private SSLFactory(SSLContext inContext, boolean inIsClientAuth,
                     String[] inCipherSuites,
                     KeyStore trustStore,
                     File privateStoreFile,
                     File trustStoreFile,
                     String encodedPassword) {
    mContext = inContext;
    mIsClientAuth = inIsClientAuth;
    mCipherSuites = inCipherSuites;
    mTrustStore = trustStore;
    mPrivateStoreFile = privateStoreFile;
    mTrustStoreFile = trustStoreFile;
    mRefreshState = new KeystoreState(mPrivateStoreFile, mTrustStoreFile);
    mEncodedPassword = encodedPassword;
  }

  private SSLFactory(SSLFactory oldFactory, SSLContext inContext, KeyStore inTrustStore) {
    mContext = inContext;
    mTrustStore = inTrustStore;
    mIsClientAuth = oldFactory.mIsClientAuth;
    mCipherSuites = oldFactory.mCipherSuites;
    mPrivateStoreFile = oldFactory.mPrivateStoreFile;
    mTrustStoreFile = oldFactory.mTrustStoreFile;
    mRefreshState = new KeystoreState(mPrivateStoreFile, mTrustStoreFile);
    mEncodedPassword = oldFactory.mEncodedPassword;
  }

  private static void verifyKeyStoreCertificates(KeyStore inKeyStore)
    throws CertificateException, KeyStoreException {

    Enumeration aliasesEnum = inKeyStore.aliases();

    while (aliasesEnum.hasMoreElements()) {
      String alias = (String) aliasesEnum.nextElement();
      Certificate[] chain = inKeyStore.getCertificateChain(alias);
      if (chain != null) {
        for (int i = 0; i < chain.length; i++) {
          if (chain[i] instanceof X509Certificate) {
            ((X509Certificate)chain[i]).checkValidity();
          }
        }
      }
      
      Certificate cert = inKeyStore.getCertificate(alias);
      if (cert != null && cert instanceof X509Certificate) {
        ((X509Certificate)cert).checkValidity();
      }
    }
  }

  private static void logKeyStore(final KeyStore ks,
                                  final char[] inPassword) {
    try {
      Enumeration e = ks.aliases();
      while (e.hasMoreElements()) {
        String alias = (String)e.nextElement();
        if (ks.isCertificateEntry(alias)) {
          if (Logger.isInfoEnabled(SSLFactory.class))
            Logger.info("Alias:" + alias + ":Cert:" +
                        ks.getCertificate(alias), SSLFactory.class);
          }
      }
    } catch (Exception e){}
  }

  private static class KeystoreState {
    KeystoreState(File privateStoreFile, File trustStoreFile) {
      if (privateStoreFile.exists()) {
        mPrivateStoreTS = privateStoreFile.lastModified();
        mPrivateStoreSize = privateStoreFile.length();
      }
      if (trustStoreFile.exists()) {
        mTrustStoreTS = trustStoreFile.lastModified();
        mTrustStoreSize = trustStoreFile.length();
      }
    }

    public boolean equals(Object other) {
      boolean returnValue = false;

      if (other != null) {
        if (other instanceof KeystoreState) {
          KeystoreState otherState = (KeystoreState)other;

          returnValue =
            ((mPrivateStoreSize  == otherState.mPrivateStoreSize) &&
            (mPrivateStoreTS     == otherState.mPrivateStoreTS) &&
            (mTrustStoreSize     == otherState.mTrustStoreSize) &&
            (mTrustStoreTS       == otherState.mTrustStoreTS));
        }
      }

      return returnValue;
    }

    private long mPrivateStoreTS   = -1;
    private long mPrivateStoreSize = -1;
    private long mTrustStoreTS     = -1;
    private long mTrustStoreSize   = -1;
  }
}
