package org.cmdline.cmds;

import java.util.prefs.Preferences;

import us.ixtaro.repl.YQLReplImpl;

/**
 * The yql command: yql -url URL and yql -format json|xml store the settings
 * YQLReplImpl reads; anything else runs as a YQL query.
 */
public class YQL {
	public static void main(String[] args) {
		if(args.length==2 && (args[0].equals("-url") || args[0].equals("-format"))) {
			Preferences.userRoot().node(YQL.class.getName()).put(args[0].substring(1),args[1]);
			return;
		}
		YQLReplImpl.main(args);
	}
}
