/*
 * Saves a ScoreStore twice and loads a new one, checking that names, scores, packedEntries and
 * lastValue all come back with the second save's values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The record layout that Top Score and the name form rest on. */
public class ScoreStoreTest
{
    @Before
    public void startEmulator() throws Exception
    {
        // The emulator is started before each test so ScoreStore can reach a record store.
        Harness.start();
    }

    @Test
    public void everyFieldComesBackAndALaterSaveReplacesTheRecord()
    {
        ScoreStore store = new ScoreStore();
        store.names = new String[] { "Ann", "Bo", "Cy", "Di", "Ed" };
        store.scores = new int[] { 500, 400, 300, 200, 100 };
        store.saveRecord();
        store.scores[4] = 150;
        store.packedEntries = "Ed::ed@mail.example::Peru::";
        store.lastValue = 7;
        store.saveRecord();

        ScoreStore loaded = new ScoreStore();
        assertArrayEquals(store.names, loaded.names);
        assertArrayEquals(new int[] { 500, 400, 300, 200, 150 }, loaded.scores);
        assertEquals("Ed::ed@mail.example::Peru::", loaded.packedEntries);
        assertEquals(7, loaded.lastValue);
    }
}
