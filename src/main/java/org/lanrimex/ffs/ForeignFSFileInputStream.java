package org.lanrimex.ffs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plugin interface for foreign file system input streams.
 */
public interface ForeignFSFileInputStream
{
    // same as FileInputStream
    public void open(
        File theFile
    )
    throws IOException, FileNotFoundException;


    // same as FileInputStream
    public void open(
        String name
    )
    throws IOException;


    // same as FileInputStream
    public int read()
    throws IOException;


    // same as FileInputStream
    public int read(
        byte[] b,
        int off,
        int len
    )
    throws IOException;


    // same as FileInputStream
    public long skip(
        long n
    )
    throws IOException;


    // same as FileInputStream
    public int available()
    throws IOException;


    // same as FileInputStream
    public void close()
    throws IOException;


    // whether the named method is handled by this stream
    public boolean isHandledMethod(
        String signature
    );
}
