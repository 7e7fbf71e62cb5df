/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * a tab of the emoji board.
 */
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
