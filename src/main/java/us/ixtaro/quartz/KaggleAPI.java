/*
 * Lists open competitions from a command-line client and colours that listing in a styled
 * document. main returns quietly unless the file named by alias.kaggle.cmd exists and the local
 * host address is not 127.0.0.1. Then each -c argument prints a header, runs the alias.kaggle
 * command with competitions list, and prints the name and end date of qualifying rows. style()
 * recognises the same three kinds of printed line, separator, title and name plus date, and picks
 * a colour from the days left. The Style objects and the static date format are shared by every
 * instance.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.widgets.impl.StyledInterface;

public class KaggleAPI implements StyledInterface {

    /**
     * Command prefix read once at class load; main appends the subcommand to it.
     */
    private static final String kaggle = System.getProperty("alias.kaggle");

    private static final StyleContext sc = new StyleContext();
    private static final Style separatorLabel = sc.addStyle("separatorLabel", null);
    private static final Style headerLabel = sc.addStyle("headerLabel", null);
    private static final Style normalLabel = sc.addStyle("normalLabel", null);
    private static final Style warningLabel = sc.addStyle("warningLabel", null);
    private static final Style finalLabel = sc.addStyle("finalLabel", null);
    
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

    static {
        // Separators get red text, the title blue bold 14-point on yellow, and dates a green,
        // yellow or red background by urgency.
        separatorLabel.addAttribute(StyleConstants.Foreground, Color.red);
        headerLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        headerLabel.addAttribute(StyleConstants.Background, Color.yellow);
        StyleConstants.setBold(headerLabel, true);
        StyleConstants.setFontSize(headerLabel, 14);
        
        normalLabel.addAttribute(StyleConstants.Background, Color.green);
        warningLabel.addAttribute(StyleConstants.Background, Color.yellow);
        finalLabel.addAttribute(StyleConstants.Background, Color.red);
    }

    public static void main(String[] args) {
        int idx = 0;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd"); // this run's own: style() parses with the static one
        File kaggle_cmd = new File(System.getProperty("alias.kaggle.cmd", "nosuch"));
        // With no property the path nosuch is checked, so main does nothing unless the property
        // names an existing file.
        if (!kaggle_cmd.exists()) return;
        if (!isNetwork()) return;

        while (idx < args.length) {
            if (args[idx].equals("-c")) {

                // Competitions

                System.out.println("*------------------------------------------------------------------------*");
                System.out.println("Kaggle Competitions");
                System.out.println("*------------------------------------------------------------------------*");
                
                CommandShell cmdShell = new CommandShell();
                ArrayCmdOut out = null;
                try {
                    out = new ArrayCmdOut();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }

                StringBuilder cmd = new StringBuilder(kaggle).append(" competitions list");
                cmdShell.command(cmd.toString(), true, out, out);
                for (String line : out.getOutput()) {
                    // Columns are split on runs of whitespace, so parts[1] is the end date only
                    // when the first column has no spaces.
                    String[] parts = line.split("\\s+");
                    // Only rows whose last column is the text True are listed.
                    if (parts[parts.length - 1].equals("True")) {
                     try {
                        Date finish = fmt.parse(parts[1]);
                        Date today = new Date();
                        // DAYS.convert truncates toward zero: an end date of today parses as
                        // midnight, a few hours back, which converts to 0, so the row is still
                        // listed; only dates a full day or more past are skipped.
                        long daysBetween = 
                              TimeUnit.DAYS.convert(finish.getTime() - today.getTime(), TimeUnit.MILLISECONDS);
                        if (daysBetween < 0) continue; // skip competitions that have already ended
                    } catch (ParseException pex) {
                        pex.printStackTrace();
                        continue;
                    }
                        System.out.println(new StringBuilder(parts[0]).append(" ").append(parts[1]));
                    }
                }
                System.out.println("*------------------------------------------------------------------------*");
            }
            idx++;
        }
    }
    
    private static boolean isNetwork() {
     try {
        return !("127.0.0.1".equals((InetAddress.getLocalHost()).getHostAddress().toString()));
     } catch (Exception ex) {
                return false;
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
        // nothing to style for null text
        if (text == null) return true;
        // Separator lines printed by main are coloured over their whole length.
        if (text.startsWith("*--")) {
            doc.setCharacterAttributes(start, text.length(), separatorLabel, false);
            return true;
        }
        if (text.startsWith("Kaggle")) {
            // 19 is the length of the title Kaggle Competitions that main prints, so exactly that
            // text gets the header style.
            doc.setCharacterAttributes(start, 19, headerLabel, false);
            return true;
        }
        // Listing lines are a name, a space, then a 10-character yyyy-MM-dd date; with no space
        // idx is -1 and the slice starts at index 0.
        int idx = text.indexOf(" ");
        try {
            String d = text.substring(idx + 1, idx + 1 + 10);
            // This shape check leaves lines without a date in that spot unstyled before parsing,
            // and lines too short for the slice throw from substring and are caught below.
            if (d.charAt(4) != '-') return true;
            if (d.charAt(7) != '-') return true;
         Date finish = fmt.parse(d);
         Date today = new Date();
                long daysBetween = 
                  TimeUnit.DAYS.convert(finish.getTime() - today.getTime(), TimeUnit.MILLISECONDS);
                // Example: an end date 10 days away falls in 8 to 14 and gets the yellow warning,
                // 3 days or a truncated 0 gets red, and 20 days gets green.
                if (daysBetween <= 14 && daysBetween > 7) {
                    doc.setCharacterAttributes(start + idx + 1, 10, warningLabel, false);
                } else if (daysBetween <= 7) {
                    doc.setCharacterAttributes(start + idx + 1, 10, finalLabel, false);
                } else {
                    doc.setCharacterAttributes(start + idx + 1, 10, normalLabel, false);
                }
        } catch (ParseException pex) {
            
        } catch (Throwable tossed) {
            
        }
        // Every path returns true, including parse failures and any Throwable, which are
        // swallowed.
        return true;
    }
}
