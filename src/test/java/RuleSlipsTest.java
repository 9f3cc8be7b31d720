/*
 * Checks four game rules end to end: who opens and who accepts the opening bet, opponents scoring
 * 21 above the table's top threshold, the colour of a learned skill listed below an unlearned one,
 * and saving, loading and resetting every stat, skill and item. The table tests pin the table's
 * random source with Phone.fixed so each draw is known, then read its private messages and bank.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The four mended slips in the game's rules. */
public class RuleSlipsTest {

    @Test
    public void eitherOpponentCanOpenTheBetAndTheOtherCanAccept() throws Exception {
        BlackjackCanvas table = (BlackjackCanvas) Phone.table();
        // Every coin flip draws 1: the second opponent opens and the first accepts.
        Phone.setField(table, "rng", Phone.fixed(2));
        Phone.keys(Phone.SELECT, Phone.SELECT);
        // Waits until the second message line is filled before reading both lines.
        Phone.waitFor(() -> ((String[]) Phone.field(table, "messages"))[1] != null);
        String[] messages = (String[]) Phone.field(table, "messages");
        assertEquals("Вт. игр. пост. 150 руб", messages[0]);
        assertEquals("Первый принял.", messages[1]);
        // The 60 of the opening stakes plus the opened bet and its acceptance at 150 each.
        assertEquals(60 + 300, Phone.field(table, "bank"));
    }

    @Test
    public void anOpponentAboveTheTopThresholdScores21() throws Exception {
        BlackjackCanvas table = (BlackjackCanvas) Phone.table();
        // Every draw of 0..999 gives 901, above the home table's 800.
        Phone.setField(table, "rng", Phone.fixed(1802));
        // Two SELECTs deal, right stands, and with both opponents at 21 the player loses.
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.right);
        String[] messages = (String[]) Phone.field(table, "messages");
        assertEquals("Игрок 1: 21", messages[1]);
        assertEquals("Игрок 2: 21", messages[2]);
        assertEquals("Вы проиграли.", messages[3]);
    }

    @Test
    public void aLearnedSkillBelowAnUnlearnedOneIsDrawnWhite() throws Exception {
        Phone.start();
        ABJ.skills[1] = 2;
        // Skill 1 is learned while skill 0 is not; two Downs in the career open the skills screen.
        Phone.keys(Phone.SELECT, Phone.down, Phone.down, Phone.SELECT);
        MenuScreen skills = (MenuScreen) Phone.current();
        BufferedImage frame = Phone.frame();
        // Skill row 1 spans 60 + rowHeight to 60 + 2 × rowHeight, with rowHeight the line height
        // plus 2; the scan skips the row's first pixel line and 15 pixels each side and counts
        // pure white pixels.
        int rowHeight = (Integer) Phone.field(skills, "lineHeight") + 2;
        int white = 0;
        for (int y = 60 + rowHeight + 1; y < 60 + 2 * rowHeight; y++) {
            for (int x = 15; x < frame.getWidth() - 15; x++) {
                white += (frame.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
            }
        }
        assertTrue("the row of skill 2 has white text", white > 0);
    }

    @Test
    public void everyStatSkillAndItemIsSavedLoadedAndReset() throws Exception {
        Phone.start();
        ABJ.stats = new int[] {1, 2, 3, 4};
        ABJ.skills = new int[] {5, 6, 7, 8};
        ABJ.items = new int[] {9, 10, 11, 12, 13, 14};
        // Values 1 to 14 are all distinct, so a value saved or loaded into the wrong slot fails an
        // assertion.
        GameStorage.saveGame(1234);
        ABJ.money = 0;
        ABJ.stats = new int[4];
        ABJ.skills = new int[4];
        ABJ.items = new int[6];
        GameStorage.loadGame();
        assertEquals(1234, ABJ.money);
        assertArrayEquals(new int[] {1, 2, 3, 4}, ABJ.stats);
        assertArrayEquals(new int[] {5, 6, 7, 8}, ABJ.skills);
        assertArrayEquals(new int[] {9, 10, 11, 12, 13, 14}, ABJ.items);
        GameStorage.resetGame();
        GameStorage.loadGame();
        assertEquals(500, ABJ.money);
        assertArrayEquals(new int[4], ABJ.stats);
        assertArrayEquals(new int[4], ABJ.skills);
        assertArrayEquals(new int[6], ABJ.items);
    }
}
