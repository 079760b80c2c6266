/*
 * Runs a two-page exit dialog: a question page, then a promotion page reached by confirming.
 * handleKey moves between the pages through the static state, which the constructor resets to 1,
 * and paint draws the page that state names. Backing out of the question only raises closePending
 * for the caller to act on. On the promotion page, key 10 opens a link and quits through
 * GameMIDlet, and key 11 just quits. After release every string is null, so paint must not run
 * again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitScreen {
	/**
	 * Set to 1 by key 11 on the question page and never cleared in this class; the caller reads
	 * it.
	 */
	public byte closePending;
	public byte promoAccepted;
	private String questionText;
	private String okLabel; // 确定
	private String backLabel; // 返回
	private String exitLabel; // 退出
	private String moreGamesLabel;
	private String channelLabel;
	private String siteHost;

	public static int returnScreenId;
	private Image promoImage; // 退出页的推广图片（/last.png）
	public static byte state; // 1 - 询问是否退出，2 - 推广页

	public ExitScreen() {
		this.closePending = 0;
		// state is static, so building a screen puts every instance back on the question page.
		state = 1;
		this.questionText = "是否退出?";
		this.okLabel = "确定";
		this.backLabel = "返回";
		this.exitLabel = "退出";
		this.moreGamesLabel = "更多精彩游戏";
		this.channelLabel = "尽在游戏频道";
		this.siteHost = "wap.gameportal.example";
	}

	/**
	 * Only codes 10 and 11 act, and only in states 1 and 2; anything else returns with nothing
	 * changed.
	 */
	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case 10:
			if (state == 1) {
				state = 2;
				this.promoAccepted = 1;
			} else if (state == 2) {
				GameMIDlet.openUrl("http://gamezone.example");
				GameMIDlet.quit();
			} else {
				return;
			}
			break;
		// Key 11 backs out: on the question it only raises closePending for the caller to act on;
		// on the promo page it quits without opening a link.
		case 11:
			if (state == 1) {
				this.closePending = 1; // 出现“退出”标记
			} else if (state == 2) {
				GameMIDlet.quit();
			} else {
				return;
			}
			break;
		default:
			return;
		}
	}

	public final void paint(Graphics g) {
		g.setFont(UiUtil.font);

		// Each paint turns input back on for either page, so keys reach handleKey even if
		// something else had blocked them.
		if (!GameCanvas.inputEnabled) {
			GameCanvas.inputEnabled = true;
		}

		switch (state) {
		case 1: {
			// 黑色背景
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);

			// 一行提示“是否退出?”，水平居中
			g.setColor(16777215);
			int textWidth = UiUtil.charWidth * 4; // 按 4 个字宽居中
			// With charWidth 12 the four-glyph question is 48 wide and starts at (240 - 48) >> 1 =
			// 96; y centres one line the same way.
			g.drawString(this.questionText, (240 - textWidth) >> 1,
					(320 - UiUtil.lineHeight) >> 1, 0);

			// 底部左/右显示“确定 / 返回”
			g.drawString(this.okLabel, 0, 320 - UiUtil.lineHeight, 0);
			g.drawString(this.backLabel, 240 - UiUtil.charWidth * 2, 320
					- UiUtil.lineHeight, 0);
			break;
		}

		case 2:
			// 加载推广页图片 /last.png
			if (this.promoImage == null) {
				try {
					this.promoImage = Image.createImage("/last.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 整屏画推广图
			g.drawImage(this.promoImage, 0, 0, 0);

			// 居中显示三行推广文字
			g.setColor(16777215);

			// 第一行
			int w1 = UiUtil.charWidth * 6; // 按 6 个字宽居中
			g.drawString(this.moreGamesLabel, (240 - w1) >> 1,
					(320 - UiUtil.lineHeight) >> 1, 0);

			// 第二行（在第一行下方 lineHeight + 2）
			int w2 = UiUtil.charWidth * 6; // 按 6 个字宽居中
			// The second line sits lineHeight + 2 below the first and the third 2 * lineHeight + 4
			// below the first, so both gaps are 2 pixels.
			g.drawString(this.channelLabel, (240 - w2) >> 1,
					((320 - UiUtil.lineHeight) >> 1) + UiUtil.lineHeight + 2, 0);

			// 第三行（再往下 lineHeight + 4）
			int w3 = UiUtil.charWidth * 7; // 按 7 个字宽居中
			g.drawString(this.siteHost, (240 - w3) >> 1,
					((320 - UiUtil.lineHeight) >> 1) + UiUtil.lineHeight * 2 + 4, 0);

			// 底部左/右提示 “确定 / 退出”
			g.drawString(this.okLabel, 0, 320 - UiUtil.lineHeight, 0);
			g.drawString(this.exitLabel, 240 - UiUtil.charWidth * 2, 320
					- UiUtil.lineHeight, 0);
			break;

		default:
			break;
		}
	}

	public final void release() {
		this.promoImage = null;
		this.questionText = null;
		this.exitLabel = null;
		this.okLabel = null;
		this.backLabel = null;
		this.moreGamesLabel = null;
		this.channelLabel = null;
		this.siteHost = null;
		System.gc();
	}
}
