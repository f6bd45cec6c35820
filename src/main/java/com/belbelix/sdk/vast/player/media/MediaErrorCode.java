/*
 * Translates a MediaPlayer error code, fixed at construction, into one of the numeric error types
 * that errorType reports.
 */
package com.belbelix.sdk.vast.player.media;

import com.belbelix.sdk.vast.player.ErrorTypeSource;

/**
 * This class maps {@link android.media.MediaPlayer#setOnErrorListener(android.media.MediaPlayer.OnErrorListener)} error codes
 * into VAST errors.
 */
public class MediaErrorCode implements ErrorTypeSource {

  private final int code;

  MediaErrorCode(int code) {
    this.code = code;
  }

  @Override
  public int errorType() {
    final int errorType;

    // Codes listed together share a type, and any code not listed falls through to 4. For example,
    // -1007 yields 1 and -5 yields 4.
    switch (code) {

      case -1010:
      case -1007:
        errorType = 1;
        break;

      case -1004:
      case -1003:
        errorType = 0;
        break;

      case -110:
        errorType = 2;
        break;

      default:
        errorType = 4;
        break;
    }

    return errorType;
  }
}
