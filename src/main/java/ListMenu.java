import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class ListMenu implements GameView {

	private String[] items = null;
	private int[] itemIds = null;
	private String[] labels = null;
	private int[] colors = { 0xffffff, 0x484848, 0xff3252, 0x0000ff };
	short cursor;
	short firstVisible;
	short endVisible;
	short pageSize;
	private short top = 0;
	private int[] itemTypes = null;
	private int scrollOffset = 0;
	private byte scrollDelay = 0;
	private byte scrollIndex = -1;
	private byte action = -1;
	private NavigationListener owner = null;
	private boolean searchMode = false;
	private float scrollStep = -1;
	private short scrollBarHeight = 0;
	private Timer scrollTimer = null;

	public ListMenu(NavigationListener _owner) {
		owner = _owner;
	}

	public byte getDirection() {
		return (byte) cursor;
	}

	public int getTotal() {
		return top;
	}

	public void pause() {
		action = -1;
	}

	public void moveTo(short _top, byte _pageSize, byte _action) {
		top = _top;
		pageSize = _pageSize;
		action = _action;
		resetWindow();
		computeScrollStep();
		stopScroll();
	}

	public void moveCursor(short _top, byte _pageSize) {
		top = _top;
		if (items != null && items.length < _pageSize)
			_pageSize = (byte) items.length;
			pageSize = _pageSize;
			updateWindow();
		}

	private void computeScrollStep() {
		scrollStep = -1;
		if (items != null && items.length > pageSize) {
			scrollBarHeight = (short) (GameConstants.screenHeight - ((2 + (GameConstants.visibleRows - pageSize)) * GameConstants.rowHeight));
			scrollStep = items.length - pageSize + 1;
			scrollStep = scrollBarHeight / scrollStep;
		}
	}

	public void setDelay(int _key) {
		if (GameConstants.keyDown == _key) {
			if (items != null) {
				cursor++;
				if (cursor != pageSize) {
					stopScroll();
					return;
				}
				cursor--;
				if (endVisible != items.length) {
					stopScroll();
					endVisible++;
					firstVisible++;
					return;
				}
				if (owner.focusNext()) {
					stopScroll();
					return;
				}
			}
		} else if (GameConstants.keyUp == _key) {
			cursor--;
			if (cursor >= 0) {
				stopScroll();
				return;
			}
			cursor = 0;
			if (firstVisible != 0) {
				stopScroll();
				firstVisible--;
				endVisible--;
				return;
			}
			if (owner.focusPrevious()) {
				stopScroll();
				return;
			}
		} else if (GameConstants.keyFire == _key) {
			if (items != null) {
				owner.selectItem(itemIds[firstVisible + cursor],
						items[firstVisible + cursor]);
				return;
			}
		} else if (GameConstants.keyRightSoft == _key) {
			if (GameConstants.rightCommand >= 0) {
				owner.onSoftKey(GameConstants.rightCommand);
				return;
			}
		} else if (_key == GameConstants.keyClear) {
			if (GameConstants.rightCommand == 22) {
				owner.onSoftKey(GameConstants.rightCommand);
				return;
			}
		} else if (GameConstants.keyLeftSoft == _key) {
			openItem();
			return;
		} else if (_key == GameConstants.keyRight) {
			if (!searchMode) {
				stopScroll();
				if (!owner.focusNext()) {
					resume();
					return;
				}
			}
		} else if (_key == GameConstants.keyLeft) {
			if (!searchMode && items != null) {
				stopScroll();
				firstVisible = cursor = 0;
				endVisible = pageSize;
				return;
			}
		} else {
			if (items != null) {
				if (searchMode) {
					if (_key > 0 && owner.appendSearchKey(_key)) {
						jumpToMatch();
						return;
					}
				} else if (owner.focusNext()) {
					stopScroll();
					owner.forwardKey(_key);
				}
			}
		}
	}

	public boolean tryMove(int _x, int _y, boolean _isPressed) {
		boolean isLeftMouseClicked = false;
		if (items != null) {
			if (_y > top) {
				if (scrollStep > -1 && (_x >= GameConstants.screenWidth - GameConstants.scrollBarWidth || !_isPressed)) {
					float go = (scrollStep * (firstVisible + 1)) + top;
					if (_y <= go && _y >= go - scrollStep)
						return isLeftMouseClicked;
					int otherGo = (int) (_y - go);
					float stepsToMove = otherGo / scrollStep;
					stopScroll();
					firstVisible += (int) stepsToMove;
					endVisible += (int) stepsToMove;
					if (otherGo % scrollStep > 0) {
						firstVisible++;
						endVisible++;
					}
					if (endVisible > items.length) {
						endVisible = (short) items.length;
						firstVisible = (short) (endVisible - pageSize);
					}
				} else {
					int row = (_y - top) / GameConstants.rowHeight;
					if (row < pageSize) {
						cursor = (byte) row;
						if (_isPressed)
							isLeftMouseClicked = true;
					}
				}
			}
		}
		return isLeftMouseClicked;
	}

	public void paint(Graphics g, byte _caption, byte _areaNum, boolean _hideScrollIfVisible) {
		try {
			if (items != null) {
				if (_caption != 0x5f)
					stopScroll();
				if (0x5f == _areaNum)
					DialogRenderer.drawRowBackground(top, cursor, g);
				boolean hasDifferentColor = true;
				if (itemTypes == null)
					hasDifferentColor = false;
					boolean skipit = false;
					int textVOffset = (GameConstants.rowHeight - g.getFont()
							.getHeight()) / 2;
					int rHeight = 1;
					int rOffset = 0;
					if (items.length > endVisible)
						rOffset = 1;
						for (int i = firstVisible, r = 0; i < endVisible + rOffset; i++, r++) {
							boolean drawNormal = true;
							int yy = top + (r * GameConstants.rowHeight) + textVOffset;
							if (hasDifferentColor)
								g.setColor(colors[itemTypes[i]]);
							else
								g.setColor(colors[0]);
							if (i == firstVisible + cursor && 0x5f == _caption)
								drawNormal = drawLabel(labels[i], g, yy);
							if (drawNormal)
								g.drawString(labels[i], 3, yy,
										Graphics.LEFT | Graphics.TOP);
						}
						
						if (scrollStep > -1 && !_hideScrollIfVisible)
							DialogRenderer.drawScrollThumb(g, scrollStep, top + 1,
									firstVisible, scrollBarHeight - 2);
			}
		} catch (Exception ex) {
			Log.error("ListMenu paint " + ex.toString());
		}
	}

	private boolean drawLabel(String _s, Graphics g, int _y) {
		if (scrollIndex == -1) {
			scrollOffset = 0;
			scrollDelay = 0;
			prepareScroll(g, _s);
			if (searchMode && _s.toLowerCase().startsWith(owner.getSearchPrefix())) {
				if (owner.getSearchPrefix().length() > 0) {
					g.drawString(_s, 3, _y, Graphics.LEFT | Graphics.TOP);
					g.setColor(0);
					g.drawString(_s.substring(0, owner.getSearchPrefix().length()), 3, _y, Graphics.LEFT | Graphics.TOP);
					return false;
				}
			}
			return true;
		}
		if (scrollOffset == 0) {
			if (scrollDelay >= 5) {
				scrollDelay = 0;
				scrollIndex++;
			} else
				scrollDelay++;
		} else {
			if (scrollDelay >= 5) {
				scrollDelay = 0;
				scrollOffset -= 4;
			} else
				scrollDelay++;
		}
		if (scrollIndex == _s.length()) {
			scrollIndex = 0;
			scrollOffset = GameConstants.screenWidth - 8;
		} else if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		if (scrollIndex < 0)
			scrollIndex = 0;
		g.drawString(_s.substring(scrollIndex), 3 + scrollOffset, _y,
				Graphics.LEFT | Graphics.TOP);
		return false;
	}

	private void startScroll() {
		stopScroll();
		scrollIndex = 0;
		scrollTimer = new Timer();
		scrollTimer.schedule(new ScrollTask(this), 0, 10);
	}

	private void stopScroll() {
		scrollIndex = -1;
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	private void prepareScroll(Graphics g, String _s) {
		stopScroll();
		if (g.getFont().stringWidth(_s) > GameConstants.screenWidth - 3)
			startScroll();
	}

	public String getText() {
		if (items != null)
			return items[cursor + firstVisible];
		return null;
	}

	public int getCount() {
		if (itemIds != null)
			return itemIds[cursor + firstVisible];
		return -2;
	}

	public boolean isDone() {
		if (items != null)
			return true;
			return false;
	}

	public void setItems(String[] _left, String[] _main, String[] _label,
			int[] _ct, int[] _tp, boolean _isSearchable) {
		searchMode = _isSearchable;
		if (_main != null) {
			int sMainLength = _main.length;
			int sLeftLength = 0;
			if (_left != null)
				sLeftLength = _left.length;
			items = new String[sMainLength + sLeftLength];
			itemIds = new int[sMainLength + sLeftLength];
			itemTypes = new int[sMainLength + sLeftLength];
			if (_left != null) {
				System.arraycopy(_left, 0, items, 0, sLeftLength);
				for (int i = 0; i < sLeftLength; i++)  {
					itemIds[i] = -1;
					itemTypes[i] = 2;
				}
			}
			if (_main != null) {
				System.arraycopy(_main, 0, items, sLeftLength, sMainLength);
				if (_ct != null)
					System.arraycopy(_ct, 0, itemIds, sLeftLength, sMainLength);
				else
					fillIds();
				if (_tp != null)
					System.arraycopy(_tp, 0, itemTypes, sLeftLength, sMainLength);
				if (_label != null) {
					labels = _label;
				} else
					labels = items;
			}
		}
	}

	private void fillIds() {
		if (items != null) {
			int iLength = items.length;
			if (iLength > 0) {
				for (int i = 0; i < iLength; i++)
					itemIds[i] = -2;
			}
		}
	}

	private void openItem() {
		if (GameConstants.leftCommand >= 0) {
			byte[] b = null;
			if (items != null) {
				b = Services.getMain().getImageData(
						itemIds[cursor + firstVisible],
						items[cursor
								+ firstVisible]);
			} else
				b = Services.getMain().getImageData(-2, null);
			if (b != null) {
				DialogRenderer.setItemIndices(b);
				owner.showScreen((byte) 0x5d);
				b = null;
			}
		}
	}

	public void reset() {
		GameConstants.rightCommand = action;
		GameConstants.leftCommand = ScreenAssets.getMode();
	}

	public void advance() {
		items = null;
		labels = null;
		itemIds = null;
		cursor = 0;
		pageSize = 0;
		endVisible = 0;
		firstVisible = 0;
		top = 0;
		itemTypes = null;
		scrollOffset = 0;
		scrollDelay = 0;
		stopScroll();
		action = -1;
		scrollStep = -1;
		searchMode = false;
	}

	private void jumpToMatch() {
		int len = items.length;
		boolean done = true;
		int viewNum = -1;
		for (int i = firstVisible + cursor + 1; i < len; i++) {
			if (items[i].toLowerCase().startsWith(owner.getSearchPrefix())) {
				viewNum = i;
				done = false;
				break;
			} else {
				if (items[i].toLowerCase().startsWith(owner.getAltSearchPrefix()))
					done = false;
			}
		}
		if (viewNum == -1) {
			len = firstVisible + cursor + 1;
			for (int i = 0; i < len; i++) {
				if (items[i].toLowerCase().startsWith(owner.getSearchPrefix())) {
					viewNum = i;
					done = false;
					break;
				} else {
					if (items[i].toLowerCase().startsWith(owner.getAltSearchPrefix()))
						done = false;
				}
			}
		}
		if (viewNum >= 0) {
			short _tempSV = endVisible;
			boolean _shifted = false;
			if (endVisible <= viewNum) {
				firstVisible = (short) (endVisible - firstVisible);
				endVisible = (short) (viewNum + 1);
				firstVisible = (short) (endVisible - firstVisible);
				_shifted = true;
			} else if (viewNum < firstVisible) {
				endVisible = (short) (endVisible + viewNum - firstVisible);
				firstVisible = (short) viewNum;
				_shifted = true;
			}
			if (_shifted) {
				stopScroll();
				cursor = (byte) (viewNum - firstVisible);
			} else {
				stopScroll();
				cursor = (byte) (viewNum - firstVisible);
			}
		}
		if (done)
			owner.onNoMatch();
	}
	
	public void putText(int _id, String _newText) {
		items[firstVisible + cursor] = _newText;
		labels[cursor + firstVisible] = _newText;
	}

	public void setCaption(int _id, String _text) {
		int sLength = items.length;
		if (sLength > 1) {
			for (int i = 0; i < sLength; i++) {
				if (items[i].compareTo(_text) == 0 && itemIds[i] == _id) {
					stopScroll();
					sLength = sLength - 1;
					String[] sData = new String[sLength];
					System.arraycopy(items, 0, sData, 0, i);
					System.arraycopy(items, i + 1, sData, i, sLength - i);
					items = sData;
					sData = null;
					sData = new String[sLength];
					System.arraycopy(labels, 0, sData, 0, i);
					System.arraycopy(labels, i + 1, sData, i, sLength - i);
					labels = sData;
					sData = null;
					int[] iData = new int[sLength];
					System.arraycopy(itemIds, 0, iData, 0, i);
					System.arraycopy(itemIds, i + 1, iData, i, sLength - i);
					itemIds = iData;
					iData = null;
					iData = new int[sLength];
					System.arraycopy(itemTypes, 0, iData, 0, i);
					System.arraycopy(itemTypes, i + 1, iData, i, sLength - i);
					itemTypes = iData;
					iData = null;
					if (firstVisible > 0) {
						endVisible--;
						firstVisible--;
					} else {
						if (endVisible > sLength) {
							endVisible--;
							pageSize--;
						}
						if (cursor == endVisible)
							cursor--;
					}
					break;
				}
			}
		} else {
			items = null;
			if (owner.focusNext())
				stopScroll();
		}
		computeScrollStep();
	}

	private void updateWindow() {
		if (items != null) {
			if (cursor == 0) {
				endVisible = (short) (firstVisible + pageSize);
			} else if (endVisible - firstVisible == 1 + cursor) {
				if (cursor >= pageSize) {
					if (endVisible - firstVisible >= pageSize) {
						firstVisible = (short) (endVisible - pageSize);
						if (firstVisible < 0) {
							firstVisible = 0;
							endVisible = pageSize;
						}
					} else {
						endVisible = (short) (firstVisible + pageSize);
						if (endVisible > items.length) {
							endVisible = (short) items.length;
							firstVisible = (short) (endVisible - pageSize);
						}
					}
					cursor = (byte) (pageSize - 1);
				} else {
					if (firstVisible + cursor + 1 > pageSize) {
						firstVisible = (short) (firstVisible - (pageSize - (cursor + 1)));
						cursor = (byte) (pageSize - 1);
					} else {
						if (firstVisible != 0)
							cursor = (byte) (cursor + firstVisible);
						firstVisible = 0;
						endVisible = pageSize;
					}
				}
			} else {
				if (cursor + 1 == endVisible - firstVisible
						&& endVisible - firstVisible > pageSize) {
					cursor = (byte) (pageSize - 1);
				} else {
					if (endVisible == items.length
							&& endVisible - firstVisible < pageSize)
						cursor = (byte) (cursor
								+ (pageSize - (endVisible - firstVisible)));
				}
				endVisible = (short) (firstVisible + pageSize);
				if (endVisible > items.length) {
					endVisible = (short) items.length;
					firstVisible = (short) (endVisible - pageSize);
				}
			}
			computeScrollStep();
			stopScroll();
			scrollOffset = 0;
			scrollDelay = 0;
		}
	}

	private void resetWindow() {
		if (items != null) {
			int iLength = items.length;
			firstVisible = 0;
			cursor = 0;
			if (iLength < pageSize)
				pageSize = (short) iLength;
			endVisible = pageSize;
		}
	}

	public void addEntry(String _item, int _code) {
		if (items != null) {
			int iLength = items.length;
			if (_code > -3) {
				if (_item != null) {
					for (int i = 0; i < iLength; i++) {
						if (items[i].compareTo(_item) == 0) {
							if (i >= endVisible) {
								firstVisible = (short) (i + 1 - pageSize);
								endVisible = (short) (i + 1);
							}
							cursor = (byte) (i - firstVisible);
							break;
						}
					}
				} else {
					for (int i = 0; i < iLength; i++) {
						if (itemIds[i] == _code) {
							if (i >= endVisible) {
								firstVisible = (short) (i + 1 - pageSize);
								endVisible = (short) (i + 1);
							}
							cursor = (byte) (i - firstVisible);
							break;
						}
					}
				}
			}
		}
	}

	public int lookupValue(int _id) {
		int m = 0;
		if (_id == 1 || _id == 3)
			m = GameConstants.screenHeight / 2 - GameConstants.hintPanelHeight / 2;
		else if (_id == 2) {
			if (cursor > pageSize / 2)
				m = top + cursor * GameConstants.rowHeight - GameConstants.hintPanelHeight;
			else
				m = top + (cursor + 1) * GameConstants.rowHeight;
		} else
			m = GameConstants.screenHeight / 2 - GameConstants.hintPanelHeight / 2;
		return m;
	}

	public void resume() {
		if (items != null) {
			int iLength = items.length;
			if (pageSize < iLength) {
				cursor = (byte) (pageSize - 1);
				firstVisible = (short) (iLength - pageSize);
				endVisible = (short) iLength;
			} else {
				cursor = (byte) (endVisible - 1);
			}
		}
	}

	public void refresh() {
		owner = null;
	}
}
