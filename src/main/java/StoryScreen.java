/*
 * Shows the opening story scrolling up one pixel per paint inside a 140-pixel window. It draws the
 * text five times, in colours from dark to bright, so that lines fade as they leave the top. The
 * constructor estimates the text height and wraps the text at 210 pixels, after which only the
 * wrapped lines remain. The text stops moving once scrollY passes minus totalHeight, and both of
 * these values are public for the caller to read.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏开场文字剧情界面（类似电影那种从下往上滚的故事）
 */
public final class StoryScreen {

    // 每一层文字的滚动偏移，用来画多层叠加的拖影效果
    private int lineY0;
    private int lineY2;
    private int lineY4;
    private int lineY6;
    private int lineY8;

    // 文字整体往上滚动的偏移量
    public int scrollY = 130;

    // 行距
    private int lineStep;

    // 剧情文字可视区域高度
    private int visibleHeight = 140;

    // 已经自动换行好的剧情文本
    private String[] lines;

    // 剧情页背景图
    private Image background;

    // 开场剧情文本内容
    private String storyText;

    // 底部显示“跳过”的提示文字
    private String skipLabel;

    // 剧情文字估算的总高度
    public int totalHeight;

    public StoryScreen() {

        // 行距 = 字体行高 + 2
        this.lineStep = UiUtil.lineHeight + 2;

        this.storyText = "联邦历317年，辉耀联邦B-13军事管制仓库中突然生成了许多虫洞，所有高科技武器全部失灵，同事大量异形生命从虫洞入侵。联邦迅速封锁了仓库。同一时间，王牌特工K接到了联邦安全部长发布的一项特殊任务";

        // 跳过按钮默认文字
        this.skipLabel = "跳过";

        // Counts characters per 210-pixel line, plus one line: with charWidth 12 that is 17 per
        // line, so 102 characters give 7 lines times lineHeight. This must run before loadStory
        // clears storyText.
        this.totalHeight = (this.storyText.length() / (210 / UiUtil.charWidth) + 1) * UiUtil.lineHeight;

        this.loadStory();
    }

    public final void paint(Graphics g) {

        // 1. 画背景图
        g.drawImage(this.background, 0, 0, 0);

        // 2. 5 层不同颜色的文字，每层错开 2 像素，形成拖影效果
        this.lineY0 = this.scrollY + 0;
        // All copies land on the same pixels: the base y passed to drawLines goes 152 to 160 while
        // the offset goes +8 to +0, so line i sits at 160 + scrollY + i * lineStep in every layer.
        this.lineY2 = this.scrollY + 2;
        this.lineY4 = this.scrollY + 4;
        this.lineY6 = this.scrollY + 6;
        this.lineY8 = this.scrollY + 8;

        // 3. 滚到文字末尾后不再继续上移，停在最后的位置
        if (this.lineY0 < ((-this.totalHeight) + 0)) {
            // Clamping each layer at its own step keeps the five aligned, so the whole text halts
            // together while scrollY keeps falling.
            this.lineY0 = (-this.totalHeight) + 0;
        }
        if (this.lineY2 < ((-this.totalHeight) + 2)) {
            this.lineY2 = (-this.totalHeight) + 2;
        }
        if (this.lineY4 < ((-this.totalHeight) + 4)) {
            this.lineY4 = (-this.totalHeight) + 4;
        }
        if (this.lineY6 < ((-this.totalHeight) + 6)) {
            this.lineY6 = (-this.totalHeight) + 6;
        }
        if (this.lineY8 < ((-this.totalHeight) + 8)) {
            this.lineY8 = (-this.totalHeight) + 8;
        }

        // 4. 画这 5 层文字，颜色由暗到亮
        UiUtil.drawLines(g, this.lines, UiUtil.font, 15, 152, this.lineStep, this.visibleHeight, this.lineY8, 0x000D0D);
        // The layers differ only in their visibility windows: with o = scrollY + i * lineStep, a
        // line shows in layer k when o is in [-k, 140 - k). Bright is painted last, so a line
        // rising above y 160 turns darker every 2 pixels and vanishes at 152.
        UiUtil.drawLines(g, this.lines, UiUtil.font, 15, 154, this.lineStep, this.visibleHeight, this.lineY6, 0x1A3535);
        UiUtil.drawLines(g, this.lines, UiUtil.font, 15, 156, this.lineStep, this.visibleHeight, this.lineY4, 0x509386);
        UiUtil.drawLines(g, this.lines, UiUtil.font, 15, 158, this.lineStep, this.visibleHeight, this.lineY2, 0x6BC9AE);
        UiUtil.drawLines(g, this.lines, UiUtil.font, 15, 160, this.lineStep, this.visibleHeight, this.lineY0, 0x90F8E1);

        // 5. 剧情页默认是自动向上滚的，所以每帧都把 scrollY 减 1
        this.scrollY--;

        // 6. 画右下角的“跳过”提示
        g.setColor(0x00FF0000);

        g.drawString(this.skipLabel,
                240 - UiUtil.charWidth - UiUtil.charWidth,
                320 - UiUtil.lineHeight,
                0);

        // 恢复黑色画笔
        g.setColor(0);
    }

    // 加载剧情文字和背景
    private void loadStory() {
        try {
            // 背景图
            this.background = Image.createImage("/thing_Bg.png");
        } catch (IOException ex) {
            System.out.println(ex.getMessage() + " 异常");
        }

        // 按 210 像素的最大宽度自动换行
        this.lines = UiUtil.wrapText(this.storyText, UiUtil.font, 210);

        // 这里抹掉原始文本，只用拆分后的数组，节省内存
        this.storyText = null;
    }

    public final void release() {
        this.background = null;
        // After this, lines is null and paint cannot run.
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = null;
        }
        this.lines = null;
    }
}
