/*
 * Builds a home list of song categories from MIDI files in the app's assets and shows it in a
 * ListView. onCreate applies the language and inflates the layout, then calls
 * loadDataLisViewSongs. That method reads each category's asset folders with loadAssetMidiFiles
 * and joins them into per-category song lists. It then adds two ItemPlayMusic rows per category to
 * songlist and hands the list to ListPlayAdapter. The same method also wires the filter box and
 * the game banner, so they are set up once per created activity.
 */
package com.zalveren.dantranh.guzhengsymbol.activityloainhac;

import android.app.Activity;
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
import com.zalveren.dantranh.guzhengsymbol.adapter.ItemPlayMusic;
import com.zalveren.dantranh.guzhengsymbol.adapter.ListPlayAdapter;
import com.zalveren.dantranh.guzhengsymbol.adapter.MyRecyclerHomeViewAdapter;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.zalveren.dantranh.guzhengsymbol.utils.ViewDialogs;
import com.midilibsheetmusic.FileUri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class TrangChuSongActivity extends Activity implements  TextWatcher, MyRecyclerHomeViewAdapter.ItemClickListener{
    private final static int MY_PERMISSIONS_REQUEST_READ_MEDIA = 111;
    private ListView listview;
    ArrayList<ItemPlayMusic> songlist;
    EditText filterText;
    ListPlayAdapter adapter;
    private MyRecyclerHomeViewAdapter myRecyclerHomeViewAdapter;
    ImageView iv_quangcao_game; //Banner quảng cáo game
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands songlist to the framework so it can be kept across a configuration change.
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

        // The layout must contain listview, name_filter and iv_quangcao_game, because their
        // findViewById results are used directly.
        setContentView(R.layout.choose_song_home);

        listview = (ListView) findViewById(R.id.listview);
        // Passing null removes the divider lines between rows.
        listview.setDivider(null);


        // Must run after setContentView and the listview lookup, because it sets the adapter on
        // listview and finds the other views.
        loadDataLisViewSongs();
    }

    /**
     * Fills songlist with category rows, builds the adapter, then sets up the filter box and
     * banner; the list is built only when songlist is null or empty.
     */
    private void loadDataLisViewSongs(){
        // On a newly created activity songlist is still null here, so the list is always built on
        // that first pass.
        if (songlist == null || songlist.size() == 0) {
            songlist = new ArrayList<>();

            /////TOP100
            ArrayList<FileUri> top100 = loadAssetMidiFiles( "top100image");
            ArrayList<FileUri> top100new = loadAssetMidiFiles( "top100new");
            ArrayList<FileUri> top100de = loadAssetMidiFiles( "top100");
            // Order is kept: files from top100image come first, then top100new, then top100;
            // entries repeated across folders are not removed.
            top100.addAll(top100new);
            top100.addAll(top100de);

            /////Anime
            ArrayList<FileUri> listSongImageAnime = loadAssetMidiFiles( "animeimage");
            ArrayList<FileUri> listSongAnime = loadAssetMidiFiles( "anime");
            // The addAll calls in this method append the plain folder's songs after the image
            // folder's songs, so songs from the image folder lead each category.
            listSongImageAnime.addAll(listSongAnime);

            /////Game
            ArrayList<FileUri> listSongGame = loadAssetMidiFiles( "videogame");

            /////Phim
            ArrayList<FileUri> listSongImagePhim = loadAssetMidiFiles( "phimimage");
            ArrayList<FileUri> listSongPhim = loadAssetMidiFiles( "phim");
            listSongImagePhim.addAll(listSongPhim);

            /////nhacnuocngoai
            ArrayList<FileUri> listSongImageNhacNuocNgoai = loadAssetMidiFiles( "nhacnuocngoaiimage");
            ArrayList<FileUri> listSongNhacNuocNgoai = loadAssetMidiFiles( "nhacnuocngoai");
            listSongImageNhacNuocNgoai.addAll(listSongNhacNuocNgoai);

            /////nhacviet
            ArrayList<FileUri> listSongImageNhacViet = loadAssetMidiFiles( "nhacvietimage");
            ArrayList<FileUri> listSongNhacViet= loadAssetMidiFiles( "nhacviet");
            listSongImageNhacViet.addAll(listSongNhacViet);


            /////nhacnoel
            ArrayList<FileUri> listSongImageNhacNoel = loadAssetMidiFiles( "nhacnoelimage");
            ArrayList<FileUri> listSongNhacNoel= loadAssetMidiFiles( "nhacnoel");
            listSongImageNhacNoel.addAll(listSongNhacNoel);


            // Each category adds two rows in a row: one with true and a null song list, then one
            // with false and the songs. Both rows share the same second argument, running 0 to 6
            // in order, and the same image-folder list, which is read again on each call.
            songlist.add(new ItemPlayMusic(true, 0,null, 1, loadAssetMidiFiles("top100image")));

            songlist.add(new ItemPlayMusic(false, 0, top100, 1, loadAssetMidiFiles("top100image")));

            songlist.add(new ItemPlayMusic(true, 1, null, 5, loadAssetMidiFiles("nhacnuocngoaiimage")));

            songlist.add(new ItemPlayMusic(false, 1, listSongImageNhacNuocNgoai, 5, loadAssetMidiFiles("nhacnuocngoaiimage")));

            songlist.add(new ItemPlayMusic(true, 2, null, 6, loadAssetMidiFiles("nhacvietimage")));

            songlist.add(new ItemPlayMusic(false, 2, listSongImageNhacViet, 6, loadAssetMidiFiles("nhacvietimage")));

            songlist.add(new ItemPlayMusic(true, 3, null, 2, loadAssetMidiFiles("animeimage")));

            songlist.add(new ItemPlayMusic(false, 3, listSongImageAnime, 2, loadAssetMidiFiles("animeimage")));


            songlist.add(new ItemPlayMusic(true, 4, null, 4, loadAssetMidiFiles("phimimage")));

            songlist.add(new ItemPlayMusic(false, 4, listSongImagePhim, 4, loadAssetMidiFiles("phimimage")));

            // The game rows pass null instead of an image-folder list, unlike the other
            // categories.
            songlist.add(new ItemPlayMusic(true, 5, null, 3, null));

            songlist.add(new ItemPlayMusic(false, 5, listSongGame, 3, null));

            songlist.add(new ItemPlayMusic(true, 6, null, 7, loadAssetMidiFiles("nhacnoelimage")));

            songlist.add(new ItemPlayMusic(false, 6, listSongImageNhacNoel, 7, loadAssetMidiFiles("nhacnoelimage")));


            // Only reached when the list was just built, so the adapter always wraps the fresh
            // songlist.
            adapter = new ListPlayAdapter(TrangChuSongActivity.this, TrangChuSongActivity.this, songlist);
            listview.setAdapter(adapter);
        }



        filterText = (EditText) findViewById(R.id.name_filter);
        // No earlier removal is needed, since this method runs once from onCreate and registers
        // the listener once.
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



    @Override
    public void onResume() {
        super.onResume();

    }


    /* Find all the mid files in the given assets folder */
    private ArrayList<FileUri> loadAssetMidiFiles(String path) {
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
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onItemClick(View view, int position) {

    }
}
