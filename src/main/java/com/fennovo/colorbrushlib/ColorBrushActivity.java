/*
 * Lets the user load a picture from the gallery, shift its hue and saturation with one shared
 * slider, paint wipe and recover strokes on a DrawView, and save the result as a JPEG in the
 * public Pictures folder. Loading runs through a storage permission request, a gallery pick and
 * onActivityResult, which hands the decoded bitmap to drawView.initBitMap and switches to hue
 * mode; an EventBus "gotBitmap" event loads an image the same way. The mode field selects what the
 * slider changes, and the length array keeps one slider position per mode so switching modes
 * restores it. DrawView reports its undo and redo counts through onGo, which toggles which tools
 * are allowed. The back arrow returns every saved path as JSON.
 */
package com.fennovo.colorbrushlib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *         染色笔刷
 */
public class ColorBrushActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    private CustomDialog dialog;
    private Button bt_upload, bt_save ,bt_reupload, bt_quit, bt_define;
    private Button bt_undo, bt_redo;
    private TextView toast;
    private CustomIconTextView bt_wipe, bt_recover, bt_hu, bt_sa;
    private TextView tv_hu_tip, tv_tip, tv_paint_width;
    private LinearLayout sbLayout, ll_paint_size;
    private DrawView drawView;
    private ImageView iv_back;
    /**
     * Never read or written.
     */
    private float hu = 0;
    /**
     * mode 1 = 色相, 2 = 饱和, 3 = 擦除, 4 = 恢复
     */
    private int mode = 0;
    /**
     * Slider positions for modes 1 to 4, stored at index mode - 1 on a 0..300 scale. For hue, 150
     * is neutral and the position becomes an offset of length[0] - 150, so 0..300 gives -150..150.
     * For saturation it becomes a factor of length[1] / 150, so 150 gives 1.0 and 300 gives 2.0.
     * For the two brushes the width is the position / 5, so the default 300 gives 60.
     */
    private int[] length = {150, 150, 300, 300};
    private static String TAG = "ColorBrushActivity";
    private AppCompatSeekBar seekBar;
    /**
     * Last bitmap decoded from a gallery pick; drawView receives it in onActivityResult.
     */
    private Bitmap mbitmap;
    /**
     * Set once any image has been loaded. Until then the slider, undo, redo and the colour buttons
     * do nothing to the drawing.
     */
    private boolean isInitBitmap = false;

    /**
     * Overwritten by each successful save with the path of the newest file.
     */
    private String path = "nothing";

    /**
     * One entry per successful save. The back arrow serializes it into the result intent.
     */
    private ArrayList<JsonBean> mlist = new ArrayList<>();

    /**
     * Runs on the main thread because both branches touch views. "gotBitmap" takes the same path
     * as a gallery pick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventBean event) {

        switch (event.getMsg()) {
            case "gotBitmap":
                isInitBitmap = true;
                tv_tip.setVisibility(View.GONE);
                drawView.initBitMap(event.getBitmap());
                setMode(1);
                break;
            // Posted by onProgressChanged in modes 3 and 4 and delivered back here on the main
            // thread, where it updates the width label.
            case "BrushWidth":
                tv_paint_width.setText(event.getTip());
                break;
            default:
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorbrush);
        // Registered before initView and unregistered in onDestroy, so events reach this screen
        // only while it exists.
        EventBus.getDefault().register(this);
        initView();

    }

    private void initView() {

        toast = findViewById(R.id.tv_toast);
        sbLayout = findViewById(R.id.sb_layout);
        iv_back = findViewById(R.id.iv_back);
        bt_upload = findViewById(R.id.bt_upload);
        bt_save = findViewById(R.id.bt_save);
        bt_reupload = findViewById(R.id.bt_reupload);
        bt_quit = findViewById(R.id.bt_quit);
        bt_define = findViewById(R.id.bt_define);
        tv_tip = findViewById(R.id.tv_tip);
        tv_hu_tip = findViewById(R.id.tv_hu_tip);
        tv_paint_width = findViewById(R.id.tv_paint_width);
        ll_paint_size = findViewById(R.id.ll_paint_size);
        bt_sa = findViewById(R.id.bt_sa);
        bt_hu = findViewById(R.id.bt_hu);
        bt_redo = findViewById(R.id.bt_redo);
        bt_undo = findViewById(R.id.bt_undo);
        bt_recover = findViewById(R.id.bt_recover);
        bt_wipe = findViewById(R.id.bt_wipe);
        seekBar = findViewById(R.id.sb_progress);
        drawView = findViewById(R.id.dv_main);
        seekBar.setOnSeekBarChangeListener(this);
        dialog = new CustomDialog(this);

        // Fixes the 0..300 range that the neutral value 150 and the divisors 150 and 5 in this
        // class depend on.
        seekBar.setMax(300);

        bt_wipe.setEnabled(false);
        bt_wipe.setAlpha(0.5f);
        bt_recover.setEnabled(false);
        bt_recover.setAlpha(0.5f);

        setLinstener();


    }

    /**
     * Wires every control. The final setMode(1) puts the slider at the stored hue position before
     * any image exists; onProgressChanged ignores that because isInitBitmap is still false.
     */
    private void setLinstener() {
        // Widens the slider's touch target. A touch on the surrounding layout within 500 px above
        // or below the slider's hit rect is replayed to the slider as a new event.
        sbLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                seekBar.getHitRect(rect);
                if (event.getY() < (rect.top - 500) || event.getY() > (rect.bottom + 500)) {
                    return false;
                }
                // The replayed event is pinned to the slider's vertical centre, so only horizontal
                // movement changes the value.
                float y = rect.top + rect.height() / 2;

                // Shifts x by the rect's left edge and clamps it to [0, width]. A touch left of
                // the slider therefore gives 0, and one past its right end gives the maximum.
                float x = event.getX() - rect.left;

                if (x < 0) {
                    x = 0;
                } else if (x > rect.width()) {
                    x = rect.width();
                }
                MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                return seekBar.onTouchEvent(newEvent);
            }
        });
        // Confirming the quit dialog throws away the current stroke edits and returns to hue mode.
        dialog.setOnConfirmClickListener(new CustomDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                setMode(1);
                drawView.resetBitmap();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result from every path saved in this session; the list is empty if
                // nothing was saved. Result code 8888 is what the caller receives.
                String jsonStr = JSONObject.toJSONString(mlist);
                Intent intent = new Intent();
                intent.putExtra("imgPath", jsonStr);
                Log.i(TAG, "dadada: imgPath "+ jsonStr);
                setResult(8888, intent);
                finish();
            }
        });
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermision();
            }
        });
        tv_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermision();
            }
        });
        bt_reupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermision();
            }
        });
        // Mode 1 returns at once so a repeated tap does not rebuild the temporary bitmap. The
        // saturation button has no such check.
        bt_hu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    return;
                }
                if (isInitBitmap) {
                    changeCurr();
                    // Converts the stored saturation progress into a factor, for example 225 / 150
                    // = 1.5, and keeps it fixed while the hue slider moves; the saturation button
                    // keeps the hue offset fixed in the same way.
                    drawView.setTempBitmap(false, length[1] / 150f);
                }
                setMode(1);
            }
        });
        bt_sa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInitBitmap) {
                    changeCurr();
                    // Fixes the current hue offset, for example a position of 200 gives 50, while
                    // the slider adjusts saturation.
                    drawView.setTempBitmap(true, length[0] - 150);
                }
                setMode(2);
            }
        });
        bt_redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInitBitmap) {
                    drawView.redo();
                }
            }
        });
        bt_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInitBitmap) {
                    drawView.undo();
                }
            }
        });
        // The brush buttons set their mode first, so the slider and width label switch even before
        // an image is loaded.
        bt_recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(4);
                if (isInitBitmap) {
                    changeCurr();
                    drawView.recover();
                }
            }
        });
        bt_wipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMode(3);
                if (isInitBitmap) {
                    changeCurr();
                    drawView.wipe();

                }
            }
        });
        // DrawView reports its undo and redo stack sizes here after each step.
        drawView.setOnStepLinstener(new DrawView.OnStepLinstener() {
            @Override
            public void onGo(int undo, int redo) {

                // With no strokes pending, wipe is allowed only once hue or saturation has moved
                // from the neutral 150, recover stays off, and both colour tools are available
                // again.
                if ((undo <= 0) && (redo <= 0)) {
                    if (length[0] == 150 && length[1] == 150) {
                        bt_wipe.setEnabled(false);
                        bt_wipe.setAlpha(0.5f);
                        bt_recover.setEnabled(false);
                        bt_recover.setAlpha(0.5f);
                    } else {
                        bt_wipe.setEnabled(true);
                        bt_wipe.setAlpha(1f);
                        bt_recover.setEnabled(false);
                        bt_recover.setAlpha(0.5f);
                    }
                    bt_hu.setEnabled(true);
                    bt_hu.setAlpha(1f);
                    bt_sa.setEnabled(true);
                    bt_sa.setAlpha(1f);
                } else {
                    // Once strokes exist, the edit controls replace upload, reupload and back, and
                    // hue and saturation are locked so colours cannot change underneath the
                    // strokes.
                    changeEditState(true);
                    bt_recover.setEnabled(true);
                    bt_recover.setAlpha(1f);
                    bt_hu.setEnabled(false);
                    bt_hu.setAlpha(0.5f);
                    bt_sa.setEnabled(false);
                    bt_sa.setAlpha(0.5f);

                    if (!drawView.undoIsEmpty()) {
                        bt_undo.setEnabled(true);
                    } else {
                        bt_undo.setEnabled(false);
                    }

                    if (!drawView.redoIsEmpty()) {
                        bt_redo.setEnabled(true);
                    } else {
                        bt_redo.setEnabled(false);
                    }

                }
            }
        });
        // Applies the strokes. setMode(1) restores the normal layout, then the stroke stacks are
        // cleared and the foreground is rebuilt from the current hue offset and saturation factor.
        bt_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
                drawView.resetStack();
                drawView.setmFgBitmap2(length[0] - 150, length[1] / 150f);
            }
        });
        bt_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = drawView.getFinalBitmap();
                // Draws a same-size scaled bitmap from the final image before encoding it.
                bitmap = Bitmap.createScaledBitmap(bitmap, drawView.getFinalBitmap().getWidth(), drawView.getFinalBitmap().getHeight(), false);
                String filename = "魔绘" + System.currentTimeMillis() + ".jpg";
                // Writes to the shared Pictures directory. The millisecond timestamp in the name
                // gives each save its own file.
                File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), filename);

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fos);
                    fos.flush();
                    fos.close();
                    showToast("已保存到手机相册");
                    // The gallery scan runs only after the stream is closed; the path is recorded
                    // only when every write step succeeds. If compress or flush throws, fos is
                    // closed in the catch.
                    MediaScannerConnection.scanFile(ColorBrushActivity.this, new String[]{imageFile.getPath()}, new String[]{"image/jpeg"}, null);
                    path = imageFile.getPath();
                    mlist.add(new JsonBean(path));
                } catch (IOException e) {
                    showToast("保存失败"+e);
                    Log.i(TAG, "dadada: "+e);
                    e.printStackTrace();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
        setMode(1);
    }


    /**
     * Sets mode before touching the slider. setProgress can call onProgressChanged, which then
     * sees the new mode and a stored value equal to the progress, so modes 1 and 2 return there
     * without redrawing.
     */
    private void setMode(int index) {
        mode = index;
        // Only hue mode decides the upload, reupload and save buttons and hides the edit controls.
        // Modes 2 to 4 change only the slider, the labels and the selection highlight.
        if (index == 1) {
            if (isInitBitmap) {
                bt_upload.setVisibility(View.INVISIBLE);
                bt_reupload.setVisibility(View.VISIBLE);
                bt_save.setVisibility(View.VISIBLE);
            } else {
                bt_upload.setVisibility(View.VISIBLE);
                bt_reupload.setVisibility(View.INVISIBLE);
                bt_save.setVisibility(View.INVISIBLE);
            }
            ll_paint_size.setVisibility(View.INVISIBLE);
            tv_hu_tip.setVisibility(View.VISIBLE);
            seekBar.setProgress(length[0]);
            iv_back.setVisibility(View.VISIBLE);
            bt_define.setVisibility(View.INVISIBLE);
            bt_undo.setVisibility(View.INVISIBLE);
            bt_redo.setVisibility(View.INVISIBLE);
            bt_quit.setVisibility(View.INVISIBLE);
            bt_hu.setSelected(true);
            bt_sa.setSelected(false);
            bt_wipe.setSelected(false);
            bt_recover.setSelected(false);
        }
        if (index == 2) {
            seekBar.setProgress(length[1]);
            ll_paint_size.setVisibility(View.INVISIBLE);
            tv_hu_tip.setVisibility(View.VISIBLE);
            bt_hu.setSelected(false);
            bt_sa.setSelected(true);
            bt_wipe.setSelected(false);
            bt_recover.setSelected(false);
        }
        if (index == 3) {
            seekBar.setProgress(length[2]);
            ll_paint_size.setVisibility(View.VISIBLE);
            // Shows the width as an integer, for example a position of 300 shows 60.
            tv_paint_width.setText(String.valueOf(length[2] / 5));
            tv_hu_tip.setVisibility(View.INVISIBLE);
            bt_hu.setSelected(false);
            bt_sa.setSelected(false);
            bt_wipe.setSelected(true);
            bt_recover.setSelected(false);
        }
        if (index == 4) {
            seekBar.setProgress(length[3]);
            ll_paint_size.setVisibility(View.VISIBLE);
            tv_paint_width.setText(String.valueOf(length[3] / 5));
            tv_hu_tip.setVisibility(View.INVISIBLE);
            bt_hu.setSelected(false);
            bt_sa.setSelected(false);
            bt_wipe.setSelected(false);
            bt_recover.setSelected(true);
        }
    }

    /**
     * Switches between the edit layout and the normal layout. The shown code calls it only with
     * true; setMode(1) does the reverse.
     */
    private void changeEditState(boolean isEdit) {
        bt_undo.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        bt_redo.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        bt_define.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        bt_quit.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        bt_upload.setVisibility(isEdit ? View.INVISIBLE : View.VISIBLE);
        bt_reupload.setVisibility(isEdit ? View.INVISIBLE : View.VISIBLE);
        iv_back.setVisibility(isEdit ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Pushes the current colour settings into drawView. For example, length values of 200 and 225
     * send a hue offset of 50 and a saturation factor of 1.5.
     */
    private void changeCurr() {
        drawView.setCurrentBitmap(length[0] - 150, length[1] / 150f);
        Log.i(TAG, "dadada changeCurr: " + length[0] + " " + length[1]);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Changes that arrive before an image exists are dropped without being stored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!isInitBitmap) {
            return;
        }
        if (mode == 1) {
            if (length[0] == progress) {
                return;
            }
            length[0] = progress;
            // Previews the new hue on the foreground and then records it as current. Saturation
            // below does the same with its factor.
            drawView.setmFgBitmap(true, length[0] - 150);
            changeCurr();
        }
        if (mode == 2) {
            if (length[1] == progress) {
                return;
            }
            length[1] = progress;
            drawView.setmFgBitmap(false, progress / 150f);
            changeCurr();
        }
        if (mode == 3) {
            // Brush widths use float division for drawing, for example 123 / 5 = 24.6. The label
            // event uses integer division and shows 24.
            drawView.setBrushWidth(progress / 5f);
            length[2] = progress;
            EventBus.getDefault().post(new EventBean("BrushWidth",String.valueOf(progress/5)));
        }
        if (mode == 4) {
            drawView.setBrushWidth(progress / 5f);
            length[3] = progress;
            EventBus.getDefault().post(new EventBean("BrushWidth",String.valueOf(progress/5)));
        }
        // Decided from the values stored above, so wipe follows the current slider position.
        if (length[0] == 150 && length[1] == 150) {
            bt_wipe.setEnabled(false);
            bt_wipe.setAlpha(0.5f);
        } else {
            bt_wipe.setEnabled(true);
            bt_wipe.setAlpha(1f);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * The system back key is ignored, so the back arrow is the only way this screen sets a result
     * and closes.
     */
    @Override
    public void onBackPressed() {
        //不处理
    }

    /**
     * Request code 857 is also reused as the gallery pick's request code.
     */
    public void checkPermision() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 857);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 857) {
            // Only the first grant result, the write permission, is checked before the gallery
            // opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 857);
            } else {
                Toast.makeText(this, "获取存储权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful pick for code 857 with a non-null intent; a cancelled pick is
        // ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == 857 && null != data) {
            Uri selectedImage = data.getData();
            Log.d("GalleryGPUImageActivity", "选中的照片URI: " + selectedImage.toString());
            try {

                // decodeStream returns null for undecodable data; such a pick loads nothing.
                InputStream in = getContentResolver().openInputStream(selectedImage);
                mbitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (mbitmap == null) {
                    showToast("图片读取失败");
                    return;
                }
                // Loading a new pick replaces the image in drawView and resets the layout to hue
                // mode.
                isInitBitmap = true;
                tv_tip.setVisibility(View.GONE);
                drawView.initBitMap(mbitmap);
                setMode(1);
            } catch (IOException e) {
                showToast("图片读取失败" + e);
                e.printStackTrace();
            }
        }
    }

    //将base64转换为bitmap图片  字符串转为图片
    public Bitmap decodeBase64ToBitmap(String base64String) {
        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null if the bytes are not an image.
        byte[] decode = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 将bitmap转换为base64
     *
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Returns null for a null bitmap or on an IOException. Otherwise it returns a JPEG at
        // quality 100 encoded with Base64.DEFAULT, which inserts line breaks.
        String s = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Reading the bytes after close still works, because closing a
                // ByteArrayOutputStream has no effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                s = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Shows a message in an in-layout label instead of a system Toast, then hides it 2000 ms later
     * through a Handler on the calling thread.
     */
    private void showToast(String toastStr) {
        toast.setText(toastStr);
        toast.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setVisibility(View.GONE);
            }
        },2000);


    }

    /**
     * Stops event delivery and lets drawView release its bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        drawView.destoryBitmap();
    }

}
