/*
 * Two runs from a Continue on level 7. The first leads both walkers out and defuses the bomb from
 * step 1, x 0; the second forces the bomb timer to 0 to reach the blast and a lost game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/**
 * Job 8, level 7: both walkers leave through the exit door, which starts the bomb countdown; fire
 * at the bomb defuses it, and a bomb at 0 blasts and ends the game.
 */
public class Level7Test {
   @Test
   public void walkersLeaveThenTheBombIsDefused() {
      Phone.continueOn(7);
      Phone.stand(6, 0);
      Phone.waitFor("the carrying phase", () -> Phone.flag("carrying"));
      Sprite girl = Phone.sprite("girl");
      Sprite girl2 = Phone.sprite("girl2");
      // doorOpen and door2Open mark each walker's door; lead starts only once both doors are open.
      Phone.waitFor("the walkers out", () -> Phone.flag("doorOpen") && Phone.flag("door2Open"));
      Phone.lead(girl, girl2);
      assertFalse("both walkers left", girl.isVisible() || girl2.isVisible());
      assertTrue(Phone.flag("keyCollected"));
      Phone.waitFor("the bomb countdown", () -> Phone.screen.bombTimer < 60, 2500);
      // The carrying phase is over by the time the countdown runs.
      assertFalse(Phone.flag("carrying"));
      Phone.stand(1, 0);
      Phone.actionAndWait(Phone.FIRE, "the bomb defused", () -> !Phone.flag("bombArmed") && !Phone.sprite("bomb").isVisible());
      assertFalse(Phone.screen.bombTimerShown);
   }

   @Test
   public void bombAtZeroBlastsAndEndsTheGame() {
      Phone.continueOn(7);
      // Set before any carrying phase, so the blast and the loss follow from the timer alone, and
      // the menu then offers no Continue.
      Phone.screen.bombTimer = 0;
      Phone.waitFor("the blast", () -> Phone.sprite("blast").isVisible());
      Phone.waitFor("you lost", () -> Phone.flag("lost"));
      assertEquals(0, Phone.number("lives"));
      Phone.waitFor("the menu", () -> Phone.state() == 10);
      assertTrue(Phone.flag("noContinue"));
   }
}
