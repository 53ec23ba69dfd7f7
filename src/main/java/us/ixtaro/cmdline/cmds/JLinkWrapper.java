package us.ixtaro.cmdline.cmds;

/**
 * Wrapper for jlink command line to simplify its usage. jlink can be used
 * to generate custom images that consist of a subset of the jdk modules. 
 * Those can be directly run, or packaged with other tooling for distribution.
 * 
 */
public class JLinkWrapper {
    /**
     * Ignores its arguments and returns at once.
     */
    public static void main(String[] args) {
        
    }
}
