/*
 * Checks that Exit, entry 6, saves the kept game as its level then its lives and stops both the
 * clock and the menu tune. A restarted MIDlet must then resume that level on the first fire.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 16 and 13: Exit from level 2 stops the game, saves it and closes the MIDlet. */
public class ExitTest {
   @Test
   public void exitSavesLevelTwoForContinue() throws Exception {
      Phone.menu();
      Phone.newGame();
      Phone.toMenu();
      // Set in the menu so that the save holds 2, not the level 1 that newGame began.
      Phone.screen.level = 2;
      Phone.choose(6);
      Phone.waitFor("the MIDlet closed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
      assertNull(Phone.get("moveTimer"));
      assertNotEquals(Player.STARTED, ((Player)Phone.get("menuPlayer")).getState());
      assertEquals("[2, 3]", SaveTest.records().toString());
      Phone.restart();
      Phone.action(Phone.FIRE);
      Phone.waitFor("level 2 at once", () -> Phone.state() == 2 && Phone.get("moveTimer") != null);
      assertEquals(2, Phone.screen.level);
      assertEquals(3, Phone.number("lives"));
   }
}
