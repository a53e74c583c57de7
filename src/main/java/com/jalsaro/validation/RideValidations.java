/*
 * Stateless helpers for form input checks, app version lookup and shortening of comma-separated
 * location text. The three length checks share one status scheme (0 valid, 1 too short, 2 empty,
 * 99 null) and are instance methods, so a caller needs an instance; the other methods are static.
 */
package com.jalsaro.validation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This class used to do the Validations......
 */


public class RideValidations {
	public static final String IMAGE_DIRECTORY_NAME = "360Ride";
	// Camera activity request codes
	public final static int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	public final static int EMAIL_SEND_REQUEST_CODE = 101;


	/**
	 * The request codes 100 through 104 all differ, which keeps them distinguishable when compared
	 * against a returned request code.
	 */
	public final static int PROFILE_CAPTURE_IMAGE_REQUEST_CODE = 102;
	public final static int PROFILE_GALLERY_IMAGE_REQUEST_CODE = 103;
	public final static int PROFILE_CROP_IMAGE_REQUEST_CODE = 104;


	/**
	 * Name Validations
	 * Returns 0 Correct Name
	 * Returns 1 Incorrect Name length less then 3
	 * Returns 2 Empty
	 * Return 99 null
	 *
	 * @param nameStr
	 * @return
	 */
	public int isNameValid(String nameStr) {
		int stat = 0;
		if (nameStr != null) {
			if (!nameStr.equals("")) {
				// Length counts chars, so "Al" returns 1 and "Ann" returns 0.
				if (nameStr.length() < 3) {
					stat = 1;
				} else {
					stat = 0;
				}
			} else {
				stat = 2;
			}
		} else {
			stat = 99;
		}
		return stat;

	}

	public int isValidMobileNumber(String mobileNumber) {
		int stat = 0;
		if (mobileNumber != null) {
			if (!mobileNumber.equals("")) {
				// Only length is checked, not digits: any string of 10 or more chars returns 0.
				if (mobileNumber.length() < 10) {
					stat = 1;
				} else {
					stat = 0;
				}
			} else {
				stat = 2;
			}
		} else {
			stat = 99;
		}
		return stat;

	}

	/**
	 * Password validations
	 *
	 * @param passwordStr
	 * @return
	 */
	public int checkPassword(String passwordStr) {

		int stat = 0;
		if (passwordStr != null) {
			if (!passwordStr.equals("")) {
				// Six chars is the minimum: "abcde" returns 1 and "abcdef" returns 0.
				if (passwordStr.length() < 6) {
					stat = 1;
				} else {
					stat = 0;
				}
			} else {
				stat = 2;
			}
		} else {
			stat = 99;

		}
		return stat;
	}

	public static boolean checkForSpecialCharacters(String inputStr) {

		// True if any of & @ $ * # / - . appears; a null input throws NullPointerException from
		// contains.
		if (inputStr.contains("&") || inputStr.contains("@")
				|| inputStr.contains("$") || inputStr.contains("*")
				|| inputStr.contains("#") || inputStr.contains("/") || inputStr.contains("-") || inputStr.contains(".")) {
			return true;
		}

		return false;

	}


	public static boolean checkForSpecialCharactersSet2(String inputStr) {
		// This set differs from the first: it has no #, - or ., but it counts backslash, so "a.b"
		// is false here and true in the first set.
		if (inputStr.contains("&") || inputStr.contains("@")
				|| inputStr.contains("$") || inputStr.contains("*") || inputStr.contains("/") || inputStr.contains("\\")) {
			return true;
		}

		return false;

	}

	public static String getAppVersionName(Context context) {
		String versionName = null;
		PackageInfo packageInfo;
		// Any failure, including a missing package entry, yields null rather than an exception.
		try {
			PackageManager packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (Exception e) {
			versionName = null;
		}
		return versionName;
	}

	public static String getTruncatedLocationStr(String locationStr) {
		String truncatedStr = "";
		if (locationStr != null && !locationStr.equalsIgnoreCase("")) {
			String[] tmpStrArr = locationStr.split(",");
			// With more than three parts, the last three are dropped and the rest are trimmed and
			// rejoined with ", ", so "A, B, C, D, E" gives "A, B"; three or fewer parts return the
			// input unchanged, and null or empty input returns "".
			if (tmpStrArr.length > 3) {
				for (int loopCnt = 0; loopCnt < tmpStrArr.length - 3; loopCnt++) {
					if (loopCnt == 0) {
						truncatedStr = tmpStrArr[loopCnt].trim();
					} else {
						truncatedStr = truncatedStr + ", " + tmpStrArr[loopCnt].trim();
					}
				}
			} else {
				truncatedStr = locationStr;
			}
		}
		return truncatedStr;
	}
}
