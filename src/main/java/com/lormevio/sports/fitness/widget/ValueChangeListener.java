package com.lormevio.sports.fitness.widget;

/**
 * Hears the value a selector is set to by the user.
 */
public interface ValueChangeListener {

    void onValueChanged(int value);
}
