/*
 * Checks start-up and the menu's text screens by stepping the MIDlet and reading menu-canvas
 * fields. The tests cover the splash running into the intro and the wrapping main menu, the splash
 * carrying on after the platform pauses and resumes the MIDlet, the screens opened by 5 and -5,
 * and Top Score painting what the record store holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Jobs 1 to 3: start-up, the text screens and Top Score. */
public class MenuTest
{
    @Test
    public void splashFillsInFourteenTicksThenIntroThenMenuThatWraps() throws Exception
    {
        BaseJumpingSE1 game = Harness.start();
        BaseJumpingSE1.MenuCanvas menu = game.menuScreen;
        // Counting starts at progress / 5, taking each 5 of progress as a tick that the emulator's
        // own timer ran before start() cancelled it; the cap of 30 ends the loop if the splash
        // never finishes.
        int ticks = menu.progress / 5;
        while (menu.screenState == 0 && ticks < 30)
        {
            Harness.tick(game, 1);
            ticks++;
        }
        assertEquals(14, ticks);
        assertEquals(1, menu.screenState);
        // State 1 waits for a key: five more ticks leave it unchanged.
        Harness.tick(game, 5);
        assertEquals(1, menu.screenState);

        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(2, menu.screenState);
        // The menu has six items, 0 to 5, and wraps both ways: -1 from 0 gives 5, and -2 from 5
        // gives 0.
        Harness.menuKeys(game, -1);
        assertEquals(5, menu.menuIndex);
        Harness.menuKeys(game, -2);
        assertEquals(0, menu.menuIndex);
        Harness.menuKeys(game, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM2);
        assertEquals(1, menu.menuIndex);
    }

    @Test
    public void afterThePlatformPausesAndResumesItTheSplashTicksOn() throws Exception
    {
        // Started without Harness, so the MIDlet's own timer keeps running and the wait below is
        // in real time, up to five seconds.
        Headless.main(new String[] { "--usesystemclassloader", "BaseJumpingSE1" });
        BaseJumpingSE1 game = (BaseJumpingSE1) MIDletBridge.getCurrentMIDlet();
        MIDletAccess platform = MIDletBridge.getMIDletAccess(game);
        platform.pauseApp();
        assertEquals(0, game.menuScreen.screenState);
        platform.startApp();
        for (int i = 0; i < 500 && game.menuScreen.screenState == 0; i++)
            Thread.sleep(10);
        assertEquals(1, game.menuScreen.screenState);
    }

    @Test
    public void instructionsAndAboutOpenAndFiveReturns() throws Exception
    {
        BaseJumpingSE1 game = Harness.startAtMenu();
        // -2 then 5 opens state 11, and 5 returns to 2; three -2s then -5 open state 14, and -5
        // returns as well.
        Harness.menuKeys(game, -2, Canvas.KEY_NUM5);
        assertEquals(11, game.menuScreen.screenState);
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(2, game.menuScreen.screenState);
        Harness.menuKeys(game, -2, -2, -2, -5);
        assertEquals(14, game.menuScreen.screenState);
        Harness.menuKeys(game, -5);
        assertEquals(2, game.menuScreen.screenState);
    }

    @Test
    public void topScoreShowsWhatTheRecordStoreHolds() throws Exception
    {
        BaseJumpingSE1 game = Harness.startAtMenu();
        ScoreStore saved = new ScoreStore();
        saved.names[0] = "Ada";
        saved.scores[0] = 900;
        saved.names[4] = "Eve";
        saved.scores[4] = 5;
        saved.saveRecord();
        // as the next run's MIDlet loads it
        game.highScoreTable = new ScoreStore();

        // -2 twice then -5 open state 12. Painting into a Recorder collects every drawn string:
        // both saved entries and the untouched defaults, such as "B" with 0, with "Ada" as the
        // fifth string drawn.
        Harness.menuKeys(game, -2, -2, -5);
        assertEquals(12, game.menuScreen.screenState);
        Harness.Recorder screen = new Harness.Recorder();
        game.menuScreen.paint(screen);
        assertTrue(screen.strings.toString(), screen.strings.containsAll(java.util.Arrays.asList(
                "Ada", "900", "B", "0", "Eve", "5")));
        assertEquals("Ada", screen.strings.get(4));
        Harness.menuKeys(game, -5);
        assertEquals(2, game.menuScreen.screenState);
    }
}
