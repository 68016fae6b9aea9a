package org.belsatia.crosspather.ui;

import org.quartz.SchedulerConfigException;
import org.quartz.simpl.SimpleThreadPool;

/**
 * Class is used to implement a single thread for quartz scheduler
 *
 */
public class SingleThread extends SimpleThreadPool
{

   public void initialize() throws SchedulerConfigException
   {

      // One thread, so scheduled jobs run one at a time at normal priority, with the initializing
      // thread's context class loader.
      setThreadCount(1);
      setThreadPriority(Thread.NORM_PRIORITY);
      setThreadsInheritContextClassLoaderOfInitializingThread(true);
      super.initialize();
   }

}
