/*
 * Callback that hands one value of type T to its receiver.
 */
package cn.calsaza.nativeui.common.callback;

/**
 * 取值回调
 */
public interface HNValueCallback<T> {
    void onReceive(T value);
}
