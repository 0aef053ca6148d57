package tasks;

/** Stand-in for a finished task, as its failure listener reads it. */
public interface TaskResult {
    Exception getError();
}
