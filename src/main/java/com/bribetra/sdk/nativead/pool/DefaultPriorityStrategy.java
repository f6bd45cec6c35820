package com.bribetra.sdk.nativead.pool;

import java.util.Collection;
import java.util.List;

public class DefaultPriorityStrategy implements PriorityStrategy {

    // the threshold that determines whether a request is considered as soon as possible

    private int threshold = 0;

    private int ceiling = 0;

    public DefaultPriorityStrategy() {
        this(3);
    }

    public DefaultPriorityStrategy(int threshold) {
        this.threshold = threshold;
        this.ceiling = Integer.MAX_VALUE - threshold;
    }

    @Override
    public void assignPriorities(int currentTotal, Collection<PoolEntry> currentQueue, List<PoolEntry> newEntries) {

        // While fewer than threshold ads are loaded or queued, new entries get priorities counting
        // down from Integer.MAX_VALUE. For example, with threshold 3, nothing loaded and two new
        // entries, they get MAX_VALUE and MAX_VALUE-1.
        if (currentTotal + currentQueue.size() < this.threshold) {
            int currentAsap = currentTotal + currentQueue.size();

            if (currentAsap + newEntries.size() > this.threshold) { // update ceiling to adapt to new threshold
                this.ceiling = Integer.MAX_VALUE - currentTotal - currentQueue.size() - newEntries.size();
            }

            for (int i = 0; i < newEntries.size(); i++) {
                PoolEntry entry = newEntries.get(i);
                entry.priority = Integer.MAX_VALUE - currentAsap - i; // lower upon time, first come, first serve
            }

        } else { // find the highest priority below the ceiling in the current queue
            // The ceiling keeps the near-MAX entries out of this search. If nothing in the queue
            // qualifies, new entries get 1, 2, 3, and so on.
            int max = 0;

            for (PoolEntry entry : currentQueue) {
                if (max < entry.priority && entry.priority < this.ceiling) {
                    max = entry.priority;
                }
            }

            for (int i = 0; i < newEntries.size(); i++) {
                newEntries.get(i).priority = max + i + 1; // increase upon time
            }
        }

    }
}
