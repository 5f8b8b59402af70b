/*
 * Saves and loads a game as a list of Strings in one MIDP record store: open it first, then add or
 * read, then close; deleteStore removes the whole list.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game: one record store that holds one String a record, in the order they were added.
 */
public final class GameStore {
   private RecordStore recordStore;

   /**
    * Opens the record store of that name, creating it when it is missing.
    */
   public void open(String name) throws RecordStoreException {
      // Must run before addRecord or readRecords, which use this field unguarded and throw
      // NullPointerException without it.
      this.recordStore = RecordStore.openRecordStore(name, true);
   }

   /**
    * Closes the open store; a second close does nothing.
    */
   public void close() throws RecordStoreException {
      if(this.recordStore != null) {
         this.recordStore.closeRecordStore();
         this.recordStore = null;
      }

   }

   public static void deleteStore(String name) throws RecordStoreException {
      RecordStore.deleteRecordStore(name);
   }

   public void addRecord(String value) throws RecordStoreException {
      // getBytes here and new String in readRecords both use the platform's default encoding, so
      // on the same device a value reads back as it was written.
      byte[] data = value.getBytes();
      this.recordStore.addRecord(data, 0, data.length);
   }

   /**
    * The records' values in the order they were added. Records are only ever added, and the store
    * is deleted whole, so their ids run from 1 without gaps.
    */
   public Vector readRecords() throws RecordStoreException {
      Vector records = new Vector();

      // getNextRecordID is one past the last id, so an empty store yields an empty Vector; three
      // adds give ids 1, 2 and 3.
      for(int id = 1; id < this.recordStore.getNextRecordID(); ++id) {
         records.addElement(new String(this.recordStore.getRecord(id)));
      }

      return records;
   }
}
