/*
 * Client side of the in-process command server: a singleton with its own console that turns each
 * getProcess call into a LocalRequest, then into a LocalEvent passed to LocalServer.fire. The pid
 * the server returns becomes a new LocalProcess. That process is marked complete at once when the
 * call was synchronous and came from a Runner thread, because the server then holds the caller
 * until the request has run. The static helpers back LocalProcess: input comes from a
 * CommandProcessIS over the process, while output, error, wait and exit calls return fixed values.
 */
package org.renvatec;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.cmdline.CommandLine;
import org.cmdline.CommandProcess;
import org.cmdline.CommandProcessIS;
import org.cmdline.CommandServer;
import org.cmdline.psuedoGestalt.Runner;
import org.cmdline.widgets.ConsoleInterface;

public class LocalSend implements CommandServer {
    /**
     * Getting the server instance creates it on first use, which also starts its worker thread.
     */
    private LocalServer server=LocalServer.getInstance();
    private static LocalSend instance=null;
    String name="Local Disk>classpath";
    ConsoleInterface console=null;

    private LocalSend() {		
	// The console is created once, with the server name as its title, and is shared by activate,
	// deactivate and getConsole.
	console=CommandLine.getInstance().newConsole("org.cmdline.cmdIO.CmdJConsole",name,false);
    }

    public static CommandServer getInstance() {
	if(instance==null) {
	    instance=new LocalSend();
	}	
	return instance;
    }

    public ConsoleInterface activate() {		
	console.activate();
	return console;
    }

    public void deactivate() {
	console.deactivate();
    }

    public ConsoleInterface getConsole() {
	return console;
    }

    public String getServerName() {
	return name;
    }

    public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out) throws Exception {		
	return local(invoke,waitonit,out,null);
    }

     public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out, PrintStream err) throws Exception {		
	return local(invoke,waitonit,out,err);
    }

    public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out) throws Exception {		
	return local(invoke,waitonit,out,null);
    }

    public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out, PrintStream err) throws Exception {		
	return local(invoke,waitonit,out,err);
    }

    /**
     * Both the String and the Vector overloads end here; err may be null, in which case the server
     * uses the output stream for errors.
     */
    public CommandProcess local(Object parm, boolean waitonit, PrintStream out, PrintStream err) throws Exception {
	return fire(new LocalRequest(parm,waitonit,out,err));
    }
    
    public static InputStream getInputStream(LocalProcess process) {
	return new CommandProcessIS(process);
    }

    public static OutputStream getOutputStream(LocalProcess process) {
	return null;
    }

    public static InputStream getErrorStream(LocalProcess process) {
	return null;
    }

    public synchronized void block() {
    	Thread.currentThread().suspend();
    }

    public static int waitFor(LocalProcess process) throws InterruptedException {
	return -1;
    }

    public static int exitValue(CommandProcess process) {
	return -1;
    }

    public static void destroy(LocalProcess process) {
    }

    /**
     * Synchronized, so only one request at a time is handed to the server. Any exception is
     * printed and the method returns whatever process was built before it, which is null if the
     * server call failed.
     */
    public synchronized LocalProcess fire(LocalRequest wrapparm) {
	LocalProcess retproc=null;
	PrintStream ps=null;
	Object parm=wrapparm.getParm();
	try {
	    Integer retpid=(Integer)server.fire(new LocalEvent(parm,
							       wrapparm.getSync(),
							       wrapparm.getOutputStream(),
							       wrapparm.getErrorStream()));			
			
	    retproc=new LocalProcess(retpid);
	    // Only a caller on a Runner thread is held in LocalServer.fire until its entry is served;
	    // other callers get the pid before the work runs, so their process is left incomplete.
	    if(wrapparm.getSync() && (Thread.currentThread() instanceof Runner)) {
		retproc.complete(0);//the server has run it before handing back the pid
	    }
            // A stream that is not already a PrintStream is wrapped in one, because setOut takes
            // only a PrintStream.
            if(wrapparm.getOutputStream() instanceof PrintStream) {
                ps=(PrintStream)wrapparm.getOutputStream();
            }else {
		ps=new PrintStream(wrapparm.getOutputStream());
            }
            retproc.setOut(ps);
            // setReturn applies the request's own out stream again when it is not null.
            wrapparm.setReturn(retproc);
            wrapparm.setComplete(true);
	}catch(Exception ex) {
	    ex.printStackTrace();
	}
	return retproc;
    }

    /**
     * Holds one request's arguments and, after fire finishes, the resulting process and a
     * completion flag.
     */
    public class LocalRequest {
	Object parm;
	LocalProcess retval;
	PrintStream out;
	PrintStream err;
	boolean complete=false;
	boolean sync=false;
	Thread t=null;

	
	public LocalRequest(Object parm, boolean waitonit, PrintStream out, PrintStream err) {
	    this.parm=parm;
	    this.out=out;
	    this.err=err;
	    sync=waitonit;
	}

	
	public Object getParm() {
	    return parm;
	}

	public boolean getSync() {
	    return sync;
	}

	
	public Object getReturn() {
	    return retval;
	}

	public OutputStream getOutputStream() {
	    return out;
	}

	public OutputStream getErrorStream() {
	    return err;
	}

	public void setReturn(LocalProcess retval) {
	    this.retval=retval;
            if(out!=null) {
                retval.setOut(out);
            }
	}
	
	public void setComplete(boolean complete) {
	    this.complete=complete;
	}
	
	public boolean isComplete() {
	    return complete;
	}
    }

}
