/*
 * Read-only view of display and browsing settings: theme, hidden files, back and long-click
 * behaviour, and the home folder.
 */
package com.symerel.explorez.v1.util;

import java.io.File;

/**
 * The settings an activity reads while it runs.
 */
public interface SettingsProvider {

    int getThemeResId();

    boolean isShowHiddenFiles();

    boolean isUpNavigationOnBack();

    boolean isLongClickEnabled();

    File getHomeDir();
}
