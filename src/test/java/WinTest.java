/*
 * Continues at level 7, stands at (1, 0) and fires until bombArmed clears. It then stands at (6,
 * 281) and expects the level to become 8, won to be set, state 10, noContinue set and
 * menuSelection 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: leaving level 7 with the bomb defused wins the game and returns to the menu. */
public class WinTest {
   @Test
   public void levelSevenExitWinsTheGame() {
      Phone.continueOn(7);
      Phone.stand(1, 0);
      Phone.actionAndWait(Phone.FIRE, "the bomb defused", () -> !Phone.flag("bombArmed"));
      Phone.stand(6, 281);
      Phone.waitFor("the level done", () -> Phone.screen.level == 8);
      Phone.waitFor("you won", () -> Phone.screen.won);
      Phone.waitFor("the menu", () -> Phone.state() == 10);
      assertTrue(Phone.flag("noContinue"));
      assertEquals(2, Phone.number("menuSelection"));
   }
}
