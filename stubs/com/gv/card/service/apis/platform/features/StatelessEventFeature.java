/*
 * Stand-in for the card-service platform, written from this project's calls only.
 */
package com.gv.card.service.apis.platform.features;

import com.gv.card.service.tracker.api.event.client.StatelessEventObserver;

public interface StatelessEventFeature extends StatelessEventObserver {
}
