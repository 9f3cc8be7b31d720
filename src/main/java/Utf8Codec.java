import java.io.UnsupportedEncodingException;

/**
 * Turns text into the bytes of a named encoding.
 */
public final class Utf8Codec {

    /**
     * An unknown encoding name throws UnsupportedEncodingException.
     */
    public static byte[] encode(String text, String encoding) throws UnsupportedEncodingException {
        return text.getBytes(encoding);
    }
}
