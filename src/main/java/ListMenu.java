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

	public byte getCursor() {
		return (byte) cursor;
	}

	public int getTop() {
		return top;
	}

	public void clearAction() {
		action = -1;
	}

	public void setLayout(short _top, byte _pageSize, byte _action) {
		top = _top;
		pageSize = _pageSize;
		action = _action;
		resetWindow();
		computeScrollStep();
		stopScroll();
	}

	public void resize(short _top, byte _pageSize) {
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

	public void keyPressed(int _key) {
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
					selectLast();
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

	public boolean pointerEvent(int _x, int _y, boolean _tap) {
		boolean selected = false;
		if (items != null) {
			if (_y > top) {
				if (scrollStep > -1 && (_x >= GameConstants.screenWidth - GameConstants.scrollBarWidth || !_tap)) {
					float thumbEnd = (scrollStep * (firstVisible + 1)) + top;
					if (_y <= thumbEnd && _y >= thumbEnd - scrollStep)
						return selected;
					int delta = (int) (_y - thumbEnd);
					float stepsToMove = delta / scrollStep;
					stopScroll();
					firstVisible += (int) stepsToMove;
					endVisible += (int) stepsToMove;
					if (delta % scrollStep > 0) {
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
						if (_tap)
							selected = true;
					}
				}
			}
		}
		return selected;
	}

	public void paint(Graphics g, byte _state, byte _nextState, boolean _busy) {
		try {
			if (items != null) {
				if (_state != 95)
					stopScroll();
				if (95 == _nextState)
					DialogRenderer.drawRowBackground(top, cursor, g);
				boolean hasDifferentColor = true;
				if (itemTypes == null)
					hasDifferentColor = false;
					int textVOffset = (GameConstants.rowHeight - g.getFont()
							.getHeight()) / 2;
					int rOffset = 0;
					if (items.length > endVisible)
						rOffset = 1;
						for (int i = firstVisible, r = 0; i < endVisible + rOffset; i++, r++) {
							boolean drawNormal = true;
							int textY = top + (r * GameConstants.rowHeight) + textVOffset;
							if (hasDifferentColor)
								g.setColor(colors[itemTypes[i]]);
							else
								g.setColor(colors[0]);
							if (i == firstVisible + cursor && 95 == _state)
								drawNormal = drawLabel(labels[i], g, textY);
							if (drawNormal)
								g.drawString(labels[i], 3, textY,
										Graphics.LEFT | Graphics.TOP);
						}
						
						if (scrollStep > -1 && !_busy)
							DialogRenderer.drawScrollThumb(g, scrollStep, top + 1,
									firstVisible, scrollBarHeight - 2);
			}
		} catch (Exception ex) {
			Log.error("ListMenu paint " + ex.toString());
		}
	}

	private boolean drawLabel(String _label, Graphics g, int _y) {
		if (scrollIndex == -1) {
			scrollOffset = 0;
			scrollDelay = 0;
			prepareScroll(g, _label);
			if (searchMode && _label.toLowerCase().startsWith(owner.getSearchPrefix())) {
				if (owner.getSearchPrefix().length() > 0) {
					g.drawString(_label, 3, _y, Graphics.LEFT | Graphics.TOP);
					g.setColor(0);
					g.drawString(_label.substring(0, owner.getSearchPrefix().length()), 3, _y, Graphics.LEFT | Graphics.TOP);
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
		if (scrollIndex == _label.length()) {
			scrollIndex = 0;
			scrollOffset = GameConstants.screenWidth - 8;
		} else if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		if (scrollIndex < 0)
			scrollIndex = 0;
		g.drawString(_label.substring(scrollIndex), 3 + scrollOffset, _y,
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

	private void prepareScroll(Graphics g, String _label) {
		stopScroll();
		if (g.getFont().stringWidth(_label) > GameConstants.screenWidth - 3)
			startScroll();
	}

	public String getText() {
		if (items != null)
			return items[cursor + firstVisible];
		return null;
	}

	public int getSelectedId() {
		if (itemIds != null)
			return itemIds[cursor + firstVisible];
		return -2;
	}

	public boolean hasItems() {
		if (items != null)
			return true;
			return false;
	}

	public void setItems(String[] _extraItems, String[] _items, String[] _labels,
			int[] _ids, int[] _types, boolean _isSearchable) {
		searchMode = _isSearchable;
		if (_items != null) {
			int sItemsLength = _items.length;
			int sExtraLength = 0;
			if (_extraItems != null)
				sExtraLength = _extraItems.length;
			items = new String[sItemsLength + sExtraLength];
			itemIds = new int[sItemsLength + sExtraLength];
			itemTypes = new int[sItemsLength + sExtraLength];
			if (_extraItems != null) {
				System.arraycopy(_extraItems, 0, items, 0, sExtraLength);
				for (int i = 0; i < sExtraLength; i++)  {
					itemIds[i] = -1;
					itemTypes[i] = 2;
				}
			}
			if (_items != null) {
				System.arraycopy(_items, 0, items, sExtraLength, sItemsLength);
				if (_ids != null)
					System.arraycopy(_ids, 0, itemIds, sExtraLength, sItemsLength);
				else
					fillIds();
				if (_types != null)
					System.arraycopy(_types, 0, itemTypes, sExtraLength, sItemsLength);
				if (_labels != null) {
					labels = _labels;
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
			byte[] indices = null;
			if (items != null) {
				indices = Services.getMain().getOptionCodes(
						itemIds[cursor + firstVisible],
						items[cursor
								+ firstVisible]);
			} else
				indices = Services.getMain().getOptionCodes(-2, null);
			if (indices != null) {
				DialogRenderer.setItemIndices(indices);
				owner.showScreen((byte) 93);
				indices = null;
			}
		}
	}

	public void updateSoftKeys() {
		GameConstants.rightCommand = action;
		GameConstants.leftCommand = ScreenAssets.getMode();
	}

	public void clear() {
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
		boolean noMatch = true;
		int match = -1;
		for (int i = firstVisible + cursor + 1; i < len; i++) {
			if (items[i].toLowerCase().startsWith(owner.getSearchPrefix())) {
				match = i;
				noMatch = false;
				break;
			} else {
				if (items[i].toLowerCase().startsWith(owner.getAltSearchPrefix()))
					noMatch = false;
			}
		}
		if (match == -1) {
			len = firstVisible + cursor + 1;
			for (int i = 0; i < len; i++) {
				if (items[i].toLowerCase().startsWith(owner.getSearchPrefix())) {
					match = i;
					noMatch = false;
					break;
				} else {
					if (items[i].toLowerCase().startsWith(owner.getAltSearchPrefix()))
						noMatch = false;
				}
			}
		}
		if (match >= 0) {
			boolean _shifted = false;
			if (endVisible <= match) {
				firstVisible = (short) (endVisible - firstVisible);
				endVisible = (short) (match + 1);
				firstVisible = (short) (endVisible - firstVisible);
				_shifted = true;
			} else if (match < firstVisible) {
				endVisible = (short) (endVisible + match - firstVisible);
				firstVisible = (short) match;
				_shifted = true;
			}
			if (_shifted) {
				stopScroll();
				cursor = (byte) (match - firstVisible);
			} else {
				stopScroll();
				cursor = (byte) (match - firstVisible);
			}
		}
		if (noMatch)
			owner.onNoMatch();
	}
	
	public void renameSelected(int _id, String _newText) {
		items[firstVisible + cursor] = _newText;
		labels[cursor + firstVisible] = _newText;
	}

	public void removeItem(int _id, String _text) {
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

	public void select(String _item, int _id) {
		if (items != null) {
			int iLength = items.length;
			if (_id > -3) {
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
						if (itemIds[i] == _id) {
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

	public int getHintY(int _hintType) {
		int y = 0;
		if (_hintType == 1 || _hintType == 3)
			y = GameConstants.screenHeight / 2 - GameConstants.hintPanelHeight / 2;
		else if (_hintType == 2) {
			if (cursor > pageSize / 2)
				y = top + cursor * GameConstants.rowHeight - GameConstants.hintPanelHeight;
			else
				y = top + (cursor + 1) * GameConstants.rowHeight;
		} else
			y = GameConstants.screenHeight / 2 - GameConstants.hintPanelHeight / 2;
		return y;
	}

	public void selectLast() {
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

	public void release() {
		owner = null;
	}
}
