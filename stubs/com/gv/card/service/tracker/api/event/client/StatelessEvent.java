/*
 * Stand-in for the card-service platform, written from this project's calls only.
 */
package com.gv.card.service.tracker.api.event.client;

import java.util.Map;

public class StatelessEvent {

    private final Map<String, Object> content;

    public StatelessEvent(final Map<String, Object> content) {
        this.content = content;
    }

    public Map<String, Object> getContent() {
        return content;
    }
}
