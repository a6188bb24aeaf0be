package com.lormevio.sports.fitness.adapter.base;

/**
 * The state of a list's first page: Normal once it has loaded.
 */
public enum ListStatus {
    Normal,
    Loading,
    NetError,
    ServiceError
}
