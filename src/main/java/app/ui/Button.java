package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Button {

  private String label;
  private int x;
  private int y;
  private int width;
  private int height;
  private int focusBorderDark;
  private int normalBorderLight;
  private int normalFill;
  private int normalBorderDark;
  private int focusTextColor;
  private int normalTextColor;
  private int focusFill;
  private int focusBorderLight;
  private int borderWidth;
  private boolean focused;
  private boolean enabled = true;
  private Font font;
  private Image image = null;
  private Image focusImage = null;

  /**
   * Creates a new instance of Button
   *
   * @param label Button label
   * @param x x position
   * @param y y position
   * @param width Button Width
   * @param height Button Height
   * @param normalBorderLight Color of the upper and left border lines when not focused
   * @param normalFill Fill color when not focused
   * @param normalBorderDark Color of the lower and right border lines when not focused
   * @param normalTextColor Button text color when not focused
   * @param focusBorderDark Color of the lower and right border lines when focused
   * @param focusFill Fill color when focused
   * @param focusBorderLight Color of the upper and left border lines when focused
   * @param focusTextColor Button text color when focused
   * @param borderWidth Border width
   * @param focused Focused?
   */
  public Button(String label, int x, int y, int width, int height,
                int normalBorderLight, int normalFill, int normalBorderDark, int normalTextColor,
                int focusBorderDark, int focusFill, int focusBorderLight, int focusTextColor,
                int borderWidth, boolean focused) {

    this.label = label;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.normalBorderLight = normalBorderLight;
    this.normalFill = normalFill;
    this.normalBorderDark = normalBorderDark;
    this.normalTextColor = normalTextColor;
    this.focusBorderDark = focusBorderDark;
    this.focusFill = focusFill;
    this.focusBorderLight = focusBorderLight;
    this.focusTextColor = focusTextColor;
    this.borderWidth = borderWidth;
    this.focused = focused;

    //Default font
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  }

  /**
   * Creates a new instance of Button
   *
   * @param label Button Label
   * @param x x position
   * @param y y position
   * @param width Button width
   * @param height Button height
   * @param image Image to use when the focus is not present
   * @param normalTextColor Button text color when not focused
   * @param focusImage Image to use when the focus is present
   * @param focusTextColor Button text color when focused
   * @param focused Focused?
   */
  public Button(String label, int x, int y, int width, int height,
                Image image, int normalTextColor,
                Image focusImage, int focusTextColor, boolean focused) {

    this.label = label;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.normalTextColor = normalTextColor;
    this.focusTextColor = focusTextColor;
    this.focused = focused;
    // This constructor leaves borderWidth and all border and fill colors at 0. If an image here is
    // null, that state paints with no border and a fill of color 0.
    this.image = image;
    this.focusImage = focusImage;

    //Default font
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

  /**
   * Sets button position and size
   *
   * @param x Position
   * @param y Position
   * @param width Button width
   * @param height Button height
   */
  public void setBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Sets the Button label
   *
   * @param label Button Label
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Gets the Button Label
   *
   * @return Label text
   */
  public String getLabel() {
    return this.label;
  }

  /**
   * Sets the focus property
   *
   * @param focused Focused?
   */
  public void setFocused(boolean focused) {
    this.focused = focused;
  }

  /**
   * Sets the enabled property
   * @param enabled Enabled
   */
  public void setEnabled(boolean enabled) {
        this.enabled = enabled;
  }

  public boolean isEnabled() {
        return this.enabled ;
  }

  /**
   * Returns the Focus state
   * @return Focused?
   */
  public boolean isFocused() {
    return this.focused;
  }

  /**
   * Sets the Button label font<BR>
   * <B>Default value:</B><BR>
   * Font.FACE_SYSTEM
   * Font.STYLE_PLAIN
   * Font.SIZE_SMALL
   * @param f Font
   */
  public void setFont(Font f) {
    this.font = f;
  }

  /**
   * Gets the Button label font
   *
   * @return The Button label font object
   */
  public Font getFont() {
    return this.font;
  }

  /**
   * Draws the button
   *
   * @param g Graphics Object
   */
  public void paint(Graphics g) {

    // A disabled button never shows its focused look, even while focused. It falls through to the
    // normal branch and gets the disabled text color there.
    if (focused && enabled == true) {

      // Each state picks its style on its own. A null focus image means the border-and-fill look
      // in the focus colors, whether or not the normal image is set.
      if (focusImage == null) {
        // Each pass i draws one ring inset by i pixels. For example, borderWidth 2 and width 20
        // give columns x..x+19, then x+1..x+18. The dark right and bottom lines are drawn after
        // the light ones, so they take the corner pixels they share.
        for (int i = 0; i < borderWidth; ++i) {
          g.setColor(focusBorderLight);
          g.drawLine(x + i, y + i, x + width - i - 1, y + i);
          g.drawLine(x + i, y + i, x + i, y + height - i - 1);
          g.setColor(focusBorderDark);
          g.drawLine(x + width - i - 1, y + i, x + width - i - 1, y + height - i - 1);
          g.drawLine(x + i, y + height - i - 1, x + width - i - 1, y + height - i - 1);
        }

        g.setColor(focusFill);
        // The fill starts just inside the rings. With borderWidth 2 and width 20 it covers
        // x+2..x+17, which is 16 pixels. With borderWidth 0 no ring is drawn and the fill covers
        // the whole button.
        g.fillRect(x + borderWidth, y + borderWidth, width - 2 * borderWidth, height - 2 * borderWidth);

        //Button Text.

        g.setFont(font);
        g.setColor(focusTextColor);
        // The text is vertically centred and shifted one pixel right and down while focused. For
        // example, height 20 and font height 12 put its top at y+5.
        g.drawString(label, x + width / 2 + 1, y + (height - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
      } else {
        BaseMidlet.drawImage(g, focusImage, x, y, Graphics.TOP | Graphics.LEFT);
        //Label

        g.setFont(font);

        g.setColor(focusTextColor | 0xff000000);
        g.drawString(label, x + 2, y + (focusImage.getHeight() - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
      }
    } else {

      if (image == null) {

        for (int i = 0; i < borderWidth; ++i) {
          g.setColor(normalBorderLight);
          g.drawLine(x + i, y + i, x + width - i - 1, y + i);
          g.drawLine(x + i, y + i, x + i, y + height - i - 1);
          g.setColor(normalBorderDark);
          g.drawLine(x + width - i - 1, y + i, x + width - i - 1, y + height - i - 1);
          g.drawLine(x + i, y + height - i - 1, x + width - i - 1, y + height - i - 1);
        }

        g.setColor(normalFill);
        g.fillRect(x + borderWidth, y + borderWidth, width - 2 * borderWidth, height - 2 * borderWidth);

        //Button Text.

        g.setFont(font);

        if (!enabled) {
          // Disabled text without an image is always this fixed gray, whatever normalTextColor
          // holds.
          g.setColor(0x808080);
        } else {
          g.setColor(normalTextColor);
        }

        g.drawString(label, x + width / 2, y + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
      } else {
        BaseMidlet.drawImage(g, image, x, y, Graphics.TOP | Graphics.LEFT);

        //Label

        g.setFont(font);

        if (!enabled) {
          g.setColor(0xffb0b0b0);
        } else {
          g.setColor(normalTextColor | 0xff000000);
        }
        g.drawString(label, x + 2, y + (image.getHeight() - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
      }
    }

  }

  /**
   * Every paint path calls font.getHeight(), so paint throws NullPointerException after dispose
   * unless setFont is called first.
   */
  public void dispose() {
    this.image = null;
    this.focusImage = null;
    this.font = null;
  }
}
