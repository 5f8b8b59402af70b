/*
 * Plays level 1 by placing the man at the key, step 4, x 110, and then at the exit door, step 6, x
 * 281. The level number is already 2 while levelEnding shows, and the level 2 board follows in
 * state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 5: the key taken by touch opens the exit door, and the level is done. */
public class LevelOneTest {
   @Test
   public void keyThenExitDoorThenLevelTwoBoard() {
      Phone.menu();
      Phone.newGame();
      Phone.stand(4, 110);
      Phone.waitFor("the key taken", () -> Phone.flag("keyCollected"));
      assertFalse(Phone.sprite("keySprite").isVisible());
      Phone.stand(6, 281);
      Phone.waitFor("the door opening", () -> Phone.sprite("exitDoor").getFrame() == 1);
      Phone.waitFor("the level done", () -> Phone.flag("levelEnding"));
      assertEquals(2, Phone.screen.level);
      Phone.waitFor("the board of level 2", () -> !Phone.flag("levelEnding") && !Phone.flag("levelActive"));
      assertEquals(2, Phone.screen.level);
      assertEquals(2, Phone.state());
   }
}
