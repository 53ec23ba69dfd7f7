package us.ixtaro.cmdline.cmds;

/**
 * Figure out what to do for a specified Java command. This determines what's
 * built into the current JDK and what is populated by
 * the hardware/OS vendor's version of the JDK.
 * 
 */
public class JavaCmd {
    public static void main(String[] args) {
        // Checks the running JDK's bin directory first, then the installed JDK on macOS. Prints a
        // message only when neither has the command. args[0] is required.
        if ( JavaCmdAvailability.isEmbedded(args[0])) {
            ;
        } else {
            if ( JavaCmdAvailability.isInstalled(args[0])) {
                ;
            } else {
                System.out.println(new StringBuilder()
                    .append("JavaCmd: command ").append(args[0])
                    .append(" is not available").toString());
            } 
        } 
    }
}
