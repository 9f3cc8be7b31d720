/*
 * Drives the main menu and the career menu through Phone's emulator, pressing keys and reading
 * private fields by reflection to check the selected index, the menu type and ABJ's static
 * balance, level, points and items. Each test first calls Phone.start, which resets those statics
 * and the first-run flag, so no test depends on another. Keys go through Phone.keys, which waits
 * for the emulator to handle each one before the next assertion runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The main menu, the career menu and its sub-menus. */
public class MenuTest {

    /**
     * Reads the private menuType of whatever displayable is current; in these tests 0 follows
     * entering the career and 1 follows choosing its first entry.
     */
    static int menuType() throws Exception {
        return (Integer) Phone.field(Phone.current(), "menuType");
    }

    @Test
    public void upAndDownWrapThroughTheMainMenuAndTheRightSoftKeyQuits() throws Exception {
        Phone.start();
        MenuCanvas menu = (MenuCanvas) Phone.current();
        // Up from the first entry wraps to index 3, the last, and Down wraps back to 0.
        Phone.keys(Phone.up);
        assertEquals(3, Phone.field(menu, "selectedIndex"));
        Phone.keys(Phone.down);
        assertEquals(0, Phone.field(menu, "selectedIndex"));
        // An ended MIDlet's event queue stops, so the key goes in without waiting on it.
        DisplayAccess access = MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess();
        access.keyPressed(Phone.RIGHT_SOFT);
        access.keyReleased(Phone.RIGHT_SOFT);
        // Polls up to 500 times, 10 ms apart (about five seconds), for the bridge to stop
        // reporting this MIDlet as current; the assertion below fails if quitting takes longer.
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
            Thread.sleep(10);
        }
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void continueOpensTheCareerWithTheSavedBalanceAndNewGameResetsIt() throws Exception {
        Phone.start();
        // The static balance is zeroed after saving 777, so reading 777 after Continue shows the
        // value came from storage, not from the static.
        GameStorage.saveGame(777);
        ABJ.money = 0;
        Phone.midlet.startApp();
        Phone.keys(Phone.SELECT);
        assertEquals(0, menuType());
        assertEquals(777, ABJ.money);
        // Level, points and an item are changed first so that New Game's reset is visible: the
        // right soft key goes back, Down picks the second entry, and the expected values are 500,
        // level 1, 3 points and item 5 cleared.
        ABJ.level = 5;
        ABJ.skillpoints = 0;
        ABJ.items[5] = 1;
        Phone.keys(Phone.RIGHT_SOFT, Phone.down, Phone.SELECT);
        assertEquals(0, menuType());
        assertEquals(500, ABJ.money);
        assertEquals(1, ABJ.level);
        assertEquals(3, ABJ.skillpoints);
        assertEquals(0, ABJ.items[5]);
    }

    @Test
    public void eachVenueOpensItsTableTheRightSoftKeyLeavesAndTheCentreNeeds300() throws Exception {
        Phone.start();
        Phone.keys(Phone.SELECT, Phone.SELECT);
        // For venue n, n Down presses pick the nth entry and the table that opens keeps n as its
        // difficulty; the right soft key returns to the career menu and SELECT re-enters the venue
        // list for the next pass.
        for (int venue = 0; venue < 3; venue++) {
            assertEquals(1, menuType());
            for (int i = 0; i < venue; i++) {
                Phone.keys(Phone.down);
            }
            Phone.keys(Phone.SELECT);
            assertEquals(venue, Phone.field(Phone.current(), "difficulty"));
            Phone.keys(Phone.RIGHT_SOFT);
            assertEquals(0, menuType());
            Phone.keys(Phone.SELECT);
        }
        ABJ.money = 299;
        Phone.keys(Phone.down, Phone.down, Phone.SELECT);
        assertEquals("Мало денег.", ((String[]) Phone.field(Phone.current(), "messages"))[0]);
        Phone.keys(Phone.SELECT);
        assertEquals(1, menuType());
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void enteringAMenuWithEnoughExperienceGivesALevelAndThreePoints() throws Exception {
        Phone.start();
        // Two experience points are enough for one level: level 1 becomes 2, 3 points join the
        // first run's 3 (6), and exp moves into lastexp; a second entry with exp 5 must leave
        // level 2.
        ABJ.exp = 2;
        Phone.keys(Phone.SELECT);
        assertEquals(2, ABJ.level);
        assertEquals(6, ABJ.skillpoints);
        assertEquals(0, ABJ.exp);
        assertEquals(2, ABJ.lastexp);
        ABJ.exp = 5;
        Phone.keys(Phone.SELECT);
        assertEquals(2, ABJ.level);
    }

    @Test
    public void aPointRaisesTheChosenStatAndAStatPastTwiceTheSkillPlusFourRaisesTheSkill() throws Exception {
        Phone.start();
        // With stat 1 at 4, the path is career, second entry, Down to stat 1, SELECT: the point
        // takes it to 5, which is past 2 × 0 + 4 and so raises skill 1, leaving 2 of the 3 points.
        // The next point gives 6, not past 2 × 1 + 4, so the skill stays 1; with no points a press
        // changes nothing.
        ABJ.stats[1] = 4;
        Phone.keys(Phone.SELECT, Phone.down, Phone.SELECT, Phone.down, Phone.SELECT);
        assertEquals(5, ABJ.stats[1]);
        assertEquals(1, ABJ.skills[1]);
        assertEquals(2, ABJ.skillpoints);
        Phone.keys(Phone.SELECT);
        assertEquals(6, ABJ.stats[1]);
        assertEquals(1, ABJ.skills[1]);
        ABJ.skillpoints = 0;
        Phone.keys(Phone.SELECT);
        assertEquals(6, ABJ.stats[1]);
        assertEquals(0, ABJ.skillpoints);
    }

    @Test
    public void theShopSellsWhiskyAgainOtherItemsOnceWithTheirBonusAndNothingWithoutMoney() throws Exception {
        Phone.start();
        // Up wraps to the last career entry, the shop; two SELECTs buy whisky twice at 100 each
        // (2200 to 2000). Item 1 then costs 1000, adds 2 to stat 0 and is bought only once; with
        // 99 left whisky is refused.
        ABJ.money = 2200;
        Phone.keys(Phone.SELECT, Phone.up, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals(2, ABJ.items[0]);
        assertEquals(2000, ABJ.money);
        Phone.keys(Phone.down, Phone.SELECT, Phone.SELECT);
        assertEquals(1, ABJ.items[1]);
        assertEquals(2, ABJ.stats[0]);
        assertEquals(1000, ABJ.money);
        ABJ.money = 99;
        Phone.keys(Phone.up, Phone.SELECT);
        assertEquals(2, ABJ.items[0]);
        assertEquals(99, ABJ.money);
    }
}
