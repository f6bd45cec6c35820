/*
 * Decides where ads sit in a list and converts between content indices and display indices. Ads
 * occupy the sorted fixed positions and, when the repeat interval is positive, one slot after
 * every repeatInterval content items following the last fixed position, so repeated ads are
 * repeatInterval + 1 display slots apart. The Builder gathers the fixed positions and the
 * interval, and fromSettings fills it from the native settings. With fixed positions 2 and 5 and
 * interval 3, ads sit at display slots 2, 5, 9, 13 and so on.
 */
package com.bribetra.sdk.nativead.position;

import com.bribetra.sdk.config.ConfigStore;
import com.bribetra.sdk.model.settings.NativeSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdPositions {

    private List<Integer> positions = new ArrayList<>();
    private int repeatInterval = 0;

    private AdPositions(Builder builder) {
        this.repeatInterval = builder.repeatFrequency;
        this.positions = new ArrayList<>(builder.fixedPositions);
        // Sorting lets the scans below stop at the first position past their target.
        Collections.sort(this.positions);
    }

    public static AdPositions fromSettings() {
        NativeSettings settings = ConfigStore.getInstance().getNativeSettings(true, true);
        return new Builder()
                .addFixedPositions(NativeSettings.getFixedPositions(settings))
                .setRepeatFrequency(NativeSettings.getRepeatFrequency(settings))
                .build();
    }

    /**
     * Returns the fixed positions in range followed by the repeated ones; with fixed 2 and 5 and
     * interval 3, the range 0 to 12 gives 2, 5, 9.
     */
    public List<Integer> getPositionsInRange(int startInclusive, int endExclusive) {
        List<Integer> result = new ArrayList<>();
        for (int position : this.positions) {
            if (position >= endExclusive) {
                break;
            } else if (position >= startInclusive) {
                result.add(position);
            }
        }
        if (this.repeatInterval > 0) {
            int next = this.getNextPosition();
            while (next < endExclusive) {
                if (next >= startInclusive) {
                    result.add(next);
                }
                next += (this.repeatInterval + 1);
            }
        }
        return result;
    }

    public boolean isAdPosition(int position) {
        if (position < 0) {
            return false;
        }
        if (this.positions.contains(position)) {
            return true;
        }
        if (this.repeatInterval == 0) {
            return false;
        }
        Integer last = this.getLastPosition();
        // pos counts slots after the last fixed ad; for display 13 with fixed 2 and 5 and interval
        // 3, pos is 7 and 7 + 1 divides by 4, so it is an ad slot.
        int pos = (last == null) ? position : position - (last + 1);
        return pos > 0 && ((pos + 1) % (this.repeatInterval + 1) == 0);
    }

    /**
     * Returns -1 when there is no repeat; without fixed positions the first repeated ad is at
     * repeatInterval, so interval 3 gives 3, 7, 11.
     */
    public int getNextPosition() {
        int result = -1;
        if (this.repeatInterval <= 0) {
            result = -1;
        } else {
            Integer last = this.getLastPosition();
            if (last == null) {
                result = this.repeatInterval;
            } else {
                result = last + this.repeatInterval + 1;
            }
        }

        return result;
    }

    public int toDisplayIndex(int contentIndex) {
        int idx = contentIndex;
        // Each fixed ad at or before the running index pushes the item one slot further; comparing
        // with the shifted index matters because earlier shifts can reach later fixed positions.
        for (int pos : this.positions) {
            if (pos > idx) {
                break;
            } else {
                idx += 1;
            }
        }

        if (this.repeatInterval > 0) {
            Integer last = this.getLastPosition();
            int rem = (last == null) ? idx : idx - (last + 1);
            if (rem > 0) {
                // Adds one slot per full interval past the last fixed ad; content 7 with fixed 2
                // and 5 and interval 3 becomes 9 after the fixed ads, rem is 3, so the result is
                // 10.
                idx += rem / this.repeatInterval;
            }
        }

        return idx;
    }

    public int toContentIndex(int displayIndex) {
        if (isAdPosition(displayIndex)) {
            // Ad slots have no content index, so -1 is returned for them.
            return -1;
        }
        int delta = 0;
        for (int pos : this.positions) {
            if (pos >= displayIndex) {
                break;
            } else {
                delta += 1;
            }
        }

        Integer last = this.getLastPosition();
        int rem = (last == null) ? displayIndex : displayIndex - (last + 1);
        if (this.repeatInterval > 0 && rem > 0) {
            // Display 10 with fixed 2 and 5 and interval 3 has delta 2 from the fixed ads plus (4
            // + 1) / 4 = 1, which gives content index 7.
            delta += (rem + 1) / (this.repeatInterval + 1);
        }
        return displayIndex - delta;
    }

    public Integer getLastPosition() {
        return this.positions.size() == 0 ? null : this.positions.get(this.positions.size() - 1);
    }

    public List<Integer> getPositions() {
        return Collections.unmodifiableList(this.positions);
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public static class Builder {
        /**
         * Held in a set, so duplicate fixed positions collapse to one.
         */
        private Set<Integer> fixedPositions = new HashSet<>();
        private int repeatFrequency = 0;

        public Builder setRepeatFrequency(int repeatFrequency) {
            this.repeatFrequency = repeatFrequency;
            return this;
        }

        public Builder addFixedPositions(Collection<Integer> positions) {
            this.fixedPositions.addAll(positions);
            return this;
        }

        public AdPositions build() {
            // Fails when there are no fixed positions and the frequency is 0, so fromSettings
            // throws IllegalStateException when the settings supply neither.
            if (this.fixedPositions.size() == 0 && this.repeatFrequency == 0) {
                throw new IllegalStateException("No predefined position or repeat frequency provided. At least one of the two must be provided.");
            }
            return new AdPositions(this);
        }
    }
}
