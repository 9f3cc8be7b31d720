import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A round at the home table, driven by its keys. */
public class TableTest {
    /**
     * Every draw is the same: each card is a queen, no opponent opens a bet, both accept a raise
     * of 50, and both hold 17.
     */
    static final int QUEENS = 824;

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
        Phone.waitFor(() -> (Integer) get("bank") == 60);
    }

    @Test
    public void aRaisedPaidAndWonRoundAddsTheBankAndExperienceAndIsSaved() throws Exception {
        sitDown();
        assertEquals(480, get("money"));
        Phone.keys(Phone.SELECT);
        assertNull(((String[]) get("cardStr"))[0]);
        Phone.keys(Phone.SELECT);
        assertEquals("Дама", ((String[]) get("cardStr"))[0]);
        assertEquals(10, ((int[]) get("bc"))[0]);
        Phone.keys(Phone.up, Phone.left);
        assertEquals("Второй игрок принял.", message(2));
        assertEquals(160, get("bank"));
        assertEquals(430, get("money"));
        Phone.keys(Phone.SELECT, Phone.left);
        assertEquals(380, get("money"));
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.right);
        assertEquals("Вы выиграли 160 руб. !", message(3));
        assertEquals(540, ABJ.money);
        assertEquals(1, ABJ.exp);
        ABJ.money = 0;
        GameStorage.loadGame();
        assertEquals(540, ABJ.money);
    }

    @Test
    public void whenBothOpponentsFoldARaiseTheRoundIsWonAtOnce() throws Exception {
        sitDown();
        // Both fold a raise of 50.
        Phone.setField(table, "rng", Phone.fixed(940));
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.up, Phone.left);
        assertEquals("Игрок 1: Сброс", message(1));
        assertEquals("Игрок 2: Сброс", message(2));
        assertEquals("Вы выиграли 60 руб. !", message(3));
        assertEquals(480 - 50 + 60, ABJ.money);
    }

    @Test
    public void aStakeThatTakesTheBalanceBelowZeroRestartsAt500() throws Exception {
        Phone.start();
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
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals("Перебор: 30", message(0));
        assertEquals(0, get("bank"));
        assertEquals(11, get("ener"));
        Phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals(10, ((int[]) get("bc"))[0]);
    }

    @Test
    public void tableSkillsNeedEnergyAndTheirSkill() throws Exception {
        sitDown();
        Phone.keys(Phone.SELECT, Phone.SELECT);
        Phone.setField(table, "ener", 9);
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals("Ставка", ((String[]) get("bec"))[0]);
        Phone.setField(table, "ener", 30);
        Phone.keys(Phone.LEFT_SOFT, Phone.up);
        assertFalse("no lucky round without its skill", (Boolean) get("luckyRound"));
        ABJ.skills[0] = 1;
        Phone.keys(Phone.up);
        assertTrue((Boolean) get("luckyRound"));
        assertEquals(-2, get("ener"));
        ABJ.skills[2] = 1;
        Phone.setField(table, "ener", 10);
        Phone.keys(Phone.LEFT_SOFT, Phone.right);
        Phone.setField(table, "rng", Phone.fixed(0));
        Phone.keys(Phone.up);
        assertEquals("6", ((String[]) get("cardStr"))[0]);
        assertEquals(-1, get("ener"));
        Phone.setField(table, "ener", 10);
        Phone.keys(Phone.LEFT_SOFT, Phone.left);
        assertEquals(11, get("ener"));
        Phone.setField(table, "ener", 10);
        Phone.keys(Phone.LEFT_SOFT, Phone.left);
        assertEquals(10, get("ener"));
    }
}
