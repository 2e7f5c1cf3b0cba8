/*
 * Sorts models by descending priority: against priority 3, priority 5 gives 3 - 5 = -2, so it
 * comes first.
 */
package com.lanmera.home.model;

import com.lanmera.base.api.DataProtocol;

public abstract class AbstractPriorityModel implements DataProtocol, Comparable<AbstractPriorityModel>{

    public abstract int getPriority();

    @Override
    public int compareTo(AbstractPriorityModel o) {
        return o.getPriority() - getPriority();
    }

}
