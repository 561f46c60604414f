package de.greenrobot.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An EventBus that keeps track of its registered subscribers, so the app can count them and list
 * the ones still registered (for example when it goes into the background). Iterating walks a copy
 * taken at the call, so subscribers may register or unregister meanwhile.
 *
 * It lives in EventBus's package because EventBus(EventBusBuilder) is package-private.
 */
public class CountingBus extends EventBus implements Iterable<Object> {

    private final Set<Object> subscribers = new LinkedHashSet<Object>();

    CountingBus(EventBusBuilder builder) {
        super(builder);
    }

    /**
     * A builder whose build() gives a CountingBus.
     */
    public static EventBusBuilder builder() {
        return new Builder();
    }

    /**
     * The number of subscribers registered now.
     */
    public int getCount() {
        synchronized (subscribers) {
            return subscribers.size();
        }
    }

    @Override
    public Iterator<Object> iterator() {
        synchronized (subscribers) {
            return new ArrayList<Object>(subscribers).iterator();
        }
    }

    @Override
    public synchronized void register(Object subscriber) {
        super.register(subscriber);
        added(subscriber);
    }

    @Override
    public synchronized void registerSticky(Object subscriber) {
        super.registerSticky(subscriber);
        added(subscriber);
    }

    @Override
    public synchronized void unregister(Object subscriber) {
        super.unregister(subscriber);
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    private void added(Object subscriber) {
        // Reached only when the registration did not throw.
        synchronized (subscribers) {
            subscribers.add(subscriber);
        }
    }

    static class Builder extends EventBusBuilder {
        @Override
        public EventBus build() {
            return new CountingBus(this);
        }
    }
}
