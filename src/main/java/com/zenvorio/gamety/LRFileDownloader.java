/*
 * Downloads one URL over HTTP into a sibling ".temp" file on a thread pool shared by all
 * instances, and lets the caller move it onto the target path afterwards. start() resets state and
 * queues run() on the pool. run() streams the body to the temp file and updates progress fields
 * that other threads read through the getters. flush() renames the temp file onto the target once
 * mIsDone is set. dispose() sets a volatile flag that run() checks between reads. Failures are
 * reported in mError instead of being thrown, and mError stays empty unless a step fails.
 */
package com.zenvorio.gamety;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class defines a type that downloads a single file over HTTP into a
 * temporary file, optionally checking its size and MD5.
 *
 */
public class LRFileDownloader implements Runnable {
    /**
     * Download state flags.
     */
    boolean mIsStarted;
    /**
     * Written on the pool thread and read by the caller. Each return path of run() and its
     * exception handler set it, so a caller can poll it to learn that run() has finished.
     */
    volatile boolean mIsDone;
    volatile boolean mIsDisposed;

    /**
     * Running count of body bytes written so far, compared with mFileSize at the end.
     * mTotalBytesToReceive holds the server's Content-Length, which HttpURLConnection reports as
     * -1 when the length is unknown.
     */
    volatile int mDownloadedSize;
    volatile int mTotalBytesToReceive;

    String mUrl;
    String mFilePath;
    String mTempFilePath;
    volatile String mError;
    /**
     * Expected digest string, compared for exact equality with Utils.getMD5Str's result only when
     * mCheckMD5 is true.
     */
    String mMD5;
    /**
     * Expected byte count. A value of 0 turns off the size check in run().
     */
    int mFileSize;
    boolean mCheckMD5;
    /**
     * Created lazily by the first start() and then reused by every later download.
     */
    static ThreadPoolExecutor mThreadPool = null;

    /**
     * Only stores the arguments. mTempFilePath stays empty until start() derives it, so flush()
     * and run() depend on start() having been called.
     */
    public LRFileDownloader( String url, String filePath, int fileSize, boolean checkMD5, String md5 )
    {
        mUrl = url;
        mFilePath = filePath;
        mFileSize = fileSize;
        mCheckMD5 = checkMD5;
        mMD5 = md5;
        mError = "";
        mIsDone = false;
        mTempFilePath = "";
        mDownloadedSize = 0;
        mIsStarted = false;
        mIsDisposed = false;
    }


    public int getDownloadedSize()
    {
        return mDownloadedSize;
    }

    public int getTotalBytesToReceive()
    {
        return mTotalBytesToReceive;
    }

    public boolean getIsDone()
    {
        return mIsDone;
    }

    /**
     * Return error for failed download.
     *
     * @return The error message of the download task in its current operation.
     */
    public String getError() {
        return mError;
    }

    /**
     * Runs at most once per instance: mIsStarted stays true afterwards, so a repeat call is
     * ignored, and so is a call after dispose(). A null URL or path returns without starting,
     * which leaves getIsDone() false.
     */
    public void start()
    {

        if( !mIsStarted && !mIsDisposed )
        {
            if( mUrl == null || mFilePath == null )
            {
                return;
            }
            mError = "";
            mIsDone = false;
            // For example, "data/a.pak" downloads into "data/a.pak.temp".
            mTempFilePath = mFilePath + ".temp";
            mDownloadedSize = 0;
            mIsStarted = true;
            if( mThreadPool == null )
            {
                // The pool has 20 core and 20 maximum threads over an unbounded queue, so the 21st
                // concurrent download waits in the queue instead of being rejected.
                mThreadPool = new ThreadPoolExecutor( 20, 20, 30000L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue(), Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy() );
            }
            mThreadPool.execute( this );
        }
    }

    /**
     * Does nothing until run() has finished, and nothing after dispose(). mError is not consulted
     * here, so whether a failed download replaces the target depends on the caller checking
     * getError() first.
     */
    public void flush()
    {
        if( !mIsStarted || !mIsDone || mIsDisposed )
        {
            return;
        }
        try
        {

            File finalFile = new File( mFilePath );
            File tempFile = new File( mTempFilePath );

            // File.renameTo behaves differently across platforms when the destination exists, so
            // the old target is removed first.
            if( finalFile.exists() ) { finalFile.delete(); }
            if( tempFile.exists() ) { tempFile.renameTo( finalFile ); }
        }catch( Exception e )
        {
            Utils.log( "LRFileDownloader flush error " + mFilePath + " " + e.getMessage() );
        }
    }

    /**
     * Only sets the flag: a run() still queued returns at once, and a running one stops after its
     * current read. No file is deleted.
     */
    public void dispose() { mIsDisposed = true; }

    /**
     * Main worker thread routine that performs the download.
     */
    @Override
    public void run() 
    {
        File file = null;
        if( mIsDisposed )
        {
            mError = "LRFileDownloader is disposed " + mFilePath;
            mIsDone = true;
            return;
        }
        // Catches run() being invoked without start(), or invoked again after it already finished.
        if( !mIsStarted || mIsDone )
        {
            mError = "LRFileDownloader is not start or is working " + mFilePath;
            mIsDone = true;
            return;
        }

        // remove old temp file or create its directory
        if( !createTempFile() )
        {
            mIsDone = true;
            return;
        }


        file = new File( mTempFilePath );

        HttpURLConnection conn = null;
        BufferedInputStream inStream = null;
        InputStream is = null;
        FileOutputStream outStream = null;

        try 
        {
            // openConnection writes its own failure text into mError, so only the done flag is set
            // here.
            conn = openConnection( mUrl, 20000 );
            if( conn == null )
            {
                mIsDone = true;
                return;
            }
            int responseCode = conn.getResponseCode();
            int contentLength = conn.getContentLength();
            if( responseCode != HttpURLConnection.HTTP_OK )
            {
                mError = "LRFileDownloader response code error responseCode " + responseCode + " contentLength " + contentLength + " url " + mUrl;
                mIsDone = true;
                return;
            }

            mTotalBytesToReceive = contentLength;
            outStream = new FileOutputStream( file );
            is = conn.getInputStream();

            // Set up streams
            inStream = new BufferedInputStream( is );

            // Read binary data and save to a file stream
            byte[] data = new byte[4096];
            int readSize = 0;
            MessageDigest digest = null;
            if( mCheckMD5 )
            {
                digest = MessageDigest.getInstance( "MD5" );
            }
            // read returns -1 at end of stream. The dispose check comes before the write, so the
            // chunk just read is dropped when stopping.
            while( ( readSize = inStream.read( data ) ) != -1 )
            {
                if( mIsDisposed )
                {
                    break;
                }
                mDownloadedSize += readSize;
                outStream.write( data, 0, readSize );
                if( mCheckMD5 )
                {
                    digest.update( data, 0, readSize );
                }
            }
            // The checks are ordered so the first failure wins: dispose, then size, then digest.
            // Each later check runs only while mError is still empty. For example, mFileSize 1000
            // with 998 bytes received records the size error and skips the MD5 comparison.
            if( mIsDisposed )
            {
                mError = "LRFileDownloader is disposed " + mFilePath + " url " + mUrl;
            }
            if( mFileSize != 0 && mDownloadedSize != mFileSize && mError.equals( "" ) )
            {
                mError = "LRFileDownloader downloadFile size error " + mFilePath + " mFileSize " + mFileSize + " mDownloadedSize " + mDownloadedSize + " url " + mUrl;
            }
            if( mCheckMD5 && mError.equals( "" ) )
            {
                // digest is non-null here because it was created above whenever mCheckMD5 is true.
                String md5String = Utils.getMD5Str( digest );
                if( !md5String.equals( mMD5 ) )
                {
                    mError = "LRFileDownloader downloadFile md5 error " + mFilePath + " mMD5 " + mMD5 + " getMD5Str " + md5String + " url " + mUrl;
                }
            }
            mIsDone = true;
        }
        catch( Exception e )
        {
            mError = "LRFileDownloader downloadFile error " + mFilePath + " " + e.getMessage() + " url " + mUrl;
            mIsDone = true;
        }
        finally
        {
            // finally also runs on the early returns inside try, so a non-200 response still
            // releases its connection.
            Clear( outStream, is, inStream, conn );
        }
    }  

    /**
     * Deletes a leftover temp file or, when there is none, creates the missing parent directories.
     * Returns false only when an exception is thrown, and records it in mError.
     */
    boolean createTempFile()
    {
        try 
        {
            File tempFile = new File( mTempFilePath );
            File dir = tempFile.getParentFile();
            if( tempFile.exists() )
            {
                tempFile.delete();
            }
            else if( !dir.exists() )
            {
                dir.mkdirs();
            }
            return true;
        }
        catch( Exception e )
        {
            mError = "LRFileDownloader createTempFile error " + mFilePath + " " + e.getMessage();
            return false;
        }
    }

    /**
     * Follows at most one 301 or 302 redirect by reading Location and connecting again with the
     * same timeouts. A further redirect is returned as it is and then fails run()'s HTTP_OK check.
     */
    HttpURLConnection openConnection( String url, int timeoutMs ) 
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL( url ).openConnection();
            conn.setConnectTimeout( timeoutMs );
            conn.setReadTimeout( timeoutMs );
            conn.connect();
            int responseCode = conn.getResponseCode();
            if( responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP )
            {
                String location = conn.getHeaderField( "Location" );
                conn.disconnect();
                conn = (HttpURLConnection) new URL( location ).openConnection();
                conn.setConnectTimeout( timeoutMs );
                conn.setReadTimeout( timeoutMs );
                conn.connect();
            }
            return conn;
        }
        catch( Exception e )
        {
            mError = "LRFileDownloader openConnection error url " + url + " " + e.getMessage();
            return null;
        }

    }




    /**
     * Closes the file stream, the raw stream and its buffered wrapper, then disconnects.
     * Closeable's contract makes closing an already closed stream harmless.
     */
    void Clear( FileOutputStream os, InputStream is, BufferedInputStream bis, HttpURLConnection conn )
    {
        SafeCloseStream( os );
        SafeCloseStream( is );
        SafeCloseStream( bis );
        if( conn != null )
        {
            conn.disconnect();
        }
    }

    /**
     * Logs and swallows close failures, so one failing stream does not keep Clear from closing the
     * rest.
     */
    void SafeCloseStream( Closeable stream ) 
    {
        try
        {
            if( stream != null )
            {
                stream.close();
            }
        }
        catch( Exception e )
        {
            Utils.log( "LRFileDownloader SafeCloseStream error " + e.getMessage() );
        }
    }

}
