/*
 * Stand-in for the Facebook Audience Network settings, which no registry here serves. It keeps
 * the test devices it is given.
 */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<String>();

    public static void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
