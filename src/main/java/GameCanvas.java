/*
 * Runs the game on one full-screen canvas that moves between screens. Each start method pauses the
 * running repaint loop and, in most cases, releases the previous screen. It then sets screenId,
 * clears pendingAction, builds the new screen and starts a fresh thread, whose run picks a loop by
 * screenId. Key presses become action codes (6 up, 7 down, 8 left, 9 right, 12 confirm, 10 and 11
 * for the -6 and -7 keys), and the current draw method consumes them on the next paint, often
 * switching screens. MidiPlayer.isPlaying, musicMode and inputEnabled are static state shared with
 * the screen classes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single canvas that owns every screen; screenId picks which screen paint, run and keyPressed use,
 * and pendingAction holds the last key action waiting for the next paint to consume it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Created lazily by getInstance, so every caller shares this one canvas.
     */
    private static Displayable instance;
    /**
     * Values seen here: 10 splash, 11 menu, 12 loading loop, 14 game, 16 intro, 17 help, 18
     * credits, 19 title, 22 report, 23 ending, 24 exit.
     */
    private int screenId;
    /**
     * 0 means no action, so the draw methods just paint the current screen.
     */
    private int pendingAction;
    private SplashScreen splash;
    private HelpScreen help;
    private MenuScreen menu;
    private GameScreen gameScreen;
    private CreditsScreen credits;
    private TitleScreen title;
    private StoryScreen intro;
    private ReportScene report;
    private StoryScroll ending;
    private ExitScreen exitScreen;
    private MidiPlayer soundManager;
    /**
     * Written by pauseThread and startThread, and read by every run loop as its exit condition.
     */
    private boolean paused;
    public boolean noRecordShown;
    /**
     * Set by drawMenuData when a save has been loaded. drawMenu starts the game on a later paint,
     * after the loading box has been drawn.
     */
    public static boolean dataReady;
    /**
     * Records whether music was playing when the game was paused by showNotify. startMenuFromGame
     * uses it to decide whether menu music plays.
     */
    public static byte musicMode;
    /**
     * Starts false, so key presses are ignored until TitleScreen.paintScreen sets it. startLevel,
     * startExit and startMenuFromGame clear it again.
     */
    public static boolean inputEnabled = false;

    public GameCanvas() {
        Font.getDefaultFont();
        setFullScreenMode(true);
        soundManager = new MidiPlayer();
        // The splash thread starts from the constructor, so the canvas is animating as soon as it
        // exists.
        startSplash();
    }

    public static synchronized Displayable getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    public final void showNotify() {
        // Only the running game reacts when the canvas is shown again.
        if (screenId != 14) return;
        // For a game in stage 0, this forces the pause stage (10). The current music state is
        // saved in musicMode, and musicRequest 0 makes the next drawGame stop the music.
        if (gameScreen.stage == 0) {
            musicMode = (byte) (MidiPlayer.isPlaying ? 1 : 0);
            gameScreen.stage = 10;
            gameScreen.musicRequest = 0;
        }
    }

    public final void paint(Graphics g) {
        // Screen 12 has no draw case, so paint draws nothing while it is current.
        switch (screenId) {
            case 14:
                drawGame(g);
                break;
            case 10:
                drawSplash(g);
                break;
            case 11:
                drawMenu(g);
                break;
            case 22:
                drawReport(g);
                break;
            case 16:
                drawIntro(g);
                break;
            case 24:
                drawExit(g);
                break;
            case 17:
                drawHelp(g);
                break;
            case 18:
                drawCredits(g);
                break;
            case 19:
                drawTitle(g);
                break;
            case 23:
                drawEnding(g);
                break;
        }
    }

    public final void run() {
        // screenId is read once, when the thread starts. The chosen loop keeps running until
        // paused is set, even if screenId changes in the meantime.
        switch (screenId) {
            case 14:
                runGame();
                break;
            case 10:
                runSplash();
                break;
            case 11:
                runMenu();
                break;
            case 12:
                runLoadingPhase();
                break;
            case 22:
                runReport();
                break;
            case 16:
                runIntro();
                break;
            // Screen 24 is never entered through startThread (startExit does not start one), so
            // this branch runs only if a thread starts while screenId is 24.
            case 24:
                runExit();
                break;
            case 17:
                runHelp();
                break;
            case 18:
                runCredits();
                break;
            case 19:
                runTitle();
                break;
            case 23:
                runEnding();
                break;
        }
    }

    /**
     * Keys only store an action in pendingAction; the action happens on the next paint, in the
     * screen's draw method.
     */
    public final void keyPressed(int key) {
        // While input is disabled, presses are dropped, not queued.
        if (!inputEnabled) return;
        switch (screenId) {
            case 14:
                setStateByKeyGame(key);
                break;
            case 10:
                setStateByKeySplash(key);
                break;
            case 11:
                setStateByKeyMenu(key);
                break;
            case 22:
                setStateByKeyReport(key);
                break;
            case 16:
                setStateByKeyIntro(key);
                break;
            case 24:
                setStateByKeyExit(key);
                break;
            case 17:
                setStateByKeyHelp(key);
                break;
            case 18:
                setStateByKeyCredits(key);
                break;
            case 19:
                setStateByKeyTitle(key);
                break;
            case 23:
                setStateByKeyEnding(key);
                break;
        }
    }

    /**
     * Releasing a direction key clears the held flag that setStateByKeyGame set and resets
     * pendingAction, so checkHeldKeys stops repeating the move, and help, credits and title stop
     * acting on a held key. The menu, report and ending act on a press once at their next paint, so
     * a release there leaves it pending.
     */
    public final void keyReleased(int key) {
        if (!inputEnabled || screenId == 11 || screenId == 22 || screenId == 23) return;
        // Arrow codes -1 to -4 and the 2, 4, 6, 8 number keys map to the same directions, as in
        // the press handlers.
        switch (key) {
            case -1:
            case KEY_NUM2:
                UiUtil.upHeld = false;
                pendingAction = 0;
                break;
            case -3:
            case KEY_NUM4:
                UiUtil.leftHeld = false;
                pendingAction = 0;
                break;
            case -4:
            case KEY_NUM6:
                UiUtil.rightHeld = false;
                pendingAction = 0;
                break;
            case -2:
            case KEY_NUM8:
                UiUtil.downHeld = false;
                pendingAction = 0;
                break;
        }
    }

    /**
     * drawExit passes these codes straight to exitScreen.handleKey.
     */
    private void setStateByKeyExit(int key) {
        switch (key) {
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -6:
                pendingAction = 10;
                break;
            case -7:
                pendingAction = 11;
                break;
        }
    }

    /**
     * The -6 and -7 codes choose sound on (10) or off (11) in drawSplash. Up, down and confirm are
     * recorded as well.
     */
    private void setStateByKeySplash(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                pendingAction = 6;
                break;
            case -2:
            case KEY_NUM8:
                pendingAction = 7;
                break;
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -6:
                pendingAction = 10;
                break;
            case -7:
                pendingAction = 11;
                break;
        }
    }

    /**
     * In the menu, -6 also confirms, and there is no back action. The codes are acted on once in
     * drawMenu.
     */
    private void setStateByKeyMenu(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                pendingAction = 6;
                break;
            case -2:
            case KEY_NUM8:
                pendingAction = 7;
                break;
            case -6:
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
        }
    }

    /**
     * -6 confirms, and -7 maps to 11, which drawHelp treats as a return to the menu.
     */
    private void setStateByKeyHelp(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                pendingAction = 6;
                break;
            case -2:
            case KEY_NUM8:
                pendingAction = 7;
                break;
            case -6:
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -7:
                pendingAction = 11;
                break;
        }
    }

    /**
     * In drawReport, every code except 11 starts the report's transition, and 11 (-7) finishes it
     * at once.
     */
    private void setStateByKeyReport(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                pendingAction = 6;
                break;
            case -3:
            case KEY_NUM4:
                pendingAction = 8;
                break;
            case -4:
            case KEY_NUM6:
                pendingAction = 9;
                break;
            case -2:
            case KEY_NUM8:
                pendingAction = 7;
                break;
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -6:
                pendingAction = 10;
                break;
            case -7:
                pendingAction = 11;
                break;
        }
    }

    /**
     * Any of these codes ends the ending scroll and returns to the menu in drawEnding.
     */
    private void setStateByKeyEnding(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                pendingAction = 6;
                break;
            case -3:
            case KEY_NUM4:
                pendingAction = 8;
                break;
            case -4:
            case KEY_NUM6:
                pendingAction = 9;
                break;
            case -2:
            case KEY_NUM8:
                pendingAction = 7;
                break;
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -6:
                pendingAction = 10;
                break;
            case -7:
                pendingAction = 11;
                break;
        }
    }

    /**
     * Fall-through is deliberate: every matched key ends with pendingAction 11, which drawIntro
     * treats as skip.
     */
    private void setStateByKeyIntro(int key) {
        switch (key) {
            case -6:
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                // no break: these keys also end with pendingAction 11
            case -7:
                pendingAction = 11;
                break;
        }
    }

    private void setStateByKeyCredits(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                pendingAction = 6;
                break;
            case -2:
            case KEY_NUM8:
                pendingAction = 7;
                break;
            case -6:
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -7:
                pendingAction = 11;
                break;
        }
    }

    /**
     * -6 (10) leaves the title with sound on. -7 or 0 (11) and confirm (12) leave with sound off.
     * The repaint call asks for a paint at once, without waiting for the next loop tick.
     */
    private void setStateByKeyTitle(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                pendingAction = 6;
                break;
            case -3:
            case KEY_NUM4:
                pendingAction = 8;
                break;
            case -4:
            case KEY_NUM6:
                pendingAction = 9;
                break;
            case -2:
            case KEY_NUM8:
                pendingAction = 7;
                break;
            case -7:
            case KEY_NUM0:
                pendingAction = 11;
                break;
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -6:
                pendingAction = 10;
                repaint();
                break;
        }
    }

    /**
     * Direction keys here set held flags instead of pendingAction; checkHeldKeys turns those flags
     * into pendingAction 6 to 9 on each game tick, so holding a key repeats the move.
     */
    private void setStateByKeyGame(int key) {
        switch (key) {
            case KEY_NUM0:
                // Codes 100, 14 and 13 reach gameScreen.handleAction through the shared branch in
                // drawGame.
                pendingAction = 100;
                break;
            case -1:
            case KEY_NUM2:
                UiUtil.upHeld = true;
                break;
            case -3:
            case KEY_NUM4:
                UiUtil.leftHeld = true;
                break;
            case -4:
            case KEY_NUM6:
                UiUtil.rightHeld = true;
                break;
            case -2:
            case KEY_NUM8:
                UiUtil.downHeld = true;
                break;
            case KEY_POUND:
                pendingAction = 14;
                break;
            case KEY_STAR:
                pendingAction = 13;
                break;
            case -5:
            case KEY_NUM5:
                pendingAction = 12;
                break;
            case -6:
                pendingAction = 10;
                break;
            case -7:
                pendingAction = 11;
                break;
        }
    }

    /**
     * No pauseThread here, because no loop is running yet.
     */
    private void startSplash() {
        screenId = 10;
        pendingAction = 0;
        splash = new SplashScreen();
        startThread();
    }

    private void startMenu() {
        pauseThread();
        System.gc();
        screenId = 11;
        pendingAction = 0;
        menu = new MenuScreen();
        // The menu tune replaces the splash music only when sound was switched on.
        if(MidiPlayer.isPlaying){
            soundManager.closePlayer();
            soundManager.loadMidi("muisc_Menu",-1);
            soundManager.play();
        }
        startThread();
    }

    /**
     * Same pattern as the other start methods: stop the loop, switch screenId, clear pending
     * input, build the screen, start a new loop.
     */
    private void startHelp() {
        pauseThread();
        screenId = 17;
        pendingAction = 0;
        help = new HelpScreen();
        startThread();
    }

    private void startCredits() {
        pauseThread();
        screenId = 18;
        pendingAction = 0;
        credits = new CreditsScreen();
        startThread();
    }

    private void startTitle() {
        pauseThread();
        screenId = 19;
        pendingAction = 0;
        title = new TitleScreen();
        startThread();
    }

    private void startIntro() {
        pauseThread();
        screenId = 16;
        pendingAction = 0;
        intro = new StoryScreen();
        startThread();
    }

    /**
     * The level is raised before saving, so the save holds the level about to be played. Saving
     * stops after level 15, and level 16 leads to the ending in drawReport.
     */
    private void startLevel() {
        // Blocks key input while the report is shown.
        inputEnabled = false;
        pauseThread();
        System.gc();
        GameData.level++;
        if (GameData.level <= 15) {
            // Example: a new game sets level 0, so the first call here saves "1,score". Finishing
            // level 15 raises the level to 16, which is not saved.
            SaveData.saveValues(new int[]{GameData.level, GameData.score});
        }
        screenId = 22;
        pendingAction = 0;
        report = new ReportScene();
        startThread();
    }

    private void startEnding() {
        pauseThread();
        // Level and score are reset before the ending scroll, so a later new game starts from zero
        // in memory.
        GameData.level = 0;
        GameData.score = 0;
        System.gc();
        screenId = 23;
        pendingAction = 0;
        ending = new StoryScroll();
        startThread();
    }

    /**
     * The screen to go back to is kept in ExitScreen.returnScreenId. No thread is started here, so
     * the loop already running keeps repainting and its run method decides what happens when it
     * leaves.
     */
    private void startExit() {
        inputEnabled = false;
        ExitScreen.returnScreenId = screenId;
        screenId = 24;
        pendingAction = 0;
        exitScreen = new ExitScreen();
        System.gc();
    }

    /**
     * Splash pendingAction 10 turns sound on and 11 leaves it off; the first press picks the sound
     * setting and a second press skips to the menu.
     */
    private void drawSplash(Graphics g) {
        switch (pendingAction) {
            case 0:
                splash.paint(g);
                // When the splash animation ends by itself, its frames are freed before the menu
                // starts.
                if (splash.finished) {
                    splash.unloadFrames();
                    splash = null;
                    startMenu();
                }
                return;
            case 10:
                // Phase 0 means the sound choice has not been made. Later presses skip straight to
                // the menu.
                if(splash.phase == 0){
                    soundManager.loadMidi("sound1",1);
                    soundManager.play();
                    splash.phase = 1;
                    MidiPlayer.isPlaying = true;
                    splash.loadFrames();
                }else{
                    startMenu();
                }
                pendingAction = 0;
                return;
            case 11:
                if(splash.phase == 0){
                    splash.loadFrames();
                    splash.phase = 1;
                    MidiPlayer.isPlaying = false;
                }else{
                    startMenu();
                }
                pendingAction = 0;
                return;
        }
    }

    private void drawReport(Graphics g) {
        switch (pendingAction) {
            case 0:
                report.paint(g);
                // Level 16 can only be reached by finishing level 15, so that case leads to the
                // ending instead of another level.
                if (report.finished != 0) {
                    if (GameData.level == 16) {
                        startEnding();
                    } else {
                        startGame();
                    }
                }
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
                report.beginTransition();
                pendingAction = 0;
                return;
            case 11:
                report.markFinished();
                pendingAction = 0;
                return;
        }
    }

    private void drawExit(Graphics g) {
        switch (pendingAction) {
            case 0:
                // When the exit screen was opened from the game and promoAccepted is 1, the game's
                // images are dropped. Setting promoAccepted to 2 stops this from running on later
                // paints.
                if(exitScreen.promoAccepted == 1 && ExitScreen.returnScreenId == 14){
                    exitScreen.promoAccepted = 2;
                    gameScreen.releaseImages();
                    gameScreen = null;
                }
                exitScreen.paint(g);
                if(exitScreen.closePending == 1){
                    // On leaving, the caller's screenId comes back from
                    // ExitScreen.returnScreenId, so the old screen's objects must still be alive;
                    // only the game can have dropped its screen above.
                    screenId = ExitScreen.returnScreenId;
                    exitScreen.release();
                    exitScreen = null;
                }
                break;
            default:
                // Any non-zero action goes to the exit screen, which decides its own response.
                exitScreen.handleKey(pendingAction);
                pendingAction = 0;
                break;
        }
    }

    private void drawEnding(Graphics g) {
        switch (pendingAction) {
            case 0:
                ending.paint(g);
                // The scroll ends once the text has moved up by its full height. Any key press
                // ends it early.
                if(ending.scrollY <= -(ending.totalHeight)){
                    System.out.println("结束-----------------");
                    startMenuFromEnding();
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                startMenuFromEnding();
                pendingAction = 0;
                break;
        }
    }

    private void drawHelp(Graphics g) {
        switch (pendingAction) {
            case 0:
                help.paint(g);
                break;
            // 6 and 7 are left pending, so help scrolls again on every paint until keyReleased
            // clears them. This is how holding a key keeps scrolling.
            case 6:
            case 7:
                help.handleKey(pendingAction);
                help.paint(g);
                break;
            case 11:
                startMenuFromHelp();
                break;
            default:
                // Other codes, such as confirm, are dropped without painting this frame.
                pendingAction = 0;
                break;
        }
    }

    private void drawIntro(Graphics g) {
        switch (pendingAction) {
            case 0:
                intro.paint(g);
                // The intro ends 20 pixels after its text has fully scrolled off, or at once on
                // action 11, and then the first level's report starts.
                if (intro.scrollY <= -(intro.totalHeight + 20)) {
                    intro.release();
                    intro = null;
                    startLevel();
                }
                return;
            case 11:
                intro.release();
                intro = null;
                startLevel();
                return;
        }
    }

    private void drawCredits(Graphics g) {
        switch (pendingAction) {
            case 0:
                credits.paintCredits(g);
                return;
            // As in help, 6 and 7 stay pending and keep scrolling on each paint until the key is
            // released.
            case 6:
            case 7:
                credits.handleKey(pendingAction);
                credits.paintCredits(g);
                return;
            case 11:
                startMenuFromCredits();
                return;
        }
        // Reached only for codes with no case above (such as 10 or 12), which are discarded.
        pendingAction = 0;
    }

    private void drawTitle(Graphics g) {
        switch (pendingAction) {
            case 0:
                title.paintScreen(g);
                return;
            // Directions do nothing on the title, and the code stays pending until release clears
            // it.
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                // The main tune is started only if no music is playing yet, so an already playing
                // track is not restarted.
                if(!MidiPlayer.isPlaying){
                    soundManager.loadMidi("muisc_Main",-1);
                    soundManager.play();
                    MidiPlayer.isPlaying = true;
                }
                startMenuFromTitle();
                return;
            case 11:
            case 12:
                // Turning sound off closes any playing track and records the off state for later
                // screens.
                if(MidiPlayer.isPlaying){
                    soundManager.closePlayer();
                }
                MidiPlayer.isPlaying = false;
                startMenuFromTitle();
                return;
        }
    }

    private void drawMenu(Graphics g) {
        switch (pendingAction) {
            case 0:
                menu.paint(g);
                // The no-record box stays visible on each paint until a direction key or a second
                // confirm hides it.
                if (noRecordShown) {
                    UiUtil.drawLabelBox(g, 40, "当前无记录", UiUtil.font, 0xFFFFFF);
                }
                if (dataReady) {
                    startGameFromMenu();
                }
                return;
            case 6:
            case 7:
                // Moving the cursor also hides the no-record box.
                noRecordShown = false;
                menu.handleKey(pendingAction);
                menu.paint(g);
                pendingAction = 0;
                return;
            case 12:
                drawMenuData(g);
                break;
            default:
                return;
        }
        // Only the confirm branch reaches this reset. The default case returns and leaves other
        // codes pending.
        pendingAction = 0;
    }

    /**
     * Runs after a menu confirm (pendingAction 12), on the paint thread, and acts on the
     * highlighted entry.
     */
    private void drawMenuData(Graphics g) {
        switch (menu.selectedIndex) {
            case 1: // continue
                // The first confirm with no save shows a no-record box (noRecordShown); a second
                // confirm hides it again.
                if (!noRecordShown) {
                    if (SaveData.hasSave()) {
						// Index 0 of the loaded values is the level and index 1 is the score, the
						// order startLevel saves them in. Each call reads the store again.
						GameData.level = SaveData.loadValues()[0];
						GameData.score = SaveData.loadValues()[1];
                        UiUtil.drawLabelBox(g, 40, "载入中......", UiUtil.font, 0xFFFFFF);
						// The game does not start here. drawMenu sees dataReady on the next paint
						// and calls startGameFromMenu, so the loading box stays visible for a
						// frame.
						dataReady = true;
                        return;
                    } else {
                        noRecordShown = true;
						return;
                    }
                } else {
                    noRecordShown = false;
                }
                break;
            case 2:
                // Opens a web page through GameMIDlet and then quits the application.
                GameMIDlet.openUrl("http://moregames.example/gamecms/go/jpgd");
                GameMIDlet.quit();
				return;
            case 3:
                menu.release();
                menu = null;
                startTitle();
				return;
            case 4: // help
                menu.release();
                menu = null;
                startHelp();
				return;
            case 5: // credits
                menu.release();
                menu = null;
                startCredits();
				return;
            case 0: // new game
                menu.release();
                menu = null;
                startIntro();
				// The level is reset after startIntro, and startLevel later raises it to 1 for the
				// first level.
				GameData.level = 0;
				return;
            case 6: // exit
                // The menu stays alive behind the exit screen, so drawExit can return to screen
                // 11.
                startExit();
                break;
        }
    }

    /**
     * Called on every game tick. A pending confirm (12) is not overwritten by a held direction; if
     * several flags are set, the last check wins, so rightHeld beats the others.
     */
    private void checkHeldKeys() {
        if (!inputEnabled) return;
        if (pendingAction != 12) {
            // Example: with up and right both held, pendingAction ends at 9, a right move.
            if (UiUtil.upHeld) pendingAction = 6;
            if (UiUtil.downHeld) pendingAction = 7;
            if (UiUtil.leftHeld) pendingAction = 8;
            if (UiUtil.rightHeld) pendingAction = 9;
        }
    }

    /**
     * musicRequest carries sound on/off choices from the game (0 off, 1 on) and is set to -1 once
     * applied so the player is not restarted on each frame.
     */
    private void drawGame(Graphics g) {
        switch (pendingAction) {
            case 0:
                gameScreen.paint(g);
                if(gameScreen.musicRequest == 0){
                    if(MidiPlayer.isPlaying){
                        MidiPlayer.isPlaying = false;
                        soundManager.closePlayer();
                    }
                    gameScreen.musicRequest = -1;
                }else if(gameScreen.musicRequest == 1){
                    if(!MidiPlayer.isPlaying){
                        MidiPlayer.isPlaying = true;
                        soundManager.loadMidi("muisc_Main",-1);
                        soundManager.play();
                    }
                    gameScreen.musicRequest = -1;
                }
                // Stage 12 means the level is over. The game screen is freed, and startLevel shows
                // the report for the next level.
                if (gameScreen.stage == 12) {
                    gameScreen.releaseImages();
                    gameScreen = null;
                    startLevel();
                }
                return;
            case 6:
                // Each direction is applied once and cleared. While the key is held, checkHeldKeys
                // sets it again on the next tick.
                gameScreen.handleDirectionKey(pendingAction);
                gameScreen.paint(g);
                pendingAction = 0;
                return;
            case 7:
                gameScreen.handleDirectionKey(pendingAction);
                gameScreen.paint(g);
                pendingAction = 0;
                return;
            case 8:
                gameScreen.handleDirectionKey(pendingAction);
                gameScreen.paint(g);
                pendingAction = 0;
                return;
            case 9:
                gameScreen.handleDirectionKey(pendingAction);
                gameScreen.paint(g);
                pendingAction = 0;
                return;
            case 10:
			case 11:
            case 12:
            case 13:
            case 14:
			case 100:
                // In stage 11, any of these actions returns to the menu.
                if (gameScreen.stage == 11) {
					startMenuFromGame();
					break;
                }else if(gameScreen.stage == 10){
                    // In the pause menu, cursor 3 asks to confirm first: the first confirm sets
                    // confirmingReturn, a second confirm leaves, and back (11) cancels.
                    if(gameScreen.menuCursor == 3){
                        if(gameScreen.confirmingReturn == 0){
                            if(pendingAction == 10 || pendingAction == 12){
                                gameScreen.confirmingReturn = 1;
                            }
                        }else if(gameScreen.confirmingReturn == 1){
                            if(pendingAction == 10 || pendingAction == 12){
                                startMenuFromGame();
                            }else if(pendingAction == 11){
                                gameScreen.confirmingReturn = 0;
                            }
                        }
                        pendingAction = 0;
                        return;
                    }else if(gameScreen.menuCursor == 4){
                        // Pause-menu cursor 4 opens the exit screen on any action except 11, and
                        // 11 re-enables input and stays paused.
                        if(pendingAction != 11){
                            startExit();
                        }else{
                            inputEnabled = true;
                        }
                        pendingAction = 0;
                        return;
                    }
                }
                // Any other stage or cursor position passes the action to the game screen itself.
                gameScreen.handleAction(pendingAction);
                gameScreen.paint(g);
                pendingAction = 0;
                return;
        }
    }

    private void startGame() {
        pauseThread();
        // The report is freed only when the game starts. A new GameScreen is built for every
        // level.
        report.releaseImages();
        report = null;
        System.gc();
        screenId = 14;
        pendingAction = 0;
        gameScreen = new GameScreen();
        // If sound is on, the main tune is reloaded from the start for each level.
        if(MidiPlayer.isPlaying){
            soundManager.closePlayer();
            soundManager.loadMidi("muisc_Main",-1);
            soundManager.play();
        }
        startThread();
    }

    /**
     * Returning from help, credits, the ending or the title does not touch the music, which keeps
     * its current state.
     */
    private void startMenuFromHelp() {
        pauseThread();
        help.release();
        help = null;
        System.gc();
        screenId = 11;
        pendingAction = 0;
        menu = new MenuScreen();
        startThread();
    }

    private void startMenuFromCredits() {
        pauseThread();
        credits.releaseResources();
        credits = null;
        System.gc();
        screenId = 11;
        pendingAction = 0;
        menu = new MenuScreen();
        startThread();
    }

	private void startMenuFromEnding() {
        pauseThread();
        ending.release();
        ending = null;
        System.gc();
        screenId = 11;
        pendingAction = 0;
        menu = new MenuScreen();
        startThread();
    }

    private void startMenuFromTitle() {
        pauseThread();
        title.releaseImages();
        title = null;
        System.gc();
        screenId = 11;
        pendingAction = 0;
        menu = new MenuScreen();
        startThread();
    }

    /**
     * Used for continue; dataReady is not cleared here but by the new GameScreen, which reads it.
     */
    private void startGameFromMenu() {
        pauseThread();
        // The menu is released here, but GameData keeps the level and score that drawMenuData
        // loaded.
        menu.release();
        menu = null;
        screenId = 14;
        pendingAction = 0;
        gameScreen = new GameScreen();
        startThread();
    }

    private void startMenuFromGame() {
        inputEnabled = false;
        pauseThread();
        gameScreen.releaseImages();
        gameScreen = null;
        // Leaving a game resets the in-memory level and score. Any saved record stays as it was.
        GameData.level = 0;
		GameData.score = 0;
        System.gc();
        screenId = 11;
        pendingAction = 0;
        menu = new MenuScreen();
        // musicMode 0 stops any music. 1 restarts the menu tune. Other values leave the player
        // unchanged.
        if(musicMode == 0){
            if(MidiPlayer.isPlaying){
                MidiPlayer.isPlaying = false;
                soundManager.closePlayer();
            }
        }else if(musicMode == 1){
            MidiPlayer.isPlaying = true;
            soundManager.closePlayer();
            soundManager.loadMidi("muisc_Menu",-1);
            soundManager.play();
        }
        startThread();
    }

    private void runSplash() {
        while (!paused) {
            // The splash loop sleeps before repainting. The other loops repaint first.
            sleep(SplashScreen.frameRate);
            repaint();
        }
    }

    private void runMenu() {
        while (!paused) {
            repaint();
            sleep(MenuScreen.frameDelay);
        }
    }

    private void runLoadingPhase() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runReport() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runIntro() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runExit() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runHelp() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runCredits() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runEnding() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runTitle() {
        while (!paused) {
            repaint();
            sleep(100);
        }
    }

    private void runGame() {
        while (!paused) {
            repaint();
            // Held keys are checked after each repaint, so a held direction repeats about every
            // 100 ms.
            checkHeldKeys();
            sleep(100);
        }
    }

    private void startThread() {
        // Each call starts a new thread. run chooses its loop from the screenId set just before
        // this call.
        paused = false;
        Thread thread = new Thread(this);
        thread.start();
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseThread() {
        // The 500 ms wait gives the old loop time to see paused, since most loops check it every
        // 100 ms. The next startThread clears it again.
        paused = true;
        sleep(500);
    }
}
