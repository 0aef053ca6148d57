package support;

import app.bytes.ModelDownloadManager;
import app.bytes.ModelRecord;
import com.google.mlkit.common.model.RemoteModel;
import events.LogEvent;

/** Stand-in for ML Kit's model download report task: hands the event to the manager's listeners. */
public final class ReportRunnable implements Runnable {
    private final ModelDownloadManager manager;
    private final LogEvent event;
    public final ModelRecord record;
    public final RemoteModel remoteModel;

    public ReportRunnable(ModelDownloadManager manager, LogEvent event, ModelRecord record, RemoteModel remoteModel, int kind) {
        this.manager = manager;
        this.event = event;
        this.record = record;
        this.remoteModel = remoteModel;
    }

    @Override
    public void run() {
        manager.eventListener.onEvent(event);
    }
}
