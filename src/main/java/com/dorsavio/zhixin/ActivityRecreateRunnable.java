package com.dorsavio.zhixin;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import com.dorsavio.zhixin.plugin.FileHelper;

import java.lang.reflect.Method;

import app.collect.TaskRunnable;
import holder.ActivityRecreator;
import holder.LifecycleCheckCallbacks;

/**
 * kinds 0 to 4 run splash or toast actions. Any other value recreates the activity, using a
 * reflective relaunch on some API levels below 28.
 */
public final class ActivityRecreateRunnable implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityRecreateRunnable(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> SplashScreen.showNow(this.activity);
            case 1 -> SplashScreen.hideNow(this.activity);
            case 2 -> FileHelper.runOpenFileNoAppToast(this.activity);
            case 3 -> FileHelper.runInstallPermissionToast(this.activity);
            case 4 -> FileHelper.runInstallParseFailedToast(this.activity);
            default -> {
                // An activity that is already finishing is left alone.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreator.mainHandler;
                    Method method = ActivityRecreator.requestRelaunchActivityMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28 the plain recreate is always used.
                    if (sdk >= Build.VERSION_CODES.P) {
                        activity.recreate();
                        break;
                    }
                    // The API 26 and 27 relaunch needs requestRelaunchActivity. When it is null, these levels fall
                    // back to recreate.
                    if ((sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) && method == null) {
                        activity.recreate();
                    } else {
                        if (ActivityRecreator.performStopActivity3ParamsMethod == null && ActivityRecreator.performStopActivity2ParamsMethod == null) {
                            activity.recreate();
                            break;
                        }
                        boolean relaunched = false;
                        try {
                            Object token = ActivityRecreator.tokenField.get(activity);
                            // The main thread is read only when the token has a value. A null at either step
                            // skips the relaunch and ends in recreate below.
                            Object mainThread = token == null ? null : ActivityRecreator.mainThreadField.get(activity);
                            if (mainThread != null) {
                                Application application = activity.getApplication();
                                LifecycleCheckCallbacks callbacks = new LifecycleCheckCallbacks(activity);
                                // The callbacks are registered before the relaunch. Their removal
                                // is posted afterwards on both the success path and the failure
                                // path.
                                application.registerActivityLifecycleCallbacks(callbacks);
                                handler.post(new TaskRunnable(7, callbacks, token));
                                try {
                                    if (sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) {
                                        // Only API 26 and 27 invoke requestRelaunchActivity. Other levels below 28
                                        // call recreate inside this guarded block.
                                        method.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } catch (Throwable th) {
                                    handler.post(() -> application.unregisterActivityLifecycleCallbacks(callbacks));
                                    // The removal is posted first so it still runs when the
                                    // relaunch throws.
                                    throw th;
                                }
                                handler.post(() -> application.unregisterActivityLifecycleCallbacks(callbacks));
                                relaunched = true;
                            }
                        } catch (Throwable th) {
                            relaunched = false;
                        }
                        // any failure of the reflective relaunch falls back to a plain recreate
                        if (!relaunched) {
                            activity.recreate();
                        }
                    }
                }
            }
        }
    }
}
