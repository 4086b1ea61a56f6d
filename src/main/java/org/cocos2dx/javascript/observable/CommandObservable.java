package org.cocos2dx.javascript.observable;

import java.util.Observable;

/**
 * Carries commands such as "message://init_js_finish" to its observers.
 */
public class CommandObservable extends Observable {
    private String command;

    public synchronized void setCommand(String command) {
        this.command = command;
        setChanged();
    }

    /**
     * Hands the command set last to every observer.
     */
    public void notifyChanged() {
        notifyObservers(command);
    }
}
