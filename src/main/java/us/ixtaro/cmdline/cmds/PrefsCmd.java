/*
 * A command-line tool over the current user's Preferences tree: main dispatches on the first
 * argument to list, import, export, timestamp, clear, remove, port or update. Export and port
 * write XML produced by the Preferences API. Port gathers only subtrees whose node holds a "ts"
 * key and wraps them in one port element. Update reads such a file back through the inner SAX
 * handler, which replaces a node's entries only when the file's ts is later than the stored one.
 * The style method colours these console lines for a styled text view by matching their prefixes
 * and separators.
 */
package us.ixtaro.cmdline.cmds;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.widgets.impl.StyledInterface;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

/**
 * This is a sample implementation of a command line preferences management class.
 * The command allows import, export, list and partial port of user preferences.
 * 
 * NOTE: All preferences are user not system preferences
 * NOTE: Start at the root to include all preferences
 */
public class PrefsCmd implements StyledInterface {
    /**
     * One shared StyleContext holds all the named styles, and the static block below gives each
     * one its foreground colour once, when the class loads.
     */
    private static final StyleContext sc = new StyleContext();
    private static final Style nodeLabel = sc.addStyle("nodeLabel", null);
    private static final Style keyLabel = sc.addStyle("keyLabel", null);
    private static final Style equalsLabel = sc.addStyle("equalsLabel", null);
    private static final Style valueLabel = sc.addStyle("valueLabel", null);
    private static final Style msgPrefix = sc.addStyle("msgPrefix", null);
    private static final Style msgText = sc.addStyle("msgText", null);
    private static final Style useText = sc.addStyle("useText", null);
    private static final Style actionText = sc.addStyle("actionText", null);
    private static final Style modelText = sc.addStyle("modelText", null);
    static {
        nodeLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        keyLabel.addAttribute(StyleConstants.Foreground, new Color(0x880088));
        equalsLabel.addAttribute(StyleConstants.Foreground, Color.darkGray);
        valueLabel.addAttribute(StyleConstants.Foreground, new Color(0x009933));
        msgPrefix.addAttribute(StyleConstants.Foreground, Color.red);
        msgText.addAttribute(StyleConstants.Foreground, Color.blue);
        useText.addAttribute(StyleConstants.Foreground, Color.decode("#18632c"));
        actionText.addAttribute(StyleConstants.Foreground, Color.decode("#461863"));
        modelText.addAttribute(StyleConstants.Foreground, Color.decode("#de5094"));
    }
    
    private static final String INDENT = "  ";
    /**
     * Values longer than this are cut when listed, so an 80-character value prints only its first
     * 50 characters.
     */
    private static final int MAX_VALUE_LEN = 50; // limit long print values
    
    /**
     * Main entry point. Runs the action named by the first argument.
     * @param args action followed by its optional arguments
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            usage();
            return;
        }
        
        String action = args[0];
        Path path = null;
        
        try {
            
            if (action.equals("list")) {
                // The recursive listing starts at the user root with no indent.
                print("", Preferences.userRoot());
                return;
            }
            
            // all actions from this point use the user root
            Preferences user = Preferences.userRoot();
            /*
             * IMPORT all user (not system) preferences from XML file
             * Can force an import by clearing current settings after test for none
             */
            if (action.equals("import") || action.equals("importf")) {
                // Keys and child names are read before anything changes, and the child array is
                // reused below to remove each child node.
                String[] keys = user.keys();
                String[] children = user.childrenNames();
                
                boolean nonempty = keys.length > 0 || children.length > 0;
                // Plain import refuses to run over existing preferences; importf skips this guard
                // and goes on to wipe the root.
                if (nonempty && action.equals("import")){
                    System.out.println("PrefsCmd: ERROR - Current user preferences are not empty. Use importf to force import replacing ALL existing");
                    return;
                }
                if (args.length > 1) {
                    path = Paths.get(args[1]);
                }
                else {
                    path = Application.getApplication().getFolder(DataTypes.DOCUMENTS).resolve("userprefs.xml");
                }
                // The file is opened before the existing preferences are cleared, so a missing
                // file throws here and leaves the current settings untouched.
                InputStream in = Files.newInputStream(path);
                // Force import by clearing existing preferences, child nodes too
                user.clear();
                for (String child : children) {
                    user.node(child).removeNode();
                }
                // Flushing writes the emptied root to the backing store before the imported tree
                // is merged in.
                user.flush();
                Preferences.importPreferences(in);
                System.out.println("PrefsCmd: preferences import from " + path + " complete.");
                return;
            }
            
            /*
             * EXPORT all user - not system - preferences to an XML file.
             */
            if (action.equals("export") || action.equals("exportf")) {
                if (args.length > 1) {
                    path = Paths.get(args[1]);
                }
                else {
                    path = Application.getApplication().getFolder(DataTypes.DOCUMENTS).resolve("userprefs.xml");
                }
                // Plain export refuses to touch an existing file; exportf reaches the open below,
                // whose TRUNCATE_EXISTING option overwrites the file from the start.
                if (Files.exists(path) && action.equals("export")) {
                    System.out.println("PrefsCmd: ERROR - export file " + path + " already exists. Use exportf to force overwrite");
                    return;
                }
                user.exportSubtree(Files.newOutputStream(path, StandardOpenOption.CREATE,StandardOpenOption.WRITE,StandardOpenOption.TRUNCATE_EXISTING));
                System.out.println("PrefsCmd: preferences export to " + path + " complete.");
                return;
            }
            
            /*
             * Mark a node portable
             */
            if (action.equals("tstamp")) {
                if (args.length > 1 && user.nodeExists(args[1])) {
                    // The stored value is LocalDateTime's ISO text, the same form
                    // LocalDateTime.parse reads back during update, so the mark can be compared
                    // later.
                    user.node(args[1]).put("ts", LocalDateTime.now().toString());
                    user.flush();
                    return;
                }
                System.out.println("PrefsCmd: missing or invalid node for tstamp");
                return;
            }
            
            /*
             * Remove all entries from node
             */
            if (action.equals("clear")) {
                if (args.length > 1 && user.nodeExists(args[1])) {
                    // Clear removes the node's own keys but keeps the node and its children.
                    user.node(args[1]).clear();
                    user.flush();
                    return;
                }
                System.out.println("PrefsCmd: missing or invalid node for clear");
                return;
            }
            
            if (action.equals("remove")) {
                // Two arguments remove a whole node, and three remove one key from that node. In
                // the three-argument case a missing node is skipped without a message.
                if (args.length == 2) {
                    if (user.nodeExists(args[1])) {
                        user.node(args[1]).removeNode();
                        System.out.println("PrefsCmd: removed node " + args[1]);
                        return;
                    }
                    System.out.println("PrefsCmd: no such node as " + args[1]);
                    return;
                }
                if (args.length == 3) {
                    if (user.nodeExists(args[1])) {
                        user.node(args[1]).remove(args[2]);
                        System.out.println("PrefsCmd: removed " + args[2] + " from " + args[1]);
                    }
                    return;
                }
                System.out.println("PrefsCmd: Invalid or missing arguments for remove");
                return;
            }
            
            /*
             * Write an XML file of all preferences nodes marked with a timestamp key ( ts )
             * This will allow partial ports to interested systems
             * This implementation can only handle one level of node preferences
             */
            if (action.equals("port")) {
                if (args.length > 1) {
                    path = Paths.get(args[1]);
                }
                else {
                    path = Application.getApplication().getFolder(DataTypes.DOCUMENTS).resolve("userprefs.port.xml");
                }
                OutputStream os = Files.newOutputStream(path);
                PrintWriter writer = new PrintWriter(os);
                // The exported XML is collected in memory through this output object instead of
                // going straight to the file, so its lines can be filtered first.
                ArrayCmdOut aco = new ArrayCmdOut();
                port(aco, Preferences.userRoot());
                // Add XML tag after trivial transform and filtering preferences xml
                List<String> xml = aco.getOutput().stream()
                    .filter(line -> !line.startsWith("<?xml") && !line.startsWith("<!DOCTYPE"))
                    .collect(Collectors.toList());
                
                writer.println("<port>");
                xml.stream().forEachOrdered(writer::println);
                writer.println("</port>");
                writer.flush();
                os.close();
                return;
            }
            
            /*
             * Read an XML file of nodes with timestamps and update prefs if xml node
             * time stamp is more recent than in prefs.
             * This implementation can only handle one level of node preferences
             */
            if (action.equals("update")) {
                if (args.length > 1) {
                    path = Paths.get(args[1]);
                }
                else {
                    path = Application.getApplication().getFolder(DataTypes.DOCUMENTS).resolve("userprefs.port.xml");
                }
                // The private constructor lets static main create the inner parser, which needs an
                // enclosing PrefsCmd instance. All parsing happens inside these constructors.
                new PrefsCmd(path);
                return;
            }
            
            System.out.println("PrefsCmd: Unknown action " + action);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Constructor not used in command line version. Use static main entry point.
     */
    public PrefsCmd() { }
    
    /**
     * Constructor used for updating preferences
     * @param path file path of XML data
     */
    private PrefsCmd(Path path) {
        new PrefsParser(path);
    }
    
    /**
     * Export nodes in XML format to a stream
     * @param os output stream receiver
     * @param node root of nodes to port
     */
    @SuppressWarnings("UseSpecificCatch")
    private static void port(OutputStream os, Preferences node) {
        // The walk is depth first. The first node found with a "ts" key is exported with its whole
        // subtree, and its children are not searched further because exportSubtree already
        // includes them. Nodes without the key are only descended into. An exception is printed
        // and stops only the call that raised it.
        try {
            String[] keys = node.keys();
            if (keys.length > 0) {
                for (String key : keys) {
                    // export the node preferences if the time stamp key is present
                    if (key.equals("ts")) {
                        System.out.println("PrefsCmd: " + node.absolutePath() + " is portable");
                        node.exportSubtree(os);
                        return;
                    }
                }
            }
            String[] children = node.childrenNames();
            if (children.length > 0) {
                for (String child : children) {
                    port(os, node.node(child));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Print preferences tree to the console
     * @param leading prefix sent to print - used for indent
     * @param node recursive root
     */
    @SuppressWarnings("UseSpecificCatch")
    private static void print(String leading, Preferences node) {
        try {
            // Keys are printed before child names. Each child name appears at the current indent
            // and its contents two spaces deeper, so a child app holding key x prints "app" and
            // then "  x=...".
            String[] keys = node.keys();
            if (keys.length > 0) {
                for (String key : keys) {
                    String value = node.get(key, "");
                    if (value.length() > MAX_VALUE_LEN) {
                        value = value.substring(0,MAX_VALUE_LEN);
                    }
                    System.out.println(leading + key + "=" + value);
                }
            }

            String[] children = node.childrenNames();
            if (children.length > 0) {
                for (String child : children) {
                    System.out.println(leading + child);
                    if (node.nodeExists(child)) {
                        print(leading + INDENT, node.node(child));
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Syntax help
     */
    private static void usage() {
        System.out.println("PrefsCmd: Usage: (all preferences are user not system)");
        System.out.println("");
        System.out.println("\tprefs action [filepath]");
        System.out.println("");
        System.out.println("\timport(f) [path]\t- import preferences from file. forced importf if existing preferences");
        System.out.println("\texport(f) [path]\t- export preferences to file. forced exportf if existing file");
        System.out.println("\tlist\t\t- list user preferences");
        System.out.println("\ttstamp node\t- time stamp mark node as portable. can also do this from code");
        System.out.println("\tremove node\t- or delete named - node -. Preferences removeNode() not remove(String key)");
        System.out.println("\tclear node\t\t- leave empty node");
        System.out.println("\tport [path]\t\t- write timestamped nodes to xml file");
        System.out.println("\tupdate [path]\t- update nodes with older or missing timestamps");
        System.out.println("");
        // The default paths shown are resolved the same way as in main, from the application's
        // documents folder.
        System.out.println("\tdefault import/export [path] " + Application.getApplication().getFolder(DataTypes.DOCUMENTS).resolve("userprefs.xml"));
        System.out.println("\tdefault port [path] " + Application.getApplication().getFolder(DataTypes.DOCUMENTS).resolve("userprefs.port.xml"));
        System.out.println("");
        System.out.println("\tNOTE: Only single node preference paths supported for port/update.");
    }

    /**
     * Utility SAX parser extends default handler and performs application logic of
     * checking and updating times of prefs and xml data
     */
    class PrefsParser extends DefaultHandler {
        /**
         * State is kept across SAX callbacks: currentNode and entries describe the most recent
         * node element, and endElement acts on them when that element closes.
         */
        String currentNode = null; // no root level port
        HashMap<String, String> entries = new HashMap<>();
        InputStream is = null;
        
        public PrefsParser(Path path) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // do not resolve external entities or DTDs from the input file
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser saxParser = factory.newSAXParser();
                if (is == null)
                    is = Files.newInputStream(path);
                saxParser.parse(new InputSource(is), this);
                is.close();
            }
            catch (SAXException e) {
                e.printStackTrace();
            } 
            catch (IOException ioex) {
                ioex.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            catch(Throwable tossed) {
                tossed.printStackTrace();
            }
        }
        
        @Override
        public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException {
            if (qualifiedName.equals("node")) {
                // In the Preferences XML format a node element carries its name, and an entry
                // carries its key and then its value; both are read by attribute position. Only
                // the node's own name is kept, not its path, so it is later resolved directly
                // under the user root. A fresh map for each node drops the previous node's
                // entries.
                currentNode = atts.getValue(0); // node name
                entries = new HashMap<>();
            }
            else if (qualifiedName.equals("entry")) {
                entries.put(atts.getValue(0), atts.getValue(1));
            }
        }
        
        @Override
        public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
            if (qualifiedName.equals("node")) {
                String ts = entries.get("ts");
                if (ts != null) {
                    // The incoming ts must be in LocalDateTime's ISO form, as tstamp writes it.
                    // node() creates the stored node if it is absent, and a stored node without ts
                    // falls back to the fixed default stamp, so any later incoming stamp wins.
                    LocalDateTime dtNew = LocalDateTime.parse(ts);
                    Preferences oldNode = Preferences.userRoot().node(currentNode);
                    System.out.println("PrefsCmd: checking node " + currentNode);
                    LocalDateTime dtOld = LocalDateTime.parse(oldNode.get("ts", "2000-01-01T00:00:00.0"));

                    // Only a strictly newer stamp updates the node. Suppose the stored node has
                    // ts, a and b and the file has ts, a and c: ts, a and c are put, then b is
                    // removed, so the node ends up matching the file's entries.
                    if (dtNew.compareTo(dtOld) > 0) {
                        try {
                            Set<String> keys = entries.keySet();
                            for (String key : keys) {
                                System.out.println("PrefsCmd: " + currentNode + " updating entry " + key + " to " + entries.get(key));
                                oldNode.put(key, entries.get(key));
                            }
                            String[] oldKeys = oldNode.keys();
                            for (String oldKey : oldKeys) {
                                if (keys.contains(oldKey)) {
                                    continue;
                                }
                                oldNode.remove(oldKey);
                                System.out.println("PrefsCmd: removing eliminated entry " + oldKey);
                            }
                            oldNode.flush();
                        }
                        catch (BackingStoreException bse) {
                            bse.printStackTrace();
                        }
                    }
                    else {
                        System.out.println("PrefsCmd: " + currentNode + " not due for update");
                    }
                }
                else {
                    System.out.println("PrefsCmd: " + currentNode + " not time stamped for update");
                }
            }
        }
    }
    
    /**
     * Colorize for GUI - not functional in CLI
     */
    @Override
    public String getStyleName() { return null; }
    
    @Override
    public boolean style(String text, DefaultStyledDocument doc, int start) {
        int c, idx;
        if (text.startsWith("PrefsCmd:")) {
            // 9 is the length of "PrefsCmd:", which gets the prefix colour; the rest of the line
            // gets the message colour.
            doc.setCharacterAttributes(start, 9, msgPrefix, false);
            doc.setCharacterAttributes(start + 9, text.length() - 9, msgText, false);
            return true;
        }
        // report key values
        idx = text.indexOf("=");
        if (idx > -1) {
            // count offset of possible indent
            for(c = 0; text.charAt(c) == ' '; ++c)
                ;
            doc.setCharacterAttributes(start + c, idx - c, keyLabel, false);
            doc.setCharacterAttributes(start + idx, 1, equalsLabel, false);
            doc.setCharacterAttributes(start + idx + 1, text.length() - idx - 1, valueLabel, false);
            return true;
        }
        // usage readout for option switches
        idx = text.indexOf("-");
        // Only lines without '=' reach this point. For usage lines, the text before the first dash
        // gets the action colour and the text from the dash on gets the use colour.
        if (idx > -1) {
            doc.setCharacterAttributes(start + idx, text.length() - idx, useText, false);
            doc.setCharacterAttributes(start, idx, actionText, false);
            return true;
        }
        // part of the use syntax model match
        idx = text.indexOf("prefs action [filepath]");
        // The syntax model line has neither '=' nor '-', so it falls through to this match.
        if (idx > -1) {
            doc.setCharacterAttributes(start, text.length(), modelText, false);
            return true;
        }
        // application notes
        idx = text.indexOf("NOTE:");
        if (idx > -1) {
            doc.setCharacterAttributes(start, 5, msgPrefix, false);
            doc.setCharacterAttributes(start + 5, text.length() - 5, msgText, false);
            return true;
        }
        doc.setCharacterAttributes(start, text.length(),nodeLabel, false);
        return true;
    }
}
