package com.zalveren.dantranh.guzhengsymbol.activityloainhac;

import android.app.ListActivity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalveren.dantranh.guzhengsymbol.ChonLoaiNhacActivity;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.zalveren.dantranh.guzhengsymbol.utils.ViewDialogs;
import com.midilibsheetmusic.FileUri;
import com.midilibsheetmusic.IconArrayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Lists MIDI files from the videogame asset folder, sorted and with adjacent duplicates removed.
 * No image list is used, so rows have no icons.
 */
public class VideoGameSongActivity extends ListActivity implements TextWatcher {
    ArrayList<FileUri> songlist;
    EditText filterText;
    IconArrayAdapter<FileUri> adapter;
    ImageView iv_quangcao_game; //Banner quảng cáo game
    @Override
    public Object onRetainNonConfigurationInstance() {
        return songlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Dùng tiếng Việt nếu máy đang để tiếng Việt, ngược lại dùng tiếng Anh
        Locale current = getResources().getConfiguration().locale;
        if(current.getLanguage().equals("vi")){
            Utils.changeLanguage(getApplicationContext(),"vi");
        }else{
            Utils.changeLanguage(getApplicationContext(),"en");
        }

        setContentView(R.layout.choose_song);

        // Reuses the list kept by onRetainNonConfigurationInstance across a configuration change.
        // Null when the activity starts fresh.
        songlist = (ArrayList<FileUri>) getLastNonConfigurationInstance();
        if (songlist != null) {
            adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, songlist, null);
            setListAdapter(adapter);
        }

    }


    /**
     * On resuming, create the list of MIDI files if it is still empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (songlist == null || songlist.size() == 0) {
            songlist = new ArrayList<FileUri>();
            loadAssetMidiFiles();
            // The guard keeps get(0) from throwing on an empty list. The first song is used as the
            // Comparator for sorting.
            if (songlist.size() > 0) {
                // Sorting first puts equal names next to each other, so the adjacent check below
                // removes every duplicate, not only neighbours in folder order.
                Collections.sort(songlist, songlist.get(0));
            }

            ArrayList<FileUri> originListMidiFiles =songlist ;

            //tạo 1 arraylist chứa unique obj
            ArrayList<FileUri> uniqueSongList = new ArrayList<FileUri>();
            String prev = "";
            // prev starts as "", so the first song is always kept. After that, each later song
            // is compared only with the one just before it.
            for (FileUri uri : originListMidiFiles) {
                if(uri.toString().equals(prev)){
                    //bỏ qua, không add vào list
                }else{
                    uniqueSongList.add(uri);
                }
                prev = uri.toString();
            }
            songlist = uniqueSongList;

            adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, songlist, null);
        setListAdapter(adapter);
        }


        // Runs on every resume; removing the listener first keeps one listener on the filter box.
        filterText = (EditText) findViewById(R.id.name_filter);
        filterText.removeTextChangedListener(this);
        filterText.addTextChangedListener(this);

        /* Turn off text suggestions for the filter box */
        filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        /* Hide the soft keyboard when the activity starts. */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ///////////////////////////////////        BANNER QUANG CAO GAME
        iv_quangcao_game = (ImageView) findViewById(R.id.iv_quangcao_game);
        iv_quangcao_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewDialogs.showDialogQuangCaoGame(ChonLoaiNhacActivity.globalActivity);
            }
        });
    }


    /* Find all the mid files in the videogame assets folder */
    void loadAssetMidiFiles() {
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        Uri uri;
        try {
            // The folder name is fixed here, and the URI prefix below must match it.
            files = assetManager.list("videogame");
            for (String file : files) {
                // Only the exact suffixes .mid and .MID are accepted.
                if (file.endsWith(".mid") || file.endsWith(".MID")) {
                    uri = Uri.parse("file:///android_asset/videogame/" + file);
                    songlist.add(new FileUri(uri, file));
                }
            }
        } catch (IOException e) {
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position refers to the filtered adapter, so getItem returns the song shown on the
        // tapped row.
        FileUri file = (FileUri) getListAdapter().getItem(position);
        ChonLoaiNhacActivity.globalActivity.openFile(file);
    }

    /**
     * As the user modifies the filter text, apply the filter to the adapter.
     */

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String filterString = filterText.getText().toString().toLowerCase(Locale.getDefault());
        adapter.getFilter().filter(filterString);
    }
}
