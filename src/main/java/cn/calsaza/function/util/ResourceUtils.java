package cn.calsaza.function.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 资源工具类
 */
public class ResourceUtils {

    /**
     * 获取颜色资源的颜色值
     * @param context
     * @param colorId
     * @return 颜色值
     */
    public static int getColor(Context context, @ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
