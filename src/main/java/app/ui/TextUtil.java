/*
 * Measures and draws text with character-by-character wrapping, using per-character widths and the
 * line height from the font. A line breaks on '\n' or when the next character would pass the
 * width. measureHeight and drawWrapped share this rule, so the height measured for a width matches
 * the lines drawWrapped lays out at that width.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * 此类包含文本实用程序方法。
 */

class TextUtil {

    public TextUtil() {
    }

    /*
     * 以像素为单位计算转储文本字符串的行高。
     * 
     * @param text 要转储的文本字符串。
     * @param font 要使用的字体。使用它的高度
     * 和每个字符宽度。
     * @param w 用像素可转储区域的宽度。
     */
    public static int measureHeight(String text, Font font, int w) {
        int textlen = text.length();
        if (textlen == 0) {
            return 0;
        }
        int height = font.getHeight();

        int lines = 1;
        int width = 0;

        for (int i = 0; i < textlen; ++i) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                ++lines;
                width = 0;
            } else {
                // A character that does not fit starts a new line and becomes that line's width.
                // For example, with font height 12, width 10 and characters 6 wide, "aaa" takes
                // three lines, giving 36.
                if ((width + font.charWidth(ch)) > w) {
                    ++lines;
                    width = font.charWidth(ch);
                } else {
                    width += font.charWidth(ch);
                }
            }
        }

        return height * lines;
    }

    /*
     * 转储文本字符串。
     * 
     * @param text 要转储的文本字符串。
     * @param font 要使用的字体。
     * @param g 用生成文本图像绘图上下文。
     * @param x 可转储区域的左坐标。
     * @param y 可转储区域的上坐标。
     * @param w 可转储区域的宽度。
     * @param h 可转储区域的高度。
     * @param offsetY 将开始的y偏移文本字符串转储到。
     */
    public static void drawWrapped(String text, Font font,
            Graphics g, int x, int y,
            int w, int h, int offsetY) {
        int textlen = text.length();
        if (textlen == 0) {
            return;
        }

        int height = font.getHeight();

        int px = 0;
        int py = 0;

        // Lays text out from py 0 and draws each character at y + py - offsetY, so offsetY scrolls
        // the text up. Layout stops once a line's top reaches h below the offset.
        for (int i = 0; i < textlen; ++i) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                py += height;
                px = 0;
                // A line break that pushes the next line past the visible height ends drawing.
                if ((py - offsetY) >= h) {
                    break;
                }
            } else {
                if ((px + font.charWidth(ch)) > w) {
                    py += height;
                    if ((py - offsetY) >= h) {
                        break;
                    }
                    // Only lines whose bottom lies below offsetY are drawn. For example, with
                    // height 12 and offsetY 12, the first line (py 0) is skipped and the second
                    // appears at y.
                    if ((py + height) > offsetY) {
                        g.drawChar(ch,
                                x,
                                y + py - offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    // The wrapped character was drawn at x, the start of the new line, so the line
                    // width restarts from its width.
                    px = font.charWidth(ch);
                } else {
                    if ((py - offsetY) >= h) {
                        break;
                    }
                    if ((py + height) > offsetY) {
                        g.drawChar(ch,
                                x + px,
                                y + py - offsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    px += font.charWidth(ch);
                }
            }
        }
    }
}
