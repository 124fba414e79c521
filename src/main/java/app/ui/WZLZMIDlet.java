/*
 * Main MIDlet. It shows the game canvas at start, and editName switches to a name text box for a
 * ranking slot. Confirming the box stores the name in that slot, saves every score through
 * ScoreStore, and returns to the canvas showing the ranking. destroyApp clears the display and
 * stops the game, and exit runs it before notifyDestroyed.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

//这是主类

public class WZLZMIDlet extends BaseMidlet implements CommandListener {

    /*
     * 确定按钮
     */
    private static final Command okCommand = new Command("确定", Command.BACK,
            1);

    /*
     * 屏幕显示
     */
    Display display = Display.getDisplay(this);

    /*
     * 游戏画布
     */
    private BallGameCanvas gameScreen = new BallGameCanvas(this);
    
    /*
     * 获取光标
     */
    private int selectedIndex;
    /*
     * 记录玩家姓名
     */
    TextBox nameBox = new TextBox("请输入您的名字:", "", 10, TextField.ANY);

    public WZLZMIDlet() {
        super();
        // okCommand is the only command registered, so commandAction only has to handle that one.
        nameBox.addCommand(okCommand);
        //为输入框设置命令监听器
        nameBox.setCommandListener(this);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        gameScreen.stopGame();
    }

    /**
     * Records which ranking slot the entered name belongs to; commandAction reads it after the
     * user confirms.
     */
    void editName(int index) {
        display.setCurrent(nameBox);
        selectedIndex = index;
    }

    void exit() {
        /*
         * Clean up.
         */
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            String name = nameBox.getString();
            System.out.println(name);
            gameScreen.scores[selectedIndex].name = name;
            System.out.println(selectedIndex);
            // Each confirmation rewrites the whole stored ranking from gameScreen.scores, not just
            // the edited entry.
            new ScoreStore().save(gameScreen.scores);
            display.setCurrent(gameScreen);
            gameScreen.resetGame();
            gameScreen.openRanking();
        }
    }

    /*
     * 设置当前显示内容
     */
    void show(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }
}
