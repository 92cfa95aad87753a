// Stand-in for the Facebook SDK (com.facebook.share): not the real SDK; the result of a share.
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result(String postId) {
        }
    }
}
