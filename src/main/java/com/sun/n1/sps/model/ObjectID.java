package com.sun.n1.sps.model;

/**
 * Root interface of all classes that represent some sort of ID.  This is just
 * a class for typing.
 *
 */
public interface ObjectID {
}
