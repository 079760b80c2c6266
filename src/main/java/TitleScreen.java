/*
 * Draws the sound-choice title screen. The background image is split into halves pinned to the
 * left and right edges of a black 240x320 screen, with a word image centered a little above the
 * middle. Each paint also enables GameCanvas key input.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen {
    private Image wordImage;
    private Image bgImage;

    public TitleScreen() {
        loadImages();
    }

    public final void paintScreen(Graphics g) {
		// Input is switched on when the title first paints, so key presses before that are
		// ignored.
		GameCanvas.inputEnabled = true;
        int halfW = bgImage.getWidth() >> 1;
        int bgH = bgImage.getHeight();
        int textW = wordImage.getWidth();
        int textH = wordImage.getHeight();
        int midX = (240 - textW) / 2;
        // Shift binds looser than minus, so this is (320 - textH) / 2. A 40-pixel-tall image gives
        // 140, drawn at y 120.
        int textY = 320 - textH >> 1;
        // Clears to black. The next two calls place the image's left half at x 0 and its right
        // half (source x halfW) at the right edge, both aligned to the bottom.
        UiUtil.fillColorRect(g, 0x000000, 0, 0, 240, 320);
        //左边背景图
        UiUtil.drawClippedImage(g, 0, 320 - bgH, halfW, bgH, bgImage, 0, 0);
        //右边背景图
        UiUtil.drawClippedImage(g, 240 - halfW, 320 - bgH, halfW, bgH, bgImage, halfW, 0);
        g.drawImage(wordImage, midX, textY - 20, 0);
    }

    private void loadImages() {
        try {
            wordImage = Image.createImage("/set_Word.png");
            bgImage = Image.createImage("/muise_Cg.png");
        } catch (IOException ioe) {
            System.out.println(ioe.getMessage() + " 异常");
        }
    }

    public final void releaseImages() {
        wordImage = null;
        bgImage = null;
    }
}
