/*
 * Two generic shapes for results that arrive later. S is the success value and F the failure
 * value, and one object may implement both.
 */
package com.tellalin.sdk.listeners;

/**
 * Callbacks through which an asynchronous call reports its result.
 */
public final class Callbacks {

    private Callbacks() {
    }

    public interface WithSuccessAndFailure<S, F> {
        void onSuccess(S success);

        void onFailure(F failure);
    }

    public interface WithOnlyFailure<F> {
        void onFailure(F failure);
    }
}
