/*
 * Keeps a named project as a list of wrapper window titles, added and removed by title. The
 * console is transient, so it is null after deserialization. Deserialization reopens each stored
 * title through Resources and shows it.
 */
package org.renvatec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.cmdline.cmdIO.impl.ConsoleImpl;
import org.cmdline.widgets.FrameInterface;
import org.renvatec.files.Resources;

public class Project implements Serializable {
    private String name;
    ArrayList<String> wrappers = new ArrayList<String>();
    transient ConsoleImpl driver=null;

    public Project(String name, String[] wrapsin, ConsoleImpl driver) {
        this.name=name;
	this.driver=driver;
	for(int i=0;i<wrapsin.length;i++) {
	    wrappers.add(wrapsin[i]);
	}
	
    }

    public void addWrapper(Wrapper wrap) {
	wrappers.add(((FrameInterface)wrap).getTitle());
    }

    /**
     * A title missing from the list makes indexOf return -1, and remove(-1) throws
     * IndexOutOfBoundsException; with duplicate titles, only the first is removed.
     */
    public void removeWrapper(Wrapper wrap) {
	wrappers.remove(wrappers.indexOf(((FrameInterface)wrap).getTitle()));
    }

    public Wrapper[] get() {
	return null;
    }

    public Wrapper get(String name) {
	return null;
    }

    public void save(ConsoleImpl driver) {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	// Restores name and the title list first, so the loop sees the saved titles.
	in.defaultReadObject();
	for(int i=0;i<wrappers.size();i++) {
	    FrameInterface frame=(FrameInterface)Resources.getInstance().open(wrappers.get(i));	
	    frame.setVisible(true);
	}
	
    }

}
