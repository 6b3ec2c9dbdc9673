package com.velmerix.weatherhkfull;

/**
 * Element type of Global.vAdDialogData.
 */
public class AdDialogData {
}
