/*
 * Starts from a Continue on level 3 and sets the man's position directly with Phone.stand. It
 * checks that the exit door stays at frame 0 while the glass stands.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8, level 3: the axe breaks the glass and frees the baby, and only then the door opens. */
public class Level3Test {
   @Test
   public void axeBreaksTheGlassBeforeTheDoorOpens() {
      Phone.continueOn(3);
      Phone.stand(3, 110);
      Phone.waitFor("the axe taken", () -> Phone.flag("keyCollected"));
      Phone.stand(6, 281);
      Phone.waitFor("the door tried", () -> Phone.flag("exitReached"));
      Phone.pause(600);
      assertEquals(0, Phone.sprite("exitDoor").getFrame());
      Phone.stand(1, 55);
      // A fire at step 1, x 55 hides both the glass and the baby.
      Phone.actionAndWait(Phone.FIRE, "the glass broken", () -> !Phone.sprite("glassDoor").isVisible() && !Phone.sprite("baby").isVisible());
      Phone.stand(6, 281);
      Phone.waitFor("the level done", () -> Phone.screen.level == 4);
   }
}
