/*
 * Animates a text that rises with constant deceleration, fades near the top and then ends. startAt
 * records the position and start time, and bonus messages start 300 ms later. draw gets the height
 * from the elapsed time through getYPosition, fades between 100 and 120 px of rise, and sets
 * finished at the top. isFinished also ends the animation after 1200 ms.
 */
package app;

import com.alvazo.j2me.FontEx;
import com.alvazo.mgame.core.AppObject;

import javax.microedition.lcdui.Graphics;

import resources.Res;

public class BonusMessage extends AppObject {
	private static final int MAX_DURATION_OF_BONUS_ANIMATION = 1200;
	private static final int DISTANCE_TO_START_FADE = 100;
	private static final int DISTANCE_TO_FLY = 120;
	private static final int BONUS_MESSAGE_TIME_OFFSET = 300;

	private int x;
	private int y;
	private String bonusText;
	private boolean bonusMessage;
	private long startAnimationTime;
	private boolean finished;
	private int startSpeed;
	private int acceleration;
	
	public BonusMessage(String text,boolean isBonusMessage){
		bonusMessage = isBonusMessage;
		bonusText = text;
	}
	
	public void startAt(int x,int y) {
		startAnimationTime = System.currentTimeMillis();
		if(bonusMessage)
			startAnimationTime+=BONUS_MESSAGE_TIME_OFFSET;
		
		this.x = x;
		this.y = y;
		
		startSpeed = 181;
		// Integer math gives 181*1000*9/12000 = 135 px/s².
		acceleration = (startSpeed * 1000 * 9)/(12000);
		
	}

	public int getYPosition(int time) {
		// Rise = v·t − a·t²/2 with t in ms. At t = 1200: 181·1200/1000 = 217 and
		// 135·1440000/2000000 = 97, so the rise is 120 px, the fly distance, just as the 1200 ms
		// limit is reached.
		return y - (startSpeed * time /1000 - (acceleration*time*time/(2000000) ) );
	}

	public boolean isFinished() {
		if(!finished){			
			finished = (int)(System.currentTimeMillis() - startAnimationTime) >= MAX_DURATION_OF_BONUS_ANIMATION;	
		}
		return finished;
	}
	
	public void draw(Graphics  g  ) {
		final long passed = System.currentTimeMillis();
		FontEx font;
		int time = (int) (passed - startAnimationTime);
		// A negative time means a bonus message's 300 ms offset hasn't passed yet, so nothing is
		// drawn.
		if(time < 0)
			return;
		if(finished)
			return;
		font = AppResourceManager.getInstance().getFont(Res.INGAME_FONT_SCORE);
		
		int curY = getYPosition(time);
		
		int alpha = 100;
		if(y - curY >= DISTANCE_TO_START_FADE){
			if(y - curY >= DISTANCE_TO_FLY ){
				curY = y - DISTANCE_TO_FLY;
				finished = true;
			}
			// Alpha falls linearly from 100 at a 100 px rise to 0 at 120 px; for example, 110 px
			// gives (120−110)·100/20 = 50.
			alpha = (DISTANCE_TO_FLY -(y - curY)) * alpha / (DISTANCE_TO_FLY - DISTANCE_TO_START_FADE);
		}
		
		drawString(g,bonusText,font,x,curY,100,0,alpha);
	}


    private void drawString(Graphics g, String string, FontEx font, int x, int y, int hdScale,int textSpacing, int alpha) {
		int initialAlpha = 0;
		// Alpha is a 0–100 percentage mapped to 0–255; the previous alpha is saved and restored
		// only when it was changed.
		if (alpha != 100) {
            initialAlpha = g.getAlpha();
			g.setAlpha(alpha * 255 / 100);
		}
        int textWidth = font.getStringWidth(string);
        // Coordinates are divided by the scale so the text ends up centered on (x, y) after
        // g.scale; the inverse scale is applied afterwards.
        int textX     = x * 100 / hdScale - textWidth / 2;
        int textY     = y * 100 / hdScale - font.getFontHeight() / 2 - textSpacing;
        g.scale(hdScale / 100.0f, hdScale / 100.0f);
        font.drawString(g, string, textX, textY);
        g.scale(100.0f / hdScale, 100.0f / hdScale);
		if (alpha != 100) {
			g.setAlpha(initialAlpha);
		}
	}
}
