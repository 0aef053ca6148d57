/*
 * Stand-in for the app's Rust core library (libzhixin_app_lib.so): each native the app declares is
 * forwarded to the static method of the same job on rustcore.RustCore (stubs/rust-core/java), which
 * does the work. Built by the Maven build with gcc into ${native.dir}.
 */
#include <jni.h>
#include <stdarg.h>

#define CORE "rustcore/RustCore"

static jmethodID core_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, CORE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static void call_void(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = core_method(env, &cls, name, sig);
    if (m == NULL) return;
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, m, args);
    va_end(args);
}

static jobject call_object(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = core_method(env, &cls, name, sig);
    if (m == NULL) return NULL;
    va_list args;
    va_start(args, sig);
    jobject result = (*env)->CallStaticObjectMethodV(env, cls, m, args);
    va_end(args);
    return result;
}

/* com.dorsavio.zhixin.MainActivity */

JNIEXPORT jstring JNICALL
Java_com_dorsavio_zhixin_MainActivity_getWechatAppIdFromRust(JNIEnv *env, jclass cls) {
    return (jstring) call_object(env, "wechatAppId", "()Ljava/lang/String;");
}

JNIEXPORT void JNICALL
Java_com_dorsavio_zhixin_MainActivity_initializeNdkContext(JNIEnv *env, jobject self, jobject context) {
    call_void(env, "initializeNdkContext", "(Ljava/lang/Object;)V", context);
}

/* com.dorsavio.zhixin.plugin.CallNotificationActionReceiver */

JNIEXPORT void JNICALL
Java_com_dorsavio_zhixin_plugin_CallNotificationActionReceiver_sendCallResponseToRust(
        JNIEnv *env, jclass cls, jstring payload, jint accepted) {
    call_void(env, "sendCallResponse", "(Ljava/lang/String;I)V", payload, accepted);
}

/* com.plugin.mobilesharetarget.Sharetarget */

JNIEXPORT void JNICALL
Java_com_plugin_mobilesharetarget_Sharetarget_pushIntent(JNIEnv *env, jobject self, jstring intent) {
    call_void(env, "pushIntent", "(Ljava/lang/String;)V", intent);
}

/* com.dorsavio.zhixin.Rust */

JNIEXPORT void JNICALL
Java_com_dorsavio_zhixin_Rust_onCreate(JNIEnv *env, jclass cls, jobject activity) {
    call_void(env, "onCreate", "(Lcom/dorsavio/zhixin/WryActivity;)V", activity);
}

JNIEXPORT void JNICALL
Java_com_dorsavio_zhixin_Rust_onFirstActivityCreate(JNIEnv *env, jclass cls) {
    call_void(env, "onFirstActivityCreate", "()V");
}

JNIEXPORT void JNICALL
Java_com_dorsavio_zhixin_Rust_onFirstActivityCreateWry(JNIEnv *env, jclass cls) {
    call_void(env, "onFirstActivityCreateWry", "()V");
}

JNIEXPORT void JNICALL
Java_com_dorsavio_zhixin_Rust_ipc(JNIEnv *env, jclass cls, jobject webView, jstring url, jstring message) {
    call_void(env, "ipc", "(Lcom/dorsavio/zhixin/RustWebView;Ljava/lang/String;Ljava/lang/String;)V",
              webView, url, message);
}
