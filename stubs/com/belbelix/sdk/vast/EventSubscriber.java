/*
 * Stand-in for the Belbelix ad SDK's EventSubscriber, missing from the first commit: something that
 * listens to the SDK's events through EventManager.
 */
package com.belbelix.sdk.vast;

public interface EventSubscriber {
}
