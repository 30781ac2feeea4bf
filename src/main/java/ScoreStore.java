import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persists five name/score pairs plus two extra fields as a single UTF string in record 1 of the
 * "BaseJumping" record store.
 */
class ScoreStore
{
    RecordStore recordStore = null;
    
    String storedData;
    
    String[] names = new String[] { "A", "B", "C", "D", "E" };
    
    int[] scores = new int[] { 0, 0, 0, 0, 0 };
    
    /**
     * Stored and restored as an opaque string between '%' and '<'. It must not contain delimiter
     * characters that appear earlier in the record.
     */
    String packedEntries = "::::::";

    int lastValue;
    /**
     * Class constructor
     */
    ScoreStore()
    {
        // Initialize the storage system
        loadRecord();
        // Runs after loadRecord. If nothing was stored, or reading failed, the defaults above stay
        // in place.
        parseRecord();
    }
    
    public void loadRecord()
    {
        try
        {
            // Opening with true creates the store if it is missing. Any exception leaves
            // storedData null, and one after the opening leaves the store open.
            recordStore = RecordStore.openRecordStore("BaseJumping",
                    true);
            // If have the data, proceed
            if (recordStore != null && recordStore.getNumRecords() != 0)
            {
                // Get the entire record's data into a byte array
                byte[] rawData = recordStore.getRecord(1);
                // Create an input stream pointed at the single string
                // in the record
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        rawData);
                // Get a Unicode data input stream attached to the
                // ByteArrayInputStream
                DataInputStream dIn = new DataInputStream(bais);
                // Read the first field of the DataInputStream
                storedData = dIn.readUTF();
                // Close the DataInputStream
                dIn.close();
                // Close the ByteArrayInputStream
                bais.close();
            }
            // Close the RecordStore
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public void parseRecord()
    {
        // Each field is found by the first occurrence of its delimiter. A name containing one of @
        // / * ~ ^ ( ) ! # % < > shifts every later cut. If parsing throws partway, fields already
        // assigned keep their new values and the rest keep their old ones.
        if (storedData != null && !storedData.equals(""))
        {
            try {
                names[0] = storedData.substring(0, storedData
                        .indexOf('@'));
                scores[0] = Integer.parseInt(storedData.substring(
                        storedData.indexOf('@') + 1, storedData
                                .indexOf('/')));
                names[1] = storedData.substring(storedData
                        .indexOf('/') + 1, storedData.indexOf('*'));
                scores[1] = Integer.parseInt(storedData.substring(
                        storedData.indexOf('*') + 1, storedData
                                .indexOf('~')));
                names[2] = storedData.substring(storedData
                        .indexOf('~') + 1, storedData.indexOf('^'));
                scores[2] = Integer.parseInt(storedData.substring(
                        storedData.indexOf('^') + 1, storedData
                                .indexOf('(')));
                names[3] = storedData.substring(storedData
                        .indexOf('(') + 1, storedData.indexOf(')'));
                scores[3] = Integer.parseInt(storedData.substring(
                        storedData.indexOf(')') + 1, storedData
                                .indexOf('!')));
                names[4] = storedData.substring(storedData
                        .indexOf('!') + 1, storedData.indexOf('#'));
                scores[4] = Integer.parseInt(storedData.substring(
                        storedData.indexOf('#') + 1, storedData
                                .indexOf('%')));
                // An older string without '%'...'<' fails here. In that case the five pairs are
                // already loaded, and packedEntries and lastValue keep their defaults.
                packedEntries = storedData.substring(storedData.indexOf('%') + 1,
                        storedData.indexOf('<'));
                lastValue = Integer.parseInt(storedData.substring(storedData.indexOf('<') + 1, storedData.indexOf('>')));
            }
            catch(Exception e)
            {
                
            }
        }
    }
    
    public void saveRecord()
    {
        // Open the recordstore
        try
        {
            recordStore = RecordStore.openRecordStore("BaseJumping",
                    true);
            try
            {
                // The layout must mirror parseRecord:
                // name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%packed<last>.
                // Changing a delimiter on one side only breaks loading.
                String stringToStore = names[0] + "@" + scores[0]
                                + "/" + names[1] + "*" + scores[1]
                                + "~" + names[2] + "^" + scores[2]
                                + "(" + names[3] + ")" + scores[3]
                                + "!" + names[4] + "#" + scores[4]
                                + "%" + packedEntries + "<"
                                + lastValue + ">";

                // Create a ByteArrayOutputStream, which will become
                // storable later
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Create a DataOutputStream pointed at the
                // ByteArrayOutputStream
                DataOutputStream dos = new DataOutputStream(baos);
                // Write the string to the DataOutputStream
                dos.writeUTF(stringToStore);
                // Convert to a byte array
                byte[] recordArray = baos.toByteArray();
                // If there is an existing record, update it
                if (recordStore != null
                        && recordStore.getNumRecords() != 0)
                {
                    // Assumes the first record ever added has id 1, which holds while this class
                    // adds only one record to a fresh store.
                    recordStore.setRecord(1, recordArray, 0,
                            recordArray.length);
                }
                // Otherwise create a new one
                else
                {
                    recordStore
                            .addRecord(recordArray, 0,
                                    recordArray.length);
                }
                // Close the DataOutputStream
                dos.close();
                // Close the ByteArrayOutputStream
                baos.close();
            }
            catch (IOException e)
            {
                // Folds the stream error into the outer catch, so every failure is silently
                // ignored. In that case the previous record is kept.
                throw new RecordStoreException();
            }
            finally
            {
                // Close the recordstore
                recordStore.closeRecordStore();
            }

        }

        catch (RecordStoreException e)
        {
        }
    }
}
