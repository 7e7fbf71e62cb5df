/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * a text message, as the stand-in chat screen sends and shows it.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    /**
     * The SDK's TextMessage also has an extra field.
     */
    private String content;

    private TextMessage() {
    }

    public static TextMessage obtain(String content) {
        TextMessage message = new TextMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }
}
