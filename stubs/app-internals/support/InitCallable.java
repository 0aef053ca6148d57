package support;

import app.bytes.ModelDownloadManager;
import com.google.android.gms.common.internal.LibraryVersion;
import java.util.concurrent.Callable;

/** Stand-in for ML Kit's init task: the version of the manager's library. */
public final class InitCallable implements Callable<String> {
    private final ModelDownloadManager manager;

    public InitCallable(int kind, ModelDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public String call() {
        return LibraryVersion.getInstance().getVersion(manager.moduleName);
    }
}
