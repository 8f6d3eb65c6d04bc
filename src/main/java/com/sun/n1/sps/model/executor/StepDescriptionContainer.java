package com.sun.n1.sps.model.executor;

/**
 * Points to step descriptions.
 *
 */
public interface StepDescriptionContainer {
}
