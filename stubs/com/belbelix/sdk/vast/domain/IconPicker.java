/*
 * Stand-in for the Belbelix ad SDK's IconPicker, missing from the first commit: chooses the icon of a
 * VAST document (see VastModel.Processor; no VAST is parsed here).
 */
package com.belbelix.sdk.vast.domain;

public class IconPicker {
}
