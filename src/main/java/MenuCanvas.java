/*
 * Draws the full-screen main menu and handles its keys. paint redraws the background, title bar, a
 * highlight row at selectedIndex, the four entries and the soft keys. Arrow presses move
 * selectedIndex, wrapping at both ends. Releasing fire opens the screen for the current entry, and
 * releasing the right soft key exits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

	private ABJ midlet;

	private int canvasWidth;

	private int canvasHeight;

	private int fontHeight;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Font metrics and CardPainter setup need a Graphics, so they happen once, on the first paint.
	 */
	private boolean initialized = false;

	private boolean leftSoftDown;

	private boolean fireDown;

	private boolean rightSoftDown;

	private CardPainter menu = new CardPainter();

	private int selectedIndex = 0;

	private String menuItems[] = new String[4];


	public MenuCanvas(ABJ midlet) {
		try {
			this.midlet = midlet;
			// The canvas size is read after switching to full-screen mode and is reused for every
			// paint.
			setFullScreenMode(true);
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			menuItems[0] = "Продолжить";
			menuItems[1] = "Новая игра";
			menuItems[2] = "Помощь";
			menuItems[3] = "Автор";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		if (!initialized) {
			g.setFont(font);
			fontHeight = g.getFont().getHeight();
			menu.init(g, false);
			menu.setCenterLabel("Выбор");
			menu.setRightLabel("Выход");
			menu.setLeftLabel("");
			initialized = true;
		}
		menu.setGraphics(g);

		//фон
		g.setColor(0x000000);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		//полоскаТоп
		CardPainter.drawHorizontalGradient(g, 0, 0, canvasWidth, fontHeight + 1, 0x999999, 0x000000);
		CardPainter.drawHorizontalGradient(g, 0, fontHeight + 1, canvasWidth, 2, 0x000000, 0x999999);
		g.setColor(0xFFFFFF);
		g.drawString("ABlackJack - Главное меню", 10, 0, Graphics.TOP | Graphics.LEFT);

		// The highlight uses the same spacing as the entries: rows fontHeight + 2 apart, starting
		// at y = 50. With fontHeight 12 and index 2, that gives y = 78.
		menu.drawRow(10, (fontHeight + 2 ) * selectedIndex + 50);

		//menu
		g.setColor(0xFFFFFF);
		for (int i = 0; i < menuItems.length; i++) {
			g.drawString("" + menuItems[i], 15, 50 + i * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);
		}

		menu.drawSoftKeys(leftSoftDown, fireDown, rightSoftDown);
		// Asking for a repaint at the end of paint keeps the screen redrawing. The key handlers
		// change state without repainting themselves.
		repaint();
	}

	protected final void keyPressed(int keyCode) {
		int gameAct = getGameAction(keyCode);

		// -6 left soft key, -7 right soft key, -5 centre/fire key
		if (keyCode == -6) {
			leftSoftDown = true;
		}
		if (keyCode == -7) {
			rightSoftDown = true;
		}
		if (keyCode == -5) {
			fireDown = true;
		}
		// UP from index 0 wraps to 3, and DOWN from 3 wraps back to 0.
		if (gameAct == Canvas.UP) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = menuItems.length - 1;
			}
		}
		if (gameAct == Canvas.DOWN) {
			selectedIndex++;
			if (selectedIndex > menuItems.length - 1) {
				selectedIndex = 0;
			}
		}
	}

	protected final void keyReleased(int keyCode) {

		if (keyCode == -6) {
			leftSoftDown = false;
		}
		if (keyCode == -7) {
			rightSoftDown = false;
			// Releasing the right soft key ends the MIDlet straight away.
			midlet.notifyDestroyed();
		}
		if (keyCode == -5) {
			fireDown = false;
			TextViewCanvas textview;
			switch (selectedIndex) {
				case 1:
					// New game: the record is reset and then reloaded, so the ABJ fields take the
					// stored defaults.
					midlet.changeDisp(new MenuScreen(midlet, 0), this);
					GameStorage.resetGame();
					GameStorage.loadGame();
					break;
				// Continue uses the state startApp already loaded.
				case 0:
					midlet.changeDisp(new MenuScreen(midlet, 0), this);
					break;
				case 2:
					// Opens a text viewer sized to this canvas, with a resource name and a title.
					textview = new TextViewCanvas(Image.createImage(canvasWidth, canvasHeight), midlet);
					textview.open("h331p",textview, "Помощь");
				midlet.changeDisp(textview, this);
					break;
			}
			// Index 3 is handled in this second switch. selectedIndex does not change between the
			// two switches, so only one branch runs.
			switch (selectedIndex) {
						case 3:
					textview = new TextViewCanvas(Image.createImage(canvasWidth, canvasHeight), midlet);
					textview.open("1nf0",textview, "Автор");
				midlet.changeDisp(textview, this);
					break;
			}
		}
	}

	protected final void keyRepeated(int i) {
	}


	protected final void pointerDragged(int x, int y) {
	}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
	}
}
