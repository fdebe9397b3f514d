/*
 * Exposes the colour brush screen to uni-app JavaScript. gotoNativePage starts ColorBrushActivity
 * for a result under REQUEST_CODE, and onActivityResult answers that code by firing a global
 * "imgPath" event with the returned path. sendBitmapToAndroid forwards a bitmap to native
 * subscribers through EventBus.
 */
package com.fennovo.colorbrushlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TestModule extends UniModule {
    String TAG="TestModule";

    /**
     * Ties the launch in gotoNativePage to the result check in onActivityResult.
     */
    public static int REQUEST_CODE =8888;

    @UniJSMethod(uiThread = true)
    public void gotoNativePage(){
        Log.e(TAG, "gotoNativePage--111111111111111111111111111111111111111111");
        // startActivityForResult needs an Activity, so other contexts launch nothing.
        if(mUniSDKInstance!=null&&mUniSDKInstance.getContext() instanceof Activity){
            Intent intent=new Intent(mUniSDKInstance.getContext(),ColorBrushActivity.class);
            ((Activity)mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }
    @UniJSMethod(uiThread = true)
    public void sendBitmapToAndroid(Bitmap bitmap){
        // Posted with the tag "gotBitmap" on the default EventBus; only subscribers to EventBean
        // receive it.
        EventBus.getDefault().post(new EventBean("gotBitmap",bitmap));

    }
        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Returns the result to JavaScript as a global "imgPath" event; a screen left without a
            // result hands nothing back, and other request codes go to the default handling.
            if (requestCode == REQUEST_CODE && data != null){
                Map<String,Object> json=new HashMap<>();
                json.put("imgPath",data.getStringExtra("imgPath"));
                mUniSDKInstance.fireGlobalEventCallback("imgPath",json);
                // Logs the "respond" extra, which is not passed on to JavaScript.
                Log.e(TAG, "原生页面返回----" + data.getStringExtra("respond"));
            }else {
                super.onActivityResult(requestCode,resultCode,data);
            }
    }
}
