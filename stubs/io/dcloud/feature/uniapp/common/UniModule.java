// Stand-in for the uni-app host SDK, which no registry serves: only what this plug-in calls.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Base of a native module; the host sets mUniSDKInstance and forwards its activity results.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /**
     * The default handling of a result that the module does not take: nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
