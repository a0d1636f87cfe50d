// A small stand-in for the outside MIDI library, written from the app's callers.
// A song file (asset, file or content URI) with the display name "Artist: Title[: hot]".
package com.midilibsheetmusic;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Locale;

public class FileUri implements Comparator<FileUri> {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Uri uri;
    private final String displayName;

    /** name is an asset file name "Artist__Title__hot.mid", an already formatted title, or null. */
    public FileUri(Uri uri, String name) {
        this.uri = uri;
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        this.displayName = toDisplayName(name);
    }

    /** "Piano_Teacher__Song__hot.mid" gives "Piano Teacher: Song: hot"; a formatted name is kept. */
    private static String toDisplayName(String name) {
        if (name == null) {
            return "";
        }
        if (name.toLowerCase(Locale.ROOT).endsWith(".mid")) {
            name = name.substring(0, name.length() - 4);
        }
        return name.replace("__", ": ").replace("_", " ").trim();
    }

    public Uri getUri() {
        return uri;
    }

    /** The whole file, or null when it cannot be read. */
    public byte[] getData(Context context) {
        String s = uri.toString();
        try {
            if (s.startsWith(ASSET_PREFIX)) {
                // Taken from the string, not getPath(), which stops at a '#' in the file name.
                String path = s.substring(ASSET_PREFIX.length());
                try {
                    return readAll(context.getAssets().open(path));
                } catch (IOException e) {
                    return readAll(context.getAssets().open(Uri.decode(path)));
                }
            } else if ("file".equals(uri.getScheme())) {
                return readAll(new FileInputStream(uri.getPath()));
            } else {
                return readAll(context.getContentResolver().openInputStream(uri));
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("uri", uri.toString());
            json.put("displayName", displayName);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rebuilds a FileUri written by toJson, or null when there is no uri or its local file is gone. */
    public static FileUri fromJson(JSONObject obj, Context context) {
        String uriString = obj.optString("uri", null);
        if (uriString == null || uriString.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        if (!uriString.startsWith(ASSET_PREFIX) && "file".equals(uri.getScheme())
                && !new File(uri.getPath()).exists()) {
            return null;
        }
        return new FileUri(uri, obj.optString("displayName", null));
    }

    @Override
    public int compare(FileUri a, FileUri b) {
        int c = a.displayName.compareToIgnoreCase(b.displayName);
        return c != 0 ? c : a.displayName.compareTo(b.displayName);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileUri && uri.toString().equals(((FileUri) o).uri.toString());
    }

    @Override
    public int hashCode() {
        return uri.toString().hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
