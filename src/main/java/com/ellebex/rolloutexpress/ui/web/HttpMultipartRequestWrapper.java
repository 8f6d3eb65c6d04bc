package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;
import com.ellebex.util.iowrappers.ReaderWrapper;
import com.ellebex.util.unicode.UnicodeInputStreamReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HttpMultipartRequestWrapper provides access to information sent in a
 * HttpServletRequest that specifies "multipart/form-data". While it provides
 * FaR more functionality than this, the important bit is file uploading. This
 * class caches information in the HttpServletRequest, hence there's a static
 * constructor that wraps the HttpServletRequest that one wants. Unlike other
 * servlet API classes, the constructor is private.
 */
public class HttpMultipartRequestWrapper 
    {
    public static final String MSG_ERROR_UNSUPPORTED_ENCODING_MAJOR =
         "error.HttpMultipartRequestWrapper.UnsupportedEncoding.major";

    /**
     * Key for the cache attribute in the request
     */
    public static final String cacheKey = "__MULTIPART_WRAPPER__";
    
    

    /**
     * The hashtable that stores the parameters of the multipart post. The
     * hashtable can store any number of String objects or of
     * FileInfo objects.
     */
    private Hashtable mParameters = null;

    /**
     * The request that we're hiding. If we're not a multipart request, we
     * pass all calls directly to mParentRequest.
     */
    private HttpServletRequest mParentRequest;

    /**
     * Tracks whether we should look in our internal data structure or pass
     * things to the HttpServletRequest.
     */
    private boolean mIsMultipart;

    /**
     * This string marks the part of the content-type header that contains
     * the boundary specifier.
     */
    private static final String BOUNDARY_SPECIFIER = "boundary=";



    /**
     * A static constructor for the wrapper. It possibly builds off from
     * cache in the passed-in request object
     *
     * @param originalRequest
     *     The original request
     *
     * @return A valid HttpMultipartRequestWrapper.
     *
     * @exception IOException, IllegalStateException
     *     If anything goes wrong reading / parsing the request.
     */
    public static HttpMultipartRequestWrapper
    wrapRequest( HttpServletRequest originalRequest )
        throws IllegalStateException, IOException
        {
        // Query the cache.
        Object cachedWrapper =
            originalRequest.getAttribute( cacheKey );
        
        // Possibly return from the cache.
        if ( ( cachedWrapper != null ) && 
             ( cachedWrapper instanceof HttpMultipartRequestWrapper ) )
            {
            // A request body can be read only once, so later wraps of the same request must reuse
            // the wrapper that parsed it first.
            return( (HttpMultipartRequestWrapper)cachedWrapper );
            }

        // Create a new one from the original.
        HttpMultipartRequestWrapper wrappedRequest =
            new HttpMultipartRequestWrapper(originalRequest);

        
        // Cache it for later use.
        originalRequest.setAttribute( cacheKey,
                                      wrappedRequest );        

        // Return the new wrapper.
        return( wrappedRequest );
        }



    /**
     * Private constructor. Use wrapRequest to get HttpMultipartReqestWrappers.
     */
    private HttpMultipartRequestWrapper( HttpServletRequest request )
        throws IOException, IllegalStateException
        {
        // Cache the original.
        mParentRequest = request;

        // The check comes before any use, so a null request fails with IllegalArgumentException
        // rather than a NullPointerException.
        if(mParentRequest == null)
            {
            throw new IllegalArgumentException("Request is null");
            }
            
        String contentType = mParentRequest.getContentType();

        // Any other content type, or none, leaves mParameters null, and every parameter call then
        // goes to the wrapped request.
        if(contentType != null &&
           contentType.startsWith("multipart/form-data"))
            {
            // We are multipart, so we have to parse and such.
            mIsMultipart = true;
            
            // For "multipart/form-data; boundary=xyz" the boundary becomes "xyz". A multipart type
            // without "boundary=" is rejected.
            int index = contentType.indexOf(BOUNDARY_SPECIFIER);
            if(index == -1)
                {
                throw new IllegalStateException("No boundary string specified in content type.");
                }
            String boundary = contentType.substring(index+BOUNDARY_SPECIFIER.length()).trim();                                                    

            // Parse the request
            HttpMultiPartParser hmpp = new HttpMultiPartParser();
            // The request input stream is handed to the parser here, in the constructor. The
            // parser also gets the application's temporary directory for uploaded files and the
            // request's character encoding.
            mParameters = hmpp.parseData( request.getInputStream(),
                                          boundary,
                                          Application.getApp().getTmpDirAbsPath(),
                                          request.getCharacterEncoding() );
            }
        else
            {
            mIsMultipart = false;
            }
        }

    /**
     * Provides access to the string data for the specified parameter, or
     * if that's not available it provides access to underlying HttpServletRequest 
     * implementation, using the specified parameter name.
     *
     * @param name
     *    The name of the parameter you are interested in.
     *
     * @return The string for the specified parameter name, or null if no
     *    parameter by the specified name exists.
     */
    public String getParameter( String name )
        {
        // For a multipart request, a file field yields the uploaded file's whole content as text,
        // any other field its toString form, and an unknown name null.
        if(mIsMultipart)
            {
            // We had a multipart form. That means that string
            // parameters are in mParameters.
            Object o = mParameters.get(name);
            String val = "";
            if(o != null && o instanceof FileInfo)
                {
                FileInfo fi = (FileInfo) o;
                Closer c = new Closer();
                try
                    {
                    // Both wrappers are registered with the Closer, so closeAll in finally
                    // releases the file on success and on failure.
                    FileInputStream fis = new FileInputStream(fi.getLocalFile());
                    InputStreamWrapper isw = new InputStreamWrapper(fis);
                    c.register(isw);
                    // The content is decoded with the request's character encoding, the same one
                    // the parser was given.
                    UnicodeInputStreamReader uisr = new 
                                         UnicodeInputStreamReader(fis,mParentRequest.getCharacterEncoding());
                    ReaderWrapper rw = new ReaderWrapper(uisr);
                    c.register(rw);
                    val = new String(CopyUtil.readText(uisr));
                    }
                catch(IOException ioe)
                    {
                        return MSG_ERROR_UNSUPPORTED_ENCODING_MAJOR; //return the error key if the file could not be read
                    }
                finally
                    {
                        c.closeAll();
                    }
                }
            else 
                {
                if (o != null) 
                    {
                    val = o.toString();
                    }
                else 
                    {
                    val = null;
                    }
                }
            return val;
            }
        
        // standard, no mulitpart form
        return mParentRequest.getParameter(name);
        }

    /**
     * Provide access to the local file of an uploaded file specified by the
     * passed in parameter name.
     *
     * @param name
     *    The name of the parameter you are interested in.
     *
     * @return The local file for the specified parameter, or null.
     */
    public File getParameterLocalFile( String name )
        {
        // Returns null for a non-multipart request, an unknown name or a plain string field; only
        // FileInfo entries carry a local file.
        File returnVal = null;
        
        if(mIsMultipart)
        {
        Object o = mParameters.get(name);
        
        if(o != null && o instanceof FileInfo)
        {
        FileInfo fi = (FileInfo) o;
                        // we now have the FileInfo
            returnVal = fi.getLocalFile();

        }
        }
        return returnVal;
        }


    
    /**
     *provide access to the client file name of an uploaded file specifed by the
     *passed in parameter name.
     *
     *@param name
     *   the name of the parameter you are interested in.
     *
     *@return  the client file name for the specified parameter, or null
     */

    public String getParameterClientFileName( String name )
          {
         // Follows the same null rules as getParameterLocalFile. The client file name is kept
         // separately from the local temporary file.
         String  returnVal = null;
        
          if(mIsMultipart)
          {
         Object o = mParameters.get(name);
              
         if(o != null && o instanceof FileInfo)
         {
         FileInfo fi = (FileInfo) o;

                      // we now have the file info

           returnVal = fi.getClientFileName();
                       
          }
          }
         return returnVal;
          }
          
    

	
    
    /**
     * Provides access to the underlying servlet request if the call needs
     * access to functionality not provided by this class. Use judiciously.
     *
     * @return The underlying servlet request for this wrapper.
     */
    public HttpServletRequest getRequest() 
        {
        return( mParentRequest );
        }

    
    /**
     * Works like getParameter, but throws an exception if you can't
     * get the value
     *
     * @param inParamName
     *    The name of the parameter you are interested in.
     *
     * @return The string for the specified parameter name.  
     *
     * @exception IllegalArgumentException
     *    If no parameter by the specified name exists or if no string
     *    data is associated with the named parameter.
     */
    public String assertGetParameter( String inParamName )
        throws IllegalArgumentException
        {
        String val = getParameter(inParamName);
        // Only null counts as missing; an empty string is returned as it is.
        if(val == null)
            {
            throw new IllegalArgumentException("Required parameter \"" +
                                               inParamName + "\" missing.");
            }

        return val;
        }
        



    ///////////////////////////////////////////////////////////////////////
    // The rest of the methods are just passed directly to the HttpServletRequest
    ///////////////////////////////////////////////////////////////////////



    public String getAuthType()
        {
        return( mParentRequest.getAuthType() );
        }


    public String getContextPath()
        {
        return( mParentRequest.getContextPath() );
        }


    public Cookie[] getCookies()
        {
        return( mParentRequest.getCookies() );
        }


    public long getDateHeader( String headerName )
        {
        return( mParentRequest.getDateHeader(headerName) );
        }
         

    public String getHeader( String headerName )
        {
        return( mParentRequest.getHeader( headerName ) );
        }
        

    public Enumeration getHeaderNames()
        {
        return( mParentRequest.getHeaderNames() );
        }


    public Enumeration getHeaders( String headerName )
        {
        return( mParentRequest.getHeaders( headerName ) );
        }
        

    public int getIntHeader(String headerName)
        {
        return( mParentRequest.getIntHeader( headerName ) );
        }


    public String getMethod()
        {
        return( mParentRequest.getMethod() );
        }

    
    public String getPathInfo()
        {
        return( mParentRequest.getPathInfo() );
        }


    public String getPathTranslated()
        {
        return( mParentRequest.getPathTranslated() );
        }


    public String getQueryString()
        {
        return( mParentRequest.getQueryString() );
        }


    public String getRemoteUser()
        {
        return( mParentRequest.getRemoteUser() );
        }


    public String getRequestURI()
        {
        return( mParentRequest.getRequestURI() );
        }


    public String getRequestedSessionId()
        {
        return( mParentRequest.getRequestedSessionId() );
        }


    public String getServletPath()
        {
        return( mParentRequest.getServletPath() );
        }


    public HttpSession getSession() 
        {
        return( mParentRequest.getSession() );
        }

        
    public HttpSession getSession( boolean create )
        {
        return( mParentRequest.getSession( create ) );
        }

    
    public Principal getUserPrincipal()
        {
        return( mParentRequest.getUserPrincipal() );
        }


    public boolean isRequestedSessionIdFromCookie()
        {
        return( mParentRequest.isRequestedSessionIdFromCookie() );
        }


    public boolean isRequestedSessionIdFromURL()
        {
        return( mParentRequest.isRequestedSessionIdFromURL() );
        }


    public boolean isRequestedSessionIdValid()
        {
        return( mParentRequest.isRequestedSessionIdValid() );
        }


    public boolean isUserInRole( String role )
        {
        return( mParentRequest.isUserInRole( role ) );
        }


    public void setAttribute( String name, Object o )
        {
        mParentRequest.setAttribute( name, o );
        }


    public Object getAttribute( String name )
        {
        return( mParentRequest.getAttribute( name ) );
        }


    public void removeAttribute( String name )
        {
        mParentRequest.removeAttribute( name );
        }


    public boolean isSecure()
        {
        return( mParentRequest.isSecure() );
        }


    public Enumeration getAttributeNames()
        {
        return( mParentRequest.getAttributeNames() );
        }
    
        
    public String getCharacterEncoding()
        {
        return( mParentRequest.getCharacterEncoding() );
        }


    public int getContentLength()
        {
        return( mParentRequest.getContentLength() );
        }


    public String getContentType()
        {
        return( mParentRequest.getContentType() );
        }


    public ServletInputStream getInputStream()
        throws IOException
        {
        // For a multipart request the constructor already handed this stream to the parser.
        return( mParentRequest.getInputStream() );
        }


    public Locale getLocale()
        {
        return( mParentRequest.getLocale() );
        }


    public Enumeration getLocales()
        {
        return( mParentRequest.getLocales() );
        }


    public Enumeration getParameterNames()
        {
        // Multipart names come from the parsed table and include file fields as well as string
        // fields.
        if ( mIsMultipart )
            {
            // handle our internal data structure.
            return( mParameters.keys() );
            }
        else
            {
            return( mParentRequest.getParameterNames() );
            }
        }


    public String getProtocol()
        {
        return( mParentRequest.getProtocol() );
        }


    public BufferedReader getReader()
        throws IOException
        {
        // For a multipart request the body was already handed to the parser in the constructor.
        return( mParentRequest.getReader() );
        }


    public String getRemoteAddr()
        {
        return( mParentRequest.getRemoteAddr() );
        }


    public String getRemoteHost()
        {
        return( mParentRequest.getRemoteHost() );
        }


    public RequestDispatcher getRequestDispatcher( String path )
        {
        return( mParentRequest.getRequestDispatcher( path ) );
        }


    public String getScheme()
        {
        return( mParentRequest.getScheme() );
        }


    public String getServerName()
        {
        return( mParentRequest.getServerName() );
        }


    public int getServerPort()
        {
        return( mParentRequest.getServerPort() );
        }


    }
