/*
 * Acts as a Process for a request run by the local server, identified by the pid the server hands
 * back. Instances built with a pid are registered in a static pid table until complete removes
 * them, so get and getPids can find unfinished ones. waitFor blocks on this object's monitor until
 * complete sets the completed flag. Text from appendText collects in a buffer that read and
 * available consume character by character. Stream, exit value and destroy calls are passed to
 * LocalSend.
 */
package org.renvatec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.cmdline.CommandOutputThread;
import org.cmdline.CommandProcess;
import org.renvatec.serial.CustomObjectInputStream;

public class LocalProcess extends Process implements CommandProcess {
    private int retval=0;
    private Object retobj=null;
    private Integer pid;
    /**
     * Shared by every instance across threads; Hashtable's own synchronization guards the put, get
     * and remove calls.
     */
    private static Hashtable<Integer,Process> processes=new Hashtable<Integer,Process>();
    private StringBuffer data=new StringBuffer();
    private int curpos=0;
    private boolean completed=false;
    private PrintStream out=null;
    private InputStream in=null;
    CommandOutputThread spooler=null;

    public LocalProcess(Integer pid) {
	this.pid=pid;
	processes.put(pid,this);
    }

    public LocalProcess(int pidint) {
	pid=new Integer(pidint);
	processes.put(pid,this);
    }

    /**
     * Wraps a result that is already available: it is marked completed at once, so waitFor returns
     * without waiting, and it is not entered in the pid table.
     */
    public LocalProcess(Object obj) {
	retobj=obj;
	completed=true;
	wakeup(0);
    }

    public LocalProcess(CustomObjectInputStream ois) {
	try{
	    // If reading fails, the error is printed and retobj stays null.
	    retobj=ois.readObject();
	}catch(Throwable tossed) {
	    tossed.printStackTrace();
	}
    }

    public void setOut(PrintStream out) {
	this.out=out;
    }

    public void setErr(PrintStream err) {
    }

    public synchronized int waitFor() throws InterruptedException {
	LocalSend.waitFor(this);
	while(!completed) wait();
	return retval;
    }
    
    public synchronized void wakeup(int retval) {
	this.retval=retval;
	notifyAll();
    }

    public synchronized void complete(int status) {
	completed=true;
	wakeup(status);
	processes.remove(pid);
    }

    public boolean isComplete() {
	return completed;
    }

    public synchronized void appendText(String output) { 
	if(output.length()==0) {
	    return;
	}
        // The first non-empty append creates a CommandOutputThread over this process; later
        // appends reuse it.
        if(spooler==null) {
            spooler=new CommandOutputThread(this);
        }
	data.append(output);
        notify();
    }
	
	
    public Integer getPid() {
	return pid;
    }

    public Object getObject() {
	return retobj;
    }

    public static LocalProcess get(Integer pid) {
	return(LocalProcess)processes.get(pid);
    }

    public static Enumeration<Integer> getPids() {
	return processes.keys();
    }

    public int exitValue() {		
	return LocalSend.exitValue(this);
    }

    public OutputStream getOutputStream() {
	if(out!=null) {
	    return out;
	}
	return LocalSend.getOutputStream(this);
    }

    public InputStream getErrorStream() {
	return LocalSend.getErrorStream(this);
    }

    public InputStream getInputStream() {
	if(in==null) {
	    in=LocalSend.getInputStream(this);
	}
	return in;
    }

    public void destroy() {
	LocalSend.destroy(this);
    }

    public int available() {
	synchronized(data) {
	    return (data.length()-curpos);
	}
    }
	
    public int read() throws IOException {
    	// Returns -1 once every buffered character has been read, but curpos is kept, so text
    	// appended later becomes readable. After appending "ab", two reads give 'a' and 'b', and
    	// the third gives -1.
    	if((data==null) || (curpos==data.length())) {
	    return -1;
        }
        synchronized(data) {
	    return data.charAt(curpos++);
        }
    }

}
