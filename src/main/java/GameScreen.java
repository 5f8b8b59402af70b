/*
 * Runs a whole phone game on one full-screen canvas: a logo and splash screen, a picture menu with
 * help, sound and about pages, and seven levels in which a man walks floors, climbs ladders and
 * dodges moving elevators, fires and a falling wire to reach an exit door. The run loop switches
 * on screenState, applies per-frame level rules and requests a repaint; paint switches on the same
 * state and, during play, calls checkCollisions, which both advances the game and draws the scene
 * and HUD. keyPressed only sets flags and screenState, while package-visible counters such as
 * moveTicks, animSteps and actionFrames gate each kind of step and are reset to 0 once used.
 * loadLevel rebuilds every sprite for the current level after releaseSprites drops the old ones.
 * Level and lives are written to a GameStore when the canvas is hidden or the game exits, and the
 * constructor reads them back and clears the store.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable {
   /**
    * Small proportional font that checkCollisions sets, with white colour, before drawing the HUD
    * numbers and the countdown strings.
    */
   private Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private Image manImage;
   private Image manUpImage;
   private Image girlUpImage;
   private Image girlImage;
   private Image man1UpImage;
   private Image man1Image;
   private Image manOnImage;
   /**
    * Only the length of this array (6) is read: the menu draws the images /menu/t0.png to
    * /menu/t5.png rather than these strings, so those images must follow the same order as the
    * state numbers 1 to 6.
    */
   private String[] menuItems;
   private EMidlet midlet;
   Thread gameThread;
   private Graphics canvasGraphics;
   /**
    * Loop condition of run and a gate on every music start and stop; nothing in this class sets it
    * false.
    */
   private boolean running;
   /**
    * True while play input and the update half of checkCollisions may run; each overlay (hurt,
    * timeout, lost, result, pause) clears it, and paint calls checkCollisions only while it is
    * true.
    */
   private boolean active;
   /**
    * Together with an empty savedData, hides the Continue entry and limits the menu cursor to
    * 2..6; the '#' key in play sets it false so an unfinished level can be resumed.
    */
   private boolean noContinue;
   private boolean soundOn;
   private boolean paused;
   /**
    * Set by hideNotify during play; while true, '*' confirms exit and '#' dismisses the prompt,
    * and the result, hurt, timeout and lost overlays skip their drawing.
    */
   private boolean exitDialog;
   /**
    * False while the level board is shown before the player presses FIRE; run skips its level
    * rules and checkCollisions skips its updates until it turns true.
    */
   private boolean levelActive;
   /**
    * These flags and the counters further down have no access modifier, so any class in the same
    * package can read and change them.
    */
   boolean lost;
   boolean levelFinished;
   boolean glassClosing;
   boolean won;
   boolean levelEnding;
   boolean hurt;
   boolean timedOut;
   private boolean movingRight;
   private boolean movingLeft;
   private boolean carrying;
   /**
    * A true flag moves the matching car down by its speed on each move step, false moves it up;
    * moveElevators flips the flag at the screen edges on levels where that car bounces.
    */
   private boolean elevator1Down;
   private boolean elevator2Down;
   private boolean elevator3Down;
   private boolean elevator4Down;
   private boolean elevator5Down;
   boolean climbing;
   boolean descending;
   private boolean girlFacingRight;
   private boolean girlFacingLeft;
   private boolean girl2FacingRight;
   private boolean girl2FacingLeft;
   private boolean keyCollected;
   private boolean exitReached;
   boolean girlClimbing;
   private boolean playerActive;
   boolean girl2Climbing;
   private boolean doorOpen;
   private boolean door2Open;
   private boolean elevatorsRunning;
   private boolean bombArmed;
   private boolean elevatorPaused;
   private boolean faceRight;
   private boolean faceLeft;
   boolean bombTimerShown;
   boolean blasting;
   private boolean glassBroken;
   /**
    * Tells loadLevel whether this load starts a level from scratch (show the board, wait for FIRE,
    * raise the speeds on levels 6 and 7) or restarts or resumes it with the timers running at
    * once.
    */
   private boolean freshLevel;
   /**
    * Set while the level 5 glass door is pushing the man away, which keeps LEFT and RIGHT from
    * starting a walk.
    */
   private boolean pushedBack;
   private Sprite background;
   private Sprite man;
   private Sprite elevatorSprite;
   private Sprite elevator1;
   private Sprite elevator2;
   private Sprite elevator3;
   private Sprite elevator4;
   private Sprite elevator5;
   private Sprite wire;
   private Sprite glassDoor;
   private Sprite trap;
   private Sprite trigger;
   private Sprite girl;
   private Sprite girl2;
   private Sprite fireSprite;
   private Sprite ladders;
   private Sprite exitDoor;
   private Sprite keySprite;
   private Sprite bomb;
   private Sprite block;
   private Sprite save;
   private Sprite baby;
   private Sprite blast;
   private int menuY;
   private int menuSpacing;
   /**
    * Menu cursor from 1 to 6. Choosing an entry copies this value straight into screenState, so it
    * must line up with the state numbers paint handles; the highlight image is number
    * menuSelection + 5.
    */
   private int menuSelection;
   private int screenState;
   private int soundLevel;
   /**
    * checkCollisions and paint only compare these counters and set them back to 0 after each gated
    * step, so their rate of increase sets the pace of fire, hurt, result and animation steps.
    */
   int fireTicks;
   int stunFrames;
   int lostFrames;
   private int animTick;
   int actionFrames;
   private int elevatorCount;
   /**
    * Level 5 countdown that runs while the glass door is open; once it drops below 0, run closes
    * the door and resets it to 60.
    */
   int timeLeft;
   int blinkTick;
   private int blinkCounter;
   private int lastX;
   private int lastY;
   private int fireCount;
   /**
    * The parity of floor picks the man's side: odd floors place him mirrored at the right edge and
    * even floors at the left, both after a climb and when a hit sends him back.
    */
   private int floor;
   private int girlFloor;
   private int girl2Floor;
   /**
    * Index into floorYs for the man's current walking height; climbing raises it by one and
    * descending lowers it, with 0 meaning the bottom of the screen.
    */
   private int ladderStep;
   int animSteps;
   private int manFrameCount;
   int resultFrames;
   int moveTicks;
   private int animFrame;
   private int animSubTick;
   int climbTicks;
   int girl2Ticks;
   int descendTicks;
   private int fireIndex;
   private int wireIndex;
   /**
    * girlStep and girl2Step are floorYs indexes for the next floor each figure climbs to; run sets
    * both to 4 when the trigger is reached.
    */
   private int girlStep;
   private int girl2Step;
   int bombTimer;
   int blastTicks;
   int level;
   private int lives;
   /**
    * Countdown shown in the HUD; paint treats any value at or below 0 during play as a timeout
    * costing one life.
    */
   int timeLimit;
   private int elevator1Speed;
   private int elevator2Speed;
   private int elevator3Speed;
   private int elevator4Speed;
   private int elevator5Speed;
   /**
    * Start heights of the cars as fractions of the canvas height, read at construction before
    * setFullScreenMode runs. Only the first five entries are used, since loadLevel reads
    * elevatorCount of them; on a 320-pixel canvas elevator 3 would start at 3 * 320 / 4 = 240.
    */
   private int[] elevatorYs;
   /**
    * Column x of each elevator; the falling wire also takes a random one of these five columns.
    */
   private int[] elevatorXs;
   /**
    * Walking heights from the bottom floor (218) up to the top one (23); ladderStep, girlStep and
    * girl2Step index it, so they must stay within 0..6.
    */
   private int[] floorYs;
   /**
    * Six fire spots paired by index with fireXs; loadLevel builds one sprite per pair on levels 3
    * and 4.
    */
   private int[] fireYs;
   private int[] fireXs;
   /**
    * keyX and keyY place the level 3 and 5 glass door and the level 7 block, not the key; the
    * key's spot is chosen per level in loadLevel.
    */
   private int keyX;
   private int keyY;
   /**
    * girlX sets the girl's start column on even levels, and girlX with girlY places the level 6
    * glass door.
    */
   private int girlX;
   private int girlY;
   /**
    * doorX and doorY place the glass door on level 7.
    */
   private int doorX;
   private int doorY;
   private int bombX;
   private int bombY;
   private int exitDoorY;
   private int boardX;
   private int boardY;
   /**
    * Amounts the girl and the second figure are raised above the floor height in floorYs so their
    * feet line up with the floor.
    */
   private int girlYOffset;
   private int girl2YOffset;
   private Timer moveTimer;
   private Timer timeTimer;
   private TimerTask moveTask;
   private TimerTask timeTask;
   private Player bgPlayer;
   private Player menuPlayer;
   private VolumeControl bgVolume;
   private VolumeControl menuVolume;
   private Vector elevators;
   private Vector fires;
   private Random random;
   private GameStore store;
   /**
    * Holds the saved level and lives read at start-up; paint's Continue case reads and then
    * empties it, and both the menu and the key handler test its size to decide whether Continue is
    * offered.
    */
   private Vector savedData;

   /**
    * Sets the start values, builds both music players, then reads any saved level and lives and
    * picks the menu entry the cursor starts on.
    */
   public GameScreen(EMidlet midlet) {
      // Passing false keeps GameCanvas delivering key events, so keyPressed receives presses.
      super(false);
      this.menuItems = new String[]{"Continue", "New Game", "Help", "Sound", "About", "Exit"};
      this.levelActive = false;
      this.lost = false;
      this.levelFinished = false;
      this.glassClosing = false;
      this.won = false;
      this.levelEnding = false;
      this.hurt = false;
      this.timedOut = false;
      this.girl2FacingRight = false;
      this.girl2FacingLeft = false;
      this.girlClimbing = false;
      this.girl2Climbing = false;
      this.doorOpen = false;
      this.door2Open = false;
      this.elevatorsRunning = false;
      this.bombArmed = true;
      this.elevatorPaused = false;
      this.freshLevel = true;
      this.soundLevel = 5;
      this.fireTicks = 0;
      this.stunFrames = 0;
      this.lostFrames = 0;
      this.animTick = 0;
      this.actionFrames = 0;
      this.elevatorCount = 5;
      this.timeLeft = 60;
      this.blinkTick = 0;
      this.blinkCounter = 0;
      this.lastX = 0;
      this.lastY = 0;
      this.girlFloor = 0;
      this.girl2Floor = 0;
      this.manFrameCount = 0;
      this.resultFrames = 0;
      this.moveTicks = 0;
      this.animFrame = 0;
      this.animSubTick = 0;
      this.climbTicks = 0;
      this.girl2Ticks = 0;
      this.descendTicks = 0;
      this.fireIndex = 0;
      this.girlStep = 0;
      this.girl2Step = 0;
      this.bombTimer = 60;
      this.blastTicks = 0;
      this.level = 1;
      this.lives = 0;
      this.elevator1Speed = 8;
      this.elevator2Speed = 11;
      this.elevator3Speed = 9;
      this.elevator4Speed = 10;
      this.elevator5Speed = 12;
      // The fractions are taken from getHeight before setFullScreenMode is called further down, so
      // they use the canvas height at that moment.
      this.elevatorYs = new int[]{this.getHeight() / 3, 0, 3 * this.getHeight() / 4, this.getHeight() / 2, this.getHeight() / 5, 0, this.getHeight() / 3};
      this.elevatorXs = new int[]{28, 87, 144, 203, 260};
      int[] columnXs = {42, 99, 157, 213, 272};
      this.floorYs = new int[]{218, 183, 153, 118, 86, 55, 23};
      this.fireYs = new int[]{145, 17, 210, 114, 48, 177};
      this.fireXs = new int[]{60, 118, 118, 175, 234, 234};
      this.keyX = 59;
      this.keyY = 176;
      this.girlX = 118;
      this.girlY = 111;
      this.doorX = 296;
      this.doorY = 112;
      this.bombX = 7;
      this.bombY = 180;
      this.exitDoorY = 13;
      this.boardX = 19;
      this.boardY = 32;
      this.girlYOffset = 7;
      this.girl2YOffset = 3;
      this.midlet = midlet;
      this.setFullScreenMode(true);
      this.store = new GameStore();
      this.running = true;
      this.noContinue = true;
      this.soundOn = true;
      this.paused = false;
      this.exitDialog = false;
      this.elevator1Down = true;
      this.elevator2Down = true;
      this.elevator3Down = true;
      this.elevator4Down = true;
      this.elevator5Down = true;
      this.active = true;
      // Start on the logo; run moves 8 to 9 after one second and 9 to 10, the menu, after another
      // one and a half seconds.
      this.screenState = 8;
      // The menu column starts a third of the way down, with one row every 25 pixels.
      this.menuY = this.getHeight() / 3;
      this.menuSpacing = 25;
      this.canvasGraphics = this.getGraphics();

      try {
         // Both players are realized here so their VolumeControls can be fetched; soundLevel 5
         // times 20 gives 100, the top of the VolumeControl 0 to 100 scale, and a loop count of -1
         // repeats the background tune without end.
         this.bgPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/bg.mid"), "audio/midi");
         this.bgPlayer.realize();
         this.bgPlayer.setLoopCount(-1);
         this.menuPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/menu.mid"), "audio/midi");
         this.menuPlayer.realize();
         this.bgVolume = (VolumeControl)this.bgPlayer.getControl("VolumeControl");
         this.bgVolume.setLevel(this.soundLevel * 20);
         this.menuVolume = (VolumeControl)this.menuPlayer.getControl("VolumeControl");
         this.menuVolume.setLevel(this.soundLevel * 20);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      try {
         // read the saved level and lives, then clear the store
         this.store.open("GameName");
         this.savedData = new Vector();
         this.savedData = this.store.readRecords();
         this.store.close();
         // The store is deleted right after reading, so saved progress lasts only until hideNotify
         // or exitGame writes it again.
         GameStore.deleteStore("GameName");
         if(this.savedData != null && this.savedData.size() > 0) {
            // Records are read by position: element 0 is the level and element 1 the lives, the
            // order hideNotify and exitGame add them. Each is turned to text and parsed, and a
            // non-numeric record throws into the catch below.
            this.level = Integer.parseInt(String.valueOf(this.savedData.elementAt(0)));
            this.lives = Integer.parseInt(String.valueOf(this.savedData.elementAt(1)));
         }

         // With saved records the cursor starts on Continue (1); otherwise it starts on New Game
         // (2), the first entry the menu shows when there is nothing to continue.
         if(this.savedData.size() > 0) {
            this.menuSelection = 1;
         } else {
            this.menuSelection = 2;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Rebuilds the current level from scratch: releaseSprites first stops both timers and drops the
    * old sprites, then the flags are reset, the images and sprites for this level are created and
    * placed, and freshLevel decides whether the timers start now or after FIRE on the level board.
    * Every failure is caught and printed, which can leave later sprites null.
    */
   private void loadLevel() {
      try {
         this.ladderStep = 0;
         // Even levels start the man on the right side, and floor parity has to agree with that
         // side for climbing and hit resets to send him to the proper edge.
         if(this.level % 2 == 0) {
            this.floor = 1;
         } else {
            this.floor = 0;
         }

         this.releaseSprites();
         this.pushedBack = false;
         // Only level 3 starts with glassBroken false; FIRE at its glass door with the axe sets it
         // true, which lets the glass animation in checkCollisions run.
         if(this.level == 3) {
            this.glassBroken = false;
         } else {
            this.glassBroken = true;
         }

         this.bombTimerShown = false;
         this.blasting = false;
         this.faceRight = true;
         this.faceLeft = false;
         this.lost = false;
         this.levelFinished = false;
         this.glassClosing = false;
         this.won = false;
         this.levelEnding = false;
         this.hurt = false;
         this.timedOut = false;
         this.movingRight = false;
         this.movingLeft = false;
         this.carrying = false;
         this.climbing = false;
         this.descending = false;
         this.girlFacingRight = false;
         this.girlFacingLeft = false;
         this.girl2FacingRight = false;
         this.girl2FacingLeft = false;
         this.keyCollected = false;
         this.exitReached = false;
         this.girlClimbing = false;
         this.playerActive = false;
         this.girl2Climbing = false;
         this.doorOpen = false;
         this.door2Open = false;
         this.elevatorsRunning = false;
         this.bombArmed = true;
         this.elevatorPaused = false;
         Image redImage = Image.createImage("/red.png");
         // Level 6 resets only the girl's floor; every other level sets both figures to floor 1,
         // so girl2Floor keeps whatever an earlier level left when level 6 loads.
         if(this.level == 6) {
            this.girlFloor = 0;
         } else {
            this.girl2Floor = 1;
            this.girlFloor = 1;
         }

         this.keyCollected = false;
         this.exitReached = false;
         this.levelFinished = false;
         // Direction flags that a level does not set keep the value left by the previous level, or
         // by the constructor where all start true. For level 3 the second block below overrides
         // this one, ending with elevator1Down true and elevator2Down and elevator5Down false.
         if(this.level == 2) {
            this.elevator1Down = true;
            this.elevator5Down = true;
         }

         if(this.level == 3) {
            this.elevator2Down = true;
            this.elevator5Down = false;
         }

         if(this.level == 4) {
            this.elevator3Down = false;
            this.elevator2Down = true;
            this.elevator4Down = true;
         }

         if(this.level == 3) {
            this.elevator1Down = true;
            this.elevator2Down = false;
            this.elevator5Down = false;
         }

         if(this.level == 5) {
            this.elevator1Down = true;
            this.elevator2Down = false;
            this.elevator4Down = true;
            this.elevator5Down = false;
         }

         this.playerActive = true;
         this.carrying = false;
         this.movingRight = false;
         this.movingLeft = false;
         this.girlFacingLeft = false;
         this.girlFacingRight = false;
         this.girl2FacingLeft = false;
         this.girl2FacingRight = false;
         this.girlClimbing = false;
         this.girl2Climbing = false;
         this.keyCollected = false;
         this.lost = false;
         // Levels 1 and 2 get 100, levels 3 and 4 get 150, and level 5 and above get 200; for
         // level 5 the first two tests fail and the else gives 200.
         if(this.level < 3) {
            this.timeLimit = 100;
         } else if(this.level > 2 && this.level < 5) {
            this.timeLimit = 150;
         } else {
            this.timeLimit = 200;
         }

         // Six fires, matching the six entries in fireXs and fireYs that the loop below indexes.
         this.fireCount = 6;

         // The girl images load only above level 5 and the second figure's only above level 6, so
         // code that touches girl or girl2 must stay behind the same level tests.
         try {
            this.manImage = Image.createImage("/man.png");
            this.manUpImage = Image.createImage("/manUp.png");
            if(this.level > 5) {
               this.girlImage = Image.createImage("/girl.png");
               this.girlUpImage = Image.createImage("/girlUp.png");
               this.manOnImage = Image.createImage("/manOn.png");
            }

            if(this.level > 6) {
               this.man1Image = Image.createImage("/man1.png");
               this.man1UpImage = Image.createImage("/man1Up.png");
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         this.elevators = new Vector();
         this.fires = new Vector();
         this.random = new Random();
         // The man sheet has four equal frames; frame 2 is the standing pose that the hit handlers
         // and the end of a climb return him to.
         this.man = new Sprite(this.manImage, this.manImage.getWidth() / 4, this.manImage.getHeight());
         this.trigger = new Sprite(redImage, redImage.getWidth() / 2, redImage.getHeight());
         this.man.setFrame(2);
         this.trigger.setFrame(0);
         // Level 3 uses a two-frame axe in place of the five-frame key, but the same keySprite
         // field and pickup logic serve both.
         if(this.level != 3) {
            Image keyImage = Image.createImage("/key.png");
            this.keySprite = new Sprite(keyImage, keyImage.getWidth() / 5, keyImage.getHeight());
         } else {
            Image axeImage = Image.createImage("/axe.png");
            this.keySprite = new Sprite(axeImage, axeImage.getWidth() / 2, axeImage.getHeight());
         }

         if(this.level == 1) {
            this.keySprite.setPosition(121, this.floorYs[4]);
         } else if(this.level == 2) {
            this.keySprite.setPosition(65, this.floorYs[5]);
         } else if(this.level == 3) {
            this.keySprite.setPosition(121, this.floorYs[3]);
         } else if(this.level == 4) {
            this.keySprite.setPosition(182, this.floorYs[2]);
            // On level 4 the key stays hidden until FIRE on the red trap shows it.
            this.keySprite.setVisible(false);
         } else if(this.level == 5) {
            this.keySprite.setPosition(2, this.floorYs[1]);
         } else if(this.level == 6) {
            this.keySprite.setPosition(this.getWidth() - this.keySprite.getWidth(), this.floorYs[5]);
         } else if(this.level == 7) {
            this.keySprite.setPosition(2, this.floorYs[5]);
         }

         // On levels 6 and 7 the key stays hidden until run shows it when the man reaches the
         // trigger; the girls pick it up rather than the man.
         if(this.level > 5) {
            this.keySprite.setVisible(false);
         }

         // Levels 5 and 7 use the other ladder picture; on those levels the climb and descent code
         // also moves two floors at once between ladder steps 1 and 2.
         if(this.level != 5 && this.level != 7) {
            this.ladders = new Sprite(Image.createImage("/ladders.png"));
         } else {
            this.ladders = new Sprite(Image.createImage("/ladders3.png"));
         }

         if(this.level < 5) {
            this.background = new Sprite(Image.createImage("/bg.png"));
            this.background.setPosition(0, 0);
         } else {
            this.background = new Sprite(Image.createImage("/bg1.png"));
            this.background.setPosition(0, 0);
         }

         // On even levels the man, the trigger and the ladders are mirrored to the right side.
         if(this.level % 2 == 0) {
            this.man.setTransform(Sprite.TRANS_MIRROR);
            // The mirrored man starts in the bottom-right corner; its height is the frame height,
            // so the y value puts his feet on the bottom edge.
            this.man.setPosition(this.getWidth() - this.man.getWidth(), this.getHeight() - this.man.getHeight());
            // The two-frame trigger goes on the man's start side at y equal to the man's height;
            // run acts on it only above level 5.
            this.trigger.setPosition(this.getWidth() - this.trigger.getWidth(), this.man.getHeight());
            this.ladders.setTransform(Sprite.TRANS_MIRROR);
            this.ladders.setPosition(0, 0);
         } else {
            this.man.setPosition(0, this.getHeight() - this.man.getHeight());
            this.trigger.setPosition(0, this.man.getHeight());
         }

         if(this.level == 7) {
            Image bombImage = Image.createImage("/bomb.png");
            this.bomb = new Sprite(bombImage, bombImage.getWidth() / 2, bombImage.getHeight());
            this.bomb.setPosition(this.bombX, this.bombY);
         }

         // Fires burn only on levels 3 and 4, one at a time. The first lit fire is chosen with
         // Math.abs(nextInt() % 5), always 0..4 because the remainder keeps the dividend's sign:
         // -13 % 5 = -3, giving 3. The sixth fire sprite is therefore never lit.
         if(this.level == 3 || this.level == 4) {
            Image fireImage = Image.createImage("/fire.png");
            this.fireIndex = Math.abs(this.random.nextInt() % 5);

            for(int i = 0; i < this.fireCount; ++i) {
               this.fireSprite = new Sprite(fireImage, fireImage.getWidth() / 7, fireImage.getHeight());
               this.fireSprite.setPosition(this.fireXs[i], this.fireYs[i]);
               if(i == this.fireIndex) {
                  this.fireSprite.setVisible(true);
               } else {
                  this.fireSprite.setVisible(false);
               }

               this.fires.addElement(this.fireSprite);
            }
         }

         // The wire starts one full screen height above the top in a random elevator column and
         // falls 50 pixels per animation step in checkCollisions.
         if(this.level == 2 || this.level == 4 || this.level == 5) {
            Image wireImage = Image.createImage("/wire.png");
            this.wire = new Sprite(wireImage, wireImage.getWidth() / 2, wireImage.getHeight());
            this.wireIndex = Math.abs(this.random.nextInt() % 5);
            this.wire.setPosition(this.elevatorXs[this.wireIndex], -this.getHeight());
         }

         // Levels 3 and 5 share the glassDoor and trap fields with different pictures: level 3 has
         // breakable glass and a key-image trap, level 5 a block and a red switch; both sit at
         // keyX, keyY with the trap at x 3.
         if(this.level == 5 || this.level == 3) {
            Image doorImage;
            if(this.level == 3) {
               doorImage = Image.createImage("/breakGlass.png");
               Image trapImage = Image.createImage("/key.png");
               this.trap = new Sprite(trapImage, trapImage.getWidth() / 5, trapImage.getHeight());
            } else {
               doorImage = Image.createImage("/block.png");
               Image trapImage = Image.createImage("/red.png");
               this.trap = new Sprite(trapImage, trapImage.getWidth() / 2, trapImage.getHeight());
            }

            this.glassDoor = new Sprite(doorImage, doorImage.getWidth() / 5, doorImage.getHeight());
            this.glassDoor.setPosition(this.keyX, this.keyY);
            this.trap.setPosition(3, this.keySprite.getHeight());
            this.trap.setVisible(true);
         }

         // Level 4's red switch sits at the right edge; FIRE on it shows the key and stops the
         // elevators.
         if(this.level == 4) {
            Image trapImage = Image.createImage("/red.png");
            this.trap = new Sprite(trapImage, trapImage.getWidth() / 2, trapImage.getHeight());
            this.trap.setPosition(this.getWidth() - this.trap.getWidth(), this.keySprite.getHeight());
         }

         // Levels 6 and 7 reuse glassDoor as the glass holding the girl. She stands on floor index
         // 3, facing right at girlX on even levels, or mirrored at the right edge on odd ones.
         if(this.level > 5) {
            Image doorImage = Image.createImage("/glassDoor.png");
            this.glassDoor = new Sprite(doorImage, doorImage.getWidth() / 5, doorImage.getHeight());
            this.girl = new Sprite(this.girlImage, this.girlImage.getWidth() / 5, this.girlImage.getHeight());
            this.girl.setFrame(0);
            if(this.level % 2 == 0) {
               this.girl.setPosition(this.girlX, this.floorYs[3] - this.girlYOffset);
            } else {
               this.girl.setTransform(Sprite.TRANS_MIRROR);
               this.girl.setPosition(this.getWidth() - this.girl.getWidth(), this.floorYs[3] - this.girlYOffset);
            }

            if(this.level == 7) {
               Image blockImage = Image.createImage("/block.png");
               this.block = new Sprite(blockImage, blockImage.getWidth() / 5, blockImage.getHeight());
               this.block.setPosition(this.keyX, this.keyY);
               // The second figure uses the three-frame man1 sheet, mirrored and placed at x equal
               // to the canvas width, just off the right edge, at the girl's height.
               this.girl2 = new Sprite(this.man1Image, this.man1Image.getWidth() / 3, this.man1Image.getHeight());
               this.girl2.setFrame(1);
               this.girl2.setTransform(Sprite.TRANS_MIRROR);
               this.girl2.setPosition(this.getWidth(), this.girl.getY());
            }

            if(this.level == 6) {
               this.glassDoor.setPosition(this.girlX, this.girlY);
            } else {
               this.glassDoor.setPosition(this.doorX, this.doorY);
            }
         }

         // The baby is placed from glassDoor, so it depends on the level 3 glass door created
         // above.
         if(this.level == 3) {
            Image babyImage = Image.createImage("/baby.png");
            this.baby = new Sprite(babyImage, babyImage.getWidth() / 5, babyImage.getHeight());
            this.baby.setPosition(this.glassDoor.getX() + 5, this.glassDoor.getY() + 5);
         }

         // Cars 0 and 3 use elevator.png, car 1 elevator1.png and cars 2 and 4 elevator2.png, each
         // split into five frames; the vector order maps directly to elevator1..elevator5.
         for(int i = 0; i < this.elevatorCount; ++i) {
            Image elevatorImage;
            if(i != 0 && i != 3) {
               if(i == 1) {
                  elevatorImage = Image.createImage("/elevator1.png");
               } else {
                  elevatorImage = Image.createImage("/elevator2.png");
               }
            } else {
               elevatorImage = Image.createImage("/elevator.png");
            }

            this.elevatorSprite = new Sprite(elevatorImage, elevatorImage.getWidth() / 5, elevatorImage.getHeight());
            this.elevatorSprite.setPosition(this.elevatorXs[i], this.elevatorYs[i]);
            this.elevators.addElement(this.elevatorSprite);
         }

         this.elevator1 = (Sprite)this.elevators.elementAt(0);
         this.elevator2 = (Sprite)this.elevators.elementAt(1);
         this.elevator3 = (Sprite)this.elevators.elementAt(2);
         this.elevator4 = (Sprite)this.elevators.elementAt(3);
         this.elevator5 = (Sprite)this.elevators.elementAt(4);
         Image exitDoorImage = Image.createImage("/exitDoor.png");
         this.exitDoor = new Sprite(exitDoorImage, exitDoorImage.getWidth() / 4, exitDoorImage.getHeight());
         // The exit door goes on the side opposite the man's start: left on even levels, right on
         // odd ones.
         if(this.level % 2 == 0) {
            this.exitDoor.setPosition(0, this.exitDoorY);
         } else {
            this.exitDoor.setPosition(this.getWidth() - this.exitDoor.getWidth(), this.exitDoorY);
         }

         // The blinking save sprite marks whoever needs rescue: on level 7 it sits near the right
         // edge above the girl, on level 6 above the girl, and on level 3 above the baby, which
         // therefore must exist first.
         if(this.level == 3 || this.level > 5) {
            Image saveImage = Image.createImage("/save.png");
            this.save = new Sprite(saveImage, saveImage.getWidth() / 3, saveImage.getHeight());
            if(this.level == 7) {
               this.save.setPosition(this.getWidth() - this.save.getWidth() - 5, this.girl.getY() - this.exitDoorY);
               this.save.setFrame(1);
            } else if(this.level == 6) {
               this.save.setPosition(this.girl.getX() + 10, this.girl.getY() - 30);
            } else {
               this.save.setPosition(this.baby.getX() + 10, this.baby.getY() - 30);
            }
         }

         this.won = false;
         this.levelEnding = false;
         if(this.level == 7) {
            Image blastImage = Image.createImage("/blast.png");
            this.blast = new Sprite(blastImage, blastImage.getWidth() / 4, blastImage.getHeight());
            this.blast.setVisible(false);
            this.blast.setPosition(20, this.getHeight() / 3);
         }

         // A fresh load shows the level board and waits for FIRE. Levels 6 and 7 also raise each
         // elevator speed by one, so after New Game resets them to 8..12, reaching level 6 makes
         // 9..13 and level 7 makes 10..14, while retries after a timeout reuse the current speeds.
         if(this.freshLevel) {
            this.levelActive = false;
            this.freshLevel = false;
            if(this.level > 5) {
               this.elevator1Speed++;
               this.elevator2Speed++;
               this.elevator3Speed++;
               this.elevator4Speed++;
               this.elevator5Speed++;
            }
         } else {
            // Retries and resumed games skip the board and start both timers straight away.
            this.levelActive = true;
            this.startMoveTimer();
            this.startTimeTimer();
         }

         this.active = true;
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Builds, sets the volume on and starts a new background player only when the field is null, so
    * callers that want a restart close and clear bgPlayer first; with sound off or the loop
    * stopped it does nothing.
    */
   private void startBgMusic() {
      if(this.running && this.soundOn) {
         try {
            if(this.bgPlayer == null) {
               this.bgPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/bg.mid"), "audio/midi");
               this.bgPlayer.realize();
               this.bgPlayer.setLoopCount(-1);
               this.bgVolume = (VolumeControl)this.bgPlayer.getControl("VolumeControl");
               this.bgVolume.setLevel(this.soundLevel * 20);
               this.bgPlayer.start();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

   }

   /**
    * Stops, releases and clears the background player so the next startBgMusic builds a fresh one.
    */
   private void stopBgMusic() {
      if(this.running && this.soundOn) {
         try {
            if(this.bgPlayer != null) {
               this.bgPlayer.stop();
               this.bgPlayer.deallocate();
               this.bgPlayer = null;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

   }

   /**
    * Only stops the menu player and keeps it, so the menu screen can start it again on its next
    * paint.
    */
   private void stopMenuMusic() {
      if(this.running && this.soundOn) {
         try {
            if(this.menuPlayer != null) {
               this.menuPlayer.stop();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

   }

   /**
    * Advances the five cars by one move step. While elevatorsRunning is true, each car moves by
    * its speed and then either bounces, flipping its direction flag at the top or bottom, or wraps
    * around the screen, depending on the level; on level 4 with the cars stopped they sink
    * instead.
    */
   private void moveElevators() {
      if(this.elevatorsRunning) {
         ++this.animTick;
         // animTick reaches 2 on every second call, so the car pictures change frame at half the
         // movement rate.
         if(this.animTick > 1) {
            this.elevator1.nextFrame();
            this.elevator2.nextFrame();
            this.elevator3.nextFrame();
            this.elevator4.nextFrame();
            this.elevator5.nextFrame();
            this.animTick = 0;
         }

         // A true ...Down flag moves the car down the screen by its speed, a false one moves it up.
         if(this.elevator1Down) {
            this.elevator1.move(0, this.elevator1Speed);
         } else {
            this.elevator1.move(0, -this.elevator1Speed);
         }

         // Car 1 bounces except on levels 2, 3 and 5, where it loops downward. For a bounce on a
         // 320-pixel screen with a 40-pixel car at y 275 moving by 8, y becomes 283 and 283 + 40 >
         // 320, so the flag turns false and the next call moves it up.
         if(this.level != 2 && this.level != 3 && this.level != 5) {
            if(this.elevator1.getY() + this.elevator1.getHeight() > this.getHeight()) {
               this.elevator1Down = false;
            } else if(this.elevator1.getY() < 2) {
               this.elevator1Down = true;
            }
         } else if(this.elevator1.getY() > this.getHeight()) {
            this.elevator1.setPosition(this.elevator1.getX(), -this.elevator1.getHeight());
         }

         if(this.elevator2Down) {
            this.elevator2.move(0, this.elevator2Speed);
         } else {
            this.elevator2.move(0, -this.elevator2Speed);
         }

         // Car 2 loops down on level 4, loops up on level 5, which loadLevel prepares by setting
         // elevator2Down false, and bounces on the other levels.
         if(this.level == 4) {
            if(this.elevator2.getY() > this.getHeight()) {
               this.elevator2.setPosition(this.elevator2.getX(), -this.elevator2.getHeight());
            }
         } else if(this.level == 5) {
            // An upward loop waits until the car's bottom is above y 2, then restarts it from the
            // bottom edge.
            if(this.elevator2.getY() + this.elevator2.getHeight() < 2) {
               this.elevator2.setPosition(this.elevator2.getX(), this.getHeight());
            }
         } else if(this.elevator2.getY() + this.elevator2.getHeight() > this.getHeight()) {
            this.elevator2Down = false;
         } else if(this.elevator2.getY() < 2) {
            this.elevator2Down = true;
         }

         if(this.elevator3Down) {
            this.elevator3.move(0, this.elevator3Speed);
         } else {
            this.elevator3.move(0, -this.elevator3Speed);
         }

         // Only level 4 loops elevator 3, and it loops upward; loadLevel sets elevator3Down false
         // on that level to match.
         if(this.level == 4) {
            if(this.elevator3.getY() + this.elevator3.getHeight() < 2) {
               this.elevator3.setPosition(this.elevator3.getX(), this.getHeight());
            }
         } else if(this.elevator3.getY() + this.elevator3.getHeight() > this.getHeight()) {
            this.elevator3Down = false;
         } else if(this.elevator3.getY() < 2) {
            this.elevator3Down = true;
         }

         if(this.elevator4Down) {
            this.elevator4.move(0, this.elevator4Speed);
         } else {
            this.elevator4.move(0, -this.elevator4Speed);
         }

         // Levels 4 and 5 loop elevator 4 downward, which matches elevator4Down being true on both
         // in loadLevel.
         if(this.level != 4 && this.level != 5) {
            if(this.elevator4.getY() + this.elevator4.getHeight() > this.getHeight()) {
               this.elevator4Down = false;
            } else if(this.elevator4.getY() < 2) {
               this.elevator4Down = true;
            }
         } else if(this.elevator4.getY() > this.getHeight()) {
            this.elevator4.setPosition(this.elevator4.getX(), -this.elevator4.getHeight());
         }

         if(this.elevator5Down) {
            this.elevator5.move(0, this.elevator5Speed);
         } else {
            this.elevator5.move(0, -this.elevator5Speed);
         }

         // Elevator 5 loops downward on level 2 and upward on levels 3 and 5, where loadLevel sets
         // elevator5Down false. Other levels bounce it.
         if(this.level != 2 && this.level != 3 && this.level != 5) {
            if(this.elevator5.getY() + this.elevator5.getHeight() > this.getHeight()) {
               this.elevator5Down = false;
            } else if(this.elevator5.getY() < 2) {
               this.elevator5Down = true;
            }
         } else if(this.elevator5.getY() > this.getHeight()) {
            if(this.level == 2) {
               this.elevator5.setPosition(this.elevator5.getX(), -this.elevator5.getHeight());
            }
         } else if(this.elevator5.getY() + this.elevator5.getHeight() < 2 && (this.level == 3 || this.level == 5)) {
            this.elevator5.setPosition(this.elevator5.getX(), this.getHeight());
         }
      } else if(this.level == 4) {
         // stopped elevators sink slowly to the bottom
         for(int i = 0; i < this.elevatorCount; ++i) {
            ((Sprite)this.elevators.elementAt(i)).move(0, 1);
            // Each sinking car is clamped with its bottom on the screen's bottom edge, so stopped
            // cars settle there instead of leaving the screen.
            if(((Sprite)this.elevators.elementAt(i)).getY() + ((Sprite)this.elevators.elementAt(i)).getHeight() > this.getHeight()) {
               ((Sprite)this.elevators.elementAt(i)).setPosition(((Sprite)this.elevators.elementAt(i)).getX(), this.getHeight() - ((Sprite)this.elevators.elementAt(i)).getHeight());
            }
         }
      }

   }

   /**
    * Draws the end-of-level picture over the frame: on a win the menu background and the win
    * picture, otherwise the level-complete picture, or the second win picture once level has gone
    * past 7. paint calls it until resultFrames runs out, and nothing is drawn while the exit
    * prompt is up.
    */
   private void drawResult(Graphics graphics) {
      try {
         if(this.exitDialog) {
            return;
         }

         Image resultImage;
         if(this.won) {
            resultImage = Image.createImage("/youWon.png");
            graphics.drawImage(Image.createImage("/menuBg.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(resultImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         } else {
            if(this.level < 8) {
               resultImage = Image.createImage("/levelcomp.png");
            } else {
               resultImage = Image.createImage("/youWon1.png");
            }

            graphics.drawImage(resultImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Loops until running is false, applying the per-frame level rules during play, stepping the
    * timed logo and splash states, and requesting a repaint after each pass. Only the logo and
    * splash states sleep, so in play and on the menu repaints are requested back to back; every
    * exception is printed and the loop goes on.
    */
   public final void run() {
      while(this.running) {
         try {
            switch(this.screenState) {
            case 2:
               // These rules run only while play is live and the board has been dismissed;
               // overlays and the pause clear active and freeze them.
               if(this.active && this.levelActive) {
                  // Once timeLeft drops below zero on level 5, the glass door returns at frame 3.
                  // glassClosing then runs it back to frame 0, and the countdown restarts from
                  // 60.
                  if(this.level == 5 && this.timeLeft < 0) {
                     // The red switch turns back with nextFrame, and levelFinished is cleared so
                     // the opening branch in checkCollisions stops while glassClosing closes the
                     // door.
                     this.trap.nextFrame();
                     this.glassClosing = true;
                     this.levelFinished = false;
                     this.glassDoor.setVisible(true);
                     this.glassDoor.setFrame(3);
                     this.actionFrames = 0;
                     this.timeLeft = 60;
                  }

                  // After the wire falls past the bottom, it restarts in a new random column two
                  // screen heights above the top, so there is a longer gap than at level start.
                  if((this.level == 2 || this.level == 4 || this.level == 5) && this.wire != null && this.wire.getY() > this.getHeight()) {
                     this.wireIndex = Math.abs(this.random.nextInt() % 5);
                     this.wire.setPosition(this.elevatorXs[this.wireIndex], -2 * this.getHeight());
                  }

                  // On levels 6 and 7, reaching the trigger switches the man to the two-frame
                  // carrying picture, shows the key, sets levelFinished so the glass holding the
                  // girl opens, and starts the girl, and on level 7 the second figure, walking.
                  // playerActive makes this run only once per load.
                  if(this.level > 5 && this.man.collidesWith(this.trigger, true) && this.playerActive) {
                     this.playerActive = false;
                     this.climbing = false;
                     this.keySprite.setVisible(true);
                     this.levelFinished = true;
                     this.man.setImage(this.manOnImage, this.manOnImage.getWidth() / 2, this.manOnImage.getHeight());
                     this.man.setFrame(0);
                     this.movingRight = false;
                     this.movingLeft = false;
                     this.carrying = true;
                     // On even levels the girl walks right and the man is parked at the right edge
                     // beside the trigger; on odd levels she walks left and he is parked at the
                     // left edge.
                     if(this.level % 2 == 0) {
                        this.girlFacingRight = true;
                        this.girl.setFrame(1);
                        // The girl starts on floor index 3, so girlStep 4 makes her first climb
                        // end at floorYs[4], that is 86 - 7 = 79 with girlYOffset 7.
                        this.girlStep = 4;
                        this.man.setPosition(this.getWidth() - this.man.getWidth(), this.trigger.getY());
                     } else {
                        this.girlFacingLeft = true;
                        this.girl.setFrame(1);
                        this.girlStep = 4;
                        this.man.setPosition(0, this.trigger.getY());
                     }

                     if(!this.carrying) {
                        this.man.setFrame(2);
                     }

                     this.trigger.setFrame(1);
                     // Only level 7 has the second figure; it walks left and climbs toward the
                     // same floor indexes.
                     if(this.level > 6) {
                        this.girl2FacingLeft = true;
                        this.girl2Step = 4;
                     }
                  }

                  // While the level 5 block is visible and touching the man, it stops his walk and
                  // pushes him 5 pixels: left once the key is collected, otherwise right.
                  // pushedBack then blocks new LEFT or RIGHT starts.
                  if(this.level == 5) {
                     if(this.glassDoor != null && this.man.collidesWith(this.glassDoor, true) && this.glassDoor.isVisible()) {
                        this.movingLeft = false;
                        this.movingRight = false;
                        if(this.keyCollected) {
                           this.man.setPosition(this.man.getX() - 5, this.man.getY());
                        } else {
                           this.man.setPosition(this.man.getX() + 5, this.man.getY());
                        }

                        this.pushedBack = true;
                     } else {
                        this.pushedBack = false;
                     }
                  }

                  // The level 7 block pushes the man right and stops his left walk. levelActive is
                  // already true inside this branch, so he moves 10 pixels in total.
                  if(this.level == 7 && this.block != null && this.man.collidesWith(this.block, true) && this.block.isVisible()) {
                     this.man.setPosition(this.man.getX() + 5, this.man.getY());
                     this.movingLeft = false;
                     if(this.levelActive) {
                        this.man.setPosition(this.man.getX() + 5, this.man.getY());
                     }
                  }

                  // The edge tests stop the walk but do not clamp the position, so the man can end
                  // a step up to 10 pixels past either edge.
                  if(this.man.getX() > this.getWidth() - this.man.getWidth()) {
                     this.movingRight = false;
                  }

                  if(this.man.getX() < 0) {
                     this.movingLeft = false;
                  }

                  // The test reads as level 3, or level 4 while playerActive, and fires animate
                  // only once fireTicks passes 1. A lit fire that reaches its last frame (6 of 7)
                  // is reset and hidden, and a new one is lit at a random index 0..4, which can be
                  // the same fire again.
                  if((this.level == 3 || this.level == 4 && this.playerActive) && this.fireTicks > 1) {
                     for(int i = 0; i < this.fireCount; ++i) {
                        if(((Sprite)this.fires.elementAt(i)).isVisible()) {
                           ((Sprite)this.fires.elementAt(i)).nextFrame();
                        }

                        if(((Sprite)this.fires.elementAt(i)).getFrame() == 6 && ((Sprite)this.fires.elementAt(i)).isVisible()) {
                           ((Sprite)this.fires.elementAt(i)).setFrame(0);
                           ((Sprite)this.fires.elementAt(i)).setVisible(false);
                           this.fireIndex = Math.abs(this.random.nextInt() % 5);
                           ((Sprite)this.fires.elementAt(this.fireIndex)).setVisible(true);
                        }

                        this.fireTicks = 0;
                     }
                  }
               }
               break;
            // Logo for one second, then splash for one and a half seconds, then the menu.
            case 8:
               Thread.sleep(1000L);
               this.screenState = 9;
               break;
            case 9:
               Thread.sleep(1500L);
               this.screenState = 10;
               break;
            default:
               break;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         this.repaint();
      }

   }

   public final void paint(Graphics graphics) {
      // 1 continue, 2 game, 3 help, 4 sound, 5 about, 6 exit, 8 logo, 9 splash, 10 menu
      switch(this.screenState) {
      // Continue has two paths. If active is false, as after leaving play with '#', the level
      // still in memory resumes with its timers and music. Otherwise, as on a fresh start with
      // saved data, the saved level and lives are loaded and the saved data is cleared.
      case 1:
         this.paused = false;
         if(!this.active) {
            this.active = true;
            this.screenState = 2;
            this.startMoveTimer();
            this.startTimeTimer();
            this.stopMenuMusic();
            this.startBgMusic();
         } else {
            // freshLevel is cleared before loadLevel so the resumed level skips the board and
            // starts both timers at once, without raising elevator speeds.
            this.active = false;
            this.level = Integer.parseInt(String.valueOf(this.savedData.elementAt(0)));
            this.lives = Integer.parseInt(String.valueOf(this.savedData.elementAt(1)));
            this.savedData.removeAllElements();
            this.freshLevel = false;
            this.loadLevel();
            // startBgMusic builds a player only when this field is null, so closing and clearing
            // it makes the music start.
            if(this.bgPlayer != null) {
               this.bgPlayer.close();
            }

            this.bgPlayer = null;
            this.stopMenuMusic();
            this.startBgMusic();
            this.levelActive = true;
            this.screenState = 2;
         }
         break;
      // The checks run in a fixed order on each repaint: win screen, level result, hurt, timeout,
      // lost, timeout detection, bomb, out-of-lives detection, then the scene through
      // checkCollisions, and finally the board, pause and exit overlays drawn on top.
      case 2:
         try {
            // After the win picture has shown for more than 25 counts, play is torn down and the
            // menu returns with New Game selected and Continue hidden.
            if(this.won) {
               if(this.resultFrames > 25) {
                  this.releaseSprites();
                  this.menuSelection = 2;
                  if(this.savedData != null) {
                     this.savedData.removeAllElements();
                  }

                  this.noContinue = true;
                  this.screenState = 10;
                  this.repaint();
               } else {
                  this.active = false;
                  this.drawResult(graphics);
               }
            }

            // level has already been raised when levelEnding is set. Below 8 the next level loads
            // after 15 counts of the result picture; after finishing level 7 the result instead
            // turns into the win screen with resultFrames restarted.
            if(this.levelEnding && !this.won) {
               if(this.level < 8) {
                  if(this.resultFrames > 15) {
                     this.releaseSprites();
                     this.loadLevel();
                  } else {
                     this.active = false;
                     this.drawResult(graphics);
                  }
               } else if(this.resultFrames > 15) {
                  this.won = true;
                  this.levelEnding = false;
                  this.resultFrames = 0;
               } else {
                  this.active = false;
                  this.drawResult(graphics);
               }
            }

            // A hit shows the wrong-move picture centred where the man, or the girl, was hit for 5
            // stun counts, then gives control back; hits cost no life.
            if(this.hurt) {
               if(this.stunFrames < 5) {
                  try {
                     if(!this.exitDialog) {
                        graphics.drawImage(Image.createImage("/wrong.png"), this.lastX, this.lastY, Graphics.HCENTER | Graphics.VCENTER);
                     }
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               } else {
                  this.hurt = false;
                  this.active = true;
               }
            }

            // A timeout shows its picture for 15 counts and then reloads the same level. lives was
            // already lowered when the timeout was detected, so with lives at 0 this branch is
            // skipped and the lost screen takes over.
            if(this.timedOut && this.lives > 0) {
               if(this.stunFrames < 15) {
                  this.active = false;

                  try {
                     if(!this.exitDialog) {
                        graphics.drawImage(Image.createImage("/timeout.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                     }
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               } else {
                  this.timedOut = false;
                  this.releaseSprites();
                  this.loadLevel();
               }
            }

            // The lost screen shows for 25 counts, after which play is torn down, the music stops
            // and the menu returns with New Game selected and Continue hidden.
            if(this.lost) {
               if(this.lostFrames < 25) {
                  this.active = false;

                  try {
                     if(!this.exitDialog) {
                        Image lostImage = Image.createImage("/youLost.png");
                        graphics.drawImage(Image.createImage("/menuBg.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        graphics.drawImage(lostImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                     }
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               } else {
                  this.lost = false;
                  this.releaseSprites();
                  this.stopBgMusic();
                  this.noContinue = true;
                  this.menuSelection = 2;
                  if(this.savedData != null) {
                     this.savedData.removeAllElements();
                  }

                  this.screenState = 10;
                  this.repaint();
               }
            }

            // When the clock reaches 0, one life is taken and play freezes. For example, with 1
            // life left lives becomes 0, and the next check below switches to the lost screen.
            if(this.timeLimit <= 0 && this.active && !this.timedOut) {
               this.timedOut = true;
               this.stunFrames = 0;
               --this.lives;
               this.active = false;
            }

            // A bomb timer at 0 hides the bomb and sets blasting, and checkCollisions then plays
            // the blast.
            if(this.bombTimer <= 0) {
               // The bomb timer is reset to 60 and its HUD line hidden before the blast starts.
               this.bombTimer = 60;
               this.bombTimerShown = false;
               this.blasting = true;
               this.bomb.setVisible(false);
               this.repaint();
            }

            // Running out of lives from any cause starts the lost screen once; lostFrames restarts
            // at 0.
            if(this.lives <= 0 && !this.lost) {
               this.lost = true;
               this.lostFrames = 0;
            }

            // The scene is drawn only through checkCollisions, so while active is false this paint
            // adds overlays without redrawing the level under them.
            if(this.active) {
               this.checkCollisions(graphics);
            }

            // Until FIRE is pressed, a board with the level picture is drawn over the scene. The
            // picture numbers do not follow the level numbers: level 3 shows lev4, level 4 shows
            // lev5 and level 5 shows lev3.
            if(!this.levelActive) {
               graphics.drawImage(Image.createImage("/board.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               if(this.level == 1) {
                  graphics.drawImage(Image.createImage("/lev1.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               } else if(this.level == 2) {
                  graphics.drawImage(Image.createImage("/lev2.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               } else if(this.level == 5) {
                  graphics.drawImage(Image.createImage("/lev3.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               } else if(this.level == 3) {
                  graphics.drawImage(Image.createImage("/lev4.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               } else if(this.level == 4) {
                  graphics.drawImage(Image.createImage("/lev5.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               } else if(this.level == 6) {
                  graphics.drawImage(Image.createImage("/lev6.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               } else if(this.level == 7) {
                  graphics.drawImage(Image.createImage("/lev7.png"), this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
               }
            }

            if(this.paused) {
               graphics.drawImage(Image.createImage("/pause.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            // The exit prompt is drawn over the redrawn scene, with the yes and no images at the
            // bottom-left and bottom-right corners. paused is cleared so the
            // pause image does not appear with it.
            if(this.exitDialog) {
               this.paused = false;
               this.checkCollisions(graphics);
               graphics.drawImage(Image.createImage("/exit.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
               graphics.drawImage(Image.createImage("/yes.png"), 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
               graphics.drawImage(Image.createImage("/no.png"), this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      case 3:
         try {
            graphics.drawImage(Image.createImage("/menuBg.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(Image.createImage("/help.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      case 4:
         try {
            graphics.drawImage(Image.createImage("/menuBg.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(Image.createImage("/sound.png"), this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(Image.createImage("/vol0.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            // the clip width shows the volume level
            graphics.setClip(this.getWidth() / 2 - 25, this.getHeight() / 2 - 15, 10 * this.soundLevel, 40);
            // With the clip set, only the left 10 * soundLevel pixels of the filled bar are drawn
            // over the empty one; at level 3 that is 30 pixels starting 25 pixels left of centre.
            graphics.drawImage(Image.createImage("/vol1.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      case 5:
         try {
            graphics.drawImage(Image.createImage("/menuBg.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(Image.createImage("/about.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      case 6:
         this.exitGame();
         break;
      case 8:
         try {
            graphics.drawImage(Image.createImage("/logo.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      case 9:
         try {
            graphics.drawImage(Image.createImage("/splash.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      // The menu restarts the menu tune on each paint while sound is on, then draws the rows and
      // the highlight. It calls repaint itself, so it keeps redrawing while on screen.
      case 10:
         if(this.running && this.soundOn) {
            try {
               if(this.menuPlayer != null) {
                  this.menuPlayer.start();
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         try {
            graphics.drawImage(Image.createImage("/menuBg.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(Image.createImage("/menu/menuTitle.png"), this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0, 0, 0);
            // Row i is picture t<i> at menuY + 25 * i; when Continue is hidden, row 0 is skipped
            // and New Game stays at the same height.
            if(this.noContinue && this.savedData.size() <= 0) {
               for(int i = 1; i < this.menuItems.length; ++i) {
                  graphics.drawImage(Image.createImage("/menu/t" + i + ".png"), this.getWidth(), this.menuY + this.menuSpacing * i, Graphics.TOP | Graphics.RIGHT);
               }
            } else {
               for(int i = 0; i < this.menuItems.length; ++i) {
                  graphics.drawImage(Image.createImage("/menu/t" + i + ".png"), this.getWidth(), this.menuY + this.menuSpacing * i, Graphics.TOP | Graphics.RIGHT);
               }
            }

            // highlighted entry
            graphics.drawImage(Image.createImage("/menu/t" + (this.menuSelection + 5) + ".png"), this.getWidth(), this.menuY - this.menuSpacing + this.menuSpacing * this.menuSelection, Graphics.TOP | Graphics.RIGHT);
            // The highlight for selection s is picture t(s + 5) drawn at menuY + 25 * (s - 1), the
            // row of picture t(s - 1); for New Game, s = 2, that is t7 at menuY + 25, right on top
            // of t1.
            this.repaint();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      default:
         break;
      }

   }

   /**
    * Runs when the canvas leaves the screen: stops both tunes, clears the store, and, if play is
    * live with no overlay pending, opens the exit prompt and stops both timers; otherwise it
    * redraws the scene once. Finally it saves the level and lives. A MediaException turns sound
    * off for the rest of the session.
    */
   protected final void hideNotify() {
      try {
         // Set first so that, on returning, the board is not shown again over the exit prompt.
         this.levelActive = true;
         this.stopMenuMusic();
         this.stopBgMusic();
         // Opening, closing and deleting empties any earlier save before the current level and
         // lives are written at the end.
         if(this.store != null) {
            this.store.open("GameName");
            this.store.close();
            GameStore.deleteStore("GameName");
         }

         if(this.screenState == 10 && this.menuPlayer != null && this.soundOn) {
            this.menuPlayer.stop();
         }

         if(this.screenState == 2) {
            if(!this.hurt && !this.levelEnding && !this.won && !this.timedOut && !this.lost) {
               this.paused = false;
               this.exitDialog = true;
               this.stopBgMusic();
               this.stopMoveTimer();
               this.stopTimeTimer();
            } else {
               // When an overlay is in progress, the scene is redrawn into the canvas's own
               // Graphics and flushed so it appears without waiting for paint.
               this.active = true;
               this.checkCollisions(this.canvasGraphics);
               this.flushGraphics();
            }
         }

         // Saves whenever level and lives are both positive, including level 1, unlike exitGame,
         // which saves only from level 2 up; the level goes in first and the lives second, the
         // order the constructor reads.
         if(this.level > 0 && this.lives > 0 && this.store != null) {
            this.store.open("GameName");
            this.store.addRecord(String.valueOf(this.level));
            this.store.addRecord(String.valueOf(this.lives));
            this.store.close();
         }
      } catch (MediaException ex) {
         this.soundOn = false;
         ex.printStackTrace();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Stops both timers and tunes, empties the store, writes the level and lives back when level is
    * above 1 and lives remain, then asks the MIDlet to destroy itself and reports it destroyed.
    */
   private void exitGame() {
      try {
         this.stopMoveTimer();
         this.stopTimeTimer();
         this.stopMenuMusic();
         this.stopBgMusic();
         this.store.open("GameName");
         this.store.close();
         GameStore.deleteStore("GameName");
         if(this.level > 1 && this.lives > 0) {
            this.store.open("GameName");
            this.store.addRecord(String.valueOf(this.level));
            this.store.addRecord(String.valueOf(this.lives));
         }

         this.store.close();
         this.midlet.destroyApp(false);
         this.midlet.notifyDestroyed();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Does two jobs for each game frame. When play is live, it applies pickups, hits, exits and the
    * animations whose gate counters have filled, resetting each counter. Then it always draws the
    * background, blast, baby, ladders, exit door, wire, cars, figures, doors, fires, save marker,
    * key, man and HUD in that back-to-front order.
    */
   private void checkCollisions(Graphics graphics) {
      try {
         graphics.setFont(this.hudFont);
         graphics.setColor(255, 255, 255);
         // The update half runs only while the board is dismissed and no overlay or pause is up.
         if(this.levelActive && this.active) {
            // On levels 1 to 5 the man picks up the key, or axe, by pixel-level touch while it is
            // visible.
            if(this.man != null && this.keySprite != null && this.level < 6 && this.man.collidesWith(this.keySprite, true) && this.keySprite.isVisible()) {
               this.keySprite.setVisible(false);
               this.keyCollected = true;
            }

            // With the key in hand, touching the exit door marks it reached once. On levels 1, 2,
            // 4 and 5 this also starts the door opening; level 3 still needs the baby freed, and
            // levels 6 and 7 leave by other paths.
            if(this.keyCollected && this.man.collidesWith(this.exitDoor, true) && !this.exitReached) {
               this.exitReached = true;
               if(this.level != 3 && this.level != 6 && this.level != 7) {
                  this.levelFinished = true;
                  this.actionFrames = 0;
               }
            }

            // Fires burn only on levels 3 and 4. A hit records the spot for the wrong-move
            // picture, returns the man to the standing frame and moves him to his floor's starting
            // edge, then freezes play for the hurt overlay.
            if(this.level == 3 || this.level == 4) {
               for(int i = 0; i < this.fires.size(); ++i) {
                  if(this.man.collidesWith((Sprite)this.fires.elementAt(i), true) && ((Sprite)this.fires.elementAt(i)).isVisible()) {
                     this.lastX = this.man.getX();
                     this.lastY = this.man.getY();
                     this.man.setFrame(2);
                     // faceRight is set by climbing and faceLeft by descending. After a climb, an
                     // odd floor puts him back at the right edge and an even floor at the left
                     // edge; after a descent the parity test is reversed.
                     if(this.faceRight) {
                        if(this.floor % 2 != 0) {
                           this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                        } else {
                           this.man.setPosition(0, this.man.getY());
                        }
                     }

                     if(this.faceLeft) {
                        // Inside this fire loop the level is 3 or 4, so the first test is always
                        // true and only the floor parity decides the edge.
                        if(this.level != 5 && this.level != 7 || this.ladderStep != 1 && this.ladderStep != 2 || this.man.getX() <= 3 * this.glassDoor.getWidth()) {
                           if(this.floor % 2 == 0) {
                              this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                           } else {
                              this.man.setPosition(0, this.man.getY());
                           }
                        } else if(this.floor % 2 != 0) {
                           this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                        } else {
                           this.man.setPosition(0, this.man.getY());
                        }
                     }

                     this.stunFrames = 0;
                     this.hurt = true;
                     this.active = false;
                     this.movingRight = false;
                     this.movingLeft = false;
                  }
               }
            }

            // Every car is tested against the man on each pass, with the same sending-back rules
            // as the fires. While carrying, on levels 6 and 7, the man cannot be hit, and the
            // girls are tested instead.
            for(int i = 0; i < this.elevatorCount; ++i) {
               if(!this.carrying && ((Sprite)this.elevators.elementAt(i)).collidesWith(this.man, true) && !this.hurt) {
                  this.man.setFrame(2);
                  this.lastX = this.man.getX();
                  this.lastY = this.man.getY();
                  if(this.faceRight) {
                     if(this.floor % 2 != 0) {
                        this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                     } else {
                        this.man.setPosition(0, this.man.getY());
                     }
                  }

                  if(this.faceLeft) {
                     // On levels 5 and 7 at ladder steps 1 and 2, a man more than two door widths
                     // from the left edge is sent to the opposite edge from the usual rule, since
                     // those steps skip a floor and keep the man on the same side.
                     if(this.level != 5 && this.level != 7 || this.ladderStep != 1 && this.ladderStep != 2 || this.man.getX() <= 2 * this.glassDoor.getWidth()) {
                        if(this.floor % 2 == 0) {
                           this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                        } else {
                           this.man.setPosition(0, this.man.getY());
                        }
                     } else if(this.floor % 2 != 0) {
                        this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                     } else {
                        this.man.setPosition(0, this.man.getY());
                     }
                  }

                  this.stunFrames = 0;
                  this.hurt = true;
                  this.active = false;
                  this.movingRight = false;
                  this.movingLeft = false;
               }

               // A car hitting the girl or the second figure sends it off-screen to the start edge
               // of its floor, facing inward to walk the floor again: odd floors restart from
               // beyond the right edge and even floors from beyond the left edge.
               if(this.level > 5 && this.carrying) {
                  if(this.level > 6 && ((Sprite)this.elevators.elementAt(i)).collidesWith(this.girl2, true)) {
                     this.lastX = this.girl2.getX();
                     this.lastY = this.girl2.getY();
                     this.girl2.setFrame(1);
                     this.stunFrames = 0;
                     this.hurt = true;
                     if(this.girl2Floor % 2 != 0) {
                        this.girl2.setPosition(this.getWidth(), this.girl2.getY());
                        this.girl2FacingLeft = true;
                        this.girl2FacingRight = false;
                     } else {
                        this.girl2.setPosition(-this.girl2.getWidth(), this.girl2.getY());
                        this.girl2FacingRight = true;
                        this.girl2FacingLeft = false;
                     }
                  }

                  if(((Sprite)this.elevators.elementAt(i)).collidesWith(this.girl, true)) {
                     this.lastX = this.girl.getX();
                     this.lastY = this.girl.getY();
                     this.girl.setFrame(0);
                     this.stunFrames = 0;
                     this.hurt = true;
                     this.girlFacingRight = false;
                     this.girlFacingLeft = false;
                     if(this.girlFloor % 2 != 0) {
                        this.girl.setPosition(this.getWidth(), this.girl.getY());
                        this.girlFacingLeft = true;
                        this.girlFacingRight = false;
                     } else {
                        this.girl.setPosition(-this.girl.getWidth(), this.girl.getY());
                        this.girlFacingRight = true;
                        this.girlFacingLeft = false;
                     }
                  }
               }

               // The wire is tested once for each car in the loop, with the same sending-back
               // rules; after the first hit, hurt is set but these later tests can still move the
               // man again.
               if((this.level == 2 || this.level == 4 || this.level == 5) && this.wire != null && this.man != null && this.man.collidesWith(this.wire, true)) {
                  this.lastX = this.man.getX();
                  this.lastY = this.man.getY();
                  this.man.setFrame(2);
                  if(this.faceRight) {
                     if(this.floor % 2 != 0) {
                        this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                     } else {
                        this.man.setPosition(0, this.man.getY());
                     }
                  }

                  if(this.faceLeft) {
                     if(this.level != 5 && this.level != 7 || this.ladderStep != 1 && this.ladderStep != 2 || this.man.getX() <= 2 * this.glassDoor.getWidth()) {
                        if(this.floor % 2 == 0) {
                           this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                        } else {
                           this.man.setPosition(0, this.man.getY());
                        }
                     } else if(this.floor % 2 != 0) {
                        this.man.setPosition(this.getWidth() - this.man.getWidth(), this.man.getY());
                     } else {
                        this.man.setPosition(0, this.man.getY());
                     }
                  }

                  this.stunFrames = 0;
                  this.hurt = true;
                  this.active = false;
                  this.movingRight = false;
                  this.movingLeft = false;
               }
            }

            // blastTicks > 1 paces the blast to at most one frame per gate. Frame 3 ends it and
            // sets lives to 0, which paint turns into the lost screen.
            if(this.blast != null && this.level == 7 && this.blasting && this.blastTicks > 1) {
               this.blast.setVisible(true);
               this.blast.nextFrame();
               if(this.blast.getFrame() == 3) {
                  this.blast.setVisible(false);
                  this.lives = 0;
                  this.blasting = false;
               }

               this.blastTicks = 0;
            }

            // On level 7, once the bomb is defused with FIRE and the man reaches the exit door,
            // level goes to 8, and the result screen then turns into the win screen.
            if(this.level == 7 && !this.bombArmed && this.man.collidesWith(this.exitDoor, false)) {
               this.ladderStep = 0;
               ++this.level;
               this.man.setVisible(false);
               this.resultFrames = 0;
               ++this.floor;
               this.levelEnding = true;
               this.freshLevel = true;
               this.stopBgMusic();
            }

            // On level 6, once a girl has taken the key, the man reaching the exit door ends the
            // level; the bounding-box test is used here rather than pixel-level touch.
            if(this.level == 6 && this.keyCollected && this.man.collidesWith(this.exitDoor, false)) {
               this.ladderStep = 0;
               ++this.level;
               this.man.setVisible(false);
               this.resultFrames = 0;
               ++this.floor;
               this.levelEnding = true;
               this.freshLevel = true;
               this.stopBgMusic();
            }

            // On levels 6 and 7 only the girls can collect the key, which appears once the man
            // reaches the trigger.
            if(this.level == 6 || this.level == 7) {
               if(this.girl.collidesWith(this.keySprite, true) && this.keySprite.isVisible()) {
                  this.keyCollected = true;
                  this.keySprite.setVisible(false);
               }

               if(this.level == 7 && this.girl2.collidesWith(this.keySprite, true) && this.keySprite.isVisible()) {
                  this.keyCollected = true;
                  this.keySprite.setVisible(false);
               }

               // doorOpen is cleared when the girl arrives, so this runs once per opening. If the
               // exit door is still at frame 0, it sets levelFinished to animate the door. If the
               // door is already open, she walks through, is hidden and parked at 0,0, and
               // bombTimerShown turns on the level 7 bomb countdown.
               if(this.girl != null && this.girl.collidesWith(this.exitDoor, true) && this.doorOpen) {
                  if(this.level == 6) {
                     this.carrying = false;
                  }

                  this.doorOpen = false;
                  this.girlFacingLeft = false;
                  this.girlFacingRight = false;
                  this.girlClimbing = false;
                  if(this.exitDoor.getFrame() == 0) {
                     this.levelFinished = true;
                     this.actionFrames = 0;
                  } else {
                     this.girl.move(-5, 0);
                     this.girl.setVisible(false);
                     this.girl.setPosition(0, 0);
                     this.bombTimerShown = true;
                  }
               }

               // Once both figures have gone through the door, the man drops the carrying role and
               // can walk and climb again.
               if(this.level == 7) {
                  if(!this.girl2.isVisible() && !this.girl.isVisible()) {
                     this.carrying = false;
                  }

                  if(this.girl2 != null && this.girl2.collidesWith(this.exitDoor, true) && this.door2Open) {
                     this.girl2Climbing = false;
                     this.door2Open = false;
                     this.girl2FacingLeft = false;
                     this.girl2FacingRight = false;
                     if(this.exitDoor.getFrame() == 0) {
                        this.levelFinished = true;
                        this.actionFrames = 0;
                     } else {
                        this.girl2.move(-5, 0);
                        this.girl2.setVisible(false);
                        this.girl2.setPosition(0, 0);
                        this.bombTimerShown = true;
                     }
                  }
               }
            }

            // Door animations advance one frame each time actionFrames passes 1, and the counter
            // restarts after every step.
            if(this.actionFrames > 1) {
               if(this.levelFinished) {
                  // On levels 6 and 7, the exit door opens while a figure stands in it and closes
                  // behind her at frame 3. Until the key is taken, the glass holding the girl
                  // opens instead, and its last frame sets doorOpen, which starts the walking; on
                  // level 7 the block opens once the key is taken.
                  if(this.level > 5) {
                     // The door stops at frame 3 here, so the later test for frame 0 lets the next
                     // figure walk straight through.
                     if(this.girl.collidesWith(this.exitDoor, true)) {
                        if(this.exitDoor.getFrame() < 4) {
                           this.exitDoor.nextFrame();
                        }

                        this.repaint();
                        if(this.exitDoor.getFrame() == 3) {
                           this.girl.move(-5, 0);
                           this.levelFinished = false;
                           this.girl.setVisible(false);
                           this.girl.setPosition(0, 0);
                           this.actionFrames = 0;
                        }
                     }

                     if(this.level == 7 && this.girl2.collidesWith(this.exitDoor, true)) {
                        if(this.exitDoor.getFrame() < 4) {
                           this.exitDoor.nextFrame();
                        }

                        this.repaint();
                        if(this.exitDoor.getFrame() == 3) {
                           this.girl2.move(-5, 0);
                           this.levelFinished = false;
                           this.girl2.setVisible(false);
                           this.girl2.setPosition(0, 0);
                           this.actionFrames = 0;
                        }
                     }

                     if(!this.keyCollected) {
                        this.glassDoor.nextFrame();
                        this.repaint();
                        if(this.glassDoor.getFrame() == 4) {
                           this.glassDoor.setVisible(false);
                           this.levelFinished = false;
                           this.doorOpen = true;
                           if(this.level == 7) {
                              this.door2Open = true;
                           }
                        }
                     } else if(this.level == 7 && this.block != null) {
                        this.block.nextFrame();
                        this.repaint();
                        if(this.block.getFrame() == 3) {
                           this.block.setVisible(false);
                           this.levelFinished = false;
                        }
                     }
                  } else if(this.man.collidesWith(this.exitDoor, true)) {
                     if(this.keyCollected) {
                        if(this.level != 3) {
                           this.exitDoor.nextFrame();
                           this.repaint();
                           if(this.exitDoor.getFrame() == 3) {
                              this.exitDoor.setVisible(false);
                              this.ladderStep = 0;
                              ++this.level;
                              this.man.setVisible(false);
                              this.resultFrames = 0;
                              ++this.floor;
                              this.levelEnding = true;
                              this.freshLevel = true;
                              this.stopBgMusic();
                           }
                        } else if(this.baby != null && !this.baby.isVisible()) {
                           this.exitDoor.nextFrame();
                           this.repaint();
                           if(this.exitDoor.getFrame() == 3) {
                              this.exitDoor.setVisible(false);
                              this.ladderStep = 0;
                              ++this.level;
                              this.man.setVisible(false);
                              this.resultFrames = 0;
                              ++this.floor;
                              this.levelEnding = true;
                              this.freshLevel = true;
                              this.stopBgMusic();
                           }
                        }
                     }
                  } else if(this.level == 5 || this.level == 3 && this.glassBroken) {
                     if(this.level == 3) {
                        this.save.setFrame(2);
                     }

                     this.glassDoor.nextFrame();
                     this.repaint();
                     if(this.glassDoor.getFrame() == 4) {
                        this.glassDoor.setVisible(false);
                        if(this.level == 3 && this.baby != null) {
                           this.baby.setVisible(false);
                        }
                     }
                  }
               }

               // Closing runs the door back one frame per step until frame 0; until then the level
               // 5 block stays visible and keeps pushing the man.
               if(this.glassClosing) {
                  this.glassDoor.prevFrame();
                  this.repaint();
                  if(this.glassDoor.getFrame() == 0) {
                     this.glassClosing = false;
                  }
               }

               this.actionFrames = 0;
            }

            // The save marker blinks on levels 3, 6 and 7: visible for counts 1 to 9, hidden for
            // counts 10 to 49, and the count restarts at 49, giving 9 visible and 40 hidden steps
            // in each cycle.
            if(this.blinkTick > 0) {
               if(this.level == 3 || this.level > 5 && this.save != null) {
                  ++this.blinkCounter;
                  if(this.blinkCounter < 10 && this.save != null) {
                     this.save.setVisible(true);
                  } else if(this.blinkCounter > 9 && this.blinkCounter < 50) {
                     this.save.setVisible(false);
                     if(this.blinkCounter == 49) {
                        this.blinkCounter = 0;
                     }
                  }
               }

               this.blinkTick = 0;
            }

            // Every sprite animation below advances only once animSteps passes 2, then the counter
            // restarts.
            if(this.animSteps > 2) {
               if(this.level == 3 && this.baby != null) {
                  this.baby.nextFrame();
               }

               if(this.level == 7 && this.bombArmed && this.bomb != null) {
                  this.bomb.nextFrame();
               }

               if(this.level == 3 && this.trap != null) {
                  this.trap.nextFrame();
               }

               this.keySprite.nextFrame();
               // The FIRE pose (frame 1 of the carrying picture) is held for two animation steps,
               // then falls back to frame 0.
               if(this.level > 5 && this.carrying && this.man.getFrame() == 1) {
                  ++this.manFrameCount;
                  if(this.manFrameCount == 2) {
                     this.man.prevFrame();
                     this.manFrameCount = 0;
                  }
               }

               // A climbing girl moves up 5 pixels per climb tick and alternates frames 0 and 1,
               // since animFrame wraps through -1. After 4 ticks (20 pixels) she is placed on the
               // next floor at the opposite edge, facing back the way she came. animFrame and
               // animSubTick are shared with the man and the second figure, so their climbs assume
               // one climber at a time.
               if(this.girlClimbing && this.girl.isVisible()) {
                  if(this.climbTicks > 0) {
                     ++this.animSubTick;
                     if(this.girl.isVisible()) {
                        this.girl.setFrame(this.animFrame);
                        this.girl.move(0, -5);
                     }

                     this.repaint();
                     this.climbTicks = 0;
                     if(this.animFrame == 1) {
                        this.animFrame = -1;
                     }

                     ++this.animFrame;
                  }

                  if(this.animSubTick == 4) {
                     this.animFrame = 0;
                     this.animSubTick = 0;
                     if(this.girlFacingRight && this.girlClimbing) {
                        ++this.girlFloor;
                        this.girl.setImage(this.girlImage, this.girlImage.getWidth() / 5, this.girlImage.getHeight());
                        this.girl.setTransform(Sprite.TRANS_MIRROR);
                        // The new height is floorYs[girlStep] minus the offset; the first climb
                        // from floor index 3 at 118 - 7 = 111 lands at floorYs[4] - 7 = 79, and
                        // girlStep then moves on to 5.
                        this.girl.setPosition(this.getWidth() - this.man.getWidth(), this.floorYs[this.girlStep] - this.girlYOffset);
                        this.girlFacingRight = false;
                        this.girlFacingLeft = true;
                        this.girl.setFrame(1);
                        ++this.girlStep;
                        this.girlClimbing = false;
                     }

                     if(this.girlFacingLeft && this.girlClimbing) {
                        ++this.girlFloor;
                        this.girl.setImage(this.girlImage, this.girlImage.getWidth() / 5, this.girlImage.getHeight());
                        this.girl.setTransform(Sprite.TRANS_NONE);
                        this.girl.setPosition(1, this.floorYs[this.girlStep] - this.girlYOffset);
                        this.girl.setFrame(0);
                        this.girlFacingLeft = false;
                        this.girlFacingRight = true;
                        this.girl.setFrame(1);
                        ++this.girlStep;
                        this.girlClimbing = false;
                     }
                  }
               }

               // The second figure climbs like the girl, paced by girl2Ticks, with the three-frame
               // man1 sheet and its own step counter.
               if(this.girl2Climbing && this.girl2.isVisible()) {
                  if(this.girl2Ticks > 0) {
                     ++this.animSubTick;
                     if(this.level == 7 && this.girl2.isVisible()) {
                        this.girl2.setFrame(this.animFrame);
                        this.girl2.move(0, -5);
                     }

                     this.repaint();
                     this.girl2Ticks = 0;
                     if(this.animFrame == 1) {
                        this.animFrame = -1;
                     }

                     ++this.animFrame;
                  }

                  if(this.animSubTick == 4) {
                     this.animFrame = 0;
                     this.animSubTick = 0;
                     if(this.level == 7) {
                        if(this.girl2FacingRight && this.girl2Climbing) {
                           ++this.girl2Floor;
                           this.girl2.setImage(this.man1Image, this.man1Image.getWidth() / 3, this.man1Image.getHeight());
                           this.girl2.setTransform(Sprite.TRANS_MIRROR);
                           this.girl2.setPosition(this.getWidth() - this.man.getWidth(), this.floorYs[this.girl2Step] - this.girl2YOffset);
                           this.girl2FacingRight = false;
                           this.girl2FacingLeft = true;
                           ++this.girl2Step;
                           this.girl2Climbing = false;
                        }

                        if(this.girl2FacingLeft && this.girl2Climbing) {
                           ++this.girl2Floor;
                           this.girl2.setImage(this.man1Image, this.man1Image.getWidth() / 3, this.man1Image.getHeight());
                           this.girl2.setTransform(Sprite.TRANS_NONE);
                           this.girl2.setPosition(1, this.floorYs[this.girl2Step] - this.girl2YOffset);
                           this.girl2FacingLeft = false;
                           this.girl2FacingRight = true;
                           ++this.girl2Step;
                           this.girl2Climbing = false;
                        }
                     }
                  }
               }

               // A climb moves the man up 7 pixels per tick through frames 0 to 4, 35 pixels in
               // all. After 5 ticks he lands on floorYs[ladderStep], mirrored at the right edge on
               // odd floors. On level 1 the first climb from the bottom gives floor 1 and y 183 at
               // the right edge.
               if(this.climbing) {
                  if(this.climbTicks > 0) {
                     ++this.animSubTick;
                     this.man.setFrame(this.animFrame);
                     this.man.move(0, -7);
                     this.repaint();
                     this.climbTicks = 0;
                     ++this.animFrame;
                  }

                  if(this.animSubTick == 5) {
                     this.animFrame = 0;
                     this.animSubTick = 0;
                     ++this.floor;
                     // On levels 5 and 7, steps 1 and 2 count as two floors, so parity stays the
                     // same: from step 1, floor 1 becomes 3 and the man stays on the right.
                     if((this.level == 5 || this.level == 7) && (this.ladderStep == 1 || this.ladderStep == 2)) {
                        ++this.floor;
                     }

                     ++this.ladderStep;
                     this.man.setImage(this.manImage, this.manImage.getWidth() / 4, this.manImage.getHeight());
                     if(this.floor % 2 != 0) {
                        this.man.setTransform(Sprite.TRANS_MIRROR);
                        this.man.setPosition(this.getWidth() - this.man.getWidth(), this.floorYs[this.ladderStep]);
                     } else {
                        this.man.setTransform(Sprite.TRANS_NONE);
                        this.man.setPosition(0, this.floorYs[this.ladderStep]);
                     }

                     this.man.setFrame(2);
                     this.repaint();
                     this.climbing = false;
                  }
               }

               // A descent mirrors the climb: 5 ticks of 7 pixels down. The step and floor drop,
               // twice on the same level 5 and 7 steps, and the man keeps his x, landing on
               // floorYs[ladderStep] or, at step 0, on the bottom edge.
               if(this.descending) {
                  this.movingRight = false;
                  this.movingLeft = false;
                  if(this.descendTicks > 0) {
                     ++this.animSubTick;
                     this.man.setFrame(this.animFrame);
                     this.man.move(0, 7);
                     this.repaint();
                     this.descendTicks = 0;
                     // animFrame goes from 0 to 4 during the five ticks, staying within the five
                     // frames of the climbing picture.
                     if(this.animFrame < 5) {
                        ++this.animFrame;
                     }
                  }

                  if(this.animSubTick == 5 && this.descending) {
                     this.animFrame = 0;
                     this.animSubTick = 0;
                     --this.ladderStep;
                     --this.floor;
                     if((this.level == 5 || this.level == 7) && (this.ladderStep == 1 || this.ladderStep == 2)) {
                        --this.floor;
                     }

                     this.man.setImage(this.manImage, this.manImage.getWidth() / 4, this.manImage.getHeight());
                     if(this.ladderStep > 0) {
                        this.man.setPosition(this.man.getX(), this.floorYs[this.ladderStep]);
                     } else {
                        this.man.setPosition(this.man.getX(), this.getHeight() - this.man.getHeight());
                     }

                     this.descending = false;
                  }
               }

               // The wire falls 50 pixels on each animation step; run moves it back up once it is
               // past the bottom.
               if((this.level == 2 || this.level == 4 || this.level == 5) && this.wire != null) {
                  this.wire.nextFrame();
                  this.wire.move(0, 50);
               }

               this.animSteps = 0;
            }

            // Each move step drives the cars and the walking figures, then moveTicks restarts at
            // 0.
            if(this.moveTicks > 0) {
               if(this.level < 6) {
                  if(!this.carrying) {
                     // On level 4, FIRE at the switch sets elevatorPaused, so the cars stop and
                     // moveElevators lets them sink to the bottom.
                     if(this.elevatorPaused) {
                        this.elevatorsRunning = false;
                        this.moveElevators();
                     } else {
                        this.elevatorsRunning = true;
                        this.moveElevators();
                     }
                  }
               } else if(this.level > 5) {
                  if(this.carrying) {
                     // While the man holds the trigger role, the cars stand still when the trigger
                     // is on frame 0 and run on frame 1. run puts it on frame 1, and each FIRE
                     // flips it with nextFrame, so the player stops the cars for the walking
                     // figures.
                     if(this.trigger.getFrame() == 0) {
                        this.elevatorsRunning = false;
                        this.moveElevators();
                     } else {
                        this.elevatorsRunning = true;
                        this.moveElevators();
                     }

                     if(this.doorOpen) {
                        for(int i = 0; i < this.elevators.size(); ++i) {
                           ((Sprite)this.elevators.elementAt(i)).setVisible(true);
                        }

                        // Once doorOpen is set, the girl walks 7 pixels per step toward her edge
                        // and switches to the climbing picture there; the cars are also made
                        // visible again.
                        if(this.girlFacingRight) {
                           this.girlFacingLeft = false;
                           if(!this.girlClimbing) {
                              this.girl.nextFrame();
                              this.girl.move(7, 0);
                              if(this.girl.getX() > this.getWidth() - this.girl.getWidth() && !this.girlClimbing) {
                                 this.girl.setImage(this.girlUpImage, this.girlUpImage.getWidth() / 2, this.girlUpImage.getHeight());
                                 this.girlClimbing = true;
                                 this.climbTicks = 0;
                                 this.animFrame = 0;
                                 this.animSubTick = 0;
                              }
                           }
                        }

                        if(this.girlFacingLeft) {
                           this.girlFacingRight = false;
                           if(!this.girlClimbing) {
                              this.girl.nextFrame();
                              this.girl.move(-7, 0);
                              if(this.girl.getX() < 0 && !this.girlClimbing) {
                                 this.girl.setImage(this.girlUpImage, this.girlUpImage.getWidth() / 2, this.girlUpImage.getHeight());
                                 this.girlClimbing = true;
                                 this.climbTicks = 0;
                                 this.animFrame = 0;
                                 this.animSubTick = 0;
                              }
                           }
                        }
                     }

                     // The second figure walks 5 pixels per step once door2Open is set; unlike the
                     // girl, its edge test runs even while it is climbing, but the climbing flag
                     // keeps it from restarting.
                     if(this.level > 6 && this.door2Open) {
                        for(int i = 0; i < this.elevators.size(); ++i) {
                           ((Sprite)this.elevators.elementAt(i)).setVisible(true);
                        }

                        if(this.girl2FacingRight) {
                           this.girl2FacingLeft = false;
                           if(!this.girl2Climbing) {
                              this.girl2.nextFrame();
                              this.girl2.move(5, 0);
                           }

                           if(this.girl2.getX() > this.getWidth() - this.girl2.getWidth() && !this.girl2Climbing) {
                              this.girl2.setImage(this.man1UpImage, this.man1UpImage.getWidth() / 2, this.man1UpImage.getHeight());
                              this.girl2Climbing = true;
                              this.girl2Ticks = 0;
                              this.animFrame = 0;
                              this.animSubTick = 0;
                           }
                        }

                        if(this.girl2FacingLeft) {
                           this.girl2FacingRight = false;
                           if(!this.girl2Climbing) {
                              this.girl2.nextFrame();
                              this.girl2.move(-5, 0);
                           }

                           if(this.girl2.getX() < 0 && !this.girl2Climbing) {
                              this.girl2.setImage(this.man1UpImage, this.man1UpImage.getWidth() / 2, this.man1UpImage.getHeight());
                              this.girl2Climbing = true;
                              this.girl2Ticks = 0;
                              this.animFrame = 0;
                              this.animSubTick = 0;
                           }
                        }
                     }
                  } else {
                     // On levels 6 and 7 before the trigger, the cars run freely.
                     this.elevatorsRunning = true;
                     this.moveElevators();
                  }
               }

               // The man walks 10 pixels per move step, cycling his four frames, until an edge, a
               // hit or a push stops him.
               if(this.movingRight) {
                  this.man.nextFrame();
                  this.man.move(10, 0);
               }

               if(this.movingLeft) {
                  this.man.nextFrame();
                  this.man.move(-10, 0);
               }

               this.moveTicks = 0;
            }
         }

         // The HUD pictures are loaded on every frame; the drawing below runs even while play is
         // frozen, so overlays sit over an up-to-date scene.
         Image levelImage = Image.createImage("/level.png");
         Image timeImage = Image.createImage("/time.png");
         Image lifeImage = Image.createImage("/life.png");
         this.background.paint(graphics);
         if(this.level == 7 && this.blast != null) {
            this.blast.paint(graphics);
         }

         if(this.level == 3 && this.baby != null) {
            this.baby.paint(graphics);
         }

         this.ladders.paint(graphics);
         this.exitDoor.paint(graphics);
         if((this.level == 2 || this.level == 4 || this.level == 5) && this.wire != null) {
            this.wire.paint(graphics);
         }

         for(int i = 0; i < this.elevators.size(); ++i) {
            ((Sprite)this.elevators.elementAt(i)).paint(graphics);
         }

         // The five cars are painted again after the vector loop; these are the same sprites, so
         // this draws over the same spots.
         this.elevator1.paint(graphics);
         this.elevator2.paint(graphics);
         this.elevator3.paint(graphics);
         this.elevator4.paint(graphics);
         this.elevator5.paint(graphics);
         if(this.level > 5) {
            if(this.trigger != null) {
               this.trigger.paint(graphics);
            }

            if(this.girl != null) {
               this.girl.paint(graphics);
            }

            if(this.girl2 != null) {
               this.girl2.paint(graphics);
            }
         }

         if(this.level == 5 || this.level == 3) {
            if(this.glassDoor != null) {
               this.glassDoor.paint(graphics);
            }

            if(this.trap != null) {
               this.trap.paint(graphics);
            }
         }

         // On level 3, touching the glass with the axe stops the man's walk so FIRE can break it,
         // and walking over the trap hides it.
         if(this.level == 3) {
            if(this.keyCollected && this.man.collidesWith(this.glassDoor, false)) {
               this.movingLeft = false;
               this.movingRight = false;
            }

            if(this.man.collidesWith(this.trap, true)) {
               this.trap.setVisible(false);
            }
         }

         if(this.level == 4) {
            this.trap.paint(graphics);
         }

         if(this.level > 5) {
            this.glassDoor.paint(graphics);
         }

         if(this.level == 7 && this.block != null) {
            this.block.paint(graphics);
         }

         if(this.level == 3 || this.level == 4) {
            for(int i = 0; i < this.fires.size(); ++i) {
               ((Sprite)this.fires.elementAt(i)).paint(graphics);
            }
         }

         if(this.level == 3 || this.level > 5) {
            if(this.level == 3) {
               if(this.baby.isVisible()) {
                  this.save.paint(graphics);
               }
            } else if(this.level == 6) {
               if(this.glassDoor.isVisible()) {
                  this.save.paint(graphics);
               }
            } else if(this.level == 7 && this.glassDoor.isVisible()) {
               this.save.paint(graphics);
            }
         }

         this.keySprite.paint(graphics);
         this.man.paint(graphics);
         // HUD across the top: level number, lives and the remaining timeLimit.
         graphics.drawImage(levelImage, 10, -5, Graphics.TOP | Graphics.LEFT);
         graphics.drawString("" + this.level, 10 + levelImage.getWidth(), lifeImage.getHeight() / 2 - 10, 0);
         graphics.drawImage(lifeImage, this.getWidth() / 2 - 10, lifeImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         graphics.drawString("" + this.lives, this.getWidth() / 2 + 7, lifeImage.getHeight() / 2 - 10, 0);
         graphics.drawImage(timeImage, this.getWidth() - timeImage.getWidth() - 55, -5, Graphics.TOP | Graphics.LEFT);
         graphics.drawString("" + this.timeLimit, this.getWidth() - timeImage.getWidth() - 10, lifeImage.getHeight() / 2 - 10, 0);
         // The bomb countdown line appears on level 7 once a figure has passed through the opened
         // door, and goes away when the bomb is defused or goes off.
         if(this.level == 7 && this.bombTimerShown && this.bomb != null) {
            graphics.drawString("Time Left :" + this.bombTimer, 10, this.getHeight() - levelImage.getHeight(), 0);
         }

         // The level 5 door countdown shows while the block is open or closing, only away from the
         // exit door and only for values 0 to 59.
         if(this.level == 5 && (this.levelFinished || this.glassClosing) && !this.man.collidesWith(this.exitDoor, true) && this.timeLeft >= 0 && this.timeLeft < 60) {
            graphics.drawString("Time Left :" + this.timeLeft, 10, this.getHeight() - levelImage.getHeight(), 0);
         }

         if(this.level == 7 && this.bomb != null) {
            this.bomb.paint(graphics);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Handles keys per screen: in play it starts walks, climbs and descents and handles FIRE, '*'
    * and '#'; on help and about it goes back to the menu; on the sound page it changes volume; on
    * the menu it moves the cursor and opens the chosen screen.
    */
   protected final void keyPressed(int key) {
      int action = this.getGameAction(key);
      switch(this.screenState) {
      case 2:
         if(this.levelActive && this.active) {
            // LEFT starts a walk only when the man is not already at the left edge and nothing
            // else is moving: no carrying, no climb or descent by him, and no girl or second
            // figure walking or climbing.
            if(action == Canvas.LEFT && this.man.getX() > 0 && !this.carrying && !this.climbing && !this.girlClimbing && !this.girl2Climbing && !this.girlFacingLeft && !this.girlFacingRight && !this.girl2FacingLeft && !this.girl2FacingRight && !this.descending) {
               this.man.setImage(this.manImage, this.manImage.getWidth() / 4, this.manImage.getHeight());
               this.man.setTransform(Sprite.TRANS_MIRROR);
               // The picture turns even while the push-back is active, but no walk starts.
               if(!this.pushedBack) {
                  this.movingLeft = true;
               }

               this.movingRight = false;
            }

            if(action == Canvas.RIGHT && this.man.getX() < this.getWidth() - this.man.getWidth() && !this.carrying && !this.climbing && !this.girlClimbing && !this.girl2Climbing && !this.girlFacingLeft && !this.girlFacingRight && !this.girl2FacingLeft && !this.girl2FacingRight && !this.descending) {
               this.man.setImage(this.manImage, this.manImage.getWidth() / 4, this.manImage.getHeight());
               this.man.setTransform(Sprite.TRANS_NONE);
               if(!this.pushedBack) {
                  this.movingRight = true;
               }

               this.movingLeft = false;
            }

            // UP starts a climb only from a standstill while the man touches the visible ladders;
            // faceRight records that the last move was a climb, which the hit handlers use to pick
            // his return edge.
            if(action == Canvas.UP && !this.carrying && !this.climbing && !this.descending && !this.movingLeft && !this.movingRight && this.man.collidesWith(this.ladders, true) && this.ladders.isVisible()) {
               this.animFrame = 0;
               this.animSubTick = 0;
               this.climbing = true;
               this.faceRight = true;
               this.faceLeft = false;
               this.man.setImage(this.manUpImage, this.manUpImage.getWidth() / 5, this.manUpImage.getHeight());
            }

            // DOWN needs the man above the bottom step and standing still.
            if(action == Canvas.DOWN && !this.carrying && !this.movingLeft && !this.movingRight && this.ladderStep > 0 && !this.climbing && !this.descending) {
               // A descent starts when the man is off the up-ladder and away from the exit door.
               // On levels 5 and 7 step 2 is left to the branch below, and on level 5 other steps
               // need the key not yet taken.
               if(!this.man.collidesWith(this.ladders, true) && this.ladders.isVisible() && !this.man.collidesWith(this.exitDoor, true)) {
                  if(this.level != 5 && this.level != 7) {
                     this.animFrame = 0;
                     this.animSubTick = 0;
                     this.descending = true;
                     this.faceRight = false;
                     this.faceLeft = true;
                     this.man.setImage(this.manUpImage, this.manUpImage.getWidth() / 5, this.manUpImage.getHeight());
                  } else if(this.ladderStep != 2) {
                     if(this.level == 5) {
                        if(!this.keyCollected) {
                           this.animFrame = 0;
                           this.animSubTick = 0;
                           this.descending = true;
                           this.faceRight = false;
                           this.faceLeft = true;
                           this.man.setImage(this.manUpImage, this.manUpImage.getWidth() / 5, this.manUpImage.getHeight());
                        }
                     } else {
                        this.animFrame = 0;
                        this.animSubTick = 0;
                        this.descending = true;
                        this.faceRight = false;
                        this.faceLeft = true;
                        this.man.setImage(this.manUpImage, this.manUpImage.getWidth() / 5, this.manUpImage.getHeight());
                     }
                  }
               } else if((this.level == 5 || this.level == 7) && this.ladderStep == 2) {
                  this.animFrame = 0;
                  this.animSubTick = 0;
                  this.descending = true;
                  this.faceRight = false;
                  this.faceLeft = true;
                  this.man.setImage(this.manUpImage, this.manUpImage.getWidth() / 5, this.manUpImage.getHeight());
               }
            }
         }

         // '*' pauses, resumes or confirms the exit dialog
         if(key == Canvas.KEY_STAR && !this.hurt && !this.levelEnding && !this.won && !this.timedOut && !this.lost) {
            try {
               // With the exit prompt up, '*' closes it and quits through exitGame, which saves
               // progress from level 2 up.
               if(this.exitDialog) {
                  this.exitDialog = false;
                  this.exitGame();
               } else if(!this.paused && !this.exitDialog && this.levelActive) {
                  this.paused = true;
                  this.active = false;
                  this.stopBgMusic();
                  this.stopMoveTimer();
                  this.stopTimeTimer();
               } else if(this.paused && !this.exitDialog && this.levelActive) {
                  this.paused = false;
                  this.active = true;
                  this.startBgMusic();
                  this.startMoveTimer();
                  this.startTimeTimer();
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         // '#' cancels the exit dialog or returns to the menu
         if(key == Canvas.KEY_POUND && !this.hurt && !this.levelEnding && !this.won && !this.timedOut && !this.lost) {
            try {
               // '#' on the exit prompt empties the store, closes the prompt and leaves the game
               // paused, so '*' resumes it; the timers that hideNotify stopped start again only on
               // that resume.
               if(this.exitDialog) {
                  this.store.open("GameName");
                  this.store.close();
                  GameStore.deleteStore("GameName");
                  this.exitDialog = false;
                  this.active = true;
                  this.paused = true;
               } else if(this.levelActive) {
                  this.noContinue = false;
                  this.stopMoveTimer();
                  this.stopTimeTimer();
                  this.active = false;
                  this.stopBgMusic();
                  this.screenState = 10;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         if(action == Canvas.FIRE) {
            // The first FIRE on a level dismisses the board, starts both timers and forces a fresh
            // background player. levelActive is then true, so the same press also runs the actions
            // below.
            if(!this.levelActive) {
               this.levelActive = true;
               this.startMoveTimer();
               this.startTimeTimer();
               if(this.bgPlayer != null) {
                  this.bgPlayer.close();
               }

               this.bgPlayer = null;
               this.stopMenuMusic();
               this.startBgMusic();
            }

            if(this.levelActive) {
               // Level 3: FIRE at the glass with the axe breaks it, starting the glass and baby
               // animation in checkCollisions.
               if(this.level == 3 && this.keyCollected && this.man.collidesWith(this.glassDoor, false)) {
                  this.levelFinished = true;
                  this.actionFrames = 0;
                  this.glassBroken = true;
               }

               // Level 5: FIRE on the red switch starts the block opening; the countdown then runs
               // until run closes it again.
               if(this.level == 5 && this.man.collidesWith(this.trap, true) && !this.levelFinished) {
                  this.trap.nextFrame();
                  this.levelFinished = true;
                  this.actionFrames = 0;
               }

               // Level 4: the switch works once, while on frame 0, showing the key and stopping
               // the cars.
               if(this.level == 4 && this.man.collidesWith(this.trap, true) && !this.levelFinished && this.trap.getFrame() == 0) {
                  this.trap.nextFrame();
                  this.keySprite.setVisible(true);
                  this.elevatorPaused = true;
                  this.elevatorsRunning = false;
               }

               // Levels 6 and 7: while carrying, every FIRE flips the trigger between its two
               // frames, stopping or starting the cars, and shows the FIRE pose.
               if(this.level > 5 && this.carrying) {
                  this.trigger.nextFrame();
                  this.man.setFrame(1);
               }

               // Level 7: the man can defuse the bomb only once both figures are through and he is
               // no longer carrying.
               if(this.level == 7 && !this.carrying && this.bomb != null && this.man.collidesWith(this.bomb, false)) {
                  this.bombArmed = false;
                  this.bombTimerShown = false;
                  this.bomb.setVisible(false);
                  this.repaint();
               }
            }
         }
         break;
      case 3:
         if(action == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == Canvas.KEY_POUND) {
            this.screenState = 10;
            return;
         }
         break;
      case 4:
         // Each LEFT lowers the volume one step of 20, down to 0, which also turns sound off; for
         // example, level 5 becomes 4 and both players are set to 80.
         if(action == Canvas.LEFT) {
            if(this.soundLevel > 0) {
               --this.soundLevel;
               this.bgVolume.setLevel(this.soundLevel * 20);
               this.menuVolume.setLevel(this.soundLevel * 20);
            }

            if(this.soundLevel == 0) {
               this.soundOn = false;
            }

            this.screenState = 4;
            this.repaint();
         }

         // RIGHT raises the volume by 20 up to 100 and turns sound on again, even when already at
         // the top.
         if(action == Canvas.RIGHT) {
            if(this.soundLevel < 5) {
               this.soundOn = true;
               ++this.soundLevel;
               this.bgVolume.setLevel(this.soundLevel * 20);
               this.menuVolume.setLevel(this.soundLevel * 20);
            }

            this.screenState = 4;
            this.repaint();
         }

         if(action == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == Canvas.KEY_POUND) {
            this.screenState = 10;
            return;
         }
         break;
      case 5:
         if(action == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == Canvas.KEY_POUND) {
            this.screenState = 10;
            return;
         }
         break;
      // With Continue hidden, UP wraps from 2 to 6; otherwise it wraps from 1 to 6.
      case 10:
         if(action == Canvas.UP || key == Canvas.KEY_NUM2) {
            if(this.noContinue && this.savedData.size() <= 0) {
               --this.menuSelection;
               if(this.menuSelection < 2) {
                  this.menuSelection = 6;
               }
            } else {
               --this.menuSelection;
               if(this.menuSelection <= 0) {
                  this.menuSelection = 6;
               }
            }
         }

         // DOWN wraps from 6 back to 2 when Continue is hidden, or to 1 when it is shown.
         if(action == Canvas.DOWN || key == Canvas.KEY_NUM8) {
            if(this.noContinue && this.savedData.size() <= 0) {
               if(this.menuSelection > 5) {
                  this.menuSelection = 2;
               } else {
                  ++this.menuSelection;
               }
            } else if(this.menuSelection > 5) {
               this.menuSelection = 1;
            } else {
               ++this.menuSelection;
            }
         }

         // screenState takes the selected value. New Game resets to level 1 with 3 lives and the
         // starting elevator speeds.
         // loadLevel replaces this timeLimit (100 on level 1), and levelActive false shows the
         // board until fire is pressed.
         if(action == Canvas.FIRE || key == Canvas.KEY_NUM5) {
            // The chosen number becomes the screen: 1 Continue, 2 New Game (play), 3 Help, 4
            // Sound, 5 About and 6 Exit, which paint carries out on its next call.
            this.screenState = this.menuSelection;
            if(this.menuSelection == 2) {
               if(this.savedData != null) {
                  this.savedData.removeAllElements();
               }

               this.floor = 0;
               this.ladderStep = 0;
               this.freshLevel = true;
               this.timeLimit = 60;
               this.level = 1;
               this.lives = 3;
               // New Game resets the car speeds to their starting values, undoing any raises from
               // levels 6 and 7.
               this.elevator1Speed = 8;
               this.elevator2Speed = 11;
               this.elevator3Speed = 9;
               this.elevator4Speed = 10;
               this.elevator5Speed = 12;
               this.loadLevel();
               this.levelActive = false;
               this.stopMenuMusic();
               return;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Builds a new Timer for each start and runs a MoveTask every 100 milliseconds, starting at
    * once; stopMoveTimer must cancel the old one first, or both would keep running.
    */
   private void startMoveTimer() {
      this.moveTimer = new Timer();
      this.moveTask = new MoveTask(this);
      this.moveTimer.schedule(this.moveTask, 0L, 100L);
   }

   /**
    * Same pattern with a TimeTask every second, starting at once.
    */
   private void startTimeTimer() {
      this.timeTimer = new Timer();
      this.timeTask = new TimeTask(this);
      this.timeTimer.schedule(this.timeTask, 0L, 1000L);
   }

   /**
    * Cancels and clears the move timer; calling it again when nothing is running has no effect.
    */
   private void stopMoveTimer() {
      if(this.moveTimer != null) {
         this.moveTimer.cancel();
         this.moveTimer = null;
      }

   }

   private void stopTimeTimer() {
      if(this.timeTimer != null) {
         this.timeTimer.cancel();
         this.timeTimer = null;
      }

   }

   /**
    * Stops both timers and clears every level sprite and both sprite vectors so loadLevel can
    * rebuild them. The loaded pictures such as manImage are kept, and any draw before the next
    * loadLevel would find the cleared sprites null.
    */
   private void releaseSprites() {
      this.stopMoveTimer();
      this.stopTimeTimer();
      if(this.background != null) {
         this.background = null;
      }

      if(this.man != null) {
         this.man = null;
      }

      if(this.elevators != null) {
         this.elevators.removeAllElements();
         this.elevators = null;
      }

      if(this.elevator1 != null) {
         this.elevator1 = null;
      }

      if(this.elevator2 != null) {
         this.elevator2 = null;
      }

      if(this.elevator3 != null) {
         this.elevator3 = null;
      }

      if(this.elevator4 != null) {
         this.elevator4 = null;
      }

      if(this.elevator5 != null) {
         this.elevator5 = null;
      }

      if(this.trap != null) {
         this.trap = null;
      }

      if(this.glassDoor != null) {
         this.glassDoor = null;
      }

      if(this.wire != null) {
         this.wire = null;
      }

      if(this.girl != null) {
         this.girl = null;
      }

      if(this.ladders != null) {
         this.ladders = null;
      }

      if(this.trigger != null) {
         this.trigger = null;
      }

      if(this.fires != null) {
         this.fires.removeAllElements();
         this.fires = null;
      }

      if(this.girl2 != null) {
         this.girl2 = null;
      }

      if(this.exitDoor != null) {
         this.exitDoor = null;
      }

      if(this.keySprite != null) {
         this.keySprite = null;
      }

      if(this.bomb != null) {
         this.bomb = null;
      }

      if(this.block != null) {
         this.block = null;
      }

      if(this.save != null) {
         this.save = null;
      }

      if(this.baby != null) {
         this.baby = null;
      }

      if(this.blast != null) {
         this.blast = null;
      }

   }
}
