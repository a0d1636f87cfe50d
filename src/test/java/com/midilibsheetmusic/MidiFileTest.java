/*
 * Tests three things: the MIDI parser against a small file assembled byte by byte, its refusal of
 * data with no MIDI header, and the recent-songs list stored as JSON in shared preferences. track
 * wraps a body in its chunk header, and concat joins the header chunk and the tracks into one
 * array for bytes.
 */
package com.midilibsheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MidiFileTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Narrowing lets values from 128 to 255 be written as plain ints.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static int[] track(int... body) {
        int[] t = new int[body.length + 8];
        // The two high bytes of the length field stay 0, so a body must be shorter than 65536
        // bytes.
        int[] head = {'M', 'T', 'r', 'k', 0, 0, body.length >> 8, body.length & 0xFF};
        System.arraycopy(head, 0, t, 0, 8);
        System.arraycopy(body, 0, t, 8, body.length);
        return t;
    }

    private static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] all = new int[n];
        n = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    private static void assertNote(MidiNote note, int start, int number, int duration) {
        assertEquals(start, note.getStartTime());
        assertEquals(number, note.getNumber());
        assertEquals(duration, note.getDuration());
    }

    @Test
    public void parsesNotesOfEachTrack() {
        // In the chord track, the second note-on and the velocity-0 event have no status byte and
        // reuse 0x90 by running status; the explicit 0x80 ends note 64 at the same pulse, 480.
        byte[] data = bytes(concat(
                new int[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 3, 0x01, 0xE0}, // format 1, 3 tracks, 480 ppq
                track(0, 0xFF, 0x51, 3, 0x09, 0x27, 0xC0, 0, 0xFF, 0x2F, 0), // tempo 600000 only
                track(0, 0x90, 60, 100, 0, 64, 100,          // chord, the second by running status
                        0x83, 0x60, 60, 0,                   // +480: velocity 0 ends 60
                        0, 0x80, 64, 64, 0, 0xFF, 0x2F, 0),
                track(0, 0xC0, 5, 0x81, 0x70, 0x90, 67, 80,  // program change, +240 note 67
                        0x87, 0x40, 67, 0,                   // +960 off
                        0, 0xF0, 2, 1, 0xF7, 0, 0x90, 69, 80, // sysex, note 69 left open
                        0x83, 0x60, 0xFF, 0x2F, 0)));        // track ends at 1680

        MidiFile midi = new MidiFile(data, "test");
        List<MidiTrack> tracks = midi.getTracks();
        // There are three track chunks but only two tracks: the tempo-only chunk has no notes and
        // is left out, and the melody chunk is numbered 1.
        assertEquals(2, tracks.size());
        assertEquals(1, tracks.get(1).trackNumber());
        List<MidiNote> chord = tracks.get(0).getNotes();
        assertEquals(2, chord.size());
        assertNote(chord.get(0), 0, 60, 480);
        assertNote(chord.get(1), 0, 64, 480);
        List<MidiNote> melody = tracks.get(1).getNotes();
        assertNote(melody.get(0), 240, 67, 960);
        // Note 69 starts at 240 + 960 = 1200 and is still open when its track ends at 1200 + 480 =
        // 1680, so it is closed there with duration 480.
        assertNote(melody.get(1), 1200, 69, 480);
        // The total equals the end of the melody track, 1680.
        assertEquals(1680, midi.getTotalPulses());
        assertEquals(480, midi.getQuarterNote());
        assertEquals(600000, midi.getTempo());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesDataWithoutHeader() {
        byte[] data = "RIFF....not a midi file".getBytes();
        // The constructor is then expected to throw IllegalArgumentException.
        assertFalse(MidiFile.hasMidiHeader(data));
        new MidiFile(data, "bad");
    }

    @Test
    public void recentListKeepsEachSongOnceNewestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = "Piano_Teacher__N\u1eef_Nhi_T\u00ecnh__hot.mid";
        // The title comes from the file name: a double underscore becomes ": " and a single one a
        // space, as the last two assertions show.
        FileUri song = new FileUri(Uri.parse("file:///android_asset/top100/" + name), name);
        RecentSongsActivity.addRecentFile(context, song);
        // A null title makes it come from the file name, so "A__B.mid" gives "A: B".
        RecentSongsActivity.addRecentFile(context, new FileUri(Uri.parse("file:///android_asset/anime/A__B.mid"), null));
        // Played again under the title the screens pass back in the intent.
        RecentSongsActivity.addRecentFile(context, new FileUri(song.getUri(), song.toString()));

        JSONArray json = new JSONArray(context.getSharedPreferences("guzhengsymbol.recentFiles", Context.MODE_PRIVATE)
                .getString("recentFiles", null));
        // The same URI added twice is stored once, and the latest add moves it to index 0.
        assertEquals(2, json.length());
        FileUri first = FileUri.fromJson(json.getJSONObject(0), context);
        assertEquals(song.getUri().toString(), first.getUri().toString());
        assertEquals("Piano Teacher: N\u1eef Nhi T\u00ecnh: hot", first.toString());
        assertEquals("A: B", FileUri.fromJson(json.getJSONObject(1), context).toString());
    }
}
