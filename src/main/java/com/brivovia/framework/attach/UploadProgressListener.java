/*
 * Receives upload progress callbacks from commons-fileupload, keeps the latest counts in kilobytes
 * for the getters, and logs bytes read with the file name only when a new whole mebibyte is
 * reached. The stream and file-name setters just store values for the caller, and setFileName must
 * run before the upload for the log line to show the name.
 */
package com.brivovia.framework.attach;

import com.brivovia.commons.DebugService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import org.apache.commons.fileupload.ProgressListener;

public class UploadProgressListener implements ProgressListener
{
    /**
     * Both hold kilobytes, not bytes, and are volatile so another thread reading the getters sees
     * the latest update.
     */
    private volatile long bytesRead = 0L, contentLength = 0L ;
    private BufferedInputStream ins = null ;
    private BufferedOutputStream outs = null ;
    private String fileName = "" ;
    private long megaBytes = -1L ;

    public UploadProgressListener()
    {
    }

    public void update(long readBytes, long totalBytes, int itemIndex)
    {
        bytesRead = readBytes / (1024L)  ;
        contentLength = totalBytes / (1024L) ;
        // Never 0 after an update: totalBytes 500 gives 500/1024 = 0, stored as 1, and an unknown
        // length of -1 also truncates to 0 and becomes 1.
        if (contentLength == 0) contentLength = 1L ;
        long mBytes = readBytes / ( 1024L * 1024L) ;
        // Integer division groups updates by mebibyte, e.g. 1,500,000 and 2,000,000 bytes both
        // give 1, so only the first logs; the -1 start makes the very first call log.
        if (megaBytes == mBytes)
        {
            return ;
        }
        megaBytes = mBytes ;
        DebugService.getInstance().info("〖attachment〗上传文件：" + fileName + "，进度：" + readBytes + "/" + totalBytes) ;
    }

    public long getBytesRead()
    {
        return (bytesRead);
    }

    public long getContentLength()
    {
        return (contentLength);
    }

    public void setInputStream(BufferedInputStream input)
    {
        ins = input ;
    }

    public BufferedInputStream getInputStream()
    {
        return ins ;
    }

    public void setOutputStream(BufferedOutputStream output)
    {
        outs = output ;
    }

    public BufferedOutputStream getOutputStream()
    {
        return outs ;
    }

    public void setFileName(String name)
    {
        fileName = name ;
    }

}
