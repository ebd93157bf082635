package com.yh.infogo.app;

/**
 * Menu items reach the implementer only as their title text.
 */
public interface MenuClickInterface {
	/**
	 * 点击了菜单中的某一个选项时的方法
	 * @param title
	 */
	public void clickMenuItem(String title);

}
