/*
 * Starts and stops a Quartz scheduler that runs the ServerPing job repeatedly. startScheduler
 * takes the default scheduler, registers one job with a trigger that fires at once and then
 * forever at the configured interval, and starts the scheduler. stopScheduler shuts that scheduler
 * down, but only if startScheduler has set it.
 */
package org.belsatia.crosspather.ui;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.belsatia.browse.client.job.ServerPing;
import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.exception.ExceptionFactory;

public class ScheduleHandler
{
	private Scheduler	scheduler;

	public void startScheduler() throws CrossPatherException
	{
		try
		{
			scheduler = StdSchedulerFactory.getDefaultScheduler();

			// A null group places the job in Quartz's default group.
			JobDetail jobDetail = new JobDetail("ServerPing", null, ServerPing.class);

			ClientProperties props = ClientProperties.getInstance();

			SimpleTrigger trigger = new SimpleTrigger();
			trigger.setStartTime(new Date());

			trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);

			// The property is in seconds, so 30 gives 30000 ms. The long literal keeps the product
			// out of int overflow. A missing or non-numeric value throws NumberFormatException,
			// which the catch below reports as a scheduling failure.
			trigger.setRepeatInterval(Integer.valueOf(props.getProperty("ACTIVE_PING_INTERVAL_SECS")) * 1000L);
			trigger.setName("SecondTrigger");
			// The job is scheduled before start and the trigger's start time is now, so the first
			// run is due as soon as the scheduler starts.
			scheduler.scheduleJob(jobDetail, trigger);
			scheduler.start();
			System.out.println("Scheduler Loaded");
		}
		catch (SchedulerException | NumberFormatException e)
		{
			System.out.println("Scheduler Loading Failed");
			// Quartz errors and a bad interval property both reach the caller as one
			// CrossPatherException.
			throw ExceptionFactory.createException("Error shcheduling File Server startup", e);
		}

	}

	public void stopScheduler()
	{
		if (scheduler != null)
		{
			try
			{
				// shutdown() does not wait for a running job to finish. Errors are printed and
				// swallowed, so callers always carry on as if the scheduler had stopped.
				scheduler.shutdown();
				System.out.println("Scheduler stopped.");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("Scheduler Shutdown Failed");
			}
		}
		else
		{
			System.out.println("Scheduler not initialised - cannot stop.");
		}
	}

}
