/*
 * A TimerTask that only increments GameScreen's frame counters, all through the screen it was
 * built with. GameScreen reads those counters to pace movement, animation and timed phases.
 */
import java.util.TimerTask;

/**
 * The move clock, every 100 ms: it advances the counters that GameScreen tests and then resets.
 * A counter tied to a state counts only while that state is on.
 */
public final class MoveTask extends TimerTask {
   private GameScreen screen;

   public MoveTask(GameScreen screen) {
      this.screen = screen;
   }

   public void run() {
      ++this.screen.moveTicks;
      ++this.screen.animSteps;
      ++this.screen.blinkTick;
      ++this.screen.fireTicks;
      // The man's climb and the girl's climb share one counter.
      if(this.screen.climbing || this.screen.girlClimbing) {
         ++this.screen.climbTicks;
      }

      if(this.screen.descending) {
         ++this.screen.descendTicks;
      }

      if(this.screen.girl2Climbing) {
         ++this.screen.girl2Ticks;
      }

      // Likewise, level end and glass closing share actionFrames, hurt and timeout share
      // stunFrames, and win and level ending share resultFrames.
      if(this.screen.levelFinished || this.screen.glassClosing) {
         ++this.screen.actionFrames;
      }

      if(this.screen.hurt || this.screen.timedOut) {
         ++this.screen.stunFrames;
      }

      if(this.screen.lost) {
         ++this.screen.lostFrames;
      }

      if(this.screen.won || this.screen.levelEnding) {
         ++this.screen.resultFrames;
      }

      if(this.screen.blasting) {
         ++this.screen.blastTicks;
      }

   }
}
