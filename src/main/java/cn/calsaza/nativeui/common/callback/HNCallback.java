/*
 * Callback with one method for a success result and one for an error.
 */
package cn.calsaza.nativeui.common.callback;

/**
 * 结果回调,T 为成功结果,E 为错误类型
 */
public interface HNCallback<T, E> {
    void onSuccess(T result);

    void onError(E error);
}
