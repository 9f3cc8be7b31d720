/*
 * Paints a card-game interface with MIDP lcdui: table rows, a one-button dialog, playing cards, a
 * tooltip strip, a three-part soft-key bar and linear colour gradients. init must run first. It
 * stores the Graphics and caches the clip size and font height that every draw method lays out
 * against. setGraphics then swaps in each later paint's Graphics without measuring again. The
 * frame and gradient helpers are static: they split packed 0xRRGGBB colours into channels and
 * interpolate per line, and the public draw methods combine them with text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the card table, dialogs, soft-key bar and gradients onto the Graphics of the current paint,
 * handed in by init and then by setGraphics on every later paint; every draw method needs init to
 * have run first.
 */
public final class CardPainter
{
  /**
   * Current paint's Graphics; it is null until init or setGraphics runs, which is what hasGraphics
   * reports.
   */
  private Graphics graphics;
  /**
   * Suit glyphs cut from cards.png. They stay null when init runs with loadImages false or the
   * sheet fails to load, and then the face-up branch of drawCard has no glyph to draw.
   */
  public Image[] cardImages = new Image[4];

  /**
   * Cached once by init from the first Graphics' clip. Later setGraphics calls do not refresh
   * them, so the layout assumes the clip keeps its size.
   */
  private int clipWidth;
  private int clipHeight;
  private int fontHeight;
  private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /**
   * Left, centre and right soft-key captions used by drawSoftKeys; init fills all three with a
   * placeholder.
   */
  private String[] softKeyLabels = new String[3];

  public final boolean hasGraphics()
  {
    if (this.graphics != null) {
      return true;
    }
    return false;
  }

  /** A Graphics is valid only during the paint that it was given to. */
  public final void setGraphics(Graphics graphics)
  {
    this.graphics = graphics;
  }

  public final void init(Graphics graphics, boolean loadImages)
  {
    this.graphics = graphics;

    this.clipWidth = this.graphics.getClipWidth();
    this.clipHeight = this.graphics.getClipHeight();
    // Read from whatever font the Graphics holds at init time, so callers set their font first;
    // rows, bars and tooltips are all sized from it.
    this.fontHeight = this.graphics.getFont().getHeight();
    // Any failure while loading the sheet is printed and swallowed, so init still finishes and
    // sets the labels.
    try
    {
      if (loadImages) {
        Image img = Image.createImage("cards.png");

        // Slices the sprite sheet into four 11-pixel-high glyphs indexed 0 to 3; drawCard indexes
        // this array directly with its suit argument.
        this.cardImages[0] = Image.createImage(img, 0, 0, 8, 11, 0);
        this.cardImages[1] = Image.createImage(img, 9, 0, 9, 11, 0);
        this.cardImages[2] = Image.createImage(img, 18, 0, 13, 11, 0);

        this.cardImages[3] = Image.createImage(img, 31, 0, 11, 11, 0);
      }
    }
    catch (Exception ex) {
      System.out.println("" + ex);
    }

    // Runs at the end of init, so it overwrites any labels set earlier; callers set their labels
    // after init.
    for (int c = 0; c < 3; c++)
      this.softKeyLabels[c] = "soft";
  }

  public final void drawRow(int x, int y)
  {
    // The bar spans from x 10 to two pixels short of the right clip edge. Its height, fontHeight +
    // 2, matches one menu line pitch.
    int w = this.clipWidth - 10 - 2;

    // The gradient comes first and the frame is drawn over it, so the frame's edges stay visible.
    drawVerticalGradient(this.graphics, 10, y, w, this.fontHeight + 2, 1118481, 5592405);
    drawFrame(this.graphics, 10, y, w, this.fontHeight + 2, 16777215, 0);
  }

  public final void drawDialog(String[] str, boolean selected) {
    Graphics g = this.graphics;
    g.setColor(0);
    // The panel is inset 20 pixels on every side and cleared to black before anything is drawn on
    // it.
    g.fillRect(20, 20, this.clipWidth - 40, this.clipHeight - 40);
    drawFrame(g, 20, 20, this.clipWidth - 40, this.clipHeight - 40, 16777215, 0);

    drawVerticalGradient(g, this.clipWidth / 2 - 30, this.clipHeight - 60, 60, 40, 1118481, 5592405);
    if (selected) {
      // When selected, the same button area is painted again with the gradient reversed, fully
      // covering the first pass.
      drawVerticalGradient(g, this.clipWidth / 2 - 30, this.clipHeight - 60, 60, 40, 5592405, 1118481);
    }
    drawFrame(g, this.clipWidth / 2 - 30, this.clipHeight - 60, 60, 40, 16777215, 0);

    g.setColor(16777215);
    if (selected) {
      g.setFont(this.boldFont);
    }
    // Anchor 33 is HCENTER|BOTTOM. The button's middle is at clipHeight - 40, so the caption ends
    // 10 pixels below it.
    g.drawString("ОК", this.clipWidth / 2, this.clipHeight - 40 + 10, 33);
    // Restores the plain font so the message lines are not drawn bold.
    g.setFont(this.plainFont);

    // Message lines start at y 30, one font height apart and centred; a null entry leaves a blank
    // gap instead of moving later lines up.
    for (int i = 0; i < str.length; i++)
      if (str[i] != null)
        g.drawString(str[i], this.clipWidth / 2, 30 + this.fontHeight * i, 17);
  }

  public final void drawCard(String face, int suit, int x, int y)
  {
    // Start colour of the three stacked layers; each layer adds 60 per channel. A face-up card
    // goes 100, 160, 220 grey, and a face-down one goes (30,0,0), (90,60,60), (150,120,120).
    int val1 = 100;
    int val2 = 100;
    int val3 = 100;

    // the string "null" marks a card drawn face down
    if (face == "null") {
      val1 = 30;
      val2 = 0;
      val3 = 0;
    }

    for (int i = 0; i < 3; i++) {
      // A real null face fills the layers black; any other string, including the marker, uses the
      // running colour.
      if ((face != null) || (face == "null")) {
        this.graphics.setColor(val1, val2, val3);
      }
      else {
        this.graphics.setColor(0);
      }
      // Each pass moves one pixel right and down and grows by one. The lightest layer is drawn
      // last, on top, so the darker ones show only as a thin top and left edge.
      this.graphics.fillRoundRect(x + i, y + i, i + 40, i + 60, 30, 0);

      val1 += 60;
      val2 += 60;
      val3 += 60;
    }

    this.graphics.setColor(0);
    if (face == "null") for (int i = 0; i < 40; i++) {
        this.graphics.drawLine(x + 3 + (i << 1), y + 3, x + 3 + (i << 1), y + 63);
      }
    if ((face == null) || (face == "null")) {
      this.graphics.setColor(0);
    } else {
      if ((suit == 0) || (suit == 1)) this.graphics.setColor(255, 0, 0);
      else this.graphics.setColor(0, 0, 0);

      // suit must be 0 to 3 here, and 0 and 1 are drawn in red.
      this.graphics.drawImage(this.cardImages[suit], x + 7, y + 7, Graphics.HCENTER | Graphics.VCENTER);
    }if (face != "null") try {
        // parseInt serves only as a test. A numeric face such as "10" is drawn whole; a face that
        // fails to parse, such as "Q", throws, and the catch draws only its first character.
        Integer.parseInt(face);
        this.graphics.drawString("" + face, x + 20, y + 30, Graphics.HCENTER | Graphics.TOP);
      } catch (Exception ex) {
        this.graphics.drawString("" + face.substring(0, 1), x + 20, y + 30, Graphics.HCENTER | Graphics.TOP);
      }
  }

  /**
   * text needs at least three entries. text[0] is centred with its bottom at y, and text[1] and
   * text[2] sit 25 pixels left and right of x, one and a half lines lower, over a translucent
   * full-width strip.
   */
  public final void drawTooltip(String[] text, int x, int y) {
    int h = this.fontHeight * 3;

    drawTransparentRect(this.graphics, 0, y - this.fontHeight / 2 - 5, this.clipWidth, y + this.fontHeight + this.fontHeight / 2, 100);

    this.graphics.setColor(16777215);
    this.graphics.drawString(text[0], x, y, 33);
    this.graphics.drawString(text[1], x - 25, y + this.fontHeight + this.fontHeight / 2, 24);
    this.graphics.drawString(text[2], x + 25, y + this.fontHeight + this.fontHeight / 2, 20);

    // The frame is 50 pixels wide, starts 25 pixels left of x at y, and is nearly three font
    // heights tall.
    drawFrame(this.graphics, x - 25, y, 50, h - 1, 10066329, 0);
  }

  /**
   * The bar is fontHeight + 2 tall at the bottom and split into thirds. A true flag repaints that
   * third with the reversed gradient and draws its caption bold. The font is reset to plain after
   * each caption, so only pressed keys look bold.
   */
  public final void drawSoftKeys(boolean helpKey, boolean selectKey, boolean backKey) {
    drawVerticalGradient(this.graphics, 0, this.clipHeight - this.fontHeight - 2, this.clipWidth, this.fontHeight + 2, 1118481, 5592405);
    if (selectKey == true) drawVerticalGradient(this.graphics, this.clipWidth / 3, this.clipHeight - this.fontHeight - 2, this.clipWidth / 3, this.fontHeight + 2, 5592405, 1118481);
    if (helpKey == true) drawVerticalGradient(this.graphics, 0, this.clipHeight - this.fontHeight - 2, this.clipWidth / 3, this.fontHeight + 2, 5592405, 1118481);
    if (backKey == true) drawVerticalGradient(this.graphics, this.clipWidth - this.clipWidth / 3, this.clipHeight - this.fontHeight - 2, this.clipWidth / 3, this.fontHeight + 2, 5592405, 1118481);

    this.graphics.setColor(16777215);
    if (helpKey == true) this.graphics.setFont(this.boldFont);
    this.graphics.drawString(this.softKeyLabels[0], 0, this.clipHeight - this.fontHeight, 0);
    this.graphics.setFont(this.plainFont);
    if (selectKey == true) this.graphics.setFont(this.boldFont);
    this.graphics.drawString(this.softKeyLabels[1], this.clipWidth / 2, this.clipHeight - this.fontHeight, 17);
    this.graphics.setFont(this.plainFont);
    if (backKey == true) this.graphics.setFont(this.boldFont);
    // Anchor 24 is RIGHT|TOP, so the right caption ends at the clip edge; 17 centres the middle
    // one, and 0 is treated as TOP|LEFT.
    this.graphics.drawString(this.softKeyLabels[2], this.clipWidth, this.clipHeight - this.fontHeight, 24);
    this.graphics.setFont(this.plainFont);
  }

  public final void setLeftLabel(String label) {
    this.softKeyLabels[0] = label;
  }
  public final void setCenterLabel(String label) {
    this.softKeyLabels[1] = label;
  }
  public final void setRightLabel(String label) {
    this.softKeyLabels[2] = label;
  }

  /**
   * The top edge is drawn in bright and the bottom edge in black. The two side columns fade from
   * bright toward black, one pixel per row. With white and h 4, the sides are 255, 192, 128, 64.
   */
  private static void drawFrame(Graphics graphics, int x, int y, int w, int h, int bright, int shadow) {
    graphics.setColor(bright);
    graphics.drawLine(x, y, x + w, y);
    graphics.setColor(0);
    graphics.drawLine(x, y + h, x + w, y + h);

    int r = bright >> 16 & 0xFF;
    int g = bright >> 8 & 0xFF;
    int b = bright & 0xFF;
    for (int i = 0; i < h; i++) {
      graphics.setColor(r + i * (0 - r) / h, g + i * (0 - g) / h, b + i * (0 - b) / h);
      graphics.drawLine(x, y + i, x, y + i);
      graphics.drawLine(x + w, y + i, x + w, y + i);
    }
  }

  /**
   * Every pixel is black with the given alpha in the top byte, and drawRGB is told to process
   * alpha, so whatever lies underneath shows through dimmed.
   */
  private static void drawTransparentRect(Graphics graphics, int x1, int y1, int x2, int y2, int alpha) {
    int[] pixels = new int[x2 * y2];
    for (int i = 0; i < pixels.length; i++)
      pixels[i] = (alpha << 24);
    graphics.drawRGB(pixels, 0, x2 - x1, 0, y1, x2 - x1, y2, true);
  }

  /**
   * Row i gets the top colour plus i/h of the difference, using integer division. From 0x111111 to
   * 0x555555 with h 12, row 6 is 17 + 6*68/12 = 51 and the last row is 79, so the bottom colour
   * itself is never reached; h 0 draws nothing.
   */
  private static void drawVerticalGradient(Graphics graphics, int x, int y, int w, int h, int topColor, int bottomColor)
  {
    int r1 = topColor >> 16 & 0xFF;
    int g1 = topColor >> 8 & 0xFF;
    int b1 = topColor & 0xFF;
    int r2 = bottomColor >> 16 & 0xFF;
    int g2 = bottomColor >> 8 & 0xFF;
    int b2 = bottomColor & 0xFF;

    for (int i = 0; i < h; i++) {
      graphics.setColor(r1 + i * (r2 - r1) / h, g1 + i * (g2 - g1) / h, b1 + i * (b2 - b1) / h);
      graphics.drawLine(x, y + i, x + w, y + i);
    }
  }

  /**
   * Same interpolation across w columns, each a vertical line h+1 pixels tall; w 0 draws nothing.
   */
  public static void drawHorizontalGradient(Graphics graphics, int x, int y, int w, int h, int leftColor, int rightColor)
  {
    int r1 = leftColor >> 16 & 0xFF;
    int g1 = leftColor >> 8 & 0xFF;
    int b1 = leftColor & 0xFF;
    int r2 = rightColor >> 16 & 0xFF;
    int g2 = rightColor >> 8 & 0xFF;
    int b2 = rightColor & 0xFF;

    for (int i = 0; i < w; i++) {
      graphics.setColor(r1 + i * (r2 - r1) / w, g1 + i * (g2 - g1) / w, b1 + i * (b2 - b1) / w);
      graphics.drawLine(i, y, i, y + h);
    }
  }
}
