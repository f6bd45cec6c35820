package io.fabric.sdk.android.services.common;

import android.os.SystemClock;
import android.util.Log;

/**
 * 计时器，将开始到停止的耗时输出到android日志
 */
public class r {
    private long e;
    private final String a;
    private final boolean c;
    private long d;
    private final String b;

    public r(String eventName, String tag) {
        this.a = eventName;
        this.b = tag;
        this.c = !Log.isLoggable(tag, 2);
    }

    // 开始计时
    public synchronized void a() {
        if (!this.c) {
            this.d = SystemClock.elapsedRealtime();
            this.e = 0;
        }
    }

    // 停止计时并输出耗时
    public synchronized void b() {
        if (!this.c && this.e == 0) {
            this.e = SystemClock.elapsedRealtime() - this.d;
            c();
        }
    }

    private void c() {
        Log.v(this.b, this.a + ": " + this.e + "ms");
    }
}
