// Stand-in for a device API: the Nokia UI API's DeviceControl, which no registry serves.
package com.nokia.mid.ui;

/**
 * The device's lights. There is no backlight to drive here, so setting one does nothing.
 */
public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
