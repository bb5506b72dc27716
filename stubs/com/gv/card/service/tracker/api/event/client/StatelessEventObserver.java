/*
 * Stand-in for the card-service platform, written from this project's calls only.
 */
package com.gv.card.service.tracker.api.event.client;

public interface StatelessEventObserver {

    void eventReceived(StatelessEvent event);
}
