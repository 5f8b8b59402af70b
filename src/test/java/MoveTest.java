/*
 * Climbs from the start at x 0, y 210 to step 1, which leaves the man at x 300, y 183 on floor 1.
 * It then descends back to y 210 at the same x and walks left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Job 4: climbing the ladders, descending off them, and walking to a screen edge. */
public class MoveTest {
   @Test
   public void climbDescendAndWalk() {
      Phone.menu();
      Phone.newGame();
      Sprite man = Phone.man();
      assertEquals(0, man.getX());
      assertEquals(210, man.getY());
      Phone.actionAndWait(Phone.UP, "the climb", () -> Phone.flag("climbing"));
      Phone.waitFor("the next floor", () -> !Phone.flag("climbing"));
      assertEquals(1, Phone.number("ladderStep"));
      assertEquals(1, Phone.number("floor"));
      assertEquals(300, man.getX());
      assertEquals(183, man.getY());
      Phone.actionAndWait(Phone.DOWN, "the descent", () -> Phone.flag("descending"));
      Phone.waitFor("the ground", () -> !Phone.flag("descending"));
      assertEquals(0, Phone.number("ladderStep"));
      assertEquals(300, man.getX());
      assertEquals(210, man.getY());
      Phone.actionAndWait(Phone.LEFT, "the walk", () -> man.getX() <= 280);
      // Walking moves x in steps of 10, so starting from 300 it stays a multiple of 10.
      assertEquals(0, man.getX() % 10);
      Phone.waitFor("the walk to end", () -> !Phone.flag("movingLeft"));
      // -10 is one step past the left edge.
      assertTrue("stopped at the edge or sent back: " + man.getX(), man.getX() == -10 || man.getX() == 300);
   }
}
