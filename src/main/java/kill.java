import java.util.Vector;

import org.cmdline.psuedoGestalt.Runner;

/**
 * Built-in command to kill an invoked Runner by
 * it's number or name.
 *
 * kill [<runner number> | <runner name>]
 */
public class kill
{
  public static void main(String[] args) {

	int   runcnt  = -1;
	String runner = null;

	if (args.length == 0) {
		System.out.println("kill: usage - kill [Runner number | Runner name]");
		return;
	}

	try {
		// A numeric argument selects a Runner by number; anything else is taken as a Runner name.
		runcnt = Integer.parseInt(args[0]);
	}
	catch (NumberFormatException nfe) {
		runner = args[0];
	}

	// Only threads whose names start with "Runner" are considered. The search covers every thread
	// group, starting from the root.
	Vector runners = listAllThreads("Runner");

	for (int i=0;i<runners.size();i++) {

		String name = ((Thread)runners.elementAt(i)).getName();

		if (runner != null) {

			// The name match uses the text after the last "]", trimmed. If the name has no "]",
			// the whole name is compared.
			if (name.substring(name.lastIndexOf("]")+1).trim().equals(runner)) {
				System.out.println("kill: Stopping " + name);
				((Runner)runners.elementAt(i)).shutdown();
				// Only the first matching Runner is stopped.
				return;
			}
		}
		else {

			// This expects each Runner name to carry its number from index 10 up to the first "]".
			String numstr = name.substring(10,name.indexOf("]"));
			int    cnt;

			try {
				cnt = Integer.parseInt(numstr);
			}
			catch (NumberFormatException nfe) {
				// One name whose number cannot be parsed ends the whole search.
				System.out.println("kill:  Invalid Runner number - " + numstr);
				return;
			}

			if (cnt == runcnt) {
				System.out.println("kill: Stopping " + name);
				((Runner)runners.elementAt(i)).shutdown();
				return;
			}
		}
	}

	if (runner != null)
		System.out.println("kill:  No Runner Thread for " + runner  + " found.");
	else
		System.out.println("kill: No Runner Thread for " + runcnt  + " found.");
  }



    /*
     * Recurse the threads starting in the 'g' thread group
     * looking for threads beginning with 'start'.
     *
     * Matching threads are added to 'v'; a null 'start' matches none.
     */
    private static void listGroupInfo(Vector v, ThreadGroup g, String start) {

	if ( g == null) {
		return;
	}

	int num_threads = g.activeCount();
	int num_groups  = g.activeGroupCount();
	// activeCount is only an estimate. enumerate fills at most the array length, so threads
	// started in between are missed and unused slots stay null.
	Thread[] threads = new Thread[num_threads];
	ThreadGroup[] groups = new ThreadGroup[num_groups];

	// Passing false lists this group only; subgroups are handled by the recursion below.
	g.enumerate(threads,false);
	g.enumerate(groups,false);

	for(int i = 0; i < num_threads; i++) {
		if ((start != null) && (threads[i] != null) && (threads[i].getName().startsWith(start)))
				 v.addElement(threads[i]);
	}

	for(int i = 0; i < num_groups; i++){
			listGroupInfo(v, groups[i], start);
	}
    }


    /**
     * Same as listAllThreads(null).
     */
    public static Vector<Thread> listAllThreads() {
	// A null start matches no thread, so this returns an empty Vector.
	return(listAllThreads(null));
    }

    /**
     * List all active threads beginning with the given name.
     */
    public static Vector<Thread> listAllThreads(String start) {

	Vector<Thread> v = new Vector<Thread>();
        recurseThreads(start, v);
	return(v);
    }

    static void recurseThreads( String start, Vector<Thread> v) {

	/* Get the thread group for the current thread.
         */
	ThreadGroup current_thread_group;
	ThreadGroup root_thread_group;
	ThreadGroup parent;

	current_thread_group = Thread.currentThread().getThreadGroup();

        /* Now go back to find the root thread group.
         */
	root_thread_group = current_thread_group;
	parent = root_thread_group.getParent();
	// Climbing to the root makes threads outside the caller's own group visible.
	while (parent != null) {
		root_thread_group = parent;
		parent = parent.getParent();
	}

      listGroupInfo(v, root_thread_group, start);
    }

}
