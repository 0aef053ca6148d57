/* Stand-in for the OPPO (HeyTap) push SDK's data message (not served by any registry): called getters only. */
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String content;
    private final String description;

    public DataMessage(String content, String description) {
        this.content = content;
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
