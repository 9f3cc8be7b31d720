/*
 * Shows a text resource a page at a time on a full-screen canvas. open stores the title and return
 * screen and starts a ResourceLoader thread. load picks an encoding from the first buffered bytes,
 * wraps the shared ByteChunkReader in a CharCursor, and fillLines reads one page of width-wrapped
 * lines, recording where each line starts in bytes. Line scrolling shifts the lines and offsets
 * arrays by one row and reads a single new row at the edge, while paging re-reads a whole page.
 * paint draws the rows, handles inline colour and image words, and draws a position bar from
 * position and lastOffset against ByteChunkReader.limit.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged text viewer: holds only lineCount decoded lines in memory, with byte offsets into the
 * stream, and scrolls by re-reading lines from ByteChunkReader's shared static cursor. A worker
 * thread drives held-key and automatic scrolling; its steps and the key handlers hold the viewer's
 * lock, so only one of them moves the cursor and the page at a time.
 */
public final class TextViewCanvas extends Canvas implements Runnable {

    /**
     * Draws the soft-key row; it is set up lazily on the first paint, once a Graphics exists.
     */
    private CardPainter info = new CardPainter();
    private Displayable returnDisplayable;
    private ByteChunkReader reader = null;
    private CharCursor charSource = null;
    /**
     * Chunk size given to each new ByteChunkReader in load.
     */
    private static int bufferSize = 2048;
    /**
     * Chosen in load; both line readers compare it with "UTF-8" to decide how to step the cursor
     * back over trimmed characters.
     */
    private String encoding = null;
    /**
     * Byte offset where the top row starts, kept equal to offsets[0]; reflow and pageBackward
     * restart reading here.
     */
    private int position;
    /**
     * Byte offset just past the bottom row, kept equal to offsets[lineCount]; compared with
     * ByteChunkReader.limit to stop scrolling at the end.
     */
    private int lastOffset;
    private int fontIndex = 1;
    /**
     * Last pointer y that pointerDragged has turned into scroll steps.
     */
    private int pointerY;
    /**
     * Pixel shift added to every row in paint, between 0 and the font height; the scroll methods
     * change it by 2 and move the text by a whole row only when it wraps.
     */
    private int scrollOffset;
    private boolean autoScroll;
    private boolean exitRequested;
    /**
     * Extra auto-scroll delay factor in the range 0 to 25; each auto step waits 20 * scrollSpeed
     * ms plus the loop's 20 ms, so 2 gives 60 ms per 2-pixel step.
     */
    private int scrollSpeed;
    private boolean running = true;
    /**
     * Set by keyPressed and cleared by keyReleased; the worker loop polls both flags every pass.
     */
    private boolean scrollUpHeld;
    private boolean scrollDownHeld;
    private String title;
    /**
     * Rows that fit below the title strip: (height - 2 * fontHeight) / (fontHeight + 1) - 1, so a
     * 320-pixel screen with 16-pixel text gives 288 / 17 = 16, minus 1, which is 15 rows.
     */
    private int lineCount;
    private int width;
    private int height;
    private Font font;
    private int lineHeight;
    private FontWidthCache charMetrics;
    private String[] lines;
    /**
     * Has lineCount + 1 entries: offsets[i] is the byte where lines[i] starts and the last entry
     * is the byte after the bottom row.
     */
    private int[] offsets;
    private boolean wordWrap = true;
    /**
     * reflow does nothing unless this is set, so callers set it first.
     */
    private boolean layoutDirty;
    private int topMargin;
    private int bottomMargin;
    /**
     * Colour of the position bar on the right edge.
     */
    private int lineColor = 128;
    private int fontCount = 6;
    private boolean showImages = true;
    private Thread worker;
    /**
     * Current text colour; a "#" word in drawWrapped changes it, and it stays in force for later
     * words, rows and repaints.
     */
    private int color = 0xFFFFFF;
    private ABJ midlet;

    public TextViewCanvas(Image backdrop, ABJ midlet) {
        this.midlet = midlet;
        // Full-screen mode is set before the size is read, so width and height describe the whole
        // drawable area.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        worker = new Thread(this);
        scrollSpeed = 2;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        charMetrics = FontWidthCache.getInstance(font);
        lineCount = (height - 2 * font.getHeight()) / (font.getHeight() + 1) - 1;
        lines = new String[lineCount];
        offsets = new int[lineCount + 1];
        reader = null;
        charSource = null;
        layoutDirty = true;
        // No reader exists yet, so reflow only sets the margins and arrays and repaints.
        reflow(false);
        // Started last because run calls the scroll methods, which index the arrays built above.
        worker.start();
    }

    /**
     * Recomputes metrics and row count for the current font and forces a reflow, which re-reads
     * the page from position so the same text stays at the top.
     */
    private void relayout() {
        lineHeight = font.getHeight();
        charMetrics = FontWidthCache.getInstance(font);
        lineCount = (height - 2 * font.getHeight()) / (font.getHeight() + 1) - 1;
        lines = new String[lineCount];
        offsets = new int[lineCount + 1];
        layoutDirty = true;
        reflow(false);
    }

    private void reflow(boolean textsOnly) {
        if (!layoutDirty) {
            return;
        }
        layoutDirty = false;
        if (!layoutDirty) {
            // One font height is reserved at the top for the title strip and one at the bottom for
            // the soft keys.
            topMargin = font.getHeight();
            bottomMargin = font.getHeight();
        } else {
            bottomMargin = 0;
            topMargin = 0;
        }
        lineCount = (height - 2 * font.getHeight()) / (font.getHeight() + 1) - 1;
        lines = new String[lineCount];
        offsets = new int[lineCount + 1];
        if (reader != null) {
            try {
                // Reading restarts at the first byte of the current top row; if it throws,
                // unfilled rows stay null and paint skips them.
                ByteChunkReader.position = position;
                fillLines(wordWrap);
            } catch (Exception e) {
            }
        }
        repaint();
    }

    /**
     * Resets the page, wraps the stream, detects the encoding when none is given, then builds the
     * character cursor and reads the first page. Any exception prints its stack trace and yields
     * false; otherwise it returns true.
     */
    private boolean load(InputStream in, String encoding, boolean loadText) {
        // Clears every row and offset so nothing from an earlier text is painted if reading fails.
        for (int i = 0; i < lineCount; i++) {
            offsets[i] = 0;
            lines[i] = null;
        }
        offsets[lineCount] = 0;
        if (reader != null) {
            reader = null;
        }
        try {
            reader = new ByteChunkReader(bufferSize, in);
            // Detection reads ByteChunkReader.bytes right after construction, so the reader must
            // already hold the first chunk.
            if (encoding == null) {
                this.encoding = "windows-1251";
                int headerSize = 0;
                // UTF-8 byte order mark
                if (ByteChunkReader.bytes[0] == -17 && ByteChunkReader.bytes[1] == -69 && ByteChunkReader.bytes[2] == -65) {
                    this.encoding = "UTF-8";
                    headerSize = 3;
                } else if (looksCyrillic() | title.endsWith("class")) {
                    this.encoding = "UTF-8";
                }
                encoding = this.encoding;
                // The mark is dropped from the data, so the text starts at offset 0.
                ByteChunkReader.limit -= headerSize;
                // With no mark headerSize is 0 and the copy leaves the buffer as it is.
                System.arraycopy(ByteChunkReader.bytes, headerSize, ByteChunkReader.bytes, 0, ByteChunkReader.limit);
            }
            this.encoding = encoding;
            charSource = new CharCursor(reader, encoding);
            // A negative saved position is clamped to the start of the text.
            if (position < 0) {
                position = 0;
            }
            ByteChunkReader.position = position;
            // With a null stream no page is read, though the canvas is still handed to the midlet.
            if (in != null) {
                fillLines(wordWrap);
                repaint();
            }
            midlet.changeDisp(this, null);
            return true;
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes each probe character as UTF-8 and counts those whose byte sequence
     * ByteChunkReader.matches finds; a single hit is enough. The cursor is reset to 0 after every
     * probe so each search starts from the same state. An empty reader gives false.
     */
    private boolean looksCyrillic() {
        if (reader.available() <= 0) {
            return false;
        }
        String cyrillic = "\u0410\u0415\u0418\u0419\u041e\u0423\u042d\u042e\u042f\u0430\u0435\u0438\u0439\u043e\u0443\u044d\u044e\u044f";
        int hits = 0;
        for (int i = 0; i < cyrillic.length(); i++) {
            try {
                String probe = "" + cyrillic.charAt(i);
                byte[] encoded = Utf8Codec.encode(probe, "UTF-8");
                if (ByteChunkReader.matches(encoded)) {
                    hits++;
                }
            } catch (UnsupportedEncodingException x) {
                x.printStackTrace();
            }
            ByteChunkReader.position = 0;
        }
        if (hits != 0) {
            return true;
        }
        return false;
    }

    static boolean loadInto(TextViewCanvas loader, InputStream in, String encoding, boolean loadText) {
        // A null encoding is always passed, so load always detects the encoding.
        return loader.load(in, null, false);
    }

    public final void open(String resource, Displayable returnTo, String title) {
        // The title is stored before the loader thread starts because load reads it while choosing
        // the encoding.
        this.returnDisplayable = returnTo;
        this.title = title;
        new Thread(new ResourceLoader(this, resource)).start();
    }

    /**
     * Clearing running ends the worker loop; the reader is closed and set to null so both line
     * readers return null from then on. A failed close is printed, not thrown.
     */
    private synchronized void close() {
        running = false;
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException x) {
                x.printStackTrace();
            }
            reader = null;
        }
        if (returnDisplayable != null) {
            returnDisplayable = null;
        }
    }

    /**
     * Reads characters until a newline, the end marker 0xFFFF, or until the pixel width reaches
     * width - 7. The newline is kept in the line and carriage returns are dropped. wordLen counts
     * characters since the last space and is -1 while there is none. Returns null with no reader,
     * no data left or an IOException, and fillLines stores that null as an empty row.
     */
    private String readLineForward(boolean wordWrap) {
        String line = "";
        int limit = width - 7;
        int wordLen = -1;
        int breakBack = 0;
        int lineWidth = 0;
        char ch;
        try {
            if (reader == null || reader.available() <= 0) {
                return null;
            }
            while (true) {
                if ((ch = charSource.next()) != (char) 0xFFFF && ch != '\r') {
                    line += ch;
                    lineWidth += charMetrics.charWidth(ch);
                }
                // A newline or the end of data ends the line as it is, so no word is trimmed.
                if (ch == (char) 0xFFFF || ch == '\n') {
                    wordWrap = false;
                    break;
                } else if (ch == ' ') {
                    wordLen = 0;
                } else if (wordLen >= 0) {
                    wordLen++;
                }
                // Checked after the character is added, so the last character may run past the
                // limit.
                if (lineWidth >= limit) {
                    break;
                }
            }
            // With wrapping on, the partial word after the last space moves to the next line: with
            // "the quick br", wordLen is 2, so the line becomes "the quick " and the cursor steps
            // back two characters. Without a space, only the overflowing last character is moved.
            if (wordWrap && wordLen >= 0) {
                breakBack = wordLen;
            } else if (lineWidth > limit && ch != ' ') {
                breakBack = 1;
            }
            if (breakBack > 0) {
                line = line.substring(0, line.length() - breakBack);
                // Outside UTF-8 each character here is one byte, so the byte offset is moved back
                // directly; in UTF-8 characters vary in length, so the cursor steps back one
                // character at a time.
                if (encoding.compareTo("UTF-8") != 0) {
                    ByteChunkReader.position = reader.offset() - breakBack;
                } else {
                    for (int i = 0; i < breakBack; i++) {
                        charSource.previous();
                    }
                }
            }
            return line;
        } catch (IOException x) {
            return null;
        }
    }

    /**
     * Mirrors readLineForward, prepending characters read with previous(). It stops at the start
     * of data, or at a newline only once the line holds more than that newline, so the newline
     * ending the previous line is read first and not taken as a stop. Returns null at offset 0,
     * with no reader or on an IOException.
     */
    private String readLineBackward(boolean wordWrap) {
        String line = "";
        int limit = width - 7;
        int wordLen = -1;
        int breakBack = 0;
        int lineWidth = 0;
        char ch = 0;
        try {
            if (reader == null || reader.offset() <= 0) {
                return null;
            }
            while (true) {
                if ((ch = charSource.previous()) != (char) 0xFFFF && ch != '\r') {
                    line = ch + line;
                    lineWidth += charMetrics.charWidth(ch);
                }
                if (ch == (char) 0xFFFF || (ch == '\n' && line.length() > 1)) {
                    wordWrap = false;
                    break;
                } else if (ch == ' ') {
                    // Reading leftward, a space starts the count at 1 so that trimming removes the
                    // cut word and its space from the front.
                    wordLen = 1;
                } else if (ch == '\n') {
                    wordLen = 0;
                } else if (wordLen >= 0) {
                    wordLen++;
                }
                if (lineWidth >= limit) {
                    break;
                }
            }
            // The length check stops a line made of a single cut word from being trimmed to
            // nothing.
            if (wordWrap && wordLen >= 0 && line.length() > wordLen) {
                breakBack = wordLen;
            } else if ((lineWidth > limit && ch != ' ') || (ch == '\n' && line.length() > 1)) {
                breakBack = 1;
            }
            if (breakBack > 0) {
                line = line.substring(breakBack, line.length());
                if (encoding.compareTo("UTF-8") != 0) {
                    ByteChunkReader.position = reader.offset() + breakBack;
                } else {
                    for (int i = 0; i < breakBack; i++) {
                        charSource.next();
                    }
                }
            }
            return line;
        } catch (IOException x) {
            return null;
        }
    }

    /**
     * Reads lineCount rows forward from the current cursor, recording the offset before each row
     * and the offset after the last. Past the end, the remaining rows are null and their offsets
     * all equal the final offset. The cursor is left at lastOffset, which pageForward and
     * scrollBackward rely on.
     */
    private void fillLines(boolean wordWrap) {
        for (int i = 0; i < lineCount; i++) {
            offsets[i] = reader.offset();
            lines[i] = readLineForward(wordWrap);
        }
        offsets[lineCount] = reader.offset();
        position = offsets[0];
        lastOffset = offsets[lineCount];
    }

    /**
     * Moves the text down toward earlier lines, by 2 pixels a call, and only while the top row is
     * not at byte 0. With a 16-pixel font, eight calls reach 16; the offset then wraps to 0, the
     * rows shift down one, and the line before position is read backward into row 0.
     */
    private synchronized void scrollForward() {
        if (position > 0) { scrollOffset += 2; }
        if (scrollOffset >= font.getHeight()) {
            scrollOffset = 0;
        } else {
            return;
        }
        if (position > 0) {
            ByteChunkReader.position = position;
            // The bottom row drops off, so the page now ends where that row started.
            lastOffset = offsets[lineCount] = offsets[lineCount - 1];
            for (int i = lineCount - 1; i > 0; i--) {
                lines[i] = lines[i - 1];
                offsets[i] = offsets[i - 1];
            }
            lines[0] = readLineBackward(wordWrap);
            position = offsets[0] = reader.offset();
            // The cursor is put back at the page end so the next forward read in scrollBackward
            // continues after the bottom row.
            ByteChunkReader.position = lastOffset;
        }
    }

    /**
     * Moves the text up toward later lines, by 2 pixels a call, while the page ends before the
     * buffered limit. When the offset reaches 0 it wraps to the font height, the rows shift up
     * one, and one new line is read forward into the bottom row.
     */
    private synchronized void scrollBackward() {
        if (lastOffset < ByteChunkReader.limit) { scrollOffset -= 2; }
        if (scrollOffset <= 0) {
            scrollOffset = font.getHeight();
        } else {
            return;
        }
        if (lastOffset < ByteChunkReader.limit) {
            position = offsets[1];
            for (int i = 0; i < lineCount - 1; i++) {
                lines[i] = lines[i + 1];
                offsets[i] = offsets[i + 1];
            }
            offsets[lineCount - 1] = offsets[lineCount];
            // Reads from the current cursor, which must sit at the old page end; fillLines and
            // scrollForward both leave it there.
            lines[lineCount - 1] = readLineForward(wordWrap);
            offsets[lineCount] = lastOffset = reader.offset();
        }
    }

    /**
     * Reads lineCount lines backward without wrapping only to move the cursor back, discarding
     * them, then fillLines reads the page forward from there. Exceptions are swallowed and leave
     * the page as far as it was read.
     */
    private void pageBackward() {
        try {
            ByteChunkReader.position = position;
            for (int i = 0; i < lineCount; i++) {
                readLineBackward(false);
            }
            fillLines(wordWrap);
        } catch (Exception x) { }
    }

    private void pageForward() {
        try {
            // The cursor already sits at lastOffset after filling or scrolling, so the next page
            // starts where the current one ends.
            if (lastOffset < ByteChunkReader.limit) {
                fillLines(wordWrap);
            }
        } catch (Exception x) { }
    }

    protected final void paint(Graphics g) {
        // The soft-key painter is set up once, with the first Graphics it is given.
        if (!info.hasGraphics()) {
            info.init(g, false);
            info.setCenterLabel("");
            info.setLeftLabel("");
            info.setRightLabel("В меню");
        }
        info.setGraphics(g);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        // A gradient title strip one line of the default font tall, then a 2-pixel strip below it.
        CardPainter.drawHorizontalGradient(g, 0, 0, width, g.getFont().getHeight() + 1, 0x999999, 0x000000);
        CardPainter.drawHorizontalGradient(g, 0, g.getFont().getHeight() + 1, width, 2, 0x000000, 0x999999);
        g.setColor(0xFFFFFF);
        // Anchor 20 is TOP | LEFT in Graphics constants.
        g.drawString("ABlackJack - " + title, 10, 0, 20);
        g.setColor(0xFFFFFF);
        g.setFont(font);
        for (int i = 0; i < lineCount; i++) {
            if (lines[i] == null) {
                continue;
            }
            try {
                // Rows are spaced lineHeight + 1 apart and all shifted by scrollOffset; if markup
                // handling throws, the row is drawn again as plain text.
                drawWrapped(g, lines[i], 2, topMargin + 2 + scrollOffset + i * (lineHeight + 1));
            } catch (Exception x) {
                g.drawString(lines[i], 2, topMargin + scrollOffset + 2 + i * (lineHeight + 1), 20);
            }
        }
        g.setColor(lineColor);
        int barHeight = height - topMargin - bottomMargin;
        int y1 = 0;
        int y2 = 0;
        try {
            // The bar spans the visible byte range scaled to the drawable height: with barHeight
            // 280, limit 10000 and position 2500, y1 is topMargin + 70. A zero limit throws, and
            // the bar is skipped.
            y1 = topMargin + barHeight * position / ByteChunkReader.limit;
            y2 = topMargin + barHeight * lastOffset / ByteChunkReader.limit;
            if (y2 > height - bottomMargin) {
                y2 = height - bottomMargin;
            }
        } catch (Exception x) {
            info.drawSoftKeys(false, false, exitRequested);
            return;
        }
        g.drawLine(width - 1, y1, width - 1, y2);
        info.drawSoftKeys(false, false, exitRequested);
    }

    protected final synchronized void keyPressed(int keyCode) {
        int action;
        try {
            // Keys that have no game action can make getGameAction throw, so they are treated as
            // action 0.
            action = getGameAction(keyCode);
        } catch (Exception x) {
            action = 0;
        }
        // Number keys are checked first and the game-action checks below still run, so one key can
        // do both.
        if (keyCode == Canvas.KEY_NUM1) {
            ByteChunkReader.position = 0;
            position = 0;
            fillLines(wordWrap);
        } else if (keyCode == Canvas.KEY_NUM3) {
            fontIndex++;
            if (fontIndex > fontCount) {
                fontIndex = 1;
            }
            applyFont();
        } else if (keyCode == Canvas.KEY_NUM9) {
            fontIndex--;
            if (fontIndex <= 0) {
                fontIndex = fontCount;
            }
            applyFont();
        } else if (keyCode == Canvas.KEY_NUM7) {
            // Starts a page three bytes before the buffered end, so only the last lines are shown.
            ByteChunkReader.position = ByteChunkReader.limit - 3;
            fillLines(wordWrap);
        }
        if (action == Canvas.UP) {
            scrollUpHeld = true;
        } else if (action == Canvas.DOWN) {
            scrollDownHeld = true;
        } else if (action == Canvas.RIGHT) {
            // A larger scrollSpeed means a longer sleep, so RIGHT slows auto-scroll and LEFT
            // speeds it up.
            if (autoScroll) {
                if (scrollSpeed < 25) { scrollSpeed++; }
            } else {
                pageForward();
            }
        } else if (action == Canvas.LEFT) {
            if (autoScroll) {
                if (scrollSpeed > 0) { scrollSpeed--; }
            } else {
                pageBackward();
            }
        } else if (action == Canvas.FIRE) {
            // FIRE toggles auto-scroll, which the worker loop performs.
            autoScroll = !autoScroll;
        } else if (keyCode == Canvas.KEY_NUM0) {
            int[] saved = new int[10];
            if (saved[0] != -666) {
                position = saved[0];
                lastOffset = saved[1];
                fontIndex = saved[2];
                applyFont();
            }
            layoutDirty = true;
            reflow(false);
            repaint();
        } else if (keyCode == Canvas.KEY_STAR) {
            // Turns the drawing of image words in drawWrapped on or off.
            showImages = !showImages;
        } else if (keyCode == -7 || keyCode == Canvas.KEY_NUM0) {
            exitRequested = true;
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        // Stored so pointerDragged measures movement from the press point.
        pointerY = y;
        int safety = font.getHeight();
        // Taps in the bottom corner soft-key areas, two font heights wide and one high, close the
        // reader and go back to the menu, as the right soft key does.
        if (x < safety * 2 && y > height - safety) {
            close();
            midlet.changeDisp(new MenuCanvas(midlet), this);
            return;
        } else if (x > width - safety * 2 && y > height - safety) {
            close();
            midlet.changeDisp(new MenuCanvas(midlet), this);
            return;
        }
    }

    /**
     * Walks pointerY toward y in 2-pixel steps, one scroll call per step, matching the scroll
     * methods' 2-pixel step so text follows the finger. A drag from 100 to 93 steps through 98,
     * 96, 94 and 92, four calls, and the next drag starts from 92.
     */
    protected final void pointerDragged(int x, int y) {
        if (pointerY > y) {
            while (pointerY > y) {
                pointerY -= 2;
                scrollBackward();
            }
        } else {
            while (pointerY < y) {
                pointerY += 2;
                scrollForward();
            }
        }
        repaint();
    }

    /**
     * Polls every 20 ms: a held key scrolls 2 pixels per pass, and auto-scroll sleeps a further 20
     * * scrollSpeed ms before each upward step. Ends once close clears running.
     */
    public final void run() {
        while (running) {
            if (scrollUpHeld) {
                scrollForward();
                repaint();
            }
            if (scrollDownHeld) {
                scrollBackward();
                repaint();
            }
            if (autoScroll) {
                try {
                    Thread.sleep(20 * scrollSpeed);
                } catch (InterruptedException x) {
                    x.printStackTrace();
                }
                scrollBackward();
                repaint();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException x) {
                x.printStackTrace();
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == Canvas.UP) {
            scrollUpHeld = false;
        } else if (action == Canvas.DOWN) {
            scrollDownHeld = false;
        }
        // Releasing soft key -7 clears the flag paint passes to drawSoftKeys, closes the reader
        // and opens a new MenuCanvas.
        if (keyCode == -7) {
            exitRequested = false;
            close();
            midlet.changeDisp(new MenuCanvas(midlet), this);
        }
        repaint();
    }

    /**
     * A held LEFT or RIGHT pages on every repeat, even while auto-scroll is on.
     */
    protected final synchronized void keyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == Canvas.RIGHT) {
            pageForward();
        } else if (action == Canvas.LEFT) {
            pageBackward();
        }
    }

    /**
     * Splits the row on spaces, skipping empty words, and draws the words left to right on one
     * row. A word starting with "img" (any case) names an image resource drawn centred below y and
     * takes no width. A word starting with "#" sets the colour: a listed name, "0" for black, six
     * hex digits, or white for anything else. Other words advance by their width plus one space.
     */
    private void drawWrapped(Graphics g, String text, int x, int y) {
        int offsetX = 0;
        Vector words = new Vector();
        int i = 0;
        int stringLength = text.length();
        String word = "";
        for (i = 0; i < stringLength; i++) {
            char ch = text.charAt(i);
            if (ch != ' ') {
                word += String.valueOf(ch);
                continue;
            }
            if (word.length() > 0) {
                words.addElement(word);
                word = "";
            }
        }
        if (word.length() > 0) {
            words.addElement(word);
        }
        String[] wordsArray = new String[words.size()];
        words.copyInto(wordsArray);
        for (int k = 0; k < wordsArray.length; k++) {
            String theWord = wordsArray[k].toLowerCase();
            if (theWord.startsWith("img")) {
                if (showImages) {
                    // The "img" prefix is stripped, so "img/pic.png" loads the resource
                    // "/pic.png".
                    Image image = TextViewCanvas.loadImage(theWord.substring(3).trim());
                    g.drawImage(image, width / 2, y, Graphics.HCENTER | Graphics.TOP);
                    g.drawRect(width / 2 - image.getWidth() / 2, y, image.getWidth(), image.getHeight());
                }
                continue;
            }
            if (theWord.startsWith("#")) {
                String colorName = theWord.substring(1).toLowerCase();
                color =
                        colorName.equals("yellow") ? TextViewCanvas.rgb(255, 255, 0)
                        : colorName.equals("pink") ? TextViewCanvas.rgb(255, 192, 203)
                        : colorName.equals("orange") ? TextViewCanvas.rgb(255, 165, 0)
                        : colorName.equals("gold") ? TextViewCanvas.rgb(255, 215, 0)
                        : colorName.equals("lime") ? TextViewCanvas.rgb(0, 255, 0)
                        : colorName.equals("red") ? TextViewCanvas.rgb(255, 0, 0)
                        : colorName.equals("green") ? TextViewCanvas.rgb(0, 128, 0)
                        : colorName.equals("blue") ? TextViewCanvas.rgb(0, 0, 255)
                        : colorName.equals("black") ? TextViewCanvas.rgb(0, 0, 0)
                        : colorName.equals("white") ? TextViewCanvas.rgb(255, 255, 255)
                        : colorName.equals("purple") ? TextViewCanvas.rgb(128, 0, 128)
                        : colorName.equals("maroon") ? TextViewCanvas.rgb(128, 0, 0)
                        : colorName.equals("0") ? 0 : colorName.length() == 6
                        ? Integer.parseInt(colorName, 16) : 0xFFFFFF;
            } else {
                int wordWidth = font.stringWidth(wordsArray[k] + " ");
                g.setColor(color);
                // The row keeps its ending newline, so it is drawn as a space.
                g.drawString(wordsArray[k].replace('\n', ' '), offsetX + 2, y, 20);
                offsetX += wordWidth;
            }
        }
    }

    /**
     * Returns a 1x1 blank image when loading throws an IOException, so drawImage still gets an
     * image.
     */
    private static Image loadImage(String fileName) {
        Image img = Image.createImage(1, 1);
        try {
            img = Image.createImage(fileName);
        } catch (IOException x) {
            x.printStackTrace();
        }
        return img;
    }

    /**
     * Packs channels as 0xRRGGBB: rgb(255, 165, 0) is 0xFFA500.
     */
    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    private void applyFont() {
        // The index cycles through 1-6: small, medium and large sizes, each plain then bold. Any
        // other value leaves the font and layout unchanged.
        switch (fontIndex) {
            // Each case calls relayout, so the row count, arrays and page text are rebuilt for the
            // new font height.
            case 1:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                relayout();
                break;
            case 2:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                relayout();
                break;
            case 3:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                relayout();
                break;
            case 4:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                relayout();
                break;
            case 5:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                relayout();
                break;
            case 6:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                relayout();
                break;
        }
    }
}
