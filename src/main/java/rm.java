import java.io.File;

/**
 * Built-in file delete command
 */
public class rm
{
  public static void main(String args[]) {
	// Only the first argument is used, and the result of delete is ignored. A directory is removed
	// only if it is empty.
	new File(args[0]).delete();
  }
}
