/*
 * Empty generic interface; its second type parameter is bounded by itself.
 */
package com.facebook.r;

public interface a_2<P, E extends a_2> {}
