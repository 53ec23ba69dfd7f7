/**
 * MacOS OSType Utility.
 */
public class ostype
{
  public static void main(String args[]) {

	if (args.length == 0) {
		System.out.println("ostype: No input");
		return;
	}

	try {
		// A decimal argument is shown as its four big-endian bytes in quotes, e.g. 1094861636
		// prints 'ABCD'.
		int num = Integer.parseInt(args[0]);
		print(num);
	}
	catch (NumberFormatException e) {
		// Any other argument must be exactly four bytes in the platform default charset, and is
		// packed into an int.
		if (args[0].getBytes().length != 4) {
			System.out.println("ostype: Invalid length");
			return;
		}
		System.out.println(peekInt(args[0].getBytes(),0));
			
	}
  }


  static void print(int num) {
	try {
		byte b[] = new byte[4];
		pokeInt(b, 0, num);
		System.out.println("'"+  (char)b[0] + (char)b[1] + (char)b[2] + (char)b[3] + "'");
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}
  }


   /**
    * Shifting each lower byte to the top and back down with >>> clears its sign extension before
    * the OR, so 'ABCD' gives 0x41424344.
    */
   static int peekInt(byte b[], int pos) {
	return(
	   (b[pos] << 24) |
	   (((b[pos+1] << 24) >>> 8)) |
	   (((b[pos+2] << 24) >>> 16)) |
	   (((b[pos+3] << 24) >>> 24)));
   }

  /*
   * Store an int into four bytes, big-endian.
   */
   static void pokeInt(byte b[], int i, int value) {
	b[i] = (byte) (value >> 24);
	b[i + 1] = (byte) (((value << 8) >> 24));
	b[i + 2] = (byte) (((value << 16) >> 24));
	b[i + 3] = (byte) (((value << 24) >> 24));
  }
}
