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
import java.util.Locale;

/**
 * Lists MIDI assets from the phim and phimimage folders, shows them with a name filter, and opens
 * the tapped song through ChonLoaiNhacActivity.globalActivity.
 */
public class PhimSongActivity extends ListActivity implements TextWatcher {
    ArrayList<FileUri> songlist;
    EditText filterText;
    IconArrayAdapter<FileUri> adapter;
    ArrayList<FileUri> listSongImage;
    ImageView iv_quangcao_game; //Banner quảng cáo game

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the loaded list to the next instance across a configuration change, so onCreate
        // can reuse it instead of listing the assets again.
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

        // Null on a fresh start; onResume then builds the list. When a list is retained, the image
        // list is read again here, so icons from phimimage are still passed on.
        songlist = (ArrayList<FileUri>) getLastNonConfigurationInstance();
        listSongImage = new ArrayList<FileUri>();
        if (songlist != null) {
            listSongImage = getListAssetMidiFiles("phimimage");
            adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, songlist, listSongImage);
            setListAdapter(adapter);
        }

    }


    /**
     * On resuming, create the list of MIDI files if it is still empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only when nothing was retained or loaded, so returning to this screen keeps the
        // existing list and adapter.
        if (songlist == null || songlist.size() == 0) {
            songlist = new ArrayList<>();
            listSongImage = new ArrayList<>();
            // Image songs go in first, so they come before the plain phim songs in the list.
            loadAssetMidiFiles( "phimimage");
            loadAssetMidiFiles( "phim");
            // Read again as a separate list, which the adapter receives as its image list.
            listSongImage =getListAssetMidiFiles( "phimimage");
            ArrayList<FileUri> originListMidiFiles = songlist;

            //tạo 1 arraylist chứa unique obj
            ArrayList<FileUri> uniqueSongList = new ArrayList<FileUri>();
            String prev = "";
            // Only drops a song whose display text equals the one just before it. A same-named
            // file in both folders is dropped only if it sits at the end of one folder and the
            // start of the next; otherwise both stay.
            for (FileUri uri : originListMidiFiles) {
                if(uri.toString().equals(prev)){
                    //bỏ qua, không add vào list
                }else{
                    uniqueSongList.add(uri);
                }
                prev = uri.toString();
            }
            songlist = uniqueSongList;

            adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, songlist, listSongImage);
            setListAdapter(adapter);
        }


        // Runs on every resume; the listener is removed first, so it is registered once and
        // filters once per keystroke.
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


    /* Find all the mid files in the given assets folder */
    void loadAssetMidiFiles(String path) {
        // An IOException stops the scan, and any songs added before it stay in the list.
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        Uri uri;
        try {
            files = assetManager.list(path);
            for (String file : files) {
                // Only lowercase .mid and uppercase .MID match; mixed case such as .Mid is
                // skipped.
                if (file.endsWith(".mid") || file.endsWith(".MID")) {
                    uri = Uri.parse("file:///android_asset/" + path + "/" + file);
                    songlist.add(new FileUri(uri, file));
                }
            }
        } catch (IOException e) {
        }
    }
    /**
     * Same scan as loadAssetMidiFiles, but returns a new list instead of adding to songlist.
     */
    private ArrayList<FileUri> getListAssetMidiFiles(String path){
        ArrayList<FileUri> list = new ArrayList<>();
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        Uri uri;
        try {
            files = assetManager.list(path);
            for (String file : files) {
                if (file.endsWith(".mid") || file.endsWith(".MID")) {
                    uri = Uri.parse("file:///android_asset/" + path + "/" + file);
                    list.add(new FileUri(uri, file));
                }
            }
        } catch (IOException e) {
        }
        return list;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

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
        // The text is lower-cased with the device locale before filtering.
        String filterString = (filterText.getText().toString()).toLowerCase(Locale.getDefault());
        adapter.getFilter().filter(filterString);
    }
}
