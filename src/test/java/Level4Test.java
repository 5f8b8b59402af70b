/*
 * Continues on level 4 and fires at the trap from step 6, x 300. It samples the elevators' y
 * before and after 800 ms to check that they sink slowly and stay on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Job 8, level 4: fire on the trap reveals the key and stops the elevators, which then sink. */
public class Level4Test {
   /**
    * The y of each elevator in the Vector's order, so two calls can be compared index by index.
    */
   static int[] elevatorYs() {
      Vector elevators = (Vector)Phone.get("elevators");
      int[] ys = new int[elevators.size()];
      for(int i = 0; i < ys.length; ++i) {
         ys[i] = ((Sprite)elevators.elementAt(i)).getY();
      }

      return ys;
   }

   @Test
   public void trapRevealsTheKeyAndTheElevatorsSink() {
      Phone.continueOn(4);
      assertEquals(false, Phone.sprite("keySprite").isVisible());
      Phone.stand(6, 300);
      Phone.actionAndWait(Phone.FIRE, "the trap", () -> Phone.sprite("trap").getFrame() == 1);
      assertTrue(Phone.sprite("keySprite").isVisible());
      int[] before = elevatorYs();
      Phone.pause(800);
      int[] after = elevatorYs();
      for(int i = 0; i < before.length; ++i) {
         assertTrue("elevator " + i + " sinks slowly", after[i] >= before[i] && after[i] <= before[i] + 12);
         assertTrue("elevator " + i + " stays on screen", after[i] <= 220);
      }

      // A second fire leaves the trap at frame 1; the trap does not close again.
      Phone.action(Phone.FIRE);
      Phone.pause(300);
      assertEquals(1, Phone.sprite("trap").getFrame());
   }
}
