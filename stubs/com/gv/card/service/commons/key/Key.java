/*
 * Stand-in for the card-service platform, written from this project's calls only:
 * a key names one value of the card; the features hold one key per stream.
 */
package com.gv.card.service.commons.key;

public interface Key {

    String name();
}
