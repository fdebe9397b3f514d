package com.fennovo.colorbrushlib;

import android.graphics.Bitmap;

/**
 * Message posted on the EventBus: msg names it, with a bitmap ("gotBitmap") or a tip text
 * ("BrushWidth").
 */
public class EventBean {
    private String msg;
    private Bitmap bitmap;
    private String tip;

    /**
     * The tip stays null for a bitmap message.
     */
    public EventBean(String msg, Bitmap bitmap) {
        this.msg = msg;
        this.bitmap = bitmap;
    }

    /**
     * The bitmap stays null for a tip message.
     */
    public EventBean(String msg, String tip) {
        this.msg = msg;
        this.tip = tip;
    }

    public String getMsg() {
        return msg;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTip() {
        return tip;
    }
}
