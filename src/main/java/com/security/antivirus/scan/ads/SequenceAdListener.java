/*
 * Callbacks that a SequenceAdRequest sends while it tries its ordered configs.
 */
package com.security.antivirus.scan.ads;

public interface SequenceAdListener {
    void onAdReady(SequenceInterstitialAdLoader.SequenceAdRequest response);

    void onAdOpened();

    void onAdClicked();

    void onSequenceFailed();
}
