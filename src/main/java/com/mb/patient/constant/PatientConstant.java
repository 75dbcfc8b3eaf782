/*
 * Holds the activity request code, 101, used for QR scanning.
 */
package com.mb.patient.constant;

public class PatientConstant {
	public static final int REQUEST_SCAN_QR = 101;
}
