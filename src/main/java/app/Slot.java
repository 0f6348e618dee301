/*
 * Board slot with a position, a direction value and a per-direction array of neighbor slot
 * indices, where -1 means none; SlotManager rewrites that array after loading.
 */
package app;

public class Slot {

	public final int id;
	public final int x;
	public final int y;
	public final int dir;
	
	public final int[] neighbors;
	
	public Slot(int id, int x, int y, int dir, int[] neighbors) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.dir = dir;
		this.neighbors = neighbors;
	}
	
	public int getNeighborSlotIdInDirection(int direction) {
		// Direction -1 yields -1, which getById turns into null.
		return direction != -1 ? neighbors[direction] : -1;
	}
	
	public Slot getNeighborInDirection(int direction) {
		return SlotManager.getInstance().getById(getNeighborSlotIdInDirection(direction));
	}
	
	public String toString() {
		return "<Slot:" + id + " (" + x + ", " + y + ") >";
	}
}
