/*
 * Scrolls a block of wrapped credit text upward over a background image, then starts it again from
 * below once the last line has left the top. The canvas calls paintCredits on each repaint and
 * handleKey for up (6) and down (7) actions. The constructor loads the images and wraps the text,
 * so both are ready before the first paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen {
    private Image bgImage;
    private String[] lines;
    private int scrollY = 80;
    private int lineHeight;
    private int viewHeight = 280;
    private Image rightWord;
    private int frame;

    public CreditsScreen() {
        // Two extra pixels of spacing are added to UiUtil's line height.
        lineHeight = UiUtil.lineHeight + 2;
        loadResources();
    }

    public final void paintCredits(Graphics g) {
        g.drawImage(bgImage, 0, 0, 0);
        UiUtil.drawLines(g, lines, UiUtil.font, 40, 0, lineHeight, viewHeight, scrollY, 0xFFFFFF);
		UiUtil.drawClippedImage(g, 205, 300, 35, 20, rightWord, 0, 20);
        // Each paint moves the text up one pixel. With lineHeight 14 and 10 lines, scrollY goes
        // back to 320 once it drops below -140.
        scrollY--;
        if (scrollY < -(lineHeight * lines.length)) {
            scrollY = 320;
        }
        if (++frame > 10000) {
            frame = 1;
        }
    }

    public final void handleKey(int key) {
        switch (key) {
            case 6:
                // Action 6 moves the text up 2 more pixels and wraps the same way. Action 7 pushes
                // it down 5 pixels, with no lower limit.
                scrollY -= 2;
                if (scrollY < -(lineHeight * lines.length)) {
                    scrollY = 320;
                }
                break;
            case 7:
                scrollY += 5;
                break;
        }
    }

    private void loadResources() {
        try {
            bgImage = Image.createImage("/thing_Bg.png");
            rightWord = Image.createImage("/m_RightWord.png");
        } catch (Exception e) {
            System.out.println(e.getMessage() + " 异常");
        }
        // Wrapped to 200 pixels wide; viewHeight is the height drawLines shows.
        lines = UiUtil.wrapText("\n示例游戏" +
                "\n客服电话：0000-00000000" +
                "\n客服邮箱：support@company.example", UiUtil.font, 200);
    }

    public final void releaseResources() {
        bgImage = null;
    }
}
