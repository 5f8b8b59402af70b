/*
 * Starts the game and checks the screen states in order, 8 then 9 then 10, each with a limit of
 * 3000, and then that the menu player reaches Player.STARTED.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the logo, the splash, then the menu with its tune. */
public class StartTest {
   @Test
   public void logoThenSplashThenMenuWithItsTune() {
      Phone.start();
      assertEquals(8, Phone.state());
      Phone.waitFor("the splash", () -> Phone.state() == 9, 3000);
      Phone.waitFor("the menu", () -> Phone.state() == 10, 3000);
      Phone.waitFor("the menu tune", () -> ((Player)Phone.get("menuPlayer")).getState() == Player.STARTED);
   }
}
