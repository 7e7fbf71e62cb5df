/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * hears the number of unread messages.
 */
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {

    /**
     * Called on the main thread with the number of unread messages of the observed types.
     */
    void onCountChanged(int count);
}
