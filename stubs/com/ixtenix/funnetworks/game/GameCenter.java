package com.ixtenix.funnetworks.game;

/**
 * Stand-in for the maker's game center interface.
 */
public interface GameCenter {
    interface GameCenterCallback {
        void onResult(boolean success, Object result);
    }
}
