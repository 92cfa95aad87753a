// Stand-in for the Facebook SDK (com.facebook): not the real SDK; the signed-in user's profile (none: only Facebook has one).
package com.facebook;

public final class Profile {
    private static Profile current;

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return null;
    }
}
