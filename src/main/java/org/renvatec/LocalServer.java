/*
 * Runs requests on a single background thread. fire queues each LocalEvent with a new number and
 * wakes the thread, which pops and runs entries in turn and marks each one served. A String
 * request is stop, ping or a command line parsed into Runners; a Vector request names a class,
 * constructor arguments, a method and its parameters, invoked through GestaltClasses. Runners get
 * the event's streams and are executed by one shared GestaltInvoker. Callers on a Runner thread
 * wait in fire until their entry is served, and the thread ends once a stop request sets done.
 */
package org.renvatec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.Properties;
import java.util.Vector;

import org.cmdline.CommandParser;
import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.GestaltClasses;
import org.cmdline.psuedoGestalt.GestaltEnv;
import org.cmdline.psuedoGestalt.GestaltInvoker;
import org.cmdline.psuedoGestalt.Runner;

import dalnolor.util.FIFO;

public final class LocalServer extends Thread {
    /**
     * Numbering counter that both fire and hookup increment, so a command run through hookup
     * advances it twice: fire returns 1 and hookup uses 2.
     */
    private static int served=0;
    private static LocalServer instance;
    private boolean done=false;
    private FIFO stack=new FIFO();
    private final static GestaltInvoker invoker=new GestaltInvoker();

    private LocalServer() {
	setName("[Local Server]");
	// Properties are set before start, so the worker thread already sees the loaded configuration.
	initProperties();
	start();
	Configuration.getSysOut().println("LocalServer");
    }

    public static void main(String args[]) {
	instance=new LocalServer();
    }

    /**
     * Entries from command.properties are loaded over a copy of the system properties after the
     * two parse defaults are set, so the file can override those defaults; the result then
     * replaces the system properties.
     */
    void initProperties() {
        Properties props=new java.util.Properties(System.getProperties());

	props.put("alias.parse","none");
	props.put("set.parse","none");

        try {
            ClassLoader cl = getClass().getClassLoader();
            InputStream is=cl.getResourceAsStream("command.properties");
            BufferedInputStream bis=new BufferedInputStream(is);
            props.load(bis);
        }catch(IOException ioex) {
            ioex.printStackTrace();
        }
        String osname=System.getProperty("os.name");
        if(osname.equals("Mac OS X")) {
            props.put("APP",".app");
        }
        System.setProperties(props);
        // For user.dir /Users/me/work with separator /, substring(1) gives Users/me/work, seppos
        // is 5, and USERROOT becomes /Users; with no inner separator, the whole remainder is kept.
        if(osname.equals("Mac OS")) {//the first component of user.dir becomes USERROOT
            String userroot=System.getProperty("user.dir").substring(1);
            int seppos=userroot.indexOf(File.separator);
            if(seppos==-1) {
                userroot=File.separator+userroot;
            }else {
                userroot=File.separator+userroot.substring(0,seppos);
            }
            GestaltEnv.addSysProp("USERROOT",userroot);
        }
    }

    public static LocalServer getInstance() {
	if(instance==null) {
	    instance=new LocalServer();
	}
	return instance;
    }

    public synchronized void complete() {
	done=true;
	notifyAll();
    }

    public Object fire(LocalEvent evt) {
	// The counter is read and incremented outside the monitor, before the entry is queued.
	Integer pid=++served;
	LocalParm lp=new LocalParm(pid,evt);
	synchronized(this) {
	    stack.push(lp);
	    notifyAll();
	    // Only a Runner caller waits here, and wait releases the monitor so the server thread can
	    // run the entry and set served.
	    if(Thread.currentThread() instanceof Runner) {
		try {
		    while(!lp.served) wait();
		}catch(InterruptedException iex) {
		    iex.printStackTrace();
		}
	    }
	}
	return pid;
    }

    /**
     * A Vector request is laid out as: an option (invoke(best) enables best matching), the class
     * name, a constructor argument count n, n constructor arguments, the method name, and then the
     * method parameters. A constructor argument equal to the string NULL marks the call as static.
     */
    public Object run(LocalParm lp) {
	Object parm;
	Object[] cnstargs,parms;
	boolean isStatic,bestMatch;
	int index=0, count=0, cnstcnt=0;
	isStatic=bestMatch=false;
	String request,classname,method;
	LocalEvent evt=lp.getEvent();		
	try {
	    parm=evt.getParm();
	    if(parm instanceof String) {
		request=(String)parm;
		if(request.equals("stop")) {
		    System.out.println("LocalServer: stopping...");
		    complete();
		    return 0;
		}
		try {
		    if(request.equals("ping")) {
			return 0;
		    }else {
			return command(request, evt.getSync(), evt.getOutputStream(), evt.getErrorStream());
		    }
		}catch(Exception ex) {ex.printStackTrace();}
		return 0;
			
	    } else if (parm instanceof Vector) {
		Vector<?> parmlist=(Vector)parm;
		String invokeopt=(String)parmlist.elementAt(index);
		if(invokeopt.equals("invoke(best)")) bestMatch=true;
		count=parmlist.size();
		classname=(String)parmlist.elementAt(++index);//get classname
		cnstcnt=((Integer)parmlist.elementAt(++index)).intValue();
		cnstargs=new Object[cnstcnt];
		if(cnstcnt>0) {
		    for(int i=0;i<cnstcnt;i++) {
			cnstargs[i]=parmlist.elementAt(++index);
			if((cnstargs[i] instanceof String)&&(((String)cnstargs[i]).equals("NULL"))) {
			    isStatic=true;
			}
		    }
		}
		method=parmlist.elementAt(++index).toString();
		index++;
		parms=new Object[count-index];
		for(int i=0; i<parms.length; i++) {
		    parms[i]=parmlist.elementAt(index+i);
		    // A parameter "[cls" followed by a length and that many elements is packed into one
		    // array of class cls. For "[java.lang.String", 2, "a", "b", four parameter slots
		    // shrink to 4-2-1=1 holding String[]{"a","b"}. Any later slots are refilled by the
		    // following iterations, because index has moved past the packed elements.
		    if((parms[i] instanceof String)&&(((String)parms[i]).startsWith("["))) {
			int curridx=i+index;
			int arraylen=((Integer)parmlist.elementAt(++curridx)).intValue();
			String cname=((String)parms[i]).substring(1);
			Class<?> c=Class.forName(cname);
			Object oarray=Array.newInstance(c,arraylen);
			curridx++;
			for(int aitem=0; aitem<arraylen; aitem++) {
			    Object parmobj=parmlist.elementAt(curridx+aitem);
			    Array.set(oarray,aitem,parmobj);
			}	
			parms[i]=oarray;//this is the array object inserted into the parms array
			Object newparms[]=new Object[(parms.length-arraylen)-1];
			System.arraycopy(parms,0,newparms,0,i+1);
			index+=arraylen+1;
			parms=newparms;
		    }
		}
		if(isStatic) {
		    // A static main call expects its first parameter to be a String[] built by the array
		    // encoding above; the Runner's pid from hookup is returned.
		    if(method.equals("main")) {
			Runner r=(Runner)GestaltClasses.getRunner(classname,(String[])parms[0],1/*async*/,bestMatch);
			if(r!=null) {
			    try { 
				int pid=hookup(new Runner[]{r},evt.getSync(), evt.getOutputStream(), evt.getErrorStream()); 
				return pid;
			    }catch(Throwable tossed) {
				tossed.printStackTrace();
				tossed.printStackTrace(Configuration.getSysOut());
			    }				
			}
		    }else {
	    		GestaltClasses.invoke(classname, method, parms, bestMatch);
		    }
		}else {
		    // The constructor arguments are passed along for an instance call; any result is
		    // discarded, and the method returns 0.
		    GestaltClasses.invoke(classname, cnstargs, method, parms, bestMatch);
		}
		return 0;
	    }
	    // Reached only for a parameter that is neither a String nor a Vector.
	    System.out.println("Unknown request "+parm);
	}catch(Throwable tossed) {
	    tossed.printStackTrace();
	}
	return 0;		
    }

    public int command(String cmd, boolean sync, OutputStream os, OutputStream err) {
	CommandParser parser=new CommandParser();
	// An empty or null parse result, or any null Runner, stops the command without running any
	// part of it.
	parser.setDefaultAsync(1);
	Runner[] runs=parser.parse(cmd);
	if(runs==null) {
	    return 0;
	}
	for(int i=0; i<runs.length; i++) {
	    if(runs[i]==null) {
		return 0;
	    }
	}
	return hookup(runs,sync,os,err);
    }


    /**
     * Every Runner gets the same streams. os must be a PrintStream when it is not null; a
     * non-PrintStream err is wrapped once and reused, and a null err routes errors to os. Each
     * Runner runs asynchronously unless sync is set.
     */
    private int hookup(Runner[] runs, boolean sync, OutputStream os, OutputStream err) {
	int pid=++served;
    	for(int i=0; i<runs.length; i++) {
	    if(os!=null) {
		runs[i].setOut((PrintStream)os);
	    }
	    if(err!=null) {
		if(!(err instanceof PrintStream)) {
		    err=new PrintStream(err);
		}
		runs[i].setErr((PrintStream)err);
	    }else{
		runs[i].setErr((PrintStream)os);
	    }
	    runs[i].setAsync(!sync);
	    mainByName(runs[i]);
    	}
	return pid;
    }


    public void mainByName(Runner runner) {
	runner.setInvoker(invoker);
	try{
	    invoker.exec(runner);
	}catch(Throwable tossed) {
	    tossed.printStackTrace();
	}
    }

    /**
     * Drains the whole queue, then sleeps in block until fire adds an entry or complete sets done.
     */
    public void run() {
	while(!done) {
	    while(stack.getSize()>0) {
		LocalParm parm=(LocalParm)stack.pop();
		run(parm);
		// served is set under the monitor, after run returns, so a Runner caller waiting in fire
		// wakes only when its request has finished.
		synchronized(this) {
		    parm.served=true;
		    notifyAll();
		}
	    }
	    block();
	}
    }
	
    private void block() {
	synchronized(this) {
	    try {
		while(stack.getSize()==0 && !done) wait();
	    }catch(InterruptedException iex) {}
	}
    }


    /**
     * Queue entry pairing an event with the served flag that the worker thread sets after running
     * it.
     */
    private class LocalParm {
	LocalEvent evt;
	boolean served=false;
		
	LocalParm(Integer pid, LocalEvent evt) {
	    this.evt=evt;
	}

	LocalEvent getEvent() {
	    return evt;
	}

    }
}
