package us.ixtaro.quartz.xml;

import java.util.ArrayList;

/**
 * <pre>Schedule
 * 
 * The schedule element of a job scheduling data document.</pre>
 * 
 */
public class Schedule {

	private static final String INDENT = "   ";
	ArrayList<Job> jobs = null;
	ArrayList<Trigger> triggers = null;

	@Override
	public String toString() {

		// Emits an empty schedule element indented by three spaces.
		StringBuilder schedbuf = new StringBuilder();
		schedbuf.append(INDENT);
		schedbuf.append("<schedule>\n");

		schedbuf.append(INDENT);
		schedbuf.append("</schedule>");

		return schedbuf.toString();
	}

}
