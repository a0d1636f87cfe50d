// A small stand-in for the outside MIDI library, written from the app's callers.
// The launcher's Recent tab: the songs played before, newest first; a tap opens one again.
package com.midilibsheetmusic;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.ChooseSongGameActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class RecentSongsActivity extends ListActivity {
    private static final String PREFS = "guzhengsymbol.recentFiles";
    private static final String KEY = "recentFiles";
    private static final int MAX_RECENT = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        TextView empty = new TextView(this);
        empty.setId(android.R.id.empty);
        empty.setText("No recent songs");
        empty.setGravity(Gravity.CENTER);
        root.addView(list);
        root.addView(empty);
        setContentView(root);
    }

    /** The tab stays alive, so the list is read again each time it shows. */
    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1,
                getRecentFiles(this), null));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FileUri file = (FileUri) getListAdapter().getItem(position);
        ChooseSongGameActivity.openFile(file);
    }

    /** The saved songs, newest first; entries that cannot be rebuilt are left out. */
    private static List<FileUri> getRecentFiles(Context context) {
        List<FileUri> result = new ArrayList<FileUri>();
        String data = context.getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY, null);
        if (data == null) {
            return result;
        }
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                FileUri file = FileUri.fromJson(json.getJSONObject(i), context);
                if (file != null) {
                    result.add(file);
                }
            }
        } catch (Exception e) {
            // Keep the songs read before the bad entry.
        }
        return result;
    }

    /** Puts the song at the top of the recent list, once, keeping at most 20 songs. */
    public static void addRecentFile(Context context, FileUri file) {
        List<FileUri> list = getRecentFiles(context);
        list.remove(file);
        list.add(0, file);
        JSONArray json = new JSONArray();
        for (int i = 0; i < list.size() && i < MAX_RECENT; i++) {
            json.put(list.get(i).toJson());
        }
        context.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY, json.toString()).apply();
    }
}
