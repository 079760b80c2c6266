/*
 * Plays a short three-line exchange between two portraits tied to the current level. nextDialogue
 * picks the text from GameData.level and dialogueStep and sets which side is shown still, and
 * paint draws that frame and advances the animation. States 1 and 3 are still scenes that show the
 * text and turn GameCanvas input on. beginTransition turns them into the sliding states 2 and 4,
 * which run until frame 10 of paint and then call nextDialogue for the next line. Once the third
 * line sets confirmed, the next slide sets finished, which is public along with confirmed. Images
 * are loaded once in the constructor and dropped by releaseImages.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReportScene {
	private Image backgroundImage;
	// 对话框图片
	private Image wordPaneImage;
	// 将军和队员头像
	private Image icon1Image;
	/**
	 * icon1 rests at originX in state 1 and icon2 at iconX in state 3; each slides 100 pixels off
	 * or on during the transitions.
	 */
	private Image icon2Image;
	// 面板内随机闪动的图块
	private Image inPaneImage;
	// 面板框
	private Image panePaneImage;
	// 数字闪动
	private Image num1Image;
	/**
	 * The three number images are cycled by frame % 3, so a different one shows on each paint, in
	 * the order num1, num2, num3.
	 */
	private Image num2Image;
	private Image num3Image;
	// 对话文字偏移量
	private int textOffset = 0;
	// 脚本行高
	private int textLineHeight;
	// 对话可视高度
	private int textViewHeight = 280;

	// 当前页脚本句子
	private String[] textLines;

	/**
	 * Top-left of the portrait row; paneY is derived from originY in the next initializer, so
	 * moving originY moves the pane too (32 + 57 = 89).
	 */
	private int originX = 58, originY = 32;
	// 框y坐标
	private int paneY = originY + 57;
	// 对话框坐标
	private int wordPaneX = 28, wordPaneY = 170;
	// 界面帧计时--用于数字的闪烁
	private int frame;
	/**
	 * Index of the next line in the current level's exchange: steps 0 to 2 pick a line and
	 * advance, and step 3 is terminal and never advances.
	 */
	private byte dialogueStep;
	/**
	 * Drives the pane flicker: every slot gets a fresh column on every paint.
	 */
	private Random random = new Random();
	/* 界面状态：0无,1将军出场,2队员切换出场,3队员入场,4将军切换入场 */
	private byte state = 1;
	//当前报告完毕
	public byte confirmed = 0;

	//动画结束，进入下步
	public byte finished = 0;
	//跳过标签
	private String skipLabel = "跳过";

	/**
	 * nextDialogue runs here with dialogueStep 0, so for levels 1 to 16 the scene opens in state 3
	 * with the member's report; GameData.level and UiUtil's font must be set before construction.
	 */
	public ReportScene() {
		loadImages();
		nextDialogue();
	}

	

	/**
	 * Draws one frame and adds one to frame at the end, so paint is also the clock for the slides:
	 * states 2 and 4 run from frame 0 to 10, eleven calls, and nextDialogue is triggered from
	 * inside it.
	 */
	public final void paint(Graphics graphics) {
		// inPaneImage is a strip of six equal columns; a 120-pixel strip, for example, gives 20
		// per column, matching the 20-pixel slot spacing below.
		int slotWidth = inPaneImage.getWidth() / 6;
		int height = inPaneImage.getHeight();
		graphics.drawImage(backgroundImage, 0, 0, 0);
		int width = icon1Image.getWidth();
		// icon2 sits right of the number block: originX plus num1's width plus a 2-pixel gap, e.g.
		// 58 + 40 + 2 = 100 if num1 is 40 wide.
		int iconX = num1Image.getWidth() + originX + 2;
		switch (state) {
		case 1:
			GameCanvas.inputEnabled = true;
			graphics.drawImage(icon1Image, originX, originY, 0);
			if (frame % 3 == 0)
				graphics.drawImage(num1Image, originX + width, originY, 0);
			else if (frame % 3 == 1)
				graphics.drawImage(num2Image, originX + width, originY, 0);
			else if (frame % 3 == 2)
				graphics.drawImage(num3Image, originX + width, originY, 0);
			graphics.drawImage(panePaneImage, originX + 1, paneY, 0);
			for (int slot = 0; slot < 6; slot++) {
				// The unsigned shift clears the sign bit, so % 6 gives 0 to 5 and the source x is
				// always a whole column. Slots start at originX + 3 and are 20 apart, so slot 5
				// lands at 161.
				UiUtil.drawClippedImage(graphics, originX + 3 + slot * 20,
						paneY + 2, slotWidth, height, inPaneImage,
						(random.nextInt() >>> 1) % 6 * slotWidth, 0);
			}

			graphics.drawImage(wordPaneImage, wordPaneX, wordPaneY, 0);
			// textOffset stays 0, so the wrapped lines are never scrolled, starting 10 pixels
			// inside the word pane.
			UiUtil.drawLines(graphics, textLines, UiUtil.font,
					wordPaneX + 10, wordPaneY + 10, textLineHeight,
					textViewHeight, textOffset, 9500897);
			break;
		case 2:
			// Input is off for the whole slide; beginTransition itself ignores calls in this
			// state.
			GameCanvas.inputEnabled = false;
			graphics.drawImage(panePaneImage, originX + 1, paneY, 0);
			// The number block moves from originX + width back to originX in steps of width / 10;
			// for example, width 40 gives 4 pixels a frame and reaches originX at frame 10, where
			// state 3 draws it.
			if (frame % 3 == 0)
				graphics.drawImage(num1Image, originX + width - frame
						* (width / 10), originY, 0);
			else if (frame % 3 == 1)
				graphics.drawImage(num2Image, originX + width - frame
						* (width / 10), originY, 0);
			else if (frame % 3 == 2)
				graphics.drawImage(num3Image, originX + width - frame
						* (width / 10), originY, 0);
			graphics.drawImage(panePaneImage, originX + 1, paneY, 0);
			graphics.drawImage(wordPaneImage, wordPaneX, wordPaneY, 0);
			// icon1 leaves at 10 pixels per frame toward originX - 100 while icon2 enters from
			// iconX + 100 to iconX; neither is drawn after frame 10.
			if (frame <= 10) {
				graphics.drawImage(icon1Image, originX - frame * 10, originY, 0);
				graphics.drawImage(icon2Image, iconX + (10 - frame) * 10,
						originY, 0);
			}
			// nextDialogue sets the new state and frame 0, and the frame++ below makes the first
			// still frame number 1.
			if (frame == 10) {
				graphics.drawImage(icon2Image, iconX, originY, 0);
				nextDialogue();
			}
			break;
		case 3:
			GameCanvas.inputEnabled = true;
			graphics.drawImage(icon2Image, iconX, originY, 0);
			if (frame % 3 == 0)
				graphics.drawImage(num1Image, originX, originY, 0);
			else if (frame % 3 == 1)
				graphics.drawImage(num2Image, originX, originY, 0);
			else if (frame % 3 == 2)
				graphics.drawImage(num3Image, originX, originY, 0);
			graphics.drawImage(panePaneImage, originX + 1, paneY, 0);
			for (int slot = 0; slot < 6; slot++) {
				UiUtil.drawClippedImage(graphics, originX + 3 + slot * 20,
						paneY + 2, slotWidth, height, inPaneImage,
						(random.nextInt() >>> 1) % 6 * slotWidth, 0);
			}

			graphics.drawImage(wordPaneImage, wordPaneX, wordPaneY, 0);
			UiUtil.drawLines(graphics, textLines, UiUtil.font,
					wordPaneX + 10, wordPaneY + 10, textLineHeight,
					textViewHeight, textOffset, 9500897);
			break;
		case 4:
			GameCanvas.inputEnabled = false;
			graphics.drawImage(panePaneImage, originX + 1, paneY, 0);
			// Mirror of state 2: the number block moves right from originX to originX + width,
			// icon1 returns from 100 pixels left and icon2 leaves 100 pixels to the right.
			if (frame % 3 == 0)
				graphics.drawImage(num1Image, originX + frame
						* (width / 10), originY, 0);
			else if (frame % 3 == 1)
				graphics.drawImage(num2Image, originX + frame
						* (width / 10), originY, 0);
			else if (frame % 3 == 2)
				graphics.drawImage(num3Image, originX + frame
						* (width / 10), originY, 0);
			graphics.drawImage(wordPaneImage, wordPaneX, wordPaneY, 0);
			if (frame <= 10) {
				graphics.drawImage(icon1Image, originX - (10 - frame) * 10,
						originY, 0);
				graphics.drawImage(icon2Image, iconX + frame * 10, originY, 0);
			}
			// At frame 10 nextDialogue switches to state 1 for the general's reply.
			if (frame == 10) {
				graphics.drawImage(icon1Image, originX, originY, 0);
				nextDialogue();
			}
			break;
		}
		// A still state keeps its line on screen, so finished waits for the next slide. Example:
		// step 2 sets state 3 and confirmed at frame 10 of state 2, which this check skips; the
		// following beginTransition to state 4 then sets finished on its first paint.
		if (confirmed != 0 && state!=1 && state!=3) {
			finished = 1;
		}
		this.frame++;

		graphics.setColor(0xff0000);
		graphics.setFont(UiUtil.font);
		// Places the two-character label at the bottom-right of a 240 by 320 area: two character
		// widths from the right edge, one line height from the bottom.
		graphics.drawString(skipLabel, 240 - UiUtil.charWidth - UiUtil.charWidth, 320 - UiUtil.lineHeight,
				0);
		// Black is restored so later drawing on the same Graphics does not inherit the red.
		graphics.setColor(0x000000);
	}

	/**
	 * Resets the frame counter, loads the next line for the current level, advances dialogueStep
	 * and picks which still state follows; its only callers are the constructor and frame 10 of
	 * each slide.
	 */
	private void nextDialogue() {
		//初始化帧计时
		this.frame = 0;
		String str = "";
		// level is 1-based; values outside 1 to 16 match no case and leave the text empty.
		switch (GameData.level - 1) {
		// Every level runs the same four steps: step 0 is the member's report (state 3), step 1
		// the general's order (state 1), step 2 the acknowledgement (state 3, with confirmed set),
		// and step 3 sets finished, leaves str empty and does not advance.
		case 0:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，已经顺利到达指定地点，请指示";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "清理仓库中所有生命体，同时，你只能使用原始TNT炸药";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				dialogueStep++;

				confirmed = 1;
				break;
			case 3:
				// Step 3 is reached only if a slide runs to frame 10 after confirmed; paint sets
				// finished earlier, on the first sliding frame.
				finished = 1;
				break;
			}
			break;
		case 1:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-I清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;

				confirmed = 1;
				dialogueStep++;
				
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 2:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-II清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 3:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-III清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 4:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-IV清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 5:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-V清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 6:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-VI清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 7:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-VII清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 8:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-VIII清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 9:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-IX清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 10:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-X清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 11:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-XI清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 12:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-XII清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "好，继续清理下一个地点";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 13:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，仓库B-13-XIII清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "所有仓库都已经清理了，接下来的目标：主控室~";
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 14:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，主控室清理完毕";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "最后一个存在生命反应的地点；武器庫，当心，K";
				
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "是，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		case 15:
			switch (dialogueStep) {
			case 0:
				str = "报告长官，武器庫清理完毕，同时发现大量高能武器";
				state = 3;
				dialogueStep++;
				break;
			case 1:
				str = "放置所有携带的炸药，并尽快撤离";
				
				state = 1;
				dialogueStep++;
				break;
			case 2:
				str = "遵命，长官！";
				state = 3;
				
				confirmed = 1;
				dialogueStep++;
				break;
			case 3:
				finished = 1;
				break;
			}
			break;
		}

		// The wrap width leaves a 10-pixel margin inside the word pane on both sides of a
		// 240-pixel screen: 240 - (28 + 10) * 2 = 164. An empty str from step 3 or an unmatched
		// level is wrapped the same way.
		textLines = UiUtil.wrapText(str, UiUtil.font, 240 -
				(wordPaneX + 10) * 2);
		textLineHeight = UiUtil.lineHeight;
	}

	/**
	 * Starts a slide only from a still state, with frame reset so the slide runs its full eleven
	 * paints; in states 2 and 4 it returns at once, so repeated calls cannot restart a slide.
	 */
	public final void beginTransition()  {
        switch(state) {
        case 1:
        	state = 2;
            frame = 0;
            break;
        case 3:
        	state = 4;
            frame = 0;
            break;
        default:
            return;
        }
    }
	
	/**
	 * Sets finished without touching state or dialogueStep, so the scene reports done however far
	 * the exchange got.
	 */
	public final void markFinished() {
		finished = 1;
	}
	
	/**
	 * Loads the nine images in order. An IOException is only printed, leaving that image and every
	 * later one null, yet paint draws all of them without checks.
	 */
	private void loadImages()  {
		try {
			this.backgroundImage = Image.createImage("/thing_Bg.png");
			this.wordPaneImage = Image.createImage("/thing_WordPane.png");
			this.icon1Image = Image.createImage("/thing_Icon1.png");
			this.icon2Image = Image.createImage("/Thing_Icon2.png");
			this.inPaneImage = Image.createImage("/thing_InPane.png");
			this.panePaneImage = Image.createImage("/thing_PanePane.png");
			this.num1Image = Image.createImage("/thing_num1.png");
			this.num2Image = Image.createImage("/thing_num2.png");
			this.num3Image = Image.createImage("/thing_num3.png");
			return;
		} catch (IOException ex) {
			System.out.println(ex.getMessage() + " 异常");
		}

	}

	/**
	 * Drops every image reference and asks for a collection; paint must not run afterwards, since
	 * loadImages is called only from the constructor.
	 */
	public final void releaseImages() {
		this.backgroundImage = null;
		this.icon1Image = null;
		this.icon2Image = null;
		this.inPaneImage = null;
		this.num1Image = null;
		this.num2Image = null;
		this.num3Image = null;
		this.panePaneImage = null;
		this.wordPaneImage = null;
		System.gc();
	}
}
