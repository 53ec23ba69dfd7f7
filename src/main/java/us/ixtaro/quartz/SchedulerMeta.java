/*
 * Prints the summary of the scheduler metadata, taken from the scheduler Initializer supplies, to
 * the configured scheduler output stream; a SchedulerException is printed as a stack trace.
 */
package us.ixtaro.quartz;

import org.cmdline.common.Configuration;
import org.cmdline.common.Initializer;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;

public class SchedulerMeta {

  public static void main(String[] args) {
    Scheduler sched = Initializer.getScheduler();
    try {
      SchedulerMetaData metaData = sched.getMetaData();
      Configuration.getSchedOut().println(metaData.getSummary());
    } catch (SchedulerException scex) {
      scex.printStackTrace();
    }
  }
}
