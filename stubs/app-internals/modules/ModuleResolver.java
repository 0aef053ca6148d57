package modules;

import android.content.Context;
import com.google.android.gms.dynamite.DynamiteModule;

/** Stand-in for ML Kit's module version lookup: the installed version of a Play services module. */
public final class ModuleResolver {
    private ModuleResolver() {
    }

    public static int resolveVersion(Context context, String moduleName, boolean unused) {
        return DynamiteModule.getRemoteVersion(context, moduleName);
    }
}
