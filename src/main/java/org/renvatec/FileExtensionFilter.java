/*
 * Filters file names by suffix: a name passes if it ends with any stored extension, and every name
 * passes when the extension array is null or empty. toString lists the extensions in braces.
 */
package org.renvatec;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;

public class FileExtensionFilter implements FilenameFilter, Serializable {
    String extensions[];
    static final long serialVersionUID = 2228064660390631649L;

    public FileExtensionFilter() {
	super();
	this.extensions=null;
    }

    public FileExtensionFilter(String extension) {
	super();
	this.extensions=new String[]{extension};
    }

    public FileExtensionFilter(String[] extensions) {
	super();
	this.extensions=extensions;
    }
    
    public boolean accept(File dir, String name) {
	if((extensions==null) || (extensions.length==0)) {
	    return true;
	}
	for(int i=0;i<extensions.length; i++) {
	    // Matching is a plain case-sensitive endsWith with no dot added, so an extension of "txt"
	    // also accepts "notatxt".
	    if(name.endsWith(extensions[i])) {
		return true;
	    }
	}
	return false;
    }

    public String toString() {
	if((extensions==null) || (extensions.length==0)) {
	    return "FileExtensionFilter: { }";
	}
	StringBuffer b=new StringBuffer("FileExtensionFilter: { "+extensions[0]);
	for(int i=1; i<extensions.length; i++) {
	    b.append(", "+extensions[i]);
	}
	return b.append(" }").toString();
    }
}
