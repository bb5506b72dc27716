/*
 * Stand-in for the card-service platform, written from this project's calls only:
 * the current values of a unit of work, sent to the feature interested in it.
 */
package com.gv.card.service.tracker.api.state;

import com.gv.card.service.commons.message.RuntimeMessage;

public class StateChangeEvent {

    private final String id;
    private final RuntimeMessage state;

    public StateChangeEvent(final String id, final RuntimeMessage state) {
        this.id = id;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public RuntimeMessage getState() {
        return state;
    }

    @Override
    public String toString() {
        return "StateChangeEvent[" + id + " " + state + "]";
    }
}
