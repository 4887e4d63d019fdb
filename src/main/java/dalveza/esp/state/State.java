/*
 * Maps each server lifecycle state to the lowercase text used in state files and server replies;
 * getState reverses that mapping and returns null when no text matches.
 */
package dalveza.esp.state;

public enum State {
    Starting("starting"),
    Started("started"),
    Stopping("stopping"),
    Stopped("stopped");

    private String stateString;

    public static State getState(String stateString) {
        State retVal = null;
        for (State state : State.values()) {
            if (state.stateString.equals(stateString)) {
                retVal = state;
                break;
            }
        }
        return retVal;
    }

    private State(String stateString) {
        this.stateString = stateString;
    }

    public String toString() {

        return stateString;
    }
}
