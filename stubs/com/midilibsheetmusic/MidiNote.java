// A small stand-in for the outside MIDI library, written from the app's callers.
// One note: start and duration in pulses (ticks); duration 0 means the note is still held.
package com.midilibsheetmusic;

public class MidiNote {
    private int startTime;
    private final int channel;
    private final int number;
    private int duration;

    public MidiNote(int startTime, int channel, int number, int duration) {
        this.startTime = startTime;
        this.channel = channel;
        this.number = number;
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getNumber() {
        return number;
    }

    public int getChannel() {
        return channel;
    }

    /** Ends the note at the given pulse time. */
    public void NoteOff(int endTime) {
        duration = endTime - startTime;
    }
}
