/*
 * Draws the base screen content, then lets the game controller draw its game objects over it.
 */
package ui;

import app.GameController;

import javax.microedition.lcdui.Graphics;

public class GameView extends ScreenView
{
	private GameController controller;

	public GameView(GameController controller)
	{
		this.controller = controller;
	}

	public void draw(Graphics g)
	{
		super.draw(g);

		controller.drawGameObjects(g);
	}
}
