/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.kk.bean;

public class Friend {
}
