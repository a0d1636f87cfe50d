package com.zalveren.dantranh.guzhengsymbol;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The Gift button's screen: a tab for the daily gift and a tab for the lucky wheel. Each child's
 * close button finishes this panel too.
 */
public class PanelGiftActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a TabHost with the ids TabActivity looks up, or getTabHost() fails.
        setContentView(R.layout.layout_tabhost_song);
        final TabHost tabHost = getTabHost();
        // Each tab runs its own child activity from its Intent. The tag names the tab only within
        // this TabHost.
        tabHost.addTab(tabHost.newTabSpec("GiftDaily")
                .setIndicator(getResources().getString(R.string.gift_daily))
                .setContent(new Intent(PanelGiftActivity.this, GiftDailyActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("LuckyWheel")
                .setIndicator(getResources().getString(R.string.lucky_wheel))
                .setContent(new Intent(PanelGiftActivity.this, SpinWheelActivity.class)));
    }
}
