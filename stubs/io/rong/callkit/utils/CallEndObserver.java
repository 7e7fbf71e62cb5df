/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the call kit's broadcast of call-end events (what 102 with the call's length in seconds).
 * The stand-in has no calls, so only the app itself notifies through it.
 */
package io.rong.callkit.utils;

import java.util.ArrayList;
import java.util.List;

public class CallEndObserver {

    private static final CallEndObserver INSTANCE = new CallEndObserver();

    private final List<Observer> observers = new ArrayList<>();

    private CallEndObserver() {
    }

    public static CallEndObserver getInstance() {
        return INSTANCE;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Calls every observer at once, on the caller's thread.
     */
    public <T> void notifyObservers(int what, T value) {
        for (Observer observer : observers) {
            observer.callEndUpdate(what, value);
        }
    }

    public interface Observer {
        <T> void callEndUpdate(int what, T value);
    }
}
