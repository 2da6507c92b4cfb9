/*
 * Scrolls a vertical list of ControlItem children inside a viewport of width by height that starts
 * at paintx, painty. Children keep absolute screen coordinates: a scroll sets rolloffy and calls
 * update, which shifts every child's painty by that amount, while totaloffy accumulates the net
 * scroll and maxHeight tracks the lowest child bottom. moveNext and movePre first let the focused
 * child move internally, then scroll a tall child in steps, and only then pass focus to the
 * neighbour. They return true only when focus should leave the container at an edge. The paging
 * and jump methods clamp totaloffy between 0 and maxHeight - painty - height, then focus a child
 * that fits in the viewport.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class RollContainer extends ControlItem {
	/**
	 * Children in display order; selectedID indexes into it and the methods cast its elements to
	 * ControlItem.
	 */
	protected Vector vc = new Vector();

	/**
	 * Size of the last scroll step; a positive value moves children up, since update subtracts it,
	 * so it must be set right before each update call.
	 */
	protected int rolloffy;

	/**
	 * Net scroll so far; 0 means the children sit at their unscrolled positions.
	 */
	protected int totaloffy;

	protected int selectedID;

	/**
	 * Bottom edge of the content in screen coordinates; addItem grows it, while setPainty and
	 * removeAll reset it to painty.
	 */
	protected int maxHeight;

	/**
	 * Only stored for callers through the setters and getters; nothing else here reads pages or
	 * pageId.
	 */
	private int pages = 0;

	private int pageId = 1;

	protected boolean showRoll = true;

	/**
	 * When true, paint clips drawing to the viewport.
	 */
	protected boolean setClip;
	
	/**
	 * When true, paint tiles G.listUnfocusImg over the viewport after drawing the children.
	 */
	protected boolean unfocus;


	public RollContainer(int w, int h) {
		this(w, h, true);
	}

	public RollContainer(int w, int h, boolean setClip) {
		width = w;
		height = h;
		this.setClip = setClip;
		backColor = 0x22262e;
	}

	public void setPages(int _pages) {
		pages = _pages;
	}
	public void setPageId(int id) {
		pageId = id;
	}
	public int getPageId() {
		return pageId;
	}


	/**
	 * Unlike setPainty, this shifts the children along with the container, so their relative
	 * layout is kept.
	 */
	public void move(int offx, int offy) {
		paintx += offx;
		painty += offy;
		if (vc.size() > 0) {
			for (int i = 0; i < vc.size(); i++) {
				ControlItem ci = (ControlItem) vc.elementAt(i);
				ci.move(offx, offy);
			}
		}
	}

	/**
	 * Returns true when there is nothing further below, so the caller can move focus out; false
	 * means the key was handled here, by scrolling or by focusing the next child.
	 */
	public boolean moveNext() {
		if (vc.size() == 0) {
			return true;
		}
		// The child gets the key first; the container scrolls or changes focus only when the child
		// reports it is at its own end.
		if (((ControlItem) vc.elementAt(selectedID)).moveNext()) {
			if (((ControlItem) vc.elementAt(selectedID)).painty
					+ ((ControlItem) vc.elementAt(selectedID)).getHeight() > painty
					+ height) {
				// Example: painty 20, height 100, and a child at painty 80 with height 60 ends at
				// 140, so rolloffy is 20. The caps below limit one press to the viewport height
				// and, for a LableItem, to its line value, so a tall child is revealed in steps.
				rolloffy = ((ControlItem) vc.elementAt(selectedID)).painty
						+ ((ControlItem) vc.elementAt(selectedID)).getHeight()
						- painty - height;
				if (rolloffy > height) {
					rolloffy = height;
				}
				if (vc.elementAt(selectedID) instanceof LableItem) {
					LableItem li = (LableItem) vc.elementAt(selectedID);
					if (rolloffy > li.line) {
						rolloffy = li.line;
					}
				} else if (vc.elementAt(selectedID) instanceof WeiboLableItem) {
					if (rolloffy > G.SYS_FONTLINE_HEIGHT) {
						rolloffy = G.SYS_FONTLINE_HEIGHT;
					}
				}
				totaloffy += rolloffy;
				update();
				return false;
			} else {
				// The last child has nowhere to pass focus, so an overhang at its bottom is
				// scrolled into view instead of returning true.
				if (selectedID == vc.size() - 1
						&& ((ControlItem) vc.elementAt(selectedID)).painty
								+ ((ControlItem) vc.elementAt(selectedID))
										.getHeight() > painty + height) {
					rolloffy = ((ControlItem) vc.elementAt(selectedID)).painty
							+ ((ControlItem) vc.elementAt(selectedID))
									.getHeight() - painty - height;
					if (rolloffy > height) {
						rolloffy = height;
					}
					if (vc.elementAt(selectedID) instanceof LableItem) {
						LableItem li = (LableItem) vc.elementAt(selectedID);
						if (rolloffy > li.line) {
							rolloffy = li.line;
						}
					} else if (vc.elementAt(selectedID) instanceof WeiboLableItem) {
						if (rolloffy > G.SYS_FONTLINE_HEIGHT) {
							rolloffy = G.SYS_FONTLINE_HEIGHT;
						}
					}
					totaloffy += rolloffy;
					update();	
					return false;
				}
			}
			// lastItemHChange is how much the old child's height shrinks when it loses focus; the
			// checks below subtract it from the new child's bottom.
			int lastItemHChange = ((ControlItem) vc.elementAt(selectedID))
					.getHeight();
			((ControlItem) vc.elementAt(selectedID)).lostFocus();
			lastItemHChange -= ((ControlItem) vc.elementAt(selectedID))
					.getHeight();

			if (selectedID == vc.size() - 1) {
				return true;
			}
			selectedID++;
			ControlItem ci = (ControlItem) vc.elementAt(selectedID);
			// Non-focusable children are skipped by recursion, which runs the same steps from the
			// newly selected index.
			if (!ci.focusable) {
				return moveNext();
			}
			ci.gotFocus((byte) 1);
			int bottomH = 0;
			if (selectedID < vc.size() - 1) {
				// bottomH is the distance from the new child's bottom to the following child's
				// bottom, so scrolling also brings that child into view. Example: a child at 100
				// with height 30, the next at 130 with height 30 and no height change give 30;
				// with painty 0 and height 150, 130 > 120, so rolloffy becomes 10.
				bottomH = ((ControlItem) vc.elementAt(selectedID + 1)).getHeight() + ((ControlItem) vc.elementAt(selectedID + 1)).painty
				        - ci.painty - ci.getHeight() + lastItemHChange;
			}
			if (ci.painty + ci.getHeight() - lastItemHChange > painty + height - bottomH) {
				rolloffy = ci.painty + ci.getHeight() - lastItemHChange
						- painty - height + bottomH;
				if (rolloffy > height) {
					rolloffy = height;
				}
				// 高度调整如果能完全显示就完全显示
				if (ci.painty - rolloffy < painty) {
					// Never scroll so far that the new child's top goes above the viewport top.
					rolloffy = ci.painty - painty;
				}
				if (vc.elementAt(selectedID) instanceof LableItem) {
					LableItem li = (LableItem) vc.elementAt(selectedID);
					if (rolloffy > li.line) {
						rolloffy = li.line;
					}
				} else if (vc.elementAt(selectedID) instanceof WeiboLableItem) {
					if (rolloffy > G.SYS_FONTLINE_HEIGHT) {
						rolloffy = G.SYS_FONTLINE_HEIGHT;
					}
				}
				totaloffy += rolloffy;
				update();
			} else if (ci.painty < 0) {
				rolloffy = ci.getHeight() - lastItemHChange;
				if (rolloffy > height) {
					rolloffy = height;
				}
				if (vc.elementAt(selectedID) instanceof LableItem) {
					LableItem li = (LableItem) vc.elementAt(selectedID);
					if (rolloffy > li.line) {
						rolloffy = li.line;
					}
				} else if (vc.elementAt(selectedID) instanceof WeiboLableItem) {
					if (rolloffy > G.SYS_FONTLINE_HEIGHT) {
						rolloffy = G.SYS_FONTLINE_HEIGHT;
					}
				}
				totaloffy += rolloffy;
				update();
			}
			//当累计高度足够，光标有空间上移是移动到底部
			if (selectedID == vc.size() - 1 && ci.painty + ci.getHeight() - lastItemHChange < painty + height && totaloffy > 0) {
				// Here rolloffy is zero or negative, so update moves children down until the last
				// child's bottom meets the viewport bottom.
				rolloffy = ci.painty + ci.getHeight() - lastItemHChange	- painty - height;
				totaloffy += rolloffy;
				update();
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Mirrors moveNext: it returns true only when focus should leave through the top, and its
	 * scroll steps are negative.
	 */
	public boolean movePre() {
		if (vc.size() == 0) {
			return true;
		}
		if (((ControlItem) vc.elementAt(selectedID)).movePre()) {
			if (((ControlItem) vc.elementAt(selectedID)).painty < painty) {
				// Brings a tall child's hidden top back into view, at most one line value per
				// press for a label child.
				rolloffy = ((ControlItem) vc.elementAt(selectedID)).painty
						- painty;
				if (vc.elementAt(selectedID) instanceof LableItem) {
					LableItem li = (LableItem) vc.elementAt(selectedID);
					if (rolloffy < 0 - li.line) {
						rolloffy = 0 - li.line;
					}
				} else if (vc.elementAt(selectedID) instanceof WeiboLableItem) {
					if (rolloffy < 0 - G.SYS_FONTLINE_HEIGHT) {
						rolloffy = 0 - G.SYS_FONTLINE_HEIGHT;
					}
				}
				totaloffy += rolloffy;
				update();
				return false;
			} else {
				if (selectedID == 0 && ((ControlItem) vc.elementAt(selectedID)).painty < painty) {
					rolloffy = ((ControlItem) vc.elementAt(selectedID)).painty - painty;
					totaloffy += rolloffy;
					update();
					return false;
				}
			}
			// 判断是否显示够上面留出显示开头的地方
			int lastItemHChange = ((ControlItem) vc.elementAt(selectedID))
					.getHeight();
			((ControlItem) vc.elementAt(selectedID)).lostFocus();
			lastItemHChange -= ((ControlItem) vc.elementAt(selectedID))
					.getHeight();

			if (selectedID == 0) {
				return true;
			}
			selectedID--;
			ControlItem ci = (ControlItem) vc.elementAt(selectedID);
			if (!ci.focusable) {
				// When index 0 cannot take focus there is no earlier child, so item 1 is given
				// focus again before recursing.
				if(selectedID == 0){
					((ControlItem) vc.elementAt(selectedID + 1)).gotFocus((byte)1);
				}
					return movePre();
				
			}
			ci.gotFocus((byte) 0);
			int topH = 0;
			if (selectedID > 0) {
				// topH is the gap from the previous child's top to this child's top, less the
				// height change, so scrolling up also reveals the previous child.
				topH = ci.painty - ((ControlItem) vc.elementAt(selectedID - 1)).painty - lastItemHChange;
			}
			if (ci.painty < painty + topH) {
				// Example: painty 20, topH 30 and a child at 10 give 10 < 50, so rolloffy is -40,
				// then capped at -height and at minus the label line value.
				rolloffy = ci.painty - painty - topH;
				if (rolloffy < 0 - height) {
					rolloffy = 0 - height;
				}
				if (vc.elementAt(selectedID) instanceof LableItem) {
					LableItem li = (LableItem) vc.elementAt(selectedID);
					if (rolloffy < 0 - li.line) {
						rolloffy = 0 - li.line;
					}
				} else if (vc.elementAt(selectedID) instanceof WeiboLableItem) {
					if (rolloffy < 0 - G.SYS_FONTLINE_HEIGHT) {
						rolloffy = 0 - G.SYS_FONTLINE_HEIGHT;
					}
				}
				totaloffy += rolloffy;
				update();
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * An empty container returns before super.lostFocus, so its own focus state is left as it was.
	 */
	public void lostFocus() {
		if (vc.size() == 0) {
			return;
		}
		super.lostFocus();
		if (selectedID >= 0)
			((ControlItem) vc.elementAt(selectedID)).lostFocus();

	}

	public void reFocus() {
		if (vc.size() == 0) {
			return;
		}
		gotFocus();
		((ControlItem) vc.elementAt(selectedID)).reFocus();

	}

	/**
	 * focordir 0 means entering from below, so the last child is selected and gets direction 0.
	 * Any other value selects the first child. These match the directions that moveNext and
	 * movePre pass to children.
	 */
	public void gotFocus(byte focordir) {
		if (vc.size() == 0) {
			return;
		}
		gotFocus();
		if (vc.size() > 0) {
			if (focordir == 0) {
				selectedID = vc.size() - 1;
				ControlItem ci = (ControlItem) vc.elementAt(selectedID);
				if (ci.focusable) {
					ci.gotFocus((byte) 0);
					if (ci.painty + ci.getHeight() > painty + height) {
						rolloffy = ci.painty + ci.getHeight() - painty - height;
						// totaloffy is set rather than added, which discards any earlier offset.
						totaloffy = rolloffy;
						update();
					} else if (ci.painty <= 0) {
						int total = 0 ;
						for (int i = 0; i < vc.size(); i++) {
							ControlItem cc = (ControlItem) vc.elementAt(i);
							total += cc.getHeight();
						}
						// When the last child's top is at or above the screen origin, totaloffy is
						// set from the summed child heights without moving any child.
						totaloffy = (total - height);
					} else if (ci.painty + ci.getHeight() < painty + height && totaloffy > 0) {
						//当累计高度足够，光标有空间上移是移动到底部
						rolloffy = ci.painty + ci.getHeight() - painty - height;
						totaloffy += rolloffy;
						update();
					}
				} else {
					movePre();
				}
			} else {
				selectedID = 0;
				ControlItem ci = (ControlItem) vc.elementAt(selectedID);
				ci.gotFocus((byte) 1);
				if (ci.focusable) {
					// A first child at 0 or already inside the viewport is left in place;
					// otherwise the children shift back so it sits at painty, and the scroll
					// resets to 0.
					if (ci.painty != 0 && ci.painty < painty) {
						rolloffy = ci.painty - painty;
						totaloffy = 0;
						update();
					}
				} else {
					moveNext();
				}
			}
		}
	}

	/**
	 * Callers set rolloffy first and keep totaloffy in step themselves; this only moves the
	 * children.
	 */
	protected void update() {
		for (int i = 0; i < vc.size(); i++) {
			ControlItem ci = (ControlItem) vc.elementAt(i);
			ci.setPainty(ci.painty - rolloffy);
		}
	}

	/**
	 * maxHeight only grows here, to the lowest child bottom, so children should be added after
	 * setPainty, which resets it.
	 */
	public void addItem(ControlItem ci) {
		vc.addElement(ci);
		if ((ci.painty + ci.height) > maxHeight)
			maxHeight = ci.painty + ci.height;

	}

	public void removeItem(ControlItem ci) {
		// Later children move up by the removed child's height to close the gap; maxHeight is left
		// unchanged.
		int h = ci.getHeight();
		for (int i = vc.indexOf(ci) + 1; i < vc.size(); i++) {
			((ControlItem) vc.elementAt(i)).setPainty(((ControlItem) vc
					.elementAt(i)).getPainty()
					- h);
		}
		vc.removeElement(ci);
		// The selection stays on the list when its last item goes.
		if (selectedID >= vc.size()) {
			selectedID = vc.size() - 1;
		}
	}

	public void removeAll() {
		rolloffy = 0;
		totaloffy = 0;
		selectedID = 0;
		// With maxHeight equal to painty, an empty container has no scroll range.
		maxHeight = painty;
		vc.removeAllElements();
	}

	/**
	 * Only the container's own top moves; the children are not shifted, unlike in move.
	 */
	public void setPainty(int _painty) {
		painty = _painty;
		this.maxHeight = _painty;
	}

	public void doEntry() {
		// Needs a non-empty list, since selectedID is used as an index.
		ControlItem ci = (ControlItem) vc.elementAt(selectedID);
		ci.doEntry();
	}

	public void paint(Graphics g, int cx, int cy) {
		if (setClip) {
			// The clip runs from (cx, cy) to the viewport's bottom-right corner.
			g.setClip(cx, cy, paintx + width - cx, painty + height - cy);
		}
		g.setColor(backColor);
		g.fillRect(cx, cy, paintx + width - cx, painty + height - cy);
		
		for (int i = 0; i < vc.size(); i++) {
			// The clip is set again before each child because a child's paint may change it.
			if (setClip) {
				g.setClip(cx, cy, paintx + width - cx, painty + height - cy);
			}
			ControlItem ci = (ControlItem) vc.elementAt(i);
			if (ci.isHidden()) {
				continue;
			}
			// Children paint at their own scrolled coordinates, not relative to cx and cy.
			ci.paint(g, ci.paintx, ci.painty);
		}
		if(unfocus){
			for(int i = 0; i < height ; i += G.listUnfocusImg.getHeight()){
				for(int j = 0; j < width; j += G.listUnfocusImg.getWidth()){
					g.drawImage(G.listUnfocusImg, paintx + j, painty + i, Graphics.TOP | Graphics.LEFT);
				}		
			}
		}
	}

	public void clear() {
		// Unlike removeAll, this keeps selectedID, the scroll offsets and maxHeight.
		vc.removeAllElements();
	}

	public boolean haveRoll() {
		// Example: painty 20, maxHeight 300 and height 200: the content spans 280 > 200, so the
		// container can scroll.
		if (maxHeight - painty > height) {
			return true;
		} else {
			return false;
		}
	}

	public int getPages() {
		return pages;
	}

	public ControlItem getFocusItem() {
		return (ControlItem) vc.elementAt(selectedID);
	}

	public int getSelectedID() {
		return selectedID;
	}

	/**
	 * Scrolls only as far as needed to show selid. totaloffy is kept at 0 or more, and painty +
	 * totaloffy + height is kept at most maxHeight. rolloffy is new minus old.
	 */
	public void setSelectID(int selid) {
		int lastItemHChange = 0;
		if (selectedID >= 0 && selectedID < vc.size()) {
			lastItemHChange = ((ControlItem) vc.elementAt(selectedID)).getHeight();
			((ControlItem) vc.elementAt(selectedID)).lostFocus();
			lastItemHChange -= ((ControlItem) vc.elementAt(selectedID)).getHeight();
		}
		selectedID = selid;
		((ControlItem) vc.elementAt(selectedID)).gotFocus((byte) 1);

		if (((ControlItem) vc.elementAt(selectedID)).painty < painty) {
			int start = totaloffy;
			// Example: painty 20, a child at -30 and totaloffy 90 give totaloffy 40 and rolloffy
			// -50, and update moves the child down to 20.
			totaloffy -= painty	- ((ControlItem) vc.elementAt(selectedID)).painty;
			if (totaloffy < 0) {
				totaloffy = 0;
			}
			rolloffy = totaloffy - start;
			update();
		} else if (((ControlItem) vc.elementAt(selectedID)).painty
				+ ((ControlItem) vc.elementAt(selectedID)).height
				- lastItemHChange > painty + height) {
			int start = totaloffy;
			totaloffy += ((ControlItem) vc.elementAt(selectedID)).painty
					+ ((ControlItem) vc.elementAt(selectedID)).height
					- lastItemHChange - painty - height;
			if (totaloffy + painty + height > maxHeight) {
				totaloffy = maxHeight - painty - height;
			}
			rolloffy = totaloffy - start;
			update();
		}
		// If the last child's bottom sits above the viewport bottom while the list is scrolled,
		// the content is pulled down to close the gap.
		int bottomid = vc.size() - 1;
		ControlItem ci = (ControlItem) vc.elementAt(bottomid);
		if (ci.painty + ci.getHeight() < painty + height && totaloffy > 0) {
			rolloffy = ci.painty + ci.getHeight() - painty	- height - lastItemHChange;
			totaloffy += rolloffy;
			update();
		}
	}

	public void nextPage() {
		// Nothing to do when the content fits or the bottom is already shown.
		if (!haveRoll() || totaloffy + painty + height >= maxHeight) {
			return;
		}
		int lastItemHChange = 0;
		if (selectedID >= 0) {
			lastItemHChange = ((ControlItem) vc.elementAt(selectedID)).getHeight();
			((ControlItem) vc.elementAt(selectedID)).lostFocus();
			lastItemHChange -= ((ControlItem) vc.elementAt(selectedID)).getHeight();
		}
		int start = totaloffy;
		totaloffy += height;
		// Example: painty 0, height 100, maxHeight 250 and totaloffy 100: adding 100 gives 200,
		// which is clamped to 150, so rolloffy is 50.
		if (totaloffy + painty + height > maxHeight) {
			totaloffy = maxHeight - painty - height;
		}
		rolloffy = totaloffy - start;
		update();
		// Focus goes to the first child whose top, less the old child's height change, lies at or
		// below the viewport top.
		for (int i = 0; i < vc.size(); i++) {
			if (((ControlItem) vc.elementAt(i)).painty - lastItemHChange >= painty) {
				selectedID = i;
				((ControlItem) vc.elementAt(i)).gotFocus((byte) 1);
				break;
			}
		}
	}

	public void prePage() {
		if (!haveRoll() || totaloffy <= 0) {
			return;
		}
		if (selectedID >= 0) {
			((ControlItem) vc.elementAt(selectedID)).lostFocus();
		}
		int start = totaloffy;
		totaloffy -= height;
		if (totaloffy < 0) {
			totaloffy = 0;
		}
		rolloffy = totaloffy - start;
		update();
		// Focus goes to the last child whose bottom fits within the viewport.
		for (int i = vc.size() - 1; i >= 0; i--) {
			if (((ControlItem) vc.elementAt(i)).painty
					+ ((ControlItem) vc.elementAt(i)).getHeight() <= painty	+ height) {
				selectedID = i;
				((ControlItem) vc.elementAt(i)).gotFocus((byte) 0);
				break;
			}
		}
	}

	public void moveBottom() {
		if (!haveRoll()) {
			return;
		}
		if (selectedID >= 0) {
			((ControlItem) vc.elementAt(selectedID)).lostFocus();
		}
		int start = totaloffy;
		// Jumps straight to the largest offset that paging allows.
		totaloffy = maxHeight - painty - height;
		rolloffy = totaloffy - start;
		update();
		for (int i = vc.size() - 1; i >= 0; i--) {
			if (((ControlItem) vc.elementAt(i)).painty + ((ControlItem) vc.elementAt(i)).getHeight() <= painty	+ height) {
				selectedID = i;
				((ControlItem) vc.elementAt(i)).gotFocus((byte) 0);
				break;
			}
		}
	}

	public void moveTop() {
		if (!haveRoll() || totaloffy <= 0) {
			return;
		}
		if (selectedID >= 0) {
			((ControlItem) vc.elementAt(selectedID)).lostFocus();
		}
		int start = totaloffy;
		totaloffy = 0;
		rolloffy = totaloffy - start;
		update();
		for (int i = 0; i < vc.size(); i++) {
			// Focus goes to the first child whose top lies inside the viewport.
			if (((ControlItem) vc.elementAt(i)).painty >= painty) {
				selectedID = i;
				((ControlItem) vc.elementAt(i)).gotFocus((byte) 1);
				break;
			}
		}
	}

	public boolean isBottom() {
		// True once the viewport bottom reaches maxHeight, which includes content that fits
		// without scrolling.
		if (totaloffy + painty + height >= maxHeight) {
			return true;
		}
		return false;
	}

	public void setShowRoll(boolean showRoll) {
		this.showRoll = showRoll;
	}

	public int getItemNumber() {
		return vc.size();
	}

	public Object getItem(int i) {
		return vc.elementAt(i);
	}


	/**
	 * Passing true makes paint cover the container with the tiled overlay image.
	 */
	public void setUnfocus(boolean isFocus){
		this.unfocus = isFocus;
	}
}
