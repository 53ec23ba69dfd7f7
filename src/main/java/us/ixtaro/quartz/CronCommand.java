/*
 * Command-line entry point that turns a cron-style argument list into a scheduled Quartz job. main
 * reads optional -i and -tz flags, joins six cron fields and an optional year into a cron
 * expression, and joins the remaining tokens into the command text. It registers a CronCmdRunJob
 * and a cron trigger under matching counter-numbered names in group cronGroup with the scheduler
 * from Configuration, storing the command in the job data map. With -i it also saves the pair
 * through JobSchedulingData.
 */
package us.ixtaro.quartz;

import java.io.PrintStream;
import java.util.TimeZone;

import org.cmdline.common.Configuration;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import us.ixtaro.osx.LogOut;
import us.ixtaro.quartz.xml.JobSchedulingData;

public class CronCommand {
    /**
     * Incremented before use, so the first job in this JVM is cronJob_0 with trigger
     * cronTrigger_0.
     */
    private static int ctr = -1;
    private static PrintStream syslog;

    static {
        // Exception traces from main also go to this stream: LogOut on Mac OS X, standard output
        // elsewhere.
        if (System.getProperty("os.name").equals("Mac OS X")) {
            syslog = LogOut.getInstance();
        } else {
            syslog = System.out;
        }
    }

    public static void main(String[] args) {
     try {
        String tz = null;
        Scheduler sched = Configuration.getScheduler();
        boolean save = false;
        StringBuilder sb = new StringBuilder();
        int idx = 0;

        // CronCommand [-i] [-tz timezone] sec min hour day-of-month month day-of-week [year] cmd args...

        if (args.length < 6) {
            // Fewer than six tokens cannot hold the cron fields, and checking first also guards
            // the read of args[0].
            Configuration.getOut().println("CronCommand: missing or invalid arguments");
            return;
        }

        // Optional arguments

        if (args[idx].equals("-i") || args[idx].equals("-tz")) {
            // Each flag may appear once, in either order, and -tz always consumes the following
            // token as its zone ID.
            if (args[idx].equals("-i")) {
                save = true;
                idx++;
                if (args[idx].equals("-tz")) {
                    tz = args[idx + 1];
                    idx += 2;
                }
            } else if (args[idx].equals("-tz")) {
                tz = args[idx + 1];
                idx += 2;
                if (args[idx].equals("-i")) {
                    save = true;
                    idx++;
                }
            }
        }
        // Six cron fields plus at least one more token must remain; for example -tz UTC 0 0 12 * *
        // ? echo hi leaves idx at 2, so at least 9 tokens are needed.
        if (args.length < idx + 7) {
            Configuration.getOut().println("CronCommand: missing or invalid arguments");
            return;
        }
        
        sb.append(args[idx]); for (int i = 1; i < 6; i++) sb.append(" ").append(args[idx + i]);

        // Optional Year parameter

        int year = -1;
        idx += 6;
        try {
            // A non-numeric token here throws NumberFormatException and becomes the start of the
            // command, with year left at -1; a number is appended only if within 1970-2099,
            // otherwise nothing is scheduled. If a valid year is the last token, the command is
            // the empty string.
            year = Integer.valueOf(args[idx]);
            if (year < 1970 || year > 2099) {
                Configuration.getOut().println("CronCommand: invalid year parameter - " + year);
                return;
            }
            sb.append(" ").append(args[idx]);
            idx++;
        } catch (NumberFormatException nfex) {
            
        }

        String cronSched = sb.toString();

        ctr++;
        String num = Integer.valueOf(ctr).toString();

        String jobID = "cronJob_" + num;
        String triggerID = "cronTrigger_" + num;

        JobDetail cronJob =
            JobBuilder.newJob(CronCmdRunJob.class).withIdentity(jobID, "cronGroup").build();

        Trigger trigger = null;

        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID, and an invalid cron
        // expression makes cronSchedule throw, which the outer catch prints.
        if (tz != null) {
            trigger = TriggerBuilder.newTrigger().withIdentity(triggerID, "cronGroup")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronSched)
                    .inTimeZone(TimeZone.getTimeZone(tz)))
                    .forJob(jobID, "cronGroup").build();
        } else {
            trigger = TriggerBuilder.newTrigger().withIdentity(triggerID, "cronGroup")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronSched))
                    .forJob(jobID, "cronGroup").build();
        }

        sb.setLength(0);
        // Continuing the earlier example, the tokens echo and hi are rejoined as the command echo
        // hi.
        if (idx < args.length) {
            sb.append(args[idx]);
            idx++;
        }
        for (; idx < args.length; idx++) sb.append(" ").append(args[idx]);

        String command = sb.toString();

        cronJob.getJobDataMap().put(CronCmdRunJob.COMMAND, command);


        try {
            // Saving happens only after scheduling succeeded, since an exception skips it.
            sched.scheduleJob(cronJob, trigger);
            if (save) JobSchedulingData.save(cronJob, trigger);
        } catch (SchedulerException scex) {
            scex.printStackTrace();
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
    } catch (Exception ex) {
         ex.printStackTrace();
         ex.printStackTrace(syslog);
    }
}
}
