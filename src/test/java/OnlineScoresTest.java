/*
 * Runs ScoreServer as a separate process on a free local port and points the JVM's HTTP proxy at
 * it, so the MIDlet's requests to its score host reach that server. Tests open the Global
 * Scorecard from the main menu and send a score from game over. They cover the server being up,
 * empty, absent, or started only before a retry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4 and 11: the Global Scorecard and sending a score, through the score server's stand-in. */
public class OnlineScoresTest
{
    int port;
    Process server;
    BaseJumpingSE1 game;

    @Before
    public void setUp() throws Exception
    {
        // Binding port 0 picks a free port, which is closed again here so the server process can
        // bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        // the game's URLs name the score host; the proxy settings bring them here
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        game = Harness.startAtMenu();
    }

    @After
    public void stopServer()
    {
        if (server != null)
            server.destroy();
    }

    void startServer() throws Exception
    {
        // Starts ScoreServer as a single-file source program with this JVM's java, then tries to
        // connect every 100 ms until it answers; the 301st failed try rethrows its exception,
        // after about 30 seconds.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port).inheritIO().start();
        for (int i = 0; ; i++)
            try (Socket socket = new Socket("127.0.0.1", port))
            {
                return;
            }
            catch (Exception notYet)
            {
                if (i == 300)
                    throw notYet;
                Thread.sleep(100);
            }
    }

    void openScorecard() throws Exception
    {
        // -1 three times wraps from item 0 to item 3, where 5 opens state 13 and * puts up the
        // waiting line; the nine ticks let the form fill.
        Harness.menuKeys(game, -1, -1, -1, Canvas.KEY_NUM5);
        assertEquals(13, game.menuScreen.screenState);
        Harness.menuKeys(game, Canvas.KEY_STAR);
        assertEquals(Arrays.asList("Please wait while retrieving online scores..."),
                Harness.items(game.scorecardForm));
        Harness.tick(game, 9);
    }

    @Test
    public void scorecardListsTheSentScoresHighestFirst() throws Exception
    {
        startServer();
        // These requests go through the same proxy settings. The third names another game, so the
        // server files it under another key and the scorecard leaves it out, while the other two
        // come back highest first.
        new URL("http://www.examplesoft.example/backend/scoresubmission.asp?game=BaseJumping&name=Low&score=10&series=SE1").openStream().close();
        new URL("http://www.examplesoft.example/backend/scoresubmission.asp?game=BaseJumping&name=High&score=90&series=SE1").openStream().close();
        new URL("http://www.examplesoft.example/backend/scoresubmission.asp?game=Other&name=Else&score=99&series=SE1").openStream().close();
        openScorecard();
        assertEquals(Arrays.asList("Top 10 scores\n", "1. High - 90\n", "2. Low - 10\n"),
                Harness.items(game.scorecardForm));
        // Back returns to the main menu and empties the form; 5 then # end at state 2 again.
        Harness.command(game, "Back");
        assertEquals(game.menuScreen, game.display.getCurrent());
        assertEquals(2, game.menuScreen.screenState);
        assertEquals(0, game.scorecardForm.size());
        Harness.menuKeys(game, Canvas.KEY_NUM5, Canvas.KEY_POUND);
        assertEquals(2, game.menuScreen.screenState);
    }

    @Test
    public void scorecardWithEmptyServerListsNoRows() throws Exception
    {
        startServer();
        openScorecard();
        // With no scores sent, only the heading line is listed.
        assertEquals(Arrays.asList("Top 10 scores\n"), Harness.items(game.scorecardForm));
    }

    @Test
    public void scorecardWithoutServerShowsConnectionErrorOverMenu() throws Exception
    {
        // With nothing listening on the port the fetch fails: an Alert titled "Connection Error"
        // shows over the menu, which stays in state 2, and the form stays empty.
        openScorecard();
        assertEquals("Connection Error", ((Alert) game.display.getCurrent()).getTitle());
        assertEquals(2, game.menuScreen.screenState);
        assertEquals(0, game.scorecardForm.size());
    }

    /** Game over, * at the prompt, the name form, the country: the send form. */
    void toSendForm(String name) throws Exception
    {
        Harness.newGame(game);
        Harness.crashToSubmitPrompt(game);
        Harness.menuKeys(game, Canvas.KEY_STAR);
        ((TextField) game.submitForm.get(0)).setString(name);
        Harness.command(game, "OK");
        // -3, -2 and 5 on the country screen pick Zimbabwe. With no email entered and a crash in
        // round 1, the summary has an empty email and a score of 0.
        Harness.menuKeys(game, -3, -2, Canvas.KEY_NUM5);
        assertEquals(game.scoreSubmitForm, game.display.getCurrent());
        assertEquals("Name: " + name + "\nEmail: \nContry: Zimbabwe\nScore: 0\n",
                Harness.items(game.scoreSubmitForm).get(0));
    }

    @Test
    public void aScoreSentFromTheGameIsListedOnTheScorecard() throws Exception
    {
        startServer();
        toSendForm("Zoe Q");
        // OK sends the score, and after nine ticks the menu is back in state 2; the scorecard
        // lists the name with its space turned into an underscore.
        Harness.command(game, "OK");
        Harness.tick(game, 9);
        assertEquals(game.menuScreen, game.display.getCurrent());
        assertEquals(2, game.menuScreen.screenState);

        openScorecard();
        assertEquals("1. Zoe_Q - 0\n", Harness.items(game.scorecardForm).get(1));
    }

    @Test
    public void cancelOnTheSendFormReturnsToTheMenu() throws Exception
    {
        toSendForm("Zoe");
        // Cancel leaves without sending, returns to the menu in state 2 and empties the form.
        Harness.command(game, "Cancel");
        assertEquals(game.menuScreen, game.display.getCurrent());
        assertEquals(2, game.menuScreen.screenState);
        assertEquals(0, game.scoreSubmitForm.size());
    }

    @Test
    public void aFailedSendKeepsTheSummaryAndTryAgainSendsOnceTheServerIsUp() throws Exception
    {
        toSendForm("Zoe");
        String summary = Harness.items(game.scoreSubmitForm).get(0);
        // With no server the send fails, and the form keeps the summary above a "Connection
        // Failed" line. Once the server runs, Try Again shows the waiting line, sends the score
        // and returns to the menu.
        Harness.command(game, "OK");
        Harness.tick(game, 9);
        assertEquals(Arrays.asList(summary, "Connection Failed\n"), Harness.items(game.scoreSubmitForm));

        startServer();
        Harness.command(game, "Try Again");
        assertEquals(Arrays.asList(summary, "Submiting your score please wait..."),
                Harness.items(game.scoreSubmitForm));
        Harness.tick(game, 9);
        assertEquals(2, game.menuScreen.screenState);
        assertEquals(game.menuScreen, game.display.getCurrent());

        openScorecard();
        assertTrue(Harness.items(game.scorecardForm).contains("1. Zoe - 0\n"));
    }
}
