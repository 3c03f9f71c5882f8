package com.lorvinex.fwb.util;

import java.util.Random;

public final class DeviceInfo {
    private static final Random RANDOM = new Random();

    private DeviceInfo() {
    }

    /** A random index from 0 to n - 1. */
    public static int randomInt(int n) {
        return RANDOM.nextInt(n);
    }
}
