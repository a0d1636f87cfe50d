// A small stand-in for the outside MIDI library, written from the app's callers.
// Song list rows: the name, with the song's cover image from the assets when it has one.
package com.midilibsheetmusic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<FileUri> images;
    private final Map<String, Drawable> icons = new HashMap<String, Drawable>();
    private final int iconSize;

    /** images: the songs that have a cover image (matched by uri, else by name); null for none. */
    public IconArrayAdapter(Context context, int resId, List<T> items, List<FileUri> images) {
        super(context, resId, items);
        this.images = images;
        this.iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Drawable icon = getIcon(getItem(position));
        view.setCompoundDrawables(icon, null, null, null);
        view.setCompoundDrawablePadding(icon == null ? 0 : iconSize / 4);
        return view;
    }

    private Drawable getIcon(T item) {
        FileUri image = null;
        if (images != null && item != null) {
            for (FileUri f : images) {
                if (f.equals(item)) {
                    image = f;
                    break;
                }
                if (image == null && f.toString().equals(item.toString())) {
                    image = f;
                }
            }
        }
        if (image == null) {
            return null;
        }
        // The same path rule as the home strips: imagesong/<folder>/<name>.jpg
        String path = "imagesong/" + image.getUri().toString().replace("file:///android_asset/", "")
                .replace(".mid", ".jpg").replace(".MID", ".jpg");
        if (!icons.containsKey(path)) {
            Drawable drawable = null;
            try (InputStream in = getContext().getAssets().open(path)) {
                drawable = Drawable.createFromStream(in, null);
                if (drawable != null) {
                    drawable.setBounds(0, 0, iconSize, iconSize);
                }
            } catch (Exception e) {
                // No cover image: the row shows its name only.
            }
            icons.put(path, drawable);
        }
        return icons.get(path);
    }
}
