/*
 * Game events are told apart by an int kind set at construction, and all kind values here are
 * distinct. Kinds without data are shared static instances. Kinds with data are subclasses, some
 * built through the static factory methods.
 */
package app.events;

import com.alvazo.mgame.core.Event;

/**
 * Game related event.
 *
 */
public class GameEvent extends Event {

    protected final static int BALLS_EXPLODED_EVENT = 2;
    protected final static int BALLS_GENERATED_EVENT = 5;
    protected final static int SPECIAL_BALL_READY_EVENT = 7;
    protected final static int MESSAGE_EVENT = 8;
    public final static int LEVEL_CHANGED_EVENT = 12;
    /**
     * These events carry no data, so one shared instance per kind is enough.
     */
    public final static GameEvent BALLS_STOPPED = new GameEvent(1);
    public final static GameEvent ENERGY_ENDED = new GameEvent(6);
    public final static GameEvent LEVEL_FINISHED_EFFECT_STOPPED = new GameEvent(9);
    public final static GameEvent ADVANCE_LEVEL = new GameEvent(13);
    public final static GameEvent DISK_STOPPED_WAITING = new GameEvent(14);
    public final static GameEvent BALLS_FALLEN = new GameEvent(15);

    private int kind;

    protected GameEvent(int kind) {
        this.kind = kind;
    }

    public static GameEvent makeSpecialBallReadyEvent(int label) {
        return new SpecialBallReadyEvent(label);
    }


    public static GameEvent makeBallsGeneratedEvent(int count) {
        return new BallsGeneratedEvent(count);
    }
}
