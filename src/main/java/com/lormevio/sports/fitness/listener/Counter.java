package com.lormevio.sports.fitness.listener;

/**
 * Follows one of a row of rolling digits: count is the digit's index. update is told when the
 * digit passes a step, reset when its roll ends.
 */
public abstract class Counter {

    protected int count;

    public Counter(int count) {
        this.count = count;
    }

    public void update(int count) {
    }

    public abstract void reset();
}
