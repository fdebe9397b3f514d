// Stand-in for the uni-app host SDK, which no registry serves: only what this plug-in calls.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * The page instance that a module belongs to: its context, and the global events sent to the page.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sends a global event to the page; here it prints the event's name and data as the page
     * receives them.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        System.out.println(eventName + " " + JSON.toJSONString(params));
    }
}
