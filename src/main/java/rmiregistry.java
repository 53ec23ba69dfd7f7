/*
 * Starts an RMI registry inside this JVM on the port given as the first argument, or 1099, after
 * installing an RMISecurityManager if none is set.
 */
import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Command to start java RMI registry
 */
public class rmiregistry
{
  public static void main(String[] args) {

	int  port = Registry.REGISTRY_PORT;

	try {
		if (args.length != 0)
			port = (int)Long.parseLong(args[0]);
	}
	catch (NumberFormatException nfex) {
		// An invalid number is only reported; the default port is still used.
		System.out.println("rmiregistry: invalid port number");
	}

	try {
	    if (System.getSecurityManager() == null)
	       System.setSecurityManager(new RMISecurityManager());
	    LocateRegistry.createRegistry(port);
	    } 
	    catch (Exception e) {
		System.out.println("Error creating rmiregistry!" + e );
		e.printStackTrace();
	    }
 	}
}
