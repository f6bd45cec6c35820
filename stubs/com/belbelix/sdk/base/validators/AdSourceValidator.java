/*
 * Stand-in for the Belbelix ad SDK's AdSourceValidator, missing from the first commit: whether a
 * cached ad may be handed out again.
 */
package com.belbelix.sdk.base.validators;

import com.belbelix.sdk.base.Ad;

public interface AdSourceValidator<T extends Ad> {

    boolean isValid(Ad ad);
}
