/*
 * Listeners sit in a plain list, so adding one twice notifies it twice per dispatch. Event offers
 * no removal, and dispatch passes the sender and message through unchanged.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * An event of the client: it keeps its listeners and notifies each of them, in the order they
 * were added, on every dispatch.
 */
public class Event<M> {
    protected List<EventListener<M>> listeners = new ArrayList<EventListener<M>>();

    public void addListener(EventListener<M> listener) {
        listeners.add(listener);
    }

    public void dispatch(Object sender, M msg) {
        for (EventListener<M> listener : listeners) {
            listener.onNotify(sender, msg);
        }
    }
}
