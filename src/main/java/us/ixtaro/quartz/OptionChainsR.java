/*
 * Prints an option chain for one symbol by running two R scripts through RscriptEval, and colours
 * those printed lines in a styled document. main first evaluates a quantmod getQuote script and
 * keeps the last price in the static field last, then evaluates a getOptionChain script and prints
 * its rows. style() reads the contract code at the start of each row, marks its type and strike,
 * and compares the strike with last to choose itmLabel or otmLabel. It therefore depends on main
 * having set last in the same class loader.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.widgets.impl.StyledInterface;

import us.ixtaro.scripting.RscriptEval;

public class OptionChainsR implements StyledInterface {

    private static final String script1Prefix =  "library(quantmod)\nl <- getQuote('";
    private static final String script1Suffix =  "')$Last\nprint(l)";
    private static final String script2Prefix =  "library(quantmod)\nx <- getOptionChain('";
    private static final String script2Suffix =  "')\nprint(x)";
    
    /**
     * Trailing part of each row's first token: 6 characters, a one-character type, then an 8-digit
     * strike scaled by 1000.
     */
    private static final int FIXED_LEN = 15;
    
    private static final Color darkGreen = new Color(0x669966);
    private static final Color lightBlue = new Color(0xCCCCFF);
    
    private static final Color putColor = new Color(0x669933);
    private static final Color callColor = new Color(0x6633CC);
    
    private static final StyleContext sc = new StyleContext();
    private static final Style symbolLabel = sc.addStyle("symbolLabel", null);
    private static final Style textLabel = sc.addStyle("textLabel", null);
    private static final Style putLabel = sc.addStyle("putLabel", null);
    private static final Style callLabel = sc.addStyle("callLabel", null);
    private static final Style itmLabel = sc.addStyle("itmLabel", null);
    private static final Style otmLabel = sc.addStyle("otmLabel", null);
    
    static {
        symbolLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        symbolLabel.addAttribute(StyleConstants.Background, Color.yellow);
        textLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        textLabel.addAttribute(StyleConstants.Background, lightBlue);
        putLabel.addAttribute(StyleConstants.Foreground, putColor);
        callLabel.addAttribute(StyleConstants.Foreground, callColor);
        itmLabel.addAttribute(StyleConstants.Foreground, darkGreen);
        itmLabel.addAttribute(StyleConstants.Background, Color.yellow);
        otmLabel.addAttribute(StyleConstants.Foreground, Color.red);
        otmLabel.addAttribute(StyleConstants.Background, Color.yellow);
    }
    
    /**
     * Set by main and read by style(); stays 0.0 until main has run.
     */
    private static double last = 0.0;

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("OptionChainsR: missing symbol argument");
            return;
        }

        StringBuilder script = new StringBuilder(script1Prefix);
        script.append(args[0]).append(script1Suffix);
        ArrayList<String> lastResult = RscriptEval.eval(script.toString());

        // R prints a value as [1] followed by the value, so dropping the first 4 characters of the
        // last output line leaves the number, e.g. [1] 155.2 gives 155.2.
        last = Double.valueOf(lastResult.get(lastResult.size() - 1).substring(4));
        System.out.println(new StringBuilder("Last: ").append(last));
        
        script.setLength(0);
        script.append(script2Prefix);
        script.append(args[0]).append(script2Suffix);
        ArrayList<String> result = RscriptEval.eval(script.toString());
        // Output before the first line starting with $ is skipped; after that the $calls and $puts
        // section headers and the Strike column headers are dropped and every other line is
        // printed.
        boolean initial = true;
        for (String s : result) {
            if (initial) {
                if (!s.startsWith("$")) continue;
                initial = false;
            }
            if (s.startsWith("$calls")) continue;
            if (s.startsWith("$puts")) continue;
            if (s.startsWith("Strike")) continue;
            System.out.println(s);
        }
    }

    // ------------------------------------------------------------------------
    //  StyledInterface
    // ------------------------------------------------------------------------

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public boolean style(String text, DefaultStyledDocument doc, int start) {
        String[] parts = text.split(" ");
        // The Last: line printed by main is left unstyled.
        if (parts[0].startsWith("Last:")) return true;
        // Example: a first token of length 18 gives lead 3, so characters 0-2 get symbolLabel, 3-8
        // textLabel, index 9 is the type, and 10-17, say 00150000, parse to 150000 and divide to
        // 150.0.
        int lead = parts[0].length() - FIXED_LEN;
        doc.setCharacterAttributes(start, lead, symbolLabel, false);
        doc.setCharacterAttributes(start + lead, 6, textLabel, false);
        int typeIdx = lead + 6;
        String type = text.substring(typeIdx, typeIdx + 1);
        double strike = 0.0;
        // If the strike text is not a number, the row keeps only the symbol and text styling.
        try {
            strike = (Double.valueOf(text.substring(lead + 7, lead + FIXED_LEN))) / 1000;
        } catch (Throwable tossed) {
            return true;
        }
        // Any type character other than C is styled as a put.
        if (type.equals("C")) {
            doc.setCharacterAttributes(start + lead + 6, 1, callLabel, false);
            // A call gets itmLabel when last is at or above the strike, so last 155.2 against
            // strike 150.0 is itm; a put uses the reverse test, last at or below.
            if (last >= strike) {
                doc.setCharacterAttributes(start + lead + 7, 8, itmLabel, false);
            } else {
                doc.setCharacterAttributes(start + lead + 7, 8, otmLabel, false);
            }
        } else {
            doc.setCharacterAttributes(start + lead + 6, 1, putLabel, false);
            if (last <= strike) {
                doc.setCharacterAttributes(start + lead + 7, 8, itmLabel, false);
            } else {
                doc.setCharacterAttributes(start + lead + 7, 8, otmLabel, false);
            }
        }
        // Everything after the contract code gets textLabel.
        doc.setCharacterAttributes(start + lead + FIXED_LEN, text.length() - lead - FIXED_LEN, textLabel, false);
        return true;
    }
}
