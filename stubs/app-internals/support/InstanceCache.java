package support;

import android.content.Context;
import app.bytes.CompositeEventListener;
import app.bytes.LogConfig;
import app.bytes.ModelDownloadManager;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;
import java.util.HashMap;

/** Stand-in for ML Kit's lazy instance map: one ModelDownloadManager per LogConfig. */
public final class InstanceCache {
    private final HashMap<Object, Object> instances = new HashMap<>();

    public InstanceCache(int kind) {
    }

    /**
     * Always builds a ModelDownloadManager, where ML Kit's LazyInstanceMap calls its subclass's
     * create.
     */
    public synchronized Object get(Object key) {
        Object instance = instances.get(key);
        if (instance == null) {
            Context context = MlKitContext.getInstance().getApplicationContext();
            instance = new ModelDownloadManager(context, SharedPrefManager.getInstance(MlKitContext.getInstance()),
                    new CompositeEventListener(context, (LogConfig) key));
            instances.put(key, instance);
        }
        return instance;
    }
}
