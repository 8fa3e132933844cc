/*
 * Lists every on/off pairing of two flags as one combined state.
 */
package com.obrefen.navier;

public enum SimpleKeysStatus
{
	OFF_OFF,
	OFF_ON,
	ON_OFF,
	ON_ON;
}
