/*
 * Wraps a Toast from Toast.makeText; the caller still has to call show on toast.
 */
package com.alnenix.hx;

import android.content.Context;
import android.widget.Toast;

public class ToastMaker {
    public Toast toast;

    public static ToastMaker makeText(Context context, String text, int duration) {
        ToastMaker maker = new ToastMaker();
        maker.toast = Toast.makeText(context, text, duration);
        return maker;
    }
}
