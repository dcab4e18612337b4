package mapinterface;

/** Told when one leg of a smooth move has reached its end. */
public interface MoveCallback {
    void onMoveFinished();
}
