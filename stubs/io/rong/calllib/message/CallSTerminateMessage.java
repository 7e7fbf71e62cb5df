/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the "call ended" message of the call kit.
 */
package io.rong.calllib.message;

import io.rong.imlib.model.MessageContent;

public class CallSTerminateMessage extends MessageContent {
}
