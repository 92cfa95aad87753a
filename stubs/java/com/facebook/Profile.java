// Stand-in for the Facebook SDK (com.facebook): not the real SDK; the signed-in user's profile (none unless a test sets one).
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }
}
