import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator the way the emulator does, stops its 60 ms timer and steps
 * the game itself: ticks, keys and commands.
 */
class Harness
{
    /** A Graphics that keeps every string drawn with drawString and draws nothing. */
    static class Recorder extends Graphics
    {
        final List<String> strings = new ArrayList<String>();

        public void drawString(String str, int x, int y, int anchor)
        {
            strings.add(str);
        }

        public void setColor(int rgb) {}

        public void setFont(Font font) {}

        public void fillRect(int x, int y, int width, int height) {}

        public void drawLine(int x1, int y1, int x2, int y2) {}
    }

    static BaseJumpingSE1 start() throws Exception
    {
        // The cast below works only if the MIDlet class is loaded by the same class loader as this
        // test.
        Headless.main(new String[] { "--usesystemclassloader", "BaseJumpingSE1" });
        BaseJumpingSE1 game = (BaseJumpingSE1) MIDletBridge.getCurrentMIDlet();
        // Waits up to 5 s (500 x 10 ms) for the menu. Cancelling the timer leaves tick() as the
        // only thing that moves the game on.
        for (int i = 0; i < 500 && !game.menuScreen.isShown(); i++)
            Thread.sleep(10);
        game.timer.cancel();
        settle(game);
        return game;
    }

    /** Starts the MIDlet and steps it through the splash and the intro to the main menu. */
    static BaseJumpingSE1 startAtMenu() throws Exception
    {
        BaseJumpingSE1 game = start();
        // screenState 0 is the splash. Once it gives way, 5 leaves the intro.
        while (game.menuScreen.screenState == 0)
            tick(game, 1);
        menuKeys(game, Canvas.KEY_NUM5);
        return game;
    }

    /**
     * Waits until the emulator's event thread has done all it was asked so far, paints included,
     * and what those asked in turn: a paint may switch screens, and a switch asks for a paint.
     */
    static void settle(BaseJumpingSE1 game) throws InterruptedException
    {
        // Three rounds cover a paint that switches screens, the paint that switch asks for, and
        // one more.
        for (int round = 0; round < 3; round++)
        {
            CountDownLatch done = new CountDownLatch(1);
            game.display.callSerially(done::countDown);
            // once the MIDlet has ended, its event thread runs nothing more
            while (!done.await(10, TimeUnit.MILLISECONDS))
                if (ended(game))
                    return;
        }
    }

    /** Timer ticks, each with the repaint it asks for. */
    static void tick(BaseJumpingSE1 game, int times) throws InterruptedException
    {
        for (int i = 0; i < times; i++)
        {
            // Runs the timer's task on the test thread, then waits for the paints it caused.
            game.tickTask.run();
            settle(game);
        }
    }

    /** Keys on the menu canvas, each followed by a tick. */
    static void menuKeys(BaseJumpingSE1 game, int... keyCodes) throws InterruptedException
    {
        for (int keyCode : keyCodes)
        {
            game.menuScreen.keyPressed(keyCode);
            tick(game, 1);
        }
    }

    /** Ticks until done holds; fails after 2000. */
    static void ticksUntil(BaseJumpingSE1 game, BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; !done.getAsBoolean(); i++)
        {
            // At the game's 60 ms per tick, 2000 ticks is about two minutes of play.
            if (i == 2000)
                throw new AssertionError("never came");
            tick(game, 1);
        }
    }

    /** From the main menu's first item: story, jumper grid (the first jumper), level intro, race. */
    static void newGame(BaseJumpingSE1 game) throws InterruptedException
    {
        menuKeys(game, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
    }

    /** Waits for the start signal and jumps. */
    static void jump(BaseJumpingSE1 game) throws InterruptedException
    {
        ticksUntil(game, () -> game.gameCanvas.raceStarted);
        game.gameCanvas.keyPressed(Canvas.KEY_NUM5);
    }

    /** Jumps at the signal, opens the parachute once the jumper is at openAt or lower, waits for the ranking. */
    static void playRound(BaseJumpingSE1 game, int openAt) throws InterruptedException
    {
        BaseJumpingSE1.GameCanvas race = game.gameCanvas;
        jump(game);
        ticksUntil(game, () -> race.jumperY[race.selectedLane] >= openAt);
        race.keyPressed(Canvas.KEY_NUM5);
        ticksUntil(game, () -> race.phase == 20);
    }

    /** Jumps and never opens the parachute: the crash ends in game over, then 5 opens the prompt. */
    static void crashToSubmitPrompt(BaseJumpingSE1 game) throws InterruptedException
    {
        jump(game);
        ticksUntil(game, () -> game.menuScreen.screenState == 21 && game.menuScreen.isShown());
        menuKeys(game, Canvas.KEY_NUM5);
    }

    /** Presses the command labelled so on what the display shows now. */
    static void command(BaseJumpingSE1 game, String label) throws Exception
    {
        Displayable current = game.display.getCurrent();
        // MIDP's Displayable has no public getter for its commands, so the emulator's private
        // method is called.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object command : (Vector<?>) getCommands.invoke(current))
            if (((Command) command).getLabel().equals(label))
            {
                ((CommandListener) current).commandAction((Command) command, current);
                settle(game);
                return;
            }
        throw new AssertionError("no command " + label + " on " + current);
    }

    static List<String> items(Form form)
    {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < form.size(); i++)
            texts.add(((StringItem) form.get(i)).getText());
        return texts;
    }

    static boolean ended(BaseJumpingSE1 game)
    {
        // Once the MIDlet is destroyed, the emulator no longer reports it as current.
        return MIDletBridge.getCurrentMIDlet() != game;
    }
}
