/*
 * Builds the rows of a list of ItemPlayMusic entries, choosing each row's kind from its item. A
 * header row shows a category title and a button that switches the activity's tab. A song row
 * hosts a horizontal RecyclerView backed by a new MyRecyclerHomeViewAdapter. Taps on a song tile
 * go back through ChonLoaiNhacActivity.globalActivity.openFile, so that static field must be set
 * before any row is tapped.
 */
package com.zalveren.dantranh.guzhengsymbol.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.ChonLoaiNhacActivity;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.midilibsheetmusic.FileUri;

import java.util.ArrayList;

public class ListPlayAdapter extends ArrayAdapter {
    Context context;
    Activity activity;
    LayoutInflater inflater;
    private int count = 0;
    private boolean isPlay = false;
    private String[] p;
    private Filter mFilter;

    /**
     * objects must hold only ItemPlayMusic values, since getView casts each item to that type. The
     * 0 layout id is never used, because getView inflates its own layouts.
     */
    public ListPlayAdapter(Activity activity, Context context, ArrayList objects) {
        super(context, 0, objects);

        this.context = context;
        this.activity = activity;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        final ItemPlayMusic itemSong = (ItemPlayMusic) getItem(position);
        // The header view is set non-clickable, and its button carries the only tap handler in
        // this branch.
        if(itemSong.isSectionHeader()) {
            vi = inflater.inflate(R.layout.section_header, null);
            vi.setClickable(false);

            TextView tvHeader = (TextView) vi.findViewById(R.id.tv_header);
            Button Btn_XemThem = (Button) vi.findViewById(R.id.btn_XemThem);

            // typeHeader values 0 to 6 each pick a title string; any other value, such as 7,
            // leaves the text the layout already has.
            if (itemSong.getTypeHeader() == 0) {
                tvHeader.setText(context.getResources().getString(R.string.top100));
            }
            else if (itemSong.getTypeHeader() == 1) {
                tvHeader.setText(context.getResources().getString(R.string.nhacnuocngoai));
            }
            else if (itemSong.getTypeHeader() == 2) {
                tvHeader.setText(context.getResources().getString(R.string.nhacviet));
            }
            else if (itemSong.getTypeHeader() == 3) {
                tvHeader.setText(context.getResources().getString(R.string.anime));
            }
            else if (itemSong.getTypeHeader() == 4) {
                tvHeader.setText(context.getResources().getString(R.string.phim));
            }
            else if (itemSong.getTypeHeader() == 5) {
                tvHeader.setText(context.getResources().getString(R.string.videogame));
            }
            else if (itemSong.getTypeHeader() == 6) {
                tvHeader.setText(context.getResources().getString(R.string.nhacnoel));
            }

            Btn_XemThem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // itemSong is captured as final, so each button switches to the tab stored in
                    // its own header item.
                    ChonLoaiNhacActivity.globalActivity.setCurrentTabFromIndex(itemSong.getIndexTab());
                }
            });
        }
        else {
            vi = inflater.inflate(R.layout.row_item_game_play, null);

            ArrayList<FileUri> listSongs = itemSong.getListSongType();
            final ArrayList<FileUri> listSongImages = itemSong.getListSongImage();

            RecyclerView recyclerView = vi.findViewById(R.id.rvSongs);
            // Tiles scroll sideways within the row, in normal order because reverseLayout is
            // false.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // A new child adapter is built for every row, and it holds the item's own list objects
            // rather than copies.
            final MyRecyclerHomeViewAdapter myRecyclerHomeViewAdapter = new MyRecyclerHomeViewAdapter(context, listSongs, listSongImages);
            // set click listener
            myRecyclerHomeViewAdapter.setClickListener(new MyRecyclerHomeViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position is the tile's index within this row's song list, not the ListView
                    // position that getView received.
                    FileUri uri = myRecyclerHomeViewAdapter.getItem(position);
                    // Open the song from the selected tile.
                    if (uri != null) {
                        ChonLoaiNhacActivity.globalActivity.openFile(uri);
                    }
                }
            });
            recyclerView.setAdapter(myRecyclerHomeViewAdapter);
        }

        return vi;
    }
}
