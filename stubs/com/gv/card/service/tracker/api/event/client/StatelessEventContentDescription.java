/*
 * Stand-in for the card-service platform, written from this project's calls only.
 */
package com.gv.card.service.tracker.api.event.client;

public class StatelessEventContentDescription {

    private final String contentName;

    public StatelessEventContentDescription(final String contentName) {
        this.contentName = contentName;
    }

    public String getContentName() {
        return contentName;
    }
}
