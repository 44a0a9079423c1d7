/*
 * An empty class with no fields or methods.
 */
package com.brivetro.screenspeakerfree;

public class I {
}
