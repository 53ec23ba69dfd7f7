package org.renvatec;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import org.cmdline.CommandServer;
import org.cmdline.widgets.ConsoleInterface;

/**
    This is the interface to an instance of the Wrapper class.
    For class documentation see the implementation class.
*/

public interface Wrapper extends ActionListener {

/** 
    Compile with the given arguments.
    @param args Compile arguments.
    @param cause_error Compile error flag.
*/

public void doCompile(String[] args, boolean cause_error);

/**
    Set a boolean flag.
    @param arg Name of the flag.
    @param flag true or false
*/

public void set(String arg, boolean flag);

/**
    Return the fully qualified class name of the current file.
    @return String fully qualified class.
*/

public String getCClass();

/**
    Get the text of the current file (the one being shown)
	in the Wrapper text area.
    @return String text.
*/

public String getText();

/**
    Select a subsequence of the current file (the one being shown).
    @param start Position of first character to select.
    @param end Position of last character to select.
*/

public void textSelect(int start, int end);

/**
    Get the active ConsoleInterface.
    @return ConsoleInterface used by the Wrapper.
*/

public ConsoleInterface getConsole();

/** 
    Get the CommandServer used by the Wrapper.
*/

public CommandServer getServer();

/** Return true if the wrapper is in the state represented by flag. */

public boolean is(String flag);


/** Add a mouse listener to the wrapper. */
public void addMouseListener(MouseListener mlist);


/** Show or hide the wrapper. */

public void setVisible(boolean visible);

}
