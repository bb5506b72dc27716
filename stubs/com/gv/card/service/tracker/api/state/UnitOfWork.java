/*
 * Stand-in for the card-service platform, written from this project's calls only:
 * a unit of work is identified by its id and covers one or more values (its params).
 */
package com.gv.card.service.tracker.api.state;

import java.util.Collections;
import java.util.List;

public class UnitOfWork {

    private final String id;
    private final List<String> paramNames;

    public UnitOfWork(final String id) {
        this(id, Collections.singletonList(id));
    }

    public UnitOfWork(final String id, final List<String> paramNames) {
        this.id = id;
        this.paramNames = paramNames;
    }

    public String getId() {
        return id;
    }

    public List<String> getParamNames() {
        return paramNames;
    }
}
