/*
 * Pairs a bitmap with a restore-stroke flag; DrawView pushes one onto its undo stack per finished
 * stroke and shows its bitmap on undo or redo.
 */
package com.fennovo.colorbrushlib;

import android.graphics.Bitmap;

public class StepBean {
    public StepBean() {
    }
    private boolean isRecover;

    public boolean isRecover() {
        return isRecover;
    }

    public void setRecover(boolean recover) {
        isRecover = recover;
    }

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public StepBean(boolean isRecover, Bitmap bitmap) {
        this.isRecover = isRecover;
        this.bitmap = bitmap;
    }
}
