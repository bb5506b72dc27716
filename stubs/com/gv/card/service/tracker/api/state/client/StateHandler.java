/*
 * Stand-in for the card-service platform, written from this project's calls only:
 * the host hands one to each feature.
 */
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.UnitOfWork;

import java.util.Set;

public interface StateHandler {

    enum PushStrategyType {
        FORCE_SET
    }

    void requestOwnership(UnitOfWork unitOfWork);

    void requestOwnership(Set<UnitOfWork> unitsOfWork, PushStrategyType pushStrategy);

    void addInterests(Set<UnitOfWork> unitsOfWork);

    void set(RuntimeMessage message);
}
