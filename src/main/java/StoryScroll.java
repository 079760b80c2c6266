/*
 * Scrolls a fixed story text over the background image. The constructor loads the image and wraps
 * the text to 210 pixels. Each paint draws the lines at offset scrollY, then lowers scrollY by one
 * pixel.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScroll {
	private Image backgroundImage;

	private int scrollOffset = 0;
	private int lineHeight;
	private int visibleHeight = 280;
	public int scrollY = 130;

	private String[] textLines;

	private String storyText = "“轰隆隆~”，B-13仓库的位置升起一顶鲜艳的蘑菇云，又一次挽救联邦危机的K继续他那难得的假期，同时默默祈祷这次的假期可以超过3天，虽然他自己也知道不怎么可能";
	/**
	 * Estimated text height: characters per line are 210 / charWidth, e.g. 14 for a 15-pixel
	 * charWidth, giving length / 14 + 1 lines. This initializer reads storyText, so storyText must
	 * stay declared above it.
	 */
	public int totalHeight = (this.storyText.length() / (210 / UiUtil.charWidth) + 1)
			* UiUtil.lineHeight;

	public StoryScroll() {
		loadBackground();
		this.lineHeight = (UiUtil.lineHeight + 2);
		this.textLines = UiUtil.wrapText(this.storyText,
				UiUtil.font, 210);
	}

	public final void paint(Graphics graphics) {
		System.out.println("结束--1111111111111111---------------");

		graphics.drawImage(this.backgroundImage, 0, 0, 0);

		this.scrollOffset = this.scrollY;
		// Only the drawn offset is clamped at -totalHeight; scrollY itself keeps falling by one on
		// every paint.
		if (this.scrollOffset < -this.totalHeight) {
			this.scrollOffset = (-this.totalHeight);
		}

		UiUtil.drawLines(graphics, this.textLines, UiUtil.font, 15, 160,
				this.lineHeight, this.visibleHeight, this.scrollOffset, 65280);

		this.scrollY -= 1;
	}

	private void loadBackground() {
		try {
			this.backgroundImage = Image.createImage("/thing_Bg.png");
			return;
		} catch (IOException ex) {
			System.out.println(ex.getMessage() + " 异常");
		}
	}

	public final void release() {
		this.backgroundImage = null;
	}
}
