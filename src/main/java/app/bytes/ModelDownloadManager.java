/*
 * Gathers what model-download reporting needs. The constructor records the app's package name and
 * version, schedules an init task and an instance-id task on MLTaskExecutor, and resolves a module
 * version. reportDownloadFailure and reportStatus each build a ModelRecord and hand it, with the
 * event and model, to a ReportRunnable on the worker thread executor, so they return before
 * reporting happens. createMetadata assembles a ModelMetadata from the stored values plus system
 * locale tags cached in a static field that every instance shares.
 */
package app.bytes;

import android.content.Context;
import android.content.res.Resources;

import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.CommonUtils;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;
import events.LogEvent;
import locale.ConfigLocales;
import androidx.core.os.LocaleListCompat;
import modules.ModuleResolver;
import support.InitCallable;
import support.InstanceIdCallable;
import support.ModelMetadata;
import support.ReportRunnable;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public final class ModelDownloadManager {

    public static final RegularImmutableMap MODULE_NAMES = RegularImmutableMap.fromEntries(1,
            new Object[]{"optional-module-barcode", "com.google.android.gms.vision.barcode"}, null);

    /**
     * Static cache shared by all instances. createMetadata fills it once under the class lock and
     * nothing here clears it, so later locale changes are not picked up.
     */
    public static LanguageTags languageTags;

    public final SharedPrefManager sharedPrefManager;

    public final String packageName;

    public final String appVersion;

    public final CompositeEventListener eventListener;

    public final String moduleName;

    public final Task initTask;

    public final Task instanceIdTask;

    /**
     * Stays -1 when MODULE_NAMES has no entry for "common".
     */
    public final int moduleVersion;

    public ModelDownloadManager(Context context, SharedPrefManager sharedPrefManager, CompositeEventListener compositeEventListener) {
        this.packageName = context.getPackageName();
        this.appVersion = CommonUtils.getAppVersion(context);
        this.sharedPrefManager = sharedPrefManager;
        this.eventListener = compositeEventListener;
        BytesCodec.initDefault();
        this.moduleName = "common";
        // InitCallable receives this while the constructor is still running, so fields assigned
        // after this line may not be set yet when it runs.
        this.initTask = MLTaskExecutor.getInstance().scheduleCallable(new InitCallable(2, this));
        MLTaskExecutor executor = MLTaskExecutor.getInstance();
        this.instanceIdTask = executor.scheduleCallable(new InstanceIdCallable(sharedPrefManager, 1));
        RegularImmutableMap moduleNames = MODULE_NAMES;
        this.moduleVersion = moduleNames.containsKey("common") ? ModuleResolver.resolveVersion(context, (String) moduleNames.get("common"), false) : -1;
    }

    /**
     * Marks the record not downloaded and failed with the given status. A null model type throws
     * NullPointerException before anything is queued.
     */
    public final void reportDownloadFailure(LogEvent logEvent, RemoteModel remoteModel, int failureStatus) {
        ModelRecordBuilder builder = ModelRecord.builder();
        builder.downloaded = false;
        builder.setMask |= 1;
        ModelType modelType = remoteModel.getModelType();
        if (modelType == null) {
            throw new NullPointerException("Null modelType");
        }
        builder.modelType = modelType;
        builder.status = ModelStatus.FAILED;
        builder.downloadStatus = DownloadStatus.DOWNLOAD_FAILED;
        builder.failureStatus = failureStatus;
        // Bit 4 is set only on this path, alongside failureStatus; reportStatus leaves it clear.
        builder.setMask |= 4;
        ModelRecord record = builder.build();
        MLTaskExecutor.workerThreadExecutor().execute(new ReportRunnable(this, logEvent, record, remoteModel, 3));
    }

    /**
     * Unlike reportDownloadFailure, the model type comes from the caller rather than from
     * remoteModel, and no failure status is recorded.
     */
    public final void reportStatus(LogEvent logEvent, RemoteModel remoteModel, DownloadStatus downloadStatus, boolean downloaded, ModelType modelType, ModelStatus modelStatus) {
        ModelRecordBuilder builder = ModelRecord.builder();
        builder.downloaded = downloaded;
        builder.setMask |= 1;
        if (modelType == null) {
            throw new NullPointerException("Null modelType");
        }
        builder.modelType = modelType;
        builder.downloadStatus = downloadStatus;
        builder.status = modelStatus;
        ModelRecord record = builder.build();
        MLTaskExecutor.workerThreadExecutor().execute(new ReportRunnable(this, logEvent, record, remoteModel, 3));
    }

    public final ModelMetadata createMetadata(String libraryName, String libraryVersion) {
        ModelMetadata modelMetadata = new ModelMetadata();
        modelMetadata.appId = this.packageName;
        modelMetadata.appVersion = this.appVersion;
        LanguageTags tags;
        synchronized (ModelDownloadManager.class) {
            tags = languageTags;
            if (tags == null) {
                // Collect the language tags of the system locales once and cache them.
                LocaleListCompat locales = LocaleListCompat.wrap(ConfigLocales.localesOf(Resources.getSystem().getConfiguration()));
                // Starts with room for four tags. With five locales, the fifth pass finds newCount
                // 5 above length 4 and copies into an array sized by ArrayCapacity.expand(4, 5).
                Object[] items = new Object[4];
                int index = 0;
                int count = 0;
                while (index < locales.size()) {
                    String tag = CommonUtils.languageTagFromLocale(locales.get(index));
                    // A null tag throws here before languageTags is assigned, so the cache stays
                    // empty and the next call tries again.
                    tag.getClass();
                    int newCount = count + 1;
                    int length = items.length;
                    if (length < newCount) {
                        items = Arrays.copyOf(items, ArrayCapacity.expand(length, newCount));
                    }
                    items[count] = tag;
                    index++;
                    count = newCount;
                }
                tags = LanguageTagsFactory.fromArray(count, items);
                languageTags = tags;
            }
        }
        modelMetadata.languages = tags;
        modelMetadata.enabled = Boolean.TRUE;
        modelMetadata.libraryName = libraryName;
        modelMetadata.libraryVersion = libraryVersion;
        // Uses the scheduled task's result once it has completed, otherwise the id stored in
        // shared preferences. A task that completed with a failure also counts as complete, and
        // getResult then throws.
        modelMetadata.instanceId = this.instanceIdTask.isComplete() ? (String) this.instanceIdTask.getResult() : this.sharedPrefManager.getMlSdkInstanceId();
        modelMetadata.clientType = 10;
        modelMetadata.moduleVersion = this.moduleVersion;
        return modelMetadata;
    }
}
