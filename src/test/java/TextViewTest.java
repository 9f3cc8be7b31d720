import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** The text viewer, reading texts that a server on 127.0.0.1 sends. */
public class TextViewTest {
    private static final String RUSSIAN = "Привет, мир";

    private static final Map<String, byte[]> texts = new HashMap<>();

    private static HttpServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // Forty numbered lines, so the later ones need paging or scrolling to show.
        StringBuilder numbered = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            numbered.append("строка ").append(i).append('\n');
        }
        // The last three bytes begin inside the "е" of "конец".
        texts.put("/numbered", numbered.append("конец").toString().getBytes("UTF-8"));
        texts.put("/utf8", (RUSSIAN + "\nконец").getBytes("UTF-8"));
        // The same text in windows-1251 has different bytes but must paint exactly like the UTF-8
        // copy.
        texts.put("/cp1251", (RUSSIAN + "\nконец").getBytes("windows-1251"));
        // U+FEFF is the byte-order mark EF BB BF in UTF-8.
        texts.put("/bom", ("\uFEFF" + RUSSIAN + "\nконец").getBytes("UTF-8"));
        texts.put("/colour", "#red ЖЖЖ ЖЖЖ".getBytes("UTF-8"));
        texts.put("/image", "imgcards.png".getBytes("UTF-8"));
        // Port 0 lets the system choose a free port; open reads the chosen one back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = texts.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Starts the game and opens the address in a viewer, as the main menu opens its texts. */
    static TextViewCanvas open(String path) throws Exception {
        Phone.start();
        TextViewCanvas viewer = new TextViewCanvas(Image.createImage(1, 1), Phone.midlet);
        // The address carries the server's actual port.
        viewer.open("http://127.0.0.1:" + server.getAddress().getPort() + path, viewer, "Тест");
        firstLine();
        return viewer;
    }

    static String[] lines() throws Exception {
        return (String[]) Phone.field(Phone.current(), "lines");
    }

    /** Waits for the viewer to show a text, its loader done, and gives its first line. */
    static String firstLine() throws Exception {
        // A filled first line is not enough, because the loader can still replace the screen when
        // it ends.
        Phone.waitFor(() -> !loading() && Phone.current() instanceof TextViewCanvas && lines()[0] != null);
        return lines()[0].trim();
    }

    /** Whether a ResourceLoader still runs: it shows its viewer once more when it ends. */
    static boolean loading() {
        // Looks through every live thread's stack for a frame whose class name is exactly
        // ResourceLoader.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement call : stack) {
                if (call.getClassName().equals("ResourceLoader")) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(String line) throws Exception {
        for (String shown : lines()) {
            if (shown != null && shown.trim().equals(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theEncodingGuessShowsRussianInUtf8WithAndWithoutMarkAndInWindows1251Alike() throws Exception {
        open("/utf8");
        // The UTF-8 frame is the reference; every pixel of the BOM and windows-1251 frames must
        // equal it, so the mark isn't drawn and both decode alike.
        assertEquals(RUSSIAN, firstLine());
        assertEquals("конец", lines()[1].trim());
        BufferedImage utf8 = Phone.frame();
        for (String path : new String[] {"/bom", "/cp1251"}) {
            open(path);
            BufferedImage frame = Phone.frame();
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    assertEquals(path, utf8.getRGB(x, y), frame.getRGB(x, y));
                }
            }
        }
    }

    @Test
    public void pagingForwardReachesTheLastLineAndBackReturnsToTheFirst() throws Exception {
        open("/numbered");
        for (int i = 0; i < 20 && !shows("строка 40"); i++) {
            Phone.keys(Phone.right);
        }
        assertTrue(shows("строка 40"));
        for (int i = 0; i < 20 && !firstLine().equals("строка 1"); i++) {
            Phone.keys(Phone.left);
        }
        assertEquals("строка 1", firstLine());
    }

    @Test
    public void anHttpAddressIsReadWithEachCaretSentAsADash() throws Exception {
        // Only the dash path is served, so the text shows only if the caret in the opened address
        // was sent as a dash.
        texts.put("/a-b", "с сервера".getBytes("UTF-8"));
        open("/a^b");
        assertEquals("с сервера", firstLine());
    }

    @Test
    public void draggingHoldingUpOrDownAndAutoScrollMoveTheText() throws Exception {
        TextViewCanvas viewer = open("/numbered");
        DisplayAccess access = MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess();
        // Dragging from y 150 to 50 moves the text up; firstLine compares as strings, and any
        // later line such as строка 2 sorts after строка 1.
        access.pointerPressed(50, 150);
        access.pointerDragged(50, 50);
        assertTrue("dragging up shows later lines", firstLine().compareTo("строка 1") > 0);
        access.pointerPressed(50, 50);
        access.pointerDragged(50, 150);
        assertEquals("строка 1", firstLine());
        access.keyPressed(Phone.down);
        Phone.waitFor(() -> !lines()[0].startsWith("строка 1\n"));
        access.keyReleased(Phone.down);
        assertTrue("holding Down shows later lines", firstLine().compareTo("строка 1") > 0);
        access.keyPressed(Phone.up);
        Phone.waitFor(() -> lines()[0].startsWith("строка 1\n"));
        access.keyReleased(Phone.up);
        assertEquals("строка 1", firstLine());
        Phone.keys(Phone.SELECT);
        // SELECT turns on auto-scroll; the wait passes once the first line has moved.
        Phone.waitFor(() -> !lines()[0].startsWith("строка 1\n"));
        assertTrue("auto-scroll shows later lines", firstLine().compareTo("строка 1") > 0);
        // A tap on a bottom corner leaves, which stops the viewer's worker, that would move the
        // shared cursor under later texts.
        access.pointerPressed(viewer.getWidth() - 1, viewer.getHeight() - 1);
        Phone.sync();
        assertTrue(Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void imageWordsDrawTheirImageUntilStarTurnsImagesOff() throws Exception {
        open("/image");
        assertTrue(drawn(Phone.frame()));
        // The character is sent as its own key code.
        Phone.keys('*');
        assertTrue(!drawn(Phone.frame()));
    }

    /** Whether the frame of the blank image is drawn in the text's first line */
    private static boolean drawn(BufferedImage frame) throws Exception {
        // Samples pixel row topMargin + 7 across the width, all but the last two columns, adding
        // up RGB values; any non-black pixel counts as drawn.
        int top = (Integer) Phone.field(Phone.current(), "topMargin") + 2;
        int lit = 0;
        for (int x = 0; x < frame.getWidth() - 2; x++) {
            lit += frame.getRGB(x, top + 5) & 0xFFFFFF;
        }
        return lit != 0;
    }

    @Test
    public void fontKeysReflowThePageAndNumberKeysJump() throws Exception {
        TextViewCanvas viewer = open("/numbered");
        int lineCount = (Integer) Phone.field(viewer, "lineCount");
        Phone.keys('9');
        assertTrue("a large font shows fewer lines", (Integer) Phone.field(viewer, "lineCount") < lineCount);
        assertEquals("строка 1", firstLine());
        Phone.keys('3');
        assertEquals(lineCount, Phone.field(viewer, "lineCount"));
        Phone.keys('7');
        // The text ends in the multi-byte конец, so a page split inside a character would show
        // U+FFFD in a line.
        assertEquals("the page ends at the text's end", ByteChunkReader.limit, Phone.field(viewer, "lastOffset"));
        for (String shown : lines()) {
            assertTrue("no replacement character", shown == null || shown.indexOf('\uFFFD') < 0);
        }
        Phone.keys('1');
        assertEquals("строка 1", firstLine());
        Phone.keys('7', '0');
        assertEquals("строка 1", firstLine());
    }

    @Test
    public void aColourWordColoursTheWordsAfterItAndIsNotDrawn() throws Exception {
        TextViewCanvas viewer = open("/colour");
        BufferedImage frame = Phone.frame();
        int top = (Integer) Phone.field(viewer, "topMargin") + 2;
        // Counts pure red and pure white pixels in the first line's band: the words after the
        // colour word must be red, and no pixel may be white.
        int red = 0, white = 0;
        for (int y = top; y < top + (Integer) Phone.field(viewer, "lineHeight"); y++) {
            for (int x = 0; x < frame.getWidth() - 2; x++) {
                int rgb = frame.getRGB(x, y) & 0xFFFFFF;
                red += rgb == 0xFF0000 ? 1 : 0;
                white += rgb == 0xFFFFFF ? 1 : 0;
            }
        }
        assertTrue("the words are red", red > 0);
        assertEquals("nothing is drawn white", 0, white);
    }
}
