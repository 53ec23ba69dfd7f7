/*
 * Runs the external man program through RuntimeExecutable, passing every argument unchanged.
 */
import org.cmdline.exec.ExecutableInterface;
import org.cmdline.exec.RuntimeExecutable;

/**
 * Manual page utility.
 */
public class man
{
  public static void main(String args[]) {
	ExecutableInterface man = new RuntimeExecutable("man");
	man.exec(args);
  }
}
