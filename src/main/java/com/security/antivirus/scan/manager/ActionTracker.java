/*
 * A lazily created singleton: track turns each action type into a key prefix and bumps the stored
 * counter under that prefix plus the placement, and send does exactly what track does.
 */
package com.security.antivirus.scan.manager;

/**
 * Counts ad loads, shows and clicks per placement in the preferences (key = prefix + placement).
 */
public class ActionTracker {

    public enum ActionType {
        ACTION_LOAD, ACTION_CLICK, ACTION_SHOW
    }

    public static final String loadPrefix = "ad_action_load_";
    public static final String showPrefix = "ad_action_show_";
    public static final String clickPrefix = "ad_action_click_";

    private static ActionTracker instance;

    public static synchronized ActionTracker getInstance() {
        if (instance == null) {
            instance = new ActionTracker();
        }
        return instance;
    }

    public void track(ActionType type, String placement) {
        String prefix;
        switch (type) {
            case ACTION_LOAD:
                prefix = loadPrefix;
                break;
            case ACTION_SHOW:
                prefix = showPrefix;
                break;
            // ACTION_CLICK takes this branch, as does any other value.
            default:
                prefix = clickPrefix;
                break;
        }
        // For example, ACTION_SHOW with placement "home" raises "ad_action_show_home" from 0 to 1
        // on its first call.
        PrefsManager.increment(prefix + placement);
    }

    public void send(ActionType type, String placement) {
        track(type, placement);
    }
}
