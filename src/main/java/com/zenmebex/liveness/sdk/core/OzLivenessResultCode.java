/*
 * Defines the integer result codes a liveness run can end with, plus a check that tells whether a
 * code belongs to the online license group. SUCCESS is -1 and every other code is positive.
 * isOnlineLicenseResultCode takes a nullable Integer, so callers can pass an absent code without
 * unboxing it first.
 */
package com.zenmebex.liveness.sdk.core;

import kotlin.jvm.JvmStatic;

public final class OzLivenessResultCode {
    public static final int ATTEMPTS_EXHAUSTED_ERROR = 4;
    public static final int CHECK_LICENSE_TEMPORARY_ERROR = 15;
    public static final int CHECK_LICENSE_TIMEOUT = 16;
    public static final int CHECK_LICENSE_UNKNOWN_ERROR = 26;
    public static final int DATA_CONTAINER_INTERNAL_FAILURE_1000 = 38;
    public static final int DATA_CONTAINER_INTERNAL_FAILURE_2 = 35;
    public static final int DATA_CONTAINER_INTERNAL_FAILURE_3 = 36;
    public static final int DATA_CONTAINER_INTERNAL_FAILURE_4 = 37;
    public static final int DEVICE_CAMERA_CONFIGURATION_NOT_SUPPORTED = 10;
    public static final int DEVICE_HAS_NO_FRONT_CAMERA = 8;
    public static final int DEVICE_HAS_NO_MAIN_CAMERA = 9;
    public static final int ERROR = 3;
    public static final int FACE_ALIGNMENT_TIMEOUT = 12;
    public static final int FORCE_CLOSED = 7;
    /**
     * The constructor is private and every other member is static, so this shared instance carries
     * no state of its own.
     */
    public static final OzLivenessResultCode INSTANCE = new OzLivenessResultCode();
    public static final int INVALID_LICENSE_DATA = 27;
    public static final int INVALID_LICENSE_KEY = 19;
    public static final int INVALID_LICENSE_PRODUCT_ID = 17;
    /**
     * 14 is the lowest code that isOnlineLicenseResultCode counts. The range runs through 32 and
     * includes the deprecated 25 below.
     */
    public static final int INVALID_LICENSE_SERVER_REQUEST = 14;
    /** Use CHECK_LICENSE_UNKNOWN_ERROR instead. */
    @Deprecated
    public static final int INVALID_LICENSE_SERVER_RESPONSE = 25;
    public static final int LICENSE_ACTIVATION_LIMIT_REACHED = 32;
    public static final int LICENSE_BUNDLE_ERROR = 29;
    public static final int LICENSE_EXPIRED = 20;
    public static final int LICENSE_FRAUD_DETECTED = 24;
    public static final int LICENSE_METER_ATTRIBUTE_LIMIT_REACHED = 22;
    public static final int LICENSE_NOT_INITIALIZED = 30;
    public static final int LICENSE_PARSE_ERROR = 31;
    public static final int LICENSE_REVOKED = 18;
    public static final int LICENSE_SERVER_NO_CONNECTION = 23;
    public static final int LICENSE_SUSPENDED = 21;
    public static final int NO_ACTIONS_ERROR = 6;
    public static final int SECURITY_ERROR = 33;
    public static final int SESSION_TOKEN_IS_EMPTY = 34;
    /**
     * SUCCESS is the only negative code, so a sign test separates success from every other
     * outcome.
     */
    public static final int SUCCESS = -1;
    public static final int SYNC_CHECK_LICENSE_METHOD_USED = 28;
    public static final int USER_CLOSED_LIVENESS = 13;
    public static final int VIDEO_RECORD_ERROR = 5;

    private OzLivenessResultCode() {
    }

    /**
     * Returns true exactly when num is non-null and lies between 14 and 32 inclusive, because the
     * chain tests each value in that range once. For example, LICENSE_EXPIRED (20) gives true,
     * while SECURITY_ERROR (33), SESSION_TOKEN_IS_EMPTY (34), SUCCESS (-1) and null give false. A
     * new license code outside 14 to 32 must be added to this chain to count.
     */
    @JvmStatic
    public static final boolean isOnlineLicenseResultCode(Integer num) {
        // Each clause tests num for null before unboxing it, so a null argument returns false
        // instead of throwing.
        return (num != null && num.intValue() == 14) || (num != null && num.intValue() == 15) || (num != null && num.intValue() == 16) || (num != null && num.intValue() == 17) || (num != null && num.intValue() == 18) || (num != null && num.intValue() == 19) || (num != null && num.intValue() == 20) || (num != null && num.intValue() == 21) || (num != null && num.intValue() == 22) || (num != null && num.intValue() == 23) || (num != null && num.intValue() == 24) || (num != null && num.intValue() == 25) || (num != null && num.intValue() == 26) || (num != null && num.intValue() == 27) || (num != null && num.intValue() == 28) || (num != null && num.intValue() == 29) || ((num != null && num.intValue() == 30) || (num != null && num.intValue() == 31)) || (num != null && num.intValue() == 32);
    }
}
