package com.alvazo.mgame.anim;

import javax.microedition.lcdui.Graphics;

/**
 * Контекст отрисовки маркеров.
 */
public abstract class MarkerDrawer {
	/**
	 * Вызывается для отрисовки маркера
	 * 
	 * @param g
	 *            Graphics
	 * @param x
	 *            координата маркера по x
	 * @param y
	 *            координата маркера по y
	 * @param width
	 *            ширина маркера
	 * @param height
	 *            высота маркера
	 * @param id
	 *            id маркера
	 * @param curAnim
	 *            анимация, в которой данный маркер находится
	 * @param user
	 *            дополнительный объект для реализации
	 */
	public abstract void drawMarker(Graphics g, int x, int y, int width,
			int height, int id, Animation curAnim, Object user);
}
