/*
 * Tracks live MIDI key presses on a pulse timeline and keeps a separate list of notes judged
 * correct. newNote records a held note on a positive velocity, and on zero velocity closes and
 * drops the latest matching one, so getCurrentPlayedNotes reports only what is held right now.
 * correctNotes is filled by correctNotePlayed, queried by wasNotePlayed and trimmed by the two
 * reset methods.
 */
package com.zalveren.dantranh.guzhengsymbol.guzhengtiles;

import com.midilibsheetmusic.MidiNote;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PianoPlayingGZTiles {
    private PianoManagerGZTiles pianoManager;
    private Vector<MidiNote> playedNotes;
    private double startPulse;
    public Vector<MidiNote> correctNotes;
    private PianoManagerDemGZTiles pianoManagerNhacDem;

    /**
     * Each constructor sets at most one of the two tiles managers; the other stays null.
     */
    public PianoPlayingGZTiles(PianoManagerGZTiles pianoManager, double startPulse) {
        this.pianoManager = pianoManager;
        this.playedNotes = new Vector();
        this.startPulse = startPulse;
        this.correctNotes=new Vector<>();
    }

    public PianoPlayingGZTiles(PianoManager pianoManager, double startPulse) {
        this.playedNotes = new Vector();
        this.startPulse = startPulse;
        this.correctNotes=new Vector<>();
    }

    public PianoPlayingGZTiles(PianoManagerDemGZTiles pianoManagerNhacDem, double startPulse) {
        this.pianoManagerNhacDem = pianoManagerNhacDem;
        this.playedNotes = new Vector();
        this.startPulse = startPulse;
        this.correctNotes=new Vector<>();
    }

    /**
     * A negative velocity matches neither branch, so it changes nothing.
     */
    public void newNote(int midiCode,int velocity, int pulseTime) {

            if (velocity > 0) {

                // A new note starts with zero duration and stays in the list while it is held;
                // its note-off takes it out.
                this.playedNotes.add(new MidiNote(pulseTime, 0,midiCode, 0));

            } else if (velocity == 0) {
                // Turn off the most recently started note with this number
                MidiNote midiNote = null;
                Iterator<MidiNote> it = this.playedNotes.iterator();
                while (it.hasNext()) {
                    MidiNote next = it.next();
                    // The strict comparison means that, among held notes with equal start times,
                    // the first one found in list order is the one released.
                    if (next.getNumber() == midiCode && (midiNote == null || next.getStartTime() > midiNote.getStartTime())) {
                        midiNote = next;
                    }
                }
                if (midiNote != null) {
                    midiNote.NoteOff(pulseTime);
                    // Once released, the note leaves playedNotes, so a second note-off for the
                    // same key with no new press finds nothing.
                    this.playedNotes.remove(midiNote);
                }
        }
    }

    public List<MidiNote> getCurrentPlayedNotes() {
        Vector notes = new Vector();
        Iterator<MidiNote> it = this.playedNotes.iterator();
        while (it.hasNext()) {
            MidiNote next = it.next();
            // Released notes have left the list; zero duration is read as still sounding.
            if (next.getDuration() == 0) {
                notes.add(next);
            }
        }
        return notes;
    }
    public boolean wasNotePlayed(MidiNote midiNote) {
        // Membership is decided by the list's contains, so it relies on MidiNote's equals.
        return correctNotes.contains(midiNote);
    }


    public void correctNotePlayed(MidiNote midiNote) {

        // Nothing stops the same note from being added more than once.
        correctNotes.add(midiNote);
    }

    public void resetCorrectNote() {
        // correctNotes is public, so any caller still holding the old Vector keeps its old
        // contents.
        correctNotes=new Vector<>();
    }
    public void resetCorrectNoteSubNew(int size) {
        // Keeps roughly the newest size+1 entries: with 5 entries and size 2, subList(0, 2) covers
        // the two oldest. If size is not below the list size, the end index is negative and
        // subList throws.
        List<MidiNote>list=correctNotes.subList(0,correctNotes.size()-size-1);
        // The view is copied first because removeAll changes the backing list that the subList
        // view reads. removeAll also drops any later entries equal to those removed.
        correctNotes.removeAll(new Vector<MidiNote>(list));
    }
}
