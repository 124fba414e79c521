/*
 * Draws a score, the top-five ranking, or a wrapped message over one background image centred in a
 * width-by-height area. Each method computes the same centred image position from the image size
 * and then writes text in the small system font. The background is loaded once in the constructor,
 * and every method reads its size directly, so the image must have loaded before any drawing.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 分数、排行和消息的显示面板
 */
class ResultPanel {
    /*
     * 记录x,y坐标
     */
    int x;
    int y;
    /*
     * 记录长度,宽度
     */
    int width;
    int height;
    private Font font;
    Image background;

    public ResultPanel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        font = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
        background = BaseMidlet.loadImage("/images/di-kuang1.png");
    }

    public void drawScore(int score, Graphics g) {

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        // Centres against width and height measured from the origin. For example, width 176 with a
        // 150-pixel-wide image gives bgX 13.
        int bgX = (width - bgWidth) / 2;
        int bgY = (height - bgHeight) / 2;

        BaseMidlet.drawImage(g, background, bgX, bgY, Graphics.TOP
                | Graphics.LEFT);
        g.setColor(0xff3300);
        g.setFont(font);

        int strX = bgX + 20;
        // The text is top-anchored at the image's vertical midpoint, so it sits just below the
        // middle.
        int strY = bgY + bgHeight / 2;
        g.drawString("你的分数："
                + Integer.toString(score),
                strX, strY, Graphics.TOP | Graphics.LEFT);
    }

    public void drawRanking(PlayerRecord[] ranks, Graphics g) {

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int bgX = (width - bgWidth) / 2;
        int bgY = (height - bgHeight) / 2;

        BaseMidlet.drawImage(g, background, bgX, bgY, Graphics.TOP
                | Graphics.LEFT);

        g.setColor(0xffffff);
        g.setFont(font);

        // A vertical start that centres five rows, each the font height plus 2, inside the image,
        // then moves one pixel down.
        int y = (bgHeight - 5 * (font.getHeight() + 2)) / 2 + 1;
        String name;
        for (int i = 0; i < 5; ++i) {
            // Names are left-anchored 12 pixels into the image.
            int x = bgX + 12;

            name = ranks[i].name + ":";
            g.drawString(name,
                    x, bgY + y + i * (font.getHeight() + 2), Graphics.TOP
                    | Graphics.LEFT);

            // Scores are right-anchored 72 pixels further on, so their last digits line up in a
            // column.
            x += 72;

            g.drawString(Integer.toString(ranks[i].score),
                    x, bgY + y + i * (font.getHeight() + 2), Graphics.TOP
                    | Graphics.RIGHT);
        }
    }

    public void drawMessage(Graphics g, String strMess) {
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int bgX = (width - bgWidth) / 2;
        int bgY = (height - bgHeight) / 2;

        BaseMidlet.drawImage(g, background, bgX, bgY, Graphics.TOP
                | Graphics.LEFT);

        // Leaves a 10-pixel margin on each side. The height passed on below gets 15 extra pixels,
        // so wrapped lines may start below the bottom margin.
        int strX = bgX + 10;
        int strWidth = bgWidth - 20;
        int strY = bgY + 10;
        int strHeight = bgHeight - 20;

        g.setColor(0xffffff);
        g.setFont(font);

        TextUtil.drawWrapped(strMess,
                font,
                g,
                strX,
                strY,
                strWidth,
                strHeight + 15,
                0);
    }
}
