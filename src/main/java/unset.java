/**
 * Remove system property.
 * unset property
 */
public class unset
{
  public static void main(String args[]) {

	if (args.length == 0) {
		System.out.println("unset: Missing or invalid property");
		return;
	}

	// Arguments are rejoined with single spaces, so 'unset my prop' removes the property named 'my
	// prop'.
	StringBuffer property = new StringBuffer(args[0]);

	for (int i = 1; i < args.length; i++)
		property.append(" ").append(args[i]);

	System.getProperties().remove(property.toString());
  }
}
