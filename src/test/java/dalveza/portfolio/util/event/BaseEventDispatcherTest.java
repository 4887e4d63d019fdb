/*
 * Tests the static BaseEventDispatcher registry: handlers keyed by exact event class, a default
 * handler for events whose class has none, and dispatch through either BaseEvent.dispatch or the
 * dispatcher instance. Registrations are static and outlive a test, so tearDown removes the Saved
 * handler and clears the default.
 */
package dalveza.portfolio.util.event;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * BaseEventDispatcher: handlers by exact event class, the default handler, and BaseEvent.dispatch.
 */
public class BaseEventDispatcherTest extends TestCase {

    static class Saved extends BaseEvent {
        public String getType() { return "saved"; }
    }

    static class SavedAgain extends Saved {
        public String getType() { return "savedAgain"; }
    }

    private final List<String> seen = new ArrayList<>();

    private Handler handler(final String name) {
        return new Handler() {
            public void handle(Event e) { seen.add(name + ":" + e.getType()); }
        };
    }

    protected void tearDown() {
        BaseEventDispatcher.removeEventHandler(Saved.class);
        BaseEventDispatcher.setDefaultHandler(null);
    }

    public void testClassAndDefaultHandlers() {
        new Saved().dispatch();
        // With nothing registered, dispatching does nothing and does not throw.
        assertEquals(0, seen.size());

        BaseEventDispatcher.addEventHandler(Saved.class, handler("first"));
        // A second registration for the same class replaces the first, so "first" never appears in
        // the output.
        BaseEventDispatcher.addEventHandler(Saved.class, handler("class"));
        BaseEventDispatcher.setDefaultHandler(handler("default"));
        new Saved().dispatch();
        // The subclass does not reach Saved's handler, because lookup uses the exact class; it
        // goes to the default instead.
        new SavedAgain().dispatch();
        BaseEventDispatcher.removeEventHandler(Saved.class);
        // After removal, Saved also falls through to the default.
        BaseEventDispatcher.getInstance().dispatch(new Saved());

        assertEquals("[class:saved, default:savedAgain, default:saved]", seen.toString());
    }
}
