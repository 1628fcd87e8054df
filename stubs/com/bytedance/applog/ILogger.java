// Stand-in for the ad attribution client's logger interface.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
