/*
 * Keeps one process-wide list of observers and delivers a message to each registered observer on
 * the caller's thread. Adding and removing observers lock on the single instance. Notifying copies
 * the list under the same lock and then calls each observer outside it, so an observer may add or
 * remove observers during delivery without changing who receives the current message.
 */
package com.oblania.speedDocUserApp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件中心
 */
public class EventBus {

    private static final String TAG = EventBus.class.getSimpleName();
    List<Observer> observers = new ArrayList<Observer>();

    /**
     * The holder class delays creating the single instance until getInstance first runs, and class
     * initialization makes that creation happen exactly once.
     */
    private static class InstanceHolder {
        private static EventBus INSTANCE = new EventBus();
    }

    private EventBus() {

    }

    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param observer 不得为null
     */
    public void addObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            // contains compares with equals, so an observer equal to one already registered is not
            // added a second time.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }

        synchronized (this) {
            if (observers.contains(observer)) {
                observers.remove(observer);
            }
        }
    }

    public void notifyDefault() {
        // Observers receive the Boolean false. PayHelper sends true through the same channel after
        // a successful payment.
        notifyObservers(false);
    }

    public <T> void notifyObservers(T message) {
        Observer[] snapshot;
        synchronized (this) {
            snapshot = new Observer[observers.size()];
            observers.toArray(snapshot);
        }
        for (Observer observer : snapshot) {
            observer.onEvent(message);
        }
    }

    public interface Observer {
        public <T> void onEvent(T message);
    }

}
