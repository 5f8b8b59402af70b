/*
 * Lowers the screen's second counters by one on each run. timeLimit always falls, and nothing here
 * stops any counter at zero or below.
 */
import java.util.TimerTask;

/**
 * The level clock, every second: the time limit, the level 5 "Time Left" countdown while the block
 * is open, and the level 7 bomb countdown while it is shown.
 */
public final class TimeTask extends TimerTask {
   private GameScreen screen;

   public TimeTask(GameScreen screen) {
      this.screen = screen;
   }

   public void run() {
      --this.screen.timeLimit;
      if(this.screen.level == 5 && this.screen.levelFinished) {
         --this.screen.timeLeft;
      }

      if(this.screen.level == 7 && this.screen.bombTimerShown) {
         --this.screen.bombTimer;
      }

   }
}
