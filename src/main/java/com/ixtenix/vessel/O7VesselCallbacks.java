package com.ixtenix.vessel;

/**
 * What O7Vessel tells the game: each call is made when its event happens.
 */
public interface O7VesselCallbacks {
    void onRewardedVideoStateChanged(boolean isReadyToShow);

    void onConfigurationStateChanged(boolean configurationIsAvailable);

    void onManualNewsClosed();

    void onAutomaticNewsClosed();

    void onFullpageAdvertClosed(boolean isRewardedVideo, boolean shouldGiveReward);

    void onUserStateSynced();

    void onSettingsMenuClosed();

    void onManualNewsReady(String zipLocation);

    void hideRemoveAdsIAPButton();

    void onIapPricesRetrieved(String json);

    void pauseGame();

    void resumeGame();
}
