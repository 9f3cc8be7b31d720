import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream, chunk by chunk, into one shared byte array. The cursor is static too, so
 * the viewer and its CharCursor move the same position.
 */
public final class ByteChunkReader {

    /** The data read; at least one chunk long */
    public static byte[] bytes = new byte[0];

    /** How many bytes were read */
    public static int limit;

    /** The shared cursor */
    public static int position;

    private InputStream in;

    /**
     * Reads in to its end, bufferSize bytes at a time; a null stream gives an empty text.
     */
    public ByteChunkReader(int bufferSize, InputStream in) throws IOException {
        this.in = in;
        byte[] data = new byte[bufferSize];
        int count = 0;
        if (in != null) {
            int read;
            // The array grows as soon as it fills, so every read asks for at least bufferSize
            // bytes. With bufferSize 4 and 8 bytes the array goes 4, 8, 12, and limit ends at 8.
            while ((read = in.read(data, count, data.length - count)) != -1) {
                count += read;
                if (count == data.length) {
                    byte[] grown = new byte[data.length + bufferSize];
                    System.arraycopy(data, 0, grown, 0, count);
                    data = grown;
                }
            }
        }
        // These fields are static, so a new reader replaces the data and resets the cursor for
        // every reader and CharCursor already made.
        bytes = data;
        limit = count;
        position = 0;
    }

    public int offset() {
        return position;
    }

    public int available() {
        return limit - position;
    }

    /**
     * Searches the data from the cursor on for b; the cursor is left where the search stopped.
     */
    public static boolean matches(byte[] b) {
        // On a match the cursor stays on the match's first byte. Otherwise it ends at limit -
        // b.length + 1, or stays put if it was already past that. An empty b matches at once
        // without moving.
        for (; position + b.length <= limit; position++) {
            int i = 0;
            while (i < b.length && bytes[position + i] == b[i]) {
                i++;
            }
            if (i == b.length) {
                return true;
            }
        }
        return false;
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
            in = null;
        }
    }
}
