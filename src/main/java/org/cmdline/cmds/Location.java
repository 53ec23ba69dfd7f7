package org.cmdline.cmds;

import java.util.TimeZone;
import java.util.prefs.Preferences;

/**
 * The loc command: shows the user's location info (zip code, time zone);
 * loc -s -z ##### stores the zip code.
 */
public class Location {
	private static final Preferences prefs=Preferences.userRoot().node(Location.class.getName());

	public static void main(String[] args) {
		if(args.length>0 && args[0].equals("-s")) {
			for(int i=1; i<args.length-1; i++) {
				if(args[i].equals("-z")) {
					prefs.put("zip",args[++i]);
				}
			}
			return;
		}
		System.out.println("Zip code: "+getZipCode());
		System.out.println("Time zone: "+getTimeZone());
	}

	public static String getZipCode() {
		return prefs.get("zip","N/A");
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}
}
