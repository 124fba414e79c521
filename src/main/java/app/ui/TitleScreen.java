/*
 * Animates the title screen by frame count. Each paint shows one of two logos, blinks a start
 * prompt and advances frame. isRunning returns false once frame exceeds duration and resets frame
 * to 0 for the next showing. paint is the only place frame advances, so with duration 1000 the
 * screen ends after 1001 paints.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 片头类
 */
class TitleScreen {

    private Font font;

    private Image logo1;

    private Image logo2;

    private int frame;

    private int duration;

    private int blinkOn;

    private int blinkPeriod;

    public TitleScreen() {
        /*
         * Initialize counter defaults.
         */
        duration = 1000;
        blinkOn = 5;
        blinkPeriod = 4;
        frame = 0;

        logo1 = BaseMidlet.loadImage("/images/ball_logo_1.png");
        logo2 = BaseMidlet.loadImage("/images/ball_logo_2.png");
        font = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public boolean isRunning() {
        if (frame > duration) {
            frame = 0;
            return false;
        }
        return true;
    }

     public void paint(Graphics g) {
        // The logos alternate every blinkOn frames: frames 0-4 show logo1, frames 5-9 show logo2,
        // and the pattern repeats every 10 frames.
        int phase = (frame % (2 * blinkOn));

        if (phase < blinkOn) {
            BaseMidlet.drawImage(g, logo1, 0, 0, Graphics.TOP
                    | Graphics.LEFT);
        } else {
            BaseMidlet.drawImage(g, logo2, 0, 0, Graphics.TOP
                    | Graphics.LEFT);
        }

        // The prompt appears when frame mod 12 exceeds 4, which is on frames 5-11 of each 12-frame
        // cycle.
        if ((frame % (3 * blinkPeriod)) > blinkPeriod) {
            g.setFont(font);
            String strStart = "按任意键开始";

            int strX = 25 + 4;
            // The prompt is positioned from logo1's height, so logo1 must have loaded.
            int strY = logo1.getHeight() - 30;

            g.setColor(0xff0000);
            g.drawString(strStart, strX, strY, Graphics.TOP | Graphics.LEFT);

            // Drawn in red first, then in white one pixel up and to the left, which leaves a red
            // shadow.
            strX -= 1;
            strY -= 1;
            g.setColor(0xffffff);
            g.drawString(strStart, strX, strY, Graphics.TOP | Graphics.LEFT);
        }

        ++frame;
    }
}
