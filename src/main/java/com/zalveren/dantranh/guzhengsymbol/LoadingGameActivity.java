/*
 * Shows the loading layout after choosing Vietnamese if the device language is Vietnamese and
 * English otherwise, passing the choice to Utils.changeLanguage before setContentView.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.app.Activity;
import android.os.Bundle;

import com.zalveren.dantranh.guzhengsymbol.utils.Utils;

public class LoadingGameActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set ngon ngu cho activity
        String languageToLoad = "en";
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            languageToLoad = "vi";
            Utils.changeLanguage(getApplicationContext(), languageToLoad);
        } else {
            languageToLoad = "en";
            Utils.changeLanguage(getApplicationContext(), languageToLoad);
        }
        setContentView(R.layout.activity_loading_game);
    }
}
