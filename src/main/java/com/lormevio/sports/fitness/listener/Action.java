package com.lormevio.sports.fitness.listener;

/**
 * An action with no arguments, e.g. running a search from the input box.
 */
public interface Action {
    void execute();
}
