/*
 * With no arguments, prints the installed security Policy object; in every case, it then prints
 * the permissions that policy grants a code source. The policy is fetched inside doPrivileged, and
 * the code source uses the URL in the first argument or a null location.
 */
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;

/**
 * Built-in command for dumping the JVM
 * current policy and/or codebase permission(s).
 */
public class policy
{

  public static void main(String[] args) {
    Policy p = (Policy) AccessController.doPrivileged
       (new PrivilegedAction() {
               public Object run() {
                   return Policy.getPolicy();
       }});


   try {
	if  (args.length == 0)
            System.out.println(p);

	if (args.length > 0)
	    System.out.println(p.getPermissions(new CodeSource(new URL(args[0]), (Certificate[])null)));
	else
	    System.out.println(p.getPermissions(new CodeSource(null, (Certificate[])null)));
    }
    catch (MalformedURLException mue) {
	mue.printStackTrace();
    }
  }
}
