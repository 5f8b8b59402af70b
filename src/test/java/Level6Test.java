/*
 * Continues on level 6 and reaches the trigger from step 6, x 300. Phone.lead then toggles the
 * elevators until the girl has taken the key and left, and the man leaves by step 6, x 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/**
 * Job 8, level 6: the trigger starts the carrying phase; fire holds and runs the elevators while
 * the girl walks and climbs through the opened glass door, takes the key and leaves.
 */
public class Level6Test {
   @Test
   public void girlIsLedThroughTheLevel() {
      Phone.continueOn(6);
      Phone.stand(6, 300);
      Phone.waitFor("the carrying phase", () -> Phone.flag("carrying"));
      assertTrue(Phone.sprite("keySprite").isVisible());
      // Frame 1 goes with the elevators running at the start of the phase.
      assertEquals(1, Phone.sprite("trigger").getFrame());
      Sprite girl = Phone.sprite("girl");
      int x = girl.getX();
      Phone.waitFor("the glass door open", () -> !Phone.sprite("glassDoor").isVisible());
      Phone.waitFor("the girl walking", () -> girl.getX() != x);
      Phone.lead(girl);
      assertTrue("the girl took the key", Phone.flag("keyCollected"));
      assertTrue("the girl left", !girl.isVisible());
      Phone.stand(6, 5);
      Phone.waitFor("level 7", () -> Phone.screen.level == 7);
   }
}
