/*
 * Enum singleton holding one shared mutable Point3D, which starts at all zeros.
 */
package com.obrefen.navier;

public enum MagnetometerCalibrationCoefficients {

    INSTANCE;
    
    Point3D val = new Point3D(0.0, 0.0, 0.0);
}
