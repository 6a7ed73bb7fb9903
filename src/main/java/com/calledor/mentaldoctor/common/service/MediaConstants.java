/*
 * Shared string and number constants for the media service, its notification, the player screen
 * and the Bluetooth device. Action strings act as Intent actions, both for start commands sent to
 * MediaService and for broadcasts it sends.
 */
package com.calledor.mentaldoctor.common.service;

public class MediaConstants {

    /**
     * Player state codes, kept distinct so they can be compared as plain ints.
     */
    public interface STATE {
        int NONE = 0;
        int PREPARING = 1;
        int PLAYING = 2;
        int PAUSE = 3;
    }

    public interface  SHUFFLE {
        int NONE = 0;
        int ALL = 1;
        int ONE = 2;
    }
    /**
     * Passed to startForeground, so every showNotification call replaces the same notification
     * rather than adding one.
     */
    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }

    /**
     * Start-command actions. PREV, PLAY and NEXT ride on the notification buttons; MAIN_ACTION
     * tags the intent that opens PlayerActivity; onStartCommand matches these with equals, so
     * unknown actions only refresh the notification.
     */
    public interface ACTION {
        String NONE_ACTION = "com.calledor.mentaldoctor.action.none";
        String MAIN_ACTION = "com.calledor.mentaldoctor.action.main";
        String PREV_ACTION = "com.calledor.mentaldoctor.action.prev";
        String PLAY_ACTION = "com.calledor.mentaldoctor.action.play";
        String NEXT_ACTION = "com.calledor.mentaldoctor.action.next";
        String NEED_ALERT = "com.calledor.mentaldoctor.action.need_alert";

        String INIT_ACTION = "com.calledor.mentaldoctor.action.init";
        String STARTFOREGROUND_ACTION = "com.calledor.mentaldoctor.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.calledor.mentaldoctor.action.stopforeground";
        String UPDATE_NOTIFICATION_ACTION = "com.calledor.mentaldoctor.action.updateNotification";
    }

    /**
     * Broadcast actions about the player; MediaService sends PAUSE_ACTION after a device key
     * whenever menu mode is on.
     */
    public interface PLAYER {
        String CHANGE_CONTENTS_ACTION = "com.calledor.mentaldoctor.player.action.changeContents";
        String CHANGE_MAIN_CONTENTS_ACTION = "com.calledor.mentaldoctor.player.action.changeMainContents";
        String CHANGE_PROGRESS_ACTION = "com.calledor.mentaldoctor.player.action.changeProgress";
        String COMPLETE_ACTION = "com.calledor.mentaldoctor.player.action.complete";
        String EXIT_ACTION = "com.calledor.mentaldoctor.player.action.exit";
        String PAUSE_ACTION = "com.calledor.mentaldoctor.player.action.pause";
        String PLAYING_ACTION = "com.calledor.mentaldoctor.player.action.playing";
    }

    /**
     * Broadcast actions about the device; REQUEST_PRESS_PLAY is sent when the device reports it is
     * in menu state.
     */
    public interface DEVICE {
        String REQUEST_PRESS_PLAY = "com.calledor.mentaldoctor.device.action.request_press_play";
        String CHECK_MENU_STATE = "com.calledor.mentaldoctor.device.action.check_menu_state";

    }
}
