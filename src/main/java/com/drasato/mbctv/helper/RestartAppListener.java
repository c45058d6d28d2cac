package com.drasato.mbctv.helper;

/**
 * Told when a setting needs the screen to restart, such as the night-mode switch.
 */
public interface RestartAppListener {
    void onRestarted();
}
