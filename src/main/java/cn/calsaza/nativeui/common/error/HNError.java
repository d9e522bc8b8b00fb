package cn.calsaza.nativeui.common.error;

/**
 * 回调中的错误类型
 */
public class HNError {
}
