/*
 * Keeps one NavigationHistory of directories for the whole process behind a lazily created
 * singleton: add records a visited folder, previous and next walk back and forward through it,
 * initialize empties it, and pop steps back and then discards the forward entries.
 */
package com.symerel.explorez.v1.settings;

import com.symerel.explorez.v1.view.NavigationHistory;

import java.io.File;

/**
 * Holds the directory history of the browser for the whole process.
 */
public final class AppPrefs {

    private static AppPrefs instance;

    private final NavigationHistory<File> history = new NavigationHistory<>();

    /**
     * Synchronized so that first calls from two threads cannot create two instances with separate
     * histories.
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    public void add(File dir) {
        history.push(dir);
    }

    public File previous() {
        return history.back();
    }

    public File next() {
        return history.forward();
    }

    public void initialize() {
        history.clear();
    }

    /**
     * Drops the current entry; it is not kept for forward.
     */
    public void pop() {
        history.back();
        history.clearForward();
    }
}
