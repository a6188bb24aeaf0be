package com.lormevio.sports.fitness.adapter.base;

/**
 * Why loading a further page failed. NotShowNoMore ends loading without any footer text.
 */
public enum ErrorState {
    NetError,
    ServiceError,
    NotShowNoMore
}
