package com.fennovo.colorbrushlib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fennovo.colorbrushlib.ColorBrushActivity;
import com.fennovo.colorbrushlib.R;
import com.fennovo.colorbrushlib.TestModule;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the uni-app host's part, under Robolectric: the page opens the brush screen, hands it a
 * picture, a person saves and goes back, and the host passes the screen's result to the module,
 * which prints the imgPath event as the page receives it. Run with mvn -q -Pexample test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestModule module = new TestModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        module.gotoNativePage();
        // Robolectric records the started intent instead of opening the screen, so the screen is
        // built from that intent.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ColorBrushActivity screen = Robolectric.buildActivity(ColorBrushActivity.class, intent).setup().get();

        Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        // The picture is sent only after the screen exists, the same order the tests' load() uses.
        module.sendBitmapToAndroid(picture);
        screen.findViewById(R.id.bt_save).performClick();
        screen.findViewById(R.id.iv_back).performClick();

        // The screen's result code is REQUEST_CODE rather than RESULT_OK, and the module is handed
        // it as is.
        module.onActivityResult(TestModule.REQUEST_CODE, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
