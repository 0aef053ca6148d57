package support;

import com.google.mlkit.common.sdkinternal.SharedPrefManager;
import java.util.concurrent.Callable;

/** Stand-in for ML Kit's instance id task: the id kept in ML Kit's shared preferences. */
public final class InstanceIdCallable implements Callable<String> {
    private final SharedPrefManager sharedPrefManager;

    public InstanceIdCallable(SharedPrefManager sharedPrefManager, int kind) {
        this.sharedPrefManager = sharedPrefManager;
    }

    @Override
    public String call() {
        return sharedPrefManager.getMlSdkInstanceId();
    }
}
