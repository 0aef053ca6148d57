package app.collect;

/** Stand-in for the futures library's interruptible task, whose runner thread is tracked. */
public abstract class RunningTask implements Runnable {
}
