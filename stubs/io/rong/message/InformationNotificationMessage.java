/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * a grey notice line in a chat, with an extra string.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {

    private String message;
    private String extra;

    private InformationNotificationMessage() {
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notification = new InformationNotificationMessage();
        notification.message = message;
        return notification;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The SDK also has getExtra; here the extra is never read.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }
}
