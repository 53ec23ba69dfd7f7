import java.net.InetAddress;
import java.net.UnknownHostException;

/**
This class should be called with:
0 parms - causes display of hostname and IP address of
		the current host (or returns unknown host).
1 string parm - returns the IP address or if number passed in,
	the hostname from the IP address
**/

public class host
{
	public static void main( String[] args )
	{
		String name = "Unknown host";
		String addr = "X.X.X.X";
		if ( args.length == 0 ) try {
			InetAddress inetaddr = InetAddress.getLocalHost();
			addr = inetaddr.getHostAddress();
			name = inetaddr.getHostName();
			System.out.println(new StringBuilder("host: Host is ").append(name).append(" IP address is ").append(addr).toString());
		} catch ( UnknownHostException uhe ) {
			System.out.println("Unknown host");
		} else for (int i = 0; i < args.length; i++) System.out.println(new StringBuilder("host: Host is ").append(args[i]).append(" IP address is ").append(lookup(args[i])).toString());
	}
	public static String lookup(String host)
	{
		InetAddress thisComputer;
		byte[] address;

		// get the bytes of the IP address
		try {
			thisComputer = InetAddress.getByName(host);
			address = thisComputer.getAddress();
		} catch (UnknownHostException e) {
			// A failed lookup is reported in the returned text rather than thrown.
			return new StringBuilder("Cannot find host ").append(host).toString();
		}
  		
	    // A name is resolved to dotted form; an argument of only digits and dots is treated as an
	    // address and reverse-resolved.
	    if (isHostname(host)) {
  	       String dottedQuad = "";
  	       for (int i = 0; i < address.length;i++){
   	          // Java bytes are signed, so 0xC0 reads as -64; adding 256 gives 192.
   	          int unsignedByte = address[i] < 0 ? address[i] + 256 : address[i];
  	          dottedQuad += unsignedByte;
  	          if (i != address.length - 1) dottedQuad += ".";
  	       }
  	       return dottedQuad;
  	    } else
  	       // if not get the host name for this IP
  	       return thisComputer.getHostName();
  }

	/**
	 * An empty string counts as an address; an IPv6 literal contains colons, so it counts as a
	 * name.
	 */
	private static boolean isHostname(String host)
	{
		char[] ca = host.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			// if we see a character that is neither a digit nor a dot, it is a host name
			if ( !Character.isDigit(ca[i]) && ca[i] != '.' ) return true;
		}
		return false;
	}
}
