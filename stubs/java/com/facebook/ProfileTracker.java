// Stand-in for the Facebook SDK (com.facebook): not the real SDK; used as a field type only.
package com.facebook;

public abstract class ProfileTracker {
}
