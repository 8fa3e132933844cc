/*
 * Enum singleton holding shared barometer calibration coefficients and a height calibration, both
 * volatile.
 */
package com.kk.modmodo;

import java.util.List;

public enum BarometerCalibrationCoefficients {
	INSTANCE;

	//气压计校准系数
	public volatile List<Integer> barometerCalibrationCoefficients;
	
	//高度校准
	public volatile double heightCalibration;
	
}
