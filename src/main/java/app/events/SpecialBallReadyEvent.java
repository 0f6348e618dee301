package app.events;

/**
 * Game event, raised when the special ball is ready to be inserted into system.
 *
 */
public class SpecialBallReadyEvent extends GameEvent {

    private int label;

    /**
     * label is passed through unchanged, also from makeSpecialBallReadyEvent.
     */
    public SpecialBallReadyEvent(int label) {
        super(SPECIAL_BALL_READY_EVENT);

        this.label = label;
    }


    public int getLabel() {
        return label;
    }
}
