/*
 * Shows the key help over a background as text that drifts up 3 pixels per paint and re-enters at
 * the bottom once all of it has passed. The help text is wrapped once at 200 pixels when the
 * screen is built. paint and handleKey both move the same scrollY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {

	private String[] helpLines;
	private int scrollY;
	private int lineStep;
	private int viewHeight;

	private Image background;
	private Image hintImage;

	private int frameCounter;

	public HelpScreen() {
		this.viewHeight = 280;
		this.scrollY = 80;
		this.lineStep = UiUtil.lineHeight + 2;
		this.loadResources();
	}

	/**
	 * 帮助页的绘制逻辑
	 */
	public final void paint(Graphics g) {

		// 画背景
		g.drawImage(this.background, 0, 0, 0);

		// 画帮助文字，使用 UiUtil 里的绘制方法
		UiUtil.drawLines(g, this.helpLines, UiUtil.font, 20, 50, this.lineStep,
				this.viewHeight, this.scrollY, 0x00FFFFFF);

		// 画右下角的提示图
		UiUtil.drawClippedImage(g, 205, 300, 35, 20, this.hintImage, 0, 20);

		// 文字向上滚动，完全滚出后从屏幕下方重新进入
		this.scrollY -= 3;
		// For example, with lineStep 14 and 8 lines the limit is -112: scrollY falls 80, 77, ...
		// and jumps to 320 once it passes that limit.
		if (this.scrollY < -this.lineStep * this.helpLines.length) {
			this.scrollY = 320;
		}

		this.frameCounter++;
		// Wraps back to 1 so the counter never overflows; nothing in this class reads it.
		if (this.frameCounter > 10000) {
			this.frameCounter = 1;
		}
	}

	/**
	 * 手动按键
	 */
	public final void handleKey(int keyCode) {
		if (keyCode == 6) { // 上键
			this.scrollY -= 2;
			if (this.scrollY < -this.lineStep * this.helpLines.length) {
				this.scrollY = 320;
			}
		} else if (keyCode == 7) { // 下键
			this.scrollY += 5;
		}
	}

	/**
	 * 加载背景图、提示图和帮助文字
	 */
	private void loadResources() {
		try {
			// If the background fails, the hint image is not tried; the text is still wrapped
			// either way.
			this.background = Image.createImage("/thing_Bg.png");
			this.hintImage = Image.createImage("/m_RightWord.png");
		} catch (Exception ex) {
			System.out.println(ex.getMessage() + " 异常");
		}

		// 帮助文字全部在一个长字符串里，由 UiUtil.wrapText 自动换行
		String helpText = "\t2按键/方向键上: 向上走。\n"
				+ "\t8按键/方向键下: 向下走。\n"
				+ "\t4按键/方向键左: 向左走。\n"
				+ "\t6按键/方向键右: 向右走。\n"
				+ "\t5按键/中心键: 布置炸弹。\n"
				+ "\t左软键: 确定按键。\n"
				+ "\t右软键: 弹出系统菜单。\n";

		this.helpLines = UiUtil.wrapText(helpText, UiUtil.font, 200);
	}

	public final void release() {
		this.background = null;
	}
}
