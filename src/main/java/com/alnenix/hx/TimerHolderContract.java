/*
 * Empty interface implemented by TimerHolder; it declares no methods.
 */
package com.alnenix.hx;

public interface TimerHolderContract {
}
