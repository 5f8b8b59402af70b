/*
 * Checks that a hide stops both clocks and writes the save before any answer, that '#' leaves no
 * record and no clock, and that '*' then resumes play. A second hide followed by '*' closes the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 12: hidden mid-play, as when MicroEmulator's window is minimised and restored, the game
 * saves and asks to exit; '#' drops the save and stays paused, '*' exits.
 */
public class InterruptionTest {
   @Test
   public void exitPromptDropsTheSaveOrExits() throws Exception {
      Phone.menu();
      Phone.newGame();
      Phone.hide();
      assertTrue(Phone.flag("exitDialog"));
      assertNull(Phone.get("moveTimer"));
      assertNull(Phone.get("timeTimer"));
      assertEquals("[1, 3]", SaveTest.records().toString());
      Phone.keyAndWait(Phone.POUND, "the prompt gone, paused", () -> !Phone.flag("exitDialog") && Phone.flag("paused"));
      assertEquals(0, SaveTest.records().size());
      assertNull(Phone.get("moveTimer"));
      // Outside the prompt '*' is the pause key, so here it resumes play.
      Phone.keyAndWait(Phone.STAR, "the game again", () -> Phone.get("moveTimer") != null);
      Phone.hide();
      assertTrue(Phone.flag("exitDialog"));
      Phone.key(Phone.STAR);
      Phone.waitFor("the MIDlet closed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
   }
}
