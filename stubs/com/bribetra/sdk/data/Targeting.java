/*
 * Stand-in for the BribeTra SDK's Targeting, missing from the first commit: what is known of the
 * user for ad targeting (gender, age). Nothing sets it in the app.
 */
package com.bribetra.sdk.data;

import java.util.Calendar;
import java.util.Date;

public class Targeting {

    public enum Gender {
        MALE, FEMALE
    }

    public Gender gender;
    public Integer age;

    /**
     * A birthday that gives the age today, or null when the age is unknown.
     */
    public Date getBirthday() {
        if (age == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -age);
        return calendar.getTime();
    }
}
