package org.lanrimex.ffs;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plugin interface for foreign file system output streams.
 */
public interface ForeignFSFileOutputStream
{
    // same as FileOutputStream
    public void open(
        String name,
        boolean flags
    )
    throws IOException, FileNotFoundException;


    // same as FileOutputStream
    public void open(
        String name
    )
    throws IOException;


    // same as FileOutputStream
    public void openAppend(
        String name
    )
    throws IOException;


    // same as FileOutputStream
    public void write(
        int b
    )
    throws IOException;


    // same as FileOutputStream writeBytes
    public void writeBytes(
        byte[] b,
        int off,
        int len
    )
    throws IOException;


    // same as FileOutputStream
    public void close()
    throws IOException;


    // whether the named method is handled by this stream
    public boolean isHandledMethod(
        String signature
    );
}
