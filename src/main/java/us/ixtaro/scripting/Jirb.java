/*
 * Starts a JRuby runtime running IRB, with the Readline module's readline replaced by a Java
 * method that prints the prompt and reads from standard input. Before IRB starts, the runtime gets
 * a Ruby class HP with methods hp and hpQ. Each joins its arguments into one command line and runs
 * it through CommandShell. It passes one output object as both output and error, then returns that
 * object's getOutput. A Jirb instance also holds text styles and a style method that colors IRB
 * prompt lines in a styled document. Partial fragments are buffered between calls.
 */
package us.ixtaro.scripting;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.cmdline.CommandLine;
import org.cmdline.common.Configuration;
import org.cmdline.widgets.ConsoleInterface;
import org.jruby.Ruby;
import org.jruby.RubyInstanceConfig;
import org.jruby.RubyModule;
import org.jruby.RubyString;
import org.jruby.internal.runtime.methods.DynamicMethod;
import org.jruby.internal.runtime.methods.JavaMethod;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

public class Jirb {
	/**
	 * Source of every line handed back to IRB through the replaced readline.
	 */
	BufferedReader rdr = new BufferedReader(new InputStreamReader(System.in));
	/**
	 * Holds text fragments that do not yet end in a newline. start records the document offset of
	 * the first of them.
	 */
	private StringBuilder linebuf = new StringBuilder();
	private int start = 0;
	
	/**
	 * The constructor sets the color of this style and fills in the other three.
	 */
	public MutableAttributeSet promptStyle = new SimpleAttributeSet();
	public MutableAttributeSet inputStyle;
	public MutableAttributeSet outputStyle;
	public MutableAttributeSet resultStyle;
	
	public static void main(final String[] args) {
		ConsoleInterface console = CommandLine.getConsole();
		final Jirb jirb = new Jirb();
		// Code that resolves classes through the context class loader then uses the loader that
		// loaded Jirb.
		Thread.currentThread().setContextClassLoader(jirb.getClass().getClassLoader());
		// An anonymous subclass whose initializer sets the runtime's input to the console's input.
		// Output and errors go to System.out, and ARGV is set to this program's arguments.
		RubyInstanceConfig config = new RubyInstanceConfig() {
			{
				setInput(console.getIn());
				setOutput(System.out);
				setError(System.out);
				setArgv(args);
			}
		};
		Ruby runtime = Ruby.newInstance(config);
		// JLine's own terminal (raw mode) would keep the console's lines from ending
		System.getProperties().putIfAbsent("jline.terminal", "none");
		// Must run before IRB starts so that IRB's calls to readline reach the Java method.
		hookIntoRuntime(runtime, jirb);

		// HP is defined only when the runtime does not already have it.
		if (runtime.getClass("HP") == null) {
			
			runtime.evalScriptlet("class HP\n"
					+ "require 'java'\n"
					+ "def hp(*cmd)\n"
					+ "  _ps = org.cmdline.cmdIO.ArrayCmdOut.getInstance()\n"
					+ "  org.cmdline.psuedoGestalt.CommandShell.new.command(cmd.join(\" \"),true,_ps,_ps);\n"
					+ "  _result = _ps.getOutput()\n"
					+ "end\n"
					+ "\n"
					+ "def hpQ(*cmd)\n"
					+ "  _ps = org.cmdline.cmdIO.QueueCmdOut.getInstance()\n"
					+ "  org.cmdline.psuedoGestalt.CommandShell.new.command(cmd.join(\" \"),true,_ps,_ps);\n"
					+ "  _result = _ps.getOutput()\n"
					+ "end\n"
					+ "end");
		}
		// The options are pushed onto ARGV before irb is required so that IRB parses them:
		// readline input, the inf-ruby prompt, p-style inspection and no colors. IRB.start then
		// runs the loop.
		runtime.evalScriptlet("ARGV << '--readline' << '--prompt' << 'inf-ruby' << '--inspect' << 'p' << '--nocolorize';"
				+ "require 'irb'; "
				+ "require 'irb/completion';"
				+ "IRB.start");
	}
	
	public Jirb() {
		StyleConstants.setForeground(promptStyle, new Color(164,0,0));
		
		inputStyle = new SimpleAttributeSet();
		StyleConstants.setForeground(inputStyle, new Color(32,74,135));
		
		outputStyle = new SimpleAttributeSet();
    	StyleConstants.setForeground(outputStyle, Color.darkGray);

    	resultStyle = new SimpleAttributeSet();
    	StyleConstants.setItalic(resultStyle, true);
    	StyleConstants.setForeground(resultStyle, new Color(32,74,135));
	}
	
	public static void hookIntoRuntime(Ruby runtime, final Jirb jirb) {
		//make JRuby aware of existence of the readline.rb module
		runtime.getLoadService().require("readline");

		//obtain a reference to the Readline module
		RubyModule readlineM = runtime.getModule("Readline");

		// Called with the prompt as arg0; the second argument is not used. A null line, at end of
		// input or on a read error, is returned as Ruby nil.
		DynamicMethod readlineMethod = new JavaMethod.JavaMethodTwo(readlineM, Visibility.PUBLIC) {
			public IRubyObject call(ThreadContext context, IRubyObject self, RubyModule clazz, String name, IRubyObject arg0,IRubyObject arg1) {
				String line = jirb.readLine(arg0.toString());
				if (line != null) {
					return RubyString.newUnicodeString(runtime, line);
				}
				return runtime.getNil();
			}
		};	
		// Registered on both the module and its singleton class, so Readline.readline and calls
		// from code that includes Readline both reach it.
		readlineM.addMethod("readline", readlineMethod);
		readlineM.getSingletonClass().addMethod("readline", readlineMethod);
	}
	
	
	private String readLine(String prompt) {
		// The prompt is trimmed and printed without a newline, so the typed input follows it on
		// the same line.
		System.out.print(prompt.trim());
		try {
			return rdr.readLine();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return null;
	}
	
	public String getStyleName() {
		return null;
	}
	
	/**
	 * Always returns true. A fragment without a trailing newline is buffered, and its offset is
	 * kept if it is the first. The fragment that completes the line is joined to the buffer and
	 * styled from the saved offset.
	 */
	public boolean style(String text, DefaultStyledDocument doc, int start)  {
    	Configuration.getSysOut().println("style: "+text);
    	if (!text.endsWith("\n")) {
    		if (linebuf.length()==0)
    			this.start = start;
    		linebuf.append(text);
    		return true;
    	}
    	
    	if (linebuf.length()!=0) {
	    	start = this.start;
	    	text = linebuf.append(text).toString();
	    	linebuf.setLength(0);
    	}
    	
		// irb(main):001:0>
    	int idx = text.indexOf("irb(main)");
    	if (idx > -1) {
    		// Example: "irb(main):001:0> puts 1\n" at offset 10 has '>' at index 15. Characters 10
    		// to 25 get promptStyle, and the 8 characters from 26 get inputStyle. The prompt range
    		// is measured from start, not from idx.
    		doc.setCharacterAttributes(start, text.indexOf(">")+1, promptStyle, false);
    		// Input styling applies only when some text follows the '>'.
    		if (text.length() > text.indexOf('>')+1) {
    			idx = text.indexOf('>')+1;
    			doc.setCharacterAttributes(start+idx, text.length()-idx,inputStyle, false);
    		}
    	}

    	return true;
	}
}
