import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared font metrics, held-direction flags and drawing helpers; every coordinate assumes a 240x320
 * screen.
 */
public final class UiUtil {

	public static Font font;
	public static int charWidth;
	public static int lineHeight;

	public static boolean upHeld;
	public static boolean downHeld;
	public static boolean leftHeld;

	public static boolean rightHeld;

	static {
		font = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// charWidth is the width of one wide glyph.
		charWidth = font.charWidth('字');
		lineHeight = font.getHeight();
	}

	/**
	 * 屏幕中部的黑底白边提示框，文字水平居中
	 */
	public static final void drawLabelBox(Graphics g, int boxHeight, String text, Font f, int color) {
		int arrowSize = 8;
		int boxWidth = 230;

		// The box is centred vertically about y=160. For example, boxHeight 40 puts the top at
		// 140. The box always starts at x=5 and is 230 wide.
		int boxY = 160 - (boxHeight >> 1);

		if (f == null) {
			return;
		}

		drawFrame(g, 5, boxY, boxWidth, boxHeight, arrowSize, arrowSize);

		// Vertical text position inside the box; 125 below is near the box's horizontal centre, 5
		// + 230/2 = 120.
		int textY = boxY + ((boxHeight - f.getHeight()) >> 1);

		int textWidth = f.stringWidth(text);
		int centerX = 125 - (textWidth >> 1);

		g.setColor(color);

		g.setFont(f);

		g.drawString(text, centerX, textY, 0);
	}

	/**
	 * 画带边框的黑底白线框（用于各种提示框 / 对话框）
	 *
	 * @param g      Graphics
	 * @param x      左上角 X
	 * @param y      左上角 Y
	 * @param width  外框宽度
	 * @param height 外框高度
	 * @param arcW   圆角宽
	 * @param arcH   圆角高
	 */
	private static void drawFrame(Graphics g, int x, int y,
			int width, int height, int arcW, int arcH) {
		// 黑色填满整个矩形
		g.setColor(0X0000000);
		g.fillRect(x, y, width, height);

		// 白色描边
		g.setColor(0X00FFFFFF);
		g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, arcW, arcH);
	}

	/**
	 * 剪切矩形区域并绘制图片
	 */
	public static final void drawClippedImage(Graphics g, int clipX, int clipY,
			int clipWidth, int clipHeight, Image img, int imgX, int imgY) {
		// The image is shifted so that (imgX, imgY) of the image lands at the clip origin, and the
		// clip is then reset to the full screen.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.drawImage(img, clipX - imgX, clipY - imgY, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 描画一组文本行，自动跳过不在可视区域的行
	 *
	 * @param g         Graphics
	 * @param lines     要绘制的文本行数组
	 * @param font      字体
	 * @param x         文本左上角 X
	 * @param y         文本顶端 Y
	 * @param lineGap   行间距（已含行高）
	 * @param visibleHeight 可视区域高度
	 * @param scrollOffset  滚动偏移量
	 * @param color     颜色
	 */
	public static final void drawLines(Graphics g, String[] lines, Font font, int x, int y,
	 int lineGap, int visibleHeight, int scrollOffset, int color) {
		g.setColor(color);
		// 设置字体
		g.setFont(font);
		for (int i = 0; i < lines.length; i++) {
			// A line is drawn only when its offset from y, i * lineGap + scrollOffset, falls within
			// [0, visibleHeight).
			if (y + i * lineGap + scrollOffset < y + visibleHeight && y + i * lineGap + scrollOffset >= y) {
				g.drawString(lines[i], x, y + i * lineGap + scrollOffset, 0);
			}
		}
	}

	/**
	 * 通用自动换行方法
	 *
	 * @param text  原始字符串
	 * @param font  字体
	 * @param width 每行最大像素宽度
	 * @return 行数组，每个元素一行
	 */
	public static final String[] wrapText(String text, Font font, int width) {
		if (text == null) {
			return null;
		}

		// Forces at least one wide glyph per line, so a too-narrow width cannot produce endless
		// empty lines.
		if (width < font.charWidth('杨')) {
			width = font.charWidth('杨');
		}

		int charIndex = 0;
		Vector lineVector = new Vector();
		int pixelWidth = 0;

		// charIndex points into what is left of text, and pixelWidth is the width of the text before
		// it. Each finished line is cut off the front of text, so the index restarts at 0.
		while (text.length() > charIndex) {
			char ch = text.charAt(charIndex);
			switch (ch) {
				case '\n':
					lineVector.addElement(text.substring(0, charIndex));
					text = text.substring(charIndex + 1);
					charIndex = 0;
					pixelWidth = 0;
					break;
				// The tab is replaced in place and the loop does not advance, so the next pass
				// measures the first of the inserted spaces.
				case '\t': // TAB 展开成 8 个空格
					StringBuffer sb = new StringBuffer(text);
					sb.deleteCharAt(charIndex);
					sb.insert(charIndex, "        ");
					text = sb.toString();
					break;
				default:
					// When the next character would overflow, the line breaks before it and that
					// character starts the next line. A single character wider than width would
					// loop forever, but the clamp above prevents this for normal glyphs.
					if (pixelWidth + font.charWidth(ch) > width) {
						lineVector.addElement(text.substring(0, charIndex));
						text = text.substring(charIndex);
						charIndex = 0;
						pixelWidth = 0;
					} else {
						pixelWidth += font.charWidth(ch);
						charIndex += 1;
					}
					break;
			}
		}
		// 最后剩余的那一截
		lineVector.addElement(text);
		String[] arr = new String[lineVector.size()];
		lineVector.copyInto(arr);
		return arr;
	}

	/**
	 * 在指定位置绘制数字
	 *
	 * @param g      Graphics
	 * @param img    数字图集（10 个数字依次排好）
	 * @param number 要画的整数
	 * @param x      起始 X
	 * @param y      起始 Y
	 * @param width  单个数字宽度
	 * @param height 单个数字高度
	 * @param align  图集顺序：1 表示按 1~9、0 排列，其他值表示按 0~9 排列
	 * @param rightToLeft true 时从个位开始向左绘制，false 时从最高位开始向右绘制
	 */
	public static final void drawNumber(Graphics g, Image img, int number, int x,
										int y, int width, int height, int align, boolean rightToLeft) {
		// 特殊处理 0
		if (number == 0) {
			g.setClip(x, y, width, height);
			// With align 1 the strip reads 1 to 9 then 0, so zero is the tenth cell at offset
			// 9*width.
			int drawX = align == 1 ? x - 9 * width : x;
			g.drawImage(img, drawX, y, 0);
			g.setClip(0, 0, 240, 320);
			return;
		}

		int digitCount = 0;
		int divisor = 1;

		// 计算数字长度
		while ((number / divisor) > 0) {
			divisor *= 10;
			digitCount++;
		}

		int[] digits = new int[digitCount];
		divisor = 1;
		int index = 0;

		// 分解出每一位（从个位开始）
		while ((number / divisor) > 0) {
			digits[index] = (number / divisor) % 10;
			divisor *= 10;
			index++;
		}

		if (rightToLeft) {
			// 从右往左绘制，先画个位
			for (int i = 0; i < digitCount; i++) {
				g.setClip(x, y, width, height);
				// Shifts the strip left so the digit's cell sits in the clip. For example, with
				// align 1, digit 3 uses offset 2*width; otherwise it uses 3*width.
				int drawX = digits[i] == 0 ? (align == 1 ? x - (9 * width) : x)
						: (align == 1 ? x - (digits[i] - 1) * width : x - digits[i] * width);
				g.drawImage(img, drawX, y, 0);
				x -= width;
			}
		} else {
			// 从左往右绘制，先画最高位
			for (int i = digitCount - 1; i >= 0; i--) {
				g.setClip(x, y, width, height);
				int drawX = digits[i] == 0 ? (align == 1 ? x - (9 * width) : x)
						: (align == 1 ? x - (digits[i] - 1) * width : x - digits[i] * width);
				g.drawImage(img, drawX, y, 0);
				x += width;
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 填充实心矩形的小工具
	 */
	public static void fillColorRect(Graphics g, int color, int x, int y, int w,
			   int h) {
		g.setColor(color);

		g.fillRect(x, y, w, h);
	}
}
