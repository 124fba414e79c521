/*
 * Sets MIDP full-screen mode once, on construction.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API: a canvas that covers the whole screen, so getWidth() and
 * getHeight() give the full screen and the soft keys (-6, -7) reach keyPressed.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
