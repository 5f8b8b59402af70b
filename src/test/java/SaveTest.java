/*
 * Hides the game during a new game on level one and checks that the store named GameName then
 * holds the level and lives as [1, 3]. After a restart the menu selection is 1 and the store is
 * already empty. Firing then starts level 1 with 3 lives and an empty savedData.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

/** Job 13: the level and lives saved as the game is left are read by the next start, once. */
public class SaveTest {
   /**
    * Opens the store afresh and closes it on every call, so each assertion sees what is stored at
    * that moment.
    */
   static Vector records() throws RecordStoreException {
      GameStore store = new GameStore();
      store.open("GameName");
      Vector records = store.readRecords();
      store.close();
      return records;
   }

   @Test
   public void hiddenOnLevelOneThenContinuedWithItsLives() throws Exception {
      Phone.menu();
      Phone.newGame();
      Phone.hide();
      assertTrue(Phone.flag("exitDialog"));
      assertEquals("[1, 3]", records().toString());
      GameScreen screen = Phone.restart();
      assertEquals(1, Phone.number("menuSelection"));
      // The store is empty straight after the restart, before any key, so the saved values are
      // taken off as soon as they are read.
      assertEquals(0, records().size());
      Phone.action(Phone.FIRE);
      Phone.waitFor("level 1 at once", () -> Phone.state() == 2 && Phone.flag("levelActive") && Phone.get("moveTimer") != null);
      assertEquals(1, screen.level);
      assertEquals(3, Phone.number("lives"));
      assertTrue(((Vector)Phone.get("savedData")).isEmpty());
   }
}
