package app.events;

/**
 * Game event related to the generation of balls.
 *
 */
public class BallsGeneratedEvent extends GameEvent {

    private int count;

    /**
     * Usually built through GameEvent.makeBallsGeneratedEvent, which passes count unchanged.
     */
    public BallsGeneratedEvent(int count) {
        super(BALLS_GENERATED_EVENT);

        this.count = count;
    }


    /**
     * Returns count of balls that are generated.
     */
    public int getCount() {
        return count;
    }
}
