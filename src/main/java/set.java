/*
 * Shows, lists by wildcard, or sets system properties from its arguments, and also colours
 * 'name=value' output lines in a styled document. A standalone '=' token splits the arguments, the
 * words on each side are joined with single spaces, and the value passes through
 * CommandParser.varparse before it is stored.
 */
import java.awt.Color;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.CommandParser;
import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;
import org.cmdline.strings.PatternMatcher;
import org.cmdline.widgets.impl.StyledInterface;

/**
 * Display system properties.
 * set [property=value]
 */
public class set implements StyledInterface
{
  static LoggerInterface logger = Logger.getInstance("root.org.cmd");
  static final CommandParser vparser = new CommandParser();

  /**
   * Holds fragments of a line that no newline has ended yet, together with the document offset of
   * the first fragment.
   */
  private StringBuffer linebuf = new StringBuffer();
  private int start = 0;

  private static final StyleContext sc = new StyleContext();
  private static final Style property = sc.addStyle("property", null);
  private static final Style value = sc.addStyle("value", null);
 
  static {
	property.addAttribute(StyleConstants.Foreground, Color.blue);
	value.addAttribute(StyleConstants.Foreground, new Color(0,97,157));
  }

  public static void main(String args[]) {

	String prop = null;
	StringBuffer vbuf = null;
	Properties props = System.getProperties();

	if (args.length == 0)
		args = new String[] { "*" };

	prop = args[0];

  	// For 'set a b = c d', the '=' is at index 3, giving property 'a b' and value 'c d'; an '=' at
  	// index 1 is left to the branch below.
  	for (int i = 1; i < args.length; i++) {

	    if (! args[i].equals("="))
		continue;

	    if (i != 1) {

	    	for (int j = 1; j < i; j++)
			prop += (" " + args[j]);

	    	/*
	     	 * If the '=' is present process it and the value
		     * that follows else its just a property request.
		     */

		    vbuf = new StringBuffer(args[i+1]);

	    	for (int j = i+2; j < args.length; j++)
			vbuf.append(" ").append(args[j]);
	    }
	    
	    break;
	}

	// Reached when the property is a single word: a lone name prints its value, a name with ? or *
	// prints every matching property, and otherwise the remaining words after an optional '=' form
	// the value.
	if(prop.equals(args[0])) {
		if (args.length == 1) {
		    if ((args[0].indexOf("?") > -1) || (args[0].indexOf("*") > -1)) {
		    	Enumeration t = System.getProperties().propertyNames();

			while (t.hasMoreElements()) {
		           String aprop = (String)t.nextElement();	
			   if (PatternMatcher.match(args[0], aprop))
		    		System.out.println(aprop + "=" + System.getProperty(aprop));	
			}
			return;
		}
			System.out.println(args[0] + "=" + System.getProperty(args[0]));	
			return;
		}
		
		int idx = 1;

	 	 if (args[idx].equals("=")) 
			idx++;

		 vbuf = new StringBuffer(args[idx++]);

	 	for (int i = idx; i < args.length; i++)
			vbuf.append(" ").append(args[i]);
	}

	props.put(prop, CommandParser.varparse(vbuf.toString(), null, null));
	System.setProperties(props);
  }

  public String getStyleName() {
	return(null);
  }

  public boolean style(String text, DefaultStyledDocument doc, int start) {

	if (! text.endsWith("\n")) {
		if (linebuf.length() == 0)
			this.start = start;

		linebuf.append(text);
		return(true);
	}

	if (linebuf.length() != 0) {
		start = this.start;
		text = linebuf.append(text).toString();
		linebuf.setLength(0);
	}

	 // Set property value pair styles
	 int idx = text.indexOf("="); 

	 // Colours the text up to the '=' as property and everything after it, newline included, as
	 // value; 'a=bc\n' at offset 10 colours one char at 10 and three chars from 12.
	 doc.setCharacterAttributes(start, idx, property, false);
	 doc.setCharacterAttributes(start+idx+1, text.length() - (idx+1), value, false);

	return(true);
  }
}
