package com.zalveren.dantranh.guzhengsymbol;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The Gift button's screen: a tab for the daily gift and a tab for the lucky wheel. Each child's
 * close button finishes this panel too.
 */
public class PanelGiftActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabhost_song);
        final TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("GiftDaily")
                .setIndicator(getResources().getString(R.string.gift_daily))
                .setContent(new Intent(PanelGiftActivity.this, GiftDailyActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("LuckyWheel")
                .setIndicator(getResources().getString(R.string.lucky_wheel))
                .setContent(new Intent(PanelGiftActivity.this, SpinWheelActivity.class)));

        tabHost.setCurrentTab(0);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1C1925"));
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#9657B9"));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1C1925"));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#9657B9"));
            }
        });
    }
}
