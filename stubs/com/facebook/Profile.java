// Stand-in for Facebook's profile of the signed-in user.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile current;

    private final String name;

    /**
     * Keeps only the name; Facebook's Profile keeps every argument.
     */
    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
