/*
 * Wraps a Hashtable of string keys and values and renders it as a job-data-map XML element with
 * one entry per key. put and get cast their arguments to String, so other types throw
 * ClassCastException, and Hashtable rejects null keys and values. Entries come out in the table's
 * key enumeration order, not insertion order.
 */
package us.ixtaro.quartz.xml;

import java.util.Enumeration;
import java.util.Hashtable;

public class JobDataMap {

	private final Hashtable<String, String> data = new Hashtable<>();

	public Object put(Object key, Object value) {
		return data.put((String)key, (String)value);
	}

	public Enumeration<String> keys() {
		return data.keys();
	}

	public Object get(Object key) {
		return data.get((String)key);
	}

	public void list() {
		System.out.println(toString());
	}

	public int size() {

		return data.size();
	}

	public boolean containsKey(Object o) {

		return data.containsKey(o);

	}

	public boolean containsValue(Object o) {

		return data.containsValue(o);

	}

	@Override
	public String toString() {

		StringBuilder databuf = 
			new StringBuilder("<job-data-map allows-transient-data=\"false\">\n");
		Enumeration<String> keys = data.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			databuf.append("<entry>\n");
			databuf.append("<key>").append(key).append("</key>");
			Object value = data.get(key);
			if (value instanceof String)
				databuf.append("<value>").append(value).append("</value>\n");
			else
				databuf.append("\n").append(value.toString()).append("\n");
			databuf.append("</entry>\n");
		}
		databuf.append("</job-data-map>");
	

		return databuf.toString();

	}
}
