/*
 * Wraps a RunningTask in an AbstractOwnableSynchronizer. setOwner exposes the protected setter so
 * an owner thread can be recorded. toString shows the task's own text.
 */
package app.collect;

import java.util.concurrent.locks.AbstractOwnableSynchronizer;

public final class ThreadOwnedTask
extends AbstractOwnableSynchronizer implements Runnable {
   public final RunningTask task;

   public ThreadOwnedTask(RunningTask task) {
      this.task = task;
   }

   @Override
   public void run() {
   }

   @Override
   public String toString() {
      return this.task.toString();
   }

   public static void setOwner(ThreadOwnedTask blocker, Thread newOwner) {
	   blocker.setExclusiveOwnerThread(newOwner);
   }
}
