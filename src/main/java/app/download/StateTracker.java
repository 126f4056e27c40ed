/*
 * Records task states as an append-only history whose last entry is the current state, with READY
 * reported while the history is empty. Every method is synchronized on the instance, so the check
 * and append in addUnlessCurrent happen as one step.
 */
package app.download;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps track of state transitions in the task.
 */
public class StateTracker {
    private final List<TaskState> states = new ArrayList<>();

    public synchronized TaskState currentState() {
        return states.isEmpty() ? TaskState.READY : states.get(states.size() - 1);
    }

    public synchronized boolean containsExactly(@NonNull Collection<TaskState> targetStates) {
        // Order is ignored, but repeated entries count toward the size, so a history of [QUEUED,
        // RUNNING, RUNNING] does not match {QUEUED, RUNNING}.
        return states.size() == targetStates.size() && states.containsAll(targetStates);
    }

    public synchronized boolean contains(@NonNull TaskState targetState) {
        return states.contains(targetState);
    }

    /**
     * For example, with current state CANCELLED and ignoringState CANCELLED, nothing is added and
     * false is returned.
     */
    public synchronized boolean addUnlessCurrent(TaskState targetState, TaskState ignoringState) {
        if (ignoringState != currentState()) {
            states.add(targetState);
            return true;
        }
        return false;
    }

    public synchronized void push(TaskState state) {
        states.add(state);
    }
}
