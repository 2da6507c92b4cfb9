package com.sina.ui;

/**
 * Receives the focus stop chosen in a HeadItem. HeadItem never sends 0.
 */
public interface HeadListener {
	
	
	/**
	 * 0-用户头像信息
	 * 1-用户微博信息
	 * 2-用户转发信息
	 * 3-用户评论信息
	 * 4-用户关系
	 * @param index
	 */
	public void headClicked(int index);
	

}
