/*
 * Feeds one horizontal row of song tiles from a list of FileUri. Each tile's number, names and
 * badge come from the FileUri's string form split on colons. Its background image is loaded from
 * the app's assets by turning the matching entry in listSongImages into a .jpg path under
 * imagesong/. Taps are reported through ItemClickListener with the adapter position, which the
 * caller maps back to a FileUri via getItem.
 */
package com.zalveren.dantranh.guzhengsymbol.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.R;
import com.midilibsheetmusic.FileUri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyRecyclerHomeViewAdapter extends RecyclerView.Adapter<MyRecyclerHomeViewAdapter.ViewHolder> {

    private List<FileUri> listSongs;
    private List<Integer> mViewBgs;
    private List<FileUri> listSongImages;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    // data is passed into the constructor
    public MyRecyclerHomeViewAdapter(Context context, List<FileUri> listSongs, List<FileUri> listSongImages) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        this.listSongs = listSongs;
        this.listSongImages = listSongImages;
    }

    // inflates the view from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_home_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FileUri uri = listSongs.get(position);
        // The holder is marked not recyclable, so the RecyclerView does not reuse it for another
        // position.
        holder.setIsRecyclable(false);

        // Tiles are numbered from 1, so position 0 shows 1.
        holder.tvSTT.setText("" + (position+1));
        String name = "";
        // The string is split on every colon, so "A : B : C" gives three parts: the other-name
        // field shows A, the title shows B, and the hot badge appears. Trailing empty parts are
        // dropped by split.
        String[] nameParts = uri.toString().split("\\:");
        holder.tvOtherName.setText(nameParts.length > 0 ? nameParts[0].trim() : "");
        // Images are matched by position; a null list, or one shorter than listSongs, leaves the
        // later tiles on the layout's default background.
        if (listSongImages != null && position < listSongImages.size()) {

            String imagePath = listSongImages.get(position).getUri().toString().replace("file:///android_asset/", "")
                    .replace(".mid", ".jpg")
                    .replace(".MID", ".jpg");
            Drawable drawable = null;
            // try-with-resources closes the stream, and a missing or unreadable image is only
            // logged while the tile keeps its current background.
            try (InputStream in = mContext.getAssets().open("imagesong/" + imagePath)) {
                drawable = Drawable.createFromStream(in, null);
                holder.bgView.setBackgroundDrawable(drawable);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With a single part, such as "Song", both name fields show the same text.
        name = nameParts.length > 1 ? nameParts[1].trim() : (nameParts.length > 0 ? nameParts[0].trim() : "");
        holder.tvSongName.setText(name);
        // More than two parts shows the hot icon and the star text; otherwise the icon is removed
        // from the layout and the video text is shown.
        if (nameParts.length > 2) {
            holder.ivHot.setVisibility(View.VISIBLE);
            holder.tvInfoPlayStar.setText(mContext.getResources().getString(R.string.info_sub_4star));

        }
        else {
            holder.ivHot.setVisibility(View.GONE);
            holder.tvInfoPlayStar.setText(mContext.getResources().getString(R.string.info_watch_video));

        }

    }

    private void setBackgroundViewFromId(View v, int idDrawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(ContextCompat.getDrawable(mContext, idDrawable));
        } else {
            v.setBackground(ContextCompat.getDrawable(mContext, idDrawable));
        }
    }
    // total number of cells
    @Override
    public int getItemCount() {
        return listSongs.size();
    }

    public FileUri getItem(int position) {
        return listSongs.get(position);
    }

    // holds the views of one item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View bgView;
        TextView tvSTT;
        ImageView ivHot;
        TextView tvSongName;
        TextView tvOtherName;
        TextView tvInfoPlayStar;

        ViewHolder(View view) {
            super(view);
            bgView = view.findViewById(R.id.bgView);
            tvSTT = view.findViewById(R.id.tvSTT);
            tvSongName = view.findViewById(R.id.tvSongName);
            tvOtherName  = view.findViewById(R.id.tvOtherName);
            tvInfoPlayStar = view.findViewById(R.id.tvInfoPlayStar);
            ivHot = view.findViewById(R.id.ivHot);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition gives the tile's current index, which is the index getItem
                // expects; with no listener set, taps are ignored.
                mClickListener.onItemClick(view, getAdapterPosition());
            }

        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
