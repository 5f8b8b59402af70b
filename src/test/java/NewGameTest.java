/*
 * Follows the start of a new game: the menu tune plays and the level 1 board holds with no clocks
 * for 300 ms. The first fire then builds both timers, starts a fresh background player and leaves
 * the menu player prefetched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 3 and 17: a new game waits on its board; the first fire starts both clocks and the tune. */
public class NewGameTest {
   static int playerState(String name) {
      Player player = (Player)Phone.get(name);
      // A missing player reads as 0, the value of Player.CLOSED, and never as STARTED.
      return player == null ? 0 : player.getState();
   }

   @Test
   public void boardUntilFireThenClocksAndBackgroundTune() {
      Phone.menu();
      Phone.waitFor("the menu tune", () -> playerState("menuPlayer") == Player.STARTED);
      Phone.choose(2);
      Phone.waitFor("the level board", () -> Phone.state() == 2);
      assertEquals(1, Phone.screen.level);
      assertEquals(3, Phone.number("lives"));
      Phone.pause(300);
      assertEquals(false, Phone.flag("levelActive"));
      assertNull(Phone.get("moveTimer"));
      assertNull(Phone.get("timeTimer"));
      // The player that exists before fire must end up closed, not reused.
      Player unused = (Player)Phone.get("bgPlayer");
      Phone.actionAndWait(Phone.FIRE, "the clocks", () -> Phone.get("moveTimer") != null && Phone.get("timeTimer") != null);
      Phone.waitFor("the background tune", () -> playerState("bgPlayer") == Player.STARTED);
      assertEquals("the player built at start is closed", Player.CLOSED, unused.getState());
      assertEquals(Player.PREFETCHED, playerState("menuPlayer"));
      Phone.waitFor("a clock tick", () -> Phone.screen.timeLimit < 100);
   }
}
