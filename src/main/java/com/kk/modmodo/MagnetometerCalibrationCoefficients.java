package com.kk.modmodo;

public enum MagnetometerCalibrationCoefficients {
	INSTANCE;

	Point3D val = new Point3D(0.0, 0.0, 0.0);
	
}
