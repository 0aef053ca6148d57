/* Stand-in for the Xiaomi push SDK's message (not served by any registry): called getters only. */
package com.xiaomi.mipush.sdk;

import java.util.Map;

/**
 * Immutable holder whose fields are set only by the constructor; PushMessageReceiver builds it
 * from broadcast extras.
 */
public class MiPushMessage {
    private final String content;
    private final String title;
    private final String description;
    private final Map<String, String> extra;

    public MiPushMessage(String content, String title, String description, Map<String, String> extra) {
        this.content = content;
        this.title = title;
        this.description = description;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
