/*
 * Full-screen career menu canvas whose menuType picks the content. Type 0 is the main menu, 1 to 3
 * are its sub-menus (main item s opens type s+1), and 4 is a shop. The player's money, level,
 * experience, skill points, stats, skills and items are static fields of ABJ, which this screen
 * reads while painting and changes on key release. The constructor applies a pending level-up and
 * saves through GameStorage. paint draws through a CardPainter and ends by requesting another
 * repaint. A key press only moves the cursor or marks a soft key as held; choices act on release.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Canvas
{
  private ABJ midlet;

  private int screenWidth;
  private int screenHeight;
  private int lineHeight;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private int menuType;
  /**
   * Y of the first menu row. Rows are lineHeight + 2 apart, matching the bar height of
   * CardPainter.drawRow.
   */
  private int menuTop = 60;
  private boolean initialized = false;

  /**
   * Set on press and cleared on release of key codes -6, -5 and -7, so the soft-key bar shows a
   * key as pressed while it is held.
   */
  private boolean helpKeyDown;
  private boolean selectKeyDown;
  private boolean backKeyDown;

  /**
   * Shop prices, indexed like menuItems; filled only for type 4 and zero otherwise.
   */
  private int[] values = new int[6];

  private CardPainter painter = new CardPainter();
  private int selectedIndex = 0;
  /**
   * Three slots suit types 1 to 3; types 0 and 4 replace the array with a longer one, and any
   * other type leaves its entries null.
   */
  private String[] menuItems = new String[3];

  public MenuScreen(ABJ m, int type) {
    try {
      this.midlet = m;
      this.menuType = type;
      super.setFullScreenMode(true);

      this.screenWidth = super.getWidth();
      this.screenHeight = super.getHeight();

      if (this.menuType == 0) {
        this.menuItems = new String[4];
        this.menuItems[0] = "Играть";
        this.menuItems[1] = "Характеристики";
        this.menuItems[2] = "Умения";
        this.menuItems[3] = "Магазин";
      } else if (this.menuType == 1) {
        this.menuItems[0] = "Дома";
        this.menuItems[1] = "На районе";
        this.menuItems[2] = "В центре";
      }
      else if (this.menuType == 2) {
        this.menuItems[0] = "Удача";
        this.menuItems[1] = "Cила воли";
        this.menuItems[2] = "Мухлёж";
      }
      else if (this.menuType == 3) {
        this.menuItems[0] = "«Везучий раунд»";
        this.menuItems[1] = "Сила воли";
        this.menuItems[2] = "Поменять карту";
      }
      else if (this.menuType == 4) {
        this.menuItems = new String[6];
        this.values[0] = 100;
        this.values[1] = 1000;
        this.values[2] = 3000;
        this.values[3] = 2000;
        this.values[4] = 9000;
        this.values[5] = 10000;

        this.menuItems[0] = "Виски";
        this.menuItems[1] = "Медальйон";
        this.menuItems[2] = "Браслет";
        this.menuItems[3] = "Шляпа";
        this.menuItems[4] = "Часы";
        this.menuItems[5] = "Пинжак";
      }

      // Level-up rule, repeated in keyPressed: the goal is lastexp + 2*level. At level 2 with
      // lastexp 10, exp 14 reaches it, giving level 3, lastexp 14, exp 0 and 3 more skill points;
      // the next goal is 14 + 6 = 20. At most one level is gained per check.
      if (ABJ.exp >= ABJ.lastexp + 2 * ABJ.level) {
        ABJ.level++;
        ABJ.lastexp = ABJ.exp;
        ABJ.exp = 0;
        ABJ.skillpoints += 3;
      }

      GameStorage.saveGame(ABJ.money);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void paint(Graphics g) {
    // Setup on first paint only. The small font is set before painter.init so the cached font
    // height matches it, and the labels come after init because init overwrites them.
    if (!this.initialized) {
      g.setFont(this.font);
      this.lineHeight = g.getFont().getHeight();

      this.painter.init(g, false);
      this.painter.setCenterLabel("Выбор");
      this.painter.setRightLabel("Назад");
      this.painter.setLeftLabel("");
      this.initialized = true;
    }
    // Later paints must give the painter that paint's own Graphics.
    this.painter.setGraphics(g);

    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);

    CardPainter.drawHorizontalGradient(g, 0, 0, this.screenWidth, this.lineHeight + 1, 10066329, 0);
    CardPainter.drawHorizontalGradient(g, 0, this.lineHeight + 1, this.screenWidth, 2, 0, 10066329);

    g.setColor(16777215);
    g.drawString("ABlackJack - Карьера", 10, 0, 20);

    // Money and level appear only on the main menu and in the shop; the stats menu shows the
    // unspent skill points instead.
    if ((this.menuType == 0) || (this.menuType == 4)) {
      g.drawString("Деньги: " + ABJ.money, 10, this.lineHeight + 2, 20);
      g.drawString("Уровень: " + ABJ.level + " | Опыт: " + ABJ.exp + "/" + (ABJ.lastexp + 2 * ABJ.level), 10, (this.lineHeight << 1) + 2, 20);
    }

    if (this.menuType == 2) {
      g.drawString("Очки умений: " + ABJ.skillpoints, 10, this.lineHeight + 2, 20);
    }

    // The highlight bar uses the same y formula as the item text, so it sits under the selected
    // row.
    this.painter.drawRow(10, this.selectedIndex * (this.lineHeight + 2) + this.menuTop);

    g.setColor(16777215);

    try {
      for (int i = 0; i < this.menuItems.length; i++) {
        if (this.menuType == 3) {
          // Skills at level 0 are drawn in grey, learned ones in white.
          g.setColor(16777215);
          if (ABJ.skills[i] != 0)
            g.drawString("" + this.menuItems[i] + " Уровень: " + ABJ.skills[i], 15, i * (this.lineHeight + 2) + this.menuTop, 20);
          else {
            g.setColor(11184810);
            g.drawString("" + this.menuItems[i] + "", 15, i * (this.lineHeight + 2) + this.menuTop, 20);
          }
        }
        else if (this.menuType == 2)
          g.drawString("" + this.menuItems[i] + " = " + ABJ.stats[i], 15, i * (this.lineHeight + 2) + this.menuTop, 20);
        else if (this.menuType == 4)
          g.drawString("" + this.menuItems[i] + " = " + ABJ.items[i] + " | Цена: " + this.values[i], 15, i * (this.lineHeight + 2) + this.menuTop, 20);
        else g.drawString("" + this.menuItems[i], 15, i * (this.lineHeight + 2) + this.menuTop, 20);
      }
    }
    catch (Exception ex) {
      System.out.println("Err: " + ex);
    }
    this.painter.drawSoftKeys(this.helpKeyDown, this.selectKeyDown, this.backKeyDown);

    // Requesting a repaint from inside paint keeps the menu redrawing continuously.
    super.repaint();
  }

  protected final void keyPressed(int key) {
    if (ABJ.exp >= ABJ.lastexp + 2 * ABJ.level) {
      ABJ.level++;
      ABJ.lastexp = ABJ.exp;
      ABJ.exp = 0;
      ABJ.skillpoints += 3;
    }

    int action = super.getGameAction(key);

    // Codes -5, -6 and -7 drive the centre, left and right soft-key highlights; their actions run
    // in keyReleased.
    if (key == -5) this.selectKeyDown = true;
    if (key == -6) this.helpKeyDown = true;
    if (key == -7) this.backKeyDown = true;

    // UP and DOWN wrap around: with four items, UP from 0 goes to 3 and DOWN from 3 goes back to
    // 0.
    if (action == Canvas.UP) {
      this.selectedIndex -= 1;
      if (this.selectedIndex < 0) this.selectedIndex = (this.menuItems.length - 1);
    }

    if (action == Canvas.DOWN) {
      this.selectedIndex += 1;
      if (this.selectedIndex > this.menuItems.length - 1) this.selectedIndex = 0;
    }
  }

  protected final void keyRepeated(int key) {
  }

  protected final void keyReleased(int key) {
    if (key == -5) {
      this.selectKeyDown = false;

      int s = this.selectedIndex;

      if (this.menuType == 0) {
        // Main item s opens type s+1: item 0 opens type 1, whose choice starts a BlackjackCanvas;
        // item 1 opens stats, item 2 skills and item 3 the shop.
        this.midlet.changeDisp(new MenuScreen(this.midlet, s + 1), this);
      } else if (this.menuType == 1) {
        this.midlet.changeDisp(new BlackjackCanvas(this.midlet, s), this);
      } else if (this.menuType == 2) {
        // Each spent skill point raises the stat by one. Once the stat exceeds 2*skill + 4, the
        // matching skill rises: with skill 0 the stat must pass 4, then 6 for the next level.
        if (ABJ.skillpoints > 0) {
          ABJ.skillpoints -= 1;
          ABJ.stats[s] += 1;

          if (ABJ.stats[s] > (ABJ.skills[s] << 1) + 4)
            ABJ.skills[s] += 1;
        }
      }
      else if ((this.menuType == 4) && 
        (ABJ.money >= this.values[s])) {
        if (s == 0) {
          ABJ.money -= this.values[s];
          ABJ.items[s] += 1;
        } else if (ABJ.items[s] == 0) {
          ABJ.money -= this.values[s];
          ABJ.items[s] += 1;

          switch (s) {
          case 1:
            ABJ.stats[0] += 2;
            break;
          case 2:
            ABJ.stats[3] += 2;
            break;
          case 3:
            ABJ.stats[2] += 2;
            break;
          case 4:
            ABJ.stats[1] += 2;
            ABJ.stats[2] += 2;
            break;
          case 5:
            ABJ.stats[1] += 2;
            ABJ.stats[3] += 2;
            break;
          default:
            break;
          }
        }
      }
    }

    if (key == -6) this.helpKeyDown = false;
    if (key == -7) {
      this.backKeyDown = false;
      // Back from the main menu goes to MenuCanvas; from any other type it returns to a new main
      // menu.
      if (this.menuType == 0)
        this.midlet.changeDisp(new MenuCanvas(this.midlet), this);
      else
        this.midlet.changeDisp(new MenuScreen(this.midlet, 0), this);
    }
  }

  protected final void pointerDragged(int x, int y) {
  }

  protected final void pointerPressed(int x, int y) {
  }

  protected final void pointerReleased(int x, int y) {
  }
}
