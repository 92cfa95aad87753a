// Stand-in for the Tencent QQ SDK (com.tencent.tauth): not the real SDK; a QQ error.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
