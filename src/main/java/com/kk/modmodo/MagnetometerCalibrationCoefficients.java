/*
 * Enum singleton holding one shared magnetometer calibration Point3D, starting at the origin.
 */
package com.kk.modmodo;

import com.obrefen.navier.Point3D;

public enum MagnetometerCalibrationCoefficients {
	INSTANCE;

	Point3D val = new Point3D(0.0, 0.0, 0.0);
	
}
