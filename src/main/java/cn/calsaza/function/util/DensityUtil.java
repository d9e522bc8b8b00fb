package cn.calsaza.function.util;

import android.content.Context;

/**
 * 屏幕密度工具类
 */
public class DensityUtil {

    /**
     * dp 转 px,按屏幕密度四舍五入
     * @param context
     * @param dpValue
     * @return px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
