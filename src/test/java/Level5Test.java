/*
 * Covers level 5's trap and block, forcing the countdown to 0 instead of waiting 60 s, and the
 * ladder rule on step 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/**
 * Job 8, level 5: fire on the trap opens the block for a 60 s countdown, then it closes and pushes
 * the man back; step 2 is left downward only on the ladders.
 */
public class Level5Test {
   @Test
   public void trapOpensTheBlockUntilTheCountdownEnds() {
      Phone.continueOn(5);
      Sprite block = Phone.sprite("glassDoor");
      Phone.stand(6, 0);
      Phone.actionAndWait(Phone.FIRE, "the block open", () -> !block.isVisible());
      // 2.5 s leaves room for the first one-second TimeTask run.
      Phone.waitFor("the countdown", () -> Phone.screen.timeLeft < 60, 2500);
      Phone.screen.timeLeft = 0;
      Phone.waitFor("the block closing", () -> block.isVisible());
      Phone.waitFor("the block closed", () -> !Phone.screen.glassClosing);
      assertEquals(0, block.getFrame());
      // Once the block has closed, the countdown is back at 60 for the next opening.
      assertEquals(60, Phone.screen.timeLeft);
      Phone.stand(1, 60);
      Phone.waitFor("the man pushed back", () -> Phone.man().getX() >= 89);
   }

   @Test
   public void stepTwoIsLeftOnlyOnTheLadders() {
      Phone.continueOn(5);
      // x 115 is away from the ladder, so DOWN there starts no descent. At x 300 it reaches step
      // 1, floor 1, y 183.
      Phone.stand(2, 115);
      Phone.action(Phone.DOWN);
      Phone.pause(500);
      assertFalse(Phone.flag("descending"));
      Phone.stand(2, 300);
      Phone.actionAndWait(Phone.DOWN, "the descent", () -> Phone.number("ladderStep") == 1);
      assertEquals(1, Phone.number("floor"));
      assertTrue(Phone.man().getY() == 183);
   }
}
