/*
 * Passes all arguments unchanged to /usr/sbin/sysctl, run through RuntimeExecutable.
 */
import org.cmdline.exec.ExecutableInterface;
import org.cmdline.exec.RuntimeExecutable;

/**
 * System configuration.
 */
public class sysctl
{

  public static void main(String args[]) {
	ExecutableInterface sysctl = new RuntimeExecutable("/usr/sbin/sysctl");
	sysctl.exec(args);
  }
}
