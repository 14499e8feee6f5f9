package com.sonyericsson.hsmapp;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This is main animation object,
 * holding the total time of the animation,
 * the type of animation and the frames
 */
public final class Animation {

    /**
     * Start time of the animation
     */
    private long startTime;

    /**
     * Total length of the animation in milliseconds, shared by all frames. It is read as the
     * finish time and as the divisor for the frame slot.
     */
    long frameDuration;

    /**
     * Animation type,
     * 0: frames give a position offset
     * 1: frames give the icon size
     */
    private int mode;

    /**
     * Frame buffer: contain icon size and offset
     */
    private Vector frames;

    /**
     * Start the animation with time, frames and mode
     *
     * @param animationMode - animation mode: 0 or 1
     * @param aFrames - frames to draw
     */
    public final void start(int animationMode, Vector aFrames) {
        this.startTime = System.currentTimeMillis();
        this.mode = animationMode;
        this.frames = aFrames;
    }

    /**
     * Calculate the current frame index
     *
     * @return the current offset of frames, this offset is independent from number of frames
     */
    public final int getCurrentIndex() {
        // First, calculate the current time
        long curTime = System.currentTimeMillis();
        // The absolute value keeps a clock that moved backwards from giving a negative elapsed
        // time and a negative frame index.
        curTime = Math.abs(curTime - startTime);

        // Guard code
        if (frames == null || frames.size() == 0) {
            return 0;
        }

        // If the time passed is longer than the target duration,
        // just draw the last frame of the animation
        int index = 0;

        if (curTime >= frameDuration) {
            index = frames.size() - 1;
        } else {
            // Slot in the range 0..size-1; for example 4 frames, a duration of 400 ms and 250 ms
            // elapsed give 250*4/400 = 2. A zero duration never reaches this division because the
            // check above already holds.
            index = (int) (curTime * frames.size() / frameDuration);
        }

        return index;
    }

    /**
     * drawFrame method draw the animated frame of the icon.
     * it calculate the frame according with time
     *
     * @param g graphic for canvas to draw
     *
     * @return whether reach the end of the animation
     */
    public final boolean drawFrame(MenuItem aItem, Graphics g, boolean isSelected) {
        // First, calculate the current time
        long curTime = System.currentTimeMillis();
        curTime = Math.abs(curTime - startTime);

        // If the time passed is longer than the target duration, end of this animation
        boolean isFinished = false;

        // Guard code
        if (frames == null || frames.size() == 0) {
            // With no frames nothing is drawn, but the end of the animation is still reported once
            // its duration has elapsed.
            if (curTime >= frameDuration) {
                return true;
            } else {
                return false;
            }
        }

        // If the time output is larger than the current duration time
        // Just draw the last frame of the animation
        int index = 0;

        if (curTime >= frameDuration) {
            index = frames.size() - 1;
            isFinished = true;
        } else {
            // Same index rule as getCurrentIndex, so the drawn frame always matches the reported
            // index.
            index = (int) (curTime * frames.size() / frameDuration);
        }

        if (mode == 0) {
            // In mode 0 the frame's width field is an offset, and the icon is drawn at the fixed
            // small size of 32.
            aItem.paint(g, isSelected, ((IconFrame) frames.elementAt(index)).width, 32, 32);
        } else if (mode == 1) {
            IconFrame frame = (IconFrame) frames.elementAt(index);
            aItem.paint(g, isSelected, 0, frame.width, frame.height);
        }

        return isFinished;
    }
}
