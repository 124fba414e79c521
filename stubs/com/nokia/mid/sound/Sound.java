/*
 * Unlike Nokia's Sound, play ignores its loop count, and the state stays playing until stop, init
 * or release.
 */
package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound device. There is no audio device here, so it plays nothing;
 * it keeps the gain and the state that its callers read back.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 3;

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int gain;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    /**
     * Takes new data in the given format; null or empty data is accepted. The sound is stopped.
     */
    public void init(byte[] data, int type) {
        state = SOUND_STOPPED;
    }

    public void play(int loops) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public void release() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getGain() {
        return gain;
    }
}
