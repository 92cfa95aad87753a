// Stand-in for ByteDance AppLog (com.bytedance.applog): not the real SDK; receives AppLog's log lines.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
