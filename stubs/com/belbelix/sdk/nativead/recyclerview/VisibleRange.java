/*
 * Stand-in for the Belbelix ad SDK's VisibleRange, missing from the first commit: the first and last
 * list positions on screen (inclusive).
 */
package com.belbelix.sdk.nativead.recyclerview;

class VisibleRange {

    final int first;
    final int last;

    VisibleRange(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
