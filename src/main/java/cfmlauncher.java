import org.cmdline.exec.ExecutableInterface;
import org.cmdline.exec.RuntimeExecutable;

///////////////////////////////////////////////////////////////////////////
//			 CFM Binary Console Launcher
//
// cfmlauncher
//
// Usage:
//
// cfmlauncher cfm_binary [parms]
//
// where:
//	cfm_binary  specifies the filespec of the binary to launch.
// 	[parms]		specifies the parms to pass to the binary launched
//		Parms may or may not be required, depending upon the needs
//		of the launched binary.
//
public class cfmlauncher
{
	///////////////////////////////////////////////////////////////////////
	// main entry point for the class
	// 
	public static void main( String[] args )
	{
		// The cfmlauncher system property can override the launcher path; every argument,
		// including the binary itself, is passed through unchanged.
		String cfmlaunchapp = System.getProperty("cfmlauncher", "/System/Library/Frameworks/Carbon.framework/Versions/Current/Support/LaunchCFMApp");
		ExecutableInterface launch = new RuntimeExecutable(cfmlaunchapp);
		
		launch.exec(args);
	}
}
