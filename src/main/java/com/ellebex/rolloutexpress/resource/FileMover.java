package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.ft.FileHandlerException;
import com.ellebex.rolloutexpress.net.ft.FileTransferException;
import com.ellebex.rolloutexpress.net.ft.FileTransferHandler;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.ServiceUnavailableException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.ui.api.CommandManagerImpl;
import com.ellebex.rolloutexpress.ui.clui.CLUI;
import com.ellebex.util.iowrappers.TempFile;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Stat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler for Net FT DataId-based data transfers that routes files and
 * streams over the network.
 */
public class FileMover extends FileTransferHandler
    implements CLIFileMoverInterface, Messages, FileSiphonInterface
{
    /**
     * Number of bits in a DataId taken by the RoxAddress Port
     */
    public static final int BITS_TAKEN_BY_PORT = 17;

    /**
     * One more than the largest value that fits in the low bits which the
     * FileMover can vary (see {@link #getNextFTMNonDifferentDataId(DataId)}).
     */
    static final long FTM_VISIBLE_LOW_BIT_MAX_VALUE =
        0x01l << (BITS_TAKEN_BY_PORT - 2);

    /**
     * Bit-mask of all of the FileMover Visible Low Bits.
     */
    static final long LOW_BIT_MASK = (FTM_VISIBLE_LOW_BIT_MAX_VALUE - 1);

    /**
     * Bit-mask of all the bits above the visible low bits.
     */
    static final long HIGH_BIT_MASK = ~(FTM_VISIBLE_LOW_BIT_MAX_VALUE - 1);

    /**
     * Fixed part of the DataId1 of every DataId this FileMover creates,
     * computed from the local node's IP address (shifted by 32) and port
     * (shifted by 15).
     */
    final long mHighLongFixedBits;

    /**
     * The mapping of data streams into this class.
    */
    private DataIdToMappedInputStream mDataIdToMappedInputStream =
        new DataIdToMappedInputStream();

    /**
     * Mapping of data streams into the processing systems out-stream.
     */
    private DataIdToOutputStream mDataIdToOutStream =
        new DataIdToOutputStream();


    /**
     * The next low DataID long value for a newly created DataID
     */
    private long mNextLowLong = 0;

    /**
     * a handle to the rox hat application server (or clui)
     */
    private Application mApp = null;

    /**
     * The handlerId assigned from the constants to this filemover
     */
    private byte mHandlerID = 0;

    /**
     * Optional listener for requests
     */
    private GetRemoteFileListener mGetRequestListener = null;
    
    /**
     * Constants used to set the mode to be used for handling the destination
     * local file.
    */
    public interface Mode {

        /**
         * Create new target.
         *  1) If exists, snuff it.
         *  2) Create an empty file.
         *  3) Write to it.
         */
        public static final int CREATE_NEW_TARGET      = 0;

        /**
         * Fill empty target.  The file to write to must exist and be empty.
         * Write to it.
         */
        public static final int FILL_EMPTY_TARGET      = 1;
    }

    /**
     * @param inID the FileTransferHandlerId used to filter incoming requests
     * at the FileTransferManager based on handler.
     * @param inApp the handle to the application holding the FileMover.  It is
     * required in order to access the networking subsystem.
     */
    public FileMover(byte inID, Application inApp)
        throws ResourceException, RPCException
    {
        mHandlerID = inID;
        mApp = inApp;
        RoxAddress theLocalAddress = mApp.getLocalNodeAddress();

        mHighLongFixedBits =
            ((theLocalAddress.getIPAddress() << 32) +
             (theLocalAddress.getPort() << 15));

        // 1. register as file transfer handler.
        try {
            mApp.getNetSubsystem().getFTManager().registerHandler(this);
        }
        catch (FileTransferException e) {
            throw new ResourceException ("rsrc.msg0015", e);
        }


        // 2. register with the rpc layer as FileMoverInterface
        // if the app is not clui, else register as CLIFileMoverInterface
        if ((inApp instanceof CLUI) || (inApp instanceof CommandManagerImpl)) {
            mApp.getNetSubsystem().getRPC().registerService(
                CLIFileMoverInterface.class,
                this);
        }
        else {
            mApp.getNetSubsystem().getRPC().registerService(
                FileMoverInterface.class,
                this);
        }

        // 3. register with the rpc layer as FileSiphonInterface
        // if the app is a Server
        if (inApp instanceof Server) {
            mApp.getNetSubsystem().getRPC().registerService(
                FileSiphonInterface.class,
                this);
        }
    }

    /**
     * Returns the number of bytes streamed from the MappedInputStreams
     * associated with this key.
     * @param inKeyObject the key object
     */
    public long getBytesStreamed(Object inKeyObject)
    {
        return mDataIdToMappedInputStream.getBytesStreamed(inKeyObject);
    }

    /**
     * Aborts any in-progress transfers associated with this key.
     * @param inKeyObject the key object
     */
    public void abortKeys(Object inKeyObject)
    {
        mDataIdToMappedInputStream.abortKeys(inKeyObject);
    }

    /**
     * Retrieve a file from a remote host and place it on the local machine,
     * creating a new target file.
     *
     * @param inRemoteSrc the AbsoluteFileSpec on the remote host.
     * @param inLocalDst the AbsoluteFileSpec on the local host.
     * @param inRemoteAddress the address for the remote host where the file
     * resides.
     * @param inMSAddress the RoxAddress of the machine whose file siphon
     * relays the file.
     * @exception ResourceException general problem.
     */
    public void getRemoteFile(AbsoluteFileSpec inRemoteSrc,
                              AbsoluteFileSpec inLocalDst,
                              RoxAddress inRemoteAddress,
                              RoxAddress inMSAddress,
                              ObjectID inJobID)
        throws ResourceException, RPCException
    {
        getRemoteFile (inRemoteSrc,
                       inLocalDst,
                       inRemoteAddress,
                       inMSAddress,
                       Mode.CREATE_NEW_TARGET,
                       inJobID);
    }

    /**
     * On a server, checks that the target may be written; then prepares the
     * target file according to the given mode.
     */
    private void processMode(int inMode, File inFile) throws ResourceIOException
    {
          try {
          	  if (mApp instanceof Server) {
                  // now actually perform the checks which ensure:
                  // only resource manager files are modified. thus 
                  // malicious users
                  // can't externally modify somethings like batch files.
                  //
                  // test if link to prevent system files and directories from modification
                  // have to create a stat object to do so using the full path
                  if (!inFile.isAbsolute()) {
                      throw new ResourceIOException(
                          "rsrc.msg0499",
                          new Object[] {inFile});
                  }

                  if ( PlatformUtil.isPOSIX() ) {
                    try {
                    	Stat testLink = new Stat(inFile.getAbsolutePath());
                    	if (testLink.isLink()) {
                    	    throw new ResourceIOException(
                    	         "rsrc.msg0498",
                    	         new Object[] {inFile});
                    	}
                    	
                    } catch (IllegalArgumentException e) {
                        // make a special case for aix, because of
                        // some strange api call being used in that stat call
                        // which causes the message to be different
                        String fileNotFoundMessage;
                        if (PlatformUtil.isAix())
                        {
                            fileNotFoundMessage =
                                "A file or directory in the path name does not exist. [2]";
                        }
                        else
                        {
                            fileNotFoundMessage =
                                "No such file or directory [2]";
                        }
                        if (e.getMessage() == null ||
                            e.getMessage().toUpperCase().
                                        indexOf(fileNotFoundMessage.toUpperCase()) < 0) {
                            throw new ResourceIOException(
                                "rsrc.msg0498", e, new Object[] {inFile});
                        }
                    }
                  }

                  String tmpFileString =  ResourceStringUtils.
                                           coerceSeparators(inFile.getCanonicalPath(),
                                                            File.separatorChar);
                  
                  File theTmpDirFile = new File(mApp.getTmpDirAbsPath());
                  String theTmpDirPath = theTmpDirFile.getCanonicalPath();
                  
                  // only allow files under the resource repository or the tmp dir
                  File theDataDirFile = new File(mApp.getDataDirAbsPath());
                  String msResourceRepository = theDataDirFile.getCanonicalPath() +
                                                File.separator +
                                                "rsrcMgr" +
                                                File.separator;

                  if ( !tmpFileString.startsWith(msResourceRepository) &&
                       !tmpFileString.startsWith(theTmpDirPath + File.separator) ) {
                      throw new ResourceIOException(
                          "rsrc.msg0497",
                          new Object[] {inFile});
                  }
              }

          } catch (IOException e) {
              throw new ResourceIOException(
                  "rsrc.msg0498", e, new Object[] {inFile});
          }

          // Firstly acknowledge and give preference to the Mode that doesn't
          // invoke any side effects.
          // otherwise, check against the mode to perform the appropriately
          if (inMode == Mode.FILL_EMPTY_TARGET) {
              // Require the file to be empty.
              if (!inFile.exists()) {
                  throw new ResourceIOException("rsrc.msg0140",
                                                new Object[] {inFile});
              }

              // Needs to be empty
              if (inFile.length() != 0) {
                  throw new ResourceIOException("rsrc.msg0141",
                                                new Object[] {inFile});
              }
          }
          else if (inMode == Mode.CREATE_NEW_TARGET) {
              // Delete contents if it exists.
              if (inFile.exists()) {
                  ResourceFileUtils.deleteDirectorySnuff(inFile);
              }

              // Then create it as a new empty file.
              try {
                  // also create the parent directory if it is required
                  inFile.getParentFile().mkdirs();
                  inFile.createNewFile();
              }
              catch (IOException e) {
                  throw new ResourceIOException("rsrc.msg0143",
                                                e,
                                                new Object[] {inFile});
              }
          }
          else {
              // unknown mode
              throw new ResourceIOException("rsrc.msg0144");
          }
    }

    /**
     * Retrieve a file from a remote host and place it on the local machine.
     *
     * @param inRemoteSrc the AbsoluteFileSpec on the remote host.
     * @param inLocalDst the AbsoluteFileSpec on the local host.
     * @param inRemoteAddress the address for the remote host where the file
     * resides. If it is local, the file is simply copied.
     *
     * @param inMSAddress the RoxAddress of the machine whose file siphon
     * relays the file.
     * @param inMode the Mode constant for handling the local destination.
     * @exception ResourceException general problem.
     */
    public void getRemoteFile(AbsoluteFileSpec inRemoteSrc,
                              AbsoluteFileSpec inLocalDst,
                              RoxAddress inRemoteAddress,
                              RoxAddress inMSAddress,
                              int inMode,
                              ObjectID inJobID)
        throws ResourceException, RPCException
    {
        // if the address is local, then do a simple copy, rather than going
        // through all of the MS invocation of the file.
        if (mApp.getNetSubsystem().
            getTransport().isLocal(inRemoteAddress)) {
            ResourceFileUtils.copyData(
                inRemoteSrc.toFile(),
                inLocalDst.toFile());
            return;
        }

        FileSiphonInterface theRemoteFileSiphon =
            getRemoteFileSiphon(inMSAddress);

        // Helper method which encapsulates the processMode operations.
        File theLocalDstFile = inLocalDst.toFile();
        processMode(inMode, theLocalDstFile);

        // now open the destination file for writing, since we will need to pass
        // the link as an outstream we need to go ahead and perform any necessary
        // mutations on the state of the file before peforming the rpc.
        FileOutputStream theFileOutputStream = null;
        try {
        	theFileOutputStream = new FileOutputStream(theLocalDstFile);

        } catch (FileNotFoundException e) {
           throw new ResourceIOException("rsrc.msg0145",
                                         e,
                                         new Object[] {theLocalDstFile});
        }

        // register this output stream
        DataId theDataId = registerOutStream (theFileOutputStream);

        // Invoke remote method; the stream is removed in the finally
        // so that later calls won't accidently get the old stream.
        try {
            // Pass the jobId in the rpc invocation
            theRemoteFileSiphon.pullAndPushDataId (inRemoteAddress,
                                                   inRemoteSrc,
                                                   theDataId,
                                                   inJobID);
        }
        finally {
            // no matter what happens, remove this out stream
            removeOutStream (theDataId);

            // also close the stream in case it hasn't been closed yet
           try {
                theFileOutputStream.close();
            }
            catch(IOException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString("rsrc.OUT_STREAM_CLOSE_ERROR"), this);
                }
            }
        }
    }

    /**
     * Streams the contents of a local file to a remote file on a server.
     *
     * @param inLocalSrc the file that will be sent remotely.
     * @param inRemoteDst the file that will be created that will refer to the
     * streamed content
     * @param inRemoteAddress the remote server
     * @param inKeyObject a key object associated with the remote stream.
     * @throws ResourceException
     * @throws RPCException
     * @throws FileNotFoundException
     */
    public void sendLocalFile (AbsoluteFileSpec inLocalSrc,
                               AbsoluteFileSpec inRemoteDst,
                               RoxAddress inRemoteAddress,
                               Object inKeyObject)
        throws ResourceException, RPCException, FileNotFoundException
    {
        FileInputStream theFileInputStream =
            new FileInputStream(inLocalSrc.toFile());
        try {
            sendStream (theFileInputStream,
                        inLocalSrc.toFile().length(),
                        inRemoteDst,
                        inRemoteAddress,
                        inKeyObject);
        }
        finally {
            try {
                theFileInputStream.close();
            }
            catch (IOException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString("rsrc.IN_STREAM_CLOSE_ERROR"), e, this);
                }
            }
        }
    }

    /**
     * Associates this OutputStream with a unique DataID, this can be
     * later removed via a call to {@link #removeOutStream}.
     */
    public DataId registerOutStream (OutputStream inOutStream)
    {
        DataId theDataId = getNextDataId();

        mDataIdToOutStream.put (theDataId, inOutStream);

        return theDataId;
    }

    /**
     * Removes the registration of the paricular id.  The stream is not
     * closed.
     *
     * @see #registerOutStream
     */
    public void removeOutStream (DataId inDataId)
    {
        mDataIdToOutStream.remove (inDataId);
    }

    /**
     * Register and in-stream with the FileMover, returns a handle for removing
     * it later.
     */
    DataId registerInStream (InputStream inStream)
    {
        DataId theDataId = getNextDataId();

        mDataIdToMappedInputStream.put(theDataId, new MappedInputStream(
                inStream, null));
        return theDataId;
    }

    /**
     * Remove the stream associated with the DataId.
     */
    void unregisterInStream (DataId inDataId)
    {
        mDataIdToMappedInputStream.remove (inDataId);
    }

    /**
     * Retrieve a stream and store it according to the given filespec.
     * The mode that is passed through governs the local target to place
     * the stream into.
     */
    void getRemoteStream (AbsoluteFileSpec inLocalDst,
                          DataId inRemoteDataId,
                          int inMode)
        throws ResourceException, RPCException
    {
        pullDataId(inLocalDst,
                   inRemoteDataId,
                   inMode);
    }

   /**
     * Streams the contents of the calling server's local <code>InputStream</code>
     * <code>inInputStream</code> to a remote file on the specified remote host.
     *
     * @param inInputStream the <code>InputStream</code> whose contents will
     * be sent remotely.
     *
     * @param inStreamSize the size of the stream
     *
     * @param inAbsDstSpec the <code>AbsoluteFileSpec</code> specifying the file
     * on the remote host which will refer to the streamed content.
     *
     * @param inRemoteAddress the address for the remote host; if null, the
     * address of the RPC invoker is used.
     *
     * @param inKeyObject a key object associated with the remote stream.
     *
     * @exception ResourceException general problem.
     */
    public void sendStream (InputStream       inInputStream,
                            long inStreamSize,
                            AbsoluteFileSpec  inAbsDstSpec,
                            RoxAddress        inRemoteAddress,
                            Object            inKeyObject)
        throws ResourceException, RPCException
    {
        if (inRemoteAddress == null) {
            inRemoteAddress =
                mApp.getNetSubsystem().getRPC().getInvokerAddress();
        }

        FileMoverInterface theRemoteFileMover =
            getRemoteFileMover(inRemoteAddress);

        // Now map the InputStream, this mapped-input-stream wrapper
        // object can later be retrieved via the unique id and deleted.
        MappedInputStream theMappedInputStream =
            new MappedInputStream(inInputStream, inKeyObject);

        DataId theDataId = getNextDataId();

        mDataIdToMappedInputStream.put(theDataId, theMappedInputStream);

        try {
            theRemoteFileMover.pullDataId(inAbsDstSpec,
                                          theDataId,
                                          Mode.CREATE_NEW_TARGET);
        }
        finally {
            // Do your best to cleanup your streams, there is nothing else to do
            // if it fails, even if we added more trys and throws.
            mDataIdToMappedInputStream.remove(theDataId);

            try {
                theMappedInputStream.getInputStream().close();
            }
            catch (IOException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString("rsrc.IN_STREAM_CLOSE_ERROR"), e, this);
                }
            }
        }
    }

    /**
     * This calls processMode() before its own file processing to
     * influence certain behaviors, as such this is a bridge method.
     */
    public void pullDataId(AbsoluteFileSpec inLocalDst,
                           DataId inRemoteDataId,
                           int inMode)
    throws ResourceException, RPCException
    {
        File theOutputFile = inLocalDst.toFile();

        // if this is a server then perform certain special
        // checks only to allow copying into permitted files
        processMode(inMode, theOutputFile);

        // now open the destination file for writing, since we will need to pass
        // the link as an outstream we need to go ahead and perform any necessary
        // mutations on the state of the file before peforming the rpc.
        FileOutputStream theFileOutputStream = null;
        boolean didGetFile = false;
        try {
        	theFileOutputStream = new FileOutputStream(theOutputFile);
        	didGetFile = false;

        } catch (FileNotFoundException e) {
           throw new ResourceIOException("rsrc.msg0147",
                                         e,
                                         new Object[] {theOutputFile});
        }

        try {
            getFile (mApp.getNetSubsystem().getRPC().getInvokerAddress(),
                     theFileOutputStream,
                     inRemoteDataId);
            didGetFile = true;
        }
        catch (FileTransferException e) {
            theOutputFile.delete();

            throw new ResourceException ("rsrc.msg0148",
                                         e,
                                         new Object[] {theOutputFile});

        } finally {
        	// don't forget to close the stream
        	try {
        		theFileOutputStream.close();

        	} catch (IOException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString("rsrc.OUT_STREAM_CLOSE_ERROR"), this);
                }
        	}

        	// if the file was not successfully retrieved then remove the file
        	if (!didGetFile) 
        	{
        		theOutputFile.delete();
        	}
        }
    }

    public GetRemoteFileListener getGetRequestListener() {
        return mGetRequestListener;
    }

    public void setGetRequestListener(GetRemoteFileListener inGetRequestListener) {
        mGetRequestListener = inGetRequestListener;
    }

    /**
     * Pulls the remote file into a local temp file, then pushes it to the
     * invoker under the given DataId.
     */
    public void pullAndPushDataId(
        RoxAddress inRemoteAddress,
        AbsoluteFileSpec inRemoteSrc,
        DataId inTheDataId,
        ObjectID inJobID)
        throws ResourceException, RPCException
    {
        if (mGetRequestListener != null) {
            mGetRequestListener.receivedRequest(inRemoteAddress,
                                                inRemoteSrc,
                                                inJobID);
        }

        FileMoverInterface fileMover = getRemoteFileMover(inRemoteAddress);
        TempFile tempFile = null;
        FileOutputStream tempOutStream = null;
        DataId dataId = null;
        try {
            // Grab a temp file, which will be deleted afterwards.
            tempFile = new TempFile("rsrc", ".tmp");

            // 1. remote pushDataId to local temp file at this end
            // 2. locally push temp-file to pushDataId on this (requester)end

            tempOutStream = new FileOutputStream (tempFile.getFile());
            dataId = registerOutStream (tempOutStream);
            fileMover.pushDataId (inRemoteSrc, dataId);
            pushDataId (new FileInputStream (tempFile.getFile()), inTheDataId,
                        mApp.getNetSubsystem().getRPC().getInvokerAddress());
        }
        catch (IOException e) {
            throw new ResourceException ("rsrc.msg0150", e,
                                         new Object[] {inRemoteSrc.getFileName()});
        }
        catch (FileTransferException e) {
            throw new ResourceException ("rsrc.msg0150", e,
                                         new Object[] {inRemoteSrc.getFileName()});
        }
        finally {
            removeOutStream (dataId);
            if (tempOutStream != null) {
                try {
                    tempOutStream.close();
                }
                catch (IOException e) {
                    if (Logger.isWarnEnabled(this)) {
                        Logger.warn(ROXMessageManager.messageAsString("rsrc.OUT_STREAM_CLOSE_ERROR"), this);
                    }
                }
            }
            if (tempFile != null) {
                try {
                    tempFile.close();
                }
                catch (IOException e) {
                    // This is just a warn and can't really handle this, but
                    // its good to know so that we can remove the temp file
                    // later.
                    if (Logger.isWarnEnabled(this)) {
                        Logger.warn("Unable to remove temp file:" + tempFile.getFile(),
                                    e, this);
                    }
                }
            }
        }
    }
    /**
     * Streams the local file to the RPC invoker under the given DataId.
     */
    public void pushDataId (AbsoluteFileSpec inLocalSrc,
                            DataId inRemoteDataId)
        throws ResourceException, RPCException
    {
        File theInputFile = inLocalSrc.toFile();

        FileInputStream theFileInputStream = null;
        try {
        	theFileInputStream = new FileInputStream(theInputFile);

        } catch (FileNotFoundException e) {
           throw new ResourceIOException(
                 "rsrc.msg0149",
                 e,
                 new Object[] {theInputFile});
        }  // the stream is closed by pushDataId below

        try {
            pushDataId (theFileInputStream,
                        inRemoteDataId,
                        mApp.getNetSubsystem().getRPC().getInvokerAddress());
        }
        catch (FileTransferException e) {
            throw new ResourceException ("rsrc.msg0150",
                                         e,
                                         new Object[] {theInputFile});
        }
    }

    /**
     * Sends the stream to the remote address under the given DataId and
     * closes the stream afterwards.
     */
    public void pushDataId(InputStream inInputStream,
                              DataId inRemoteDataId,
                              RoxAddress inRemoteAddress)
        throws FileTransferException
    {
        try {
            sendFile (inRemoteAddress,
                      inInputStream,
                      inRemoteDataId);
        }
        finally {
            try {
                inInputStream.close();
            }
            catch (IOException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString("rsrc.IN_STREAM_CLOSE_ERROR"), this);
                }
        	}
        }
    }

    //=======================
    // Private Methods
    //=======================

    /**
     * Retrieve the appropriate object without having to perform casts/
     */
    private FileMoverInterface getRemoteFileMover (RoxAddress inRemoteAddress)
        throws ResourceException
    {
        FileMoverInterface theRemoteFileMoverInterface = null;

        try {
            theRemoteFileMoverInterface =
                (FileMoverInterface)mApp.getNetSubsystem().getRPC().
                   getLocalService(inRemoteAddress,
                                   FileMoverInterface.class);
        }
        catch (ServiceUnavailableException sue) { // if the filemoverinterface is not available then get the
                                                  // cli filemoverinterface
            try {
                theRemoteFileMoverInterface =
                    (FileMoverInterface)mApp.getNetSubsystem().getRPC().
                        getLocalService(inRemoteAddress,
                              CLIFileMoverInterface.class);
            }
            catch (RPCException e) {
                throw new ResourceException ("rsrc.msg0014", e);
            }
        }
        catch (RPCException ex) {
            throw new ResourceException ("rsrc.msg0014", ex);
        }

      return theRemoteFileMoverInterface;
    }

   /**
    * Retrieve the appropriate object without having to perform casts
    */
   private FileSiphonInterface getRemoteFileSiphon (RoxAddress inRemoteAddress)
       throws ResourceException
   {
       FileSiphonInterface theRemoteFileSiphonInterface = null;

       try {
           theRemoteFileSiphonInterface =
               (FileSiphonInterface)mApp.getNetSubsystem().getRPC().
                  getLocalService(inRemoteAddress,
                                  FileSiphonInterface.class);
       }
       catch (RPCException ex) {
           throw new ResourceException ("rsrc.msg0014", ex);
       }
     return theRemoteFileSiphonInterface;
   }

    /**
     * Produces the next sequentially assigned DataId, built from the fixed
     * high bits of this node and an increasing low value.
     */
    synchronized DataId getNextDataId()
    {

        return new DataId(
            mHighLongFixedBits, mNextLowLong++);
    }

    /**
     * Returns a DataId that differs from the given one only in its visible
     * low bits, which are incremented by one.
     */
    public static DataId getNextFTMNonDifferentDataId(DataId inPredecessor)
    {
        // First isolate the valid low port bits, and increment by 1
        long theLowBitValue = (inPredecessor.getId1() & LOW_BIT_MASK);
        theLowBitValue += 1;

        // wrap around to zero when the low bits overflow
        if (theLowBitValue == FTM_VISIBLE_LOW_BIT_MAX_VALUE)
        {
            theLowBitValue = 0;
        }

        return new DataId ((inPredecessor.getId1() & HIGH_BIT_MASK) | theLowBitValue,
                           inPredecessor.getId2());
    }

    /**
     * Clears the visible low bits so that DataIds differing only there map
     * to the same key.
     */
    private static DataId getMaskedKey(DataId inDataId)
    {
    	return new DataId(
            inDataId.getId1() & HIGH_BIT_MASK, inDataId.getId2());
    }

    /**
     * @return the output stream that will be used to store the data from the
     * remote host.
     */
    protected OutputStream storeData(RoxAddress from, TransportInfo fromInfo, DataId inDataId)
        throws FileHandlerException
    {
        // Find the corrisponding out-stream by the table map.  For
        // the DataId to be valid, it must be there.
        OutputStream theOutputStream = mDataIdToOutStream.get(inDataId);

        if (theOutputStream == null) {

            // This failure will happen if the data transfer is not
            // a valid data transfer.
            throw new FileHandlerException(NetMessageCode.FT_CANNOT_STORE_FILE);

        } else {

            return theOutputStream;
        }
    }

    /**
     * Fetch a stream directly, given only a DataId.
     *
     * @return the input stream that will be used to fetch the data from the
     * remote host, or null if none is registered.
     */
    protected InputStream fetchData (RoxAddress from,
                                     DataId inDataId,
                                     TransportInfo requestorInfo)
        throws FileHandlerException
    {
        return mDataIdToMappedInputStream.getInputStream(inDataId);
    }

    /**
     * handler specific
     */
    protected void sendFile(RoxAddress to,
                              InputStream source,
                              DataId inDataId)
        throws FileTransferException
    {
        sendData (to, source, inDataId);
    }

  /**
   * handler specific
   */
    protected void getFile(RoxAddress from,
                              OutputStream sink,
                              DataId inDataId)
        throws FileTransferException
    {
        getData (from, sink, inDataId);
    }

  /**
   * @return the constant used by the fileTransferManager to register this
   * handler
   */
    public byte getHandlerId()
    {
        return mHandlerID;
    }

    //--------------//
    // Member Class //
    //--------------//

    /**
     * InputStream wrapper that counts the bytes read and can be closed
     * through its key object.
     */
    class MappedInputStream extends InputStream
    {
    	/**
         * The wrapped stream; null once closed.
         */
        private InputStream mInputStream = null;

        /**
         * A key object originating from the streamer, indicating the
         * operation to which this stream is associated.  Can be used
         * to abort the operation.
         */
    	private Object mKeyObject = null;

        /**
         * The number of bytes the particular stream has retrieved,
         * but is starting with zero.
         */
        private long mBytesStreamed = 0;

        /**
         * @param inInputStream the stream to wrap; must not be null.
         *
         * @param inKeyObject a key object originating from the streamer,
         * indicating the operation to which this stream is associated.
         * Can be used to abort the operation
         */
        MappedInputStream (InputStream inInputStream, Object inKeyObject)
        {
            if (inInputStream == null) {
                throw new NullPointerException();
            }

            mInputStream = inInputStream;
            mKeyObject = inKeyObject;
        }

        /**
         * @return this wrapper itself.
         */
        InputStream getInputStream()
        {
            return this;
        }

        /**
         * @return true if the stream matches the given key value
         */
        private boolean isKeyedBy(Object inKeyObject)
        {
            return (mKeyObject != null &&
                    mKeyObject.equals(inKeyObject));
        }

        /**
         * @return the number of bytes streamed by this stream
         */
        long getBytesStreamed(Object inKeyObject)
        {
            if (!isKeyedBy (inKeyObject)) {
                return 0;
            }
            return mBytesStreamed;
        }

        /**
         * Close the stream if it is associated with the given key object.
         */
        void abortKey(Object inKeyObject)
        {
            if (isKeyedBy (inKeyObject)) {
                try {
                    this.close();
                } catch (IOException e) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error(ROXMessageManager.messageAsString("rsrc.IN_STREAM_CLOSE_ERROR"), this);
                    }
                }
            }
        }

        /**
         * Closes the wrapped stream once; later calls do nothing.
         */
        public void close() throws IOException
        {
            synchronized (this) {
                if (mInputStream == null) {

                    // Lets not allow multiple closures to occur, it would
                    // be considered the equivalent of double deletion.
                    return;
                }

                mInputStream.close();
                mInputStream = null;
            }
        }

        private void verifyOpen() throws IOException
        {
            if (mInputStream == null) {
                throw new IOException("Stream is unavailable");
            }
        }

        /*----------------------*
         * INPUT STREAM METHODS *
         *----------------------*/

        /**
         * @return the number of bytes that can be read (or skipped over) from
         * this input stream without blocking by the next caller of a method
         * for this input stream.
         */
        public int available() throws IOException
        {
            verifyOpen();
            return mInputStream.available();
        }

        /**
         * Marks the current position in this input stream. A
         * subsequent call to the reset method repositions this stream
         * at the last marked position so that subsequent reads
         * re-read the same bytes.
         */
        public synchronized void mark(int readlimit)
        {
            if (mInputStream == null) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error(ROXMessageManager.messageAsString("rsrc.MARK_NULL_STREAM"), this);
                }
                return; // can't perform an operation on a null stream,
                        // best effort
            }
            mInputStream.mark(readlimit);
        }

        /**
         * @return true if this input stream supports the
         * mark and reset methods; false if it is closed.
         */
        public boolean markSupported()
        {
            if (mInputStream == null) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error(ROXMessageManager.messageAsString("rsrc.MARKSUPT_NULL_STREAM"), this);
                }
                return false; // can't perform an operation on a null stream,
                        // best effort
            }

            return mInputStream.markSupported();
        }

        public int read() throws IOException
        {
            verifyOpen();

            // Do a standard read, but also increment the number of
            // bytes processed.
            int theReadInt = mInputStream.read();

            if (theReadInt != -1) {
                mBytesStreamed++;
            }

            return theReadInt;
        }

        /**
         * @param b        the buffer into which the data is read.
         * @param off      the start offset of the data.
         * @param len      the maximum number of bytes to read.
         */
        public int read(byte b[], int off, int len) throws IOException
        {
            verifyOpen();

            // Do a standard read, but also increment the number of
            // bytes processed.
            int theReadInt = mInputStream.read(b, off, len);

            if (theReadInt != -1) {
                mBytesStreamed += theReadInt;
            }

            return theReadInt;
        }

        /**
         * Repositions this stream to the position at the time the
         * mark method was last called on this input stream.
         */
        public synchronized void reset() throws IOException
        {
            verifyOpen();
            mInputStream.reset();
        }
    }

    class DataIdToMappedInputStream
    {
        /**
         * Map of instream id to stream
         */
        private HashMap mHashMap = new HashMap();

        /**
         * Add the in-stream
         */
        synchronized void put (DataId inDataId, MappedInputStream inMappedInputStream)
        {
            mHashMap.put (FileMover.getMaskedKey(inDataId),
                          inMappedInputStream);
        }

        /**
         * Remove stream without closing it
         */
        synchronized void remove (DataId inDataId)
        {
            mHashMap.remove (FileMover.getMaskedKey(inDataId));
        }

        /**
         * get in-stream
         */
        synchronized InputStream getInputStream (DataId inDataId)
        {
            MappedInputStream theMappedInputStream =
                (MappedInputStream)mHashMap.
                    get (FileMover.getMaskedKey(inDataId));

            if (theMappedInputStream == null) {
                return null; // then the key is invalid
            }
            else {
                return theMappedInputStream.getInputStream();
            }
        }

        /**
         * Closes all streams associated with the given key
         */
        synchronized void abortKeys(Object inKeyObject)
        {
            Object[] theKeys = mHashMap.entrySet().toArray();
            for (int i=0; i < theKeys.length; i++) {
                MappedInputStream theMappedInputStream =
                    (MappedInputStream)((Map.Entry)theKeys[i]).getValue();
                theMappedInputStream.abortKey(inKeyObject);
            }
        }

        /**
         * @return the total number of bytes streamed from input streams
         * associated with this key.
         */
        synchronized long getBytesStreamed(Object inKeyObject)
        {
            long theNumBytesStreamed = 0;

            Object[] theKeys = mHashMap.entrySet().toArray();
            for (int i=0; i < theKeys.length; i++) {
                MappedInputStream theMappedInputStream =
                    (MappedInputStream)((Map.Entry)theKeys[i]).getValue();
                theNumBytesStreamed += theMappedInputStream.getBytesStreamed(inKeyObject);
            }
            return theNumBytesStreamed;
        }

    }

    /**
     * Map of DataIds to the output streams that store incoming data.
     */
    class DataIdToOutputStream
    {
        /**
         * Map of outputstream id to stream
         */
        private HashMap mHashMap = new HashMap();

        /**
         * Add the id
         */
        synchronized void put (DataId inDataId, OutputStream inMappedInputStream)
        {
            mHashMap.put (FileMover.getMaskedKey(inDataId),
                          inMappedInputStream);
        }

        /**
         * Remove stream without closing it
         */
        synchronized OutputStream remove (DataId inDataId)
        {
            if (inDataId == null) {
                return null;
            }

            return (OutputStream)mHashMap.remove (FileMover.getMaskedKey(inDataId));
        }

        /**
         * get stream
         */
        synchronized OutputStream get (DataId inDataId)
        {
            return (OutputStream)mHashMap.get(FileMover.getMaskedKey(inDataId));
        }
    }
}
