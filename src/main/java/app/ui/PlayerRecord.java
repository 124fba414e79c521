/*
 * One ranking entry: a name and a score, starting at score 0 with a fixed default name.
 */
package app.ui;

class PlayerRecord {
    
    int score = 0;//分数

    String name = "万能王";//姓名

    public PlayerRecord() {
    }
}
