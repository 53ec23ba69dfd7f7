import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

public class reglist
{
  public static void main(String[] args) {

	String url;
	int  port = Registry.REGISTRY_PORT;

	if (args.length == 0) {
		String app = System.getProperty("app", "CammandWrap.app");

		// With no arguments, the port comes from 'rmisport' when the 'app' property is
		// ServerWrap.app, and otherwise from 'rmicport'; each defaults to 1099.
		if (app.equals("ServerWrap.app"))
        		port = (int)Long.parseLong(System.getProperty("rmisport", "1099"));
		else
        		port = (int)Long.parseLong(System.getProperty("rmicport", "1099"));

        	url = new StringBuffer("rmi://").append(getHost()).append(":")
                    .append(new Integer(port).toString()).toString();
	}
	else {

		url = "rmi://" + args[0];

		if (args.length > 1) {
			try {
				// The port is parsed only to validate it: the URL keeps the text as typed, and a
				// missing port becomes 1099.
				port = (int)Long.parseLong(args[1]);
				url += (":" + args[1]);
			}
			catch (NumberFormatException nfex) {
				System.out.println("reglist: invalid port number");
		 		return;
			}
		}
		else
			url += ":1099";
	}

	try {
		System.out.println("reglist: listing " + url);
		String remotes[] = Naming.list(url);
		if (remotes.length != 0) {
			for(int i = 0; i < remotes.length; i++)
				System.out.println(remotes[i]);
		}
		else
			System.out.println("reglist: RMI registry is empty");
	}
	catch (RemoteException rex) {
		rex.printStackTrace();
	}
	catch (MalformedURLException mue) {
		mue.printStackTrace();
	}
  }


 private static String getHost() {

        String hostdef = "localhost";

 	try {
		hostdef = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException uhe) {
         	uhe.printStackTrace();
        }

        // An 'rmihost' property overrides the local host name, which falls back to localhost if it
        // cannot be resolved.
        return  System.getProperty("rmihost", hostdef);
  }
}
