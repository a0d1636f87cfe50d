package com.zalveren.dantranh.guzhengsymbol.utils;

/**
 * The type of MainActivity's system UI hider field; nothing assigns or calls it.
 */
public abstract class SystemUiHider {
}
