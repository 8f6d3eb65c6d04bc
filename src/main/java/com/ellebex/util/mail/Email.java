package com.ellebex.util.mail;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Class that encapsulates emails
 */
public class Email {
    
    /** To - destination addresses. */
    private String mTo;
                             
    /** CC - destination addresses. */
    private String mCC;

    /** BCC - destination addresses. */
    private String mBCC;

    /** Email address of message origination. */
    private String mFrom;

    /** Subject of email message. */
    private String mSubject;

    /** Body of email message. */
    private String mBody;

    /** Mail server name. */
    private String mMailServer;
    
    /** Server port. */
    private int mMailPort;
    
    /** X-Mailer Name. */
    private String mMailerName;

    /** Mail server properties. */
    private Properties mProps = null;

    /** JavaMail session. */
    private Session mSession;

    /** JavaMail message. */
    private MimeMessage mMessage;

    /** Default Mail Port. */
    private static final int DEFAULT_SMTP_PORT = 25;
    
    /** Message for default mailer value. */
    private static final String MSG_DEFAULT_MAILER = "util.mail.MAILER_NAME";

    /** Message for invalid port value. */
    private static final String MSG_INVALID_PORT = "util.mail.INVALID_PORT";

    /** Could not send email. */
    private static final String MSG_CANNOT_SEND_EMAIL = "util.mail.CANT_SEND_EMAIL";

    /** No one to send the email to. */
    private static final String MSG_NO_RECIPIENTS = "util.mail.NO_RECIPIENTS";

    /** No From address. */
    private static final String MSG_NO_RETURN_ADDRESS = "util.mail.NO_RETURN_ADDRESS";

    /** No Body to email. */
    private static final String MSG_NO_BODY = "util.mail.NO_BODY";

    /** No mail server to send the email to. */
    private static final String MSG_NO_SERVER = "util.mail.NO_SERVER";

    /** Default Email Encoding. */
    private static final String EMAIL_ENCODING = "UTF-8";

    /** Mail header for the Mailer Name. */
    private static final String MAILER_PROPERTY = "X-MAILER";






    /**
     * Default Constructor.
     */
    public Email() {
        
        // Fills in the X-MAILER header from the message resources. setMailerName overrides it.
        mMailerName = lookupMailerName();

    }


    /**
     * Lookup the Mailer Name.
     */
    private String lookupMailerName() {
        return MessageManager.messageAsString(MSG_DEFAULT_MAILER);
    }    

        

    public void setTo(String inTo) {
        mTo = inTo;
    }
    

    public String getTo() {
        return mTo;
    }


    public void setCC(String inCC) {
        mCC = inCC;
    }
    

    public String getCC() {
        return mCC;
    }


    public void setBCC(String inBCC) {
        mBCC = inBCC;
    }
    

    public String getBCC() {
        return mBCC;
    }


    public void setFrom(String inFrom) {
        mFrom = inFrom;
    }
    

    public String getFrom() {
        return mFrom;
    }


    public void setSubject(String inSubject) {
        mSubject = inSubject;
    }
    

    public String getSubject() {
        return mSubject;
    }


    public void setBody(String inBody) {
        mBody = inBody;
    }
    

    public String getBody() {
        return mBody;
    }


    /**
     * Set the mail server to use.
     * 
     * @param inMailServer
     */
    public void setMailServer(String inMailServer) {

        // Uses the standard SMTP port 25.
        setMailServer(inMailServer, DEFAULT_SMTP_PORT);

    }


    /**
     * Set the mail server and port
     *
     * @arg inMailServer Name of the mail server.
     * @arg inMailPort Port number of the mail server.
     */
    public void setMailServer(String inMailServer, int inMailPort)

        throws IllegalArgumentException {
        
        
        // Accepted range is 1 to 65535. Zero, negative values and 65536 are rejected, and the
        // error is logged before it is thrown.
        if ((inMailPort <= 0) || (inMailPort > 65535)) {
            
            String msg = MessageManager.messageAsString(MSG_INVALID_PORT, new Object[] {new Integer(inMailPort)});

            if (Logger.isErrorEnabled(this)) { Logger.error(msg, this); }

            throw new IllegalArgumentException(msg);
        }

        mMailServer = inMailServer;

        mMailPort = inMailPort;
    }
    

    public String getMailServer() {
        return mMailServer;
    }

    

    public int getMailPort() {
        return mMailPort;
    }




    public void setMailerName(String inMailerName) {
        mMailerName = inMailerName;
    }
    

    public String getMailerName() {
        return mMailerName;
    }


    /**
     * Get the debuggin mode.
     *
     * @return boolean Whether debug is enabled.
     */
    public boolean getDebug() {
        // Ties JavaMail session debug output to this class's DEBUG log level.
        return Logger.isDebugEnabled(this);
    }

    
    
    /**
     * Create the email message stored in the Body property and    
     * send to the server specified in the MailServer property.
     *  
     */
    public void send() throws IllegalStateException {

        // Runs before any JavaMail object is built, so a missing field raises
        // IllegalStateException without touching system properties.
        validate();

        try {
            constructEmail();

            sendEmail();
        } catch (MessagingException me) {
            String msg = MessageManager.messageAsString(MSG_CANNOT_SEND_EMAIL);

            if (Logger.isErrorEnabled(this)) { 
                Logger.error(msg,me,this);
            }

            // Send failures surface as an unchecked RuntimeException; the MessagingException
            // itself is only written to the log.
            throw new RuntimeException(msg);
        }

        

    }
    


    
    /**
     * Validate the object state. (e.g. required fields set.)
     *
     */
    protected void validate() throws IllegalStateException {

        // Fields are checked in the order To, From, Body, server, and only the first missing one
        // is reported. An empty string counts as missing. Subject, CC and BCC are optional.
        if ((null != mTo) && (0 != mTo.length())) {
            // we have someone to send it to

            if ((null != mFrom) && (0 != mFrom.length())) {
                // Have a from Return Address
            
                if ((null != mBody) && (0 != mBody.length())) {
                    // Have a body
                    
                    if ((null != mMailServer) && (0 != mMailServer.length())) {
                        // ready for primetime!
                        
                    } else {
                        String msg = MessageManager.messageAsString(MSG_NO_SERVER);
                
                        if (Logger.isErrorEnabled(this)) { Logger.error(msg, this); }
                
                        throw new IllegalStateException(msg);
                        
                    }
                    

                } else {
                    String msg = MessageManager.messageAsString(MSG_NO_BODY);
                
                    if (Logger.isErrorEnabled(this)) { Logger.error(msg, this); }
                
                    throw new IllegalStateException(msg);
                }


            } else {
                String msg = MessageManager.messageAsString(MSG_NO_RETURN_ADDRESS);
                
                if (Logger.isErrorEnabled(this)) { Logger.error(msg, this); }
                
                throw new IllegalStateException(msg);
            }

            
        } else {
            String msg = MessageManager.messageAsString(MSG_NO_RECIPIENTS);
                
            if (Logger.isErrorEnabled(this)) { Logger.error(msg, this); }
                
            throw new IllegalStateException(msg);

        }



        
    }




    /**
     * Construct the email. 
     */
    protected void constructEmail() throws MessagingException {

        // Copy the system properties 
        mProps = new Properties();
        mProps.putAll(System.getProperties());

        // Setup mail server
        mProps.put("mail.smtp.host", getMailServer());
        mProps.put("mail.smtp.port", String.valueOf(getMailPort()));

        // Get session 
        mSession = Session.getInstance(mProps, null);
        
        // Define a new mail message 
        mMessage = new MimeMessage(mSession);
        
        // Set the from address 
        mMessage.setFrom(new InternetAddress(getFrom()));

        // To Recipients
        mMessage.setRecipients(Message.RecipientType.TO,
                               parseInternetAddress(getTo()));

        // CC Recipients
        if (getCC() != null) {
            // Only null skips the field. An empty string still reaches the parser.
            mMessage.setRecipients(Message.RecipientType.CC,
                                   parseInternetAddress(getCC()));
        }
        
        // BCC Recipients
        if (getBCC() != null) {
            mMessage.setRecipients(Message.RecipientType.BCC,
                                   parseInternetAddress(getBCC()));
        }
        
        // Subject Line 
        if (getSubject() != null) {
            mMessage.setSubject(getSubject());
        }
        

 
        // Assuming the text is already formatted correctly. 
        if (getBody() != null) {
            // Set the body
            mMessage.setText(getBody(),EMAIL_ENCODING);
        }
 
        // Set the mailer name 
        mMessage.setHeader(MAILER_PROPERTY, getMailerName());

        // Set the sent date 
        mMessage.setSentDate(new Date());   
        
        
    }


    /**
     * Convert an address list string to a valid InteralAddress array. 
     *
     * @param The address list to parse.
     * @return An address array.
     */
    public static InternetAddress[] parseInternetAddress(String inAddressList) throws AddressException {
        
        // convert the address list 
        inAddressList = inAddressList.replace(';', ',');        
        return InternetAddress.parse(inAddressList,true);
        
    }

    /**
     * Send the Email using JavaMail.
     */
    protected void sendEmail() throws MessagingException {
        // set debug
        mSession.setDebug(getDebug());

        // send the message
        Transport.send(mMessage);
    }
}
