/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the chat's input bar that extension modules attach to. The stand-in chat screen has no
 * input bar, so none is ever made.
 */
package io.rong.imkit;

public class RongExtension {
}
