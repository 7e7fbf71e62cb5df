/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the base of all message payloads.
 */
package io.rong.imlib.model;

/**
 * Unlike the SDK's, it declares no encode method.
 */
public abstract class MessageContent {
}
