/*
 * Stand-in for the card-service platform, written from this project's calls only.
 */
package com.gv.card.service.alarm.api;

public enum ServiceAlarmStatus {
    NORMAL,
    CRITICAL,
    DISABLED
}
