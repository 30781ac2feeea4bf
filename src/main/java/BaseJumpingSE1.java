/*
 * Runs a four-jumper BASE jumping race as a MIDP MIDlet, with a menu canvas, a game canvas and
 * three forms for local and online high scores. One Timer fires a single TickTask every 60 ms, and
 * the task's taskId decides which screen gets the tick: 0 repaints the menu, 1 advances the game,
 * 2 drives the scorecard download and 3 drives score submission. Every screen change therefore
 * writes tickTask.taskId and calls display.setCurrent. MenuCanvas tracks its position in the
 * integer screenState, and the canvases read each other's selectedLevel, earnings and
 * menuRequested through the MIDlet's fields. Before one canvas hands over to the other it drops
 * its own images and loads the other's, so the two image sets are not held together.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet owns every screen and the shared helpers. Each nested class keeps a reference back to
 * it and reaches the other screens through these fields.
 */
public class BaseJumpingSE1  extends MIDlet {

	/**
	 * The only task the timer runs. Screens change routing by writing its taskId. pauseApp
	 * replaces the object, so other classes read it through this field each time instead of
	 * keeping their own reference.
	 */
	TickTask tickTask = new TickTask(this);
	Timer timer = new Timer();
	Display display = Display.getDisplay(this);
	/**
	 * Built during field initialisation, before textPainter exists and before the constructor body
	 * runs. Its constructor therefore only stores the reference, builds its text arrays and loads
	 * images.
	 */
	MenuCanvas menuScreen = new MenuCanvas(this);
	ScoreStore highScoreTable;
	ScorecardForm scorecardForm;
	TextRenderer textPainter = new TextRenderer();
	GameCanvas gameCanvas;
	SubmitNameForm submitForm;
	ScoreSubmitForm scoreSubmitForm;

	public BaseJumpingSE1()
	{

		textPainter.loadImages();
		// Created before SubmitNameForm, whose constructor reads highScoreTable.packedEntries to
		// prefill its fields.
		highScoreTable = new ScoreStore();
		scorecardForm = new ScorecardForm(this);
		// GameCanvas only stores references here; its images load later, when a level starts or
		// resumes.
		gameCanvas = new GameCanvas(this);
		submitForm = new SubmitNameForm(this);
		scoreSubmitForm = new ScoreSubmitForm(this);
	}

	public void startApp()
	{
		// A period of 60 ms gives about 16 ticks a second, and a delay of 0 runs the first tick at
		// once. After a pause this schedules the replacement task built in pauseApp.
		timer.schedule(tickTask, 0, 60);
		// Each start or resume shows the menu canvas, in whatever screenState it was left.
		display.setCurrent(menuScreen);
	}

	public void pauseApp()
	{
		// A cancelled task can't be scheduled again, so startApp gets a new one on the same screen.
		tickTask.cancel();
		// Carrying taskId over keeps ticks going to whichever screen was active when the pause
		// came.
		int taskId = tickTask.taskId;
		tickTask = new TickTask(this);
		tickTask.taskId = taskId;
	}

	public void destroyApp(boolean unconditional)
	{
		// Cancelling the Timer stops all further ticks, and java.util.Timer refuses new schedules
		// after cancel, so startApp cannot restart it.
		timer.cancel();
	}

	/**
	 * Runs on the Timer's background thread. updateGame, the form ticks and the network calls
	 * inside them therefore run apart from the key handlers, which the UI event thread calls.
	 */
	static class TickTask extends TimerTask
	{
		int taskId;
		private final BaseJumpingSE1 midlet;

		TickTask(BaseJumpingSE1 base)
		{
			midlet = base;
		}

		public void run()
		{
			// Values 0 to 3 select the screen. Any other value makes the tick do nothing.
			switch(taskId)
			{
			case 0:
				// The menu has no update step of its own. Its animation and state changes happen
				// inside paint, which this repaint request triggers.
				midlet.menuScreen.requestRepaint();
				break;
			case 1:
				midlet.gameCanvas.updateGame();
				break;
			case 2:
				midlet.scorecardForm.tick();
				break;
			case 3:
				midlet.scoreSubmitForm.tick();
				break;
			}
		}
	}

	/**
	 * Draws every non-game screen on one canvas and moves between them through screenState.
	 * keyPressed and selectItem change that state, and for some states paint changes it too.
	 */
	static class MenuCanvas extends Canvas
	{
		Image logoImage;
		Image introImage;
		Image pressImage;
		Image level1BgImage;
		Image level2BgImage;
		Image level3BgImage;
		Image level4BgImage;
		Image selectedButtonImage;
		Image buttonImage;
		Image menuBoxImage;
		Image arrowImage;

		Image player1Image;
		Image player2Image;
		Image player3Image;
		Image player4Image;
		Image level1Image;
		Image level2Image;
		Image level3Image;
		Image level4Image;
		Image level3BgaImage;
		Image gameOverImage;
		Image levelUpImage;
		Image endImage;

		/**
		 * State codes: 0 splash, 1 intro, 2 main menu, 3 pause menu, 10 to 15 the six main-menu
		 * items, 20 jumper choice, 21 game over, 22 level up, 23 final end screen, 24 submit
		 * question, 25 level intro, 26 level start, 30 to 33 the four pause-menu items, 60 country
		 * choice.
		 */
		int screenState;
		/**
		 * Width in pixels of the splash progress bar, from 0 to 70.
		 */
		int progress;
		/**
		 * Highlighted row in whichever menu is showing. selectItem adds it to 10 or 30 to get the
		 * next state.
		 */
		int menuIndex;
		/**
		 * Level 0 to 3, read by GameCanvas to pick scenery and difficulty. It is set to 0 for a
		 * new game and raised after a won level.
		 */
		int selectedLevel;
		int spareInt;
		/**
		 * Cell in the 2 by 2 jumper grid: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
		 * It becomes the game's selectedLane.
		 */
		int arrowIndex;

		String[] mainMenuItems;
		String[] pauseMenuItems;
		String[] submitHelpText;
		String[] storyText;
		String[] instructionsText;
		String[] aboutText;
		String[] scorecardHelpText;
		String[] alphabet;
		String[][] countries;
		String spareText;

		/**
		 * Selects a row of countries, 0 to 25, in step with alphabet.
		 */
		int letterIndex;
		/**
		 * Position inside the current countries row. It is reset to 0 whenever the letter changes.
		 */
		int countryIndex;
		private final BaseJumpingSE1 midlet;

		MenuCanvas(BaseJumpingSE1 base)
		{
			midlet = base;

			// Order matters: selectItem maps item i to state 10 + i, so Exit at index 5 leads to
			// state 15. GameCanvas switches entry 0 between "Start Game" and "Continue Game".
			mainMenuItems = new String[] {"Start Game", "Instructions", "Top Score", "Global Scorecard", "About Examplesoft", "Exit"};
			// Mapped to states 30 to 33 in the same way.
			pauseMenuItems = new String[] {"Continue Game", "New Game", "Main menu", "Exit"};
			submitHelpText = new String[] {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset" , "compatibility.)" };
			storyText = new String[] {"Does the thought of", "jumping off a bridge", "make you wet your", "pants? Welcome then", "to the world of BASE", "Jumping, a dangerous", "sport banned in most", "places, where only", "the cabrave or the", "foolish participate.", "Join the league and", "experience BASE", "jumping from the", "safety of your", "mobile phone."};
			instructionsText = new String[] {"Press 5 to jump and", "press 5 again to", "open your parachute", "on time. Beat your", "opponents to win", "the chamionship.", "You move to the next", "level only after", "finishing first in", "the previous level.", "Earn money from", "successful jumps and", "build up a fortune", "on the championship", "circuit."};
			aboutText = new String[] {"Did you know that", "Fugu is a fatal", "delicacy? Now", "experience the same", "heart pounding but", "yet deliciously", "prepared menu of", "games @", "www.examplesoft.example.", "What r u waiting", "for?Get Hooked!"};
			scorecardHelpText = new String[] {"Retrieval of Global", "Scorecard will ", "depend on carrier", "networks and handset", "compatibility" };
			alphabet = new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
			// One row per starting letter a to z, 26 rows in all, indexed by letterIndex. Every
			// row ends in "other", so no row is empty.
			countries = new String[][] {{"Algeria", "Argentina","Armenia","Australia","Austria", "Azerbaijan", "other"},
					{ "Bahrain","Bangladesh","Belgium","Bolivia","Bosnia","Botswana", "Brazil", "Brunei", "Bulgaria" , "other"},
					{ "Cambodia","Canada","Chile","China", "Colombia","Croatia", "Cuba", "Cyprus","Czech Republic" , "other"},
					{ "Denmark", "other" },
					{  "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" },
					{ "Finland","France","other" },
					{  "Germany","Ghana","Greece", "other" },
					{ "Hong Kong", "Hungary", "other" },
					{ "India","Indonesia","Iran","Ireland","Israel","Italy", "other"},
					{ "Jamaica","Japan","Jordan", "other" },
					{  "Kazakhstan","Kenya","Kuwait", "other" },
					{"Latvia","Lebanon","Libya", "Lithuania", "other"},
					{ "Macao","Macedonia","Malaysia", "Mauritius","Mexico","Morocco", "other"},
					{  "Namibia","Nepal","Netherlands","New Zealand","Nigeria","Norway", "other"},
					{ "Oman", "other"},
					{ "Pakistan","Paraguay","Peru","Philippines","Poland","Portugal", "other"},
					{ "Qatar", "other"},
					{ "Romania","Russia", "other"},
					{ "Saudi Arabia", "Serbia", "Singapore", "Slovakia","Slovenia","South Africa","Spain","Sri Lanka","Sweden","Switzerland", "Syria", "other"},
					{  "Taiwan","Tanzania","Thailand","Turkey", "other"},
					{  "Uganda","Ukraine","United Arab Emirates","United Kingdom","United States","Uruguay", "other"},
					{ "Venezuela","Vietnam", "other"},
					{ "other"},
					{ "other"},
					{ "Yemen", "other"},
					{ "Zambia", "Zimbabwe", "other"}
			};
			
			
			// Logo and intro load only here, so unloadImages keeps them. A failed load is
			// swallowed and leaves the field null.
			try
			{
				logoImage = Image.createImage("/fuguLogo.png");
				introImage = Image.createImage("/intro.png");
			}
			catch(Exception exception) {}

			loadImages();
		}

		/**
		 * Loads the menu's image set, at construction and each time GameCanvas hands back to the
		 * menu. An exception stops at the failing image and is swallowed, so that image and every
		 * later field keep their previous values.
		 */
		public void loadImages()
		{
			try
			{
				levelUpImage = Image.createImage("/levelup.png");
				pressImage = Image.createImage("/pess.png");
				selectedButtonImage = Image.createImage("/btn.png");
				buttonImage = Image.createImage("/btn1.png");
				level1BgImage = Image.createImage("/level1BG.png");
				level2BgImage = Image.createImage("/level2BG.png");
				level3BgImage = Image.createImage("/level3BG.png");
				level4BgImage = Image.createImage("/level4BG.png");
				menuBoxImage = Image.createImage("/menuBox.png");
				player1Image = Image.createImage("/player1.png");
				player2Image = Image.createImage("/player2.png");
				player3Image = Image.createImage("/player3.png");
				player4Image = Image.createImage("/player4.png");
				arrowImage = Image.createImage("/arrow.png");
				level1Image =  Image.createImage("/level1.png");
				level2Image =  Image.createImage("/level2.png");
				level3Image =  Image.createImage("/level3.png");
				level4Image =  Image.createImage("/level4.png");
				level3BgaImage =  Image.createImage("/level3BGa.png");
				gameOverImage =  Image.createImage("/gameover.png");
				endImage =  Image.createImage("/end.png");
			}
			catch(Exception exception) {}
		}

		/**
		 * Releases the menu images so they can be collected before the game images load. States 10
		 * and 26 call it just before GameCanvas.loadImages.
		 */
		public void unloadImages()
		{
			levelUpImage = null;
			pressImage = null;
			selectedButtonImage = null;
			buttonImage = null;
			level1BgImage = null;
			level2BgImage = null;
			level3BgImage = null;
			level4BgImage = null;
			menuBoxImage = null;
			player1Image = null;
			player2Image = null;
			player3Image = null;
			player4Image = null;
			arrowImage = null;
			level1Image = null;
			level2Image = null;
			level3Image = null;
			level4Image = null;
			level3BgaImage = null;
			gameOverImage = null;
			endImage = null;
		}

		/**
		 * Draws one string per row, stepY pixels apart starting at y, in textPainter's small font.
		 */
		public void drawTextBlock(Graphics g, String[] strings, int x, int y, int stepY)
		{
			for(int line = 0; line < strings.length; line ++)
				midlet.textPainter.drawSmallText(g, strings[line], x, y + line * stepY, Graphics.TOP | Graphics.LEFT);
		}

		/**
		 * Draws items 16 pixels apart. The item at menuSelect gets selectedButtonImage and pink
		 * text, and the others get buttonImage and green text.
		 */
		public void drawMenu(Graphics g, String[] menuItems, int menuSelect, int topMargin)
		{
			// With topMargin 14 the six main items sit at y 14, 30, up to 94. Each label starts 4
			// pixels below the top of its button.
			for(int item = 0; item < menuItems.length; item ++)
				if(item == menuSelect)
				{
					g.drawImage(selectedButtonImage, 64, topMargin + item * 16, Graphics.TOP | Graphics.HCENTER);
					midlet.textPainter.drawText(g, menuItems[item], 64, topMargin + item * 16 + 4, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				}
				else
				{
					g.drawImage(buttonImage, 64, topMargin + item * 16, Graphics.TOP | Graphics.HCENTER);
					midlet.textPainter.drawText(g, menuItems[item], 64, topMargin + item * 16 + 4, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
				}
		}

		/**
		 * Paint doubles as the menu's state machine. The splash, state 10 with a pending resume,
		 * and states 15, 26 and 30 to 33 act when drawn. Their effect comes on a repaint, which
		 * the 60 ms tick requests while taskId is 0.
		 */
		public void paint(Graphics g)
		{

			// Every state starts from a light-blue 128 by 128 fill. All coordinates in this canvas
			// are fixed for that area.
			g.setColor(181, 235, 255);
			g.fillRect(0, 0, 128, 128);

			switch(screenState)
			{
			case 0:
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, 128, 128);
				// The bar grows 5 pixels per paint, so after 14 paints it reaches exactly 70 and
				// the test below moves on. A step that does not divide 70 would never match the
				// equality test.
				progress += 5;
				g.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);

				g.setColor(255, 0, 0);
				g.fillRect(28, 110, 70, 8);
				g.setColor(0, 0, 0);
				g.fillRect(28, 110, progress, 8);

				if(progress == 70)
				{
					screenState = 1;
					progress = 0;
				}
				break;

			// Stays on the intro image until the select key, when selectItem opens the main menu.
			case 1:
				g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;

			case 2:
				drawMenu(g, mainMenuItems, menuIndex, 14);
				break;

			case 3:
				drawMenu(g, pauseMenuItems, menuIndex, 14);
				break;

			case 10:
				// menuRequested is still set when the game was left with the star key. Reaching
				// state 10 then resumes the running level without startLevel; this happens through
				// pause item Continue Game or through main item 0 relabelled Continue Game.
				// Otherwise the story text shows, and select moves on to jumper choice.
				if(midlet.gameCanvas.menuRequested)
				{
					// Menu images go before the game images load, so both sets are never held at
					// once.
					unloadImages();
					midlet.gameCanvas.loadImages();
					midlet.gameCanvas.paused = false;
					// Routing ticks to the game before setCurrent means the next tick already runs
					// updateGame.
					midlet.tickTask.taskId = 1;
					midlet.gameCanvas.menuRequested = false;
					midlet.display.setCurrent(midlet.gameCanvas);
				}
				else
					drawTextBlock(g, storyText, 64, 6, 8);
				break;

			case 11:
				drawTextBlock(g, instructionsText, 64, 6, 8);
				break;

			case 12:
			{
				// Row 0 is a header and rows 1 to 5 come from the first five stored entries, so
				// the table needs at least five names and scores.
				String[] rankings = {"Top5", "1", "2", "3", "4", "5"};
				String[] names = {"Name", midlet.highScoreTable.names[0],
						midlet.highScoreTable.names[1],
						midlet.highScoreTable.names[2],
						midlet.highScoreTable.names[3],
						midlet.highScoreTable.names[4]
				};
				String[] scores = {"Score", "" + midlet.highScoreTable.scores[0],
						"" + midlet.highScoreTable.scores[1],
						"" + midlet.highScoreTable.scores[2],
						"" + midlet.highScoreTable.scores[3],
						"" + midlet.highScoreTable.scores[4]
				};

				// Rows are 16 pixels apart from y 25, each underlined 10 pixels below its top, in
				// three centred columns at x 30, 60 and 96.
				for(int row = 0; row < names.length; row ++)
				{
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.setColor(0, 0, 0);
					g.drawString(rankings[row], 30, 25 + row * 16, Graphics.TOP | Graphics.HCENTER);
					g.drawString(names[row], 60, 25 + row * 16, Graphics.TOP | Graphics.HCENTER);
					g.drawString(scores[row], 96, 25 + row * 16, Graphics.TOP | Graphics.HCENTER);
					g.drawLine(10, 35 + row * 16, 118, 35 + row * 16);
				}
			}
			break;

			case 13:
				// Help shown before the global scorecard is fetched. keyPressed's default branch
				// handles star for Continue and pound for Back, matching the left and right
				// labels.
				drawTextBlock(g, scorecardHelpText, 64, 40, 10);
				midlet.textPainter.drawSmallText(g, "Back", 110, 120, Graphics.TOP | Graphics.LEFT);
				midlet.textPainter.drawSmallText(g, "Continue", 30, 120, Graphics.TOP | Graphics.LEFT);
				break;

			case 14:
				drawTextBlock(g, aboutText, 64, 15, 8);
				break;

			// Drawing this state ends the MIDlet. It is reached from main menu item 5 and from the
			// pause menu's Exit, state 33.
			case 15:
				// destroyApp cancels the timer before notifyDestroyed tells the platform the
				// MIDlet has ended.
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
				break;

			case 20:  // select player
				// Four portraits sit in a 2 by 2 grid at 62-pixel steps. The arrow is drawn 2
				// pixels up and left of the chosen portrait's corner.
				g.drawImage(player1Image, 3, 3, Graphics.TOP | Graphics.LEFT);
				g.drawImage(player2Image, 65, 3, Graphics.TOP | Graphics.LEFT);
				g.drawImage(player3Image, 3, 65, Graphics.TOP | Graphics.LEFT);
				g.drawImage(player4Image, 65, 65, Graphics.TOP | Graphics.LEFT);
				switch(arrowIndex)
				{
				case 0 :
					g.drawImage( arrowImage, 1 , 1, Graphics.TOP| Graphics.LEFT);
					break;
				case 1 :
					g.drawImage( arrowImage, 63 ,1, Graphics.TOP| Graphics.LEFT);
					break;

				case 2 :
					g.drawImage( arrowImage, 1 ,63, Graphics.TOP| Graphics.LEFT);
					break;
				case 3 :
					g.drawImage( arrowImage, 63 ,63, Graphics.TOP| Graphics.LEFT);
					break;


				}



				break;

			case 21:  // game over
				// earnings is the run's money after any spending in the shop, drawn as text.
				g.drawImage(gameOverImage, 64, 5, Graphics.TOP | Graphics.HCENTER);
				midlet.textPainter.drawText(g, "your lifetime", 64, 80, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				midlet.textPainter.drawText(g, "eamings were", 64, 90, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				midlet.textPainter.drawText(g, "" + midlet.gameCanvas.earnings, 64, 100, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				break;

			case 22:  // level up
				// Shown after updateGame raises selectedLevel. Select moves to the intro of the
				// new level.
				g.drawImage(levelUpImage, 64,40, Graphics.TOP | Graphics.HCENTER);
				break;

			case 23:  // end
				// Reached after level 3 is won. Select leads to the submit question, as game over
				// does.
				g.drawImage(endImage, 64, 5, Graphics.TOP | Graphics.HCENTER);
				midlet.textPainter.drawText(g, "your lifetime", 64, 90, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				midlet.textPainter.drawText(g, "eamings were", 64, 100, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				midlet.textPainter.drawText(g, "" + midlet.gameCanvas.earnings, 64, 110, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				break;

			case 24:  // ask submit score
			{
				// Star answers Yes and pound answers No; keyPressed's default branch handles both.
				drawTextBlock(g, submitHelpText, 64, 40, 10);
				midlet.textPainter.drawSmallText(g, "No", 110, 120, Graphics.TOP | Graphics.LEFT);
				midlet.textPainter.drawSmallText(g, "Yes", 30, 120, Graphics.TOP | Graphics.LEFT);
			}
			break;

			case 25: {
				// Shows the background and title of the level that state 26 is about to start.
				switch (selectedLevel) {
				case 0 : g.drawImage (level1BgImage, 64, 0 , Graphics.TOP |Graphics.HCENTER);
				g.drawImage(level1Image, 64, 40, Graphics.TOP | Graphics.HCENTER);
				break;

				case 1: g.drawImage (level2BgImage, 64, 0 , Graphics.TOP |Graphics.HCENTER);
				g.drawImage(level2Image, 64, 40, Graphics.TOP | Graphics.HCENTER);
				break;

				case 2: g.drawImage (level3BgImage, 64, 0 , Graphics.TOP |Graphics.HCENTER);
				g.drawImage(level3Image, 64, 40, Graphics.TOP | Graphics.HCENTER);
				break;

				case 3: g.drawImage (level4BgImage, 64, 0 , Graphics.TOP |Graphics.HCENTER);
				g.drawImage(level4Image, 64, 40, Graphics.TOP | Graphics.HCENTER);
				break;



				}
			}

			break;

			case 26 : 
			{


				// Starts a new level. Game images for the current selectedLevel load before
				// startLevel resets the jumpers and sets difficulty, and ticks move to the game
				// before the screen switches.
				unloadImages();
				midlet.gameCanvas.loadImages();
				midlet.gameCanvas.paused = false;
				// startLevel also clears the per-level jumper scores, which a resume through state
				// 10 keeps.
				midlet.gameCanvas.startLevel();
				midlet.gameCanvas.menuRequested = false;
				midlet.tickTask.taskId = 1;
				midlet.display.setCurrent(midlet.gameCanvas);


			}


			break;

			case 30:
				// Continue Game: state 10 finds menuRequested still set and resumes the game.
				screenState = 10;
				break;

			case 31:
				// New Game: clearing the flag makes state 10 show the story and lead through
				// jumper choice to a fresh startLevel.
				midlet.gameCanvas.menuRequested = false;
				screenState = 10;
				break;

			case 32:
				// Main menu: menuRequested stays set, so main item 0, now labelled Continue Game,
				// still resumes the level.
				menuIndex = 0;
				screenState = 2;
				break;

			case 33:
				// Exit: state 15 ends the MIDlet on its next paint.
				screenState = 15;
				break;

			// The letter strip shows 11 letters. Up to k all start at a. Beyond k the window
			// shifts so the selected letter is in the last slot, for example letterIndex 15
			// shows f to p with p highlighted.
			case 60: // Country selection
			{
				midlet.textPainter.drawText(g, "your country", 64, 5, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
				midlet.textPainter.drawText(g,"{", 5, 17, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
				midlet.textPainter.drawText(g,"}", 124, 17, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
				for(int slot = 0; slot < 11; slot ++)
				{
					// At z, letterIndex 25, the offset is 15 and the last slot reads alphabet[25],
					// so the window never runs past the end.
					if (letterIndex < 11)
						if (slot == letterIndex)
							midlet.textPainter.drawText(g, alphabet[slot], 13+(slot*10), 17, Graphics.TOP| Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
						else
							midlet.textPainter.drawText(g, alphabet[slot], 13+(slot*10), 17, Graphics.TOP| Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
					else
						if (slot == 10)
							midlet.textPainter.drawText(g, alphabet[slot + (letterIndex-10)], 13+(slot*10), 17, Graphics.TOP| Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
						else
							midlet.textPainter.drawText(g, alphabet[slot + (letterIndex-10)], 13+(slot*10), 17, Graphics.TOP| Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
				}
				// Rows of five or fewer entries are drawn whole, 10 pixels apart from y 37.
				// Because countryIndex wraps within the row and is reset on each letter change, it
				// always points inside them.
				if (countries[letterIndex].length <=5)
				{
					for (int line = 0;line < countries[letterIndex].length; line ++)
					{
						if (line == countryIndex)
							midlet.textPainter.drawText(g, countries[letterIndex][line], 64, 37+line*10, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
						else
							midlet.textPainter.drawText(g, countries[letterIndex][line], 64, 37+line*10, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
					}
				}
				else
				{
					// Longer rows show five entries. Up to index 4 the first five show; beyond
					// that the window slides so the selection sits in the bottom row. For the s
					// row of 12 entries at countryIndex 11 it shows entries 7 to 11, Sri Lanka to
					// other.
					for (int line = 0;line < 5; line ++)
					{
						if (countryIndex < 5)
							if (line == countryIndex)
								midlet.textPainter.drawText(g, countries[letterIndex][line], 64, 37+line*10, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
							else
								midlet.textPainter.drawText(g, countries[letterIndex][line], 64, 37+line*10, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
						else
							if (line == 4)
								midlet.textPainter.drawText(g, countries[letterIndex][line + (countryIndex-4)], 64, 37+line*10, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
							else
								midlet.textPainter.drawText(g, countries[letterIndex][line + (countryIndex-4)], 64, 37+line*10, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.GREEN_FONT_IMAGE);
					}

					// scroll markers for lists longer than five entries
					midlet.textPainter.drawSmallText(g, "{", 64, 30, Graphics.TOP | Graphics.LEFT);
					midlet.textPainter.drawSmallText(g, "}", 64, 85, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
			}
		}

		/**
		 * Each arm pairs a negative raw key code with a number key: -1 with 2 for up, -2 with 8
		 * for down, -3 with 4 for left, -4 with 6 for right, -5 with 5 for select. Any exception
		 * is swallowed here, so a failing handler stops at that point without notice.
		 */
		public void keyPressed(int keyCode)
		{

			try {

				switch(keyCode)
				{

				// Up wraps around. At menuIndex 0 the main menu goes to 0 - 1 + 6 = 5, Exit.
				case -1: case Canvas.KEY_NUM2: if(screenState == 2)
				{
					menuIndex --;

					if(menuIndex < 0)
						menuIndex += ((mainMenuItems.length));
				}
				else if(screenState == 3)
				{
					menuIndex --;

					if(menuIndex < 0)
						menuIndex += (pauseMenuItems.length);
				}


				// In the jumper grid, up only moves from the bottom row to the top row; the top
				// row stays put.
				if (screenState == 20)
				if (arrowIndex == 2)
					arrowIndex = 0;
				else if (arrowIndex == 3)
					arrowIndex = 1;

				if (screenState == 60)
				{
					countryIndex--;
					// Wraps to the last entry, which is "other" in every row.
					if (countryIndex < 0)
						countryIndex += countries[letterIndex].length;
				}

				break;

				// Down wraps to 0 after the last item.
				case -2: case Canvas.KEY_NUM8: if(screenState == 2)
					menuIndex = menuIndex >= (mainMenuItems.length - 1) ? 0 : menuIndex + 1;
				else if(screenState == 3)
					menuIndex = menuIndex >= (pauseMenuItems.length - 1) ? 0 : menuIndex + 1;

				// In the grid, down only moves the top row to the bottom row.
				if (screenState == 20)
					if (arrowIndex == 0)
						arrowIndex = 2;
					else if (arrowIndex==1)
						arrowIndex =3;

				if (screenState == 60)
				{
					countryIndex = countryIndex >= (countries[letterIndex].length - 1) ? 0 : countryIndex + 1;

				}


				break;

				// In the grid, right only moves the left column to the right column.
				case Canvas.KEY_NUM6: case - 4 : if (screenState ==20)
					if (arrowIndex == 0)
						arrowIndex =1;
					else if (arrowIndex == 2)
						arrowIndex = 3;

				// On the country screen, right moves to the next letter and wraps z to a.
				// countryIndex must be reset because the new row can be shorter; d has only two
				// entries.
				if (screenState == 60)
				{
					if(letterIndex >= 25)
					{
						letterIndex = 0;
					}
					else
						letterIndex ++;

					// select the first country of the new letter
					countryIndex = 0;
				}

				break;

				// In the grid, left only moves the right column to the left column.
				case Canvas.KEY_NUM4: case -3 : if (screenState ==20)
					if (arrowIndex == 1)
						arrowIndex =0;
					else if (arrowIndex == 3)
						arrowIndex = 2;

				if (screenState == 60)
				{
					// On the country screen, left wraps a to z. countryIndex is reset for the same
					// reason as with right.
					if (letterIndex <= 0)
					{
						letterIndex = 25;
					}
					else
						letterIndex --;

					countryIndex = 0;
				}

				break;

				case Canvas.KEY_NUM5:case - 5:
					// Number 5 and the fire code both act as select.
					selectItem();
					break;                                    



				default:
					// Star and pound depend on screenState. On 13 they continue to or leave the
					// scorecard, on 24 they answer the submit question, and elsewhere star acts as
					// select. The 13 and 24 tests come first, so star there does not also call
					// selectItem.
					if(keyCode == Canvas.KEY_STAR && screenState == 13)
					{
						try
						{
							// loadTicks 1 starts the ScorecardForm countdown, and taskId 2 routes
							// ticks to it. The form shows a wait message on its first tick and
							// fetches on tick 10.
							midlet.scorecardForm.loadTicks = 1;
							midlet.tickTask.taskId = 2;
							midlet.display.setCurrent(midlet.scorecardForm);
						}
						catch(Exception exception) {}
					}
					else if(keyCode == Canvas.KEY_POUND && screenState == 13)
						screenState = 2;
					else if(keyCode == Canvas.KEY_STAR && screenState == 24)
					{
						// Yes: the name form opens with submitReady set, so once a country is
						// chosen the score is both saved and sent online.
						midlet.submitForm.submitReady = true;
						midlet.display.setCurrent(midlet.submitForm);
					}
					else if(keyCode == Canvas.KEY_POUND && screenState == 24)
					{
						// No: if none of the five stored scores is below this run's earnings,
						// there is nothing to record and the main menu returns. Otherwise the name
						// form opens with submitReady cleared, so the entry is only saved locally.
						if(midlet.highScoreTable.scores[0] >= midlet.gameCanvas.earnings && midlet.highScoreTable.scores[1] >= midlet.gameCanvas.earnings && midlet.highScoreTable.scores[2] >= midlet.gameCanvas.earnings && midlet.highScoreTable.scores[3] >= midlet.gameCanvas.earnings && midlet.highScoreTable.scores[4] >= midlet.gameCanvas.earnings)
							screenState = 2;
						else
						{
							midlet.submitForm.submitReady = false;
							midlet.display.setCurrent(midlet.submitForm);
						}
					}
					else if(keyCode == Canvas.KEY_STAR) 
						selectItem();

				}
			}
			catch(Exception exception){}
		}

		/**
		 * Handles the select key. Most states just move to the next screen code, while states 20
		 * and 60 also set up game or score data.
		 */
		void selectItem()
		{

			switch(screenState)
			{
			case 1: screenState = 2; break;
			// Main menu items 0 to 5 become states 10 to 15.
			case 2: screenState = menuIndex + 10; break;
			// Pause menu items 0 to 3 become states 30 to 33.
			case 3:  screenState = menuIndex + 30; break;
			// From the story screen to jumper choice.
			case 10:   menuIndex = 0; screenState = 20; break;
			case 11: screenState = 2; break;
			case 12: screenState = 2; break;
			case 14: screenState = 2; break;
			// New run: full energy, no earnings, level 0, shop hidden, and the chosen grid cell
			// becomes the player's lane.
			case 20:   midlet.gameCanvas.energy = 100; midlet.gameCanvas.earnings = 0; midlet.menuScreen.selectedLevel =0;midlet.gameCanvas.showShop = false; midlet.gameCanvas.selectedLane= arrowIndex; screenState=25; break ;
			// Game over and the end screen both lead to the submit question.
			case 21: screenState = 24; break;
			// Level up leads to the intro of the raised level.
			case 22: screenState = 25; break;
			case 23: screenState = 24; break;
			// The level intro leads to state 26, which starts the level on its next paint.
			case 25 : screenState = 26; break;
			case 60: // country chosen: store the entry and optionally submit it
			{ 
				// The chosen entry becomes the country. insertScore then puts earnings and
				// playerName, both fixed by the name form's OK, into the local table. After that
				// the packed name::email::country:: string is stored with saveRecord.
				midlet.submitForm.country = countries[letterIndex][countryIndex];
				midlet.submitForm.insertScore();
				midlet.highScoreTable.packedEntries = midlet.submitForm.playerName + "::" + midlet.submitForm.email + "::" + midlet.submitForm.country + "::";
				midlet.highScoreTable.saveRecord();
				// With submitReady, ticks move to ScoreSubmitForm, whose prepare shows a summary
				// and waits for OK; nothing is sent yet.
				if(midlet.submitForm.submitReady)
				{
					midlet.tickTask.taskId = 3;
					midlet.scoreSubmitForm.prepare(midlet.submitForm.points, midlet.submitForm.playerName);
					midlet.display.setCurrent(midlet.scoreSubmitForm);
				}
				else
					screenState = 2;
			}
			break;
			default: break;
			}
		}

		/**
		 * Lets TickTask ask for a repaint.
		 */
		void requestRepaint()
		{
			repaint();
		}
	}

	/**
	 * Runs one race level for four jumpers in lanes 0 to 3, the player's lane being selectedLane.
	 * updateGame, called each tick, drives the start countdown, the opponents' random jumps, each
	 * lane's state through updateJumper, and the ranking. keyPressed lets the player jump, open
	 * the canopy, shop and pause. paint draws everything with world y shifted by scrollY.
	 */
	static class GameCanvas extends Canvas
	{
		/**
		 * Camera offset subtracted from every world y when drawing. Once the followed jumper
		 * passes y 550 it is fixed at 490, so the ground near world y 590 sits 100 pixels from the
		 * top.
		 */
		int scrollY;
		/**
		 * Health from 0 to 100. The bar shows energy / 3 pixels, 33 at full.
		 */
		int energy;

		// jumper chosen on the start screen
		int selectedLane;

		/**
		 * Distance the player has fallen with the canopy opening or open. A landing with less than
		 * 140 costs 140 minus this in energy, so 93 costs 47, and 140 or more costs nothing.
		 */
		int fallDistance;
		/**
		 * Ticks counted before the start signal, then up to 10 after it for the start3 sign.
		 */
		int stateTimer;
		/**
		 * Opponents open their canopy when their y lies strictly between landingLine and
		 * landingLine + 10.
		 */
		int landingLine;
		/**
		 * Per-level odds divisors set in startLevel. A larger startChance delays the start signal
		 * and a larger jumpChance delays the opponents' jumps.
		 */
		int startChance;
		int jumpChance;
		int phase;                      // the ranking screen shows at 20
		/**
		 * Finished rounds in this level, 0 to 2.
		 */
		int roundCount;
		/**
		 * Lane of the first opponent to jump this round, or -1. While the player waits in state 6,
		 * the camera follows it.
		 */
		int activeIndex;
		/**
		 * Bird position in world coordinates. It sweeps right from x -80 while launched is set.
		 */
		int birdX;
		int birdY;
		/**
		 * Bird animation frame, cycling from 0 to 19.
		 */
		int frame;
		/**
		 * Bird pixels per tick, chosen from the player's lane in startLevel.
		 */
		int speed;
		/**
		 * Run money. Places 1 to 3 pay 100, 50 and 25, and each shop health purchase costs 50. It
		 * carries over between levels.
		 */
		int earnings;
		/**
		 * World x per lane. World y 590 is the ground.
		 */
		int[] jumperX;
		int[] jumperY;
		/**
		 * Per lane: 0 on the ledge, 1 free fall, 2 canopy opening, 3 canopy open and slowing, 4
		 * crashed, 5 landed, 6 jumped before the start signal.
		 */
		int[] jumperState;
		/**
		 * Fall in pixels per tick: 10 at the start, dropping to 5 under the canopy.
		 */
		int[] jumperSpeed;
		/**
		 * Ticks spent in the current state, reset at each state change.
		 */
		int[] jumperTimer;
		/**
		 * Place 0 to 3 holds the lane that took it, or -1 while free.
		 */
		int[] rankSlots;
		/**
		 * Points per lane summed over the level's rounds: 10, 7, 4 and 1 for places 1 to 4.
		 */
		int[] jumperScores;
		/**
		 * Lanes sorted by jumperScores, highest first. The ranking screen and the level-win test
		 * read it.
		 */
		int[] rankOrder;

		/**
		 * True while the early-jump bird sequence runs. It stops the camera from scrolling until
		 * an opponent jumps.
		 */
		boolean launched;
		boolean raceStarted;
		/**
		 * Set once all four places are filled. updateGame then counts phase up to the ranking.
		 */
		boolean finished;
		/**
		 * Set when the player leads after the third round. The next tick leaves for the level-up
		 * or end screen.
		 */
		boolean nextLevel;
		/**
		 * Set after the crash animation. The next tick leaves for the game-over screen.
		 */
		boolean gameOver;
		/**
		 * While true, the race is frozen and the shop shows; select clears it.
		 */
		boolean showShop;
		/**
		 * Stops updateGame from changing state. It is also set whenever the game hands over to the
		 * menu.
		 */
		boolean paused;
		/**
		 * Set when the star key leaves for the pause menu. Menu state 10 reads it to resume
		 * instead of restarting.
		 */
		boolean menuRequested;

		Image start1Image;
		Image start2Image;
		Image start3Image;
		Image man1Frame1Image;
		Image man1Frame2Image;
		Image man1Frame3Image;
		Image man1Frame4Image;
		Image ballute1Frame1Image;
		Image ballute1Frame2Image;
		Image man2Frame1Image;
		Image man2Frame2Image;
		Image man2Frame3Image;
		Image man2Frame4Image;
		Image man3Frame1Image;
		Image man3Frame2Image;
		Image man3Frame3Image;
		Image man3Frame4Image;
		Image man4Frame1Image;
		Image man4Frame2Image;
		Image man4Frame3Image;
		Image man4Frame4Image;
		Image ballouteImage;
		Image ballouteBigImage;
		Image gameBg1Image; 
		Image blood1Image;
		Image blood2Image;
		Image rightWall1Image;
		Image leftWall1Image;
		Image spareImage6;
		Image terraBgImage;
		Image spareImage5;
		Image spareImage2;
		Image spareImage3;
		Image spareImage4;
		Image bgFool1Image;
		Image bgFool2Image;
		Image bgFool3Image;
		Image bgFool4Image;
		Image spareBgImage;
		Image bird1Image;
		Image bird2Image;
		Image bird3Image;
		Image gameBg2Image;
		Image wall2Image;
		Image gameBg3Image;
		Image rock1Image;
		Image rock2Image;
		Image wall4Image;
		Image gameBg4Image;
		Image spareImage1;
		Image treeImage;
		Image backgroundImage;
		Image lifeUpImage;
		Image goldImage;
		Image healthImage;
		Image rank1Image;
		Image rank2Image;
		Image rank3Image;
		Image rank4Image;
		Image amountImage;
		Image man1Image;
		Image man2Image;
		Image man3Image;
		Image man4Image;
		Image arrowLeftImage;
		Image medicareImage;
		
		// random source for the race start and the other jumpers
		Random random;

		private final BaseJumpingSE1 midlet;

		GameCanvas(BaseJumpingSE1 base)
		{
			midlet = base;
			random = new Random();
		}

		/**
		 * Loads the shared race images plus the scenery of the current selectedLevel, so
		 * selectedLevel must be final before this runs. unloadImages frees the same level's
		 * scenery, so it has to run before selectedLevel changes. A failed load silently stops the
		 * rest.
		 */
		public void loadImages()
		{
			try
			{		
				lifeUpImage =  Image.createImage("/lifeUp.png");
				backgroundImage = Image.createImage("/bg.png");
				medicareImage = Image.createImage("/medicare.png");
				arrowLeftImage = Image.createImage("/arrow_l.png");
				man1Image =  Image.createImage("/man1.png");
				man2Image =  Image.createImage("/man2.png");
				man3Image =  Image.createImage("/man3.png");
				man4Image =  Image.createImage("/man4.png");
				man1Frame1Image = Image.createImage("/man1_1.png");
				man1Frame2Image = Image.createImage("/man1_2.png");
				man1Frame3Image = Image.createImage("/man1_3.png");
				man1Frame4Image = Image.createImage("/man1_4.png");
				ballute1Frame1Image = Image.createImage("/Ballute1_1.png");
				ballute1Frame2Image = Image.createImage("/Ballute1_2.png");
				man2Frame1Image = Image.createImage("/man2_1.png");
				man2Frame2Image = Image.createImage("/man2_2.png");
				man2Frame3Image = Image.createImage("/man2_3.png");
				man2Frame4Image = Image.createImage("/man2_4.png");
				man3Frame1Image = Image.createImage("/man3_1.png");
				man3Frame2Image = Image.createImage("/man3_2.png");
				man3Frame3Image = Image.createImage("/man3_3.png");
				man3Frame4Image = Image.createImage("/man3_4.png");
				man4Frame1Image = Image.createImage("/man4_1.png");
				man4Frame2Image = Image.createImage("/man4_2.png");
				man4Frame3Image = Image.createImage("/man4_3.png");
				man4Frame4Image = Image.createImage("/man4_4.png");
				ballouteBigImage = Image.createImage("/BalluteBig.png");
				ballouteImage = Image.createImage("/Ballute.png");
				blood1Image = Image.createImage("/blood1.png");
				blood2Image = Image.createImage("/blood2.png");
				start1Image = Image.createImage("/start1.png");
				start2Image = Image.createImage("/start2.png");
				start3Image = Image.createImage("/start3.png");
				amountImage = Image.createImage("/amount.png");
				
				// scenery of the current level
				switch(midlet.menuScreen.selectedLevel)
				{
				case 0 :
					gameBg1Image = Image.createImage("/gamgBg1.png");
					rightWall1Image = Image.createImage("/rWall1.png");
					leftWall1Image = Image.createImage("/lWall1.png");
					bgFool1Image = Image.createImage("/bgFool1.png");
					break;

				case 1: 
					gameBg2Image = Image.createImage("/gamgBg2.png");
					wall2Image = Image.createImage("/wall2.png");
					bgFool1Image = Image.createImage("/bgFool1.png");
					break;

				case 2 :
					gameBg3Image = Image.createImage("/gamgBg3.png");
					bgFool3Image = Image.createImage("/bgFool3.png");
					bgFool4Image = Image.createImage("/bgFool4.png");

					break;

				case 3 : 
					rock1Image = Image.createImage("/rock1.png");
					rock2Image = Image.createImage("/rock2.png");
					treeImage = Image.createImage("/tree.png");
					wall4Image = Image.createImage("/wall4.png");
					gameBg4Image =  Image.createImage("/gamgBg4.png");
					break;

				}
				
				terraBgImage = Image.createImage("/bgTerra2.png");
				bird1Image=  Image.createImage("/bird1.png");
				bird2Image=  Image.createImage("/bird2.png");
				bird3Image=  Image.createImage("/bird3.png");
				goldImage =  Image.createImage("/gold.png");
				healthImage =  Image.createImage("/health.png");
				rank1Image =  Image.createImage("/rank1.png");
				rank2Image =  Image.createImage("/rank2.png");
				rank3Image =  Image.createImage("/rank3.png");
				rank4Image =  Image.createImage("/rank4.png");
				
			}
			catch(Exception exception) {}
		}

		public void unloadImages()
		{
			
			lifeUpImage = null;
			backgroundImage = null;
			medicareImage = null;
			arrowLeftImage = null;
			man1Image =  null;
			man2Image =  null;
			man3Image =  null;
			man4Image =  null;
			man1Frame1Image = null;
			man1Frame2Image = null;
			man1Frame3Image = null;
			man1Frame4Image = null;
			ballute1Frame1Image = null;
			ballute1Frame2Image = null;
			man2Frame1Image = null;
			man2Frame2Image = null;
			man2Frame3Image = null;
			man2Frame4Image = null;
			man3Frame1Image = null;
			man3Frame2Image = null;
			man3Frame3Image = null;
			man3Frame4Image = null;
			man4Frame1Image = null;
			man4Frame2Image = null;
			man4Frame3Image = null;
			man4Frame4Image = null;
			ballouteBigImage = null;
			ballouteImage = null;
			blood1Image = null;
			blood2Image = null;
			start1Image = null;
			start2Image = null;
			start3Image = null;
			amountImage = null;

			switch(midlet.menuScreen.selectedLevel)
			{
			case 0 : gameBg1Image = null;
			rightWall1Image = null;
			leftWall1Image = null;
			bgFool1Image = null;
			break;

			case 1: gameBg2Image = null;
			wall2Image = null;
			bgFool1Image = null;
			break;

			case 2 : 
				gameBg3Image = null;
				bgFool3Image = null;
				bgFool4Image = null;

				break;
			case 3 : 
				rock1Image = null;
				rock2Image = null;
				treeImage = null;
				wall4Image = null;
				gameBg4Image = null;
				break;


			}
			
			terraBgImage = null;
			bird1Image = null;
			bird2Image =  null;
			bird3Image = null;
			goldImage =  null;
			healthImage =  null;
			rank1Image =  null;
			rank2Image = null;
			rank3Image =  null;
			rank4Image =  null;
			
		}

		/**
		 * Resets one round: ledge positions, states, speed 10, empty places, unsorted order,
		 * camera and bird. jumperScores, roundCount, energy, earnings and showShop survive, so
		 * rounds add up within a level.
		 */
		public void resetLevel()
		{
			jumperY = new int[] {24, 24, 24, 26};
			jumperX = new int[] {18, 45, 75, 107};
			jumperState = new int[] {0, 0, 0, 0};
			jumperTimer = new int[] {0, 0, 0, 0};
			jumperSpeed = new int[] {10, 10, 10, 10};
			rankSlots = new int[] {-1, -1, -1, -1};
			rankOrder = new int[] { 0, 1, 2, 3};

			scrollY = 0;
			fallDistance = 0;
			stateTimer = 0;

			launched = false;
			raceStarted = false;
			finished = false;
			nextLevel = false;
			gameOver = false;

			phase = 0;
			activeIndex = -1;

			// The bird starts off-screen to the left at world y 90.
			birdX = -80;
			birdY = 90; 
			frame = 0;
		}

		/**
		 * Starts a level: a fresh round, zeroed jumper scores, difficulty from selectedLevel and
		 * bird speed from the player's lane. Values outside 0 to 3 leave the previous difficulty
		 * and speed in place.
		 */
		public void startLevel()
		{
			resetLevel();
			
			jumperScores = new int[] {0, 0, 0, 0};

			// per-level landing line and random chances
			switch(midlet.menuScreen.selectedLevel)
			{
			// Higher levels push the opponents' opening point deeper, delay the start signal and
			// make opponents jump sooner. On level 0 the start comes at about 1 in 6 per tick, and
			// each waiting opponent jumps at about 1 in 12.
			case 0: landingLine = 420; startChance = 6; jumpChance = 12; break;
			case 1:  landingLine = 440; startChance = 7; jumpChance = 10; break;
			case 2: landingLine = 460; startChance = 8; jumpChance = 8; break;
			case 3: landingLine = 480; startChance = 9; jumpChance = 6; break;
			}

			// roundCount counts finished rounds. The ranking screen settles the level after the
			// third.
			roundCount = 0;
			
			// bird drift speed, set by the chosen jumper
			switch(selectedLane)
			{
			case 0: speed = 13; break;
			case 1: speed = 16; break;
			case 2: speed = 20; break;
			case 3: speed = 24; break;
			}
		}

		/**
		 * Draws by priority: the pause box, then the ranking at phase 20, then the shop, then the
		 * race scene.
		 */
		public void paint(Graphics g)
		{

			// Only a grey box is drawn, over whatever the canvas already shows.
			if(paused)
			{
				g.setColor(158, 158, 158);
				g.fillRect(5, 48, 118, 20);
				midlet.textPainter.drawText(g, "pause", 64,52, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
			}
			else
			{
				if(phase == 20) // ranking
				{

					g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

					for (int place = 0; place < 4; place ++) // four times, one for each player
					{
						// With rankOrder {2, 0, 3, 1}, lane 2 is drawn in the top row at y 5 and
						// lane 1 in the bottom row at y 95, each with its total score at x 90.
						switch (rankOrder[place])
						{
						// The if covers only the arrow line. The arrow marks the player's lane,
						// while the image and score are drawn for every lane.
						case 0 : if (selectedLane == 0)
							g.drawImage( arrowLeftImage, 10, 8 + place * 30, Graphics.TOP | Graphics.LEFT);
							g.drawImage(man1Image, 25,5 +place*30, Graphics.TOP | Graphics.LEFT);

							midlet.textPainter.drawText(g, ""+jumperScores[0], 90,10 +(place*30), Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
							break;
						case 1 : if (selectedLane == 1)
							g.drawImage(arrowLeftImage,10,8 + (place)*30, Graphics.TOP | Graphics.LEFT);
							g.drawImage(man2Image, 25,5 +place*30, Graphics.TOP | Graphics.LEFT);

							midlet.textPainter.drawText(g, ""+jumperScores[1], 90,10 + (place*30), Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
							break;
						case 2 : if (selectedLane == 2)
							g.drawImage(arrowLeftImage,10, 8 + (place)*30, Graphics.TOP | Graphics.LEFT);
							g.drawImage(man3Image, 25,5+ place*30, Graphics.TOP | Graphics.LEFT);

							midlet.textPainter.drawText(g, ""+jumperScores[2], 90,10+(place*30), Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
							break;                  
						case 3 : if (selectedLane == 3)
							g.drawImage(arrowLeftImage,10,8+ (place*30), Graphics.TOP | Graphics.LEFT);
							g.drawImage(man4Image, 25,5+ place*30, Graphics.TOP | Graphics.LEFT);
							midlet.textPainter.drawText(g, ""+jumperScores[3], 90, 10 + (place*30), Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
							break;
						}
					}
				}
				else if(showShop)
				{

					// Shop screen: select leaves it and key 0 buys health. The same status bar as
					// the race is drawn on top.
					g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(medicareImage, 64, 70, Graphics.TOP |Graphics.HCENTER); 
					g.drawImage(lifeUpImage, 64, 20, Graphics.TOP | Graphics.HCENTER);

					g.setColor(255, 0, 0);
					// Integer division gives the width: energy 100 gives 33, filling the 33-pixel
					// frame, and 50 gives 16.
					g.fillRect(24, 10, energy / 3, 7);
					g.setColor(255, 255, 255);
					g.drawRect(24, 10, 33, 7);
					g.drawImage(healthImage, 13,5, Graphics.TOP | Graphics.LEFT);
					g.drawImage(goldImage, 70, 3, Graphics.TOP | Graphics.LEFT);
					g.drawImage(amountImage, 85, 5, Graphics.TOP | Graphics.LEFT);
					midlet.textPainter.drawText(g, ""+earnings, 115, 10, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);
				}
				else
				{
					// Each scenery layer is drawn at its world y minus scrollY. The ground strip
					// sits at world y 606 or 607, so at a scroll of 490 it shows at about 116.
					g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					
					// levels
					switch(midlet.menuScreen.selectedLevel)
					{

					case 0 :
						g.drawImage( bgFool1Image, 0, 560 -scrollY, Graphics.TOP | Graphics.LEFT);
						g.drawImage(gameBg1Image, 0, 0 - scrollY, Graphics.TOP | Graphics.LEFT);
						// 17 wall tiles 29 pixels high cover world y 128 to 621 on both sides.
						for (int tile = 0; tile < 17 ; tile ++)
						{									
							g.drawImage (leftWall1Image, 0, 128 +  tile * 29 - scrollY, Graphics.TOP | Graphics.LEFT);
							g.drawImage(rightWall1Image, 121, 128 + tile * 29 - scrollY, Graphics.TOP | Graphics.LEFT);
						}	
						g.drawImage ( terraBgImage, 64, 607-scrollY, Graphics.TOP | Graphics.HCENTER);

						break;

					case 1: g.drawImage( bgFool1Image, 0, 560 -scrollY, Graphics.TOP | Graphics.LEFT);
					g.drawImage(gameBg2Image, 64, 0 - scrollY, Graphics.TOP | Graphics.HCENTER);
					// Three wall tiles, 172 pixels apart, cover the shaft from world y 128.
					for (int tile = 0; tile < 3; tile ++)
						g.drawImage(wall2Image, 65,128 + 172 * tile - scrollY, Graphics.TOP | Graphics.HCENTER); 
					g.drawImage ( terraBgImage, 64, 606 - scrollY, Graphics.TOP | Graphics.HCENTER);
					break;

					case 2 :
						g.drawImage( bgFool4Image, 0, 536 -scrollY, Graphics.TOP | Graphics.LEFT);
						g.drawImage( bgFool3Image, 0, 555 - scrollY, Graphics.TOP | Graphics.LEFT);
						g.drawImage(gameBg3Image, 0, 53 - scrollY, Graphics.TOP | Graphics.LEFT);

						g.drawImage ( terraBgImage, 64, 607-scrollY, Graphics.TOP | Graphics.HCENTER);
						break;

					case 3 :
						g.drawImage(gameBg4Image, 0, 50 - scrollY, Graphics.TOP | Graphics.LEFT);
						for (int tile = 0; tile < 3 ; tile ++)
							g.drawImage( wall4Image, 0, 157 + tile * 185 - scrollY, Graphics.TOP | Graphics.LEFT);
						g.drawImage(rock2Image,20, 200 - scrollY, Graphics.TOP | Graphics.LEFT);
						g.drawImage(rock1Image, 10, 276 - scrollY, Graphics.TOP | Graphics.LEFT);

						g.drawImage(treeImage,0, 351 - scrollY, Graphics.TOP | Graphics.LEFT);

						g.drawImage ( terraBgImage, 64, 606-scrollY, Graphics.TOP | Graphics.HCENTER);
						break;
					}



					// 4 players
					drawJumper(g, jumperX[0], jumperY[0], jumperState[0], jumperTimer[0], man1Frame1Image, man1Frame2Image, man1Frame3Image, man1Frame4Image, ballute1Frame1Image, ballute1Frame2Image, 0);
					drawJumper(g, jumperX[1], jumperY[1], jumperState[1], jumperTimer[1], man2Frame1Image, man2Frame2Image, man2Frame3Image, man2Frame4Image, ballute1Frame1Image, ballute1Frame2Image, 1);
					drawJumper(g, jumperX[2], jumperY[2], jumperState[2], jumperTimer[2], man3Frame1Image, man3Frame2Image, man3Frame3Image, man3Frame4Image, ballute1Frame1Image, ballute1Frame2Image, 2);
					drawJumper(g, jumperX[3], jumperY[3], jumperState[3], jumperTimer[3], man4Frame1Image, man4Frame2Image, man4Frame3Image, man4Frame4Image, ballute1Frame1Image, ballute1Frame2Image, 3);

					// The status bar is drawn after the jumpers, so it stays on top of them.
					g.setColor(255, 0, 0);
					g.fillRect(24, 10, energy / 3, 7);
					g.setColor(255, 255, 255);
					g.drawRect(24, 10, 33, 7);
					g.drawImage(healthImage, 13,5, Graphics.TOP | Graphics.LEFT);
					g.drawImage(goldImage, 70, 3, Graphics.TOP | Graphics.LEFT);
					g.drawImage(amountImage, 85, 5, Graphics.TOP | Graphics.LEFT);
					midlet.textPainter.drawText(g, ""+earnings, 115, 10, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.PINK_FONT_IMAGE);

					// Before the start, start1 shows for stateTimer 10 to 19 and start2 for 30 to
					// 39. After the start, start3 shows while stateTimer, reset to 0 at the start,
					// counts to 10.
					if(!raceStarted)
					{
						if(stateTimer >= 10 && stateTimer < 20)
							g.drawImage(start1Image, 64, 50, Graphics.TOP | Graphics.HCENTER);
						else
							if(stateTimer >= 30 && stateTimer < 40)
								g.drawImage(start2Image, 64, 50, Graphics.TOP | Graphics.HCENTER);
					}
					else
						if(stateTimer < 10)
							g.drawImage(start3Image, 64, 50, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}

		// draws one jumper for its current state
		public void drawJumper(Graphics g, int x, int y, int state, int timer, Image waitingImage, Image airborneImage, Image landedImage, Image crashedImage, Image openingCanopyImage, Image canopyImage, int index)
		{
			// Picks images by state, with every y taken as world y minus scrollY. States 1 and 6
			// draw airborneImage under a lane-offset ballute image, 2 and 3 draw a canopy image
			// above the body, 4 draws crashedImage with blood frames, and 5 draws landedImage with
			// a rising place badge. Only state 6 also draws the bird.
			switch(state)
			{
			case 0:
				g.drawImage(waitingImage, x, y - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;

			case 1:
				switch (index)
				{
				case 0: g.drawImage(ballouteImage, x, y + 5 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				case 1: g.drawImage(ballouteImage, x + 1, y + 6 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				case 2: g.drawImage(ballouteBigImage, x, y + 4 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				case 3: g.drawImage(ballouteImage, x+1, y+4  - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				}

				g.drawImage(airborneImage, x, y - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;

			case 2:
				g.drawImage(openingCanopyImage, x, y -4 - scrollY, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(airborneImage, x, y - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;

			case 3:
				// Only the first tick of state 3 shows the opening image. From timer 1 on, the
				// full canopy shows 25 pixels above.
				if(timer < 1)
					g.drawImage(openingCanopyImage, x, y -25- scrollY, Graphics.TOP | Graphics.HCENTER);
				else
					g.drawImage(canopyImage, x, y - 25 - scrollY, Graphics.TOP | Graphics.HCENTER);

				g.drawImage(airborneImage, x, y - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;

			case 4:
				switch (index)
				{
				case 0: g.drawImage(crashedImage, x-4, y + 15 - scrollY, Graphics.TOP | Graphics.HCENTER);

				// Blood frames follow the crash timer: blood1 below 4, blood2 high from 4 to 7,
				// and blood2 low from 8, where the timer stops.
				if(timer < 4)
					g.drawImage(blood1Image, x, y + 5 - scrollY, Graphics.TOP | Graphics.HCENTER);
				else
					if(timer >= 4 && timer < 8)
						g.drawImage(blood2Image, x-4, y - 5- scrollY, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawImage(blood2Image, x-4, y + 6 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;

				case 1: g.drawImage(crashedImage, x, y + 15 - scrollY, Graphics.TOP | Graphics.HCENTER);

				if(timer < 4)
					g.drawImage(blood1Image, x, y + 5 - scrollY, Graphics.TOP | Graphics.HCENTER);
				else
					if(timer >= 4 && timer < 8)
						g.drawImage(blood2Image, x-4, y - 5- scrollY, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawImage(blood2Image, x-4, y + 8 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;

				case 2 :g.drawImage(crashedImage, x, y + 17 - scrollY, Graphics.TOP | Graphics.HCENTER);

				if(timer < 4)
					g.drawImage(blood1Image, x, y + 12 - scrollY, Graphics.TOP | Graphics.HCENTER);
				else
					if(timer >= 4 && timer <8)
						g.drawImage(blood2Image, x-4, y - 3- scrollY, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawImage(blood2Image, x-4, y + 12 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;

				case 3 : g.drawImage(crashedImage, x, y + 15 - scrollY, Graphics.TOP | Graphics.HCENTER);

				if(timer < 4)
					g.drawImage(blood1Image, x, y + 5 - scrollY, Graphics.TOP | Graphics.HCENTER);
				else
					if(timer >= 4 && timer < 8)
						g.drawImage(blood2Image, x-4, y - 5- scrollY, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawImage(blood2Image, x+6, y  - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				}
				break;

			case 5:
				g.drawImage(landedImage, x, y - scrollY, Graphics.TOP | Graphics.HCENTER);
				// The badge for the place this lane took rises 2 pixels per tick of jumperTimer.
				// It rises at most 32 pixels, because state 5 stops counting at 16.
				for(int slot = 0; slot < 4; slot ++)
					if(rankSlots[slot] == index)
					{
						switch(slot)
						{
						case 0: g.drawImage(rank1Image,  x, y - scrollY - jumperTimer[index] * 2, Graphics.TOP | Graphics.HCENTER);break;
						case 1: g.drawImage(rank2Image,  x, y - scrollY - jumperTimer[index] * 2, Graphics.TOP | Graphics.HCENTER);break;
						case 2: g.drawImage(rank3Image,  x, y - scrollY - jumperTimer[index] * 2, Graphics.TOP | Graphics.HCENTER);break;
						case 3: g.drawImage(rank4Image,  x, y - scrollY - jumperTimer[index] * 2, Graphics.TOP | Graphics.HCENTER);break;
						}
					}

				break;

			case 6:

				switch (index)
				{
				case 0: g.drawImage(ballouteImage, x, y + 5 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				case 1: g.drawImage(ballouteImage, x + 1, y + 6 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				case 2: g.drawImage(ballouteBigImage, x, y + 4 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				case 3: g.drawImage(ballouteImage, x + 1, y + 4 - scrollY, Graphics.TOP | Graphics.HCENTER);
				break;
				}
				g.drawImage(airborneImage, x, y - scrollY, Graphics.TOP | Graphics.HCENTER);

				// The 20-frame cycle shows bird1 for frames 0 to 4, bird2 for 5 to 9 and 15 to 19,
				// and bird3 for 10 to 14, each raised to fit its image. Only the player is ever
				// put in state 6, so the bird appears only during an early jump.
				if(frame < 5)
					g.drawImage(bird1Image, birdX, birdY - scrollY, Graphics.TOP | Graphics.HCENTER);
				else
					if(frame >= 5 && frame < 10)
						g.drawImage(bird2Image, birdX, birdY - 6- scrollY, Graphics.TOP | Graphics.HCENTER);
					else
						if(frame >= 10 && frame < 15)
							g.drawImage(bird3Image, birdX, birdY - 27- scrollY, Graphics.TOP | Graphics.HCENTER);
						else
							if(frame >= 15 && frame < 20)
								g.drawImage(bird2Image, birdX, birdY - 6- scrollY, Graphics.TOP | Graphics.HCENTER);

				break;
			}
		}

		/**
		 * Advances one lane by one tick in its current state. For the player's lane it also moves
		 * the camera and settles landing, energy and prize money.
		 */
		public void updateJumper(int index)
		{
			switch(jumperState[index])
			{
			case 1: 
				// World y 590 is the ground, and a player reaching it in free fall crashes with
				// energy 0. Opponents are not stopped here; they always switch to state 2 at the
				// landingLine window first.
				if(jumperY[index] < 590)
					jumperY[index] += jumperSpeed[index];
				else
				{
					if(selectedLane == index)           // the player hit the ground without opening the parachute
					{
						jumperY[index] = 590;
						jumperState[index] = 4;
						jumperTimer[index] = 0;
						energy = 0;
					}
				}

				
				// Opponents fall 10 per tick from y 24 or 26, so they pass values such as 424 or
				// 426. On every level these fall inside the open window of 9 values above
				// landingLine; a step above 10 could skip it.
				if (selectedLane != index && jumperY[index] > landingLine && jumperY[index] < (landingLine+10))
					{
						jumperState[index] = 2;
						jumperTimer[index] = 0;
					}

				// start scrolling
				if(selectedLane == index && !launched) 
				{
					// The camera follows the player from y 60, moving as far as they fall, and
					// clamps to 490 from y 550. While launched is set it does not move.
					if(jumperY[index] >= 60 && jumperY[index] < 550)
						scrollY += jumperSpeed[index];
					else
						if(jumperY[index] >= 550)
							scrollY = 590-100;

				}
				break;

			// Two ticks of opening, then state 3. fallDistance grows only for the player.
			case 2: 
				if(jumperY[index] < 590)
				{
					jumperY[index] += jumperSpeed[index];
					if(selectedLane == index)
						fallDistance += jumperSpeed[index];
				}

				if(selectedLane == index && !launched) 
				{
					if(jumperY[index] >= 60 && jumperY[index] < 550)
						scrollY += jumperSpeed[index];
					else
						if(jumperY[index] >= 550)
							scrollY = 590-100;
				}


				jumperTimer[index] ++;

				if(jumperTimer[index] == 2)
				{
					jumperState[index] = 3;
					jumperTimer[index] = 0;
				}
				break;

			// Under the canopy the speed drops by 2 on each even timer value, with a floor of 5:
			// 10, then 8, 6, and 5 from the sixth tick on.
			case 3: 
				if(jumperY[index] < 590)
				{
					jumperY[index] += jumperSpeed[index];

					if(selectedLane == index)
						fallDistance += jumperSpeed[index];
				}
				else
				{
					jumperY[index] = 590;

					if(selectedLane == index)
					{
						// Energy drops by 140 minus fallDistance and is floored at 0. With energy
						// 100 and fallDistance 93, 53 is left.
						if(fallDistance < 140)
						{
							energy -= (140 - fallDistance);

							if(energy < 0)
								energy = 0;
						}

						// Zero energy turns the landing into a crash. Otherwise the player takes
						// the first free place, paid 100, 50, 25 or nothing, and taking the fourth
						// place ends the round.
						if(energy == 0)
						{
							jumperState[index] = 4;
							jumperTimer[index] = 0;
						}
						else
						{
							jumperState[index] = 5;
							jumperTimer[index] = 0;

							if(rankSlots[0] != index && rankSlots[0] == -1)
							{
								rankSlots[0] = index;
								earnings += 100;
							}
							else
								if(rankSlots[1] != index && rankSlots[1] == -1)
								{
									rankSlots[1] = index;
									earnings += 50;
								}
							else
								if(rankSlots[2] != index && rankSlots[2] == -1)
								{
									rankSlots[2] = index;
									earnings += 25;
								}
							else
								if(rankSlots[3] != index && rankSlots[3] == -1)
								{
									rankSlots[3] = index;
									finished = true;
								}
						}
					}
					else
					{
						// An opponent also takes the first free place. Filling place 3 ends the
						// round if place 4 already went to the player through an early jump, and
						// filling place 4 always ends it.
						jumperState[index] = 5;
						jumperTimer[index] = 0;

						if(rankSlots[0] != index && rankSlots[0] == -1)
							rankSlots[0] = index;
						else
							if(rankSlots[1] != index && rankSlots[1] == -1)
								rankSlots[1] = index;
						else
							if(rankSlots[2] != index && rankSlots[2] == -1)
							{
								if(rankSlots[3] == selectedLane)
								{
									rankSlots[2] = index;
									finished = true;
								}
								else
									rankSlots[2] = index;
							}
						else
							if(rankSlots[3] != index && rankSlots[3] == -1)
							{
								rankSlots[3] = index;
								finished = true;
							}
					}
				}


				if(selectedLane == index && !launched) 
				{
					if(jumperY[index] >= 60 && jumperY[index] < 550)
						scrollY += jumperSpeed[index];
					else
						if(jumperY[index] >= 550)
							scrollY = 590-100;
				}


				if(jumperTimer[index] < 10)
					jumperTimer[index] ++;

				if(jumperTimer[index] == 0)
					jumperY[index] += 2;

				if(jumperTimer[index] == 9)
					jumperY[index] -= 2;

				if(jumperTimer[index] % 2 == 0)
				{
					jumperSpeed[index] -= 2;

					if(jumperSpeed[index] < 5)
						jumperSpeed[index] = 5;
				}
				break;

			// The crash animation runs 8 ticks. Then gameOver is set, and the next updateGame
			// leaves for the game-over screen.
			case 4: 
				if(jumperTimer[index] < 8)
					jumperTimer[index] ++;
				else
					gameOver = true;
				break;

			// Counts 16 ticks for the rising badge, then holds.
			case 5: 
				if(jumperTimer[index] < 16)
					jumperTimer[index] ++;
				break;

			case 6 :
				if (activeIndex != -1) // follow the first other jumper that left
				{
					// Only the camera moves here. During the bird sequence, updateGame moves the
					// player's own position.
					if(jumperY[activeIndex] >= 60 && jumperY[activeIndex] < 550 && !launched)
						scrollY += jumperSpeed[activeIndex];

					if(jumperY[activeIndex] >= 550 && !launched)
						scrollY = 590-100;  
				}
				break;

			}
		}

		/**
		 * Select acts by priority: close the shop, move on from the ranking, jump from the ledge,
		 * or open the canopy in free fall; in other states it does nothing. Key 0 buys health in
		 * the shop, star leaves for the pause menu and pound toggles the pause box.
		 */
		public void keyPressed(int keyCode)
		{
			switch(keyCode)
			{

			case - 5: case Canvas.KEY_NUM5:if(showShop)
				showShop = false;
			else if(phase == 20)
			{
				// roundCount 2 means the third round just ended. The player wins the level only by
				// leading rankOrder; otherwise the level restarts with scores cleared. showShop is
				// set either way and stays set through the level-up screens, so the next level
				// opens on the shop.
				if(roundCount == 2)
				{
					if(rankOrder[0] == selectedLane)
					{
						nextLevel = true;
						showShop = true;
					}
					else
					{
						roundCount = 0;
						startLevel();
						showShop = true;
					}
				}
				else
				{
					// After rounds 1 and 2 the next round starts at once, and resetLevel keeps the
					// running scores.
					roundCount ++;
					resetLevel();
				}
			}
			else if(jumperState[selectedLane] == 0)
			{
				// Before the start signal the jump is an early one. The player takes last place at
				// once and enters state 6, and updateGame runs the bird sequence. After the signal
				// it is a normal free fall.
				if(!raceStarted)
				{
					launched = true;
					rankSlots[3] = selectedLane;
					jumperState[selectedLane] = 6;
				}
				else
					jumperState[selectedLane] = 1;
			}
			else
				if(jumperState[selectedLane] == 1)
					jumperState[selectedLane] = 2;
			break;

			default:
				if(keyCode == Canvas.KEY_NUM0 && showShop)
				{ 
					// Health costs 50 for 20 points, capped at 100, so buying at 90 still costs 50
					// but only reaches 100.
					if(earnings >= 50 && energy < 100)  // health
					{
						energy += 20;
						earnings -= 50;
						
						if (energy > 100)
							energy = 100;
					}
				}

				else if (keyCode == Canvas.KEY_STAR)
				{
					// Leaves for the pause menu. menuRequested lets menu state 10 resume this
					// level, the images are swapped, main item 0 becomes Continue Game and ticks
					// go to the menu.
					menuRequested = true;
					paused = true;
					unloadImages();
					midlet.menuScreen.loadImages();
					midlet.menuScreen.menuIndex = 0;
					midlet.menuScreen.mainMenuItems[0]="Continue Game";
					midlet.menuScreen.screenState = 3;
					midlet.tickTask.taskId = 0;
					midlet.display.setCurrent(midlet.menuScreen);
				}
				else if (keyCode == Canvas.KEY_POUND)
				{
					// Pauses or resumes in place. updateGame checks paused on each tick.
					paused =! paused;
					repaint();
				}
			}
		}

		/**
		 * Runs on each timer tick while taskId is 1. Checks come in priority order: leave on game
		 * over, leave on a won level, freeze while the shop shows, run the early-jump bird
		 * sequence, count down to the start, then run the race and ranking. It repaints every
		 * tick, even when paused.
		 */
		void updateGame()
		{
			int i, j, swap;
			if(!paused)
			{	
				// paused is set first, so later ticks before the screen switch change nothing.
				if(gameOver)
				{
					paused = true;
					unloadImages();
					midlet.menuScreen.loadImages();
					midlet.menuScreen.menuIndex = 0;
					midlet.menuScreen.mainMenuItems[0]="Start Game";
					midlet.menuScreen.screenState = 21;
					midlet.tickTask.taskId = 0;
					midlet.display.setCurrent(midlet.menuScreen);
				}
				else
				{
					if(nextLevel)
					{
						// unloadImages runs before selectedLevel is raised, because it frees the
						// scenery of the level just played. The new level's scenery loads in menu
						// state 26. After level 3 the end screen shows instead.
						if(midlet.menuScreen.selectedLevel < 3)
						{
							paused = true;
							unloadImages();
							midlet.menuScreen.loadImages();
							midlet.menuScreen.selectedLevel++;
							midlet.menuScreen.menuIndex = 0;
							midlet.menuScreen.mainMenuItems[0]="Start Game";
							midlet.menuScreen.screenState = 22;
							midlet.tickTask.taskId = 0;
							midlet.display.setCurrent(midlet.menuScreen);
						}
						else
						{
							paused = true;
							unloadImages();
							midlet.menuScreen.loadImages();
							midlet.menuScreen.menuIndex = 0;
							midlet.menuScreen.mainMenuItems[0]="Start Game";
							midlet.menuScreen.screenState = 23;
							midlet.tickTask.taskId = 0;
							midlet.display.setCurrent(midlet.menuScreen);
						}
					}
					else
					{
						if(!showShop)
						{
							// The bird crosses from x -80 by speed per tick until it is past 160;
							// at speed 13 that takes 19 ticks. Meanwhile the player falls by
							// jumperSpeed until y 590. Once they are below the bird's y and at or
							// left of its x + 5, the bird carries them sideways instead. The
							// countdown and race wait until this ends.
							if(launched && birdX < 160)
							{
								frame ++;

								if(frame == 20)
									frame = 0;

								birdX += speed;

								if(jumperX[selectedLane] <= birdX + 5 && jumperY[selectedLane] > birdY)
									jumperX[selectedLane] += speed;
								else
									if(jumperY[selectedLane] < 590)
										jumperY[selectedLane] += jumperSpeed[selectedLane];
							}
							else
							{
								if(!raceStarted)
								{
									// Counts the pre-start wait.
									stateTimer ++;

									// After 50 ticks the start comes with odds of about 1 in
									// startChance per tick. The remainder of a negative nextInt is
									// still 0 only on exact multiples.
									if(stateTimer > 50)
									{
										if(random.nextInt() % startChance == 0) 
										{
											raceStarted = true;
											stateTimer = 0;
										}
									}
								}
								else
								{
									// Drives the start3 sign.
									if(stateTimer < 10)
										stateTimer ++;

									for(i = 0; i < 4; i ++)
									{
										if(jumperState[i] == 0)
										{
											if(i != selectedLane)
											{
												// Each waiting opponent jumps with odds of about 1
												// in jumpChance per tick.
												if(random.nextInt() % jumpChance == 0)
												{
													jumperState[i] = 1;

													// The first opponent to go becomes the camera
													// target. After an early jump, clearing launched
													// lets the camera move again.
													if(activeIndex == -1)
													{
														activeIndex = i;
														launched = false;
													}
												}
											}
										}
									}
									
									// advance every jumper
									for(i = 0; i < 4; i ++)
										updateJumper(i);

									// phase counts ticks after the round ends. At 5 the places are
									// scored and rankOrder sorted; at 20 the ranking screen shows
									// and counting stops until select.
									if(finished && phase < 20)
									{
										phase ++;

										if(phase == 5)
										{
											// Place i gives its lane 10 - 3i points: 10, 7, 4 and
											// 1.
											for(i = 0; i < 4; i ++)
												switch(rankSlots[i])
												{

												case 0: jumperScores[0] += (10 - 3*i);
												break;

												case 1: jumperScores[1] += (10 - 3*i);
												break;

												case 2: jumperScores[2] += (10 - 3*i);
												break;

												case 3: jumperScores[3] += (10 - 3*i);
												break;
												}


											// Exchange sort on lane numbers, highest total first.
											// With totals {17, 8, 20, 11}, rankOrder ends as {2,
											// 0, 3, 1}.
											for(i = 0; i < 3; i ++)
												for(j = i+1; j < 4; j++ )
													if(jumperScores[rankOrder[i]] < jumperScores[rankOrder[j]])
													{
														swap = rankOrder[i];
														rankOrder[i] = rankOrder[j];
														rankOrder[j] = swap;
												}
										}
									}
								}
							}
						}
					}	
				}
			}

			// Repainting while paused keeps the pause box drawn.
			repaint();
			
		}
	}

	/**
	 * Fetches and lists the online top ten. The menu starts a tick countdown, the tenth tick
	 * downloads the text over HTTP on the timer thread, and parseScores fills the form. Back or a
	 * failure returns to the main menu.
	 */
	static class ScorecardForm extends Form implements CommandListener
	{
		/**
		 * Parsed rows of name and score, with one spare row beyond MAX_ROWS.
		 */
		private String[][] scoreTable;
		private String responseText;
		private Command backCommand;
		private Alert errorAlert;

		/**
		 * Countdown: 0 when idle, set to 1 by the menu, then raised on each tick until the fetch
		 * at FETCH_TICKS.
		 */
		int loadTicks;

		/**
		 * The wait message is appended on tick 1 and the fetch runs on tick 10, so the message can
		 * show before the blocking download.
		 */
		public static final int FETCH_TICKS = 10;
		public static final int MAX_ROWS = 10;
		public static final int SPARE_CODE = 2;
		private final BaseJumpingSE1 midlet;

		ScorecardForm(BaseJumpingSE1 app)
		{
			super("Global Scorecard");
			midlet = app;

			// Added only after a successful parse, and removed again on Back.
			backCommand = new Command("Back", Command.BACK, 1);
			errorAlert = new Alert("Connection Error");
			errorAlert.setString("Couldn't retrieve data from the server.");
			errorAlert.setType(AlertType.ERROR);
			// The alert shows for 3000 ms, after which the display moves to the menu passed with
			// it.
			errorAlert.setTimeout(3000);

			setCommandListener(this);
		}

		public void tick()
		{
			// The fetch check comes before the increment, so it runs at exactly 10. A successful
			// parse sets loadTicks to 0, which stops the counting.
			if(loadTicks == FETCH_TICKS)
				fetchScores();

			if(loadTicks == 1)
				append("Please wait while retrieving online scores...");

			if(loadTicks > 0)
				loadTicks ++;
		}

		public void fetchScores()
		{
			try
			{
				scoreTable = null;
				scoreTable = new String[MAX_ROWS + 1][2];
				responseText = "";
				HttpConnection connection = (HttpConnection)Connector.open("http://www.examplesoft.example/backend/globalhighscore.asp?game=BaseJumping&series=SE1&top=10");
				InputStream inputStream = connection.openInputStream();
				connection.getType();
				// A length of zero or -1 means no length was given, so bytes are read one at a
				// time until the stream ends. Either way each byte becomes one char, with no
				// charset decoding.
				int length = (int)connection.getLength();
				connection.getResponseCode();

				if(length > 0)
				{
					byte[] responseArray = new byte[length];
					new DataInputStream(inputStream).readFully(responseArray);

					for(int i = 0; i < responseArray.length; i ++)
						responseText += (char)responseArray[i];
				}
				else
				{
					int character;

					while((character = inputStream.read()) != -1)
						responseText += (char)character;
				}

				inputStream.close();
				connection.close();
				parseScores();
			}
			catch(Exception exception)
			{
				// On any failure the menu returns to state 2 behind the error alert, and the form
				// is emptied for the next try.
				midlet.menuScreen.screenState = 2;
				midlet.tickTask.taskId = 0;
				midlet.display.setCurrent(errorAlert, midlet.menuScreen);
				while(size() > 0)
					delete(size() - 1);

				exception.printStackTrace();
			}
		}

		// the response is name~~score~~name~~score...
		private void parseScores()
		{
			try
			{
				// Removes the wait message appended on tick 1.
				delete(0);

				int row = 0;
				int column = 0;
				scoreTable[row][column] = "";

				// Each "~~" moves from name to score, or from score to the next row's name, and
				// both characters are consumed. For example, "ann~~120~~bob~~90" gives rows {ann,
				// 120} and {bob, 90}.
				for(int pos = 0; pos < responseText.length(); pos ++)
				{
					if(responseText.charAt(pos) == '~' && responseText.charAt(pos + 1) == '~')
					{
						if(column == 1)
						{
							row ++;
							column = 0;
						}
						else
							column ++;

						scoreTable[row][column] = "";
						pos ++;
					}
					else
						scoreTable[row][column] += responseText.charAt(pos);
				}

				try
				{
					while(size() > 0)
						delete(size() - 1);  

					append("Top 10 scores\n");

					// Lists at most MAX_ROWS rows. A trailing "~~" after the last score opens a
					// row with an empty name and no score, which this test skips.
					for(int rankRow = 0; rankRow < MAX_ROWS; rankRow ++)
						if(scoreTable[rankRow][0] != null && (scoreTable[rankRow][0].length() != 0 || scoreTable[rankRow][1] != null))
							append("" + (rankRow + 1) + ". " + scoreTable[rankRow][0] + " - " + scoreTable[rankRow][1] + "\n");
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
				}

				// Back appears only once the list is shown. loadTicks 0 keeps further ticks from
				// refetching.
				addCommand(backCommand);
				loadTicks = 0;
			}
			catch(Exception exception)
			{
				
			}
		}

		public void commandAction(Command command, Displayable displayable)
		{
			// Back empties the form and removes its command, so the next visit starts clean.
			if(command == backCommand)
			{
				midlet.menuScreen.screenState = 2;
				midlet.tickTask.taskId = 0;
				midlet.display.setCurrent(midlet.menuScreen);
				while(size() > 0)
					delete(size() - 1);

				removeCommand(backCommand);
			}
		}
	}

	/**
	 * Asks for a name and email before a score is recorded, prefilling both from the stored packed
	 * entry. OK passes name, email and earnings on to the menu's country screen. That screen
	 * records the score and, if submitReady is set, continues to ScoreSubmitForm.
	 */
	static class SubmitNameForm extends Form implements CommandListener
	{
		private Command cancelCommand;
		private Command okCommand;
		private String rawData;
		private String[] parts;
		private TextField nameField;
		private TextField emailField;
		/**
		 * The menu and ScoreSubmitForm read email, country and playerName; country is set by the
		 * country screen.
		 */
		String email;
		String country;
		String playerName;
		/**
		 * Earnings captured when OK was accepted.
		 */
		int points;
		/**
		 * Set by the menu's submit question: true for Yes, which sends the score online, and false
		 * for No, which only saves it locally.
		 */
		boolean submitReady;
		private final BaseJumpingSE1 midlet;
		SubmitNameForm(BaseJumpingSE1 app)
		{
			super("Submit your score");
			midlet = app;
			parts = new String[4];
			okCommand = new Command("OK", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			nameField = new TextField("Your name:", "", 15, TextField.ANY);
			emailField = new TextField("Email:", "", 30, TextField.ANY);

			// stored entry is name::email::country::
			if(app.highScoreTable.packedEntries != null && app.highScoreTable.packedEntries != "")
			{

				rawData = app.highScoreTable.packedEntries;
				int part = 0;

				// Each pass takes the text before the next "::" as one field. For example,
				// "ann::a@b::Peru::" gives parts ann, a@b and Peru and leaves rawData empty.
				while(rawData.indexOf("::") != -1)
				{
					parts[part] = rawData.substring(0, rawData.indexOf("::"));
					rawData = rawData.substring(rawData.indexOf("::") + 2);
					part ++;
				}

				// Only name and email are copied back; the stored country is not reused.
				nameField.setString(parts[0]);
				emailField.setString(parts[1]);
				email = parts[1];
			}


			addCommand(okCommand);
			addCommand(cancelCommand);
			append(nameField);
			append(emailField);
			setCommandListener(this);
		}

		/**
		 * Inserts earnings under playerName at the first position holding a smaller score,
		 * shifting later entries down and dropping the last; an equal score does not count as
		 * smaller. With scores {50, 40, 30, 20, 10} and earnings 35, the swaps give {50, 40, 10,
		 * 30, 20}, and the final writes give {50, 40, 35, 30, 20}.
		 */
		void insertScore()
		{
			for(int i = 0; i < midlet.highScoreTable.scores.length; i ++)
				if(midlet.highScoreTable.scores[i] < midlet.gameCanvas.earnings)
				{
					for(int j = i; j < midlet.highScoreTable.scores.length - 1; j ++)
					{
						int tmpScore = midlet.highScoreTable.scores[j + 1];
						String tmpName = midlet.highScoreTable.names[j + 1];
						midlet.highScoreTable.scores[j + 1] = midlet.highScoreTable.scores[i];
						midlet.highScoreTable.names[j + 1] = midlet.highScoreTable.names[i];
						midlet.highScoreTable.scores[i] = tmpScore;
						midlet.highScoreTable.names[i] = tmpName;
					}

					midlet.highScoreTable.scores[i] = midlet.gameCanvas.earnings;
					midlet.highScoreTable.names[i] = playerName;
					break;
				}
		}

		public void commandAction(Command command, Displayable displayable)
		{
			if(command == okCommand)
			{
				// With an empty name the form stays open and OK does nothing.
				if(nameField.getString().length() != 0)
				{
					points = midlet.gameCanvas.earnings;
					playerName = nameField.getString();
					email = emailField.getString();
					midlet.menuScreen.menuIndex = 0;
					midlet.menuScreen.screenState = 60;
					// Ticks go to the menu, so the country screen repaints.
					midlet.tickTask.taskId = 0;
					midlet.display.setCurrent(midlet.menuScreen);
				}
			}
			else
				if(command == cancelCommand)
				{
					// Cancel returns to the main menu without recording anything.
					midlet.menuScreen.screenState = 2;
					midlet.display.setCurrent(midlet.menuScreen);
				}
		}
	}

	/**
	 * Shows the entry about to be sent and sends it as one HTTP GET. OK starts a tick countdown,
	 * and the request then goes out on the timer thread. Success returns to the main menu; failure
	 * swaps OK for a Try Again command.
	 */
	static class ScoreSubmitForm extends Form implements CommandListener
	{
		private Command cancelCommand;
		private Command okCommand;
		private Command retryCommand;
		private TextField nameField;
		private String playerName;
		private int score;
		/**
		 * Presses since the last reset. Only the first OK or Try Again press starts a countdown,
		 * so repeated presses do not queue more sends.
		 */
		private int submitCount;
		/**
		 * Countdown: 0 when idle, 1 after OK, and the send happens when it reaches 10, nine ticks
		 * later. It keeps rising afterwards, so each countdown sends only once.
		 */
		public int tickCount;
		private final BaseJumpingSE1 midlet;
		ScoreSubmitForm(BaseJumpingSE1 app)
		{
			super("Submit Points");
			midlet = app;
			okCommand = new Command("OK", Command.SCREEN, 1);
			retryCommand = new Command("Try Again", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			addCommand(cancelCommand);
			setCommandListener(this);
		}

		void tick()
		{
			if(tickCount > 0)
				tickCount ++;

			if(tickCount == 10)
				submit();
		}

		// percent-encodes a query value, leaving non-ASCII characters as they are
		private static String encodeParameter(String value)
		{
			// A null value is sent as the text null.
			if(value == null)
				return "null";

			StringBuffer buffer = new StringBuffer();

			for(int i = 0; i < value.length(); i ++)
			{
				char character = value.charAt(i);

				// Only ASCII letters, digits and - _ . @ are kept as they are. OR-ing with 0x100
				// keeps two hex digits after the leading 1 is cut: a space, 0x20, gives "120",
				// then "20", then "%20".
				if(character < 128 && !((character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z') || (character >= '0' && character <= '9') || character == '-' || character == '_' || character == '.' || character == '@'))
					buffer.append('%').append(Integer.toHexString(0x100 | character).substring(1).toUpperCase());
				else
					buffer.append(character);
			}

			return buffer.toString();
		}

		void submit()
		{
			try
			{
				// Spaces in the name become '_' before encoding, so they never reach the URL as
				// %20.
				String scoreHostUrl = "http://www.examplesoft.example/backend/scoresubmission.asp?game=BaseJumping&name="+ encodeParameter(playerName.replace (' ', '_')) + "&score=" + score + "&series=SE1" + "&email=" + encodeParameter(midlet.submitForm.email) + "&country="+ encodeParameter(midlet.submitForm.country);
				HttpConnection connection = (HttpConnection)Connector.open(scoreHostUrl);
				// The status code is read but not compared. Any reply therefore counts as sent,
				// and only an exception leads to the retry path.
				connection.getResponseCode();
				connection.close();

				// On success the form is emptied, and prepare fills it again next time.
				while(size () > 0)
					delete(size() - 1);  

				removeCommand(okCommand);    
				removeCommand(retryCommand);    
				midlet.menuScreen.screenState = 2;
				midlet.tickTask.taskId = 0;
				midlet.display.setCurrent(midlet.menuScreen);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();

				removeCommand(okCommand);
				addCommand(retryCommand);

				// The summary appended by prepare stays as item 0, and later status lines are
				// removed. Resetting submitCount lets Try Again start a new countdown.
				while(size() > 1)
					delete(size() - 1);  

				submitCount = 0;

				append("Connection Failed\n");
			}
		}

		public void commandAction(Command command, Displayable displayable)
		{
			if(command == cancelCommand)
			{
				// Cancel empties the form and returns to the main menu without sending.
				while(size () > 0)
					delete( size() - 1);  

				removeCommand(okCommand);    
				removeCommand( retryCommand);    

				submitCount = 0;
				midlet.menuScreen.screenState = 2;
				midlet.tickTask.taskId = 0;
				midlet.display.setCurrent(midlet.menuScreen);
			}
			else if(command == okCommand)
			{
				submitCount ++;

				if(submitCount == 1)
				{
					tickCount = 1;
					append("Submiting your score please wait...");
				}
			}
			else
				if(command == retryCommand)
				{
					submitCount ++;

					if(submitCount == 1)
					{
						tickCount = 1;

						while(size () > 1)
							delete(size() - 1);  

						append("Submiting your score please wait...");
					}
				}
		}

		/**
		 * Sets up a send. It stores the score and name, resets both counters so nothing goes out
		 * before OK, appends the summary and adds OK. The menu's country screen calls it before
		 * showing this form.
		 */
		void prepare(int score, String name)
		{
			this.score = score;
			tickCount = 0;
			submitCount = 0;
			playerName = name;

			append("Name: " + name + "\n" +"Email: "+midlet.submitForm.email + "\n" + "Contry: "+midlet.submitForm.country  + "\n" + "Score: " + this.score + "\n");
			addCommand(okCommand);
		}

		/**
		 * Returns the score stored by prepare.
		 */
		int getScore()
		{
			return score;
		}
	}
}
