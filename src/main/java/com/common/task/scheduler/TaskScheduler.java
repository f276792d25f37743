/*
 * Holds static scheduling state: a one-thread scheduled executor, a started flag and a task count.
 */
package com.common.task.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TaskScheduler
{

  private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
  private static boolean started;
  private static int taskCount;

}
