/*
 * Plays rounds at the first venue's table with its random source pinned by Phone.fixed, pressing
 * keys and reading the canvas's private messages, bank, money, cards and energy as well as ABJ's
 * statics. sitDown opens the table, pins every draw to QUEENS and waits until the bank holds 60,
 * so those tests start from one known state; tests needing other draws swap the random source
 * before the keys that use it. The static table is read by get and message and reassigned by each
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A round at the home table, driven by its keys. */
public class TableTest {
    /**
     * Every draw is the same: each card is a queen, no opponent opens a bet, both accept a raise
     * of 50, and both hold 17.
     */
    static final int QUEENS = 842;

    static BlackjackCanvas table;

    static Object get(String name) throws Exception {
        return Phone.field(table, name);
    }

    static String message(int line) throws Exception {
        return ((String[]) get("messages"))[line];
    }

    static void sitDown() throws Exception {
        table = (BlackjackCanvas) Phone.table();
        Phone.setField(table, "rng", Phone.fixed(QUEENS));
        // Waits up to about five seconds for the bank to reach 60 before any key is pressed.
        Phone.waitFor(() -> (Integer) get("bank") == 60);
    }

    @Test
    public void aRaisedPaidAndWonRoundAddsTheBankAndExperienceAndIsSaved() throws Exception {
        sitDown();
        // 480 is 500 less a 20 stake, one of the three that make the bank's 60.
        assertEquals(480, get("money"));
        Phone.keys(Phone.SELECT);
        // The first SELECT shows no card yet; the second shows a queen worth 10.
        assertNull(((String[]) get("cardStr"))[0]);
        Phone.keys(Phone.SELECT);
        assertEquals("Дама", ((String[]) get("cardStr"))[0]);
        assertEquals(10, ((int[]) get("cardValues"))[0]);
        // The raise shown on top is 50; it goes into the bank with both acceptances.
        Phone.keys(Phone.up, Phone.up);
        assertEquals("Второй игрок принял.", message(2));
        // 210 is 60 plus 50 from the player and 50 from each opponent; the player's money drops
        // from 480 to 430.
        assertEquals(210, get("bank"));
        assertEquals(430, get("money"));
        // SELECT and left pay 50 more, from 430 to 380.
        Phone.keys(Phone.SELECT, Phone.left);
        assertEquals(380, get("money"));
        // Two presses give a second queen, 20 against opponents holding 17, and right stands; the
        // won bank of 260 takes 380 to 640 and adds one experience point.
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.right);
        assertEquals("Вы выиграли 260 руб. !", message(3));
        assertEquals(640, ABJ.money);
        assertEquals(1, ABJ.exp);
        // Zeroing the static before loadGame shows that 640 was read back from storage.
        ABJ.money = 0;
        GameStorage.loadGame();
        assertEquals(640, ABJ.money);
    }

    @Test
    public void whenBothOpponentsFoldARaiseTheRoundIsWonAtOnce() throws Exception {
        sitDown();
        // Both fold a raise of 50.
        Phone.setField(table, "rng", Phone.fixed(940));
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.up, Phone.up);
        assertEquals("Игрок 1: Сброс", message(1));
        assertEquals("Игрок 2: Сброс", message(2));
        assertEquals("Вы выиграли 110 руб. !", message(3));
        assertEquals(480 - 50 + 110, ABJ.money);
    }

    @Test
    public void aLowCardLosesToTheOpponentStillInWhenTheOtherFoldedTheBet() throws Exception {
        table = (BlackjackCanvas) Phone.table();
        // Every draw is 0: a two, the first opponent opens a bet, the second declines, and the
        // first holds 6.
        Phone.setField(table, "rng", Phone.fixed(0));
        Phone.keys(Phone.SELECT, Phone.SELECT);
        assertEquals("2", ((String[]) get("cardStr"))[0]);
        Phone.waitFor(() -> message(1) != null);
        assertEquals("Второй не принял.", message(1));
        // After the player stands, the first opponent shows 6 and the player loses.
        Phone.keys(Phone.SELECT, Phone.left, Phone.right);
        assertEquals("Игрок 1: 6", message(1));
        assertEquals("Вы проиграли.", message(3));
    }

    @Test
    public void eachRoundRestoresEnergyOnceAndAWhiskyBoughtLaterReArmsTheRefill() throws Exception {
        sitDown();
        // With stat 1 at 5 a round leaves energy at 15; then the flag is cleared and one whisky
        // given, and the next round must use the whisky and set willpowerReady again.
        ABJ.stats[1] = 5;
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.right);
        assertEquals(15, get("ener"));
        Phone.setField(table, "willpowerReady", false);
        ABJ.items[0] = 1;
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.right);
        assertEquals(0, ABJ.items[0]);
        assertTrue((Boolean) get("willpowerReady"));
    }

    @Test
    public void everyPaintDrawsTheSoftKeysWithItsOwnGraphics() throws Exception {
        sitDown();
        // Paints into an offscreen image on the event thread, so the pixel read comes from this
        // paint call's own Graphics; the pixel two rows above the bottom, in the soft-key bar,
        // must not be black.
        Image image = Image.createImage(table.getWidth(), table.getHeight());
        Display.getDisplay(Phone.midlet).callSerially(() -> table.paint(image.getGraphics()));
        Phone.sync();
        int[] bar = new int[1];
        image.getRGB(bar, 0, 1, 1, table.getHeight() - 2, 1, 1);
        assertTrue("the soft-key bar is drawn", (bar[0] & 0xFFFFFF) != 0);
    }

    @Test
    public void aStakeThatTakesTheBalanceBelowZeroRestartsAt500() throws Exception {
        Phone.start();
        // A stake of 20 would take a balance of 10 below zero, so entering the table must show the
        // restart message and set money to 500.
        ABJ.money = 10;
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        table = (BlackjackCanvas) Phone.current();
        Phone.waitFor(() -> message(0) != null);
        assertEquals("Начинаем заново.", message(0));
        assertEquals(500, get("money"));
    }

    @Test
    public void standingWithAnUnpaidRaiseFoldsAndTheNextRoundIsComparedAgain() throws Exception {
        sitDown();
        // The raise is made but left unpaid when right stands, so the player folds and loses; the
        // next round deals two queens, 20, and wins the 60 bank.
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.up, Phone.left, Phone.SELECT, Phone.right);
        assertEquals("Вы: Сброс", message(0));
        assertEquals("Вы проиграли.", message(3));
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.right);
        assertEquals("Вы: 20", message(0));
        assertEquals("Вы выиграли 60 руб. !", message(3));
    }

    @Test
    public void overTwentyOneIsABustThatEmptiesTheBankAndTheNextCardTakesTwoPresses() throws Exception {
        sitDown();
        // Six presses deal three queens, 30, a bust: the bank empties and energy reads 11.
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals("Перебор: 30", message(0));
        assertEquals(0, get("bank"));
        assertEquals(11, get("ener"));
        // Three more presses bring a first card again, a queen worth 10.
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals(10, ((int[]) get("cardValues"))[0]);
    }

    @Test
    public void aBustBringsBackAnOpponentWhoDeclinedTheOpeningBet() throws Exception {
        table = (BlackjackCanvas) Phone.table();
        // With every draw 0 the second opponent declines; with queens afterwards the player busts
        // at 22, a two and two queens.
        Phone.setField(table, "rng", Phone.fixed(0));
        Phone.keys(Phone.SELECT, Phone.SELECT);
        Phone.waitFor(() -> message(1) != null);
        assertEquals("Второй не принял.", message(1));
        Phone.setField(table, "rng", Phone.fixed(QUEENS));
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals("Перебор: 22", message(0));
        // In the next round the opponent who declined plays again and holds 17.
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.right);
        assertEquals("Вы: 20", message(0));
        assertEquals("Игрок 2: 17", message(2));
    }

    @Test
    public void tableSkillsNeedEnergyAndTheirSkill() throws Exception {
        sitDown();
        Phone.keys(Phone.SELECT, Phone.SELECT);
        // With energy 9 the left soft key leaves the first action label as Ставка.
        Phone.setField(table, "ener", 9);
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals("Ставка", ((String[]) get("bec"))[0]);
        Phone.setField(table, "ener", 30);
        // At 30 energy, Up in the skill menu starts no lucky round without skill 0; once it is
        // learned Up starts one and costs 32, leaving −2.
        Phone.keys(Phone.LEFT_SOFT, Phone.up);
        assertFalse("no lucky round without its skill", (Boolean) get("luckyRound"));
        ABJ.skills[0] = 1;
        Phone.keys(Phone.up);
        assertTrue((Boolean) get("luckyRound"));
        assertEquals(-2, get("ener"));
        ABJ.skills[2] = 1;
        Phone.setField(table, "ener", 10);
        // With skill 2 learned and draws of 0, right then Up turns the first card into 4 and costs
        // 11 of 10, leaving −1.
        Phone.keys(Phone.LEFT_SOFT, Phone.right);
        Phone.setField(table, "rng", Phone.fixed(0));
        Phone.keys(Phone.up);
        assertEquals("4", ((String[]) get("cardStr"))[0]);
        assertEquals(-1, get("ener"));
        Phone.setField(table, "ener", 10);
        // Left in the skill menu adds one energy the first time, 10 to 11, and nothing the second.
        Phone.keys(Phone.LEFT_SOFT, Phone.left);
        assertEquals(11, get("ener"));
        Phone.setField(table, "ener", 10);
        Phone.keys(Phone.LEFT_SOFT, Phone.left);
        assertEquals(10, get("ener"));
    }
}
