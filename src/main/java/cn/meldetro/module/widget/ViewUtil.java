/*
 * Null-safe helpers: each ignores a null view, uses the API 16 method on Jelly Bean or later, and
 * uses the older call before it.
 */
package cn.meldetro.module.widget;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class ViewUtil {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setImageAlpha(ImageView v, int alpha){
        if(v!=null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                v.setImageAlpha(alpha);
            }else{
                // Before API 16, ImageView.setAlpha(int) sets the image alpha on a 0–255 scale.
                v.setAlpha(alpha);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View v, Drawable d){
        if(v!=null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                v.setBackground(d);
            }else{
                v.setBackgroundDrawable(d);
            }
        }
    }
}
