/*
 * Announces the hour when the "bnb.time.alert" broadcast arrives, using a bell, a voice clip,
 * vibration, or none of these. onReceive schedules the next hourly alarm through BB and loads
 * every setting from the "bnb" preferences. It then either starts Clock_Service or, in broadcast
 * mode, hands control to check_min0_timer, which waits until the clock is in the first minutes of
 * an hour. play_sound() stores the day and hour in pre_time so each hour is announced once, and
 * chooses sound, vibration or neither from the call state, ringer mode and settings. The
 * overloaded play_sound prepares two MediaPlayers, and prepare_checker plays the optional bell
 * before a voice clip taken from the voice table by voice type and 12-hour index.
 */
package bnb.time.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import bnb.Time_alerts.R;

import common.BB;
import common.Pog;
import common.Serial;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Every setting field is filled by Pref_Load before it is used; pre_time is the one preference
 * this class writes back itself.
 */
public class Clock_Broadcast extends BroadcastReceiver {
    /**
     * Last announced hour, as day of year times 100 plus the zero-based hour, read in Pref_Load
     * and compared in play_sound().
     */
    int pre_time;

    String serial;
    Context context;
    String uuid;
    boolean voice_enable;
    boolean week[] = new boolean[7];
    /**
     * One flag per hour, loaded in Pref_Load; indices 7 through 22 default to true and the rest to
     * false.
     */
    boolean times[] = new boolean[24];
    /**
     * Row of voice to play, or 999 to take the row for the current hour from
     * advenced_voice_version; the default is row 0.
     */
    int voice_version;
    /**
     * One voice row per hour, indexed the way play_sound() indexes hours: 01:xx is index 0 and
     * 00:xx (midnight) is index 23.
     */
    int advenced_voice_version[] = new int[24];

    /**
     * Notification stream volume set through BB.setStreamVolume for the length of playback; the
     * default is 3.
     */
    int volume;
    /**
     * call_service compares this only with WORKING_TYPE_BROADCAST (the default), so any other
     * value takes the Clock_Service path.
     */
    int  working_type;
    final int WORKING_TYPE_BROADCAST = 0;
    final int WORKING_TYPE_SERVICE = 1;
    /**
     * Pref_Load sets this from vib_time, so the value stored under its own key has no effect.
     */
    boolean vibration_setting;

    final int NO_ALARM = 0;
    final int ONLY_SOUND = 1;
    final int ONLY_VIBRATION = 2;
    final int BOTH_SOUND_VIBRATION = 3;
    /**
     * Read only when the ringer mode is not normal; the default is ONLY_SOUND. A value outside
     * 0..3 matches no case in play_sound(), so nothing plays or vibrates.
     */
    int vib_mute_option;
    /**
     * When true, the bell plays first and its completion starts the voice; when false, the voice
     * starts at once.
     */
    boolean pre_sound_setting;

    /**
     * Notification volume saved before playback and restored by the voice clip's completion
     * listener.
     */
    int currVol;
    AudioManager am;

    /**
     * Vibration length in steps of 200 ms; see vibration().
     */
    int vib_time;

    /**
     * Both players are created anew on each call to the overloaded play_sound and released
     * together only when the voice clip completes.
     */
    MediaPlayer bell_sound, alarm_sound;
    /**
     * Set by the prepared listeners and reset to false before each prepare; prepare_checker waits
     * for both.
     */
    boolean is_prepare_bell, is_prepare_alarm;

    /**
     * Polls every 100 ms until both players report prepared. The bell must be ready even when
     * pre_sound_setting is false, because the check waits for both flags. Starting only the bell
     * is enough to hear both clips, because the bell's completion listener starts the voice. Each
     * Handler here is bound to the looper of the thread that builds this receiver, so delayed
     * messages run there after onReceive has returned.
     */
    Handler prepare_checker = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (is_prepare_bell && is_prepare_alarm) {
                if (pre_sound_setting) {
                    bell_sound.start();
                } else {
                    alarm_sound.start();
                }

            } else {
                prepare_checker.sendEmptyMessageDelayed(0, 100);
            }
            return true;
        }
    });

    /**
     * Decides from the current minute whether to announce now. Minutes 0 to 4 play at once, so a
     * broadcast that arrives a little late still announces. Minutes 56 to 59 check again every
     * second until the hour turns over and then take the minute-0 branch. Minutes 5 to 55 end
     * without sound. Example: a trigger at 13:58:30 polls about 90 times and plays at 14:00:00.
     */
    Handler check_min0_timer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int minute = new GregorianCalendar().get(Calendar.MINUTE);
            if (minute == 0) {
                play_sound();
            } else if (minute < 5) {
                play_sound();
            } else if (minute > 55) {
                check_min0_timer.sendEmptyMessageDelayed(0, 1000);
            } else {
                self_stop_timer.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Receives the end-of-alert message from each path that finishes; its handler only writes a
     * log line.
     */
    Handler self_stop_timer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Pog.Log("self_stop_timer call");
            return true;
        }
    });

    // Voice resources per voice type, one entry per hour of the 12-hour clock
    int voice[][] = {{R.raw.type0_1,R.raw.type0_2,R.raw.type0_3,R.raw.type0_4,R.raw.type0_5,R.raw.type0_6,R.raw.type0_7,R.raw.type0_8,R.raw.type0_9,R.raw.type0_10,R.raw.type0_11,R.raw.type0_12,}
            ,{R.raw.type1_1,R.raw.type1_2,R.raw.type1_3,R.raw.type1_4,R.raw.type1_5,R.raw.type1_6,R.raw.type1_7,R.raw.type1_8,R.raw.type1_9,R.raw.type1_10,R.raw.type1_11,R.raw.type1_12,}
            ,{R.raw.type2_1,R.raw.type2_2,R.raw.type2_3,R.raw.type2_4,R.raw.type2_5,R.raw.type2_6,R.raw.type2_7,R.raw.type2_8,R.raw.type2_9,R.raw.type2_10,R.raw.type2_11,R.raw.type2_12,}
            ,{R.raw.type3_1,R.raw.type3_2,R.raw.type3_3,R.raw.type3_4,R.raw.type3_5,R.raw.type3_6,R.raw.type3_7,R.raw.type3_8,R.raw.type3_9,R.raw.type3_10,R.raw.type3_11,R.raw.type3_12,}
            ,{R.raw.type4_1,R.raw.type4_2,R.raw.type4_3,R.raw.type4_4,R.raw.type4_5,R.raw.type4_6,R.raw.type4_7,R.raw.type4_8,R.raw.type4_9,R.raw.type4_10,R.raw.type4_11,R.raw.type4_12,}
            ,{R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,}
            ,{R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,}
            ,{R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,}
            ,{R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,}
            ,{R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,}
            ,{R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,}
            ,{R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,}
            ,{R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,}
            ,{R.raw.type13_1,R.raw.type13_2,R.raw.type13_3,R.raw.type13_4,R.raw.type13_5,R.raw.type13_6,R.raw.type13_7,R.raw.type13_8,R.raw.type13_9,R.raw.type13_10,R.raw.type13_11,R.raw.type13_12,}
            ,{R.raw.type14_1,R.raw.type14_2,R.raw.type14_3,R.raw.type14_4,R.raw.type14_5,R.raw.type14_6,R.raw.type14_7,R.raw.type14_8,R.raw.type14_9,R.raw.type14_10,R.raw.type14_11,R.raw.type14_12,}
            ,{R.raw.type15_1,R.raw.type15_2,R.raw.type15_3,R.raw.type15_4,R.raw.type15_5,R.raw.type15_6,R.raw.type15_7,R.raw.type15_8,R.raw.type15_9,R.raw.type15_10,R.raw.type15_11,R.raw.type15_12,}
            ,{R.raw.type16_1,R.raw.type16_2,R.raw.type16_3,R.raw.type16_4,R.raw.type16_5,R.raw.type16_6,R.raw.type16_7,R.raw.type16_8,R.raw.type16_9,R.raw.type16_10,R.raw.type16_11,R.raw.type16_12,}
            ,{R.raw.type17_1,R.raw.type17_2,R.raw.type17_3,R.raw.type17_4,R.raw.type17_5,R.raw.type17_6,R.raw.type17_7,R.raw.type17_8,R.raw.type17_9,R.raw.type17_10,R.raw.type17_11,R.raw.type17_12,}
            ,{R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,}
            ,{R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,}
            ,{R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,}
            ,{R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,}
            ,{R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,}
            ,{R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,}
            ,{R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,}
            ,{R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,}
            ,{R.raw.type26_1,R.raw.type26_2,R.raw.type26_3,R.raw.type26_4,R.raw.type26_5,R.raw.type26_6,R.raw.type26_7,R.raw.type26_8,R.raw.type26_9,R.raw.type26_10,R.raw.type26_11,R.raw.type26_12,}
            ,{R.raw.type27_1,R.raw.type27_2,R.raw.type27_3,R.raw.type27_4,R.raw.type27_5,R.raw.type27_6,R.raw.type27_7,R.raw.type27_8,R.raw.type27_9,R.raw.type27_10,R.raw.type27_11,R.raw.type27_12,}
            ,{R.raw.type28_1,R.raw.type28_2,R.raw.type28_3,R.raw.type28_4,R.raw.type28_5,R.raw.type28_6,R.raw.type28_7,R.raw.type28_8,R.raw.type28_9,R.raw.type28_10,R.raw.type28_11,R.raw.type28_12,}
            ,{R.raw.type29_1,R.raw.type29_2,R.raw.type29_3,R.raw.type29_4,R.raw.type29_5,R.raw.type29_6,R.raw.type29_7,R.raw.type29_8,R.raw.type29_9,R.raw.type29_10,R.raw.type29_11,R.raw.type29_12,}
            ,{R.raw.type30_1,R.raw.type30_2,R.raw.type30_3,R.raw.type30_4,R.raw.type30_5,R.raw.type30_6,R.raw.type30_7,R.raw.type30_8,R.raw.type30_9,R.raw.type30_10,R.raw.type30_11,R.raw.type30_12,}
            ,{R.raw.type31_1,R.raw.type31_2,R.raw.type31_3,R.raw.type31_4,R.raw.type31_5,R.raw.type31_6,R.raw.type31_7,R.raw.type31_8,R.raw.type31_9,R.raw.type31_10,R.raw.type31_11,R.raw.type31_12,}
            ,{R.raw.type32_1,R.raw.type32_2,R.raw.type32_3,R.raw.type32_4,R.raw.type32_5,R.raw.type32_6,R.raw.type32_7,R.raw.type32_8,R.raw.type32_9,R.raw.type32_10,R.raw.type32_11,R.raw.type32_12,}
            ,{R.raw.type33_1,R.raw.type33_2,R.raw.type33_3,R.raw.type33_4,R.raw.type33_5,R.raw.type33_6,R.raw.type33_7,R.raw.type33_8,R.raw.type33_9,R.raw.type33_10,R.raw.type33_11,R.raw.type33_12,}
            ,{R.raw.type34_1,R.raw.type34_2,R.raw.type34_3,R.raw.type34_4,R.raw.type34_5,R.raw.type34_6,R.raw.type34_7,R.raw.type34_8,R.raw.type34_9,R.raw.type34_10,R.raw.type34_11,R.raw.type34_12,}
            ,{R.raw.type35_1,R.raw.type35_2,R.raw.type35_3,R.raw.type35_4,R.raw.type35_5,R.raw.type35_6,R.raw.type35_7,R.raw.type35_8,R.raw.type35_9,R.raw.type35_10,R.raw.type35_11,R.raw.type35_12,}
            ,{R.raw.type36_1,R.raw.type36_2,R.raw.type36_3,R.raw.type36_4,R.raw.type36_5,R.raw.type36_6,R.raw.type36_7,R.raw.type36_8,R.raw.type36_9,R.raw.type36_10,R.raw.type36_11,R.raw.type36_12,}
            ,{R.raw.type37_1,R.raw.type37_2,R.raw.type37_3,R.raw.type37_4,R.raw.type37_5,R.raw.type37_6,R.raw.type37_7,R.raw.type37_8,R.raw.type37_9,R.raw.type37_10,R.raw.type37_11,R.raw.type37_12,}
            ,{R.raw.type38_1,R.raw.type38_2,R.raw.type38_3,R.raw.type38_4,R.raw.type38_5,R.raw.type38_6,R.raw.type38_7,R.raw.type38_8,R.raw.type38_9,R.raw.type38_10,R.raw.type38_11,R.raw.type38_12,}
            ,{R.raw.type39_1,R.raw.type39_2,R.raw.type39_3,R.raw.type39_4,R.raw.type39_5,R.raw.type39_6,R.raw.type39_7,R.raw.type39_8,R.raw.type39_9,R.raw.type39_10,R.raw.type39_11,R.raw.type39_12,}
            ,{R.raw.type40_1,R.raw.type40_2,R.raw.type40_3,R.raw.type40_4,R.raw.type40_5,R.raw.type40_6,R.raw.type40_7,R.raw.type40_8,R.raw.type40_9,R.raw.type40_10,R.raw.type40_11,R.raw.type40_12,}
            ,{R.raw.type41_1,R.raw.type41_2,R.raw.type41_3,R.raw.type41_4,R.raw.type41_5,R.raw.type41_6,R.raw.type41_7,R.raw.type41_8,R.raw.type41_9,R.raw.type41_10,R.raw.type41_11,R.raw.type41_12,}
            ,{R.raw.type42_1,R.raw.type42_2,R.raw.type42_3,R.raw.type42_4,R.raw.type42_5,R.raw.type42_6,R.raw.type42_7,R.raw.type42_8,R.raw.type42_9,R.raw.type42_10,R.raw.type42_11,R.raw.type42_12,}
            ,{R.raw.type43_1,R.raw.type43_2,R.raw.type43_3,R.raw.type43_4,R.raw.type43_5,R.raw.type43_6,R.raw.type43_7,R.raw.type43_8,R.raw.type43_9,R.raw.type43_10,R.raw.type43_11,R.raw.type43_12,}
            ,{R.raw.type44_1,R.raw.type44_2,R.raw.type44_3,R.raw.type44_4,R.raw.type44_5,R.raw.type44_6,R.raw.type44_7,R.raw.type44_8,R.raw.type44_9,R.raw.type44_10,R.raw.type44_11,R.raw.type44_12,}
            ,{R.raw.type45_1,R.raw.type45_2,R.raw.type45_3,R.raw.type45_4,R.raw.type45_5,R.raw.type45_6,R.raw.type45_7,R.raw.type45_8,R.raw.type45_9,R.raw.type45_10,R.raw.type45_11,R.raw.type45_12,}
            ,{R.raw.type46_1,R.raw.type46_2,R.raw.type46_3,R.raw.type46_4,R.raw.type46_5,R.raw.type46_6,R.raw.type46_7,R.raw.type46_8,R.raw.type46_9,R.raw.type46_10,R.raw.type46_11,R.raw.type46_12,}
            ,{R.raw.type47_1,R.raw.type47_2,R.raw.type47_3,R.raw.type47_4,R.raw.type47_5,R.raw.type47_6,R.raw.type47_7,R.raw.type47_8,R.raw.type47_9,R.raw.type47_10,R.raw.type47_11,R.raw.type47_12,}
            ,{R.raw.type48_1,R.raw.type48_2,R.raw.type48_3,R.raw.type48_4,R.raw.type48_5,R.raw.type48_6,R.raw.type48_7,R.raw.type48_8,R.raw.type48_9,R.raw.type48_10,R.raw.type48_11,R.raw.type48_12,}
            ,{R.raw.type49_1,R.raw.type49_2,R.raw.type49_3,R.raw.type49_4,R.raw.type49_5,R.raw.type49_6,R.raw.type49_7,R.raw.type49_8,R.raw.type49_9,R.raw.type49_10,R.raw.type49_11,R.raw.type49_12,}
            ,{R.raw.type50_1,R.raw.type50_2,R.raw.type50_3,R.raw.type50_4,R.raw.type50_5,R.raw.type50_6,R.raw.type50_7,R.raw.type50_8,R.raw.type50_9,R.raw.type50_10,R.raw.type50_11,R.raw.type50_12,}
            ,{R.raw.type51_1,R.raw.type51_2,R.raw.type51_3,R.raw.type51_4,R.raw.type51_5,R.raw.type51_6,R.raw.type51_7,R.raw.type51_8,R.raw.type51_9,R.raw.type51_10,R.raw.type51_11,R.raw.type51_12,}
            ,{R.raw.type52_1,R.raw.type52_2,R.raw.type52_3,R.raw.type52_4,R.raw.type52_5,R.raw.type52_6,R.raw.type52_7,R.raw.type52_8,R.raw.type52_9,R.raw.type52_10,R.raw.type52_11,R.raw.type52_12,}
            ,{R.raw.type53_1,R.raw.type53_2,R.raw.type53_3,R.raw.type53_4,R.raw.type53_5,R.raw.type53_6,R.raw.type53_7,R.raw.type53_8,R.raw.type53_9,R.raw.type53_10,R.raw.type53_11,R.raw.type53_12,}
            ,{R.raw.type54_1,R.raw.type54_2,R.raw.type54_3,R.raw.type54_4,R.raw.type54_5,R.raw.type54_6,R.raw.type54_7,R.raw.type54_8,R.raw.type54_9,R.raw.type54_10,R.raw.type54_11,R.raw.type54_12,}
            ,{R.raw.type55_1,R.raw.type55_2,R.raw.type55_3,R.raw.type55_4,R.raw.type55_5,R.raw.type55_6,R.raw.type55_7,R.raw.type55_8,R.raw.type55_9,R.raw.type55_10,R.raw.type55_11,R.raw.type55_12,}
            ,{R.raw.type56_1,R.raw.type56_2,R.raw.type56_3,R.raw.type56_4,R.raw.type56_5,R.raw.type56_6,R.raw.type56_7,R.raw.type56_8,R.raw.type56_9,R.raw.type56_10,R.raw.type56_11,R.raw.type56_12,}
            ,{R.raw.type57_1,R.raw.type57_2,R.raw.type57_3,R.raw.type57_4,R.raw.type57_5,R.raw.type57_6,R.raw.type57_7,R.raw.type57_8,R.raw.type57_9,R.raw.type57_10,R.raw.type57_11,R.raw.type57_12,}
            ,{R.raw.type58_1,R.raw.type58_2,R.raw.type58_3,R.raw.type58_4,R.raw.type58_5,R.raw.type58_6,R.raw.type58_7,R.raw.type58_8,R.raw.type58_9,R.raw.type58_10,R.raw.type58_11,R.raw.type58_12,}
            ,{R.raw.type59_1,R.raw.type59_2,R.raw.type59_3,R.raw.type59_4,R.raw.type59_5,R.raw.type59_6,R.raw.type59_7,R.raw.type59_8,R.raw.type59_9,R.raw.type59_10,R.raw.type59_11,R.raw.type59_12,}
            ,{R.raw.type60_1,R.raw.type60_2,R.raw.type60_3,R.raw.type60_4,R.raw.type60_5,R.raw.type60_6,R.raw.type60_7,R.raw.type60_8,R.raw.type60_9,R.raw.type60_10,R.raw.type60_11,R.raw.type60_12,}
            ,{R.raw.type61_1,R.raw.type61_2,R.raw.type61_3,R.raw.type61_4,R.raw.type61_5,R.raw.type61_6,R.raw.type61_7,R.raw.type61_8,R.raw.type61_9,R.raw.type61_10,R.raw.type61_11,R.raw.type61_12,}
            ,{R.raw.type62_1,R.raw.type62_2,R.raw.type62_3,R.raw.type62_4,R.raw.type62_5,R.raw.type62_6,R.raw.type62_7,R.raw.type62_8,R.raw.type62_9,R.raw.type62_10,R.raw.type62_11,R.raw.type62_12,}
            ,{R.raw.type63_1,R.raw.type63_2,R.raw.type63_3,R.raw.type63_4,R.raw.type63_5,R.raw.type63_6,R.raw.type63_7,R.raw.type63_8,R.raw.type63_9,R.raw.type63_10,R.raw.type63_11,R.raw.type63_12,}
            ,{R.raw.type64_1,R.raw.type64_2,R.raw.type64_3,R.raw.type64_4,R.raw.type64_5,R.raw.type64_6,R.raw.type64_7,R.raw.type64_8,R.raw.type64_9,R.raw.type64_10,R.raw.type64_11,R.raw.type64_12,}
            ,{R.raw.type65_1,R.raw.type65_2,R.raw.type65_3,R.raw.type65_4,R.raw.type65_5,R.raw.type65_6,R.raw.type65_7,R.raw.type65_8,R.raw.type65_9,R.raw.type65_10,R.raw.type65_11,R.raw.type65_12,}
            ,{R.raw.type66_1,R.raw.type66_2,R.raw.type66_3,R.raw.type66_4,R.raw.type66_5,R.raw.type66_6,R.raw.type66_7,R.raw.type66_8,R.raw.type66_9,R.raw.type66_10,R.raw.type66_11,R.raw.type66_12,}
            ,{R.raw.type67_1,R.raw.type67_2,R.raw.type67_3,R.raw.type67_4,R.raw.type67_5,R.raw.type67_6,R.raw.type67_7,R.raw.type67_8,R.raw.type67_9,R.raw.type67_10,R.raw.type67_11,R.raw.type67_12,}
            ,{R.raw.type68_1,R.raw.type68_2,R.raw.type68_3,R.raw.type68_4,R.raw.type68_5,R.raw.type68_6,R.raw.type68_7,R.raw.type68_8,R.raw.type68_9,R.raw.type68_10,R.raw.type68_11,R.raw.type68_12,}
            ,{R.raw.type69_1,R.raw.type69_2,R.raw.type69_3,R.raw.type69_4,R.raw.type69_5,R.raw.type69_6,R.raw.type69_7,R.raw.type69_8,R.raw.type69_9,R.raw.type69_10,R.raw.type69_11,R.raw.type69_12,}
            ,{R.raw.type70_1,R.raw.type70_2,R.raw.type70_3,R.raw.type70_4,R.raw.type70_5,R.raw.type70_6,R.raw.type70_7,R.raw.type70_8,R.raw.type70_9,R.raw.type70_10,R.raw.type70_11,R.raw.type70_12,}
            ,{R.raw.type71_1,R.raw.type71_2,R.raw.type71_3,R.raw.type71_4,R.raw.type71_5,R.raw.type71_6,R.raw.type71_7,R.raw.type71_8,R.raw.type71_9,R.raw.type71_10,R.raw.type71_11,R.raw.type71_12,}
            ,{R.raw.type72_1,R.raw.type72_2,R.raw.type72_3,R.raw.type72_4,R.raw.type72_5,R.raw.type72_6,R.raw.type72_7,R.raw.type72_8,R.raw.type72_9,R.raw.type72_10,R.raw.type72_11,R.raw.type72_12,}
    };


    /**
     * BB.set_next_hour_alarm runs before call_service, so it is reached even when the alert is
     * later skipped by BB.isPlayable, the minute check or the duplicate-hour check.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Pog.Log("onReceive: " + intent.getAction());
        this.context = context;
        serial = Serial.get_Serial(context);
        uuid = BB.get_uuid(context);
        // A null serial ends the broadcast here, before any logging or scheduling, so no next
        // alarm is set either.
        if (serial == null) {
            return;
        }
        // Only this action string leads to an alert; any other action only stores context, serial
        // and uuid.
        if ("bnb.time.alert".equals(intent.getAction())) {
            BB.save_time_log(context, "brod");
            BB.set_next_hour_alarm(context);
            call_service();
        }

    }

    /**
     * Settings must be loaded first, because working_type and every playback field come from them.
     * BB.isPlayable is checked here and again in play_sound(), which runs later when the minute
     * check has to wait.
     */
    private void call_service() {
        Pref_Load();

        if (BB.isPlayable(context)) {

            if (working_type == WORKING_TYPE_BROADCAST) {
                check_min0_timer.sendEmptyMessage(0);
            } else {
                Intent intent = new Intent(context, Clock_Service.class);
                // From API 26 a service started from the background must go through
                // startForegroundService, and the started service is then expected to call
                // startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

            }
        }

    }

    private void play_sound() {

        GregorianCalendar today = new GregorianCalendar();
        today.setTimeInMillis(System.currentTimeMillis());
        // Example: at 00:30, HOUR_OF_DAY 0 becomes 24 and then 23, and HOUR 0 becomes 12 and then
        // 11, so on day 45 day_hour is 4523 and the clip index is 11. At 13:02, hour is 12 and
        // hour12 is 0.
        int hour = today.get(Calendar.HOUR_OF_DAY);
        int hour12 = today.get(Calendar.HOUR);
        // Convert both hours to zero-based indices (midnight/noon map to the last slot)
        if (hour == 0){hour = 24;}
        hour--;
        if (hour12 == 0) {hour12 = 12;}

        hour12--;

        // pre_time holds the day of the year times 100 plus the zero-based hour of the last
        // announcement. A second trigger within the same hour of the same day stops here without
        // sound. The default of 99 is below every stored value, so a fresh install always plays.
        int day_hour = today.get(Calendar.DAY_OF_YEAR) * 100 + hour;
        if (pre_time == day_hour) {
            self_stop_timer.sendEmptyMessage(0);
            return;
        }
        // The value is stored before anything is played, so a repeat trigger in this hour is
        // suppressed even if playback later fails. commit() writes synchronously, so the value is
        // on disk before the next broadcast reads it.
        SharedPreferences.Editor editor = context.getSharedPreferences("bnb", Context.MODE_PRIVATE).edit();
        editor.putInt("pre_time", day_hour);
        editor.commit();

        // This check comes after pre_time is stored, so an hour refused here still counts as
        // announced and is not retried by a later trigger in the same hour.
        if (BB.isPlayable(context)) {
            // No alert during an active call (off-hook); the ringing and idle states go on.
            if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                AudioManager myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // In normal ringer mode the voice plays, and vibration follows only when vib_time
                // is positive. Silent and vibrate modes defer to vib_mute_option.
                if (myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    play_sound(voice_version, hour12, volume);

                    if (vibration_setting) {
                        vibration(vib_time);
                    }
                } else {

                    switch (vib_mute_option) {
                        case NO_ALARM:
                            break;

                        case ONLY_SOUND:
                            play_sound(voice_version, hour12, volume);
                            break;

                        case ONLY_VIBRATION:
                            vibration(vib_time);
                            break;

                        case BOTH_SOUND_VIBRATION:
                            play_sound(voice_version, hour12, volume);
                            vibration(vib_time);
                            break;

                    }

                }
            }
        }

        // Posted on every path past the duplicate check, including when nothing played; a voice
        // clip that completes cancels it and sends its own message at once.
        self_stop_timer.sendEmptyMessageDelayed(0, 15 * 1000);

    }

    /**
     * Makes a single vibration of vib_time times 200 ms; for example, vib_time 3 vibrates for 600
     * ms.
     */
    private void vibration(int vib_time) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(vib_time * 200);
    }

    /**
     * alarm_voice_select must be a row of voice (0..72) or 999. hour12 must be 0..11. An
     * index outside these ranges throws ArrayIndexOutOfBoundsException, which is outside the catch
     * list below.
     */
    private void play_sound(int alarm_voice_select, int hour12, int param_volume) {
        AssetFileDescriptor afd = null;

        BB.save_time_log(context, "play");
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The current volume is saved before it is changed so that the voice completion listener
        // can put it back.
        currVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        BB.setStreamVolume(context.getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, param_volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        // 999 selects the voice configured separately for each hour of the day
        if (alarm_voice_select == 999) {
            GregorianCalendar today = new GregorianCalendar();
            today.setTimeInMillis(System.currentTimeMillis());
            // Same zero-based mapping as play_sound(): 00:xx reads index 23 and 01:xx reads index
            // 0.
            int hour_of_day = today.get(Calendar.HOUR_OF_DAY);
            if (hour_of_day == 0){hour_of_day = 24;}
            hour_of_day--;
            // The per-hour value is used directly as a row, so it must itself lie in 0..72; a
            // stored 999 is not resolved a second time.
            alarm_voice_select = advenced_voice_version[hour_of_day];
            afd = context.getResources().openRawResourceFd(voice[alarm_voice_select][hour12]);
        }
        else
        {
            // Rows that repeat one resource in every column, such as the type5 row, sound the same
            // for every hour12.
            afd = context.getResources().openRawResourceFd(voice[alarm_voice_select][hour12]);
        }

        AssetFileDescriptor bell_afd =
                context.getResources().openRawResourceFd(R.raw.bell);

        // Both descriptors are taken before the try, and each AssetFileDescriptor is closed as
        // soon as setDataSource returns, because the player no longer needs the caller's
        // descriptor.
        FileDescriptor fd = afd.getFileDescriptor();

        FileDescriptor bell_fd = bell_afd.getFileDescriptor();

        alarm_sound = new MediaPlayer();
        bell_sound = new MediaPlayer();

        try {
            // Cleared before preparing, so prepare_checker cannot see flags left true by an
            // earlier call on this instance.
            is_prepare_bell = false;
            is_prepare_alarm = false;

            bell_sound.setDataSource(bell_fd, bell_afd.getStartOffset(), bell_afd.getLength());
            bell_afd.close();
            bell_sound.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            bell_sound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    is_prepare_bell = true;
                }
            });
            // When the bell plays first, its completion is what starts the voice clip; the bell
            // player is stopped here but released only later, with the voice.
            bell_sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    BB.save_time_log(context, "bell");
                    bell_sound.stop();
                    alarm_sound.start();
                }
            });
            // prepare() is synchronous; if it throws, the voice setup below is skipped and control
            // goes to the catch blocks.
            bell_sound.prepare();


            alarm_sound.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            afd.close();
            alarm_sound.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            alarm_sound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    is_prepare_alarm = true;
                }
            });

            // Runs once the voice finishes, whether or not the bell came first. It releases both
            // players, restores the saved volume, and replaces the pending 15-second message with
            // an immediate one.
            alarm_sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    BB.save_time_log(context, "done     ");
                    alarm_sound.release();
                    bell_sound.release();
                    BB.setStreamVolume(context.getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, currVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    self_stop_timer.removeMessages(0);
                    self_stop_timer.sendEmptyMessage(0);
                }
            });

            alarm_sound.prepare();
            // Playback does not start here; prepare_checker starts it once both ready flags are
            // set.
            prepare_checker.sendEmptyMessageDelayed(0, 100);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every key from the private preferences file "bnb", and missing keys fall back to the
     * defaults shown. It overwrites all setting fields, so it has to run before play_sound() or
     * the handlers read them.
     */
    private void Pref_Load() {
        SharedPreferences pref = context.getSharedPreferences("bnb", Context.MODE_PRIVATE);
        working_type = pref.getInt("working_type", WORKING_TYPE_BROADCAST);
        pre_time = pref.getInt("pre_time", 99);
        voice_enable = pref.getBoolean("voice_enable", true);
        week[0] = pref.getBoolean("week1", true);
        week[1] = pref.getBoolean("week2", true);
        week[2] = pref.getBoolean("week3", true);
        week[3] = pref.getBoolean("week4", true);
        week[4] = pref.getBoolean("week5", true);
        week[5] = pref.getBoolean("week6", true);
        week[6] = pref.getBoolean("week7", true);

        // Keys am01..am12 fill indices 0..11 and pm01..pm12 fill indices 12..23.
        times[0] = pref.getBoolean("am01", false);
        times[1] = pref.getBoolean("am02", false);
        times[2] = pref.getBoolean("am03", false);
        times[3] = pref.getBoolean("am04", false);
        times[4] = pref.getBoolean("am05", false);
        times[5] = pref.getBoolean("am06", false);
        times[6] = pref.getBoolean("am07", false);
        times[7] = pref.getBoolean("am08", true);
        times[8] = pref.getBoolean("am09", true);
        times[9] = pref.getBoolean("am10", true);
        times[10] = pref.getBoolean("am11", true);
        times[11] = pref.getBoolean("am12", true);
        times[12] = pref.getBoolean("pm01", true);
        times[13] = pref.getBoolean("pm02", true);
        times[14] = pref.getBoolean("pm03", true);
        times[15] = pref.getBoolean("pm04", true);
        times[16] = pref.getBoolean("pm05", true);
        times[17] = pref.getBoolean("pm06", true);
        times[18] = pref.getBoolean("pm07", true);
        times[19] = pref.getBoolean("pm08", true);
        times[20] = pref.getBoolean("pm09", true);
        times[21] = pref.getBoolean("pm10", true);
        times[22] = pref.getBoolean("pm11", true);
        times[23] = pref.getBoolean("pm12", false);

        // The default 0 selects the first row of voice, not the per-hour mode, which needs 999.
        voice_version = pref.getInt("voice_version", 0);
        volume = pref.getInt("volume", 3);
        vibration_setting = pref.getBoolean("vibration_setting", false);
        vib_time = pref.getInt("vib_time", 0);
        // vibration_setting is always recomputed here: a stored true with vib_time 0 becomes
        // false, and any positive vib_time turns it on.
        if (vib_time <= 0) {
            vibration_setting = false;
        } else {
            vibration_setting = true;
        }
        vib_mute_option = pref.getInt("vib_mute_option", ONLY_SOUND);
        pre_sound_setting = pref.getBoolean("pre_sound_setting", true);


        // Keys are numbered 1 to 24 while indices run 0 to 23, so advenced_voice_version1 fills
        // the slot that play_sound reads at 01:xx and advenced_voice_version24 the slot it reads
        // at 00:xx.
        advenced_voice_version[0] = pref.getInt("advenced_voice_version1", 0);
        advenced_voice_version[1] = pref.getInt("advenced_voice_version2", 0);
        advenced_voice_version[2] = pref.getInt("advenced_voice_version3", 0);
        advenced_voice_version[3] = pref.getInt("advenced_voice_version4", 0);
        advenced_voice_version[4] = pref.getInt("advenced_voice_version5", 0);
        advenced_voice_version[5] = pref.getInt("advenced_voice_version6", 0);
        advenced_voice_version[6] = pref.getInt("advenced_voice_version7", 0);
        advenced_voice_version[7] = pref.getInt("advenced_voice_version8", 0);
        advenced_voice_version[8] = pref.getInt("advenced_voice_version9", 0);
        advenced_voice_version[9] = pref.getInt("advenced_voice_version10", 0);
        advenced_voice_version[10] = pref.getInt("advenced_voice_version11", 0);
        advenced_voice_version[11] = pref.getInt("advenced_voice_version12", 0);
        advenced_voice_version[12] = pref.getInt("advenced_voice_version13", 0);
        advenced_voice_version[13] = pref.getInt("advenced_voice_version14", 0);
        advenced_voice_version[14] = pref.getInt("advenced_voice_version15", 0);
        advenced_voice_version[15] = pref.getInt("advenced_voice_version16", 0);
        advenced_voice_version[16] = pref.getInt("advenced_voice_version17", 0);
        advenced_voice_version[17] = pref.getInt("advenced_voice_version18", 0);
        advenced_voice_version[18] = pref.getInt("advenced_voice_version19", 0);
        advenced_voice_version[19] = pref.getInt("advenced_voice_version20", 0);
        advenced_voice_version[20] = pref.getInt("advenced_voice_version21", 0);
        advenced_voice_version[21] = pref.getInt("advenced_voice_version22", 0);
        advenced_voice_version[22] = pref.getInt("advenced_voice_version23", 0);
        advenced_voice_version[23] = pref.getInt("advenced_voice_version24", 0);

    }

}
