// Stand-in for MoPub's test-ads TestManager (com.mopub.test.manager), which no registry here serves
// and CommonSDK loads optionally. It shows no test ads; it only keeps the data it is given.
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static TestManager instance;

    private int clientId;
    private String ch;
    private String subCh;
    private String infoUrl;
    private String paramUrl;

    private TestManager() {
    }

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public void init() {
    }

    public void updateData(int clientId, String ch, String subCh, String infoUrl, String paramUrl) {
        this.clientId = clientId;
        this.ch = ch;
        this.subCh = subCh;
        this.infoUrl = infoUrl;
        this.paramUrl = paramUrl;
    }
}
