/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the conversation types.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        PRIVATE,
        DISCUSSION,
        GROUP,
        /**
         * The SDK also has CHATROOM, SYSTEM and others.
         */
        CUSTOMER_SERVICE;

        /**
         * The lower-case name, e.g. "private"; it is the type's segment in the rong:// conversation link.
         */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
