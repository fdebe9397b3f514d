/*
 * A pinch-zoomable view that erases parts of a foreground image to reveal the base image beneath,
 * or paints currentBitmap back in. onDraw stacks originalBitmap, then mFgBitmap, then, while
 * restoring, the alphabitmap preview, all centred at left/top under the zoom kept by
 * ScaleListener. onTouchEvent maps touches into bitmap coordinates and, once wipe() or recover()
 * has set isEdit, either clears circles from mFgBitmap through mCanvas or builds a restore mask in
 * alphabitmap that is merged into mFgBitmap on finger up. Each finished stroke pushes a StepBean
 * onto undos and empties redos; undo, redo and redraw bring those bitmaps back, and the listener
 * hears both stack sizes after each change. initBitMap has to run after layout and before editing.
 */
package com.fennovo.colorbrushlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import java.util.Stack;

public class DrawView extends View {

    // used for scaling
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Zoom level, held between 1 and 3 by ScaleListener; at 1 the pan is reset to zero.
     */
    private float mScaleFactor = 1.f;
    private float mTranslateX = 0f;
    private float mTranslateY = 0f;
    private float mPrevTranslateX = 0f;
    private float mPrevTranslateY = 0f;
    private float brushWidth = 60f;
    /**
     * Focus point where the current pinch began, used as the scale pivot in onDraw.
     */
    private float mCenterX = 0f;
    private float mCenterY = 0f;
    /**
     * Screen position of the scaled bitmap-space origin, mTranslateX - mCenterX * (mScaleFactor -
     * 1), so onTouchEvent can undo translate and scale with one subtraction and one division.
     */
    private float mOffX = 0f;
    private float mOffY = 0f;

    // used for drawing
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Last touch point in bitmap coordinates; the next move segment starts here.
     */
    private float mX, mY;
    private Path mPath;
    private Paint mPaint;
    private Paint alphaPaint;
    /**
     * Always bound to the current mFgBitmap; each place that replaces mFgBitmap calls setBitmap,
     * otherwise erase strokes would land on a bitmap no longer drawn.
     */
    private Canvas mCanvas;
    private Bitmap mFgBitmap;
    /**
     * Source of restored pixels, and the state shown when the undo stack is empty.
     */
    private Bitmap currentBitmap;
    private Bitmap originalBitmap;
    private Bitmap mFgBitmap2;
    private Bitmap tempBitmap;

    // used for undo/redo
    private Stack<StepBean> undos;
    private Stack<StepBean> redos;
    private Bitmap mTemp;
    /**
     * Restore preview for the stroke in progress; blank at stroke start, merged into mFgBitmap and
     * replaced on finger up.
     */
    private Bitmap alphabitmap;
    private Canvas alphaCanvas;
    private BlurMaskFilter blurMaskFilter;
    private  boolean isRecover=false;
    /**
     * While false, touches only zoom; wipe() and recover() set it, resetStack clears it.
     */
    private  boolean isEdit=false;
    private Paint normalPaint;
    private OnStepLinstener onStepLinstener;

    /**
     * onGo receives the undo and redo stack sizes after each stroke, undo, redo or reset; a null
     * listener is skipped.
     */
    public void setOnStepLinstener(OnStepLinstener onStepLinstener) {
        this.onStepLinstener = onStepLinstener;
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both start at the screen width, so init() builds square bitmaps; these initializers run
     * after super() and before the constructor body, so init() already sees them.
     */
    private int width = getScreenWidth();
    private int height =getScreenWidth();
    /**
     * Fits the source to the laid-out view: for 2000x1000 in a 1080-wide view, width 1080 and
     * height (1080 / 2000) * 1000 = 540. It reads getWidth()/getHeight(), so it needs layout to
     * have happened.
     */
    public  void initBitMap(Bitmap bitmap){
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        if(bWidth >=bHeight)
        {
            width = getWidth();
            height = (int)(((float)width / bWidth) * bHeight);
        }else{
            height = getHeight();
            width = (int)(((float)height / bHeight) * bWidth);

        }
        if(bWidth<bHeight)
        {
            height = (int)(((float)width / bWidth) * bHeight);
        }
         originalBitmap = ImageOperation.resizeBitmap(bitmap, width, height);
         mFgBitmap = ImageOperation.resizeBitmap(bitmap,width,height);
         mFgBitmap2=ImageOperation.resizeBitmap(bitmap,width,height);
         currentBitmap=ImageOperation.resizeBitmap(bitmap,width,height);
         tempBitmap=ImageOperation.resizeBitmap(bitmap,width,height);
        // Rebinding here is what makes later erase strokes hit the new foreground.
        mCanvas.setBitmap(mFgBitmap);

        // A fresh transparent mask at the new size, since the init() one matches the screen-width
        // square.
        alphabitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        alphaCanvas=new Canvas(alphabitmap);
        invalidate();
    }
    private void init() {
        originalBitmap =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mFgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        alphabitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Radius 15 softens the edges of both the erase and the restore brush.
        blurMaskFilter=new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        // Paints the restore mask; with STROKE style and stroke width brushWidth, a circle of
        // radius brushWidth / 2 covers a disc of radius brushWidth.
        normalPaint=new Paint();
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setAntiAlias(true);
        normalPaint.setDither(true);
        normalPaint.setStrokeJoin(Paint.Join.ROUND);
        normalPaint.setStrokeCap(Paint.Cap.ROUND);
        normalPaint.setXfermode(null);
        normalPaint.setStrokeWidth(brushWidth);
        normalPaint.setMaskFilter(blurMaskFilter);
        //在两个图像相交的地方绘制原图像
        alphaPaint=new Paint();
        alphaPaint.setStrokeWidth(brushWidth);
        alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        alphaPaint.setMaskFilter(blurMaskFilter);

        mCanvas = new Canvas(mFgBitmap);
        mPath = new Path();
        // CLEAR mode sets covered pixels to transparent whatever the colour, letting
        // originalBitmap show through.
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStrokeWidth(brushWidth);
        mPaint.setMaskFilter(blurMaskFilter);
        undos = new Stack<>();
        redos =new Stack<>();
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }
    /**
     * Set in onDraw and reused by onTouchEvent to turn view coordinates into bitmap coordinates.
     */
    float left;
    float top;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

            // Centres the bitmap: height 540 in a 1920-high view gives top = (1920 - 540) / 2 =
            // 690.
            left = ((float) (getWidth() - width) / 2);
            top = ((float) (getHeight() - height) / 2);
            // Translate first, then scale about the pinch focus; the touch mapping through mOffX
            // depends on this order.
            canvas.translate(mTranslateX, mTranslateY);
            canvas.scale(mScaleFactor, mScaleFactor, mCenterX, mCenterY);

            canvas.drawBitmap(originalBitmap,left,top,null);
            canvas.drawBitmap(mFgBitmap,left,top,null);
            if(isRecover )
            {
                canvas.drawBitmap(alphabitmap,left,top,null);
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x;
        float y;

        // Fed on every event, even outside edit mode, so pinch zoom always works.
        scaleGestureDetector.onTouchEvent(ev);

        // Inverse of onDraw's transform: with scale 2, pivot 100 and no pan, mOffX is -100, so a
        // touch at 300 maps to (300 + 100) / 2 = 200 before subtracting left.
        x = ((ev.getX() - mOffX) / mScaleFactor)-left;
        y = ((ev.getY() - mOffY) / mScaleFactor)-top;
        // Consumed so the gesture keeps arriving for the scale detector.
        if (!isEdit) {

            return true;
        } else {
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Only starts the path; nothing is painted until the finger moves.
                    mPath.moveTo(x, y);
                    mX = x;
                    mY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(x - mX);
                    float dy = Math.abs(y - mY);
                    if (isRecover)//还原
                    {
                        Log.i("dadada", ": " + brushWidth);
                        // Moves of at least 4 px on either axis also stamp the midpoint, filling
                        // the gap between sparse samples.
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

                            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                            alphaCanvas.drawCircle((mX + x) / 2, (mY + y) / 2, brushWidth / 2, normalPaint);
                        }
                        mX = x;
                        mY = y;
                        // The newest point is stamped on every move, whatever its distance.
                        alphaCanvas.drawCircle(x, y, brushWidth / 2, normalPaint);
                        // SRC_IN keeps currentBitmap pixels only where the mask already has alpha,
                        // turning the painted shape into restored image.
                        alphaCanvas.drawBitmap(currentBitmap, 0, 0, alphaPaint);//要画的图在已存在位图重叠区域显示要画的
                    } else {
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

                            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                            // Erase circles use half of brushWidth as radius, like restore circles.
                            mCanvas.drawCircle((mX + x) / 2, (mY + y) / 2, brushWidth / 2, mPaint);
                        }
                        mX = x;
                        mY = y;
                        // Erase goes straight onto mFgBitmap, so finger up has nothing left to
                        // merge.
                        mCanvas.drawCircle(x, y, brushWidth / 2, mPaint);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Merges the restore preview over the foreground, records it, then clears the
                    // preview for the next stroke.
                    if (isRecover)
                    {
                        mTemp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas=new Canvas(mTemp);
                        canvas.drawBitmap(mFgBitmap,0,0,null);
                        canvas.drawBitmap(alphabitmap,0,0,null);
                        // mFgBitmap is replaced, so mCanvas must be rebound on the next line.
                        mFgBitmap = Bitmap.createScaledBitmap(mTemp, width, height, false);
                        mCanvas.setBitmap(mFgBitmap);
                        undos.push(new StepBean(true,Bitmap.createScaledBitmap(mFgBitmap,width,height,false)));
                        mTemp.recycle();
                        invalidate();
                        // The old mask is recycled and alphaCanvas rebound to a blank one, else
                        // the next stroke would start with this one's mask.
                        alphabitmap.recycle();
                        alphabitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        alphaCanvas.setBitmap(alphabitmap);

                    }else{
                        // Erase strokes are already on mFgBitmap; only the record is pushed.
                        undos.push(new StepBean(false,Bitmap.createScaledBitmap(mFgBitmap,width,height,false)));

                    }
                    // A new stroke replaces whatever was undone, so nothing is left to redo.
                    redos.clear();
                    if(onStepLinstener!=null)
                    {
                        onStepLinstener.onGo(undos.size(),redos.size());
                    }
                    // Clears the path so the next stroke does not join this one.
                    mPath.reset();
                    break;
            }
            invalidate();
        }
        return true;
    }
    /**
     * Circle radii read the brushWidth field directly; the paints' stroke widths are kept in step.
     */
    public void setBrushWidth(float brushWidth) {
        this.brushWidth = brushWidth;
        mPaint.setStrokeWidth(brushWidth);
        normalPaint.setStrokeWidth(brushWidth);
        alphaPaint.setStrokeWidth(brushWidth);
    }
    /**
     * Rebuilds mFgBitmap2 from the foreground with a negative hue shift and the inverse saturation
     * (1 / sa), so sa must not be 0.
     */
    public void setmFgBitmap2(float hue, float sa) {
        Bitmap temp = Bitmap.createScaledBitmap(ImageOperation.adjustHue(getContext(), mFgBitmap, -hue), width, height, false);
        Bitmap temp2 = Bitmap.createScaledBitmap(ImageOperation.adjustSa(getContext(), temp, 1 / sa), width, height, false);
        mFgBitmap2 = Bitmap.createScaledBitmap(temp2, width, height, false);
        tempBitmap=Bitmap.createScaledBitmap(ImageOperation.adjustSa(getContext(), mFgBitmap2, sa),width, height, false);
        temp.recycle();
        temp2.recycle();

    }
    /**
     * Returns the foreground to currentBitmap; stack bitmaps are recycled before the stacks are
     * cleared, since after clearing they could no longer be reached.
     */
    public void resetBitmap() {
        mFgBitmap = Bitmap.createScaledBitmap(currentBitmap, width, height, false);
        mCanvas.setBitmap(mFgBitmap);
        invalidate();
        destoryBitmap();
        undos.clear();
        redos.clear();
        if(onStepLinstener!=null)
        {
            onStepLinstener.onGo(undos.size(),redos.size());
        }
    }
    /**
     * Like resetBitmap but leaves mFgBitmap alone and turns editing off.
     */
    public void resetStack() {
        if (mTemp!=null)
        {
            mTemp.recycle();
        }
        invalidate();
        destoryBitmap();
        undos.clear();
        redos.clear();
        isRecover=false;
        isEdit=false;
        if(onStepLinstener!=null)
        {
            onStepLinstener.onGo(undos.size(),redos.size());
        }
    }

    /**
     * Moves the latest step to redos and shows the step below it; the listener is told even when
     * nothing moved.
     */
    public void undo() {
        if (!undos.empty()) {
            redos.push(undos.pop());
            redraw();
        }
        if(onStepLinstener!=null)
        {
            onStepLinstener.onGo(undos.size(),redos.size());
        }
    }

    public void redo() {
        if (!redos.empty()) {
            undos.push(redos.pop());
            redraw();
        }
        if(onStepLinstener!=null)
        {
            onStepLinstener.onGo(undos.size(),redos.size());
        }
    }

    /**
     * Shows the top undo bitmap, or currentBitmap when no steps remain, rebinding mCanvas in both
     * cases.
     */
    public void redraw() {
        if (undos.empty()) {
            mFgBitmap = Bitmap.createScaledBitmap(currentBitmap, width, height, false);
            mCanvas.setBitmap(mFgBitmap);
            invalidate();
        } else {
            mFgBitmap = Bitmap.createScaledBitmap(undos.peek().getBitmap(), width, height, false);
            mCanvas.setBitmap(mFgBitmap);
            invalidate();
        }
    }
    /**
     * Later strokes paint currentBitmap back in.
     */
    public void recover() {
        isEdit=true;
        isRecover=true;

    }
    /**
     * Later strokes erase the foreground.
     */
    public void wipe() {
        isEdit=true;
        isRecover=false;
    }
    public boolean undoIsEmpty()
    {
       return undos.empty();
    }
    public boolean redoIsEmpty()
    {
       return redos.empty();
    }
    /**
     * Recycles every bitmap in both stacks but leaves the entries; callers clear the stacks
     * afterwards.
     */
    public void destoryBitmap()
    {
        if(!undoIsEmpty())
        {
            for(StepBean stepBean:undos)
            {
                stepBean.getBitmap().recycle();
            }
        }
        if(!redoIsEmpty())
        {
            for(StepBean stepBean:redos)
            {
                stepBean.getBitmap().recycle();
            }
        }
    }
    /**
     * Composites original and foreground into a new bitmap; it is also held in mTemp, which
     * resetStack recycles.
     */
    public Bitmap getFinalBitmap() {
        mTemp=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(mTemp);
        canvas.drawBitmap(originalBitmap,0,0,null);
        canvas.drawBitmap(mFgBitmap,0,0,null);
        return mTemp;
    }
    public Bitmap getFinalBitmap2() {

   return  mFgBitmap2;
    }
    public Bitmap getFinalBitmap3() {

   return  tempBitmap;
    }
    /**
     * Derives tempBitmap from mFgBitmap2 by hue when isHue, else by saturation, using p.
     */
    public void setTempBitmap(boolean isHue,float p)
    {
        if(isHue)
        {
            tempBitmap=Bitmap.createScaledBitmap(ImageOperation.adjustHue(getContext(), mFgBitmap2, p), width, height, false);

        }else{
            tempBitmap=Bitmap.createScaledBitmap(ImageOperation.adjustSa(getContext(), mFgBitmap2, p), width, height, false);
        }
    }
    /**
     * Applies hue or saturation p to tempBitmap and shows the result as the foreground; no undo
     * step is recorded.
     */
    public void setmFgBitmap(boolean isHue,float p)
    {
        Bitmap temp;
       if(isHue)
       {
           temp=Bitmap.createScaledBitmap(ImageOperation.adjustHue(getContext(), tempBitmap, p), width, height, false);

       }else{
           temp=Bitmap.createScaledBitmap(ImageOperation.adjustSa(getContext(), tempBitmap, p), width, height, false);
       }
        mFgBitmap=Bitmap.createScaledBitmap(temp,width,height,false);
        mCanvas.setBitmap(mFgBitmap);
        invalidate();
        temp.recycle();

    }
    /**
     * Rebuilds the restore source from originalBitmap, hue first, then saturation.
     */
    public void setCurrentBitmap(float hue, float sa) {
        Log.i("dadada", ": "+hue+" "+sa);
        Bitmap temp = Bitmap.createScaledBitmap(ImageOperation.adjustHue(getContext(), originalBitmap, hue), width, height, false);
        Bitmap temp2 = Bitmap.createScaledBitmap(ImageOperation.adjustSa(getContext(), temp, sa), width, height, false);
        currentBitmap = Bitmap.createScaledBitmap(temp2, width, height, false);
        temp.recycle();
        temp2.recycle();
    }


    /**
     * Updates zoom and pan from pinch gestures; onTouchEvent and onDraw read the fields it sets.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mCenterX = detector.getFocusX();
            mCenterY = detector.getFocusY();

            // Starting the previous focus at the current one makes the first pan delta zero.
            mPrevTranslateX = detector.getFocusX();
            mPrevTranslateY = detector.getFocusY();

            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Clamps the product: 2.5 times a gesture factor of 1.5 gives 3.75, kept at 3.
            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 3.f));


            // Back at scale 1 the pan is dropped, so the image snaps to centre.
            if (mScaleFactor == 1) {
                mTranslateX = 0f;
                mTranslateY = 0f;
            } else {
                // Pans by how far the focus moved since the last callback.
                mTranslateX += (detector.getFocusX() - mPrevTranslateX);
                mTranslateY += (detector.getFocusY() - mPrevTranslateY);
            }

            mPrevTranslateX = detector.getFocusX();
            mPrevTranslateY = detector.getFocusY();

            mOffX = (mTranslateX - mCenterX * (mScaleFactor - 1.f));
            mOffY = (mTranslateY - mCenterY * (mScaleFactor - 1.f));

            invalidate();
            return true;
        }
    }

    /**
     * Display width in pixels, used as the starting bitmap size.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * Receives undo and redo stack sizes after each change.
     */
    public interface OnStepLinstener {
        void onGo(int undo, int redo);
    }
}
