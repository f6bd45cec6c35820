/*
 * Stand-in for the Belbelix ad SDK's UserDataStorage, missing from the first commit: the user profile
 * sent with ad requests. The app sets none, so it is empty.
 */
package com.belbelix.sdk.user;

import java.util.Collections;
import java.util.Map;

public class UserDataStorage {

    private static final UserDataStorage INSTANCE = new UserDataStorage();

    private UserDataStorage() {
    }

    public static UserDataStorage getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getUserData() {
        return Collections.emptyMap();
    }
}
