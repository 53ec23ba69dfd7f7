/*
 * Quartz job scheduled by CronCommand: each firing reads the command text stored under COMMAND in
 * its job data map and runs it through a CommandShell, sending both output streams to
 * Configuration's scheduler output.
 */
package us.ixtaro.quartz;

import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.CommandShell;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CronCmdRunJob implements Job {
    public static final String COMMAND = "Command";
    final CommandShell cmdShell = new CommandShell();

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
     // Any failure, errors included, is only printed, so Quartz never sees the job throw.
     try {
        JobDataMap data = context.getJobDetail().getJobDataMap();
        String command = data.getString(COMMAND);
        cmdShell.command(command, true, Configuration.getSchedOut(), Configuration.getSchedOut());
    } catch (Throwable tossed) {
         tossed.printStackTrace();
    }
    }
}
