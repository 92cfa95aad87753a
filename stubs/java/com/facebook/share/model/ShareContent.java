// Stand-in for the Facebook SDK (com.facebook.share.model): not the real SDK; common base of shareable contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
