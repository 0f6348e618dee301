/*
 * Draws an image on a disk's rim at an angle and turns that angle toward a target. Each update
 * steps the angle by direction·speed·dt and snaps to the target once a step would reach or pass
 * it. draw places the image at Disk.RADIUS plus an idle offset. drawWithIntensities draws one copy
 * per direction, each with its own alpha. reset points the marker back at its starting angle.
 */
package app;

import app.disk.Disk;

import com.alvazo.j2me.ImageEx;

import javax.microedition.lcdui.Graphics;

import utils.Directions;
import utils.Position;
import utils.Utils;

public class DestinationMarker {
	private ImageEx image;
	private float speed = 800;
	private float startingAngle;
	private float targetAngle;
	private float angle;
	/**
	 * Sign of rotation used by update; it stays 0 until setDirection or reset sets it.
	 */
	private int direction;
	
	public DestinationMarker(float angle) { 		
		this.startingAngle = angle;
		this.targetAngle = angle;
		this.angle = angle;
	}

	public void setImage(ImageEx image) { this.image = image; }
    
	public void setTargetAngle(float targetAngle) {
		this.targetAngle  = targetAngle; 
	}
	
	public void reset() {
		// The direction comes from the sign of the normalized start-minus-target gap, taken before
		// the target returns to the start, so update turns back toward the start. A target of 0
		// skips this.
		if (startingAngle != targetAngle && targetAngle != 0)
			direction = Utils.sign(Utils.normalizeDistance(startingAngle - targetAngle));		
		this.targetAngle = this.startingAngle;		
	}
	
	public void draw(Graphics g, Disk disk, boolean needToMove, boolean idle, float idleTime, float maxIdleTime, boolean discfixed) {
		if (image != null) {
			float additionalY = getAdditionalY(needToMove, idle, idleTime, maxIdleTime);
			float y = Disk.RADIUS + additionalY;
			// (0, -y) points out along the radius and is then rotated by the current angle.
			Position p = new Position(0,(int)-y).rotated(angle);
			drawImage(g,p);
		}
	}

	private void drawImage( Graphics g , Position position) {
		
		final float radians = Utils.degreesToRadians(180+angle);
		// Translate, rotate, draw, then undo in reverse order, so the Graphics transform is left
		// as it was.
		g.translate(position.x, position.y);
		g.rotate(radians);
		image.draw(g, 0, 0, Graphics.HCENTER | Graphics.VCENTER );
		g.rotate(-radians);					
		g.translate(-position.x, -position.y);
	}

	public void drawWithIntensities( Graphics g , Disk disk , final int[] intensities ) {
		if (image != null) {
			float y = Disk.RADIUS;
			Position p = new Position(0,(int)-y);
			for(int i = 0;i < intensities.length;++i){
				int intensity = intensities[i]; 
				// Angle of direction i relative to the disk's current rotation, normalized before
				// it places the copy.
				int a = (int) Utils.normalizeAngle(Directions.indexToAngle(i) - disk.getRotation());				
				int initalA = g.getAlpha();
				g.setAlpha(intensity);
				disk.drawRotatedImageAtPosition(g, image, p.rotated(a),Utils.normalizeAngle(a+180));
				g.setAlpha(initalA);
			}			
		}		
	}

	private float getAdditionalY(boolean needToMove, boolean idle, float idleTime, float maxIdleTime) {
		float f = 0;
		if (needToMove && idle) {
			int MAX_DISTANCE = 20;
			// The offset grows linearly to 20 px as idleTime approaches maxIdleTime; at half of
			// maxIdleTime it is 10 px.
			f = MAX_DISTANCE * (idleTime / maxIdleTime);
		}
		return f;
	}

	public void setDirection( int direction ) {
		this.direction = direction;		
	}

	public void update( float dt ) {
		if (angle != targetAngle) {
			
			float moveNow = direction * speed * dt;						
			// The target and its ±360 copies are all tested, so a step that crosses the 0/360 wrap
			// still snaps to the target.
			if(Utils.isBetween(targetAngle-360, angle,angle + moveNow) 
					|| Utils.isBetween(targetAngle, angle,angle + moveNow) 
					|| Utils.isBetween(targetAngle+360, angle,angle + moveNow) ) {
				
				angle = targetAngle;
			}else{
				angle +=  moveNow;
			}
			angle = Utils.normalizeAngle(angle);
		}
	}
}
