/*
 * Schedules a shell command with a cron expression on the shared Quartz scheduler and waits for
 * its output in a collecting sink. It also checks the scheduler summary and the argument errors; a
 * second test writes an empty job schedule file.
 */
package us.ixtaro.quartz;

import static org.cmdline.ShellRun.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.common.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;

/** Cron commands on the scheduler, its summary, an empty schedule file. */
class QuartzCmdsJobsTest {

	@Test
	void cronCommandTicksAndSchedulerMeta() throws Exception {
		ArrayCmdOut sched = new ArrayCmdOut();
		// Scheduled jobs write to this sink, not to the run result, so the ticks are read from
		// sched.
		Configuration.setSchedOut(sched);
		Scheduler s = Configuration.getScheduler();
		try {
			assertEquals("", run("us.ixtaro.quartz.CronCommand 0/2 * * * * ? echo tick"));
			// Polls for up to 100 × 50 ms = 5 s, which is enough for a job that fires every 2
			// seconds.
			for (int i = 0; i < 100 && !sched.getOutput().contains("tick"); i++)
				Thread.sleep(50);
			assertTrue(sched.getOutput().contains("tick"), sched.getOutput().toString());

			run("us.ixtaro.quartz.SchedulerMeta");
			assertTrue(sched.getOutput().stream().anyMatch(l -> l.startsWith("Quartz Scheduler (v")));
		} finally {
			// Deleting the cronGroup jobs keeps the ticking job from outliving the test; the sink
			// is then unset.
			s.deleteJobs(new ArrayList<>(s.getJobKeys(GroupMatcher.jobGroupEquals("cronGroup"))));
			Configuration.setSchedOut(null);
		}
		// Three fields and no command give the argument error.
		assertEquals("CronCommand: missing or invalid arguments", run("us.ixtaro.quartz.CronCommand 0 0 0"));
		assertEquals("CronCommand: invalid year parameter - 1900",
				run("us.ixtaro.quartz.CronCommand -tz UTC 0 0 0 1 1 ? 1900 echo x"));
	}

	@Test
	void jobSchedulingDataWritesEmptySchedule(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("jobs.xml");
		run("us.ixtaro.quartz.xml.JobSchedulingData " + f);
		String xml = Files.readString(f);
		assertTrue(xml.startsWith("<?xml version='1.0' encoding='utf-8'?>\n<job-scheduling-data "), xml);
		assertTrue(xml.endsWith("   <schedule>\n   </schedule>\n</job-scheduling-data>\n"), xml);
	}
}
