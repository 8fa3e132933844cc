/*
 * Holds one process-wide pair of barometer calibration values in volatile fields.
 */
package com.obrefen.navier;

import java.util.List;

public enum BarometerCalibrationCoefficients {

	INSTANCE;

	public volatile List<Integer> barometerCalibrationCoefficients;
	public volatile double heightCalibration;
}
