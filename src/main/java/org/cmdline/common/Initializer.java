package org.cmdline.common;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Holds the shell's one Quartz scheduler, created and started on first use.
 */
public class Initializer
{
	private static Scheduler scheduler = null;

	public static synchronized Scheduler getScheduler() {
		if (scheduler == null) {
			try {
				scheduler = StdSchedulerFactory.getDefaultScheduler();
				scheduler.start();
			}
			catch (SchedulerException sex) {
				sex.printStackTrace();
			}
		}
		return(scheduler);
	}
}
