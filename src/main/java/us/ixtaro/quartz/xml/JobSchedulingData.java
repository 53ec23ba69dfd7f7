/*
 * Writes a job scheduling data XML document: fixed header lines with the namespace, schema and
 * version attributes, then the body object's toString, then the closing tag. Both write paths end
 * in the static write; the instance form passes the body given to the constructor. writeNew opens
 * a UTF-8 file and writes an empty Schedule, and main takes that file name as its first argument.
 */
package us.ixtaro.quartz.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.quartz.JobDetail;

/**
 * <pre>JobSchedulingData
 * 
 * A Quartz job scheduling data XML representation.</pre>
 * 
 */
public class JobSchedulingData {

	private static final String xmlhdr1 = "<?xml version='1.0' encoding='utf-8'?>";
	private static final String xmlhdr2 = "<job-scheduling-data xmlns=\"http://www.quartz-scheduler.org/xml/JobSchedulingData\"";
	private static final String xmlhdr3 = "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
	private static final String xmlhdr4 = "  xsi:schemaLocation=\"http://www.quartz-scheduler.org/xml/JobSchedulingData http://www.quartz-scheduler.org/xml/job_scheduling_data_1_8.xsd\"";
	private static final String xmlhdr5 = "  version=\"1.8\">";

	private static final String xmltrlr = "</job-scheduling-data>";

	Object body = null;

	public static void main(String[] args) {

		writeNew(args[0]);

	}

	public JobSchedulingData(Object body) {
		this.body = body;
	}

	public static void writeNew(String fileName) {

		Charset charset = Charset.forName("UTF-8");

		Path buildOut = Paths.get(fileName);
		try {
			BufferedWriter writer = Files.newBufferedWriter(buildOut, charset);
			write(writer, new Schedule());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void write(Writer writer) throws IOException {

		write(writer, this.body);

	}

	public static void save(JobDetail job, org.quartz.Trigger trigger) {

	}

	/**
	 * Closes the writer it is given, so callers cannot add to it afterwards. PrintWriter swallows
	 * I/O errors instead of throwing them, and body must not be null.
	 */
	public static void write(Writer writer, Object body) {

		PrintWriter pw = new PrintWriter(writer);

		pw.println(xmlhdr1);
		pw.println(xmlhdr2);
		pw.println(xmlhdr3);
		pw.println(xmlhdr4);
		pw.println(xmlhdr5);

		pw.println(body.toString());

		pw.println(xmltrlr);

		pw.flush();
		pw.close();

	}

}
