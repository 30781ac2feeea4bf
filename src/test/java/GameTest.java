/*
 * Drives the MIDlet through Harness, which runs it in the emulator with its own timer stopped, so
 * every tick and key happens only when a test asks for it. Tests read the fields of the race
 * canvas and the menu canvas to check results. Some tests also write those fields to set up a
 * case, such as a ranking or an energy level, without playing up to it. Each test starts from a
 * fresh MIDlet at the main menu. Most go on through Harness.newGame, which picks the first jumper,
 * so the player's lane is 0 unless a test moves the arrow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Jobs 5 to 9: a new game, a round, a level, pause and exit, with the rules they rest on. */
public class GameTest
{
    BaseJumpingSE1 game;
    BaseJumpingSE1.GameCanvas race;
    BaseJumpingSE1.MenuCanvas menu;

    @Before
    public void setUp() throws Exception
    {
        game = Harness.startAtMenu();
        race = game.gameCanvas;
        menu = game.menuScreen;
    }

    /**
     * Returns the slot of rankSlots that holds the player's lane, slot 0 being first place. The
     * loop has no bound: if the lane is in no slot, it runs past the array and the
     * ArrayIndexOutOfBoundsException fails the test.
     */
    int place()
    {
        for (int slot = 0; ; slot++)
            if (race.rankSlots[slot] == race.selectedLane)
                return slot;
    }

    @Test
    public void newGameGoesThroughStoryJumperGridAndIntroToTheRace() throws Exception
    {
        // Two presses of 5 step the menu to state 10 and then to state 20, where the arrow keys
        // move a selection on a 2x2 grid.
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(10, menu.screenState);
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(20, menu.screenState);
        // key, then where the arrow is on the 2x2 grid; edges hold
        int[][] moves = { { Canvas.KEY_NUM4, 0 }, { Canvas.KEY_NUM2, 0 }, { Canvas.KEY_NUM6, 1 },
                { -4, 1 }, { Canvas.KEY_NUM8, 3 }, { -2, 3 }, { Canvas.KEY_NUM4, 2 }, { -3, 2 },
                { Canvas.KEY_NUM2, 0 }, { -2, 2 }, { -4, 3 }, { -1, 1 }, { -3, 0 }, { Canvas.KEY_NUM8, 2 } };
        // Each pair is a key and the arrowIndex expected after it; 0 and 1 form one row and 2 and
        // 3 the other. Traced from the table, -1 moves like 2, -2 like 8, -3 like 4 and -4 like 6.
        // A move off an edge leaves the arrow where it was, as 4 at index 0 or -2 at index 3
        // shows.
        for (int[] move : moves)
        {
            Harness.menuKeys(game, move[0]);
            assertEquals(move[1], menu.arrowIndex);
        }
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(25, menu.screenState);
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        // The arrow was left at 2, so the race opens with lane 2 selected, energy 100 and
        // landingLine 420; raceStarted stays false until the random wait runs out.
        assertEquals(race, game.display.getCurrent());
        assertEquals(2, race.selectedLane);
        assertEquals(100, race.energy);
        assertEquals(420, race.landingLine);
        assertFalse(race.raceStarted);
    }

    @Test
    public void aRoundStartsAfterARandomWaitAndTheFirstDownEarnsAHundred() throws Exception
    {
        Harness.newGame(game);
        // A seeded Random makes the wait before the signal the same on every run; with seed 7 it
        // lasts more than 50 ticks.
        race.random = new Random(7);
        int waited = 0;
        for (; !race.raceStarted; waited++)
            Harness.tick(game, 1);
        assertTrue(waited > 50);
        // Opening at y 440 takes first place, which pays 100 and costs no energy; afterwards all
        // four jumpers are in state 5.
        Harness.playRound(game, 440);
        assertEquals(0, place());
        assertEquals(100, race.earnings);
        assertEquals(100, race.energy);
        for (int lane = 0; lane < 4; lane++)
            assertEquals(5, race.jumperState[lane]);
    }

    @Test
    public void placesTwoToFourPayFiftyTwentyFiveAndNothing() throws Exception
    {
        Harness.newGame(game);
        for (int[] placePay : new int[][] { { 1, 50 }, { 2, 25 }, { 3, 0 } })
        {
            // resetLevel clears the ranking, then the first placePay[0] slots are filled with
            // lanes 1, 2 and so on, so lane 0 lands in the next free slot. For { 2, 25 }, lanes 1
            // and 2 hold slots 0 and 1, and lane 0 takes slot 2 for 25.
            race.resetLevel();
            for (int slot = 0; slot < placePay[0]; slot++)
                race.rankSlots[slot] = slot + 1;
            // These values make the single updateJumper call below give lane 0 its place. A
            // fallDistance of 140 costs no energy, as the check after the loop shows.
            race.jumperState[0] = 3;
            race.jumperY[0] = 590;
            race.fallDistance = 140;
            int before = race.earnings;
            race.updateJumper(0);
            assertEquals(placePay[0], place());
            assertEquals(placePay[1], race.earnings - before);
            // Only slot 3, the last, sets finished.
            assertEquals(placePay[0] == 3, race.finished);
        }
        assertEquals(100, race.energy);
    }

    @Test
    public void openingLateCostsEnergyAndWithNoneLeftCrashes() throws Exception
    {
        Harness.newGame(game);
        Harness.playRound(game, 500);
        // Opening at 500 leaves fallDistance short of 140, and energy drops by the shortfall: a
        // fallDistance of 120 leaves 100 - 20 = 80.
        assertTrue(race.fallDistance < 140);
        assertEquals(100 - (140 - race.fallDistance), race.energy);
        // 5 after the ranking starts the next round of the level.
        race.keyPressed(Canvas.KEY_NUM5);

        // too late with too little energy left crashes as surely as no parachute at all
        race.energy = 10;
        Harness.jump(game);
        Harness.ticksUntil(game, () -> race.jumperY[0] >= 540);
        race.keyPressed(Canvas.KEY_NUM5);
        Harness.ticksUntil(game, () -> menu.screenState == 21);
        assertEquals(0, race.energy);
    }

    @Test
    public void hittingTheGroundWithoutAParachuteEndsTheGame() throws Exception
    {
        Harness.newGame(game);
        Harness.jump(game);
        // Without a parachute the jumper reaches state 4 and energy 0. The menu takes over only on
        // the next tick, in state 21, with "Start Game" as its first item, and 5 there goes to
        // state 24.
        Harness.ticksUntil(game, () -> race.gameOver);
        assertEquals(4, race.jumperState[0]);
        assertEquals(0, race.energy);
        Harness.tick(game, 1);
        assertEquals(21, menu.screenState);
        assertEquals(menu, game.display.getCurrent());
        assertEquals("Start Game", menu.mainMenuItems[0]);
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(24, menu.screenState);
    }

    @Test
    public void aFalseStartLetsTheBirdCarryTheJumperOffToLastPlace() throws Exception
    {
        Harness.newGame(game);
        // 5 before the start signal puts the jumper in state 6. The round still runs to the
        // ranking at phase 20, with the jumper moved past x 18, in last place, with no earnings
        // and a score of 1.
        race.keyPressed(Canvas.KEY_NUM5);
        assertEquals(6, race.jumperState[0]);
        Harness.ticksUntil(game, () -> race.phase == 20);
        assertTrue(race.jumperX[0] > 18);
        assertEquals(3, place());
        assertEquals(0, race.earnings);
        assertEquals(1, race.jumperScores[0]);
    }

    /**
     * Checks that the four scores add up to 22 for each round played, and that rankOrder lists
     * lanes from the highest score down, with equal scores allowed.
     */
    void assertRanking(int round)
    {
        int sum = 0;
        for (int i = 0; i < 4; i++)
        {
            sum += race.jumperScores[i];
            if (i < 3)
                assertTrue(race.jumperScores[race.rankOrder[i]] >= race.jumperScores[race.rankOrder[i + 1]]);
        }
        assertEquals(22 * round, sum);
    }

    @Test
    public void winningTheThreeRoundsOfALevelMovesOnToTheNext() throws Exception
    {
        Harness.newGame(game);
        for (int round = 1; round <= 3; round++)
        {
            // Each winning round adds 10 to the player's score and keeps lane 0 first in
            // rankOrder.
            Harness.playRound(game, 440);
            assertEquals(10 * round, race.jumperScores[0]);
            assertEquals(0, race.rankOrder[0]);
            assertRanking(round);
            // 5 after rounds 1 and 2 sets phase 0 for the next round; after round 3 phase is not
            // 0, and the next tick hands over to the menu in state 22.
            race.keyPressed(Canvas.KEY_NUM5);
            assertEquals(round < 3, race.phase == 0);
        }
        Harness.tick(game, 1);
        assertEquals(menu, game.display.getCurrent());
        assertEquals(22, menu.screenState);
        // 5 goes to state 25 with selectedLevel raised to 1, and the next 5 starts that level with
        // landingLine 440 and the shop open. Earnings of 300, from three rounds at 100, carry
        // over.
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(25, menu.screenState);
        assertEquals(1, menu.selectedLevel);
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(race, game.display.getCurrent());
        assertEquals(440, race.landingLine);
        assertTrue(race.showShop);
        assertEquals(300, race.earnings);
    }

    @Test
    public void theFourthLevelWonShowsTheEndScreen() throws Exception
    {
        // Three 5s reach state 25; setting selectedLevel to 3 before the last 5 starts the fourth
        // level, whose landingLine is 480.
        Harness.menuKeys(game, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        menu.selectedLevel = 3;
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(480, race.landingLine);
        // as the ranking's 5 leaves it for the leader after the third round
        race.nextLevel = true;
        Harness.tick(game, 1);
        // With nextLevel set on that level, one tick shows the menu in state 23 rather than 22,
        // and 5 then goes on to 24.
        assertEquals(menu, game.display.getCurrent());
        assertEquals(23, menu.screenState);
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(24, menu.screenState);
    }

    @Test
    public void theOthersReplayTheLevelAfterTheShop() throws Exception
    {
        Harness.newGame(game);
        Harness.playRound(game, 470);
        race.keyPressed(Canvas.KEY_NUM5);
        int energy = race.energy;
        assertTrue(energy < 90);
        // Opening at 470 costs more than 10 energy. In rounds 2 and 3 the first 5 comes before the
        // signal, the false start that puts the player last.
        for (int round = 2; round <= 3; round++)
        {
            race.keyPressed(Canvas.KEY_NUM5);
            Harness.ticksUntil(game, () -> race.phase == 20);
            assertRanking(round);
            race.keyPressed(Canvas.KEY_NUM5);
        }
        // After the lost level the shop opens, selectedLevel stays 0 and all scores are back to 0.
        assertTrue(race.showShop);
        assertEquals(0, menu.selectedLevel);
        assertEquals(0, race.jumperScores[0] + race.jumperScores[1] + race.jumperScores[2] + race.jumperScores[3]);

        // Each 0 in the shop buys 20 energy for 50. Earnings of 100 pay for two buys, the second
        // bringing energy to 100; with earnings at 0, a further 0 buys nothing.
        race.keyPressed(Canvas.KEY_NUM0);
        assertEquals(energy + 20, race.energy);
        assertEquals(50, race.earnings);
        race.keyPressed(Canvas.KEY_NUM0);
        assertEquals(100, race.energy);
        assertEquals(0, race.earnings);
        race.energy = 60;
        race.keyPressed(Canvas.KEY_NUM0);
        assertEquals(60, race.energy);
        // 5 closes the shop and the level is played again from the start, so a won round scores
        // 10.
        race.keyPressed(Canvas.KEY_NUM5);
        assertFalse(race.showShop);
        Harness.playRound(game, 440);
        assertEquals(10, race.jumperScores[0]);
    }

    @Test
    public void poundPausesAndTheStarMenuContinuesStartsAnewOrLeavesForTheMenu() throws Exception
    {
        Harness.newGame(game);
        // # pauses, and stateTimer does not move over five ticks; a second # lets the next tick
        // advance it by 1.
        race.keyPressed(Canvas.KEY_POUND);
        int timer = race.stateTimer;
        Harness.tick(game, 5);
        assertEquals(timer, race.stateTimer);
        race.keyPressed(Canvas.KEY_POUND);
        Harness.tick(game, 1);
        assertEquals(timer + 1, race.stateTimer);

        race.keyPressed(Canvas.KEY_STAR);
        // No tick follows this key, so settle lets the event thread finish the screen change
        // before the current screen is read.
        Harness.settle(game);
        assertEquals(menu, game.display.getCurrent());
        assertEquals(3, menu.screenState);
        // 5 in state 3 returns to the race unpaused, with stateTimer where it stopped.
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        Harness.tick(game, 1);
        assertEquals(race, game.display.getCurrent());
        assertFalse(race.paused);
        assertEquals(timer + 1, race.stateTimer);

        race.keyPressed(Canvas.KEY_STAR);
        // -2 twice then 5 in that menu gives state 2, the main menu with "Continue Game" first,
        // and 5 there resumes the same race.
        Harness.menuKeys(game, -2, -2, Canvas.KEY_NUM5);
        assertEquals(2, menu.screenState);
        assertEquals("Continue Game", menu.mainMenuItems[0]);
        Harness.menuKeys(game, Canvas.KEY_NUM5);
        assertEquals(race, game.display.getCurrent());
        assertEquals(timer + 1, race.stateTimer);

        race.keyPressed(Canvas.KEY_STAR);
        // 8 then 5 in state 3, after a tick, starts anew: menu state 10, and three 5s later a race
        // with stateTimer 0.
        Harness.menuKeys(game, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        Harness.tick(game, 1);
        assertEquals(menu, game.display.getCurrent());
        assertEquals(10, menu.screenState);
        Harness.menuKeys(game, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertEquals(race, game.display.getCurrent());
        assertEquals(0, race.stateTimer);
    }

    @Test
    public void exitInTheMainMenuEndsTheMidlet() throws Exception
    {
        // -1 from the first item wraps to the last, where 5 ends the MIDlet at once.
        Harness.menuKeys(game, -1, Canvas.KEY_NUM5);
        assertTrue(Harness.ended(game));
    }

    @Test
    public void exitInThePauseMenuEndsTheMidlet() throws Exception
    {
        Harness.newGame(game);
        race.keyPressed(Canvas.KEY_STAR);
        // From the pause menu the same keys end the MIDlet only on the following tick.
        Harness.menuKeys(game, -1, Canvas.KEY_NUM5);
        assertFalse(Harness.ended(game));
        Harness.tick(game, 1);
        assertTrue(Harness.ended(game));
    }
}
