/*
 * Drives ColorBrushActivity under Robolectric: each test gets a freshly built and resumed screen
 * in setUp, with its DrawView and slider, and tearDown ends it. Pictures come in through
 * TestModule.sendBitmapToAndroid, as they do from the page, and strokes and pinches are sent as
 * touch events. Results are read from DrawView.getFinalBitmap, with view coordinates mapped onto a
 * centred picture. Colours are compared with a per-channel tolerance, because recolouring and JPEG
 * encoding shift channels slightly. Many tests start from eraseOnGreen, which loads red, turns it
 * green with the hue slider, and erases one spot back to red.
 */
package com.fennovo.colorbrushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ColorBrushActivityTest {
    private static final int RED = Color.rgb(200, 0, 0);
    private static final int GREEN = Color.rgb(0, 200, 0);
    private static final int BLUE = Color.rgb(0, 0, 200);
    /**
     * Red with its saturation scaled to 0: colorToHSV gives a value of 200/255, so all three
     * channels come back as 200.
     */
    private static final int GREY = Color.rgb(200, 200, 200);
    /** A spot on the picture, in view coordinates. */
    private static final int X = 160, Y = 124;

    /**
     * Kept so that tearDown can run pause, stop and destroy on the same screen that setUp created.
     */
    private ActivityController<ColorBrushActivity> controller;
    private ColorBrushActivity activity;
    private DrawView drawView;
    private SeekBar seekBar;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible, so the views are laid out before any
        // test touches them.
        controller = Robolectric.buildActivity(ColorBrushActivity.class).setup();
        activity = controller.get();
        drawView = activity.findViewById(R.id.dv_main);
        seekBar = activity.findViewById(R.id.sb_progress);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Hands the screen a one-colour picture as the page does, then draws the screen. */
    private void load(int colour) {
        // A new TestModule is used instead of the activity, so the picture reaches the open screen
        // without any reference to it.
        new TestModule().sendBitmapToAndroid(picture(colour));
        View root = activity.getWindow().getDecorView();
        // Drawing the whole window into a throwaway bitmap makes every view run its drawing code
        // before the test reads pixels or visibilities.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap picture(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick fires the listener even on a disabled view, so the assertion stops the
        // tests from pressing buttons that a user could not press.
        assertTrue(view(id).isEnabled());
        view(id).performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A short stroke ending at (x, y), in view coordinates. */
    private void stroke(float x, float y) {
        // Down, move and up at one point make a zero-length stroke, so only the round brush tip
        // around (x, y) changes.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    /** The saved picture's pixel under view point (x, y) at 1x zoom. */
    private int pixel(int x, int y) {
        return pixel(drawView.getFinalBitmap(), x, y);
    }

    /** The pixel of a picture of the view's width that lies under view point (x, y). */
    private int pixel(Bitmap picture, int x, int y) {
        // The offsets centre the picture in the view. For example, a view 480 wide holding a
        // picture 400 wide shifts x by 40, so view x 160 reads picture column 120.
        return picture.getPixel(x - (drawView.getWidth() - picture.getWidth()) / 2,
                y - (drawView.getHeight() - picture.getHeight()) / 2);
    }

    /** The picture replaces the tip, and reupload and save take upload's place. */
    private void assertPictureShown() {
        assertEquals(View.GONE, view(R.id.tv_tip).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bt_upload).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bt_reupload).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bt_save).getVisibility());
    }

    private static void assertColour(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // Alpha is ignored, and each of red, green and blue may differ by up to 11. For example,
        // c80000 against be0500 passes, since the differences are 10, 5 and 0.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** Loads red, turns it green with the hue slider and erases at (X, Y). */
    private void eraseOnGreen() {
        load(RED);
        seekBar.setProgress(270);
        click(R.id.bt_wipe);
        stroke(X, Y);
        // The erased spot shows the original red, not the green recolour.
        assertColour(RED, pixel(X, Y));
    }

    @Test
    public void moduleOpensScreenOnlyFromActivity() {
        TestModule module = new TestModule();
        // An application context is not an Activity, so the module is expected to start nothing.
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        module.gotoNativePage();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(host);
        module.gotoNativePage();
        // From a real activity, the screen is started for a result under the module's
        // REQUEST_CODE.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TestModule.REQUEST_CODE, started.requestCode);
        assertEquals(ColorBrushActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void bitmapFromPageIsShownReadyToSave() {
        load(RED);
        assertColour(RED, pixel(X, Y));
        assertPictureShown();
    }

    /** Answers the storage request as the system does, with the same result for both. */
    private void answerStorageRequest(int grant) {
        // Under Robolectric, the permission request appears as a started activity, here under
        // request code 857.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(857, request.requestCode);
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The reply carries both permission names and one result per name, which is the form
        // Activity turns into an onRequestPermissionsResult call.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant, grant}));
    }

    @Test
    public void galleryPickAsksForStorageFirst() {
        click(R.id.bt_upload);
        // A refusal shows a toast and opens no picker.
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertEquals("获取存储权限失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Tapping the tip text starts the same storage request as the upload button.
        view(R.id.tv_tip).performClick();
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery picker reuses request code 857.
        assertEquals(857, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Three bytes that do not decode as an image: the screen reports the failure in tv_toast
        // and keeps the tip showing.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals("图片读取失败", text(R.id.tv_toast));
        assertEquals(View.VISIBLE, view(R.id.tv_tip).getVisibility());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A valid PNG registered for the same uri replaces the earlier stream, so the second pick
        // succeeds.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The picture is blue all over, so any pixel will do, and no view mapping is needed.
        assertColour(BLUE, drawView.getFinalBitmap().getPixel(50, 50));
        assertPictureShown();
    }

    @Test
    public void hueSliderTurnsHueAndEnablesWipe() {
        load(RED);
        // Switching to saturation and back checks that hue becomes selected again. Wipe starts
        // disabled while the slider is still at its neutral 150.
        click(R.id.bt_sa);
        click(R.id.bt_hu);
        assertTrue(view(R.id.bt_hu).isSelected());
        assertFalse(view(R.id.bt_wipe).isEnabled());
        // The test expects 150 to leave red unchanged and 270 to give green, which matches a hue
        // turn of 120 degrees.
        seekBar.setProgress(270);
        assertColour(GREEN, pixel(X, Y));
        assertTrue(view(R.id.bt_wipe).isEnabled());
        assertEquals(1f, view(R.id.bt_wipe).getAlpha(), 0f);
        // Going back to the neutral position undoes the turn, disables wipe again, and dims it to
        // half alpha.
        seekBar.setProgress(150);
        assertColour(RED, pixel(X, Y));
        assertFalse(view(R.id.bt_wipe).isEnabled());
        assertEquals(0.5f, view(R.id.bt_wipe).getAlpha(), 0f);
    }

    @Test
    public void saturationSliderScalesSaturationKeepingHue() {
        load(RED);
        seekBar.setProgress(270);
        // Entering saturation mode moves the slider back to 150 but keeps the hue turn already
        // applied.
        click(R.id.bt_sa);
        assertEquals(150, seekBar.getProgress());
        // The test expects 0 to remove saturation completely and 150 to leave it as it was.
        seekBar.setProgress(0);
        assertColour(GREY, pixel(X, Y));
        seekBar.setProgress(150);
        assertColour(GREEN, pixel(X, Y));
    }

    @Test
    public void wipeErasesToOriginalWithLabelledWidth() {
        eraseOnGreen();
        assertEquals("60", text(R.id.tv_paint_width));
        // A brush of width 60 clears a circle of radius 30.
        int beside = pixel(X + 45, Y);
        // A point 45 px to the right lies outside the 30 px radius, so it stays green. Requiring
        // green to be more than three times red allows some blending at the brush edge.
        assertTrue(Integer.toHexString(beside), Color.green(beside) > 3 * Color.red(beside));
        // In wipe mode the slider sets the brush width, and the label follows it.
        seekBar.setProgress(100);
        assertEquals("20", text(R.id.tv_paint_width));
    }

    @Test
    public void recoverBringsRecolouredImageBack() {
        eraseOnGreen();
        // Recover is a separate brush mode, shown by its selected state; painting over the erased
        // spot brings the green recolour back.
        click(R.id.bt_recover);
        assertTrue(view(R.id.bt_recover).isSelected());
        stroke(X, Y);
        assertColour(GREEN, pixel(X, Y));
    }

    @Test
    public void undoAndRedoStepsWithButtonStates() {
        eraseOnGreen();
        // Once a stroke exists, both colour sliders are locked, redo has nothing to offer, undo
        // appears and the back arrow hides.
        assertFalse(view(R.id.bt_hu).isEnabled());
        assertFalse(view(R.id.bt_sa).isEnabled());
        assertFalse(view(R.id.bt_redo).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.bt_undo).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.iv_back).getVisibility());
        click(R.id.bt_undo);
        // Undo removes the erase, so the spot is green again; with one step taken back, undo turns
        // off.
        assertColour(GREEN, pixel(X, Y));
        assertFalse(view(R.id.bt_undo).isEnabled());
        click(R.id.bt_redo);
        assertColour(RED, pixel(X, Y));
        assertFalse(view(R.id.bt_redo).isEnabled());
        assertTrue(view(R.id.bt_undo).isEnabled());
        // A new stroke after an undo leaves nothing to redo.
        click(R.id.bt_undo);
        // The new stroke is 100 px away, so it does not overlap the redone spot. It clears the
        // redo step.
        stroke(X + 100, Y);
        assertFalse(view(R.id.bt_redo).isEnabled());
    }

    @Test
    public void confirmCommitsStrokesOnSecondPictureAndClearsSteps() {
        load(RED);
        seekBar.setProgress(270);
        // The second picture arrives while the slider still holds the hue turn from the first.
        load(BLUE);
        click(R.id.bt_wipe);
        stroke(X, Y);
        click(R.id.bt_define);
        // Confirm empties both step lists, hides undo, and unlocks and reselects hue.
        assertTrue(drawView.undoIsEmpty() && drawView.redoIsEmpty());
        assertEquals(View.INVISIBLE, view(R.id.bt_undo).getVisibility());
        assertTrue(view(R.id.bt_hu).isSelected() && view(R.id.bt_hu).isEnabled());
        // The committed hue is undone from the shown picture; the erased spot keeps the original.
        seekBar.setProgress(150);
        assertColour(GREEN, pixel(X + 100, Y));
        assertColour(BLUE, pixel(X, Y));
    }

    @Test
    public void quitAsksAndConfirmedRestoresRecolouredImage() {
        eraseOnGreen();
        click(R.id.bt_quit);
        // The quit button is expected to show a CustomDialog, which Robolectric records as the
        // latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel only closes the dialog; the erase stays.
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertColour(RED, pixel(X, Y));

        click(R.id.bt_quit);
        // Confirm throws away the uncommitted strokes. The recoloured picture returns, hue is
        // selected again, and no undo steps remain.
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertColour(GREEN, pixel(X, Y));
        assertTrue(view(R.id.bt_hu).isSelected());
        assertTrue(drawView.undoIsEmpty());
    }

    @Test
    public void saveThenBackHandsPathsToPage() throws Exception {
        // Maps each fired event name to its imgPath value, so the test can read what the page
        // would get.
        final Map<String, Object> fired = new HashMap<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestModule module = new TestModule();
        // The override records events instead of printing them.
        module.mUniSDKInstance = new UniSDKInstance(host) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                fired.put(eventName, params.get("imgPath"));
            }
        };
        // Leaving the screen without a result hands nothing back.
        module.onActivityResult(TestModule.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // A cancelled result fires no event.
        assertTrue(fired.isEmpty());
        eraseOnGreen();
        click(R.id.bt_save);
        assertEquals("已保存到手机相册", text(R.id.tv_toast));
        // The first listed file is taken as the save. This holds only while the Pictures folder
        // contains nothing else.
        File saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()[0];
        assertTrue(saved.getName().endsWith(".jpg"));
        // The media scanner is told about exactly this one path.
        assertEquals(Collections.singleton(saved.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        // Decoding the saved JPEG shows that the erased red spot survives the save.
        assertColour(RED, pixel(BitmapFactory.decodeStream(new FileInputStream(saved)), X, Y));

        click(R.id.iv_back);
        // The back arrow finishes the screen with REQUEST_CODE as its result code, not RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(TestModule.REQUEST_CODE, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The path is handed back as a JSON array holding one object under the key "nen".
        assertEquals("[{\"nen\":\"" + saved.getPath() + "\"}]", result.getStringExtra("imgPath"));
        // The module passes the same string on to the page as the imgPath global event.
        module.onActivityResult(TestModule.REQUEST_CODE, shadowOf(activity).getResultCode(), result);
        assertEquals(saved.getPath(), JSON.parseArray((String) fired.get("imgPath")).getJSONObject(0).getString("nen"));
    }

    @Test
    public void failedSaveShowsError() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // With Pictures replaced by a link to /proc, the JPEG cannot be created there. The save
        // then reports the FileNotFoundException text after "保存失败".
        assertTrue(pictures.delete());
        Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
        load(RED);
        click(R.id.bt_save);
        assertTrue(text(R.id.tv_toast), text(R.id.tv_toast).startsWith("保存失败java.io.FileNotFoundException"));
    }

    @Test
    public void backKeyIsIgnored() {
        // The back key does nothing; only the back arrow leaves the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pinchZoomKeepsStrokesUnderFinger() {
        load(RED);
        seekBar.setProgress(270);
        // Pinching in stays at 1x; pinching out twice the span then zooms 2x about (X, Y).
        pinch(400, 200);
        // A span going from 240 to 480 doubles, which zooms 2x about (X, Y).
        pinch(240, 480);
        click(R.id.bt_wipe);
        // At 2x about X, view point X+80 lies over the picture point shown at X+40 at 1x. So that
        // point is erased, while X+100, 60 px away in picture terms, stays green.
        stroke(X + 80, Y);
        assertColour(RED, pixel(X + 40, Y));
        assertColour(GREEN, pixel(X + 100, Y));
    }

    /** Two fingers about (X, Y) that scale by to / from: the gesture starts 40 px before from. */
    private void pinch(float from, float to) {
        long start = SystemClock.uptimeMillis();
        // For from 240 and to 480, the spans are 200, 240 and 480; for from 400 and to 200, they
        // are 440, 400 and 200. The first step gets the gesture going, so the scale that counts
        // runs from the second span to the third.
        float[] spans = {from - Math.signum(to - from) * 40, from, to};
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].y = Y;
        }
        // The second finger goes down as pointer index 1, and then both fingers move twice.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        // The first finger goes down alone, at the left end of the opening span.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, X - spans[0] / 2, Y));
        for (int step = 0; step < 3; step++) {
            coords[0].x = X - spans[step] / 2;
            coords[1].x = X + spans[step] / 2;
            drawView.dispatchTouchEvent(MotionEvent.obtain(start, start + step, actions[step], 2, properties, coords,
                    0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        // The second finger lifts first, then the first finger ends the gesture where it last was.
        drawView.dispatchTouchEvent(MotionEvent.obtain(start, start + 3,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords,
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, coords[0].x, Y));
    }

    @Test
    public void sliderStripForwardsTouchesToSlider() {
        View strip = view(R.id.sb_layout);
        // The slider starts at 150. A tap at the strip's far right edge is expected to move it to
        // 300.
        assertEquals(150, seekBar.getProgress());
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, strip.getWidth() - 1, 1));
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, strip.getWidth() - 1, 1));
        assertEquals(300, seekBar.getProgress());
    }

    @Test
    public void base64TurnsJpegTextAndBitmapIntoEachOther() {
        // A round trip through the base64 text keeps the 100 px width and the red within
        // tolerance; a null bitmap gives null text.
        String text = ColorBrushActivity.bitmapToBase64(picture(RED));
        Bitmap back = activity.decodeBase64ToBitmap(text);
        assertEquals(100, back.getWidth());
        assertColour(RED, back.getPixel(50, 50));
        assertNull(ColorBrushActivity.bitmapToBase64(null));
    }

    @Test
    public void iconTextViewPlacesIconFromXmlAndSetters() {
        // The layout puts the hue icon above the text, in slot 1, with bounds 24 px wide.
        Drawable[] fromXml = ((CustomIconTextView) view(R.id.bt_hu)).getCompoundDrawables();
        assertNull(fromXml[0]);
        assertEquals(24, fromXml[1].getBounds().width());

        CustomIconTextView icon = new CustomIconTextView(activity);
        // Relative slots run start, top, end, bottom. A new view shows no icon until one is set;
        // then the size sets its bounds, and the position moves it between slots.
        assertNull(icon.getCompoundDrawablesRelative()[0]);
        icon.setIconDrawable(new ColorDrawable(RED));
        icon.setIconSize(10);
        assertEquals(10, icon.getCompoundDrawablesRelative()[0].getBounds().height());
        icon.setIconPosition(CustomIconTextView.IconPosition.END);
        assertNull(icon.getCompoundDrawablesRelative()[0]);
        assertNotNull(icon.getCompoundDrawablesRelative()[2]);
        icon.setIconPosition(CustomIconTextView.IconPosition.BOTTOM);
        assertNotNull(icon.getCompoundDrawablesRelative()[3]);
    }
}
