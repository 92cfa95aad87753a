// Stand-in for the Facebook SDK (com.facebook): not the real SDK; a Facebook error.
package com.facebook;

public class FacebookException extends RuntimeException {
}
