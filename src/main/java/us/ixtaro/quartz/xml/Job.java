/*
 * Holds one job's name, group, description, implementing class name and data map, and renders them
 * as a job XML element whose last child is the data map's own XML. Fields are set only in the
 * constructor; toString writes null text fields as "null" and needs a non-null map.
 */
package us.ixtaro.quartz.xml;

/**
 * <pre>Job
 * 
 * A Quartz Job XML representation.</pre>
 * 
 */
public class Job {

	private String name = null;
	private String group = null;
	private String description = null;
	private String jobClass = null;
	private JobDataMap dataMap;	

	public Job(String name, String group, String description,
						String jobClass, JobDataMap dataMap) {

		this.name = name;
		this.group = group;
		this.description = description;
		this.jobClass = jobClass;
		this.dataMap = dataMap;

	}

	@Override
	public String toString() {

		StringBuilder jobbuf = new StringBuilder("<job>\n");
		jobbuf.append("<name>").append(name).append("</name>\n");
		jobbuf.append("<group>").append(group).append("</group>\n");
		jobbuf.append("<description>").append(description).append("</description>\n");
		jobbuf.append("<job-class>").append(jobClass).append("</job-class>\n");
		jobbuf.append(dataMap.toString());
		jobbuf.append("\n</job>");

		return jobbuf.toString();
	}

}
