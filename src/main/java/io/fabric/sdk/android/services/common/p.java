/*
 * Sorts an HTTP status code into 0 for 200 through 299 and 1 for every other value. The 3xx, 4xx,
 * 5xx and remaining branches all yield 1, so 204 gives 0, while 404 or 199 gives 1.
 */
package io.fabric.sdk.android.services.common;

/**
 * 根据原始响应码对HTTP错误进行分类
 */
public class p {

    /**
     * 根据原始响应码对HTTP错误进行分类
     *
     * @param statusCode http响应码
     * @return 已分类的结果
     * 0 - 2xx 状态码
     * 1 - 其他所有状态码
     */
    public static int a(int statusCode) {
        int type;
        if (statusCode >= 200 && statusCode <= 299) {
            type = 0;
        } else if (statusCode >= 300 && statusCode <= 399) {
            type = 1;
        } else if (statusCode >= 400 && statusCode <= 499) {
            type = 1;
        } else if (statusCode >= 500) {
            type = 1;
        } else {
            type = 1;
        }
        return type;
    }
}
