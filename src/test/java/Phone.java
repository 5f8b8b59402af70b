/*
 * A test driver for the game: it starts EMidlet in MicroEmulator's headless host on a 320 by 240
 * screen and keeps the MIDlet, its display access and its GameScreen in static fields. It sends
 * key presses through the display and reads and writes GameScreen's fields by reflection. Every
 * check polls, because the game reacts on its own threads. start or menu must run before any other
 * helper, and restart swaps all three fields over to the new MIDlet's.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts EMidlet in MicroEmulator's Headless host, as the emulator starts it, and plays the game
 * through its keys. MicroEmulator is global to its JVM, so each test class starts it once.
 */
final class Phone {
   static final int UP = Canvas.UP;
   static final int DOWN = Canvas.DOWN;
   static final int LEFT = Canvas.LEFT;
   static final int RIGHT = Canvas.RIGHT;
   static final int FIRE = Canvas.FIRE;
   static final int STAR = Canvas.KEY_STAR;
   static final int POUND = Canvas.KEY_POUND;
   /**
    * Replaced on every start and restart; the other helpers act on whatever these fields hold.
    */
   static EMidlet midlet;
   static GameScreen screen;
   static DisplayAccess display;

   private Phone() {
   }

   static GameScreen start() {
      // EMidlet is loaded with the system class loader, so it and GameScreen are the same classes
      // that the casts here name.
      Headless.main(new String[]{"--resizableDevice", "320", "240", "--appclassloader", "system", "EMidlet"});
      midlet = (EMidlet)MIDletBridge.getCurrentMIDlet();
      display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      // The screen may not be current yet when main returns, so this polls for it.
      waitFor("the game screen shown", () -> display.getCurrent() instanceof GameScreen);
      screen = (GameScreen)display.getCurrent();
      return screen;
   }

   /** Starts and waits for the menu. */
   static GameScreen menu() {
      start();
      waitFor("the menu", () -> state() == 10, 6000);
      return screen;
   }

   static void waitFor(String what, BooleanSupplier condition) {
      waitFor(what, condition, 10000);
   }

   static void waitFor(String what, BooleanSupplier condition, long millis) {
      long end = System.currentTimeMillis() + millis;
      // The condition is tested before the first sleep, so a true condition returns at once.
      // Otherwise it is retried every 10 ms, about 1000 times in the default 10 s, and the assert
      // fails once the time is up.
      while(!condition.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         pause(10);
      }
   }

   static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException ex) {
         // An interrupt fails the test instead of letting it go on after a short wait.
         throw new AssertionError(ex);
      }
   }

   /** Presses and releases a raw key code. */
   static void key(int code) {
      // Press and release go in back to back, so callers that need the key's effect use keyAndWait
      // or actionAndWait.
      display.keyPressed(code);
      display.keyReleased(code);
   }

   /** Presses and releases the key of a game action. */
   static void action(int gameAction) {
      // The screen's own mapping turns the game action into the device's key code.
      key(screen.getKeyCode(gameAction));
   }

   /** Presses a key and waits until the game has handled it. */
   static void keyAndWait(int code, String what, BooleanSupplier condition) {
      key(code);
      waitFor(what, condition);
   }

   static void actionAndWait(int gameAction, String what, BooleanSupplier condition) {
      action(gameAction);
      waitFor(what, condition);
   }

   static int state() {
      // Values seen in the tests: 10 is the menu, 2 is play and the level board, 3 is Help, 4 is
      // Sound and 5 is About.
      return ((Integer)get("screenState")).intValue();
   }

   static boolean flag(String name) {
      return ((Boolean)get(name)).booleanValue();
   }

   static int number(String name) {
      return ((Integer)get(name)).intValue();
   }

   static Sprite sprite(String name) {
      return (Sprite)get(name);
   }

   static Sprite man() {
      return sprite("man");
   }

   /** Reads a field of the game screen, private ones included. */
   static Object get(String name) {
      try {
         // getDeclaredField finds only fields declared in GameScreen itself, and a wrong name
         // fails the test.
         Field field = GameScreen.class.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(screen);
      } catch (ReflectiveOperationException ex) {
         throw new AssertionError(ex);
      }
   }

   /** Sets a private field, to start from a state the game itself reaches. */
   static void set(String name, Object value) {
      try {
         Field field = GameScreen.class.getDeclaredField(name);
         field.setAccessible(true);
         field.set(screen, value);
      } catch (ReflectiveOperationException ex) {
         throw new AssertionError(ex);
      }
   }

   /** From the menu, moves the highlight down to an entry and opens it with fire. */
   static void choose(int entry) {
      // Only DOWN is pressed, so entries above the highlight are reached by wrapping. Each press
      // waits for the change so that none is lost, and a highlight that never moves fails after 10
      // s.
      while(number("menuSelection") != entry) {
         int before = number("menuSelection");
         actionAndWait(DOWN, "the highlight to move", () -> number("menuSelection") != before);
      }

      action(FIRE);
   }

   /** From the menu, starts a new game and plays it past the level board. */
   static void newGame() {
      choose(2);
      // The board is state 2 on level 1, before levelActive turns on.
      waitFor("the level board", () -> state() == 2 && screen.level == 1 && !flag("levelActive"));
      actionAndWait(FIRE, "the level to start", () -> flag("levelActive") && get("moveTimer") != null);
   }

   /**
    * Shows the game again, as MicroEmulator does when its window is restored. The display's event
    * thread handles the show, which queues the hide; a call queued from the thread after the show
    * runs once the hide is done.
    */
   static void hide() {
      midlet.startApp();
      Display phone = Display.getDisplay(midlet);
      boolean[] handled = new boolean[1];
      phone.callSerially(() -> phone.callSerially(() -> handled[0] = true));
      waitFor("the canvas hidden", () -> handled[0]);
   }

   /** From play, '#' back to the menu. */
   static void toMenu() {
      keyAndWait(POUND, "the menu", () -> state() == 10);
   }

   /**
    * Starts the MIDlet again in the same emulator, as a user does after leaving it: the old one is
    * destroyed, which hides its canvas, and the new one reads the record store. The old game's
    * loop, which never ends by itself, is stopped so that it does not take the test's processor.
    */
   static GameScreen restart() {
      GameScreen old = screen;
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
      midlet = (EMidlet)MIDletBridge.getCurrentMIDlet();
      display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      waitFor("the new game screen", () -> display.getCurrent() instanceof GameScreen && display.getCurrent() != old);
      set("running", Boolean.FALSE);
      screen = (GameScreen)display.getCurrent();
      waitFor("the menu", () -> state() == 10, 6000);
      return screen;
   }

   /** A save of this level with 3 lives, made by the game as it is left, then Continue. */
   static void continueOn(int level) {
      // The first call starts the emulator; later calls restart it, so each test begins from a
      // fresh MIDlet.
      if(screen == null) {
         menu();
      } else {
         restart();
      }

      newGame();
      toMenu();
      // Set while a game is kept, so the save that restart makes records this level and 3 lives,
      // as ExitTest's record check shows for level 2.
      screen.level = level;
      restart();
      // The restarted menu highlights Continue, so one fire resumes the saved level.
      action(FIRE);
      waitFor("level " + level, () -> state() == 2 && screen.level == level && flag("levelActive") && get("moveTimer") != null);
   }

   /** The man stands on a ladder step at x, on the floor and side that the climbs lead to. */
   static void stand(int step, int x) {
      int level = screen.level;
      // Even levels put the floor one above the step, and levels 5 and 7 add step minus 1, held
      // within 0 to 2. So on level 5 step 2 is floor 3 and step 6 is floor 8, and on level 4 step
      // 6 is floor 7.
      int floor = step + (level % 2 == 0 ? 1 : 0);
      if(level == 5 || level == 7) {
         floor += Math.min(Math.max(step - 1, 0), 2);
      }

      set("ladderStep", Integer.valueOf(step));
      set("floor", Integer.valueOf(floor));
      // On odd floors the man faces mirrored.
      man().setTransform(floor % 2 != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
      // floorYs is indexed by step, not by floor.
      man().setPosition(x, ((int[])get("floorYs"))[step]);
   }

   /** No elevator is near the row from top to top + 30. */
   static boolean clear(int top) {
      Vector elevators = (Vector)get("elevators");
      for(int i = 0; i < elevators.size(); ++i) {
         int y = ((Sprite)elevators.elementAt(i)).getY();
         // An elevator counts as near when its 32 px overlap the 42 px below top. With top 100, y
         // 68 and y 142 are clear, while y 69 and y 141 are not.
         if(y < top + 42 && y + 32 > top) {
            return false;
         }
      }

      return true;
   }

   /**
    * In the carrying phase, fire holds the elevators while the walkers' rows are clear of them and
    * runs them while not, until the walkers have left.
    */
   static void lead(Sprite... walkers) {
      Sprite trigger = sprite("trigger");
      // After 90 s the loop simply stops, and the caller's asserts then report any walker that is
      // still visible.
      long end = System.currentTimeMillis() + 90000;
      boolean walking = true;
      while(walking && System.currentTimeMillis() < end) {
         boolean clear = true;
         // Stays true only while some walker is visible, which ends the loop once all have left.
         walking = false;
         for(int i = 0; i < walkers.length; ++i) {
            if(walkers[i].isVisible()) {
               walking = true;
               clear &= clear(walkers[i].getY());
            }
         }

         int frame = trigger.getFrame();
         // Trigger frame 0 goes with held elevators. Fire is pressed only when the frame disagrees
         // with clear, and the wait makes sure the toggle has landed before the next look.
         if(walking && (frame == 0) != clear) {
            actionAndWait(FIRE, "the elevators toggled", () -> trigger.getFrame() != frame);
         }

         pause(10);
      }
   }
}
