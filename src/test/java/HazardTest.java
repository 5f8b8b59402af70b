/*
 * Walks the man back and forth on the ground floor until an elevator hits him. It then checks that
 * he is back at x 0, y 210, and still has all three lives after the stun.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Job 6: an elevator hurts the man and sends him back to his floor's starting edge. */
public class HazardTest {
   @Test
   public void elevatorSendsTheManBack() {
      Phone.menu();
      Phone.newGame();
      Sprite man = Phone.man();
      for(int walk = 0; walk < 12 && !Phone.flag("hurt"); ++walk) {
         // Turns at the left edge, so up to 12 walks cover the floor in both directions.
         Phone.action(man.getX() <= 0 ? Phone.RIGHT : Phone.LEFT);
         Phone.waitFor("a walk", () -> Phone.flag("movingLeft") || Phone.flag("movingRight") || Phone.flag("hurt"));
         Phone.waitFor("a hit or an edge", () -> !Phone.flag("movingLeft") && !Phone.flag("movingRight"));
      }

      assertTrue("hit by an elevator", Phone.flag("hurt"));
      // lastX over 0 shows that the hit came away from the start edge.
      assertTrue(Phone.number("lastX") > 0);
      assertEquals(0, man.getX());
      assertEquals(210, man.getY());
      Phone.waitFor("play again", () -> !Phone.flag("hurt"));
      assertTrue(Phone.screen.stunFrames >= 5);
      assertEquals(3, Phone.number("lives"));
   }
}
