/*
 * Drives the level clock through all three lives. Each timeout is forced by setting timeLimit to
 * 0, and the game must restart the level at once, with the man at x 0, until no lives remain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 7: the level clock; a timeout costs one life, and the last one ends the game. */
public class ClockTest {
   static void timeOut(int livesLeft) {
      Phone.waitFor("play", () -> Phone.flag("levelActive") && Phone.flag("active"));
      // Writing the field directly saves waiting out the whole limit.
      Phone.screen.timeLimit = 0;
      Phone.waitFor("the timeout", () -> Phone.flag("timedOut") && !Phone.flag("active"));
      assertEquals(livesLeft, Phone.number("lives"));
   }

   @Test
   public void clockRunsDownAndEachTimeoutCostsOneLife() {
      Phone.menu();
      Phone.newGame();
      Phone.waitFor("the clock to run", () -> Phone.screen.timeLimit <= 98, 4000);
      Player tune = (Player)Phone.get("bgPlayer");
      assertEquals(Player.STARTED, tune.getState());
      timeOut(2);
      Phone.waitFor("the level again at once", () -> !Phone.flag("timedOut") && Phone.screen.timeLimit > 0 && Phone.get("man") != null);
      assertEquals(2, Phone.number("lives"));
      assertEquals(true, Phone.flag("levelActive"));
      assertTrue(Phone.screen.timeLimit > 95);
      assertEquals(0, Phone.man().getX());
      timeOut(1);
      timeOut(0);
      Phone.waitFor("you lost", () -> Phone.flag("lost"));
      Phone.waitFor("the menu", () -> Phone.state() == 10);
      // After a lost game the menu has nothing to continue, so the highlight sits on 2, the entry
      // newGame opens, and a restarted MIDlet starts there too.
      assertNotEquals("the background tune stopped", Player.STARTED, tune.getState());
      assertEquals(true, Phone.flag("noContinue"));
      assertEquals(2, Phone.number("menuSelection"));
      Phone.restart();
      assertEquals(2, Phone.number("menuSelection"));
   }
}
