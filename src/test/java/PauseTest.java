/*
 * Pauses a new game with '*' and checks that the timers and the background player are dropped and
 * that timeLimit holds for 1.2 s. It then resumes with '*' and waits for a new tune and a falling
 * clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 10: '*' pauses the clocks and the tune, and '*' again resumes them. */
public class PauseTest {
   @Test
   public void starPausesAndResumes() {
      Phone.menu();
      Phone.newGame();
      Phone.keyAndWait(Phone.STAR, "the pause", () -> Phone.flag("paused") && Phone.get("timeTimer") == null);
      assertNull(Phone.get("moveTimer"));
      assertNull(Phone.get("timeTimer"));
      assertNull(Phone.get("bgPlayer"));
      // 1200 ms covers at least one TimeTask period, so a running clock would have moved in that
      // time.
      int time = Phone.screen.timeLimit;
      Phone.pause(1200);
      assertEquals(time, Phone.screen.timeLimit);
      Phone.keyAndWait(Phone.STAR, "the game again", () -> !Phone.flag("paused") && Phone.get("moveTimer") != null);
      Phone.waitFor("the tune", () -> Phone.get("bgPlayer") != null && ((Player)Phone.get("bgPlayer")).getState() == Player.STARTED);
      Phone.waitFor("the clock", () -> Phone.screen.timeLimit < time);
   }
}
