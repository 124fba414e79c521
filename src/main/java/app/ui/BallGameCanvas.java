/*
 * Runs a nine-by-nine ball game on a full-screen canvas: a background thread ticks about every 30
 * ms, plays a two-logo intro, then drives timed ball drops through updateGame and repaints. Key
 * presses move a cursor, select a ball and move it to an empty cell reached by flood fill over
 * empty cells; after each move or drop, findAndClearLines checks the row, column and both
 * diagonals through the changed cell and clears runs of five or more, starting a flash. The
 * thread, the key handler and paint share boardCells, pendingBalls, inputEnabled and the flash
 * counters, and paint itself advances the blink and flash timers. A drop that leaves no empty cell
 * hands the score to recordScore and the five-entry table.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so showNotify can hand the canvas to a Thread whose run loop is the game
 * clock.
 */
class BallGameCanvas extends FullCanvas implements Runnable {
    /**
     * 0 while the logo intro plays and frames are counted; drawLogo sets 1 after the second logo,
     * and from then on keys are handled and the game screen is drawn.
     */
    private int gameState = 0;
	/**
	 * Advanced by run only while gameState is 0; with the 30 ms sleep, each logo stays for 50
	 * ticks, about a second and a half plus update and paint time.
	 */
	private int frameCounter = 0;
	/**
	 * Loaded on first use by drawLogo; the first logo reference is dropped once the second one
	 * shows.
	 */
	Image logoMonternet, logoBbx;
	/**
	 * The five help strings are shown one per page, selected by helpPage 0 to 4 in paint.
	 */
	String ruleText = "万能球是一款有趣的益智类游戏。" + "[游戏规则]当五个或五个以上的同色珠珠连成一线" ;
	String ruleDetailText = "即可消除并得分。"+"其中红心为万能珠，可以穿越和当成任意色珠珠使用."+ "[按键信息]";
	String keyInfoText = "确定与选择：5键|左键|确认键；右键：返回与弹出；方向键与2|8|4|6键：" ;
	String contactText = "上|下|左|右.[客服信息]示例软件公司,电话0000-00000000,E-mail:";		
	String emailText = "support@mail.example。";
	
	
    private Menu menu;
    private final WZLZMIDlet midlet;
    /**
     * The run loop keeps going only while this field still refers to the running thread, so
     * setting it to null ends the loop after the current tick.
     */
    private volatile Thread gameThread = null;
    private Image backImage = null;
    /**
     * Indexed by cell value 0 to 7, loaded from files numbered 1 to 8; empty cells hold -1 and are
     * never used as an index.
     */
    private Image[] ballImages = new Image[] { null, null, null, null, null, null, null, null };
    private Image[] smallBallImages = new Image[] { null, null, null, null, null, null, null, null };
    private Image cursorImage = null;
    private Image leftImage = null;
    private Image rightImage = null;
    /**
     * Colours for the next batch of drops: spawnBall reads entry totalBalls - pendingBalls, so a
     * batch of n balls uses entries 0 to n-1, and paint previews the first three.
     */
    private int[] nextBallTypes = new int[] { 0, 1, 2, 3, 4 };
    private int screenWidth;
    private int screenHeight;
 
    /**
     * Top-left corner of the board image, centred on the screen by loadImages; the game screen
     * must not be painted before that has run.
     */
    private int boardX;       
    private int boardY;
    private int boardWidth;
    private int boardHeight;
    private int spareA;       
    private int spareB;
    private int spareC;
    private int spareD;
    /**
     * Pixel offsets measured from boardX and boardY into the board image, fixed in the
     * constructor.
     */
    private final int boardCellOffsetX;   
    private final int boardTopOffset;     
    private final int nextBallOffsetX;    
    private final int nextBallOffsetY;
    private final int scoreOffsetX;         
    private final int scoreOffsetY;
    private final int targetOffsetX;          
    private final int targetOffsetY;    
    private final int progressBarX;       
    private final int progressBarY;
    private final int progressBarWidth;   
    private final int progressBarHeight;
    private final int progressMaxWidth; 
    private final int barThickness;       
    private final int targetBarX;         
    private final int targetBarY;       
    private Font font;
    /**
     * Width and height of one board cell in pixels.
     */
    private final int cellSize;          
    /**
     * 81 cells stored row-major at row * 9 + col; -1 is empty, other values index ballImages, and
     * 7 is the ball that matches any colour.
     */
    private int[] boardCells;           
    /**
     * Holds col,row pairs of empty cells, hence 162 entries for 81 cells.
     */
    private int[] emptyCellList;          
    /**
     * Flood-fill marks per cell, -1 for not reached; hasPathToCursor clears all 81 before each
     * search.
     */
    private int[] reachDistance;           
    /**
     * Cell indexes of the run being built along one line; nine entries cover the longest possible
     * line.
     */
    private int[] rowRun;  
    private int[] columnRun;               
    private int[] diagonalRunDown;        
    private int[] diagonalRunUp;           
    private int prevCursorX;              
    private int prevCursorY;
    private int prevSelectX;
    private int prevSelectY;
    private final int maxMoves;       
    /**
     * Shortest run that clears and scores.
     */
    private final int minLineLength;   
    private int animStep;
    /**
     * Advanced by paint: values 0 to 10 hide the selected ball and 11 to 15 draw it, then it wraps
     * to 0.
     */
    private int selectBlinkTimer;     
    private int score;             
    /**
     * Top score of the table, loaded in resetGame; paint compares the score against it for the two
     * progress bars.
     */
    private int targetScore;    
    private boolean hintVisible;          
    private boolean soundOn;
    private boolean showScorePanel;    
    private boolean showRankingPanel;  
    private boolean showHelpPanel;      
    /**
     * Set when a dropped ball completes a line, cleared before each drop.
     */
    private boolean lineRemoved;          
   
    /**
     * Cursor and selection coordinates, each kept within 0 to 8 and starting at the centre cell.
     */
    private int cursorCol = 4;          
    private int cursorRow = 4;            
    private int selectedCol = 4;        
    private int selectedRow = 4;          
    private boolean ballSelected = false; 
    /**
     * Final fields with constant initialisers are constant variables, which is what lets
     * keyPressed use them as case labels.
     */
    private final int keyCodeUp = -1;
    private final int keyCodeDown = -2;
    private final int keyCodeLeft = -3;
    private final int keyCodeRight = -4;
    private final int keyCodeFire = -5;
    private final int keyCodeSoftLeft = -6;
    private final int keyCodeSoftRight = -7;
    private final int keyCodeBack = -8;
    /**
     * Balls still to drop in the current batch; totalBalls is the batch size and spawnTick counts
     * updateGame ticks since the last drop.
     */
    private int pendingBalls = 0;         
    private int totalBalls = 0;          
    private int spawnTick = 0;           
    /**
     * With 3, spawnTick climbs 0 to 4 before 4 > 3 fires a drop, so balls land every fifth tick.
     */
    private int spawnInterval = 3;          
    /**
     * Parallel arrays of the colour and cell of each cleared ball, replayed by the flash; 81 slots
     * exceed the 36 that four full lines can need.
     */
    private int[] clearedColors;          
    private int[] clearedCells;          
    private int clearedCount = 0;        
    /**
     * clearFlashCount is the number of flash cycles left and clearFlashTick the frame within the
     * current cycle, both advanced by paint.
     */
    private int clearFlashTick = 0;        
    private int clearFlashCount = 0;                 
    /**
     * Off while balls drop or a clear flashes; keyPressed ignores board, menu and panel keys while
     * it is false.
     */
    private boolean inputEnabled = true;   
    private TitleScreen splash;   
    private boolean splashActive = true; 
    /**
     * Keeps the clear sound to one play per clear; paint resets it once the flash ends.
     */
    private boolean clearSoundPlayed = false;
    private ResultPanel resultPanel;     
    /**
     * Static, so every canvas instance shares the sound players created by the last constructor
     * run.
     */
    public static SoundPlayer dropSound, clearSound, altClearSound, altDropSound, startSound;
	
	/**
	 * Called from paint while gameState is 0: the screen is filled white, frames 0 to 49 show the
	 * first logo centred and frames 50 to 99 the second. From frame 100 on it switches gameState
	 * to 1 and loads the game images once, since later paints no longer come here.
	 */
	public void drawLogo(Graphics g) {
		g.setColor(0xff, 0xff, 0xff);
		g.fillRect(0, 0, getWidth(), getHeight());				
		if (frameCounter < 50) {
			if (logoMonternet == null) {
				logoMonternet = BaseMidlet.loadImage("/images/monternet.png");
			}
			g.drawImage(logoMonternet, getWidth() / 2, getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);	
		} else if (frameCounter < 100) {
			logoMonternet = null;
			if (logoBbx == null) {
				logoBbx = BaseMidlet.loadImage("/images/bbx.png");
			}
			g.drawImage(logoBbx, getWidth() / 2, getHeight() / 2, Graphics.HCENTER
					| Graphics.VCENTER);
		} else {			
			gameState = 1;
			loadImages();
			
		}
	}
	
	/**
	 * The board size comes from the back image and the board is centred from it; an image wider or
	 * taller than the screen gives a negative origin.
	 */
	public void loadImages() {
		cursorImage = BaseMidlet.loadImage("/images/cursor.png");
        backImage = BaseMidlet.loadImage("/images/back.png");
        leftImage = BaseMidlet.loadImage("/images/left.png");
        rightImage = BaseMidlet.loadImage("/images/right.png");
        boardWidth = backImage.getWidth();
        boardHeight = backImage.getHeight();
        boardX = (screenWidth - boardWidth) / 2;
        boardY = (screenHeight - boardHeight) / 2;
        // Ball image files are numbered from 1, so file number i + 1 lands at index i, matching
        // cell values 0 to 7; the small set is used for the preview.
        for (int i = 0; i < 8; ++i) {
            ballImages[i] = BaseMidlet.loadImage("/images/ball" + Integer.toString(i + 1) + ".png");
            smallBallImages[i] = BaseMidlet.loadImage("/images/ball" + Integer.toString(i + 1) + "-s.png");
        }
        
        
	}
    /**
     * Fixes the layout constants, sizes the work arrays, builds the seven-item menu, creates the
     * sounds, then resets the game so the first batch is queued before the canvas is shown.
     */
    public BallGameCanvas(final WZLZMIDlet midlet) {
        boardCellOffsetX = 17;
        boardTopOffset = 56;
        nextBallOffsetX = 68;
        nextBallOffsetY = 40;
        scoreOffsetX = 36;
        scoreOffsetY = 26;
        targetOffsetX = 36;
        targetOffsetY=12;
        progressBarX = 43;
        progressBarY = 27;
        progressBarWidth = 88;
        progressBarHeight = 8;
        progressMaxWidth = 88;
        barThickness = 8;
        targetBarX = 43;
        targetBarY = 13;
        cellSize = 16;   
        prevCursorX = -1;
        prevCursorY = -1;   
        prevSelectX = -1;
        prevSelectY = -1;
        maxMoves = 10;      
        minLineLength = 5;  
        animStep = 0;
        selectBlinkTimer = 0;
        score = 0;
        targetScore = 0;
        hintVisible = true;
        soundOn = true;
        showScorePanel = false;
        showRankingPanel = false;
        showHelpPanel = false;
        lineRemoved = false;
        pendingBalls = 0;
        totalBalls = 0;
        spawnTick = 0;
        spawnInterval = 3;
        clearedCount = 0;
        clearFlashTick = 0;
        clearFlashCount = 0;
        inputEnabled = true;
        splashActive = true;
        clearSoundPlayed = false;
        this.midlet = midlet;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        boardCells = new int[81];
        emptyCellList = new int[162];
        reachDistance = new int[81];
        rowRun = new int[9];
        columnRun = new int[9];
        diagonalRunDown = new int[9];
        diagonalRunUp = new int[9];
        clearedColors = new int[81];
        clearedCells = new int[81];
        // Marks every cell empty and unreached before resetGame, which clears the board again.
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                boardCells[row * 9 + col] = -1;
                reachDistance[row * 9 + col] = -1;
            }
        }
        final Image upImage = BaseMidlet.loadImage("/images/btn_up.png");
        final Image downImage = BaseMidlet.loadImage("/images/btn_dw.png");
        final int menuLayout = Menu.ANCHOR_RIGHT | Menu.ANCHOR_BOTTOM;
        final int buttonHeight = upImage.getHeight();
        final int buttonWidth = upImage.getWidth();
        final int menuX = screenWidth - buttonWidth - 1;
        // Stacks seven buttons above the bottom edge with a 3-pixel margin; for example, 20-pixel
        // buttons on a 208-pixel screen put the menu at 208 - 140 - 3 = 65.
        final int menuY = screenHeight - 7 * buttonHeight - 3;
        menu = new Menu(this, menuLayout, upImage, downImage, menuX, menuY, buttonWidth, buttonHeight);
        // Item positions 0 to 6 are the indexes handleMenuAction switches on; index 1 has no case,
        // so choosing it only hides the menu.
        menu.appendItem("新游戏");
        menu.appendItem("继续当前游戏");
        menu.appendItem("隐藏提示");
        menu.appendItem("关闭音效");
        menu.appendItem("显示排行榜");
        menu.appendItem("帮助");
        menu.appendItem("退出");
        menu.focusItem(0);
        // Arguments 0, 0 and 8 are the system face, plain style and small size constants of Font.
        font = Font.getFont(0, 0, 8);
        // Five table entries, filled from storage on each resetGame.
        scores = new PlayerRecord[5];
        for (int scoreIndex = 0; scoreIndex < 5; ++scoreIndex) {
            scores[scoreIndex] = new PlayerRecord();
        }
        resultPanel = new ResultPanel(0, 0, screenWidth, screenHeight);
        splash = new TitleScreen();
        dropSound = BaseMidlet.createSound(this, "/images/drop.res", "audio/tone");
        dropSound.setVolume(250);
        clearSound = BaseMidlet.createSound(this, "/images/dispear.res", "audio/tone");
        clearSound.setVolume(250);
        altClearSound = BaseMidlet.createSound(this, "/images/dispear.res", "audio/tone");
        altClearSound.setVolume(250);
        altDropSound = BaseMidlet.createSound(this, "/images/drop.res", "audio/tone");
        altDropSound.setVolume(250);
        startSound = BaseMidlet.createSound(this, "/images/start.res", "audio/tone");
        startSound.setVolume(250);
        // The five balls queued here wait while splashActive is true, because updateGame returns
        // early until the title screen ends.
        this.resetGame();
        this.playSound(BallGameCanvas.startSound, 0);
    }
    
    /**
     * A new thread is started on every show; the previous one, if any, leaves its loop once
     * gameThread no longer refers to it.
     */
    protected void showNotify() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }
    
    /**
     * Only clears the field; the running thread notices at its next loop check and ends.
     */
    protected void hideNotify() {
        this.gameThread = null;
    }
    
    public void stopGame() {
        this.hideNotify();
    }

    
    /**
     * One tick per loop pass: update, request a repaint, sleep 30 ms. An exception inside a tick
     * is printed and the loop keeps going.
     */
    public void run() {
        final Thread thread = Thread.currentThread();
        while (thread == this.gameThread) {
            try {
            	if(gameState == 0) {
            		frameCounter++;
            	}
                this.updateGame();
                this.repaint();
                try {
                    Thread.sleep(30L);
                }
                catch (InterruptedException ex) {}
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * Loads the stored table into scores; an empty store (top score 0) is filled with five entries
     * of 250 under a default name and saved, so targetScore starts at 250. The board is then
     * emptied, new colours are rolled and five drops are queued, which also disables input until
     * they land.
     */
    public void resetGame() { 
        new ScoreStore().load(scores);
        targetScore = scores[0].score;
        if (targetScore==0){
        	scores[0].score = 250;
        	scores[0].name = "万能王";
        	scores[1].score = 250;
        	scores[1].name = "万能王";
        	scores[2].score = 250;
        	scores[2].name = "万能王";
        	scores[3].score = 250;
        	scores[3].name = "万能王";
        	scores[4].score = 250;
        	scores[4].name = "万能王";
        	new ScoreStore().save(scores);
        	targetScore = scores[0].score;
        }
        score = 0;
        ballSelected = false;
        cursorCol = 4;
        cursorRow = 4;
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                boardCells[row * 9 + col] = -1;
            }
        }
        this.rollNextBalls();
        this.startSpawnTimer(5);
    }
    
    /**
     * Holding a key repeats the press, so the cursor keeps moving.
     */
    protected void keyRepeated(final int keyCode) {
        this.keyPressed(keyCode);
    }
    /**
     * Keys are handled in strict priority and each stage returns: intro ignores all keys, any key
     * ends the title screen, then nothing passes while input is disabled, then the ranking panel,
     * help panel, score panel and menu each take the key before it reaches the board.
     */
    public void keyPressed(final int keyCode) {
    	if (gameState == 0) return;
        if (splashActive) {
            splashActive = false;
            startSound.stop();
            return;
        }
        if (!inputEnabled) return;        
        if (showRankingPanel) {
            showRankingPanel = false;
            return;
        }       
        if (showHelpPanel) {
			// Up or left pages back, down or right pages forward, clamped to pages 0 to 4.
			if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4
					|| keyCode == keyCodeUp || keyCode == keyCodeLeft) {
				showHelpPanel = true;
				helpPage--;
				if (helpPage < 0)
					helpPage = 0;
			}
			if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM6
					|| keyCode == keyCodeDown || keyCode == keyCodeRight) {
				showHelpPanel = true;
				helpPage++;
				if (helpPage > 4)
					helpPage = 4;
			}
			// Only these keys close help; the back key leaves it open.
			if(keyCode == Canvas.KEY_NUM5 || keyCode == keyCodeSoftLeft || keyCode == keyCodeFire || keyCode == keyCodeSoftRight)
				showHelpPanel = false;	
			return;
        }
        if (showScorePanel) {
            showScorePanel = false;
            return;
        }
        if (menu.isVisible()) {
            // Direction keys are converted to game actions for the menu; the selection keys hide
            // it and run the chosen item.
            if (keyCode == keyCodeLeft || keyCode == keyCodeRight || keyCode == keyCodeUp || keyCode == keyCodeDown || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8) {
                this.menu.handleKey(this.getGameAction(keyCode));
            }
            else if (keyCode == keyCodeSoftLeft || keyCode == keyCodeFire || keyCode == keyCodeSoftRight) {
                // The index is read before the menu is hidden so the hidden state cannot change
                // it.
                int selectedIndex = menu.getSelectedIndex();
                menu.setVisible(false);
                handleMenuAction(selectedIndex);
            } else if (keyCode == keyCodeBack) {
				menu.setVisible(false);
			}
            return;
        }
        
        switch (keyCode) {
        // Each direction moves the cursor one cell and clamps it to 0 to 8, so presses at an edge
        // do nothing.
        case keyCodeLeft:
        case Canvas.KEY_NUM4: {
			cursorCol--;
			if (cursorCol < 0) {
				cursorCol = 0;
			}
			break;
		}
        case keyCodeRight:
        case Canvas.KEY_NUM6: {
        	cursorCol++;
			if (cursorCol > 8) {
				cursorCol = 8;
			}
			break;
		}
        case keyCodeUp:
        case Canvas.KEY_NUM2: {
        	cursorRow--;
			if (cursorRow < 0) {
				cursorRow = 0;
			}
			break;
		}
        case keyCodeDown:
        case Canvas.KEY_NUM8: {
        	cursorRow++;
			if (cursorRow > 8) {
				cursorRow = 8;
			}
			break;
		}      
        case keyCodeSoftLeft:
        case keyCodeFire:
        case Canvas.KEY_NUM5: {
			// With nothing selected, fire selects the ball under the cursor. With a ball selected,
			// an empty cursor cell is a move target, while a cursor on another ball moves the
			// selection to it.
			if (!ballSelected) {
				selectBall();
			} else {
				if (boardCells[cursorRow * 9 + cursorCol] < 0) {
					// A blocked path leaves the ball selected, except for ball 7, which moves
					// anyway.
					if (hasPathToCursor(selectedCol, selectedRow, cursorCol,
							cursorRow)) {
						playSound(BallGameCanvas.dropSound, 1);						
						moveBall(selectedCol, selectedRow, cursorCol,
								cursorRow);
						ballSelected = false;
					} else {
						// the wildcard ball may move without a free path
						if (boardCells[selectedRow * 9 + selectedCol] == 7) {
							playSound(BallGameCanvas.dropSound, 1);
							moveBall(selectedCol, selectedRow, cursorCol,
									cursorRow);
							ballSelected = false;
						}
					}
				} else {
					selectBall();
				}
			}
			break;
		}
        // Back clears the selection and does nothing else on the board.
        case keyCodeBack: {
			if (ballSelected) {
				deselectBall();
			}
			break;
		}
        case keyCodeSoftRight: {
			menu.setVisible(true);
			break;
		}
        }
    }
    
    /**
     * Selects only an occupied cell and plays the drop sound as feedback; an empty cell leaves the
     * state unchanged.
     */
    protected void selectBall() {
        if (boardCells[cursorRow * 9 + cursorCol] >= 0) {
            ballSelected = true;
            selectedCol = cursorCol;
            selectedRow = cursorRow;
            playSound(BallGameCanvas.dropSound, 1);
        }
    }
    
    protected void deselectBall() {
        ballSelected = false;
    }
    
    /**
     * Called every tick: it waits out the title screen, then counts ticks and drops one queued
     * ball whenever spawnTick exceeds spawnInterval. When the last ball of a batch lands, input
     * returns and the next colours are rolled, so the preview changes only between batches.
     */
    protected void updateGame() {
        if (splashActive) {
            splashActive = splash.isRunning();
            return;
        }
        if (pendingBalls > 0) {
            if (spawnTick > spawnInterval) {
                spawnBall();
                spawnTick = 0;
                if (pendingBalls == 0) {
                    inputEnabled = true;
                    rollNextBalls();
                }
            }
            else {
                ++spawnTick;
            }
        }
    }
    
    /**
     * Seeds the fill from the four neighbours of the selected cell at distance 1; the selected
     * cell holds a ball, so it is never marked. For example, with the ball at col 4, row 4 and col
     * 4, row 5 empty, that cell gets 1 and an empty col 4, row 6 gets 2, so a cursor there returns
     * true.
     */
    protected boolean hasPathToCursor(int selectedCol, int selectedRow, int cursorCol, int cursorRow) {
        for (int i = 0; i < 81; ++i) {
            reachDistance[i] = -1;
        }
        markReachable(selectedCol - 1, selectedRow, 1);
        markReachable(selectedCol, selectedRow - 1, 1);
        markReachable(selectedCol + 1, selectedRow, 1);
        markReachable(selectedCol, selectedRow + 1, 1);
        return  reachDistance[cursorRow * 9 + cursorCol] >= 0;
    }

    
    // flood fill over empty cells, storing the step distance
    protected void markReachable(final int col, final int row, final int dist) {
        // Cells off the board, occupied or already marked stop the recursion, so each empty cell
        // is marked once. The fill is depth-first, so the stored number is the step count along
        // the path it happened to take, not always the shortest; only whether it is non-negative
        // is read.
        if (col >= 0 && col < 9) {
            if (row >= 0 && row < 9) {
                final int index = row * 9 + col;
                if (boardCells[index] >= 0) {
                    return;
                }
                if (reachDistance[index] >= 0) {
                    return;
                }
                reachDistance[index] = dist;
                this.markReachable(col - 1, row, dist + 1);
                this.markReachable(col, row - 1, dist + 1);
                this.markReachable(col + 1, row, dist + 1);
                this.markReachable(col, row + 1, dist + 1);
            }
        }
    }
    
    /**
     * A count of zero or less leaves the state as it was; otherwise the batch starts at tick 0
     * with input disabled.
     */
    protected void startSpawnTimer(final int count) {
        if (count <= 0) {
            return;
        }
        pendingBalls = count;
        totalBalls = count;
        inputEnabled = false;
        spawnTick = 0;
    }
    
    /**
     * Collects every empty cell, puts the next colour of the batch on a random one, checks lines
     * there without scoring, then counts empty cells again. For a batch of 3, the drops read
     * nextBallTypes entries 0, 1 and 2 as pendingBalls falls from 3 to 0.
     */
    protected void spawnBall() {
        int emptyCount = 0;
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (boardCells[row * 9 + col] < 0) {
                    emptyCellList[emptyCount * 2] = col;
                    emptyCellList[emptyCount * 2 + 1] = row;
                    ++emptyCount;
                }
            }
        }
        if (emptyCount > 0) {
            final int randomIndex = BaseMidlet.randomInt(emptyCount);
            final int col = emptyCellList[randomIndex * 2];
            final int row = emptyCellList[randomIndex * 2 + 1];
            boardCells[row * 9 + col] = nextBallTypes[totalBalls - pendingBalls];
            lineRemoved = false;
            this.findAndClearLines(col, row, true);
            // Recounting after the line check means a drop that fills the last cell but completes
            // a line frees cells and does not end the game.
            emptyCount = 0;
            for (int row2 = 0; row2 < 9; ++row2) {
                for (int col2 = 0; col2 < 9; ++col2) {
                    if (boardCells[row2 * 9 + col2] < 0) {
                        emptyCellList[emptyCount * 2] = col2;
                        emptyCellList[emptyCount * 2 + 1] = row2;
                        ++emptyCount;
                    }
                }
            }
        }
        // The batch counter goes down even when the board was already full and nothing was placed.
        --pendingBalls;
        if (emptyCount == 0) {
            this.recordScore();
        }
    }
    
    /**
     * On the rare branch the first preview slot becomes ball 7 unless one is already on the board,
     * so at most one ball 7 is added this way; all other slots take randomInt(7) on either branch.
     */
    protected void rollNextBalls() {
        if (BaseMidlet.randomInt(100) < 1) {
            boolean hasSeven = false;
            for (int i = 0; i < 81; ++i) {
                if (boardCells[i] == 7) {
                    hasSeven = true;
                    break;
                }
            }
            if (hasSeven) {
                nextBallTypes[0] = BaseMidlet.randomInt(7);
            }
            else {
                nextBallTypes[0] = 7;
            }
            nextBallTypes[1] = BaseMidlet.randomInt(7);
            nextBallTypes[2] = BaseMidlet.randomInt(7);
            nextBallTypes[3] = BaseMidlet.randomInt(7);
            nextBallTypes[4] = BaseMidlet.randomInt(7);
        }
        else {
            nextBallTypes[0] = BaseMidlet.randomInt(7);
            nextBallTypes[1] = BaseMidlet.randomInt(7);
            nextBallTypes[2] = BaseMidlet.randomInt(7);
            nextBallTypes[3] = BaseMidlet.randomInt(7);
            nextBallTypes[4] = BaseMidlet.randomInt(7);
        }
    }
    
    /**
     * Moves the value, empties the source, then checks lines at the destination with scoring on; a
     * move that clears a line is followed by no drops, any other move queues three.
     */
    protected void moveBall(final int fromCol, final int fromRow, final int toCol, final int toRow) {
        boardCells[toRow * 9 + toCol] = boardCells[fromRow * 9 + fromCol];
        boardCells[fromRow * 9 + fromCol] = -1;
        if (!this.findAndClearLines(toCol, toRow, false)) {
            this.startSpawnTimer(3);
        }
    }
    
    // scans the row, column and both diagonals through the cell; ball 7 matches any color
    protected boolean findAndClearLines(final int col, final int row, final boolean spawned) {
        // Each pair of neighbours joins when either is 7 and the other holds a ball, or both hold
        // the same ball; an empty cell never joins. A break after a run of at least five stops the
        // scan and keeps that run, otherwise the run restarts at the next cell. For example,
        // 3,3,7,3,3 across a row gives a run of five.
        int rowLen = 0;
        rowRun[rowLen++] = (row * 9 + 0);
        for (int c = 0; c < 8; ++c) {
            if ((boardCells[row * 9 + c] == 7 && boardCells[row * 9 + c + 1] >= 0) || (boardCells[row * 9 + c + 1] == 7 && boardCells[row * 9 + c] >= 0) || (boardCells[row * 9 + c] == boardCells[row * 9 + c + 1] && boardCells[row * 9 + c] >= 0)) {
                rowRun[rowLen++] = (row * 9 + c + 1);
            }
            else {
                if (rowLen >= minLineLength) {
                    break;
                }
                rowRun[rowLen = 0] = row * 9 + c + 1;
                ++rowLen;
            }
        }
        // The column is scanned top to bottom from row 0 with the same joining rule.
        int colLen = 0;
        columnRun[colLen++] = (0 + col);
        for (int r = 0; r < 8; ++r) {
            if ((boardCells[r * 9 + col] == 7 && boardCells[(r + 1) * 9 + col] >= 0) || (boardCells[(r + 1) * 9 + col] == 7 && boardCells[r * 9 + col] >= 0) || (boardCells[r * 9 + col] == boardCells[(r + 1) * 9 + col] && boardCells[r * 9 + col] >= 0)) {
                columnRun[colLen++] = (r + 1) * 9 + col;
            }
            else {
                if (colLen >= minLineLength) {
                    break;
                }
                columnRun[colLen = 0] = (r + 1) * 9 + col;
                ++colLen;
            }
        }
        // Steps back up-left by min(col, row) to the board edge: col 5, row 2 starts at col 3, row
        // 0 and walks down-right to col 8, row 5, six cells.
        int diagStart = col;
        if (diagStart > row) {
            diagStart = row;
        }
        int diagLen = 0;
        diagonalRunDown[diagLen++] = (row - diagStart) * 9 + (col - diagStart);
        int dCol = col - diagStart;
        for (int dRow = row - diagStart; dRow < 8 && dCol < 8; ++dRow, ++dCol) {
            if ((boardCells[dRow * 9 + dCol] == 7 && boardCells[(dRow + 1) * 9 + (dCol + 1)] >= 0) || (boardCells[(dRow + 1) * 9 + (dCol + 1)] == 7 && boardCells[dRow * 9 + dCol] >= 0) || (boardCells[dRow * 9 + dCol] == boardCells[(dRow + 1) * 9 + (dCol + 1)] && boardCells[dRow * 9 + dCol] >= 0)) {
                diagonalRunDown[diagLen++] = (dRow + 1) * 9 + (dCol + 1);
            }
            else {
                if (diagLen >= minLineLength) {
                    break;
                }
                diagonalRunDown[diagLen = 0] = (dRow + 1) * 9 + (dCol + 1);
                ++diagLen;
            }
        }
        // Steps down-left by min(col, 8 - row): col 2, row 3 starts at col 0, row 5 and walks
        // up-right to col 5, row 0, six cells.
        int antiStart = col;
        if (antiStart > 8 - row) {
            antiStart = 8 - row;
        }
        int antiLen = 0;
        int aCol = col - antiStart;
        int aRow = row + antiStart;
        diagonalRunUp[antiLen++] = aRow * 9 + aCol;
        int wCol = aCol;
        for (int wRow = aRow; wRow > 0 && wCol < 8; --wRow, ++wCol) {
            if ((boardCells[wRow * 9 + wCol] == 7 && boardCells[(wRow - 1) * 9 + (wCol + 1)] >= 0) || (boardCells[(wRow - 1) * 9 + (wCol + 1)] == 7 && boardCells[wRow * 9 + wCol] >= 0) || (boardCells[wRow * 9 + wCol] == boardCells[(wRow - 1) * 9 + (wCol + 1)] && boardCells[wRow * 9 + wCol] >= 0)) {
                diagonalRunUp[antiLen++] = (wRow - 1) * 9 + (wCol + 1);
            }
            else {
                if (antiLen >= minLineLength) {
                    break;
                }
                diagonalRunUp[antiLen = 0] = (wRow - 1) * 9 + (wCol + 1);
                ++antiLen;
            }
        }
        // Lengths of all qualifying runs are added, so crossing lines count their shared cell
        // twice. A total of 5 scores 10 and 6 scores 12; from 7 the base is 18 and each further
        // ball n adds 6 + (n - 7) * 4, so 8 scores 28, 9 scores 42 and 10 scores 60.
        int points = 0;
        int lenSum = 0;
        if (rowLen >= minLineLength) {
            lenSum += rowLen;
        }
        if (colLen >= minLineLength) {
            lenSum += colLen;
        }
        if (diagLen >= minLineLength) {
            lenSum += diagLen;
        }
        if (antiLen >= minLineLength) {
            lenSum += antiLen;
        }
		if (lenSum >= minLineLength) {
			if (lenSum > 6) {
				points = 18;
				for (int n = 8; n <= lenSum; n++) {
					points += 6 + (n - 7) * 4;
				}
			} else {
				points = lenSum * 2;
			}
		}
        if (points > 0) {
            // A cell shared by two cleared lines is recorded twice, the second time with colour -1
            // because the first pass already emptied it; paint skips those entries.
            clearedCount = 0;
            if (rowLen >= minLineLength) {
                for (int n = 0; n < rowLen; ++n) {
                    clearedColors[clearedCount] = boardCells[rowRun[n]];
                    clearedCells[clearedCount] = rowRun[n];
                    ++clearedCount;
                    boardCells[rowRun[n]] = -1;
                }
            }
            if (colLen >= minLineLength) {
                for (int n = 0; n < colLen; ++n) {
                    clearedColors[clearedCount] = boardCells[columnRun[n]];
                    clearedCells[clearedCount] = columnRun[n];
                    ++clearedCount;
                    boardCells[columnRun[n]] = -1;
                }
            }
            if (diagLen >= minLineLength) {
                for (int n = 0; n < diagLen; ++n) {
                    clearedColors[clearedCount] = boardCells[diagonalRunDown[n]];
                    clearedCells[clearedCount] = diagonalRunDown[n];
                    ++clearedCount;
                    boardCells[diagonalRunDown[n]] = -1;
                }
            }
            if (antiLen >= minLineLength) {
                for (int n = 0; n < antiLen; ++n) {
                    clearedColors[clearedCount] = boardCells[diagonalRunUp[n]];
                    clearedCells[clearedCount] = diagonalRunUp[n];
                    ++clearedCount;
                    boardCells[diagonalRunUp[n]] = -1;
                }
            }
            // Two flash cycles are queued and input stays off until paint sees them finish.
            clearFlashTick = 0;
            clearFlashCount = 2;
            inputEnabled = false;
            // Dropped balls clear lines without scoring and return false, which marks them only
            // through lineRemoved; a cleared move scores and returns true so moveBall queues no
            // drops.
            if (!spawned) {
            	score +=  points; 
                return true;
            }
            lineRemoved = true;
        }
        return false;
    }
    
    /**
     * Draws the intro while gameState is 0, then the title screen, and otherwise the board:
     * background, preview, balls, blinking selection, clear flash, cursor, the two progress bars,
     * score texts, menu and any open panel in that order, so later layers cover earlier ones.
     */
    public void paint(final Graphics g) {
    	if (gameState == 0) {
    		drawLogo(g);
    	} else {
	        if (splashActive) {
	            splash.paint(g);
	            return;
	        }
	        g.setColor(0x00, 0x63, 0xa0);
	        g.fillRect(0, 0, screenWidth, screenHeight);
	        BaseMidlet.drawImage(g, backImage, boardX, boardY, Graphics.LEFT | Graphics.TOP);
	        if (hintVisible) {
	            // Only the first three of the five colours are previewed, which matches the
	            // three-ball batch that follows a move.
	            for (int i = 0; i < 3; ++i) {
	                int nextX = boardX + nextBallOffsetX + i * cellSize;
	                int nextY = boardY + nextBallOffsetY;
	                // The ball 7 preview is drawn one pixel left and two up.
	                if (nextBallTypes[i] == 7) {
	                    --nextX;
	                    nextY -= 2;
	                }
	                BaseMidlet.drawImage(g, smallBallImages[nextBallTypes[i]], nextX, nextY, Graphics.LEFT | Graphics.TOP);
	            }
	        }
	        for (int row = 0; row < 9; ++row) {
	            for (int col = 0; col < 9; ++col) {
	                // The selected ball is left out here and drawn by the blink block below.
	                if (boardCells[row * 9 + col] >= 0 && (!ballSelected || selectedCol != col || selectedRow != row)) {
	                    final int x = boardX + boardCellOffsetX + col * cellSize;
	                    final int y = boardY + boardTopOffset + row * cellSize;
	                    BaseMidlet.drawImage(g, ballImages[boardCells[row * 9 + col]], x, y, Graphics.LEFT | Graphics.TOP);
	                }
	            }
	        }
	        // The ball is hidden for 11 frames (timer 0 to 10) and drawn for 5 (11 to 15); the
	        // blink advances only when paint runs.
	        if (ballSelected && selectedCol >= 0 && selectedRow >= 0 && boardCells[selectedRow * 9 + selectedCol] >= 0) {
	            if (selectBlinkTimer > 10) {
	                final int ballX = boardX + boardCellOffsetX + selectedCol * cellSize;
	                final int ballY = boardY + boardTopOffset + selectedRow * cellSize;
	                BaseMidlet.drawImage(g, ballImages[boardCells[selectedRow * 9 + selectedCol]], ballX, ballY, Graphics.LEFT | Graphics.TOP);
	                ++selectBlinkTimer;
	                if (selectBlinkTimer > 15) {
	                    selectBlinkTimer = 0;
	                }
	            }
	            else {
	                ++selectBlinkTimer;
	            }
	        }
	        // Each cycle shows 11 frames with the cleared cells empty and then 5 frames with the
	        // cleared balls drawn back, so with a count of 2 the balls flash twice; the clear
	        // sound plays on the first visible frame.
	        if (clearFlashCount > 0) {
	            if (clearFlashTick > 10) {
	            	if(!clearSoundPlayed){
	            		playSound(BallGameCanvas.clearSound, 1);
	            		clearSoundPlayed = true;
	            	}
	            	   
	                ++clearFlashTick;
	                for (int i = 0; i < clearedCount; ++i) {
	                    if (clearedColors[i] >= 0) {
	                        final int x = boardX + boardCellOffsetX + clearedCells[i] % 9 * cellSize;
	                        final int y = boardY + boardTopOffset + clearedCells[i] / 9 * cellSize;
	                        BaseMidlet.drawImage(g, ballImages[clearedColors[i]], x, y, Graphics.LEFT | Graphics.TOP);
	                    }
	                }
	                if (clearFlashTick > 15) {
	                    clearFlashTick = 0;
	                    --clearFlashCount;
	                }
	            }
	            else {
	                ++clearFlashTick;
	            }
	        }
	        else {
	            // Input comes back on only once the flash is over and no balls are left to drop, and
	            // the sound flag is reset for the next clear.
	            inputEnabled = pendingBalls == 0;
	            clearSoundPlayed = false;
	        }
	        // The cursor image is placed 8 pixels, half a cell, into the cell.
	        final int cursorX = boardX + boardCellOffsetX + cursorCol * cellSize + 8;
	        final int cursorY = boardY + boardTopOffset + cursorRow * cellSize + 8;
	        BaseMidlet.drawImage(g, cursorImage, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
	        // With no target score the score bar scales against 250. The width is clamped to 1 to
	        // 87 pixels; for example, a score of 50 gives 50 * 88 / 250 = 17 pixels of the fill
	        // image, drawn through a clip.
	        if(targetScore ==0){
            	int fillW = score*progressMaxWidth/250;  //250原来的分
                int fillH = barThickness;
                if (fillW <= 0) {
                    fillW = 1;
                }
                if (fillW >= progressMaxWidth){
                	fillW = 87;
                }
                final int barX = boardX + progressBarX;
                final int barY = boardY + progressBarY;
                // The caller's clip is saved so it can be restored after the two clipped draws.
                final int clipHeight = g.getClipHeight();
                final int clipWidth = g.getClipWidth();
                final int clipX = g.getClipX();
                final int clipY = g.getClipY();
                g.setClip(barX, barY, fillW, fillH);
                BaseMidlet.drawImage(g, leftImage, barX, barY, Graphics.LEFT | Graphics.TOP);
                final int trackX = boardX + targetBarX;
                final int trackY = boardY + targetBarY;
                g.setClip(trackX, trackY, progressBarWidth, progressBarHeight);
                BaseMidlet.drawImage(g, rightImage, trackX, trackY, Graphics.LEFT | Graphics.TOP);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
	        else if (targetScore > score) {
	        	int fillW = score*progressMaxWidth/targetScore;
	            int fillH = barThickness;
	            if (fillW <= 0) {
	                fillW = 1;
	            }
	            if (fillW >= progressMaxWidth){
	            	fillW = 87;
	            }
	            final int barX = boardX + progressBarX;
	            final int barY = boardY + progressBarY;
	            final int clipHeight = g.getClipHeight();
	            final int clipWidth = g.getClipWidth();
	            final int clipX = g.getClipX();
	            final int clipY = g.getClipY();
	            g.setClip(barX, barY, fillW, fillH);
	            BaseMidlet.drawImage(g, leftImage, barX, barY, Graphics.LEFT | Graphics.TOP);
	            final int trackX = boardX + targetBarX;
	            final int trackY = boardY + targetBarY;
	            g.setClip(trackX, trackY, progressBarWidth, progressBarHeight);
	            BaseMidlet.drawImage(g, rightImage, trackX, trackY, Graphics.LEFT | Graphics.TOP);
	            g.setClip(clipX, clipY, clipWidth, clipHeight);
	        }
	        else {
	            final int barX = boardX + progressBarX;
	            final int barY = boardY + progressBarY;
	            final int barW = progressBarWidth;
	            final int barH = progressBarHeight;
	            final int clipHeight = g.getClipHeight();
	            final int clipWidth = g.getClipWidth();
	            final int clipX = g.getClipX();
	            final int clipY = g.getClipY();
	            g.setClip(barX, barY, barW, barH);
	            BaseMidlet.drawImage(g, leftImage, barX, barY, Graphics.LEFT | Graphics.TOP);
	            int fillW = progressMaxWidth * targetScore / score;
	            final int fillH = barThickness;
	            if (fillW <= 0) {
	                fillW = 1;
	            }
	            if (fillW >= progressMaxWidth){
	            	fillW = 87;
	            }
	            final int trackX = boardX + targetBarX;
	            final int trackY = boardY + targetBarY;
	            g.setClip(trackX, trackY, fillW, fillH);
	            BaseMidlet.drawImage(g, leftImage, trackX, trackY, Graphics.LEFT | Graphics.TOP);
	            g.setClip(clipX, clipY, clipWidth, clipHeight);
	        }
	        // Score and target numbers are right-aligned at fixed offsets in yellow; the labels
	        // beside them are drawn in white 40 pixels from the right edge.
	        g.setColor(0xffff00);
	        g.setFont(this.font);
	        final int scoreX = boardX + scoreOffsetX;
	        final int scoreY = boardY + scoreOffsetY;
	        g.drawString(Integer.toString(score), scoreX, scoreY, Graphics.TOP | Graphics.RIGHT);
	        final int targetX = boardX + targetOffsetX;
	        final int targetY = boardY + targetOffsetY;
	        g.drawString(Integer.toString(targetScore), targetX, targetY, Graphics.TOP | Graphics.RIGHT);
	        g.setColor(0xffffff);
	        final int nameX = screenWidth - 40;
	        g.drawString("我", nameX - 3, boardY + scoreOffsetY + 1 - 4, Graphics.TOP | Graphics.LEFT);
	        int nameY = boardY + targetOffsetY + 1;
	        g.drawString(scores[0].name, nameX - 3, nameY - 4, Graphics.TOP | Graphics.LEFT);
	        // A full-screen clip is set before the menu and panels so no clip from the board
	        // drawing cuts them.
	        g.setClip(0, 0, screenWidth, screenHeight);
	        this.menu.paint(g);
	        if (showRankingPanel) {
	            resultPanel.drawRanking(scores, g);
	        }
	        if (showScorePanel) {
	            resultPanel.drawScore(score, g);
	        }
	        // helpPage picks one of the five help strings; values outside 0 to 4 draw no text.
	        if (showHelpPanel) {
				if (helpPage == 0) {
					resultPanel.drawMessage(g, ruleText);
				} else if (helpPage == 1) {
					resultPanel.drawMessage(g, ruleDetailText);
				} else if (helpPage == 2) {
					resultPanel.drawMessage(g, keyInfoText);
				} else if (helpPage == 3) {
					resultPanel.drawMessage(g, contactText);
				} else if (helpPage == 4) {
					resultPanel.drawMessage(g, emailText);
				}
			}
    	}
    }
    
    /**
     * Runs after keyPressed has hidden the menu: new game, hint toggle, sound toggle, ranking,
     * help or exit; toggles also relabel their button to the opposite action.
     */
    void handleMenuAction(final int index) {
        switch (index) {
            case 0: {
                this.resetGame();
                break;
            }
            case 2: {
                hintVisible = !hintVisible;
                final Button item = this.menu.getItem(2);
                if (hintVisible) {
                    item.setLabel("隐藏提示");
                    break;
                }
                item.setLabel("显示提示");
                break;
            }
            case 3: {
                soundOn = !soundOn;
                final Button item = this.menu.getItem(3);
                if (soundOn) {
                    item.setLabel("关闭音效");
                    break;
                }
                item.setLabel("打开音效");
                break;
            }
            case 4: {
                this.openRanking();
                break;
            }
            case 5: {
            	showHelpPanel = true;
                break;
            }
            case 6: {
                this.midlet.exit();
                break;
            }
        }
    }
    
    /**
     * Finds the first entry whose score does not exceed the current one, shifts the entries below
     * it down one place, dropping the fifth, and writes the score there before asking the midlet
     * for a name. For example, with 300, 250, 250, 250, 250 and a score of 260, slot 1 takes 260.
     * A score below all five resets the game instead.
     */
    void recordScore() {
        showScorePanel = false;
        for (int i = 0; i < 5; ++i) {
            if (score >= scores[i].score){
                for (int j = 4; j > i; --j) {
                    scores[j].score = scores[j - 1].score;
                    scores[j].name = scores[j - 1].name;
                }
                scores[i].score = score;
                this.midlet.editName(i);
                break;
            }
            // This check follows the match test, so a score that fits only into slot 4 is recorded
            // before the reset branch is reached.
            if(i == 4){
            	 resetGame();
            }
        }
    }
    
    void openRanking() {
        showRankingPanel = true;
    }
    
    /**
     * Plays the sound only while the sound toggle is on; loop is passed through to BaseMidlet.
     */
    void playSound(final SoundPlayer sound, final int loop) {
        if (soundOn) {
            BaseMidlet.playSound(sound, loop);
        }
    }
    /**
     * Five entries in table order, filled by ScoreStore in resetGame and rewritten by recordScore.
     */
    public PlayerRecord[] scores;
	/**
	 * Current help page, kept within 0 to 4 by keyPressed.
	 */
	int helpPage = 0;
}
