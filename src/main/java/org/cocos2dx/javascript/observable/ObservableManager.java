package org.cocos2dx.javascript.observable;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Keeps one Observable per class, so that any part can reach the shared one by its class.
 */
public class ObservableManager {
    private static final ObservableManager INSTANCE = new ObservableManager();

    private final Map<Class<?>, Observable> observables = new HashMap<>();

    private ObservableManager() {

    }

    public static ObservableManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerObservable(Observable observable) {
        observables.put(observable.getClass(), observable);
    }

    /**
     * Null when no Observable of that class is registered.
     */
    public synchronized Observable getObservable(Class<? extends Observable> clazz) {
        return observables.get(clazz);
    }
}
