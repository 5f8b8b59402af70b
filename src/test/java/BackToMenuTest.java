/*
 * Checks that leaving play with '#' keeps the game whole: the man's sprite, his ladder step and
 * the lives all survive a trip through the menu and Continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Job 11: '#' keeps the game for Continue, which then wraps into the menu's highlight. */
public class BackToMenuTest {
   static void move(int action, int expected) {
      Phone.actionAndWait(action, "the highlight on " + expected, () -> Phone.number("menuSelection") == expected);
   }

   @Test
   public void poundKeepsTheGameAndContinueResumesIt() {
      Phone.menu();
      Phone.newGame();
      Sprite man = Phone.man();
      Phone.actionAndWait(Phone.UP, "the climb", () -> Phone.number("ladderStep") == 1);
      Phone.toMenu();
      assertFalse(Phone.flag("noContinue"));
      // The move clock is dropped while the menu shows.
      assertNull(Phone.get("moveTimer"));
      // With a kept game the highlight runs from 1 to 6: UP reaches 1, UP again wraps to 6, and
      // DOWN wraps back to 1, Continue.
      move(Phone.UP, 1);
      move(Phone.UP, 6);
      move(Phone.DOWN, 1);
      Phone.action(Phone.FIRE);
      Phone.waitFor("the game again", () -> Phone.state() == 2 && Phone.get("moveTimer") != null && Phone.get("bgPlayer") != null);
      assertSame(man, Phone.man());
      assertEquals(1, Phone.number("ladderStep"));
      assertEquals(3, Phone.number("lives"));
   }
}
