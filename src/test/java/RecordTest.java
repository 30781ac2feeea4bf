/*
 * Plays to game over, then drives the prompt, the name form and the country screen, and checks
 * what ScoreStore saves and reloads. insertScore is also tested on its own, with the table and
 * earnings set directly. Each test starts a fresh MIDlet at the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Job 10: recording a score in the local top five, with the rules it rests on. */
public class RecordTest
{
    BaseJumpingSE1 game;
    BaseJumpingSE1.MenuCanvas menu;

    @Before
    public void setUp() throws Exception
    {
        game = Harness.startAtMenu();
        menu = game.menuScreen;
    }

    /** Wins a round for 100, then crashes in the next: the submit prompt after game over. */
    void gameOverWithAHundred() throws Exception
    {
        Harness.newGame(game);
        Harness.playRound(game, 440);
        // 5 after the winning round's ranking starts round 2, where the crash ends the game with
        // earnings still at 100.
        game.gameCanvas.keyPressed(Canvas.KEY_NUM5);
        Harness.crashToSubmitPrompt(game);
        assertEquals(24, menu.screenState);
        assertEquals(100, game.gameCanvas.earnings);
    }

    TextField field(int index)
    {
        return (TextField) game.submitForm.get(index);
    }

    @Test
    public void aScoreGoesIntoTheTopFiveWithNameEmailAndCountry() throws Exception
    {
        gameOverWithAHundred();
        // # at the prompt opens the name form, since 100 beats a stored score.
        Harness.menuKeys(game, Canvas.KEY_POUND);
        assertEquals(game.submitForm, game.display.getCurrent());
        field(0).setString("Kim");
        field(1).setString("kim@mail.example");
        Harness.command(game, "OK");
        assertEquals(60, menu.screenState);
        // State 60 is the country screen; -4, -2 and 5 pick Bangladesh, save and return to the
        // main menu.
        Harness.menuKeys(game, -4, -2, Canvas.KEY_NUM5);
        assertEquals(2, menu.screenState);
        assertEquals(menu, game.display.getCurrent());

        // A new ScoreStore reads the record back. Kim's 100 sits on top, the defaults move down
        // one and the last is dropped, and packedEntries holds name, email and country, each
        // followed by "::".
        ScoreStore loaded = new ScoreStore();
        assertArrayEquals(new String[] { "Kim", "A", "B", "C", "D" }, loaded.names);
        assertArrayEquals(new int[] { 100, 0, 0, 0, 0 }, loaded.scores);
        assertEquals("Kim::kim@mail.example::Bangladesh::", loaded.packedEntries);
        // the next run's name form starts from the saved entry
        BaseJumpingSE1 next = new BaseJumpingSE1();
        assertEquals("Kim", ((TextField) next.submitForm.get(0)).getString());
        assertEquals("kim@mail.example", ((TextField) next.submitForm.get(1)).getString());
    }

    @Test
    public void poundSkipsTheFormWhenNoStoredScoreIsBeaten() throws Exception
    {
        Harness.newGame(game);
        Harness.crashToSubmitPrompt(game);
        // With 0 earnings no stored score is beaten, so # goes straight back to the main menu.
        Harness.menuKeys(game, Canvas.KEY_POUND);
        assertEquals(2, menu.screenState);
        assertEquals(menu, game.display.getCurrent());
    }

    @Test
    public void anEmptyNameKeepsTheFormAndCancelReturnsToTheMenu() throws Exception
    {
        gameOverWithAHundred();
        Harness.menuKeys(game, Canvas.KEY_STAR);
        // OK with the name left empty keeps the form up, and the menu stays in state 24 under it.
        Harness.command(game, "OK");
        assertEquals(game.submitForm, game.display.getCurrent());
        assertEquals(24, menu.screenState);
        Harness.command(game, "Cancel");
        assertEquals(menu, game.display.getCurrent());
        assertEquals(2, menu.screenState);
    }

    @Test
    public void theCountryScreenWrapsLettersAndCountries() throws Exception
    {
        gameOverWithAHundred();
        Harness.menuKeys(game, Canvas.KEY_STAR);
        field(0).setString("Kim");
        Harness.command(game, "OK");
        // The first letter's list has seven countries: -1 from 0 wraps to 6, and 8 from 6 wraps to
        // 0.
        Harness.menuKeys(game, -1);
        assertEquals(6, menu.countryIndex);
        Harness.menuKeys(game, Canvas.KEY_NUM8);
        assertEquals(0, menu.countryIndex);
        // After 2 and 4 the letter has wrapped from 0 to 25, with countryIndex at 0; two more 2s
        // then land on Zimbabwe.
        Harness.menuKeys(game, Canvas.KEY_NUM2, Canvas.KEY_NUM4);
        assertEquals(25, menu.letterIndex);
        assertEquals(0, menu.countryIndex);
        Harness.menuKeys(game, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        assertEquals("Zimbabwe", menu.countries[menu.letterIndex][menu.countryIndex]);
        // Letters wrap both ways: 6 from 25 gives 0, and -3, -3, -4 go from 0 to 25, 24 and back
        // to 25.
        Harness.menuKeys(game, Canvas.KEY_NUM6);
        assertEquals(0, menu.letterIndex);
        Harness.menuKeys(game, -3, -3, -4);
        assertEquals(25, menu.letterIndex);
    }

    @Test
    public void insertScorePushesTheLowerOnesDownAndDropsTheLast() throws Exception
    {
        // 200 goes in below 300 and above 100, pushing C and D down and dropping E's 10. A later
        // 10, below the last score of 50, leaves the table as it is.
        ScoreStore table = game.highScoreTable;
        table.names = new String[] { "A", "B", "C", "D", "E" };
        table.scores = new int[] { 500, 300, 100, 50, 10 };
        game.submitForm.playerName = "New";
        game.gameCanvas.earnings = 200;
        game.submitForm.insertScore();
        assertArrayEquals(new String[] { "A", "B", "New", "C", "D" }, table.names);
        assertArrayEquals(new int[] { 500, 300, 200, 100, 50 }, table.scores);
        game.gameCanvas.earnings = 10;
        game.submitForm.insertScore();
        assertArrayEquals(new int[] { 500, 300, 200, 100, 50 }, table.scores);
    }
}
