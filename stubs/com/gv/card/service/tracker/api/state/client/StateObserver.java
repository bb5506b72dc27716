/*
 * Stand-in for the card-service platform, written from this project's calls only.
 */
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.tracker.api.state.StateChangeEvent;

public interface StateObserver {

    void updated(StateChangeEvent event);
}
