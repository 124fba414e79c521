/*
 * Keeps a list of Button items laid out as a row or a column, tracks which enabled item has focus,
 * and paints the items when the menu is visible. Items are added with appendItem or setCount,
 * positioned by layoutItems, and moved between by focusItem or handleKey, both of which skip
 * disabled items and wrap around the ends. selectedIndex and hasFocus are shared state. When
 * handleKey loses the selection it clears hasFocus, so the next direction key reclaims focus at
 * item 0. Each focus change is pushed to every Button through setFocused.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *选项菜单
 */

class Menu {

	/**
	 * Layout flags are combined with OR. layoutItems only recognises HCENTER|LEFT|TOP (21) as a
	 * row and RIGHT|BOTTOM (40) as a column; any other value leaves the bounds unchanged.
	 */
	public static final int ANCHOR_HCENTER = 1;
	public static final int ANCHOR_VCENTER = 2;
	public static final int ANCHOR_LEFT = 4;
	public static final int ANCHOR_RIGHT = 8;
	public static final int ANCHOR_TOP = 16;
	public static final int ANCHOR_BOTTOM = 32;

	private int layout;

	private int x;
	private int y;
	private int size;
	/**
	 * In a row, spacing is the button height and size is the total width. In a column, spacing is
	 * both the vertical step and the button height, and size is the button width.
	 */
	private int spacing;

	/**
	 * -1 means that no item has focus.
	 */
	private int selectedIndex = -1;

	private int count = 0;
	/**
	 * appendItem grows the array in steps of 4, setCount to the count it is given. Only the first
	 * count entries are in use.
	 */
	private Button[] items;

	/**
	 * These colours are copied into each Button when it is created, so setColors only affects
	 * items created afterwards.
	 */
	private int normalBorderLight = 0xffffff;
	private int normalFill = 0xc0c0c0;
	private int normalBorderDark = 0x303030;
	private int normalTextColor = 0xffffff;
	private int focusBorderDark = 0xffffff;
	private int focusFill = 0xc0c0c0;
	private int focusBorderLight = 0x303030;
	private int focusTextColor = 0xffff00;
	private int borderWidth = 2;

	boolean hasFocus = true;
	boolean visible = false;

	/**
	 * When itemImage is set, new items become image buttons and only the two text colours are
	 * passed to them.
	 */
	private Image itemImage = null;
	private Image selectedItemImage = null;

	private final Canvas canvas;

	public Menu(Canvas canvas, int layout, int x, int y, int size,
			int itemSpacing) {
		this.canvas = canvas;

		this.layout = layout;
		this.x = x;
		this.y = y;
		this.size = size;
		this.spacing = itemSpacing;

		items = new Button[4];
	}

	public Menu(Canvas canvas, int layout, Image itemImage,
			Image selectedItemImage, int x, int y, int size, int itemSpacing) {
		this.canvas = canvas;

		this.layout = layout;
		this.x = x;
		this.y = y;
		this.size = size;
		this.spacing = itemSpacing;

		items = new Button[4];

		this.itemImage = itemImage;
		this.selectedItemImage = selectedItemImage;
	}

	/*
	 * 	   
	 * @param normalBorderLight 普通状态上边和左边框线的颜色
	 * @param normalFill 普通状态下的填充颜色
	 * @param normalBorderDark 普通状态下边和右边框线的颜色
	 * @param normalTextColor 普通状态的文本颜色
	 * @param focusBorderDark 选定状态下边和右边框线的颜色。
	 * @param focusFill 选定状态的填充颜色。
	 * @param focusBorderLight 选定状态上边和左边框线的颜色
	 * @param focusTextColor 选定状态的文本颜色。
	 * @param borderWidth 按钮边框的宽度以像素为单位。
	 */
	public void setColors(int normalBorderLight, int normalFill,
			int normalBorderDark, int normalTextColor, int focusBorderDark,
			int focusFill, int focusBorderLight, int focusTextColor,
			int borderWidth) {
		this.normalBorderLight = normalBorderLight;
		this.normalFill = normalFill;
		this.normalBorderDark = normalBorderDark;
		this.normalTextColor = normalTextColor;
		this.focusBorderDark = focusBorderDark;
		this.focusFill = focusFill;
		this.focusBorderLight = focusBorderLight;
		this.focusTextColor = focusTextColor;
		this.borderWidth = borderWidth;
	}

	/* 
	 * 如果菜单在光标下，则此方法返回true
	 */
	public boolean isFocused() {
		return hasFocus;
	}

	/*
	 *  Hide or show the menu.
	 * @param visible true 可见的。
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/* 
	 * 返回菜单中的项目数。
	 */
	public int getCount() {
		return count;
	}

	/* 
	 * 返回按钮由项目索引标识
	 * 
	 * @param itemIndex 项目索引。
	 */
	public Button getItem(int itemIndex) {
		return items[itemIndex];
	}

	/**   
	 * 如果菜单可见，则返回true。
	 */
	public boolean isVisible() {
		return visible;
	}

	/* 
	 * 设置菜单布局。
	 * 
	 *   
	 * @param width 菜单的总宽度或高度
	 * 根据布局向量（像素）。
	 * @param spacing 菜单中每个按钮的间距。
	 */
	public void setLayout(int x, int y, int width, int spacing) {
		this.x = x;
		this.y = y;
		this.size = width;
		this.spacing = spacing;
		layoutItems();
	}


	/**
	 * 将新按钮追加到菜单中。
	 * @param label 按钮的文本标签。
	 */
	public void appendItem(String label) {
		// Grows the array four slots at a time and copies the existing references, so existing
		// indices keep pointing at the same buttons.
		if (count >= items.length) {
			Button[] grown = new Button[items.length + 4];
			for (int i = 0; i < items.length; ++i) {
				grown[i] = items[i];
			}
			items = grown;
		}
		if (itemImage == null) {
			items[count] = new Button(label, 0, 0, 0, 0, normalBorderLight,
					normalFill, normalBorderDark, normalTextColor,
					focusBorderDark, focusFill, focusBorderLight,
					focusTextColor, borderWidth, false);
		} else {
			items[count] = new Button(label, 0, 0, 0, 0, itemImage,
					normalTextColor, selectedItemImage, focusTextColor, false);
		}

		++count;

		// Laying out again after every append resizes all the buttons. In a row, each new item
		// narrows the others.
		layoutItems();
	}

	/*
	 * 将项目计数设置为给定值
	 */
	public void setCount(int itemCount) {
		// Replaces the first itemCount slots with new blank buttons. Unlike appendItem, this does
		// not run layoutItems, so the new buttons keep zero bounds until a layout pass.
		count = itemCount;
		if (count > items.length) {
			Button[] grown = new Button[count];
			for (int i = 0; i < items.length; ++i) {
				grown[i] = items[i];
			}
			items = grown;
		}
		for (int i = 0; i < itemCount; ++i) {
			if (itemImage == null) {
				items[i] = new Button("", 0, 0, 0, 0, normalBorderLight,
						normalFill, normalBorderDark, normalTextColor,
						focusBorderDark, focusFill,
						focusBorderLight, focusTextColor, borderWidth, false);
			} else {
				items[i] = new Button("", 0, 0, 0, 0, itemImage,
						normalTextColor, selectedItemImage, focusTextColor,
						false);
			}
		}
	}

	/*
	 * 更改按钮的标签文本。
	 * 
	 * @param itemIndex 要更改的项目索引。
	 * @param label 要使用的按钮标签文本。
	 */
	public void setItemText(int itemIndex, String label) {
		items[itemIndex].setLabel(label);
	}


	public void onSelectionChanged(int selectedRow) {
	}

	/*
	 * 从菜单中删除所有按钮。
	 */
	public void clear() {
		// The button objects stay in the array until appendItem or setCount overwrites their
		// slots.
		count = 0;
		selectedIndex = -1;
	}

	/*
	 * 返回选定的项目索引。
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 设置项目是否可以被选中。
	 */
	public void setItemSelected(int itemIndex, boolean selected) {
		items[itemIndex].setEnabled(selected);
	}

	/*
	 * 将焦点设置到给定项目，如果没有可选的项目，
	 * 则选定索引为-1。
	 * 
	 * <p>
	 * 如果给定的itemIndex无法获得焦点，则试图到达焦点
	 * 选择给定索引上方和之后的项目。
	 * 然后回滚到索引下面的项。
	 * </p>
	 * 
	 * @param itemIndex 要获取焦点的项目索引
	 * 在
	 * @see #setItemSelected(int,boolean)
	 */
	public void focusItem(int itemIndex) {
		// An index past the end is clamped to the last item. The search then runs forward to the
		// end and afterwards from 0 up to the index. For example, with four items and only item 1
		// enabled, focusItem(2) lands on 1.
		if (itemIndex >= count) {
			itemIndex = count - 1;
		}
		int newItemIndex = -1;
		boolean found = false;
		for (int i = itemIndex; i < count; ++i) {
			if (items[i].isEnabled()) {
				found = true;
				newItemIndex = i;
				break;
			}
		}
		if (!found) {
			for (int i = 0; i < itemIndex; ++i) {
				if (items[i].isEnabled()) {
					found = true;
					newItemIndex = i;
					break;
				}
			}
		}
		if (found) {
			itemIndex = newItemIndex;
		} else {
			// With no enabled item, selectedIndex becomes -1, while hasFocus is still set to true
			// below.
			itemIndex = -1;
		}
		hasFocus = true;
		selectedIndex = itemIndex;
		for (int i = 0; i < count; ++i) {
			if (selectedIndex == i) {
				items[i].setFocused(true);
			} else {
				items[i].setFocused(false);
			}
		}
	}

	// 设置菜单项的位置和大小
	void layoutItems() {
		if (layout == (ANCHOR_HCENTER | ANCHOR_LEFT | ANCHOR_TOP)) { // 水平布局
			// The width is shared evenly and the last button takes the remainder. For example,
			// size 100 over three items gives 33, 33 and 34.
			int buttonSize = size / count;
			int lastButtonSize = size - buttonSize * (count - 1);

			for (int i = 0; i <= count - 1; ++i) {
				items[i].setBounds(x + i * buttonSize, y, buttonSize, spacing);
			}
			// The loop above also sized the last button; this call overwrites it with the
			// remainder width.
			items[count - 1].setBounds(x + (count - 1) * buttonSize, y,
					lastButtonSize, spacing);

		} else if (layout == (ANCHOR_RIGHT | ANCHOR_BOTTOM)) {// 垂直布局
			for (int i = 0; i <= count - 1; ++i) {
				// Each button is placed spacing pixels below the previous one, and every button is
				// size pixels wide.
				items[i].setBounds(x, y + i * spacing, size, spacing);
			}
			items[count - 1].setBounds(x, y + (count - 1) * spacing, size,
					spacing);
		}
	}

	
	/**
	 * Nothing is drawn while the menu is hidden. Otherwise the in-use buttons are painted in index
	 * order.
	 */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		for (int i = 0; i < count; ++i) {
			items[i].paint(g);
		}
	}

	/*
	 * 键控处理
	 * 
     * @param key 按键的游戏动作代码。
     * 
	 */
	public void handleKey(int key) {
		// Works on a copy so that the comparison at the end can tell whether focus moved.
		int itemIndex = selectedIndex;
		if (visible) {
			// An unfocused menu takes focus at item 0 on any direction key and ignores other keys.
			if (!hasFocus) {
				if (key == Canvas.UP || key == Canvas.DOWN
						|| key == Canvas.RIGHT || key == Canvas.LEFT) {
					hasFocus = true;
					itemIndex = 0;
				}
			} else {
				boolean handled = false;
				switch (key) {
				case Canvas.LEFT:
				case Canvas.UP:
					// With no current item (-1), these keys leave the selection unchanged.
					if (itemIndex >= 0) {
						int searchCount = 0;
						// Steps backwards with wrap-around and checks at most count + 1 positions,
						// so the current item is considered again if no other item is enabled. For
						// example, with four items, focus on 0 and item 3 enabled, a single step
						// wraps to 3.
						do {
							--itemIndex;
							++searchCount;
							if (itemIndex < 0) {
								itemIndex = count - 1;
							}
							if (items[itemIndex].isEnabled()) {
								handled = true;
								break;
							}
						} while (searchCount <= count);
						// If no item is enabled, the selection is lost, and hasFocus is cleared
						// further down.
						if (!handled) {
							itemIndex = -1;
						}
					}
					handled = true;
					break;

				case Canvas.RIGHT:
				case Canvas.DOWN:
					if (itemIndex >= 0) {
						int searchCount = 0;
						// Same search as above, but forwards, wrapping from the last item to 0.
						do {
							++itemIndex;
							++searchCount;
							if (itemIndex >= count) {
								itemIndex = 0;
							}
							if (items[itemIndex].isEnabled()) {
								handled = true;
								break;
							}
						} while (searchCount <= count);
						if (!handled) {
							itemIndex = -1;
						}
					}
					handled = true;
					break;
				}
			}
		}
		// Buttons and the canvas are only updated when the index actually changed, so a key that
		// leaves focus where it is causes no repaint.
		if (itemIndex != selectedIndex) {
			selectedIndex = itemIndex;
			for (int i = 0; i < count; ++i) {
				if (selectedIndex == i) {
					items[i].setFocused(true);
				} else {
					items[i].setFocused(false);
				}
			}
			canvas.repaint();
			// Losing the selection also drops focus, so the next direction key goes through the
			// unfocused branch above.
			if (selectedIndex == -1) {
				hasFocus = false;
			}
		}
	}
}
