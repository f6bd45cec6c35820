/*
 * Groups marker interfaces that share one get contract, which produces an ExoPlayer object by
 * reflection. The subtypes only let constructors state which kind of object each provider must
 * yield.
 */
package com.belbelix.sdk.vast.player.exoplayer;

final class Providers {

    interface Provider {
        Object get() throws ReflectiveOperationException;
    }

    interface TrackSelectorProvider extends Provider {
    }

    interface AdaptiveTrackSelectionProvider extends Provider {
    }

    interface BandwidthMeterProvider extends Provider {
    }

    interface MediaSourceProvider extends Provider {
    }

    interface ExtractorsProvider extends Provider {
    }

    interface TransferListenerProvider extends Provider {
    }

    interface DataSourceProvider extends Provider {
    }


}
