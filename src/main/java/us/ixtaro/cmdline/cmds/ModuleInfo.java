/*
 * Prints details of a Java module chosen on the command line. With -c and a class name it loads
 * that class and lists the packages of its module. Otherwise it looks up the first argument as a
 * system module name and prints its descriptor and exports, and any failure on either path has its
 * stack trace printed.
 */
package us.ixtaro.cmdline.cmds;

import java.lang.module.ModuleDescriptor;
import java.lang.module.ModuleFinder;
import java.lang.module.ModuleReference;
import java.util.Optional;
import java.util.Set;

/*
 * A sample that uses the Module APIs to describe a system module by name,
 * or the module of a class given with -c.
 */
public class ModuleInfo {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("ModuleInfo: missing or invalid arguments");
            return;
        }
        
        Module m = null;
        try {
            // Every argument is scanned for -c, so the class after the last -c decides the module;
            // a trailing -c with nothing after it throws an index exception that the outer catch
            // reports.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-c")) {
                    m = Class.forName(args[++i]).getModule();
                }
            }
            if (m == null) {
                String name = args[0];

                ModuleFinder sysFinder = ModuleFinder.ofSystem();
                Optional<ModuleReference> ref = sysFinder.find(name);

                // An unknown system module name leaves the Optional empty, so get() throws and the
                // outer catch prints it.
                ModuleDescriptor desc = ref.get().descriptor();
                System.out.println(desc);
                System.out.println("Name: " + desc.name());
                Set<ModuleDescriptor.Exports> exported = desc.exports();
                System.out.println("Exports:");
                StringBuilder sb = new StringBuilder();
                for (ModuleDescriptor.Exports export : exported) {
                    System.out.println("\t" + export.source());
                    Set<String> targets = export.targets();
                    // Only qualified exports have targets; each name is followed by a comma and
                    // the last comma becomes the closing bracket, so targets a and b print as
                    // Targets[a,b].
                    if (targets.size() > 0) {
                        sb.setLength(0);
                        sb.append("\t\tTargets[");
                        for (String target : targets) {
                            sb.append(target).append(',');
                        }
                        sb.setCharAt(sb.length() - 1, ']');
                        System.out.println(sb);
                    }
                }
            }
            else {
                displayInfo(m);    
            }
        }
        catch(Throwable tossed) {
        	tossed.printStackTrace();
        }
    }
    
    private static void displayInfo(Module m) {
        // A class loaded from the class path belongs to the unnamed module, whose getName()
        // returns null.
        System.out.println("Module: " + m.getName());
        System.out.println("");
        System.out.println("Packages:");
        Set<String> pkgs = m.getPackages();

        for (String pkg : pkgs) {
            System.out.println("\t" + pkg);
        }
    }
}
