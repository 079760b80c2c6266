/*
 * Draws the start-up sequence: a centred logo with a sound prompt while phase is 0, then three
 * animated reels over a background that settle on a fixed picture. Both phases count paints in the
 * shared frame field. loadFrames resets that counter and swaps the logo images for the reel
 * images, so it belongs between the two phases. Input stays blocked for the first 10 logo paints
 * and for the whole reel phase, and finished reports that the reels have stopped. phase is never
 * changed here, so the caller switches it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {

	/**
	 * Both paint paths set this back to 100; it is not read in this class.
	 */
	public static int frameRate;

	// 0 - 显示中间 LOGO
	// 1 - 显示开场动画
	public byte phase;
	
	private Image logoImage;
	private Image soundPromptImage;
	private Image backgroundImage;
	// 8 张 logo 动画帧：logo0.png ~ logo7.png
	private Image[] frames;

	private int frame;

	public boolean finished;

	private int leftX;
	private int midX;
	private int rightX;
	private int reelY;

	static {
		frameRate = 100;
	}

	public SplashScreen() {
		this.finished = false;

		this.leftX = 24;
		this.midX = 95;
		this.rightX = 166;
		this.reelY = 130;

		this.frames = new Image[8];

		this.phase = 0; // 一开始先显示 LOGO
		this.frame = 0;

		this.loadLogo(); // 先加载中间那张 logo 和声音提示
	}

	public final void paint(Graphics g) {
		if (this.phase == 0) {
			this.paintLogo(g);
		} else {
			this.paintReels(g);
		}
	}

	// 开场动画
	private void paintReels(Graphics g) {
		GameCanvas.inputEnabled = false;

		if (frameRate != 100) {
			frameRate = 100;
		}

		// 背景
		g.drawImage(this.backgroundImage, 0, 0, 0);

		// 根据 frame 依次切换三个位置上的动画帧

		if (this.frame < 10) {
			g.drawImage(this.frames[2], this.leftX, this.reelY, 0);
			g.drawImage(this.frames[0], this.midX, this.reelY, 0);
			g.drawImage(this.frames[1], this.rightX, this.reelY, 0);
		} else if (this.frame < 20) {
			// In frames 10 to 19 each reel flickers between images 6 and 7, out of step with its
			// neighbour; at frame 10 the left, middle and right reels show 6, 7 and 6.
			int idx = 6 + this.frame % 2;
			g.drawImage(this.frames[idx], this.leftX, this.reelY, 0);

			idx = 6 + (this.frame + 1) % 2;
			g.drawImage(this.frames[idx], this.midX, this.reelY, 0);

			idx = 6 + (this.frame + 2) % 2;
			g.drawImage(this.frames[idx], this.rightX, this.reelY, 0);
		} else if (this.frame < 25) {
			// The reels then stop one by one: the left on image 4 at frame 20, the middle on 2 at
			// 25, and the right on 3 at 30.
			g.drawImage(this.frames[4], this.leftX, this.reelY, 0);

			int idx = 6 + (this.frame + 1) % 2;
			g.drawImage(this.frames[idx], this.midX, this.reelY, 0);

			idx = 6 + (this.frame + 2) % 2;
			g.drawImage(this.frames[idx], this.rightX, this.reelY, 0);
		} else if (this.frame < 30) {
			g.drawImage(this.frames[4], this.leftX, this.reelY, 0);
			g.drawImage(this.frames[2], this.midX, this.reelY, 0);

			int idx = 6 + (this.frame + 2) % 2;
			g.drawImage(this.frames[idx], this.rightX, this.reelY, 0);
		} else if (this.frame < 35) {
			g.drawImage(this.frames[4], this.leftX, this.reelY, 0);
			g.drawImage(this.frames[2], this.midX, this.reelY, 0);
			g.drawImage(this.frames[3], this.rightX, this.reelY, 0);
		} else {
			// 动画播完，停在最终画面
			g.drawImage(this.frames[4], this.leftX, this.reelY, 0);
			g.drawImage(this.frames[2], this.midX, this.reelY, 0);
			g.drawImage(this.frames[3], this.rightX, this.reelY, 0);
			// Set on every paint from frame 35 on, while frame itself keeps rising.
			this.finished = true;
		}

		this.frame++;
	}

	// 中间 LOGO + 声音提示
	private void paintLogo(Graphics g) {
		if (frameRate != 100) {
			frameRate = 100;
		}

		// 黑色背景
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		int logoW = this.logoImage.getWidth();
		int logoH = this.logoImage.getHeight();

		// 先禁止输入，10 帧后才允许
		GameCanvas.inputEnabled = false;

		// 居中画 LOGO
		g.drawImage(this.logoImage, (240 - logoW) >> 1, (320 - logoH) >> 1, 0);

		// frame reaches 10 on the eleventh paint, which is when input opens and the prompt
		// appears.
		if (frame >= 10) {
			// 10 次之后允许输入
			// 画“是否有声音”提示图 /soundask.png
			GameCanvas.inputEnabled = true;
			g.drawImage(this.soundPromptImage,(240 - this.soundPromptImage.getWidth()) >> 1,320 - this.soundPromptImage.getHeight(), 0);

			if (frame > 10000) {
				// Dropping back to 100, which is still at least 10, keeps the prompt showing and
				// stops frame from overflowing.
				frame = 100;
			}
		}

		frame++;
	}

	// 加载中间 logo 和声音提示图
	private void loadLogo() {
		try {
			this.logoImage = Image.createImage("/gamelogo.png");
			this.soundPromptImage = Image.createImage("/soundask.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 加载开场动画相关的 8 张 logo 帧 + 背景 /bg.png
	public final void loadFrames() {
		this.frame = 0;

		// 先把单图释放，避免内存占用太高
		this.logoImage = null;
		this.soundPromptImage = null;

		try {
			// If one image fails, the loop stops there, and the later frames and the background
			// stay null.
			for (int i = 0; i < frames.length; i++) {
				this.frames[i] = Image.createImage("/logo" + i + ".png");
			}
			this.backgroundImage = Image.createImage("/bg.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// 释放所有图片，节省内存
	public final void unloadFrames() {
		// The logo images are not touched here, since loadFrames already dropped them.
		for (int i = 0; i < frames.length; i++) {
			this.frames[i] = null;
		}
		this.backgroundImage = null;
		System.gc();
	}
}
