/*
 * Holds one mutable public static integer, ENV, which starts at 1.
 */
package com.telsaria.jtrw.global;

public class Config {

    public static int ENV = 1;


}
