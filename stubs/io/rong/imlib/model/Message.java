/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * a message of one conversation.
 */
package io.rong.imlib.model;

public class Message {

    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    /**
     * Fewer fields than the SDK's Message, which also carries ids, the sender and the sent time.
     */
    private MessageDirection messageDirection;

    private Message() {
    }

    /**
     * @param targetId 会话对方的 id（发出的消息是收件人，收到的消息是发件人）
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    /**
     * SEND for a message this client sent, RECEIVE for one the service brought.
     */
    public enum MessageDirection {
        SEND,
        RECEIVE
    }
}
