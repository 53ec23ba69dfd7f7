///////////////////////////////////////////////////////////////////////////
//		 Just-In_Time Compiler Enabler/Disabler
//
// jit
//
// Usage:
//
// jit [parm1 ...]
//
// where:
//	-on enables the JIT compiler 
//	-off disables the JIT compiler
//
// Note: '-o' and '-f' are short forms of '-on' and '-off'. The parms are
// processed sequentially.
//
public class jit
{
	public static void main( String[] args )
	{
		for (int i = 0; i < args.length; i++) {
			// Arguments apply in order, so the last on or off flag wins; an unknown one prints a
			// message and processing continues.
			if ( args[i].equals("-off") || args[i].equals("-f") ) Compiler.disable();
			else if ( args[i].equals("-on") || args[i].equals("-o")) Compiler.enable();
			else System.out.println("jit: Missing or invalid parameter");
		}
	}
}
