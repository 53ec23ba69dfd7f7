/*
 * Quartz job that, when fired, only writes an empty info message to the logger named org.quartz;
 * it does not look at the context or its data map.
 */
package us.ixtaro.quartz;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz stores the data map back after each run and never runs this job detail concurrently.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CommandRunJob implements Job {
    private static Logger _log = LoggerFactory.getLogger("org.quartz");

    public static final String COMMAND = "Command";
    public static final String ARGS = "Args";

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        _log.info("");
    }
}
