package us.ixtaro.repl;

public class SwiftReplImpl {
	// the shell runs its own input loop when the class is loaded
	private static final SwiftShell shell;
	
	static {
		shell = new SwiftShell();
	}
	
	/**
	 * Runs only after the static initializer's input loop has returned.
	 */
	public static void main(String...args) {
		
	}
}
