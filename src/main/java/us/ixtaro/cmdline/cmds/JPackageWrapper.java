/*
 * Collects jpackage options from the command line and from @-files into a per-project node of the
 * user preferences tree, then for the run action passes the stored options to a jpackage
 * executable. args[0] names the tool looked up through ToolProvider. The remaining arguments are
 * scanned left to right in one loop that may take an optional -v, an action word, a project name
 * and option/value pairs. Options stored in earlier runs stay in the project node and are included
 * again.
 */
package us.ixtaro.cmdline.cmds;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.spi.ToolProvider;

import org.cmdline.exec.ExecutableInterface;
import org.cmdline.exec.RuntimeExecutable;

/**
 * Command line wrapper for Java jpackage tool. Allows creating a self-contained
 * run environment including all files and required jre/jdk.
 * 
 */
public class JPackageWrapper {
    private static final String PARM_PREFIX = "--";

    public static void main(String[] args) {
        // Fails with IllegalStateException when no tool with the name in args[0] is registered;
        // with no arguments at all, reading args[0] throws ArrayIndexOutOfBoundsException.
        ToolProvider jpackageTool = 
               ToolProvider.findFirst(args[0])
                   .orElseThrow(
               	       () -> new IllegalStateException(
               	       	   "can not find jpackage"));
        System.out.println(new StringBuilder()
        	.append("jpackage tool ").append(jpackageTool).toString());

        int idx = 1;
                
        // Every project is a child node under a node named after this class, so stored options
        // persist between runs.
        Preferences prefs = Preferences.userRoot().node(
            JPackageWrapper.class.getName());
        
        Preferences projectPrefs = null;
        Preferences defaultPrefs = null;
        String projectName = "defaults";
        
        String action = "run";

        boolean verbose = false;
        // Options that take no value; they are stored with the value true and later passed as bare
        // flags.
        String[] singles =
            {
            "--help", 
            "-h", 
            "--verbose",
            "--version",
            "--mac-sign",
            "--win-dir-chooser",
            "--win-menu",
            "--win-per-user-install",
            "--win-shortcut"
            };
        List<String> singleParms = Arrays.asList(singles);
        String[] required = 
        	{
        	"-name",
        	};
        List<String> requiredParms = Arrays.asList(required);
        
        String[] actions = {"run", "set", "export", "import"};
        List<String> actionList = Arrays.asList(actions);
        
        List<String> parmsFromFiles = new ArrayList<String>();
        try {
            for ( ; idx < args.length; idx++ ) {
                // An argument such as @opts.txt queues every line of that file; the lines are
                // stored only after the loop, so they replace command-line options with the same
                // key.
                if ( args[idx].charAt(0) == '@' ) {
                    Path p = 
                	Paths.get(args[idx].substring(1)); // skip over the '@'
                    parmsFromFiles.addAll(
                	Files.readAllLines(p));
                    continue; // the file's options are stored after the arguments
                } 
                if ( args[idx].equals("-v")) {
                    verbose = true;
                    idx++;
                    if ( (idx + 1) == args.length ) { 
                	    System.out.println(
                		    "JPackageWrapper: missing project " +  
                		    "name argument");
                    } 
                } 
                if ( idx < args.length && actionList.contains(args[idx])) {
                    action = args[idx];
                    idx++;
                } else {  // ought to be a parameter to jpackage here
                    if ( idx < args.length && args[idx].startsWith(PARM_PREFIX)) {
                        ;
                    }
                }
                // Only the first pass can take a project name, because projectPrefs is set at the
                // end of each pass. A leading word that is neither an action nor an option names
                // the project; otherwise the node called defaults is used.
                if (projectPrefs == null && idx < args.length
                    && ! args[idx].startsWith("-")) {
                    // get name of new project or edit existing, else the defaults
                    projectName = args[idx];
                    idx++;
                    boolean existing = 
                        prefs.nodeExists(projectName);
                    if ( ! existing ) {
                        if ( verbose ) {
                    	    System.out.println(new StringBuilder()
                    	        .append("JPackageWrapper: " + 
                    	        	"creating new empty project ")
                    	        	.append(projectName).toString());
                    	} 
                    } 
                } 
                projectPrefs = prefs.node(projectName);
                if ( projectPrefs.nodeExists("defaults")) {
                    defaultPrefs = 
                	prefs.node("defaults");
                    updateDefaults( projectPrefs, defaultPrefs);
                } 
                if ( idx == args.length ) {
                    break; // nothing after the action or project name
                } 
                // Example: --name App stores key --name with value App and moves past both
                // arguments; an option with no following argument is dropped. Each put replaces
                // any earlier value for that key.
                if ( singleParms.contains(args[idx])) {
                    projectPrefs.put(args[idx], "true"); 
                } else {
                    if ( args.length > (idx + 1)) {
                        projectPrefs.put(args[idx], args[idx + 1]);
                        idx++;
                    } 
                }
            } 
            // Covers the cases where there were no arguments after the tool name or every one was
            // an @-file, so the loop never created the node.
            if ( projectPrefs == null ) {
                projectPrefs = prefs.node(projectName);
            } 
            processParms(parmsFromFiles, projectPrefs);
            
            if ( action.equals("run")) {
                invoke(projectPrefs);
            } 
            if ( action.equals("set")) {
                
            } 
            if ( action.equals("export")) {
                
            } 
            if ( action.equals("import")) {
                
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* Use jpackage tool to build an installed version */
    private static void invoke(Preferences invokePrefs) throws BackingStoreException {

        ExecutableInterface jpackage = new RuntimeExecutable("jpackage");
        jpackage.exec(toArray(invokePrefs));
    }

    /**
     * Flattens the node into an argument list of each key followed by its value, except that a
     * value equal to true is left out, so flags such as --verbose appear alone.
     */
    private static String[] toArray(Preferences invokePrefs) throws BackingStoreException {

        List<String> parms = new ArrayList<String>();
        for ( String key : invokePrefs.keys() ) {
            parms.add(key);
            if ( ! invokePrefs.get(key, "").equals("true")) {
                parms.add(invokePrefs.get(key, ""));
            }
        }
        return parms.toArray(new String[0]);
    }

    /* Store the options of an '@' file: one a line, its value after it */
    private static void processParms(
	    List<String> parms, Preferences prefs ) {
        for ( String parm : parms ) {
            // Each line splits at its first run of whitespace into key and rest: --app-version 1.2
            // gives key --app-version and value 1.2, a one-word line gets true, and blank lines
            // are skipped.
            String[] option = parm.trim().split("\\s+", 2);
            if ( option[0].length() > 0 ) {
                prefs.put(option[0], option.length > 1 ? option[1] : "true");
            } 
        } 
    } 

    private static void updateDefaults(
        Preferences projectPrefs, 
        Preferences defaultPrefs) {

    } 

}
