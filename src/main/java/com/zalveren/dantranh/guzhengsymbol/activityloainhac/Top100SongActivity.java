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
 * Same as PhimSongActivity, but for the top100image, top100new and top100 asset folders.
 */
public class Top100SongActivity extends ListActivity implements TextWatcher {
    ArrayList<FileUri> songlist;
    EditText filterText;
    IconArrayAdapter<FileUri> adapter;
    ArrayList<FileUri> listSongImage;
    ImageView iv_quangcao_game; //Banner quảng cáo game

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns the deduplicated list, so a recreated instance skips the asset scan in onResume.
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

        // After a configuration change the retained list is reused, and the image list is read
        // again, so songs keep their top100image icons.
        songlist = (ArrayList<FileUri>) getLastNonConfigurationInstance();
        listSongImage = new ArrayList<FileUri>();
        if (songlist != null) {
            listSongImage = getListAssetMidiFiles("top100image");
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
        // Builds the list only when there is none, or it is empty because every folder was missing
        // or unreadable.
        if (songlist == null || songlist.size() == 0) {
            songlist = new ArrayList<>();
            listSongImage =new ArrayList<>();
            // Order matters: image songs, then top100new, then top100. Duplicates are only
            // recognised when they are next to each other in this order.
            loadAssetMidiFiles( "top100image");
            loadAssetMidiFiles( "top100new");
            loadAssetMidiFiles( "top100");
            // Lists top100image a second time on its own, for the adapter's image list.
            listSongImage =getListAssetMidiFiles( "top100image");

            ArrayList<FileUri> originListMidiFiles =songlist ;

            //tạo 1 arraylist chứa unique obj
            ArrayList<FileUri> uniqueSongList = new ArrayList<FileUri>();
            String prev = "";
            // prev starts as "", so the first song is always kept. After that, a song is skipped
            // only when its text equals the one just before it.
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


        // Runs again on every resume; removing the listener first keeps one registration on the
        // field.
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
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        Uri uri;
        try {
            // An empty folder gives no entries. An IOException stops the scan, and songs read
            // before it stay in the list.
            files = assetManager.list(path);
            for (String file : files) {
                // The suffix check is case-sensitive, so only .mid and .MID files are accepted.
                if (file.endsWith(".mid") || file.endsWith(".MID")) {
                    uri = Uri.parse("file:///android_asset/" + path + "/" + file);
                    songlist.add(new FileUri(uri, file));
                }
            }
        } catch (IOException e) {
        }
    }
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
        // Opening depends on ChonLoaiNhacActivity.globalActivity being set when a song is tapped.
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
        // The filter uses the lower-cased text, so matching depends on how the adapter compares
        // names.
        String filterString = (filterText.getText().toString()).toLowerCase(Locale.getDefault());
        adapter.getFilter().filter(filterString);
    }
}
