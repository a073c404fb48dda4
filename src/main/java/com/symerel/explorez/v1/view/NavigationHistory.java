/*
 * Browser-style back and forward history built on two stacks, where the top of the back stack is
 * the current location. push records a new location and clears the forward stack, unless the
 * location equals the current one. back moves the current entry onto the forward stack and returns
 * the new top; forward reverses that move. Both return null when there is nowhere to go.
 */
package com.symerel.explorez.v1.view;

import android.util.Log;

import java.util.Stack;

public class NavigationHistory<T> {
    private static final String TAG = NavigationHistory.class.getSimpleName();
    private Stack<T> backStack;
    private Stack<T> forwardStack;

    public NavigationHistory() {
        this.backStack = new Stack<>();
        this.forwardStack = new Stack<>();
    }

    public void push(T path) {
        // The first push into an empty history does not clear the forward stack.
        if (this.backStack.empty()) {
            this.backStack.push(path);

            Log.d(TAG, " > push() m_history is empty");

        } else if (this.backStack.peek().equals(path)) {
            Log.d(TAG, " > push() path already exist");

        } else {
            this.backStack.push(path);
            this.forwardStack.clear();
        }
    }

    public void clear() {
        backStack.clear();
        forwardStack.clear();
    }

    public void clearForward() {
        forwardStack.clear();
    }

    public T back() {
        // At least two entries are needed. Example: back stack [A, B] gives back() returning A,
        // with B moved to the forward stack.
        if (backStack.size() <= 1) {
            return null;
        }

        forwardStack.push(backStack.pop());
        if (!backStack.empty()) {
            return backStack.peek();
        }

        return null;
    }

    public T forward() {
        if (forwardStack.empty()) {
            return null;
        }

        // The entry returns to the back stack and becomes the current location again.
        T path = forwardStack.pop();
        backStack.push(path);

        return path;
    }


}
