/*
 * Gives the host one GameScreen for the MIDlet's whole life and runs that screen's loop on a
 * thread of its own. Pausing or destroying the MIDlet does nothing to either.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It builds the game screen once, starts its loop once, and shows it
 * on every start, so a host that restarts the MIDlet after hiding it hands the canvas hideNotify.
 */
public final class EMidlet extends MIDlet {
   private GameScreen screen;

   protected void startApp() {
      if(this.screen == null) {
         this.screen = new GameScreen(this);
         this.screen.gameThread = new Thread(this.screen);
         this.screen.gameThread.start();
      }

      Display.getDisplay(this).setCurrent(this.screen);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
