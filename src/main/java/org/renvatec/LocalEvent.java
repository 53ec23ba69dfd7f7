/*
 * Carries one request to the local server: a parameter, a wait flag, and the output and error
 * streams for its results.
 */
package org.renvatec;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

public class LocalEvent implements Serializable {
    Object parm;
    boolean waitonit=false;
    boolean sync=false;	
    OutputStream os=null;
    OutputStream err=null;
    static final long serialVersionUID = -6014720473319834824L;

    public LocalEvent(Object parm, boolean waitonit, OutputStream os, OutputStream err) {
	// Only a Vector parameter is checked, element by element; any non-Serializable element raises
	// IllegalArgumentException, while other parameter types are stored unchecked.
	if(parm instanceof Vector) {
	    for(int i=0; i<((Vector)parm).size(); i++) {
		if(!(((Vector)parm).elementAt(i) instanceof Serializable)) {
		    throw new IllegalArgumentException("LocalEvent: Vector parm includes non-serializeble "+
						       ((Vector)parm).elementAt(i));
		}
	    }
	}
	this.parm=parm;
	this.sync=waitonit;
	this.os=os;
	this.err=err;
    }

    public Object getParm() {
	return parm;
    }

    public boolean getSync() {
	return sync;
    }

    public OutputStream getOutputStream() {
	return os;
    }

    public OutputStream getErrorStream() {
	return err;
    }
}
