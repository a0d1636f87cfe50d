/*
 * Lists the MIDI files found in the asset folders animeimage and anime in a filterable list, and
 * hands the tapped entry to ChonLoaiNhacActivity.globalActivity.openFile. onResume builds songlist
 * once: it reads animeimage before anime, drops consecutive duplicates, and wraps the result in an
 * IconArrayAdapter together with the animeimage files as listSongImage. After a configuration
 * change, the retained songlist comes back through onCreate, so onResume skips the asset scan.
 * Each keystroke in name_filter sends the lowercased box text to the adapter's filter.
 */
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

public class AnimeSongActivity extends ListActivity implements TextWatcher {
    /**
     * Null until onCreate restores a retained list or onResume scans assets; it must be non-null
     * before loadAssetMidiFiles appends to it.
     */
    ArrayList<FileUri> songlist;
    ArrayList<FileUri> listSongImage;
    EditText filterText;
    IconArrayAdapter<FileUri> adapter;

    ImageView iv_quangcao_game;


    /**
     * Hands the current songlist to the next instance, which reads it back in onCreate through
     * getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return songlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a device language of exactly "vi" stays Vietnamese; any other, for example "fr",
        // becomes "en".
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");

        } else {
            Utils.changeLanguage(getApplicationContext(), "en");

        }

        setContentView(R.layout.choose_song);
        songlist = (ArrayList<FileUri>) getLastNonConfigurationInstance();
        listSongImage = new ArrayList<FileUri>();
        if (songlist != null) {
            // A retained list gets the image folder's list read again, so its image songs keep their icons.
            listSongImage = getListAssetMidiFiles("animeimage");
            adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, songlist,listSongImage);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get the list of MIDI files from the assets.
        if (songlist == null || songlist.size() == 0) {
            // Runs on the first resume or when the retained list was empty; a later resume of the
            // same instance keeps the list and adapter it already has.
            songlist = new ArrayList<FileUri>();
            listSongImage = new ArrayList<FileUri>();

            // Both calls append to the fresh songlist, image folder first, so its songs come
            // before those from anime.
            loadAssetMidiFiles("animeimage");
            loadAssetMidiFiles("anime");
            listSongImage = getListAssetMidiFiles("animeimage");

            // Drop consecutive duplicate entries.
            ArrayList<FileUri> oldlist = songlist;
            songlist = new ArrayList<FileUri>();
            // For toString values x, x, y, x the loop keeps x, y, x: only a repeat directly after
            // the same value is dropped.
            String prev = "";
            for (FileUri uri : oldlist) {
                if(!uri.toString().equals(prev)) {
                    songlist.add(uri);
                }
                prev = uri.toString();
            }


            // Populate this list into the ListView.
            adapter = new IconArrayAdapter<FileUri>(
                    this, android.R.layout.simple_list_item_1, songlist,listSongImage);
            setListAdapter(adapter);
        }
        // Add a search/filter capability.
        filterText = (EditText) findViewById(R.id.name_filter);
        // The listener is removed before it is added on every resume, so the filter runs once
        // per keystroke.
        filterText.removeTextChangedListener(this);
        filterText.addTextChangedListener(this);
        filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        iv_quangcao_game= (ImageView) findViewById(R.id.iv_quangcao_game);
        // The click passes the shared ChonLoaiNhacActivity.globalActivity to
        // ViewDialogs.showDialogQuangCaoGame, not this activity.
        iv_quangcao_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewDialogs.showDialogQuangCaoGame(ChonLoaiNhacActivity.globalActivity);
            }
        });
    }

    /**
     * Load the list of assets from the given assets directory.
     * Appends all .mid to the list of song files.
     */
    void loadAssetMidiFiles(String path) {
        try {
            AssetManager assetMgr = getResources().getAssets();
            // Listing is the only step here that throws IOException, so on that error nothing has
            // been appended to songlist.
            String[] files = assetMgr.list(path);
            for (final String filename : files) {
                // The suffix test is case-sensitive: song.mid and song.MID pass, song.Mid does
                // not.
                if (filename.endsWith(".mid") || filename.endsWith(".MID") ) {
                    Uri uri = Uri.parse("file:///android_asset/" + path + "/" + filename);
                    songlist.add(new FileUri(uri,filename));
                }
            }
        }
        catch (IOException e) {
            return ;
        }
    }

    private ArrayList<FileUri> getListAssetMidiFiles(String path) {
        // Same scan as loadAssetMidiFiles, but into a new list that is returned without touching
        // songlist; a listing failure returns it empty.
        ArrayList<FileUri> list = new ArrayList<FileUri>();
        try {
            AssetManager assetMgr = getResources().getAssets();
            String[] files = assetMgr.list(path);
            for (final String filename : files) {
                if (filename.endsWith(".mid") || filename.endsWith(".MID") ) {
                    Uri uri = Uri.parse("file:///android_asset/" + path + "/" + filename);
                    list.add(new FileUri(uri,filename));
                }
            }

        }
        catch (IOException e) {
            return list;
        }
        return  list;
    }



    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The entry is looked up through the adapter, not songlist, so it is taken from whatever
        // the adapter currently holds at that position.
        FileUri file = (FileUri) getListAdapter().getItem(position);
        ChonLoaiNhacActivity.globalActivity.openFile(file);
    }



    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Reads the whole box text rather than the changed part s and lowercases it with the
        // default locale; an empty box sends an empty string to the filter.
        String filtertext = filterText.getText().toString().toLowerCase(Locale.getDefault());
        adapter.getFilter().filter(filtertext);
    }
}
