package us.ixtaro.quartz;

import java.util.Date;

import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;

/**
 * This class is designed to perform setup and scheduling of a command job,
 * otherwise intended to be done server side, but in our case, we're doing command line work here...
 *
 */
public class ScheduleCommand {
  public static void main(String[] args) {
    // Start at the next time whose seconds are a multiple of 10.
    final Date startTime = DateBuilder.nextGivenSecondDate(null, 10);

    final JobDetail cmdJob = JobBuilder.newJob(CommandRunJob.class)
        .withIdentity("cmdJob", "cmdGroup").build();

    // Fires five times in all, the first run plus four repeats, 10 seconds apart.
    final SimpleTrigger cmdTrigger = (SimpleTrigger) TriggerBuilder.newTrigger()
        .withIdentity("cmdTrigger", "cmdGroup").startAt(startTime)
        .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(10).withRepeatCount(4))
        .build();

    // The data map entries are added after build() on the same JobDetail.
    cmdJob.getJobDataMap().put("Command", "");
    cmdJob.getJobDataMap().put("Args", 1);
  }

}
