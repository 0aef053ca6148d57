/*
 * Defers one of nineteen ZhixinPlugin command handlers so it can run later as a Runnable. Each
 * instance holds the Invoke the handler works with and the plugin it acts on. run passes both to
 * the handler that kind selects, always in the order invoke then plugin. Two constructors exist
 * with swapped parameter order but identical effect, so call sites may pass either order.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.plugin.Invoke;

public final class InvokeDispatchRunnable implements Runnable {
    // Selects which ZhixinPlugin handler run() forwards to.
    public final int kind;
    public final Invoke invoke;
    public final ZhixinPlugin plugin;

    /**
     * Takes invoke first. The fields end up the same as with the other constructor.
     */
    public InvokeDispatchRunnable(Invoke invoke, ZhixinPlugin plugin, int kind) {
        this.kind = kind;
        this.invoke = invoke;
        this.plugin = plugin;
    }

    /**
     * Takes plugin first. The two overloads differ only in parameter order, which Java allows
     * because the parameter types differ.
     */
    public InvokeDispatchRunnable(ZhixinPlugin plugin, Invoke invoke, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        // Codes 0 to 17 each map to one handler. 18 and any other value, negatives included, send
        // a chat notification, so a new handler needs its own case placed before default.
        switch (this.kind) {
            case 0: {
                ZhixinPlugin.runGetDisplayPosture(this.invoke, this.plugin);
                break;
            }
            case 1: {
                ZhixinPlugin.runPlayMessageSound(this.invoke, this.plugin);
                break;
            }
            case 2: {
                ZhixinPlugin.runReadContacts(this.invoke, this.plugin);
                break;
            }
            case 3: {
                ZhixinPlugin.runStartRinging(this.invoke, this.plugin);
                break;
            }
            case 4: {
                ZhixinPlugin.runRequestOverlayPermission(this.invoke, this.plugin);
                break;
            }
            case 5: {
                ZhixinPlugin.runStartProximitySensor(this.invoke, this.plugin);
                break;
            }
            case 6: {
                ZhixinPlugin.runDismissIncomingCallNotification(this.invoke, this.plugin);
                break;
            }
            case 7: {
                ZhixinPlugin.runOpenAppPermissionEditor(this.invoke, this.plugin);
                break;
            }
            case 8: {
                ZhixinPlugin.runMinimizeApp(this.invoke, this.plugin);
                break;
            }
            case 9: {
                ZhixinPlugin.runOpenNotificationSettings(this.invoke, this.plugin);
                break;
            }
            case 10: {
                ZhixinPlugin.runOpenAppSettings(this.invoke, this.plugin);
                break;
            }
            case 11: {
                ZhixinPlugin.runRequestBatteryOptimization(this.invoke, this.plugin);
                break;
            }
            case 12: {
                ZhixinPlugin.runGetAudioRouteState(this.invoke, this.plugin);
                break;
            }
            case 13: {
                ZhixinPlugin.runRequestFullScreenIntentPermission(this.invoke, this.plugin);
                break;
            }
            case 14: {
                ZhixinPlugin.runHideOngoingCallFloatingWindow(this.invoke, this.plugin);
                break;
            }
            case 15: {
                ZhixinPlugin.runShowOngoingCallFloatingWindow(this.invoke, this.plugin);
                break;
            }
            case 16: {
                ZhixinPlugin.runStopRinging(this.invoke, this.plugin);
                break;
            }
            case 17: {
                ZhixinPlugin.runOpenWechatScan(this.invoke, this.plugin);
                break;
            }
            default: {
                ZhixinPlugin.runSendChatNotification(this.invoke, this.plugin);
            }
        }
    }
}
