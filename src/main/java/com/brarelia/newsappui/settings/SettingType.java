/*
 * Settings screens, passed between screens by ordinal in the settingType extra.
 */
package com.brarelia.newsappui.settings;

public enum SettingType {
    GENERAL_SETTINGS,
    NOTIFICATION_SETTINGS,
    ABOUT_SETTINGS,
    DEBUG_SETTINGS
}
