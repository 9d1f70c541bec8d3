/*
 * 替身(stand-in)：Nokia UI API 的 FullCanvas 不在任何仓库中提供。
 * 这里只是一个全屏的 MIDP Canvas，供 MainCanvas 继承。
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
