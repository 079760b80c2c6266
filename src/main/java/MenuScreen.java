import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Seven-item menu with a sliding entry animation and a 10-frame animated change of selected row;
 * input stays off during both.
 */
public final class MenuScreen {
    public int selectedIndex;
    
    private Image menuBg;// 整个菜单背景图
    
    private Image selectionImage;// 选中条纹理图（竖向排列 7 行）
    private Image titleImage;// 菜单标题图片
    private Image arrowImage;
    private int idleFrames;   // 按键后的过渡帧计数，超过 10 帧才允许输入
    /**
     * Row drawn as the previous focus during a change. The start value 20 is outside the 7 rows,
     * but it is only used after a key press has set it.
     */
    private byte previousIndex;  // 过渡阶段画出的上一个焦点行
    public static byte frameDelay = 75;  // 75 - 稳定显示，33 - 切换过渡中
    // 菜单项数，上下切换时回绕用
    private byte itemCount;
    private int slideIn;     // 整屏进入动画计数（0~32）


    public MenuScreen() {
        this.idleFrames = 0;
        this.previousIndex = 20;
        this.itemCount = 7;        // 菜单一共 7 行
        this.slideIn = 0;            // 从 0 开始，到 32 才完整显示

        this.loadImages();
        
        this.selectedIndex = 0;
        
    }

    private void loadImages() {
        try {
            this.menuBg = Image.createImage("/menuBg.png");
            this.selectionImage = Image.createImage("/menuSel.png");
            this.arrowImage = Image.createImage("/m_RightWord.png");
            this.titleImage = Image.createImage("/menu_Word.png");
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    public final void release() {
        this.menuBg = null;
        this.selectionImage = null;
        this.arrowImage = null;
        this.titleImage = null;
    }

    /**
     * 主绘制逻辑
     * 分三个阶段：
     * 1. 进入动画：背景分 12 列逐渐展开。
     * 2. 过渡：按键后的 10 帧内禁止输入，新旧焦点行横向移动。
     * 3. 完全显示：允许输入，只画当前焦点行。
     */
    public final void paint(Graphics g) {
        // 条纹菜单每一行的宽、单行高
        int width = this.selectionImage.getWidth();
        // selectionImage stacks one strip per item vertically, so its height must be divisible by
        // itemCount.
        int rowHeight = this.selectionImage.getHeight() / this.itemCount;

        // 标题图片宽：用于居中
        int titleWidth = this.titleImage.getWidth();

        // 1. 整屏进入动画
        if (this.slideIn < 32) {
            //禁止交互
            GameCanvas.inputEnabled = false;
            // 背景分成 12 列，每列 20 像素，各列宽度随 slideIn 增大
            for (int i = 0; i < 12; ++i) {
                // Column i starts to show once slideIn passes i and grows a pixel a frame, so the
                // last column reaches only 20 wide at 31. The full background drawn at slideIn 32
                // covers the rest.
                UiUtil.drawClippedImage(g,
                        i * 20, // 屏幕 x
                        0, // 屏幕 y
                        this.slideIn - i, // 宽度：随着 slideIn 逐渐变宽
                        320, // 高度
                        this.menuBg, // 背景图
                        i * 20, // 背景图内部 x 偏移（同屏幕 x）
                        0); // 背景图内部 y 偏移

            }
            // Returns before the rest of the menu is drawn, so the first 32 frames show only the
            // background.
            this.slideIn++;
            return;
        }

        // 2. 进入动画已经完成
        this.slideIn = 32;

        // 画完整背景
        g.drawImage(this.menuBg, 0, 0, 0);

        // 绘制菜单条纹图，底部对齐屏幕
        g.drawImage(this.selectionImage, 215, 320 - rowHeight * this.itemCount, 0);

        // 标题图：水平居中
        g.drawImage(this.titleImage, (240 - titleWidth) >> 1, 15, 0);

        // 按键后计帧，超过 10 帧才结束过渡
        this.idleFrames++;
        if (this.idleFrames > 10) {
            // 稳定态：按 selectedIndex 画当前焦点行
            if (frameDelay != 75) {
                frameDelay = 75;
            }
            //允许用户输入
            GameCanvas.inputEnabled = true;
            // 画当前选中行
            UiUtil.drawClippedImage(g,
                    240 - width,  // 屏幕 x：最右对齐
                    320 - rowHeight * this.itemCount + this.selectedIndex * rowHeight, //屏幕 y：当前焦点那行
                    width, rowHeight, // 矩形总宽高
                    this.selectionImage, // 条纹图
                    0, rowHeight * this.selectedIndex); // 取得条纹图中哪一种状态
        } else {
            // 切换中：禁止输入
            GameCanvas.inputEnabled = false;
            if (frameDelay != 33) {
                frameDelay = 33;
            }


            // 画出“旧的焦点行”，随 idleFrames 横向移动
            UiUtil.drawClippedImage(g,
                    240 - width - ((240 - width - 215) / 10) * this.idleFrames,   // 当前 X：随着 idleFrames 移动
                    320 - rowHeight * this.itemCount + this.previousIndex * rowHeight,   // y：旧焦点所在行
                    width, rowHeight,
                    this.selectionImage, 0, rowHeight * this.previousIndex);

            // 同时画“新的焦点行”，向相反方向移动
            UiUtil.drawClippedImage(g,
                    215 + ((240 - width - 215) / 10) * this.idleFrames,     // X 从 215 开始移动
                    320 - rowHeight * this.itemCount + this.selectedIndex * rowHeight,
                    width, rowHeight,
                    this.selectionImage, 0, rowHeight * this.selectedIndex);
        }

        // 左下角提示图，y=300，距离屏幕底部 20
        UiUtil.drawClippedImage(g, 0, 300, 35, 20, this.arrowImage, 0, 0);
    }

    /**
     * 按键改变菜单焦点
     */
    public final void handleKey(int keyCode) {
        // 重新开始过渡计帧，过渡期间禁止输入
        this.idleFrames = 0;
        // Resets idleFrames and disables input together, so keys are ignored until the change
        // animation ends.
        GameCanvas.inputEnabled = false;
        switch (keyCode) {
            case 6:
                // 向上移动
                --this.selectedIndex;
                // Wraps from the top row to the last one; previousIndex then becomes the row just
                // below, which is the one focus left.
                if (this.selectedIndex < 0) this.selectedIndex = this.itemCount - 1;
                // 记住“之前的焦点”，作为过渡动画的旧行
                this.previousIndex = (byte) this.selectedIndex;
                this.previousIndex++;
                if (this.previousIndex > this.itemCount - 1) {
                    // 回绕到第一行
                    this.previousIndex = 0;
                }
                return;
            case 7:
                // 向下移动
                ++this.selectedIndex;
                if (this.selectedIndex > this.itemCount - 1) {
                    this.selectedIndex = 0;
                }
                this.previousIndex = (byte) this.selectedIndex;
                --this.previousIndex;
                if (this.previousIndex < 0) {
                    this.previousIndex = (byte) (this.itemCount - 1);
                }
            // case 7 falls through into an empty default, so leaving out the return there changes
            // nothing.
            default:
        }
    }
}
