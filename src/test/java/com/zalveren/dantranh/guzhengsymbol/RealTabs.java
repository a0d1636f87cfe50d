package com.zalveren.dantranh.guzhengsymbol;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost, its TabSpec, TabActivity and ActivityGroup keep the tabs in a list and
 * start no tab activity. These empty shadows take their place, so the framework's real tab code
 * runs as on a device: {@code @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Sandbox.class})}.
 */
public class RealTabs {
    /** ActivityThread asks whether a tab's activity is an SDK sandbox's, which the package manager here cannot tell. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        /**
         * Treats every tab intent as an ordinary activity intent, so ActivityThread starts it the
         * usual way.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * Extends ShadowActivity so Shadow.extract still gives a ShadowActivity for the launcher,
     * which LauncherTest casts.
     */
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }
}
