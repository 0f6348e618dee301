/*
 * A game event carrying the level number the game moved to, fixed at construction.
 */
package app.events;

/**
 * Level changed event.
 *
 */
public class LevelChangedEvent extends GameEvent {

    private final int newLevel;

    public LevelChangedEvent(int newLevel) {
        super(LEVEL_CHANGED_EVENT);

        this.newLevel = newLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

}
