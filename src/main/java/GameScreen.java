/*
 * Runs one level of a grid-based bomb game on a 240x320 screen, from the step-by-step asset
 * loading through play to the win or game-over splash. paint is the only driver: while stage is 0
 * it draws the tiles, the world and the HUD, then advances the simulation once, so frame rate sets
 * game speed. collisionMap is the shared grid of byte codes on 20-pixel cells, and movement,
 * bombs, fire, pickups and drawing all read and rewrite it. Bombs live in five parallel slot
 * arrays, and fire spreads through spreadFire and burns out during drawWorld. Key input arrives
 * through handleDirectionKey and handleAction, which move the player, scroll the camera, place
 * bombs and steer the pause, settings and help screens.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
	/**
	 * One shared generator serves enemy turns, wall-bounce choices, the image variant of new
	 * enemies and the drops left by broken blocks.
	 */
	private Random random = new Random();

	/**
	 * Set to 1 when music should resume and to 0 on pausing; it starts at -1 and this class only
	 * writes it.
	 */
	public byte musicRequest = -1;
	/**
	 * loadLevel also stores the player in sprites[0], so it is sorted and drawn with the enemies;
	 * after sortSprites runs it may sit at any index, so code here reaches it through this field
	 * or by kind 0.
	 */
	private AnimatedSprite player;
	
	/**
	 * Overlay drawn on top of the player while frozen is 1, built from superImage and positioned
	 * to match the player each frame.
	 */
	private AnimatedSprite pickupSprite;
	
	/**
	 * Sized to the level's enemy total plus two; loadLevel puts the player in slot 0 and map
	 * enemies from slot 2 on. Null entries are free slots: updateSprites nulls defeated enemies
	 * and spawnEnemy fills the first null slot, and sortSprites packs the non-null entries to the
	 * front.
	 */
	private AnimatedSprite[] sprites = new AnimatedSprite[GameData.enemyTotals[GameData.level - 1] + 2];
	
	/**
	 * Camera offset in pixels, subtracted from world x when drawing; handleDirectionKey keeps it
	 * between 0 and the layout width minus 240.
	 */
	private int scrollX;
	
	/**
	 * Vertical camera offset, subtracted from world y; its upper limit leaves room for the data
	 * bar at the bottom of the screen.
	 */
	private int scrollY;
	
	/**
	 * Level time in game frames: timeBase times 10, minus one per update. A 53 pickup adds 300
	 * frames up to 3000, the HUD shows countdown / 30 as a bar height, and on a win the frames
	 * left are added to the score.
	 */
	private int countdown = GameData.timeBase[GameData.level - 1] * 10;
	/** 0-玩法 1-死亡 2胜利 10-暂停菜单 50-设置画面 60-帮助模式 99-载入关卡 */
	public byte stage = 99;
	
	/**
	 * Row of the pause menu, kept between 0 and 4 by the cursor keys; rows 0, 1 and 2 lead to
	 * play, settings and help.
	 */
	public byte menuCursor;
	
    /**
     * When 1, drawPauseMenu blanks the screen with a yes/no prompt, and the cursor and confirm
     * keys for the pause menu are ignored.
     */
    public byte confirmingReturn = 0;
	/**
	 * Extra respawns; it starts at 0, so the first death in updateTimerAndState takes the
	 * levelOver path instead of a respawn.
	 */
	private byte lives = 0;
	
	/**
	 * Enemies still to be defeated; updateSprites counts one off when an enemy's death finishes,
	 * and reaching 0 with the player alive wins the level.
	 */
	private byte enemyCount = GameData.enemyTotals[GameData.level - 1];
	
	/**
	 * How many more enemies spawnEnemy may create after the spawn-map enemies; loadLevel sets it
	 * to enemyCount minus the enemies placed from the map.
	 */
	private byte spawnsLeft;
	
	/**
	 * Progress bar width in drawLoadingScreen is loadStep * (100 / 33), and the integer division
	 * makes that 3 px per step, so the bar reaches 99 px at step 33.
	 */
	private byte loadStepCount = 33;
	
	/**
	 * Selects the next case of loadNextImage; it advances once per successful load, and
	 * drawLoadingScreen also uses it to pick the help picture.
	 */
	private byte loadStep;
	
	/**
	 * Ticks a lit bomb waits before exploding; because placeBomb starts the timer at 1, a bomb
	 * left alone explodes after 24 calls of updateBombs.
	 */
	private byte fuseDuration = 25;
	
	/**
	 * Count of bombs not yet burnt out; handleAction allows a new bomb only while it is below
	 * player.baseSpeed, and drawWorld lowers it when a bomb cell burns out.
	 */
	private byte bombsPlaced;
	
	/**
	 * Per-slot bomb state: 0 free, 1 lit and counting down, 2 exploding. The five slots are
	 * parallel with bombFrame, bombTimer, bombRow and bombCol, and sortBombs swaps all five arrays
	 * together so one slot's data stays aligned.
	 */
	private byte[] bombState = new byte[5];
	
	/**
	 * Animation column 0..2 of a lit bomb; drawWorld uses it as a 20 px offset into bombImage.
	 */
	private byte[] bombFrame = new byte[5];
	
	/**
	 * Ticks since the bomb was lit. It is reset to 0 when a slot is freed, so placeBomb's
	 * increment starts a new bomb at 1; sortBombs orders slots by this value.
	 */
	private byte[] bombTimer = new byte[5];
	/**
	 * Grid cell of each bomb slot; drawWorld matches these against a burnt-out fire cell to free
	 * the slot.
	 */
	private byte[] bombRow = new byte[5];
	private byte[] bombCol = new byte[5];
	
	private byte[] itemFlags = new byte[3];
	
	/**
	 * 0 idle, 1 the pushed bomb slides one cell per update, 2 the pushed bomb's cell burns and
	 * spreads fire; drawWorld resets it to 0 when the fire at pushRow/pushCol burns out.
	 */
	private byte pushPhase = 0;
	
	/**
	 * Slide direction for updateBombPush: 1 row up, 2 row down, 3 column left, 4 column right.
	 */
	private byte pushDirection = 0;
	
	/**
	 * Current cell of the pushed bomb; updateBombPush rewrites these as it slides and drawWorld
	 * compares them with a burnt-out cell.
	 */
	private byte pushRow = 0;
	private byte pushCol = 0;
	
	/**
	 * When this is 1, enemies stop chasing the player and fire does not hurt the player (kind 0).
	 * The pickup overlay flashes until freezeTimer reaches 100.
	 */
	private byte frozen = 0;
	
	/**
	 * Cycles 0, 1, 2 each time the freeze overlay is handled; the overlay is skipped on phase 2,
	 * which makes it flash.
	 */
	private byte flashPhase = 0;
	
	/**
	 * Counts drawn frames of the freeze from 0 to 100; drawHud shows pips from it whenever it is
	 * non-zero.
	 */
	private short freezeTimer = 0;
	
	/**
	 * Ground tile numbers, 1-based into the groundImage sheet; used only for drawing and for the
	 * camera's scroll limits.
	 */
	private byte[][] levelLayout = null;
	
	/**
	 * Live grid of cell codes as this class uses them: 0 empty; 1..24 blocks that fire turns into
	 * 41, with 10..24 drawn from itemImages; 41 becomes a random drop on the next draw; 51..54 and
	 * 57 pickups; 98/99 a pushed bomb; 100 a new bomb and 101 once the player has stepped off it;
	 * 102..104 fire frames, cleared on reaching 105.
	 */
	private byte[][] collisionMap = null;
	
	/**
	 * Set when time hits 0 or the player dies with no lives left; it stops enemies striking or
	 * chasing but does not change stage by itself.
	 */
	private boolean levelOver;
	
	/**
	 * Marks fire cells already aged during the banded part of drawWorld, so a later band in the
	 * same frame does not age them again; the final pass of drawWorld clears every flag.
	 */
	private boolean[][] litCells = null;
	
	/**
	 * Images for cell codes 10..24, indexed by code minus 10 and loaded in steps 17 to 29.
	 */
	private Image[] itemImages = new Image[15];
	
	/**
	 * Ground tile sheet of 20x20 cells read row by row; drawTiles derives how many columns it has
	 * from its width.
	 */
	private Image groundImage;
	
	/**
	 * Bottom HUD bar; its height also limits the drawn playfield and the vertical scroll range.
	 */
	private Image dataBarImage;
	
	/**
	 * Health bar, drawn clipped to a width proportional to health over maxHealth.
	 */
	private Image healthBarImage;
	
	/**
	 * Pip strip: a 3 px wide pip at x 0 and another at x 3, used for the speed, range and freeze
	 * counters.
	 */
	private Image healthFillImage;
	
	private Image playerImage;
	
	/**
	 * Three 20 px lit-bomb frames side by side, chosen by bombFrame.
	 */
	private Image bombImage;
	
	/**
	 * Fire frames side by side; code 102, 103 or 104 selects the 0, 20 or 40 px column.
	 */
	private Image fireImage;
	
	/**
	 * Its second 20 px column is drawn once, 26 px tall, on the frame a 41 cell turns into a drop.
	 */
	private Image boxImage;
	
	/**
	 * Enemy sheets chosen by spawn code: sheImage for kind 1, baoImage or bao2Image for kind 2 and
	 * renImage or ren2Image for kind 3, while superImage backs pickupSprite.
	 */
	private Image sheImage;
	private Image baoImage;
	private Image bao2Image;
	private Image renImage;
	private Image ren2Image;
	private Image superImage;
	
	/**
	 * Pickup sheet of 20x25 cells; drawWorld reads column 0 for 51, 20 for 52, 80 for 53, 60 for
	 * 54 and 40 for 57.
	 */
	private Image itemsImage;
	
	/**
	 * Background for the loading screen outside the level-1 fresh start, and for the help screen.
	 */
	private Image backgroundImage;
	
	/**
	 * Loading progress bar frame and fill; step 33 of loadNextImage sets both to null once loading
	 * is done.
	 */
	private Image loadIndexImage;
	private Image loadPaneImage;
	
	/**
	 * Time gauge frame, drawn just above the data bar; timeIndexImage is the fill clipped by
	 * drawHud.
	 */
	private Image timePaneImage;
	
	private Image timeIndexImage;
	
	/**
	 * Splash images shown centred for stages 2 and 1; numImage holds the digits drawHud uses for
	 * the level number.
	 */
	private Image winImage;
	
	private Image overImage;
	private Image numImage;
	
	/**
	 * Soft-key labels, 35x20 each, stacked at y 0, 20 and 40 of the image and picked by the screen
	 * being drawn.
	 */
	private Image rightWordImage;
	
	/**
	 * Frame count used for the win splash timing and the HUD pip flashing; stage changes reset it
	 * to 0, and drawPlaying wraps it to 100 above 10000.
	 */
	private int frameCounter;
	
	/**
	 * Shown behind the loading screen only on a fresh start of level 1: help1Image for the first
	 * 15 steps, help2Image after that.
	 */
	private Image help1Image;
	
	private Image help2Image;
	
	/**
	 * Copy of GameCanvas.dataReady taken in the constructor, which clears that flag right after.
	 */
	private boolean fromSave;
	private Image setWordImage;
	private Image cgImage;
	private Image bottomBgImage;
	private Image mainMenuImage;
	private Image bulletImage;
    /**
     * Help text lines, wrapped to 210 px by loadLevel and scrolled by drawHelpScreen.
     */
    private String[] helpLines;
	/**
	 * Top y of the help text; it starts at 80, drops 3 px per frame and wraps to 310.
	 */
	private int helpScrollY =80;
	/**
	 * One counter for all enemies: chooseSpriteDirection adds 1 per call, so only every 30th call
	 * across all sprites tries a new direction.
	 */
	private int tickCounter;
	/**
	 * Takes the dataReady flag and clears it, then disables input until loadLevel turns it back
	 * on. Only the five loading-screen images are read here, and the rest come one per frame from
	 * loadNextImage.
	 */
	public GameScreen()
	{
		
		
		this.fromSave = GameCanvas.dataReady;
		GameCanvas.dataReady = false;
		GameCanvas.inputEnabled = false;
		loadBaseImages();
	}
	
	/**
	 * The whole screen state machine: each call draws the screen chosen by stage, and in play it
	 * also runs one game update. Stages 1 and 2 show their splash and then move on to 11 and 12,
	 * which have no case here, so nothing more is drawn once they are set.
	 */
	public final void paint(Graphics g)
	{
		switch (this.stage)
		{
		case 0: 
			drawGameScreen(g);
			break;
		case 10: 
			drawPauseMenu(g);
			break;
		case 50: 
			drawSettingsScreen(g);
			break;
		case 60: 
			drawHelpScreen(g);
			break;
		case 1: 
			GameCanvas.inputEnabled = true;
			// Shift binds looser than minus, so 240 - w >> 1 is (240 - w) / 2, the centring
			// offset; a 200 px wide image lands at x 20.
			g.drawImage(overImage, 240 - overImage.getWidth() >> 1, 320 - overImage.getHeight() >> 1, 0);
			// Switching to 11 right away means the game-over image is drawn on a single call, with
			// input enabled again.
			this.stage = 11;
			frameCounter++;
			break;
		case 2: 
			GameCanvas.inputEnabled = false;
			// updateTimerAndState reset frameCounter to 0, so the win image is drawn for ten calls
			// (counter 0..9) and the eleventh call moves to stage 12.
			if (this.frameCounter < 10) {
				g.drawImage(winImage, 240 - winImage.getWidth() >> 1, 320 - winImage.getHeight() >> 1, 0);
			} else {
				this.stage = 12;
			}
			this.frameCounter++;
			break;
		case 99: 
			// Drawing comes before loading, so the bar shows the steps already done; at step 33
			// loadNextImage runs loadLevel and sets stage 0, and the next paint draws the game.
			drawLoadingScreen(g);
			
			loadNextImage();
		}
	}
	
	/**
	 * Paints the settings screen: black fill, the left and right halves of cgImage at the bottom
	 * left and bottom right corners, and the title image. For a 200 px wide cgImage, each half is
	 * 100 px, drawn at x 0 and x 140, with a 40 px gap between them.
	 */
	private void drawSettingsScreen(Graphics g)
	{
		int w_x=(240-setWordImage.getWidth())/2;
		// (320 - h) >> 1 centres the title vertically; the draw call lifts it by another 20 px.
		int w_y=320-setWordImage.getHeight()>>1;
		int bgWidth=cgImage.getWidth()>>1;
		int bgHeight=cgImage.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int bgX = 0;
        int bgY = 320 - bgHeight;
		UiUtil.drawClippedImage(g, bgX,bgY , bgWidth, bgHeight, cgImage, bgX,0); // 左半部分
		UiUtil.drawClippedImage(g, 240 - bgWidth, bgY, bgWidth, bgHeight, cgImage, bgWidth, 0); // 右半部分
	    g.drawImage(setWordImage, w_x, w_y-20, 0);
	}
	
	/**
	 * Draws the scrolling help text over the background. Each call moves the text up 3 px, and
	 * once the last line has risen above the top it restarts at 310; with a 16 px line height and
	 * 20 lines the restart happens below y -310.
	 */
	private void drawHelpScreen(Graphics g)
	{
		g.drawImage(backgroundImage, 0, 0, 0);
		
		UiUtil.drawLines(g, helpLines,
                        UiUtil.font,
						 15, 50,
						 UiUtil.lineHeight, 300, helpScrollY, 0xffffff
						);
		
		// Soft-key label from the y 20 row, at the bottom right corner.
		UiUtil.drawClippedImage(g, 205, 300, 35, 20, rightWordImage, 0, 20);
		
		helpScrollY -= 3;
		if (helpScrollY < -UiUtil.lineHeight * helpLines.length + 10){
			helpScrollY = 310;
		}
	}
	
	/**
	 * Drawing comes before updateGame, so each frame shows the state left by the previous update
	 * and the update's results appear one frame later.
	 */
	private void drawGameScreen(Graphics g)
	{
		drawPlaying(g);
		updateGame();
	}
	
	/**
	 * Draws a game frame without advancing the game; drawPauseMenu reuses it to show the game
	 * behind the menu.
	 */
	private void drawPlaying(Graphics g)
	{
		drawTiles(g);
		
		drawWorld(g);
		
		drawHud(g);
		
		frameCounter++;
		// Wrapping to 100 keeps the counter small; the HUD parity check and the drawWorld flash
		// only need it to keep changing.
		if (frameCounter > 10000) {
			frameCounter = 100;
		}
		
		// Soft-key label from the y 40 row while playing.
		UiUtil.drawClippedImage(g, 205, 300, 35, 20, rightWordImage, 0, 40);
	}
	
	/**
	 * Draws the still game frame, then bottomBgImage, the bullet on the row at menuCursor *
	 * bulletHeight, and the menu image on top. frameCounter goes up twice per call here, once in
	 * drawPlaying and once below. With confirmingReturn at 1, everything is covered by the prompt.
	 */
	private void drawPauseMenu(Graphics g)
	{
		drawPlaying(g);
		g.setFont(UiUtil.font);
		int menu_x = 240 - this.mainMenuImage.getWidth() >> 1;
		int menu_y = 320 - this.mainMenuImage.getHeight() >> 1;
		int bulletHeight=bulletImage.getHeight();
		g.drawImage(bottomBgImage, 0,0, 0);
		g.drawImage(bulletImage, menu_x,menu_y + this.menuCursor * bulletHeight, 0);
		g.drawImage(mainMenuImage,menu_x,menu_y, 0);
		this.frameCounter+=1;
		// Soft-key label from the y 0 row, at the bottom left corner.
		UiUtil.drawClippedImage(g,0,300,35,20,rightWordImage,0,0);
		// The prompt fills the screen black and centres the question by six character widths. The
		// confirm word goes at the bottom left and the cancel word at the bottom right, placed two
		// character widths from the edge, and System.gc runs on every frame the prompt is shown.
		if (confirmingReturn == 1){
      int wid=240;
    int hei=320;
	g.setColor(0);
	g.fillRect(0, 0, wid, hei);
	g.setColor(0xffffff);
	g.drawString("是否返回菜单?", wid-UiUtil.charWidth*6>>1, hei-UiUtil.lineHeight>>1, 0);
	g.drawString("确定", 0, hei-UiUtil.lineHeight, 0);
	g.drawString("取消", wid-UiUtil.charWidth*2, hei-UiUtil.lineHeight, 0);
	System.gc();
		}
	}
	
	
	/**
	 * Order matters: pickups use the player's cell first, bombs tick and ignite next, the pushed
	 * bomb moves or explodes, enemies act, and only then are time, death and win checked, so kills
	 * made this frame count toward a win in the same frame.
	 */
	private void updateGame()
	{
		collectItems();
		updateBombs();
		updateBombPush();
		updateSprites();
		updateTimerAndState();
	}
	
	/**
	 * Checks the player's current cell for each pickup code in turn. Each match clears the cell to
	 * 0, so later checks in the same call find 0 and at most one pickup is taken per frame. Every
	 * pickup adds 10 to the score, except 57, which adds 20.
	 */
	private void collectItems()
	{
		if (this.collisionMap[this.player.getRow()][this.player.getColumn()] == 51)
		{
			// In this class baseSpeed is the bomb limit in handleAction and the speed pip count in
			// drawHud; it is capped at 5.
			this.player.baseSpeed += 1;
			if (this.player.baseSpeed > 5) {
				this.player.baseSpeed = 5;
			}
			this.collisionMap[this.player.getRow()][this.player.getColumn()] = 0;
			GameData.score += 10;
		}
		if (this.collisionMap[this.player.getRow()][this.player.getColumn()] == 52)
		{
			// touchRange is the flame length per arm in spreadFire and the range pip count, also
			// capped at 5.
			this.player.touchRange += 1;
			if (this.player.touchRange > 5) {
				this.player.touchRange = 5;
			}
			this.collisionMap[this.player.getRow()][this.player.getColumn()] = 0;
			GameData.score += 10;
		}
		if (this.collisionMap[this.player.getRow()][this.player.getColumn()] == 53)
		{
			// Adds 300 frames and caps at 3000: from 2900 the sum 3200 is cut to 3000.
			this.countdown += 300;
			if (this.countdown > 3000) {
				this.countdown = 3000;
			}
			this.collisionMap[this.player.getRow()][this.player.getColumn()] = 0;
			GameData.score += 10;
		}
		if (this.collisionMap[this.player.getRow()][this.player.getColumn()] == 54)
		{
			// Heals a third of max health with integer division, so a max of 100 heals 33.
			this.player.heal(this.player.maxHealth / 3);
			this.collisionMap[this.player.getRow()][this.player.getColumn()] = 0;
			GameData.score += 10;
		}
		// Starts or restarts the freeze: resetting freezeTimer to 0 gives a full 100 drawn frames
		// again even if a freeze was already running.
		if (this.collisionMap[this.player.getRow()][this.player.getColumn()] == 57)
		{
			this.itemFlags[2] = 0;
			this.frozen = 1;
			this.freezeTimer = 0;
			this.collisionMap[this.player.getRow()][this.player.getColumn()] = 0;
			GameData.score += 20;
		}
	}
	
	/**
	 * Checks, in order: time, a death animation, game over and a win. Time reaching exactly 0 only
	 * sets levelOver, and the next update, at -1, switches to stage 1. Because the win check runs
	 * last, it overrides a loss set in the same call.
	 */
	private void updateTimerAndState()
	{
		this.countdown -= 1;
		if (this.countdown == 0) {
			this.levelOver = true;
		} else if (this.countdown < 0)
		{
			this.stage = 1;
			this.frameCounter = 0;
		}
		// actionFrame 7 is the point where this method handles a death: with a life left the
		// player is restored at the level's start cell and faces down with camera reset, otherwise
		// levelOver stops the enemies.
		if (this.player.actionFrame == 7) {
			if (this.lives > 0)
			{
				this.lives = ((byte)(this.lives - 1));
				resetCamera();
				this.player.health = this.player.maxHealth;
				this.player.actionFrame = -1;
				this.player.moveState = 2;
				this.player.setFrameSequence(new int[] { 1 });
				// The start cell becomes a sprite position with 20 * col - 1 and 20 * row - 9,
				// which puts the probe points x+2..x+20 and y+22..y+28 inside that cell: for col
				// 3, row 2 the position is (59, 31), with probes on x 61..79 and y 53..59.
				this.player.setPosition(20 * GameData.startCol[(GameData.level - 1)] - 1, 20 * GameData.startRow[(GameData.level - 1)] - 9);
			}
			else
			{
				this.levelOver = true;
			}
		}
		// actionFrame 10 ends the game; frameCounter restarts for the stage 1 splash.
		if (this.player.actionFrame == 10)
		{
			this.stage = 1;
			this.frameCounter = 0;
		}
		// A win needs every counted enemy gone while health is above 0; the remaining countdown
		// frames are added to the score as a bonus.
		if ((this.enemyCount <= 0) && (this.player.health > 0))
		{
			this.stage = 2;
			this.frameCounter = 0;
			GameData.score += this.countdown;
		}
	}
	
	/**
	 * Spreads fire from a fresh fire cell (102) up, down, left and right, up to touchRange cells
	 * per arm. Empty, burning and pickup cells become 102, so pickups in the path are lost. The
	 * first other cell stops the arm: a block 1..24 becomes 41, and a bomb 98..101 becomes 102 and
	 * spreads in turn. With touchRange 2 at (5,5), (4,5)=0 and (3,5)=12, the result is (4,5)=102
	 * and (3,5)=41.
	 */
	private void spreadFire(int row, int col)
	{
		// Only a cell still at 102 spreads; once drawWorld has aged the centre to 103, later calls
		// for the same bomb return here, so each explosion spreads once.
		if (this.collisionMap[row][col] != 102) {
			return;
		}
		// Upward arm; row - j >= 0 stops at the top edge before any array access.
		for (int j = 1; (j <= this.player.touchRange) && (row - j >= 0); j++) {
			if ((this.collisionMap[(row - j)][col] == 0) || (this.collisionMap[(row - j)][col] == 102) || (this.collisionMap[(row - j)][col] == 103) || (this.collisionMap[(row - j)][col] == 104) || ((this.collisionMap[(row - j)][col] >= 51) && (this.collisionMap[(row - j)][col] <= 57)))
			{
				this.collisionMap[(row - j)][col] = 102;
			}
			else
			{
				// Blocks that fire reaches turn into 41, which drawWorld replaces with a random
				// drop; codes such as 41 or 25..50 stop the arm unchanged.
				if ((this.collisionMap[(row - j)][col] > 0) && (this.collisionMap[(row - j)][col] < 25)) {
					this.collisionMap[(row - j)][col] = 41;
				}
				// Another bomb in the path is set to 102 before the recursive call, so the
				// recursion cannot come back through it, because only bomb codes recurse.
				if ((this.collisionMap[(row - j)][col] == 100) || (this.collisionMap[(row - j)][col] == 101) || (this.collisionMap[(row - j)][col] == 98) || (this.collisionMap[(row - j)][col] == 99))
				{
					this.collisionMap[(row - j)][col] = 102;
					spreadFire(row - j, col);
				}
				break;
			}
		}
		// Downward arm, bounded by the row count; the rules match the upward arm.
		for (int j = 1; (j <= this.player.touchRange) && (row + j < this.collisionMap.length); j++) {
			if ((this.collisionMap[(row + j)][col] == 0) || (this.collisionMap[(row + j)][col] == 102) || (this.collisionMap[(row + j)][col] == 103) || (this.collisionMap[(row + j)][col] == 104) || ((this.collisionMap[(row + j)][col] >= 51) && (this.collisionMap[(row + j)][col] <= 57)))
			{
				this.collisionMap[(row + j)][col] = 102;
			}
			else
			{
				if ((this.collisionMap[(row + j)][col] > 0) && (this.collisionMap[(row + j)][col] < 25)) {
					this.collisionMap[(row + j)][col] = 41;
				}
				if ((this.collisionMap[(row + j)][col] == 100) || (this.collisionMap[(row + j)][col] == 101) || (this.collisionMap[(row + j)][col] == 98) || (this.collisionMap[(row + j)][col] == 99))
				{
					this.collisionMap[(row + j)][col] = 102;
					spreadFire(row + j, col);
				}
				break;
			}
		}
		// Leftward arm, stopping at column 0.
		for (int j = 1; (j <= this.player.touchRange) && (col - j >= 0); j++) {
			if ((this.collisionMap[row][(col - j)] == 0) || (this.collisionMap[row][(col - j)] == 102) || (this.collisionMap[row][(col - j)] == 103) || (this.collisionMap[row][(col - j)] == 104) || ((this.collisionMap[row][(col - j)] >= 51) && (this.collisionMap[row][(col - j)] <= 57)))
			{
				this.collisionMap[row][(col - j)] = 102;
			}
			else
			{
				if ((this.collisionMap[row][(col - j)] > 0) && (this.collisionMap[row][(col - j)] < 25)) {
					this.collisionMap[row][(col - j)] = 41;
				}
				if ((this.collisionMap[row][(col - j)] == 100) || (this.collisionMap[row][(col - j)] == 101) || (this.collisionMap[row][(col - j)] == 98) || (this.collisionMap[row][(col - j)] == 99))
				{
					this.collisionMap[row][(col - j)] = 102;
					spreadFire(row, col - j);
				}
				break;
			}
		}
		// Rightward arm, bounded by the width of row 0, which assumes every row has the same
		// length.
		for (int j = 1; (j <= this.player.touchRange) && (col + j < this.collisionMap[0].length); j++) {
			if ((this.collisionMap[row][(col + j)] == 0) || (this.collisionMap[row][(col + j)] == 102) || (this.collisionMap[row][(col + j)] == 103) || (this.collisionMap[row][(col + j)] == 104) || ((this.collisionMap[row][(col + j)] >= 51) && (this.collisionMap[row][(col + j)] <= 57)))
			{
				this.collisionMap[row][(col + j)] = 102;
			}
			else
			{
				if ((this.collisionMap[row][(col + j)] > 0) && (this.collisionMap[row][(col + j)] < 25)) {
					this.collisionMap[row][(col + j)] = 41;
				}
				if ((this.collisionMap[row][(col + j)] == 100) || (this.collisionMap[row][(col + j)] == 101) || (this.collisionMap[row][(col + j)] == 98) || (this.collisionMap[row][(col + j)] == 99))
				{
					this.collisionMap[row][(col + j)] = 102;
					spreadFire(row, col + j);
				}
				break;
			}
		}
	}
	
	/**
	 * Moves a pushed bomb one cell per update in pushDirection while the next cell is 0, swapping
	 * 98 and 99 as it goes. Sliding off the grid removes it and ends the push. Hitting anything
	 * else turns its cell into fire, and fire reaching it first also sets phase 2. Phase 2 spreads
	 * fire from the pushed cell and reruns updateBombs, so bombs it ignites start exploding in the
	 * same frame.
	 */
	private void updateBombPush()
	{
		
		if (this.pushPhase == 0) {
			return;
		}
		// Byte arithmetic on the row and column works because grid sizes stay far below 128.
		byte nextRow = this.pushRow;
		byte nextCol = this.pushCol;
		
		if (this.pushPhase == 1) {
			if (this.collisionMap[this.pushRow][this.pushCol] != 102) {
				switch (this.pushDirection)
				{
				case 1:
					nextRow =(byte)(nextRow- 1);
					break;
				case 2:
					nextRow = (byte)(nextRow + 1);
					break;
				case 3:
					nextCol = (byte)(nextCol- 1);
					break;
				case 4:
					nextCol =(byte)(nextCol + 1);
				}
				if ((nextRow < 0) || (nextRow >= this.collisionMap.length) || (nextCol < 0) || (nextCol >= this.collisionMap[0].length))
				{
					// The cell is cleared only if it still holds the pushed bomb; if it has
					// already changed, it is left as it is.
					if ((this.collisionMap[this.pushRow][this.pushCol] == 98) || (this.collisionMap[this.pushRow][this.pushCol] == 99)) {
						this.collisionMap[this.pushRow][this.pushCol] = 0;
					}
					this.pushPhase = 0;
					return;
				}
				if (this.collisionMap[nextRow][nextCol] == 0)
				{
					if (this.collisionMap[this.pushRow][this.pushCol] == 98) {
						this.collisionMap[nextRow][nextCol] = 99;
					} else if (this.collisionMap[this.pushRow][this.pushCol] == 99) {
						this.collisionMap[nextRow][nextCol] = 98;
					}
					this.collisionMap[this.pushRow][this.pushCol] = 0;
					this.pushRow = nextRow;
					this.pushCol = nextCol;
				}
				else
				{
					// The blocked bomb explodes where it stopped, and the same call falls through
					// to phase 2 below.
					this.collisionMap[this.pushRow][this.pushCol] = 102;
					this.pushPhase = 2;
				}
			} else {
				this.pushPhase = 2;
			}
		}
	
		if (this.pushPhase == 2)
		{
			spreadFire(this.pushRow, this.pushCol);
			updateBombs();
		}
	}
	
	/**
	 * Advances every bomb slot once. A lit bomb whose cell fire has reached switches to exploding
	 * at once, which is how chains form. Otherwise it counts down and animates, and it explodes
	 * when bombTimer reaches fuseDuration. Exploding slots call spreadFire on every call, which
	 * does nothing once the centre has aged past 102. When updateBombPush calls this a second time
	 * in the same frame, bomb timers advance twice.
	 */
	private void updateBombs()
	{
		for (int j = 0; j < this.bombState.length; j++) {
			if (this.bombState[j] == 1)
			{
				if (this.collisionMap[this.bombRow[j]][this.bombCol[j]] == 102)
				{
					this.bombState[j] = 2;
					this.bombFrame[j] = 0;
					this.bombTimer[j] = 0;
				}
				else
				{
					// The cell stays 100, which movement treats as passable, while the player
					// still overlaps it, and becomes solid 101 once the player has stepped off, so
					// a player can walk off a bomb just placed.
					if (!this.player.overlapsRect(this.bombCol[j] * 20, this.bombRow[j] * 20, 20, 20)) {
						this.collisionMap[this.bombRow[j]][this.bombCol[j]] = 101;
					}
					// Animation frame goes 0, 1, 2, 0 with one step per update.
					this.bombFrame[j] = ((byte)(this.bombFrame[j] + 1));
					this.bombFrame[j] = ((byte)(this.bombFrame[j] % 3));
					this.bombTimer[j] += 1;
					if (this.bombTimer[j] >= this.fuseDuration)
					{
						this.bombState[j] = 2;
						this.bombFrame[j] = 0;
						this.bombTimer[j] = 0;
						this.collisionMap[this.bombRow[j]][this.bombCol[j]] = 102;
					}
				}
			}
			if (this.bombState[j] == 2) {
				spreadFire(this.bombRow[j], this.bombCol[j]);
			}
		}
	}
	
	/**
	 * Bubble sort that packs non-null sprites toward the front and orders them by posY from low to
	 * high, so drawWorld paints sprites lower on screen later and on top. A null at j-1 is filled
	 * from j before the comparison, so the comparison never reads a null at j-1 while j is
	 * non-null.
	 */
	private void sortSprites() {
		for(int i = 0; i < sprites.length; i++) {
			for(int j = 1; j < sprites.length - i; j++) {
				if(null == sprites[j-1] && null != sprites[j]) {
					sprites[j-1] = sprites[j];
					sprites[j] = null;
				}
				if(null != sprites[j] && sprites[j-1].posY > sprites[j].posY ) {
					AnimatedSprite tmp = sprites[j-1];
					sprites[j-1] = sprites[j];
					sprites[j] = tmp;
				}
			}
		}
	}
	
	/**
	 * Orders bomb slots by bombTimer from high to low, swapping all five parallel arrays together.
	 * Free slots, whose timer is 0, move to the end, so placeBomb's search for state 0 finds a
	 * slot after the active ones.
	 */
	private void sortBombs() {
		for(int i = 0; i < bombState.length; i++) {
			for (int j = 1; j < bombState.length - i; j++) {
				if(bombTimer[j-1] < bombTimer[j]) {
					byte tmp1 = bombState[j-1];
					bombState[j-1] =bombState[j];
					bombState[j] = tmp1;
					tmp1 = bombRow[j-1];
					bombRow[j-1] = bombRow[j];
					bombRow[j] = tmp1;
					
					tmp1 = bombCol[j-1];
					bombCol[j-1] = bombCol[j];
					bombCol[j] = tmp1;
					tmp1 = bombFrame[j-1];
					bombFrame[j-1] = bombFrame[j];
					bombFrame[j] = tmp1;
					
					tmp1 = bombTimer[j-1];
					bombTimer[j-1]  = bombTimer[j] ;
					bombTimer[j]    = tmp1 ;
					
				}
			}
		}
	}
	
	/**
	 * Moves one enemy a step in its moveState direction and pushes it back out of walls. The
	 * checks use its foot box: rows at y+22 and y+28 and columns at x+2 and x+20, or the narrower
	 * x+9 and x+13. A hit on the narrow probes blocks the move and counts as a wall. A hit only on
	 * the wide probes snaps x to the column, letting the sprite slide past corners. After a wall,
	 * a random sign picks which side to try first: that side if free, then the other, otherwise
	 * reverse.
	 */
	private void updateSpriteMovement(AnimatedSprite as)
	{
		boolean hitWall = false;
		// A sprite with speed 0, or one busy with an effect or action animation, does not move.
		if (as.speed == 0) {
			return;
		}
		if (as.effectFrame != -1) {
			return;
		}
		if (as.actionFrame != -1) {
			return;
		}
		switch (as.moveState)
		{
		case 1: 
			as.move(0, -1);
			// Above the grid top the sprite is set to y -21, so its top probe sits at y 1 of row
			// 0.
			if (as.posY + 22 < 0)
			{
				as.setPosition(as.posX, -21);
				hitWall = true;
			}
			else if (((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 1 + 8) / 20)] != 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 1 + 8) / 20)] != 100) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 1 + 8) / 20)] != 102) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 1 + 8) / 20)] != 103) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 1 + 8) / 20)] != 104) && ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 1 + 8) / 20)] < 51) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 1 + 8) / 20)] > 57))) || ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 100) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 102) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 103) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 104) && ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 1 - 8) / 20)] < 51) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 1 - 8) / 20)] > 57)))) {
				// Snaps one pixel below the blocking row: a probe at y 57, in row 2, becomes y 61
				// (posY 39), inside row 3.
				as.setPosition(as.posX, ((as.posY + 22) / 20 + 1) * 20 - 22 + 1);
				hitWall = true;
			}
			else if (((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 100) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 102) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 103) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] < 51) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] > 57))) || ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] > 57)))) {
				// Only the outer probes hit, at a corner, so x is snapped to the column under x+9
				// instead of stopping: posX 45 gives (54 / 20) * 20 - 1 = 39.
				as.setPosition((as.posX + 1 + 8) / 20 * 20 - 1, as.posY);
			}
			if (hitWall)
			{
				// A positive nextInt, roughly half of calls, prefers turning right; the default
				// set next is the reverse direction.
				if (this.random.nextInt() > 0)
				{
					as.moveState = 2;
					// Turn tests accept only code 0 cells, so a pickup blocks turning even though
					// movement passes over it.
					if ((as.posX + 2 - as.speed >= 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2 - as.speed) / 20)] == 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2 - as.speed) / 20)] == 0)) {
						as.moveState = 3;
					}
					if (((as.posX + 22 - 2 + as.speed) / 20 >= this.collisionMap[0].length) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] != 0) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] != 0)) {
						return;
					}
					as.moveState = 4;
				}
				else
				{
					as.moveState = 2;
					if (((as.posX + 22 - 2 + as.speed) / 20 < this.collisionMap[0].length) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] == 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] == 0)) {
						as.moveState = 4;
					}
					if ((as.posX + 2 - as.speed < 0) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2 - as.speed) / 20)] != 0) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2 - as.speed) / 20)] != 0)) {
						return;
					}
					as.moveState = 3;
				}
			}
			break;
		case 2: 
			as.move(0, 1);
			// Past the bottom row the foot probe is snapped to the last pixel of the row above:
			// with 16 rows, a probe at 325 becomes 319.
			if ((as.posY + 28) / 20 >= this.collisionMap.length)
			{
				as.setPosition(as.posX, (as.posY + 28) / 20 * 20 - 28 - 1);
				hitWall = true;
			}
			else if (((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 1 + 8) / 20)] != 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 1 + 8) / 20)] != 100) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 1 + 8) / 20)] != 102) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 1 + 8) / 20)] != 103) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 1 + 8) / 20)] != 104) && ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 1 + 8) / 20)] < 51) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 1 + 8) / 20)] > 57))) || ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 100) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 102) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 103) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 1 - 8) / 20)] != 104) && ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 1 - 8) / 20)] < 51) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 1 - 8) / 20)] > 57)))) {
				as.setPosition(as.posX, (as.posY + 28) / 20 * 20 - 28 - 1);
				hitWall = true;
			}
			else if (((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 100) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 102) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 103) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] < 51) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] > 57))) || ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] > 57)))) {
				as.setPosition((as.posX + 1 + 8) / 20 * 20 - 1, as.posY);
			}
			if (hitWall)
			{
				if (this.random.nextInt() > 0)
				{
					as.moveState = 1;
					if ((as.posX + 2 - as.speed - as.speed >= 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2 - as.speed - as.speed) / 20)] == 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2 - as.speed) / 20)] == 0)) {
						as.moveState = 3;
					}
					if (((as.posX + 22 - 2 + as.speed) / 20 >= this.collisionMap[0].length) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] != 0) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] != 0)) {
						return;
					}
					as.moveState = 4;
				}
				else
				{
					as.moveState = 1;
					if (((as.posX + 22 - 2 + as.speed) / 20 < this.collisionMap[0].length) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] == 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2 + as.speed) / 20)] == 0)) {
						as.moveState = 4;
					}
					if ((as.posX + 2 - as.speed - as.speed < 0) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2 - as.speed) / 20)] != 0) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2 - as.speed) / 20)] != 0)) {
						return;
					}
					as.moveState = 3;
				}
			}
			break;
		case 3: 
			as.move(-1, 0);
			// At the left edge x is set to -1, so the left probe x+2 sits at pixel 1 of column 0.
			if (as.posX + 2 < 0)
			{
				hitWall = true;
				as.setPosition(-1, as.posY);
			}
			else if (((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 100) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 102) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 103) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] < 51) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 2) / 20)] > 57))) || ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 100) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 102) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 103) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] < 51) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 2) / 20)] > 57)))) {
				hitWall = true;
				// Moves the sprite so its left probe sits one pixel into the column to the right
				// of the blocking one.
				as.setPosition(((as.posX + 2) / 20 + 1) * 20 - 1, as.posY);
			}
			if (hitWall)
			{
				if (this.random.nextInt() > 0)
				{
					as.moveState = 4;
					if (((as.posY + 28 + as.speed) / 20 < this.collisionMap.length) && (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 2) / 20)] == 0) && (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 22 - 2) / 20)] == 0)) {
						as.moveState = 2;
					}
					if ((as.posY + 22 - as.speed < 0) || (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 2) / 20)] != 0) || (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 22 - 2) / 20)] != 0)) {
						return;
					}
					as.moveState = 1;
				}
				else
				{
					as.moveState = 4;
					if ((as.posY + 22 - as.speed >= 0) && (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 2) / 20)] == 0) && (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 22 - 2) / 20)] == 0)) {
						as.moveState = 1;
					}
					if (((as.posY + 28 + as.speed) / 20 >= this.collisionMap.length) || (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 2) / 20)] != 0) || (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 22 - 2) / 20)] != 0)) {
						return;
					}
					as.moveState = 2;
				}
			}
			break;
		case 4: 
			as.move(1, 0);
			// A right-hand probe past the last column also counts as a wall, and the snap below
			// handles both cases.
			if (((as.posX + 22 - 2) / 20 >= this.collisionMap[0].length) || ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((as.posY + 22) / 20)][((as.posX + 22 - 2) / 20)] > 57))) || ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((as.posY + 28) / 20)][((as.posX + 22 - 2) / 20)] > 57)))) {
				hitWall = true;
			}
			if (hitWall)
			{
				// Snaps so the right probe x+20 lands on the last pixel before the blocking
				// column.
				as.setPosition((as.posX + 22 - 2) / 20 * 20 - 21, as.posY);
				if (this.random.nextInt() > 0)
				{
					as.moveState = 3;
					if (((as.posY + 28 + as.speed) / 20 < this.collisionMap.length) && (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 2) / 20)] == 0) && (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 22 - 2) / 20)] == 0)) {
						as.moveState = 2;
					}
					if ((as.posY + 22 - as.speed < 0) || (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 2) / 20)] != 0) || (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 22 - 2) / 20)] != 0)) {
						return;
					}
					as.moveState = 1;
				}
				else
				{
					as.moveState = 3;
					if ((as.posY + 22 - as.speed >= 0) && (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 2) / 20)] == 0) && (this.collisionMap[((as.posY + 22 - as.speed) / 20)][((as.posX + 22 - 2) / 20)] == 0)) {
						as.moveState = 1;
					}
					if (((as.posY + 28 + as.speed) / 20 >= this.collisionMap.length) || (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 2) / 20)] != 0) || (this.collisionMap[((as.posY + 28 + as.speed) / 20)][((as.posX + 22 - 2) / 20)] != 0)) {
						return;
					}
					as.moveState = 2;
				}
			}
			break;
		default: 
			return;
		}
	}
	
	/**
	 * Updates each enemy of kind 1..4, skipping null slots and kind 10. A finished death
	 * (actionFrame 6) scores, frees the slot, counts the enemy off and spawns a replacement unless
	 * the kind is 4. A live enemy ages its blocked counter, tries a strike when near, then chases
	 * the player or wanders, moves, and finally has its hitbox checked against walls and the
	 * player.
	 */
	private void updateSprites()
	{
		for (int idx = 0; idx < this.sprites.length; idx++) {
			if ((this.sprites[idx] != null) && (this.sprites[idx].kind != 10)) {
				if ((this.sprites[idx].kind >= 1) && (this.sprites[idx].kind <= 4)) {
					if (this.sprites[idx].actionFrame == 6)
					{
						awardScore(this.sprites[idx]);
						byte respawn = 1;
						if (this.sprites[idx].kind == 4) {
							respawn = 0;
						}
						// The slot is nulled before spawnEnemy runs, so the replacement can take
						// this same slot.
						this.sprites[idx] = null;
						this.enemyCount -= 1;
						if (respawn != 0) {
							spawnEnemy();
						}
					}
					else
					{
						// blocked counts up from 0 and returns to -1 after 30 updates; only at -1
						// may the enemy chase.
						if (this.sprites[idx].blocked != -1)
						{
							this.sprites[idx].blocked += 1;
							if (this.sprites[idx].blocked >= 30) {
								this.sprites[idx].blocked = -1;
							}
						}
						// Strikes and chasing stop while frozen is 1 or levelOver is set.
						if ((this.sprites[idx].isNearSprite(this.player)) && (this.frozen == 0) && (!this.levelOver)) {
							this.sprites[idx].startStrikeIfInLine(this.player, this.collisionMap);
						}
						if ((this.sprites[idx].isInAttackRange(this.player)) && (this.frozen == 0) && (!this.levelOver) && (this.sprites[idx].blocked == -1)) {
							this.sprites[idx].chooseMoveDirection(this.player, this.collisionMap);
						} else {
							chooseSpriteDirection(idx);
						}
						updateSpriteMovement(this.sprites[idx]);
						// A hitbox whose centre, taken 5 px lower, lies on a code 1..40 cell is
						// cleared, so attacks do not pass through blocks; hitX of 0 or less is
						// treated as no hitbox.
						if ((this.sprites[idx].hitX > 0) && (this.collisionMap[((this.sprites[idx].hitY + (this.sprites[idx].hitHeight + 10 >> 1)) / 20)][((this.sprites[idx].hitX + (this.sprites[idx].hitWidth >> 1)) / 20)] > 0) && (this.collisionMap[((this.sprites[idx].hitY + (this.sprites[idx].hitHeight + 10 >> 1)) / 20)][((this.sprites[idx].hitX + (this.sprites[idx].hitWidth >> 1)) / 20)] < 41)) {
							this.sprites[idx].setHitbox(0, 0, 0, 0);
						}
						if (this.player.overlapsRect(this.sprites[idx].hitX, this.sprites[idx].hitY, this.sprites[idx].hitWidth, this.sprites[idx].hitHeight))
						{
							// Kind 1 clears its hitbox after landing, so one strike hurts only
							// once.
							this.player.receiveAttack(this.sprites[idx]);
							if (this.sprites[idx].kind == 1) {
								this.sprites[idx].setHitbox(0, 0, 0, 0);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every 30th call, counted across all sprites, picks a random direction 1..4 and takes it only
	 * if the neighbouring cell is inside the grid and empty or a pickup. Otherwise, or on other
	 * calls, moveState stays as it is.
	 */
	private void chooseSpriteDirection(int idx)
	{
		byte dir = 0;
		this.tickCounter += 1;
		this.tickCounter %= 30;
		if (this.tickCounter == 0)
		{
			// >>> 1 makes the value non-negative, so % 4 + 1 gives 1 to 4.
			dir = (byte)((this.random.nextInt() >>> 1) % 4 + 1);
			switch (dir)
			{
			case 1: 
				if ((this.sprites[idx].getRow() - 1 < 0) || ((this.collisionMap[(this.sprites[idx].getRow() - 1)][this.sprites[idx].getColumn()] != 0) && ((this.collisionMap[(this.sprites[idx].getRow() - 1)][this.sprites[idx].getColumn()] < 51) || (this.collisionMap[(this.sprites[idx].getRow() - 1)][this.sprites[idx].getColumn()] > 57)))) {
					return;
				}
				this.sprites[idx].moveState = dir;
				break;
			case 2: 
				if ((this.sprites[idx].getRow() + 1 >= this.collisionMap.length) || ((this.collisionMap[(this.sprites[idx].getRow() + 1)][this.sprites[idx].getColumn()] != 0) && ((this.collisionMap[(this.sprites[idx].getRow() + 1)][this.sprites[idx].getColumn()] < 51) || (this.collisionMap[(this.sprites[idx].getRow() + 1)][this.sprites[idx].getColumn()] > 57)))) {
					return;
				}
				this.sprites[idx].moveState = dir;
				break;
			case 3: 
				if ((this.sprites[idx].getColumn() - 1 < 0) || ((this.collisionMap[this.sprites[idx].getRow()][(this.sprites[idx].getColumn() - 1)] != 0) && ((this.collisionMap[this.sprites[idx].getRow()][(this.sprites[idx].getColumn() - 1)] < 51) || (this.collisionMap[this.sprites[idx].getRow()][(this.sprites[idx].getColumn() - 1)] > 57)))) {
					return;
				}
				this.sprites[idx].moveState = dir;
				break;
			case 4: 
				if ((this.sprites[idx].getColumn() + 1 >= this.collisionMap[0].length) || ((this.collisionMap[this.sprites[idx].getRow()][(this.sprites[idx].getColumn() + 1)] != 0) && ((this.collisionMap[this.sprites[idx].getRow()][(this.sprites[idx].getColumn() + 1)] < 51) || (this.collisionMap[this.sprites[idx].getRow()][(this.sprites[idx].getColumn() + 1)] > 57)))) {
					return;
				}
				this.sprites[idx].moveState = dir;
			}
		}
	}
	
	/**
	 * Puts a bomb on the cell under the player's feet centre (x+11, y+22): posX 39 and posY 51
	 * give row 3, col 2. The cell must be empty or a pickup, and a pickup there is overwritten by
	 * 100. The first free slot is used, and false comes back when the cell is taken or all five
	 * slots are busy.
	 */
	private boolean placeBomb()
	{
		byte row = (byte)((this.player.posY + 22) / 20);
		byte col = (byte)((this.player.posX + 11) / 20);
		if ((this.collisionMap[row][col] != 0) && ((this.collisionMap[row][col] < 51) || (this.collisionMap[row][col] > 57))) {
			return false;
		}
		for (int i = 0; i < this.bombState.length; i++) {
			if (this.bombState[i] == 0)
			{
				this.bombState[i] = 1;
				this.bombRow[i] = row;
				this.bombCol[i] = col;
				this.bombFrame[i] = 0;
				// The slot's timer was reset to 0 when it was freed, so this starts the fuse at 1.
				this.bombTimer[i] = ((byte)(this.bombTimer[i] + 1));
				this.collisionMap[this.bombRow[i]][this.bombCol[i]] = 100;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * nextInt() % 25 lies in -24..24 with each value about equally likely, so each positive value
	 * comes up about 1 time in 50. Values 1..3 give 57 (about 3 in 50), and 5..9, 10..14, 15..19
	 * and 20..24 give 51, 52, 53 and 54 (about 1 in 10 each). 0, 4 and all negative values give 0,
	 * so roughly half of broken blocks leave nothing.
	 */
	private byte randomItemType()
	{
		byte result = 0;
		byte rand;
		if ((rand = (byte)(random.nextInt() % 25)) == 1){
			result = 57;
		}else if (rand == 2){
			result = 57;
		}else if (rand == 3 ){
			result = 57;
		}else if ((rand >= 5) && (rand < 10)){
			result = 51;
		}else if((rand >= 10) && (rand < 15)){
			result = 52;
		}else if((rand >= 15) && (rand < 20)){
			result = 53;
		}else if ((rand >= 20) && (rand < 25)){
			result = 54;
		}
			
	  
		return result;
	}
	
	/**
	 * Adds the kill bonus for an enemy kind; kinds outside 1..4 add nothing.
	 */
	private static void awardScore(AnimatedSprite sprite)
	{
		switch (sprite.kind)
		{
		case 1: 
			GameData.score += 300;
			break;
		case 2: 
			GameData.score += 100;
			break;
		case 3: 
			GameData.score += 200;
			break;
		case 4: 
			GameData.score += 100;
		}
	}
	
	/**
	 * Fills the screen black and draws the ground tiles that fall within the view. Tile n comes
	 * from column (n - 1) % cols and row (n - 1) / cols of the sheet: with a 100 px wide sheet (5
	 * columns), n = 7 reads x 20, y 20. Cells are skipped once they lie beyond the area above the
	 * data bar.
	 */
	private void drawTiles(Graphics g)
	{
		UiUtil.fillColorRect(g, 0, 0, 0, 240, 320);
		for (int i = 0; i < this.levelLayout.length; i++) {
			for (int j = 0; j < this.levelLayout[0].length; j++) {
				if ((j * 20 - this.scrollX >= -20) && (j * 20 - this.scrollX <= 260) && (i * 20 - this.scrollY >= -20) && (i * 20 - this.scrollY <= 340 - this.dataBarImage.getHeight() - 2)) {
					UiUtil.drawClippedImage(g, j * 20 - this.scrollX, i * 20 - this.scrollY, 20, 20, this.groundImage, (this.levelLayout[i][j] - 1) % (this.groundImage.getWidth() / 20) * 20, (this.levelLayout[i][j] - 1) / (this.groundImage.getWidth() / 20) * 20);
				}
			}
		}
	}
	
	/**
	 * Draws the data bar, the health bar, the speed and range pips, the freeze pips, the level
	 * number and the time gauge. A 60 px health image at 50 of 100 health is drawn 30 px wide.
	 */
	private void drawHud(Graphics g)
	{
		int bar_y=320-this.dataBarImage.getHeight();
		g.drawImage(this.dataBarImage, 0, bar_y, 0);
		UiUtil.drawClippedImage(g, 78, 37+bar_y, this.healthBarImage.getWidth() * this.player.health / this.player.maxHealth,9 , this.healthBarImage, 0, 0);
		for (int i = 0; i < this.player.baseSpeed; i++) {
			UiUtil.drawClippedImage(g, 64 + i * 6, 19 + bar_y, 3, 9, this.healthFillImage, 0, 0);
		}
		for (int i = 0; i < this.player.touchRange; i++) {
			UiUtil.drawClippedImage(g, 116 + i * 6, 19 + bar_y, 3, 9, this.healthFillImage, 3, 0);
		}
		// freezeTimer is non-zero only while a freeze runs, so the pips disappear when it ends.
		if (this.freezeTimer != 0)
		{
			if (this.frameCounter % 2 == 0) {
				// While frozen, this shows (120 - freezeTimer) / 20 pips, so the count falls from 5
				// at 20 to 1 at 99, flashing between the two pip styles on alternate frames.
				for (int i = 0; i < (100 - (this.freezeTimer - 20)) / 20; i++) {
					UiUtil.drawClippedImage(g, 168 + i * 6, 19 + bar_y, 3, 9, this.healthFillImage, 3, 0);
				}
			} else {
				for (int i = 0; i < (100 - (this.freezeTimer - 20)) / 20; i++) {
					UiUtil.drawClippedImage(g, 168 + i * 6, 19 + bar_y, 3, 9, this.healthFillImage, 0, 0);
				}
			}
		}
	
		
		// The level shows as group and stage of five: level 7 shows 2 and 2, and a multiple of
		// five such as 10 shows 2 and 5 instead of 3 and 0.
		if (GameData.level % 5 == 0) {
			UiUtil.drawNumber(g, this.numImage, GameData.level / 5, 113, 54 + bar_y, 10, 13, 1, false);
			UiUtil.drawNumber(g, this.numImage, 5, 143, 54 + bar_y, 10, 13, 1, false);
		} else {
			UiUtil.drawNumber(g, this.numImage, GameData.level / 5 + 1, 113, 54 + bar_y, 10, 13, 1, false);
			UiUtil.drawNumber(g, this.numImage, GameData.level % 5, 143, 54 + bar_y, 10, 13, 1, false);
		}
		int timeHeight=timePaneImage.getHeight();
		// Gauge height is countdown / 30, at most 100 px at 3000, growing up from the bottom of a
		// 100 px area: at 1500 it is 50 px tall, starting 55 px below the pane top. The source y
		// countdown % 11 shifts the texture each frame.
		int timeIndex=countdown/30;
		g.drawImage(timePaneImage, 0, bar_y-timeHeight, 0);
		UiUtil.drawClippedImage(g, 6,bar_y-timeHeight+5+(100-timeIndex), 4, timeIndex, timeIndexImage, 0, countdown%11);
	}
	
	/**
	 * Draws lit bombs, sorts the sprites, then for each sprite draws the grid rows whose bottom
	 * edge lies between the previous sprite's foot line (y+28) and its own, and paints the sprite.
	 * Objects lower on screen therefore cover those above them. Rows below the last sprite are
	 * drawn at the end. The same pass also runs game rules: it ages fire, damages sprites standing
	 * in it, frees burnt-out bomb slots, turns 41 cells into drops and triggers vibration.
	 */
	private void drawWorld(Graphics g)
	{
		// Only lit bombs are drawn; exploding ones appear through their fire cells.
		for (int slot = 0; slot < this.bombState.length; slot++) {
			if (this.bombState[slot] == 1) {
				UiUtil.drawClippedImage(g, this.bombCol[slot] * 20 - this.scrollX, this.bombRow[slot] * 20 - this.scrollY, 20, 20, this.bombImage, 20 * this.bombFrame[slot], 0);
			}
		}
		sortSprites();
		// Foot line of the last painted sprite; the final loop draws only rows below it.
		int lastSpriteY = 0;
		for (int idx = 0; idx < this.sprites.length; idx++) {
			if (this.sprites[idx] != null)
			{
				for (int row = 0; row < this.collisionMap.length; row++) {
					for (int col = 0; col < this.collisionMap[0].length; col++)
					{
						// 只处理位于上一个精灵与当前精灵之间的行
						byte inBand = 0;
						// The first sprite takes every row down to its own foot line; each later
						// sprite takes only the rows past the previous sprite's line, so the bands
						// do not overlap.
						if (idx == 0) {
							if (row * 20 + 20 <= this.sprites[idx].posY + 28) {
								inBand = 1;
							} else {
								inBand = 0;
							}
						}
						else if (row * 20 + 20 <= this.sprites[idx].posY + 28) {
							if (row * 20 + 20 > this.sprites[(idx - 1)].posY + 28) {
								inBand = 1;
							} else {
								inBand = 0;
							}
						}
						else {
							inBand = 0;
						}
						if (inBand != 0)
						{
							// Codes 102 and above are burning cells; each pass draws the fire
							// frame and ages it by one.
							if (this.collisionMap[row][col] >= 102)
							{
								// vibratedThisFrame limits vibration to one call per frame and is
								// cleared at the end of this method.
								if ((this.collisionMap[row][col] == 102) && (!GameMIDlet.vibratedThisFrame))
								{
									GameMIDlet.vibrate(100);
									GameMIDlet.vibratedThisFrame = true;
								}
								UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY, 20, 20, this.fireImage, 20 * (this.collisionMap[row][col] - 102), 0);
								for (int other = 0; other < this.sprites.length; other++) {
									// Every sprite of kind 0..4 touching the burning cell takes a
									// hit on each frame it burns, except the player while frozen
									// is 1; the player is passed as the attacker.
									if ((this.sprites[other] != null) && ((this.sprites[other].kind != 0) || (this.frozen != 1)) && (this.sprites[other].kind >= 0) && (this.sprites[other].kind <= 4) && (this.sprites[other].overlapsRect(col * 20, row * 20, 20, 20))) {
										this.sprites[other].receiveAttack(this.player);
									}
								}
								// Each cell ages only once in the banded pass; the later steps
								// 102, 103, 104 and 105 take one frame each, so fire lasts three
								// drawn frames after it appears.
								if (!this.litCells[row][col]) {
									this.collisionMap[row][col] = ((byte)(this.collisionMap[row][col] + 1));
								}
								// At 105 the cell is cleared, the bomb slot on that cell is freed
								// and bombsPlaced is lowered, and a push ending on it stops; only
								// the first matching slot that is not free is released.
								if (this.collisionMap[row][col] >= 105)
								{
									this.collisionMap[row][col] = 0;
									for (int slot = 0; slot < this.bombState.length; slot++) {
										if ((this.bombRow[slot] == row) && (this.bombCol[slot] == col) && (this.bombState[slot] != 0))
										{
											this.bombState[slot] = 0;
											this.bombTimer[slot] = 0;
											this.bombsPlaced = ((byte)(this.bombsPlaced - 1));
											break;
										}
									}
									if ((this.pushRow == row) && (this.pushCol == col)) {
										this.pushPhase = 0;
									}
								}
								this.litCells[row][col] = true;
							}
							// A broken block is drawn once as the open box and replaced right away
							// by a random drop, which may be 0 (nothing).
							if (this.collisionMap[row][col] == 41)
							{
								UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 6, 20, 26, this.boxImage, 20, 0);
								this.collisionMap[row][col] = 0;
								this.collisionMap[row][col] = randomItemType();
							}
							// Culling allows 40 px off the left edge, and item images are drawn 10
							// px higher so tall blocks overlap the row above.
							if ((col * 20 - this.scrollX >= -40) && (col * 20 - this.scrollX <= 260) && (row * 20 - this.scrollY >= -20) && (row * 20 - this.scrollY <= 340 - this.dataBarImage.getHeight() - 2))
							{
								// Codes 10..24 use their own images; codes 1..9 draw nothing here
								// and show only the ground tile.
								if ((this.collisionMap[row][col] < 25) && (this.collisionMap[row][col] >= 10)) {
									g.drawImage(this.itemImages[(this.collisionMap[row][col] - 10)], col * 20 - this.scrollX, row * 20 - this.scrollY - 10, 0);
								}
								if (this.collisionMap[row][col] == 51) {
									UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 0, 0);
								}
								if (this.collisionMap[row][col] == 52) {
									UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 20, 0);
								}
								if (this.collisionMap[row][col] == 53) {
									UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 80, 0);
								}
								if (this.collisionMap[row][col] == 54) {
									UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 60, 0);
								}
								if (this.collisionMap[row][col] == 57) {
									UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 40, 0);
								}
							}
						}
					}
				}
				// Painted after its band, so the sprite covers cells above its feet and is covered
				// by rows drawn later.
				this.sprites[idx].paint(g, this.scrollX, this.scrollY);
				// While frozen, the pickup overlay follows the player's animation frame and facing
				// and is hidden every third frame to flash. freezeTimer is advanced here, so the
				// freeze lasts 100 drawn frames.
				if ((this.sprites[idx].kind == 0) && (this.frozen == 1))
				{
					// A sequence index of 0 is not copied, and the overlay keeps its last frame
					// and facing.
					if (this.sprites[idx].sequenceIndex != 0)
					{
						this.pickupSprite.setSequenceIndex(this.sprites[idx].sequenceIndex);
						this.pickupSprite.setOrientation(this.sprites[idx].orientation);
					}
					this.pickupSprite.setPosition(this.sprites[idx].posX, this.sprites[idx].posY);
					if (this.flashPhase != 2) {
						this.pickupSprite.paint(g, this.scrollX, this.scrollY);
					}
					this.flashPhase = ((byte)(this.flashPhase + 1));
					this.flashPhase = ((byte)(this.flashPhase % 3));
					this.freezeTimer = ((short)(this.freezeTimer + 1));
					if (this.freezeTimer >= 100)
					{
						this.freezeTimer = 0;
						this.flashPhase = 0;
						this.frozen = 0;
					}
				}
				// Sprites are sorted, so this ends as the lowest sprite's y.
				lastSpriteY = this.sprites[idx].posY;
			}
		}
		// Final pass: clears every litCells flag and handles the rows below the last sprite's foot
		// line. These cells age without the litCells check, since no band has touched them this
		// frame.
		for (int row = 0; row < this.collisionMap.length; row++) {
			for (int col = 0; col < this.collisionMap[0].length; col++)
			{
				this.litCells[row][col] = false;
				if (row * 20 + 20 > lastSpriteY + 28)
				{
					if (this.collisionMap[row][col] >= 102)
					{
						if ((this.collisionMap[row][col] == 102) && (!GameMIDlet.vibratedThisFrame))
						{
							GameMIDlet.vibrate(100);
							GameMIDlet.vibratedThisFrame = true;
						}
						UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY, 20, 20, this.fireImage, 20 * (this.collisionMap[row][col] - 102), 0);
						for (int other = 0; other < this.sprites.length; other++) {
							if ((this.sprites[other] != null) && ((this.sprites[other].kind != 0) || (this.frozen != 1)) && (this.sprites[other].kind >= 0) && (this.sprites[other].kind <= 4) && (this.sprites[other].overlapsRect(col * 20, row * 20, 20, 20))) {
								this.sprites[other].receiveAttack(this.player);
							}
						}
						this.collisionMap[row][col] = ((byte)(this.collisionMap[row][col] + 1));
						if (this.collisionMap[row][col] >= 105)
						{
							this.collisionMap[row][col] = 0;
							int slot;
							for (slot = 0; slot < this.bombState.length; slot++) {
								if ((this.bombRow[slot] == row) && (this.bombCol[slot] == col) && (this.bombState[slot] != 0))
								{
									this.bombState[slot] = 0;
									this.bombTimer[slot] = 0;
									this.bombsPlaced = ((byte)(this.bombsPlaced - 1));
									break;
								}
							}
							if ((this.pushRow == row) && (this.pushCol == col)) {
								this.pushPhase = 0;
							}
						}
					}
					if (this.collisionMap[row][col] == 41)
					{
						UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 6, 20, 26, this.boxImage, 20, 0);
						this.collisionMap[row][col] = 0;
						this.collisionMap[row][col] = randomItemType();
					}
					if ((col * 20 - this.scrollX >= -40) && (col * 20 - this.scrollX <= 260) && (row * 20 - this.scrollY >= -20) && (row * 20 - this.scrollY <= 340 - this.dataBarImage.getHeight() - 2))
					{
						if ((this.collisionMap[row][col] < 25) && (this.collisionMap[row][col] >= 10)) {
							g.drawImage(this.itemImages[(this.collisionMap[row][col] - 10)], col * 20 - this.scrollX, row * 20 - this.scrollY - 10, 0);
						}
						if (this.collisionMap[row][col] == 51) {
							UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 0, 0);
						}
						if (this.collisionMap[row][col] == 52) {
							UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 20, 0);
						}
						if (this.collisionMap[row][col] == 53) {
							UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 80, 0);
						}
						if (this.collisionMap[row][col] == 54) {
							UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 60, 0);
						}
						if (this.collisionMap[row][col] == 57) {
							UiUtil.drawClippedImage(g, col * 20 - this.scrollX, row * 20 - this.scrollY - 5, 20, 25, this.itemsImage, 40, 0);
						}
					}
				}
			}
		}
		// Allows one vibration again on the next frame.
		GameMIDlet.vibratedThisFrame = false;
	}
	
	/**
	 * Draws the loading screen: help pages on a fresh start of level 1 and the plain background
	 * otherwise, the level name in red, and the progress bar. Bar width is loadStep * 3 px, and
	 * its source x shifts with loadStep % 11.
	 */
	private void drawLoadingScreen(Graphics g)
	{
		// Centres a label of about four characters; longer names extend further right.
		int labelX = 240 - UiUtil.charWidth * 4 >> 1;
        g.setFont(UiUtil.font);
        if(!fromSave && GameData.level<=1){
            if(loadStep<15){
		        g.drawImage(help1Image, 0, 0, 0);
            }else{
            	 g.drawImage(help2Image, 0, 0, 0);
            }
        }else{
        	g.drawImage(backgroundImage, 0, 0, 0);
        }
		// 16711680 is 0xFF0000, pure red in the RGB form setColor takes.
		g.setColor(16711680);
		switch (GameData.level)
		{
		case 1: 
			g.drawString("仓库I", labelX, 160, 0);
			break;
		case 2: 
			g.drawString("仓库II", labelX, 160, 0);
			break;
		case 3: 
			g.drawString("仓库III", labelX, 160, 0);
			break;
		case 4: 
			g.drawString("仓库IV", labelX, 160, 0);
			break;
		case 5: 
			g.drawString("仓库V", labelX, 160, 0);
			break;
		case 6: 
			g.drawString("仓库VI", labelX, 160, 0);
			break;
		case 7: 
			g.drawString("仓库VII", labelX, 160, 0);
			break;
		case 8: 
			g.drawString("仓库VIII", labelX, 160, 0);
			break;
		case 9: 
			g.drawString("仓库IX", labelX, 160, 0);
			break;
		case 10: 
			g.drawString("仓库X", labelX, 160, 0);
			break;
		case 11: 
			g.drawString("仓库XI", labelX, 160, 0);
			break;
		case 12: 
			g.drawString("仓库XII", labelX, 160, 0);
			break;
		case 13: 
			g.drawString("仓库XIII", labelX, 160, 0);
			break;
		case 14: 
			g.drawString("主控室", labelX, 160, 0);
			break;
		case 15:
			g.drawString("武器库", labelX, 160, 0);
			break;
		}
		int loadPanel_x = 240 - this.loadPaneImage.getWidth() >> 1;
		int loadPanel_y = 320 - this.loadPaneImage.getHeight() - 20;
		g.drawImage(this.loadPaneImage, loadPanel_x, loadPanel_y, 0);
		UiUtil.drawClippedImage(g,loadPanel_x+5,loadPanel_y+6, loadStep * (100 / loadStepCount), 4, loadIndexImage, loadStep % 11, 0);
		this.frameCounter+=1;
	}
	
	/**
	 * Loads the five images the loading screen needs, in one try block: if one fails, the images
	 * after it in the block stay null and the error message is printed.
	 */
	private void loadBaseImages()
	{
		try {
			this.backgroundImage = Image.createImage("/thing_Bg.png");
			this.loadPaneImage = Image.createImage("/main_loadPane.png");
			this.loadIndexImage = Image.createImage("/main_loadIndex.png");
			this.help1Image = Image.createImage("/m_help1.png");
			this.help2Image = Image.createImage("/m_help2.png");
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage() + " 异常");
		}
	}
	
	/**
	 * Loads one asset per paint call, so loading spreads over 34 frames and the bar can move
	 * between them. Each case advances loadStep only after its loads succeed; a failure is printed
	 * and the same step runs again on the next frame. Step 33 drops the progress bar images, sets
	 * stage 0, requests garbage collection and builds the level with loadLevel.
	 */
	private void loadNextImage()
	{
	
    try {
        switch (this.loadStep) {
            case 0:
                this.groundImage = Image.createImage("/main_ground.png");
                this.loadStep += 1;
                return;
            case 1:
                this.playerImage = Image.createImage("/main_player.png");
                this.loadStep += 1;
                return;
            case 2:
                this.bombImage = Image.createImage("/main_bomb.png");
                this.loadStep += 1;
                return;
            case 3:
                this.fireImage = Image.createImage("/main_fire.png");
                this.loadStep += 1;
                return;
            case 4:
                this.timeIndexImage = Image.createImage("/main_timeIndex.png");
                this.loadStep += 1;
                return;
            case 5:
                this.timePaneImage = Image.createImage("/main_timePane.png");
                this.loadStep += 1;
                return;
            case 6:
                this.winImage = Image.createImage("/Game_Win.png");
                this.loadStep += 1;
                return;
            case 7:
                this.overImage = Image.createImage("/Game_Over.png");
                this.loadStep += 1;
                return;
            case 8:
                this.sheImage = Image.createImage("/main_she.png");
                this.loadStep += 1;
                return;
            case 9:
                this.baoImage = Image.createImage("/main_bao.png");
                this.bao2Image = Image.createImage("/main_bao2.png");
                this.loadStep += 1;
                return;
            case 10:
                this.renImage = Image.createImage("/main_ren.png");
                this.ren2Image = Image.createImage("/main_ren2.png");
                this.loadStep += 1;
                return;
            case 11:
                this.dataBarImage = Image.createImage("/main_dataBar.png");
                this.loadStep += 1;
                return;
            case 12:
                this.healthBarImage = Image.createImage("/main_blood.png");
                this.loadStep += 1;
                return;
            case 13:
                this.healthFillImage = Image.createImage("/main_blood2.png");
                this.loadStep += 1;
                return;
            case 14:
                this.superImage = Image.createImage("/m_super.png");
                this.loadStep += 1;
                return;
            case 15:
                this.itemsImage = Image.createImage("/main_items0.png");
                this.loadStep += 1;
                return;
            case 16:
                this.boxImage = Image.createImage("/main_box20.png");
                this.loadStep += 1;
                return;
            case 17:
                this.itemImages[0] = Image.createImage("/10.png");
                this.loadStep += 1;
                return;
            case 18:
                this.itemImages[1] = Image.createImage("/11.png");
                this.loadStep += 1;
                return;
            case 19:
                this.itemImages[2] = Image.createImage("/12.png");
                this.loadStep += 1;
                return;
            case 20:
                this.itemImages[3] = Image.createImage("/13.png");
                this.loadStep += 1;
                return;
            case 21:
                this.itemImages[4] = Image.createImage("/14.png");
                this.loadStep += 1;
                return;
            case 22:
                this.itemImages[5] = Image.createImage("/15.png");
                this.loadStep += 1;
                return;
            case 23:
                this.itemImages[6] = Image.createImage("/16.png");
                this.loadStep += 1;
                return;
            case 24:
                this.itemImages[7] = Image.createImage("/17.png");
                this.loadStep += 1;
                return;
            case 25:
                this.itemImages[8] = Image.createImage("/18.png");
                this.loadStep += 1;
                return;
            case 26:
                this.itemImages[9] = Image.createImage("/19.png");
				this.itemImages[10] = Image.createImage("/20.png");
                this.loadStep += 1;
                return;
			case 27:
                this.itemImages[11] = Image.createImage("/21.png");
				this.itemImages[12] = Image.createImage("/22.png");
                this.loadStep += 1;
                return;
			case 28:
                this.itemImages[13] = Image.createImage("/23.png");
				this.cgImage = Image.createImage("/muise_Cg.png");
                this.loadStep += 1;
                return;
			case 29: 
				this.setWordImage = Image.createImage("/set_Word.png");
				this.itemImages[14] = Image.createImage("/24.png");
		      this.loadStep = ((byte)(this.loadStep + 1));
		      return; 
            case 30:
                this.rightWordImage = Image.createImage("/m_RightWord.png");
                this.numImage = Image.createImage("/main_num.png");
				this.bottomBgImage = Image.createImage("/m_BTMBG.png");
		      this.loadStep = ((byte)(this.loadStep + 1));
		      return;
			case 31: 
                this.bulletImage = Image.createImage("/m_bullet.png");
		      this.loadStep = ((byte)(this.loadStep + 1));
		      return; 
			case 32: 
                this.mainMenuImage = Image.createImage("/m_MainMenu.png");
		      this.loadStep = ((byte)(this.loadStep + 1));
		      return; 
            case 33:
                // Case 33 does not advance loadStep; setting stage to 0 makes sure it runs only
                // once.
                this.loadIndexImage = null;
                this.loadPaneImage = null;
                this.stage = 0;
                System.gc();
                loadLevel();
        }
    }catch(Exception ex)
    {
        ex.printStackTrace();
    }
}
	/**
	 * Puts the camera back at the map's top left corner; used on level load and on respawn.
	 */
	private void resetCamera()
	{
		this.scrollY = 0;
		this.scrollX = 0;
	}
	
	/**
	 * Builds the level state: picks the layout, collision and spawn grids for GameData.level,
	 * sizes litCells to match and creates the overlay and the player. Enemies are placed from
	 * spawn codes 1..3, starting at sprite slot 2. spawnsLeft is what remains of enemyCount: with
	 * 8 enemies and 3 on the map, 5 more will spawn. Input is then enabled, held-direction flags
	 * are cleared and the help text is prepared.
	 */
	private void loadLevel() {
		byte[][] spawnMap = null;
		switch (GameData.level)
		{
		case 1: 
			this.levelLayout = GameData.layout1();
			this.collisionMap = GameData.collision1();
			spawnMap = GameData.spawn1();
			break;
		case 2: 
			this.levelLayout = GameData.layout2();
			this.collisionMap = GameData.collision2();
			spawnMap = GameData.spawn2();
			break;
		case 3: 
			this.levelLayout = GameData.layout3();
			this.collisionMap = GameData.collision3();
			spawnMap = GameData.spawn3();
			break;
		case 4: 
			this.levelLayout = GameData.layout4();
			this.collisionMap = GameData.collision4();
			spawnMap = GameData.spawn4();
			break;
		case 5: 
			this.levelLayout = GameData.layout5();
			this.collisionMap = GameData.collision5();
			spawnMap = GameData.spawn5();
			break;
		case 6: 
			this.levelLayout = GameData.layout6();
			this.collisionMap = GameData.collision6();
			spawnMap = GameData.spawn6();
			break;
		case 7: 
			this.levelLayout = GameData.layout7();
			this.collisionMap = GameData.collision7();
			spawnMap = GameData.spawn7();
			break;
		case 8: 
			this.levelLayout = GameData.layout8();
			this.collisionMap = GameData.collision8();
			spawnMap = GameData.spawn8();
			break;
		case 9: 
			this.levelLayout = GameData.layout9();
			this.collisionMap = GameData.collision9();
			spawnMap = GameData.spawn9();
			break;
		case 10: 
			this.levelLayout = GameData.layout10();
			this.collisionMap = GameData.collision10();
			spawnMap = GameData.spawn10();
			break;
		case 11: 
			this.levelLayout = GameData.layout11();
			this.collisionMap = GameData.collision11();
			spawnMap = GameData.spawn11();
			break;
		case 12: 
			this.levelLayout = GameData.layout12();
			this.collisionMap = GameData.collision12();
			spawnMap = GameData.spawn12();
			break;
		case 13: 
			this.levelLayout = GameData.layout13();
			this.collisionMap = GameData.collision13();
			spawnMap = GameData.spawn13();
			break;
		case 14: 
			this.levelLayout = GameData.layout14();
			this.collisionMap = GameData.collision14();
			spawnMap = GameData.spawn14();
			break;
		case 15: 
			this.levelLayout = GameData.layout15();
			this.collisionMap = GameData.collision15();
			spawnMap = GameData.spawn15();
			break;
		default: 
			break;
		}
		// Same size as collisionMap, so both grids use the same row and column indices.
		this.litCells = new boolean[this.collisionMap.length][this.collisionMap[0].length];
		resetCamera();
		this.pickupSprite = new AnimatedSprite(this.superImage, 22, 34, 100);
		this.player = new AnimatedSprite(this.playerImage, 22, 34, 0);
		// (19, 11) is 20 * 1 - 1 and 20 * 1 - 9, the start position for cell row 1, column 1; a
		// respawn uses GameData's start cell instead.
		this.player.setPosition(19, 11);
		this.player.moveState = 2;
		this.sprites[0] = this.player;
		// Slot 0 holds the player and slot 1 is left empty, so map enemies start at 2; the sprites
		// array is sized with those two extra slots.
		byte spriteIndex = 2;
		for (byte spawnRow = 0; spawnRow < spawnMap.length; spawnRow++) {
			for (byte spawnCol = 0; spawnCol < spawnMap[0].length; spawnCol++) {
				switch (spawnMap[spawnRow][spawnCol])
				{
				case 1: 
					this.sprites[spriteIndex] = new AnimatedSprite(this.sheImage, 22, 28, 1);
					this.sprites[spriteIndex].setPosition(20 * spawnCol - 1, 20 * spawnRow - 9);
					
					this.sprites[spriteIndex].moveState = 2;
					spriteIndex = ((byte)(spriteIndex + 1));
					break;
				case 2: 
					// Shifting out the sign makes % 2 a fair 0 or 1, picking one of the two
					// sheets.
					if ((this.random.nextInt() >>> 1) % 2 == 1) {
						this.sprites[spriteIndex] = new AnimatedSprite(this.baoImage, 22, 28, 2);
					} else {
						this.sprites[spriteIndex] = new AnimatedSprite(this.bao2Image, 22, 28, 2);
					}
					this.sprites[spriteIndex].setPosition(20 * spawnCol - 1, 20 * spawnRow - 9);
					this.sprites[spriteIndex].moveState = 2;
					spriteIndex = ((byte)(spriteIndex + 1));
					break;
				case 3: 
					if ((this.random.nextInt() >>> 1) % 2 == 1) {
						this.sprites[spriteIndex] = new AnimatedSprite(this.renImage, 22, 28, 3);
					} else {
						this.sprites[spriteIndex] = new AnimatedSprite(this.ren2Image, 22, 28, 3);
					}
					this.sprites[spriteIndex].setPosition(20 * spawnCol - 1, 20 * spawnRow - 9);
					this.sprites[spriteIndex].moveState = 2;
					spriteIndex = ((byte)(spriteIndex + 1));
				}
			}
		}
		// Counts the enemies placed from the map (spriteIndex - 2) against the level total.
		this.spawnsLeft = ((byte)(this.enemyCount - (spriteIndex - 2)));
		GameCanvas.inputEnabled = true;
		this.player.move(0, 0);
        // Clears held-direction flags so a key held during loading does not move the player.
        UiUtil.upHeld=false;
		UiUtil.downHeld=false;
		UiUtil.leftHeld=false;
		UiUtil.rightHeld=false;
        // Wraps the help text to 210 px with the game font; drawHelpScreen scrolls the result.
        helpLines = UiUtil.wrapText(
    "\t2\u6309\u952e/\u65b9\u5411\u952e\u4e0a: \u5411\u4e0a\u8d70\u3002\n" +
    "\t8\u6309\u952e/\u65b9\u5411\u952e\u4e0b: \u5411\u4e0b\u8d70\u3002\n" +
    "\t4\u6309\u952e/\u65b9\u5411\u952e\u5de6: \u5411\u5de6\u8d70\u3002\n" +
    "\t6\u6309\u952e/\u65b9\u5411\u952e\u53f3: \u5411\u53f3\u8d70\u3002\n" +
    "\t5\u6309\u952e/\u4e2d\u5fc3\u952e: \u5e03\u7f6e\u70b8\u5f39\u3002\n" +
    "\t\u5de6\u8f6f\u952e: \u786e\u5b9a\u6309\u952e\u3002\n" +
    "\t\u53f3\u8f6f\u952e: \u5f39\u51fa\u7cfb\u7edf\u83dc\u5355\u3002\n", UiUtil.font, 210
);
	}
	
	/**
	 * Creates the next queued enemy in the first free sprite slot, if any are left. The kind comes
	 * from the level's spawn order table, read from the start: with 6 entries, spawnsLeft 6 reads
	 * index 0, then 5 reads index 1. The spawn point is chosen by spawnsLeft modulo the level's
	 * spawnPeriod among three points 0, 1 and 2. Kind 2 uses baoImage here, and kind 3 uses
	 * renImage.
	 */
	private void spawnEnemy()
	{
		if (this.spawnsLeft <= 0) {
			return;
		}
		for (int slot = 0; slot < this.sprites.length; slot++) {
			if (this.sprites[slot] == null)
			{
				byte enemyType = 0;
				byte[] spawnOrder = null;
				switch (GameData.level)
				{
				case 1: 
					spawnOrder = GameData.spawnOrder1;
					break;
				case 2: 
					spawnOrder = GameData.spawnOrder2;
					break;
				case 3: 
					spawnOrder = GameData.spawnOrder3;
					break;
				case 4: 
					spawnOrder = GameData.spawnOrder4;
					break;
				case 5: 
					spawnOrder = GameData.spawnOrder5;
					break;
				case 6: 
					spawnOrder = GameData.spawnOrder6;
					break;
				case 7: 
					spawnOrder = GameData.spawnOrder7;
					break;
				case 8: 
					spawnOrder = GameData.spawnOrder8;
					break;
				case 9: 
					spawnOrder = GameData.spawnOrder9;
					break;
				case 10: 
					spawnOrder = GameData.spawnOrder10;
					break;
				case 11: 
					spawnOrder = GameData.spawnOrder11;
					break;
				case 12: 
					spawnOrder = GameData.spawnOrder12;
					break;
				case 13: 
					spawnOrder = GameData.spawnOrder13;
					break;
				case 14: 
					spawnOrder = GameData.spawnOrder14;
					break;
				case 15: 
					spawnOrder = GameData.spawnOrder15;
				}
				if (spawnOrder != null) {
					// spawnsLeft counts down, so spawnOrder.length - spawnsLeft walks the table
					// forward; a table shorter than spawnsLeft would index out of range.
					enemyType = spawnOrder[(spawnOrder.length - this.spawnsLeft)];
				}
				switch (enemyType)
				{
				case 1: 
					this.sprites[slot] = new AnimatedSprite(this.sheImage, 22, 28, 1);
					if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 0) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol0[(GameData.level - 1)] - 1, 20 * GameData.spawnRow0[(GameData.level - 1)] - 9);
					} else if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 1) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol1[(GameData.level - 1)] - 1, 20 * GameData.spawnRow1[(GameData.level - 1)] - 9);
					} else if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 2) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol2[(GameData.level - 1)] - 1, 20 * GameData.spawnRow2[(GameData.level - 1)] - 9);
					}
					this.sprites[slot].moveState = 2;
					break;
				case 2: 
					this.sprites[slot] = new AnimatedSprite(this.baoImage, 22, 28, 2);
					if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 0) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol0[(GameData.level - 1)] - 1, 20 * GameData.spawnRow0[(GameData.level - 1)] - 9);
					} else if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 1) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol1[(GameData.level - 1)] - 1, 20 * GameData.spawnRow1[(GameData.level - 1)] - 9);
					} else if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 2) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol2[(GameData.level - 1)] - 1, 20 * GameData.spawnRow2[(GameData.level - 1)] - 9);
					}
					this.sprites[slot].moveState = 2;
					break;
				case 3: 
					this.sprites[slot] = new AnimatedSprite(this.renImage, 22, 28, 3);
					if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 0) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol0[(GameData.level - 1)] - 1, 20 * GameData.spawnRow0[(GameData.level - 1)] - 9);
					} else if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 1) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol1[(GameData.level - 1)] - 1, 20 * GameData.spawnRow1[(GameData.level - 1)] - 9);
					} else if (this.spawnsLeft % GameData.spawnPeriod[(GameData.level - 1)] == 2) {
						this.sprites[slot].setPosition(20 * GameData.spawnCol2[(GameData.level - 1)] - 1, 20 * GameData.spawnRow2[(GameData.level - 1)] - 9);
					}
					this.sprites[slot].moveState = 2;
				}
				// Only the first free slot is used, and only one enemy is created per call.
				break;
			}
		}
		this.spawnsLeft = ((byte)(this.spawnsLeft - 1));
	}
	
	/**
	 * Direction keys 6 up, 7 down, 8 left and 9 right. In play they move the player with the same
	 * probes and snapping as updateSpriteMovement and then scroll the camera; in the pause menu,
	 * up and down move the cursor. Keys are ignored while the player's action animation runs, and
	 * that applies to the menu too.
	 */
	public final void handleDirectionKey(int key)
	{
		if (this.player.actionFrame != -1) {
			return;
		}
		switch (key)
		{
		case 6: 
			if (this.stage == 0) {
				this.player.move(0, -1);
				if (this.player.posY + 22 < 0) {
					this.player.setPosition(this.player.posX, -21);
				} else if (((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 1 + 8) / 20)] != 0) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 1 + 8) / 20)] != 100) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 1 + 8) / 20)] != 102) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 1 + 8) / 20)] != 103) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 1 + 8) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 1 + 8) / 20)] < 51) || (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 1 + 8) / 20)] > 57))) || ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 0) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 100) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 102) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 103) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] < 51) || (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] > 57)))) {
					this.player.setPosition(this.player.posX, ((this.player.posY + 22) / 20 + 1) * 20 - 22 + 1);
				} else if (((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] > 57))) || ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] > 57)))) {
					this.player.setPosition((this.player.posX + 1 + 8) / 20 * 20 - 1, this.player.posY);
				}
				// Vertical scroll follows when the player rises above the middle of the playfield:
				// with an 80 px bar the playfield is 240 px and the threshold 120. Shift binds
				// tighter than the comparison, so the middle is (320 - h) >> 1.
				if (this.player.posY - this.scrollY < 320 - this.dataBarImage.getHeight() >> 1) {
					this.scrollY -= this.player.speed;
				}
				// Scrolling past 0 is undone by the same speed, which returns the camera to its
				// previous value.
				if (this.scrollY < 0) {
					this.scrollY += this.player.speed;
				}
			} else if ((this.stage == 10) && (this.confirmingReturn == 0)){
				this.menuCursor = (byte)(this.menuCursor - 1);
				// The cursor stops at row 0 instead of wrapping.
				if (this.menuCursor < 0) {
					this.menuCursor =0;
				}
			}
			break;
		case 7: 
			if (this.stage == 0) {
				this.player.move(0, 1);
				if ((this.player.posY + 28) / 20 >= this.collisionMap.length) {
					this.player.setPosition(this.player.posX, (this.player.posY + 28) / 20 * 20 - 28 - 1);
				} else if (((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 1 + 8) / 20)] != 0) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 1 + 8) / 20)] != 100) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 1 + 8) / 20)] != 102) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 1 + 8) / 20)] != 103) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 1 + 8) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 1 + 8) / 20)] < 51) || (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 1 + 8) / 20)] > 57))) || ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 0) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 100) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 102) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 103) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] < 51) || (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 1 - 8) / 20)] > 57)))) {
					this.player.setPosition(this.player.posX, (this.player.posY + 28) / 20 * 20 - 28 - 1);
				} else if (((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] > 57))) || ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] > 57)))) {
					this.player.setPosition((this.player.posX + 1 + 8) / 20 * 20 - 1, this.player.posY);
				}
				if (this.player.posY - this.scrollY > 320 - this.dataBarImage.getHeight() >> 1) {
					this.scrollY += this.player.speed;
				}
				// Scroll limit is rows * 20 - 320 + bar height + 2: 20 rows with an 80 px bar give
				// 162.
				if (this.scrollY > this.levelLayout.length * 20 - 320 + this.dataBarImage.getHeight() + 2) {
					this.scrollY -= this.player.speed;
				}
			}else if ((this.stage == 10) && (this.confirmingReturn == 0)){
			    this.menuCursor = (byte)(this.menuCursor + 1);
				// The cursor stops at row 4, the last row.
				if (this.menuCursor > 4) {
					this.menuCursor = 4;
				}
			}
			break;
		case 8: 
			if (this.stage == 0) {
				this.player.move(-1, 0);
				if (this.player.posX + 2 < 0) {
					this.player.setPosition(-1, this.player.posY);
				} else if (((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 2) / 20)] > 57))) || ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 2) / 20)] > 57)))) {
					this.player.setPosition(((this.player.posX + 2) / 20 + 1) * 20 - 1, this.player.posY);
				}
				// Horizontal scroll tries to keep the player near x 120, the middle of the 240 px
				// screen.
				if (this.player.posX - this.scrollX < 120) {
					this.scrollX -= this.player.speed;
				}
				if (this.scrollX < 0) {
					this.scrollX += this.player.speed;
				}
			}
			break;
		case 9: 
			if (this.stage == 0) {
				this.player.move(1, 0);
				if (((this.player.posX + 22 - 2) / 20 >= this.collisionMap[0].length) || ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 22) / 20)][((this.player.posX + 22 - 2) / 20)] > 57))) || ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 0) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 100) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 102) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 103) && (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] != 104) && ((this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] < 51) || (this.collisionMap[((this.player.posY + 28) / 20)][((this.player.posX + 22 - 2) / 20)] > 57)))) {
					this.player.setPosition((this.player.posX + 22 - 2) / 20 * 20 - 21, this.player.posY);
				}
				if (this.player.posX - this.scrollX > 120) {
					this.scrollX += this.player.speed;
				}
				// Right scroll limit is columns * 20 - 240, so the last column lines up with the
				// right screen edge.
				if (this.scrollX > this.levelLayout[0].length * 20 - 240) {
					this.scrollX -= this.player.speed;
				}
			}
		}
	}
	
	/**
	 * Key 10 confirms: it leaves settings for play or acts on pause menu rows 0..2. Key 11 pauses
	 * from play, or goes back from settings to play and from help to the pause menu. Key 12 places
	 * a bomb in play, or confirms in the pause menu like key 10, with settings also setting
	 * musicMode to -1. Rows 3 and 4 do nothing here. Every key is ignored while the player's
	 * action animation runs.
	 */
	public final void handleAction(int key)
	{
		if (this.player.actionFrame != -1) {
			return;
		}
		switch (key)
		{
		case 10: 
			if (this.stage == 50) {
				// Leaving settings asks for music unconditionally, while resuming from the menu
				// asks only if music was playing when the game was paused.
				this.stage = 0;
				this.musicRequest = 1;
			}else if (this.stage == 10 && (this.confirmingReturn == 0)) {
			    if(menuCursor == 0){
			        this.stage = 0;
					if(GameCanvas.musicMode==1){
						musicRequest = 1;
					}return;
				}else if(menuCursor == 1){
					this.stage = 50;
                    return;
				}else if (menuCursor == 2) {
					this.stage = 60;
					// Help text restarts at y 80 each time help is opened.
					helpScrollY = 80;
                    return;
                }
				return;
			}
			break;
		case 11: 
			if (this.stage == 0) {
				// The music state is saved when pausing so that resuming can ask for the music to
				// start again through musicRequest.
				GameCanvas.musicMode = (byte)(MidiPlayer.isPlaying ? 1 : 0);
				// Entering the pause menu resets frameCounter and puts the cursor on the first
				// row.
				this.stage = 10;
				this.frameCounter = 0;
				this.musicRequest = 0;
				this.menuCursor=0;
				break;
			}
			if (this.stage == 50) {
				this.stage = 0;
				break;
			}
			if (this.stage == 60) {
				this.stage = 10;
			}
			break;
		case 12: 
			if (this.stage == 0)
			{
				// The bomb limit is player.baseSpeed, raised by 51 pickups up to 5; bombsPlaced
				// goes up only when placeBomb succeeds.
				if (this.bombsPlaced < this.player.baseSpeed)
				{
					if (placeBomb()) {
						this.bombsPlaced = ((byte)(this.bombsPlaced + 1));
					}
					// Slots are re-sorted after every attempt, keeping free slots after the active
					// ones.
					sortBombs();
				}
			}
			else if ((this.stage == 10) && (this.confirmingReturn == 0))
			{
				if(menuCursor == 0){
			        this.stage = 0;
					if(GameCanvas.musicMode==1){
						musicRequest = 1;
					}return;
				}else if(menuCursor == 1){
					this.stage = 50;
					GameCanvas.musicMode=-1;
                    return;
}else if (menuCursor == 2) {
					this.stage = 60;
					helpScrollY = 80;
                    return;
				}return;
			
			}
			break;
		default: 
			return;
		}
	}
	
	/**
	 * Drops the references to item, tile, sprite, HUD, loading and splash images so the memory can
	 * be reclaimed. Image fields not named here keep their images.
	 */
	public final void releaseImages()
	{
		for (int i = 0; i < this.itemImages.length; i++) {
			this.itemImages[i] = null;
		}
		this.numImage = null;
		this.groundImage = null;
		this.dataBarImage = null;
		this.healthBarImage = null;
		this.healthFillImage = null;
		this.playerImage = null;
		this.bombImage = null;
		this.fireImage = null;
		this.boxImage = null;
		this.sheImage = null;
		this.baoImage = null;
		this.bao2Image = null;
		this.renImage = null;
		this.ren2Image = null;
		this.superImage = null;
		this.itemsImage = null;
		this.backgroundImage = null;
		this.loadIndexImage = null;
		this.loadPaneImage = null;
		this.timePaneImage = null;
		this.timeIndexImage = null;
		this.winImage = null;
		this.overImage = null;
	}
}
