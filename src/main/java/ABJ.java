/*
 * Main entry point. It shows the main menu, then loads saved progress into the static player
 * fields that GameStorage and the game screens share. When nothing was read back, it seeds
 * starting values instead.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ABJ extends MIDlet {

    public void startApp() {
        Display.getDisplay(this).setCurrent(new MenuCanvas(this));
        GameStorage.loadGame();
        // firstRun stays true when no record could be read. These defaults match the values
        // resetGame writes.
        if (GameStorage.firstRun) {
            money = 500;
            skillpoints = 3;
            level = 1;
        }
    }

    public void  changeDisp(Displayable NewDisplay, Displayable CurrentDisplay) {
        Display.getDisplay(this).setCurrent(NewDisplay);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static int money;
    public static int level;
    public static int exp;
    public static int lastexp;
    public static int skillpoints;
    public static int stats[] = new int[4];
    public static int skills[] = new int[4];
    public static int items[] = new int[6];
}
