/**
 * Big-endian expression evaluator.
 * Evaluates expression from left to right giving result
 * in hex, decimal and ascii equivalent.
 */
public class mbeval
{

  /**
   * Arguments alternate number, operator, number and are folded strictly left to right with no
   * precedence, so '2 + 3 * 4' gives 20, not 14.
   */
  public static void main(String args[]) {
	char op = ' ';

	if (args.length == 0) {
		System.out.println("mbeval: No input");
		return;
	}

	int num = getNum(args[0]);

	if (args.length > 1) {

		int i = 1;

		while (i < args.length) {

			try {
				// The operator token is consumed first; if no right operand follows it, evaluation
				// stops with an incomplete-expression message.
				op = getOp(args[i++]);
			}
			catch (IllegalArgumentException iae) {
				System.out.println("mbeval: [Invalid Operation] ");
				return;
			}

			if (i >= args.length) {
				System.out.println("mbeval: [Incomplete expression] ");
				return;
			}

			num = doop(num, op, getNum(args[i++]));
		}
	}

	print(num);
  }


  /**
   * Accepts exactly one of + - * /; a longer token throws IllegalArgumentException, which main
   * reports as an invalid operation.
   */
  static char getOp(String s) {
	if (s.length() > 1)
		throw new IllegalArgumentException(s);

		char c = s.charAt(0);
		if ((c == '+') || (c == '-') || (c == '*') || (c == '/'))
		return c;

	throw new IllegalArgumentException(s);
  }

  /**
   * Any operator other than + - * falls through to int division, which truncates: 7 / 2 gives 3.
   */
  static int doop(int num, char op, int operand) {
	if (op == '+')
		return num + operand;
	else if (op == '-')
		return num - operand;
	else if (op == '*')
		return num * operand;
	else
		return num / operand;
  }

  /**
   * Plain tokens are read as hex and '#'-prefixed ones as decimal, so '1F' and '#31' both give 31;
   * an unparsable token yields 0.
   */
  static int getNum(String s) {

	int num = 0;
	int radix = 10;

	try {
		if (! s.startsWith("#"))
			radix = 16;
		else
			s = s.substring(1);

		return Integer.parseInt(s, radix);
	}
	catch (NumberFormatException e) {
		return num;
	}
 }

  static void print(int num) {
	try {
		System.out.print("  $" + Integer.toHexString(num) + "  ");
		System.out.print("#" + Math.abs(num) + " #" + num + "  ");
 		byte b[] = new byte[4];
		pokeInt(b, 0, num);
		System.out.println("'"+  (char)b[0] + (char)b[1] + (char)b[2] + (char)b[3] + "'");
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}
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
