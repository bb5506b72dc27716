/*
 * Stand-in for the card-service platform, written from this project's calls only:
 * the base of a feature, which gets its state handler from the host.
 */
package com.gv.card.service.features.common;

import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.function.Function;

public abstract class AbstractFeature implements StateObserver {

    private StateHandler stateHandler;

    protected AbstractFeature(final Function<StateObserver, StateHandler> stateHandlerGetter) {
        this.stateHandler = stateHandlerGetter.apply(this);
    }

    protected StateHandler getStateHandler() {
        return stateHandler;
    }

    public void postTerminate() {
        stateHandler = null;
    }

    @Override
    public void updated(final StateChangeEvent event) {
    }
}
