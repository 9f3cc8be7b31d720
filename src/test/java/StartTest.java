/*
 * Checks that a fresh start shows the main menu with first-run values, and that the help and
 * author entries open the text viewer and return with the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start, and the help and author texts from the main menu. */
public class StartTest {

    @Test
    public void theStartShowsTheMainMenuWithAFirstRunBalance() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof MenuCanvas);
        assertEquals(500, ABJ.money);
        assertEquals(3, ABJ.skillpoints);
        assertEquals(1, ABJ.level);
    }

    @Test
    public void helpAndAuthorShowTheirTextsAndTheRightSoftKeyGoesBack() throws Exception {
        Phone.start();
        // Two Downs pick the third main-menu entry, help; from there Up picks the second, author.
        Phone.keys(Phone.down, Phone.down, Phone.SELECT);
        assertEquals("ABlackJack: помощь", TextViewTest.firstLine());
        Phone.keys(Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof MenuCanvas);
        Phone.keys(Phone.up, Phone.SELECT);
        assertEquals("ABlackJack", TextViewTest.firstLine());
        Phone.keys(Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof MenuCanvas);
    }
}
