/*
 * Stand-in for the Belbelix ad SDK's Dumpable, missing from the first commit: writes its state for
 * debugging.
 */
package com.belbelix.sdk.mediation;

import android.util.Printer;

public interface Dumpable {

    void dump(Printer printer, String prefix);
}
