package app.download;

/**
 * Internal state of a download task.
 */
public enum TaskState {
    /**
     * READY is also reported while no state has been recorded.
     */
    READY,

    QUEUED,

    RUNNING,

    CANCELLED,

    DONE
}
