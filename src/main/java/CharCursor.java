import java.io.IOException;

/**
 * Decodes characters at ByteChunkReader's shared cursor, forward and backward. UTF-8 characters
 * take one to three bytes; any other encoding one byte each.
 */
public final class CharCursor {

    /**
     * Returned at either end of the data, and by decode when the bytes give no character.
     */
    private static final char END = (char) 0xFFFF;

    private ByteChunkReader reader;

    private boolean utf8;

    private String encoding;

    public CharCursor(ByteChunkReader reader, String encoding) {
        this.reader = reader;
        this.encoding = encoding;
        // This is an exact, case-sensitive match, so any other spelling of the name takes the
        // one-byte path.
        utf8 = encoding.compareTo("UTF-8") == 0;
    }

    /**
     * Returns the character at or, in UTF-8, after the cursor and moves past it, or 0xFFFF at the
     * end of the data.
     */
    public char next() throws IOException {
        int start = reader.offset();
        if (utf8) {
            // A cursor inside a character moves on past its continuation bytes (10xxxxxx).
            while (start >= 0 && start < ByteChunkReader.limit && (ByteChunkReader.bytes[start] & 0xC0) == 0x80) {
                start++;
            }
        }
        if (start < 0 || start >= ByteChunkReader.limit) {
            return END;
        }
        int length = 1;
        if (utf8) {
            int lead = ByteChunkReader.bytes[start] & 0xFF;
            // Only the lead byte sets the length: 0xE0 and up is three bytes, 0xC0 to 0xDF two,
            // anything else one.
            if (lead >= 0xE0) {
                length = 3;
            } else if (lead >= 0xC0) {
                length = 2;
            }
            // A character cut off by the end of the data is decoded from the bytes that remain.
            if (start + length > ByteChunkReader.limit) {
                length = ByteChunkReader.limit - start;
            }
        }
        ByteChunkReader.position = start + length;
        return decode(start, length);
    }

    /**
     * Moves back over one character and returns it, or 0xFFFF at the start of the data.
     */
    public char previous() throws IOException {
        int end = reader.offset();
        if (end <= 0 || end > ByteChunkReader.limit) {
            return END;
        }
        // With end 10 over E2 82 AC at 7..9, start steps to 9, then 8, and stops at 7 after three
        // bytes.
        int start = end - 1;
        if (utf8) {
            // Continuation bytes are 10xxxxxx; a character has at most two of them.
            while (start > 0 && end - start < 3 && (ByteChunkReader.bytes[start] & 0xC0) == 0x80) {
                start--;
            }
        }
        ByteChunkReader.position = start;
        return decode(start, end - start);
    }

    private char decode(int start, int length) throws IOException {
        String text = new String(ByteChunkReader.bytes, start, length, encoding);
        return text.length() > 0 ? text.charAt(0) : END;
    }
}
