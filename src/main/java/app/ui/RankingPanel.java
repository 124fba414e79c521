/*
 * Draws the first five ranking entries as "name:score" lines over a filled, outlined rectangle at
 * the panel's own position and size. ranks must hold at least five non-null records.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 单独的生成成绩单框
 */
class RankingPanel {
    int x;

    int y;

    int width;

    int height;

    private Font font;

    public RankingPanel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        font = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public void drawRanking(PlayerRecord[] ranks, Graphics g) {
        g.setColor(0x1188FF);
        g.fillRect(x, y, width, height);
        g.setColor(0x50);
        g.drawRect(x, y, width, height);

        g.setColor(0xff3300);
        g.setFont(font);

        // Centres the five lines vertically, each taking the font height plus 2 pixels. For
        // example, font height 12 and panel height 100 give a top gap of (100 - 70) / 2 - 1 = 14.
        int spaceY = (height - 5 * (font.getHeight() + 2)) / 2 - 1;
        for (int i = 0; i < 5; ++i) {
            // Text starts one sixth of the panel width in from the left edge.
            int strX = x + width / 6;
            int strY = y + spaceY + i * (font.getHeight() + 2);

            String name = ranks[i].name + ":";
            g.drawString(name + Integer.toString(ranks[i].score),
                    strX,
                    strY,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
