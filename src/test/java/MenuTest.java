/*
 * Starts the MIDlet once for the whole class; each test begins and ends in the menu, state 10, so
 * all of them can share it. Help is entry 3, Sound entry 4 and About entry 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 14 and 15: the menu, Help and About, and the sound level. */
public class MenuTest {
   @BeforeClass
   public static void start() {
      Phone.menu();
   }

   static int selection() {
      return Phone.number("menuSelection");
   }

   static void move(int code, int expected) {
      Phone.keyAndWait(code, "the highlight on " + expected, () -> selection() == expected);
   }

   @Test
   public void highlightWrapsWithinTwoToSixWithoutContinue() {
      assertEquals(2, selection());
      assertTrue(Phone.flag("noContinue"));
      // Without Continue the highlight wraps within 2 to 6: UP from 2 gives 6, key 2 moves up to
      // 5, DOWN gives 6, and key 8 wraps to 2.
      move(Phone.screen.getKeyCode(Phone.UP), 6);
      move(Canvas.KEY_NUM2, 5);
      move(Phone.screen.getKeyCode(Phone.DOWN), 6);
      move(Canvas.KEY_NUM8, 2);
   }

   @Test
   public void helpAndAboutOpenAndGoBack() {
      Phone.choose(3);
      Phone.waitFor("help", () -> Phone.state() == 3);
      Phone.actionAndWait(Phone.FIRE, "the menu", () -> Phone.state() == 10);
      Phone.choose(5);
      Phone.waitFor("about", () -> Phone.state() == 5);
      Phone.keyAndWait(Canvas.KEY_NUM5, "the menu", () -> Phone.state() == 10);
      // In the menu, key 5 acts as fire and reopens About, which is still highlighted.
      Phone.key(Canvas.KEY_NUM5);
      Phone.waitFor("about", () -> Phone.state() == 5);
      Phone.keyAndWait(Phone.POUND, "the menu", () -> Phone.state() == 10);
   }

   @Test
   public void soundLevelSetsBothVolumesWithinZeroToFive() {
      Phone.choose(4);
      Phone.waitFor("the sound screen", () -> Phone.state() == 4);
      // One RIGHT brings the level to its top, 5, since the first LEFT below must give 4.
      Phone.action(Phone.RIGHT);
      for(int level = 4; level >= 0; --level) {
         int expected = level;
         Phone.actionAndWait(Phone.LEFT, "sound level " + level, () -> Phone.number("soundLevel") == expected);
      }

      // Level 0 turns the sound off, and level 1 turns it on again.
      Phone.waitFor("sound off", () -> !Phone.flag("soundOn"));
      // LEFT at 0 and RIGHT at 5 change nothing, as the checks after them show.
      Phone.action(Phone.LEFT);
      Phone.actionAndWait(Phone.RIGHT, "sound level 1", () -> Phone.number("soundLevel") == 1);
      assertTrue(Phone.flag("soundOn"));
      for(int level = 2; level <= 5; ++level) {
         int expected = level;
         Phone.actionAndWait(Phone.RIGHT, "sound level " + level, () -> Phone.number("soundLevel") == expected);
      }

      Phone.action(Phone.RIGHT);
      Phone.actionAndWait(Phone.FIRE, "the menu", () -> Phone.state() == 10);
      assertEquals(5, Phone.number("soundLevel"));
   }
}
