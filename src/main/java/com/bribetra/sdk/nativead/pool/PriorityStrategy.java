package com.bribetra.sdk.nativead.pool;

import java.util.Collection;
import java.util.List;

/**
 * Implementations set PoolEntry.priority on new entries. The pool serves higher values first.
 */
public interface PriorityStrategy {

    /**
     * Assign priority to new entries
     * @param currentTotal number of native ads loaded so far
     * @param currentQueue current pending entries waiting for native ads
     * @param newEntries the new entries
     */
    void assignPriorities(int currentTotal, Collection<PoolEntry> currentQueue, List<PoolEntry> newEntries);

}
