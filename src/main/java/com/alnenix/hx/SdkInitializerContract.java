/*
 * Empty interface implemented by SdkInitializer; it declares no methods.
 */
package com.alnenix.hx;

public interface SdkInitializerContract {
}
