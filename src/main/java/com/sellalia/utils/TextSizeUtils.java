/*
 * Applies a dimension resource to a view's text size in raw pixels, since getDimension already
 * returns a density-scaled pixel value that must not be scaled again.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TextSizeUtils {

    /**
     * 根据dimens 设置字体大小
     */
    public static void setTextSize(View view, Context context, int sizeId){
        if (view instanceof TextView){
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(sizeId));
        }
        // Button extends TextView, so a Button passes both checks and gets the same size set
        // twice.
        if (view instanceof Button){
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(sizeId));
        }
    }
}
