package com.security.antivirus.scan.manager;

/**
 * The app-start manager: created once, when the main process initialises its modules.
 */
public class AppStartManager {
    private static volatile AppStartManager instance;

    private AppStartManager() {
    }

    public static AppStartManager getInstance() {
        if (instance == null) {
            synchronized (AppStartManager.class) {
                if (instance == null) {
                    instance = new AppStartManager();
                }
            }
        }
        return instance;
    }
}
