/*
 * Announces the current hour from a started service: an optional chime, then a spoken clip chosen
 * from the voice table for the hour. onStartCommand loads settings through Pref_Load and posts to
 * check_min0_timer. That handler plays during minutes 0 to 4, rechecks every second during minutes
 * 56 to 59, and otherwise stops the service. play_sound() blocks a repeat for the same hour and
 * checks ringer mode and call state, then passes a voice row and hour column to the three-argument
 * play_sound. That method prepares two MediaPlayers, which prepare_checker starts once both report
 * ready. The service stops when the spoken clip completes, or 15 seconds after play_sound() as a
 * fallback, and onDestroy releases the players.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import bnb.Time_alerts.R;

import common.BB;
import common.Pog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Its state lives in fields that are filled in one order: onStartCommand sets context, then
 * Pref_Load fills the settings, and only then do the handlers and play methods read them.
 */
public class Clock_Service extends Service {
    /**
     * Set from getApplicationContext() at the start of each onStartCommand, before any handler
     * message is posted. BB.isPlayable and the logging calls depend on it being non-null.
     */
    Context context;

    /**
     * Kept in a field so the voice clip's completion listener can restore the volume with the same
     * AudioManager that the three-argument play_sound used to change it.
     */
    AudioManager am;
    /**
     * Notification-stream volume read just before the configured volume is applied. The voice
     * completion listener writes it back.
     */
    int currVol;

    boolean voice_enable;
    /**
     * Row of the voice table to use. The value 999 selects the clip per hour through
     * advenced_voice_version instead of one fixed row.
     */
    int voice_version;

    /**
     * Holds 73 rows, one per voice type, each with 12 raw-resource ids. The column is the 12-hour
     * slot, where 1 o'clock is 0 and 12 o'clock is 11. Rows 5 to 12 and 18 to 25 repeat one
     * resource in all 12 columns, so those types play the same clip whatever the hour.
     */
    int[][] voice = {{R.raw.type0_1, R.raw.type0_2, R.raw.type0_3, R.raw.type0_4, R.raw.type0_5, R.raw.type0_6, R.raw.type0_7, R.raw.type0_8, R.raw.type0_9, R.raw.type0_10, R.raw.type0_11, R.raw.type0_12}, {R.raw.type1_1, R.raw.type1_2, R.raw.type1_3, R.raw.type1_4, R.raw.type1_5, R.raw.type1_6, R.raw.type1_7, R.raw.type1_8, R.raw.type1_9, R.raw.type1_10, R.raw.type1_11, R.raw.type1_12}, {R.raw.type2_1, R.raw.type2_2, R.raw.type2_3, R.raw.type2_4, R.raw.type2_5, R.raw.type2_6, R.raw.type2_7, R.raw.type2_8, R.raw.type2_9, R.raw.type2_10, R.raw.type2_11, R.raw.type2_12}, {R.raw.type3_1, R.raw.type3_2, R.raw.type3_3, R.raw.type3_4, R.raw.type3_5, R.raw.type3_6, R.raw.type3_7, R.raw.type3_8, R.raw.type3_9, R.raw.type3_10, R.raw.type3_11, R.raw.type3_12}, {R.raw.type4_1, R.raw.type4_2, R.raw.type4_3, R.raw.type4_4, R.raw.type4_5, R.raw.type4_6, R.raw.type4_7, R.raw.type4_8, R.raw.type4_9, R.raw.type4_10, R.raw.type4_11, R.raw.type4_12}, {R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5}, {R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6}, {R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7}, {R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8}, {R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9}, {R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10}, {R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11}, {R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12},
            {R.raw.type13_1, R.raw.type13_2, R.raw.type13_3, R.raw.type13_4, R.raw.type13_5, R.raw.type13_6, R.raw.type13_7, R.raw.type13_8, R.raw.type13_9, R.raw.type13_10, R.raw.type13_11, R.raw.type13_12}, {R.raw.type14_1, R.raw.type14_2, R.raw.type14_3, R.raw.type14_4, R.raw.type14_5, R.raw.type14_6, R.raw.type14_7, R.raw.type14_8, R.raw.type14_9, R.raw.type14_10, R.raw.type14_11, R.raw.type14_12}, {R.raw.type15_1, R.raw.type15_2, R.raw.type15_3, R.raw.type15_4, R.raw.type15_5, R.raw.type15_6, R.raw.type15_7, R.raw.type15_8, R.raw.type15_9, R.raw.type15_10, R.raw.type15_11, R.raw.type15_12}, {R.raw.type16_1, R.raw.type16_2, R.raw.type16_3, R.raw.type16_4, R.raw.type16_5, R.raw.type16_6, R.raw.type16_7, R.raw.type16_8, R.raw.type16_9, R.raw.type16_10, R.raw.type16_11, R.raw.type16_12}, {R.raw.type17_1, R.raw.type17_2, R.raw.type17_3, R.raw.type17_4, R.raw.type17_5, R.raw.type17_6, R.raw.type17_7, R.raw.type17_8, R.raw.type17_9, R.raw.type17_10, R.raw.type17_11, R.raw.type17_12}, {R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18}, {R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19}, {R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20}, {R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21}, {R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22},
            {R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23}, {R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24}, {R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25}, {R.raw.type26_1, R.raw.type26_2, R.raw.type26_3, R.raw.type26_4, R.raw.type26_5, R.raw.type26_6, R.raw.type26_7, R.raw.type26_8, R.raw.type26_9, R.raw.type26_10, R.raw.type26_11, R.raw.type26_12}, {R.raw.type27_1, R.raw.type27_2, R.raw.type27_3, R.raw.type27_4, R.raw.type27_5, R.raw.type27_6, R.raw.type27_7, R.raw.type27_8, R.raw.type27_9, R.raw.type27_10, R.raw.type27_11, R.raw.type27_12},
            {R.raw.type28_1, R.raw.type28_2, R.raw.type28_3, R.raw.type28_4, R.raw.type28_5, R.raw.type28_6, R.raw.type28_7, R.raw.type28_8, R.raw.type28_9, R.raw.type28_10, R.raw.type28_11, R.raw.type28_12}, {R.raw.type29_1, R.raw.type29_2, R.raw.type29_3, R.raw.type29_4, R.raw.type29_5, R.raw.type29_6, R.raw.type29_7, R.raw.type29_8, R.raw.type29_9, R.raw.type29_10, R.raw.type29_11, R.raw.type29_12}, {R.raw.type30_1, R.raw.type30_2, R.raw.type30_3, R.raw.type30_4, R.raw.type30_5, R.raw.type30_6, R.raw.type30_7, R.raw.type30_8, R.raw.type30_9, R.raw.type30_10, R.raw.type30_11, R.raw.type30_12}, {R.raw.type31_1, R.raw.type31_2, R.raw.type31_3, R.raw.type31_4, R.raw.type31_5, R.raw.type31_6, R.raw.type31_7, R.raw.type31_8, R.raw.type31_9, R.raw.type31_10, R.raw.type31_11, R.raw.type31_12}, {R.raw.type32_1, R.raw.type32_2, R.raw.type32_3, R.raw.type32_4, R.raw.type32_5, R.raw.type32_6, R.raw.type32_7, R.raw.type32_8, R.raw.type32_9, R.raw.type32_10, R.raw.type32_11, R.raw.type32_12}, {R.raw.type33_1, R.raw.type33_2, R.raw.type33_3, R.raw.type33_4, R.raw.type33_5, R.raw.type33_6, R.raw.type33_7, R.raw.type33_8, R.raw.type33_9, R.raw.type33_10, R.raw.type33_11, R.raw.type33_12}, {R.raw.type34_1, R.raw.type34_2, R.raw.type34_3, R.raw.type34_4, R.raw.type34_5, R.raw.type34_6, R.raw.type34_7, R.raw.type34_8, R.raw.type34_9, R.raw.type34_10, R.raw.type34_11, R.raw.type34_12},
            {R.raw.type35_1, R.raw.type35_2, R.raw.type35_3, R.raw.type35_4, R.raw.type35_5, R.raw.type35_6, R.raw.type35_7, R.raw.type35_8, R.raw.type35_9, R.raw.type35_10, R.raw.type35_11, R.raw.type35_12}, {R.raw.type36_1, R.raw.type36_2, R.raw.type36_3, R.raw.type36_4, R.raw.type36_5, R.raw.type36_6, R.raw.type36_7, R.raw.type36_8, R.raw.type36_9, R.raw.type36_10, R.raw.type36_11, R.raw.type36_12}, {R.raw.type37_1, R.raw.type37_2, R.raw.type37_3, R.raw.type37_4, R.raw.type37_5, R.raw.type37_6, R.raw.type37_7, R.raw.type37_8, R.raw.type37_9, R.raw.type37_10, R.raw.type37_11, R.raw.type37_12}, {R.raw.type38_1, R.raw.type38_2, R.raw.type38_3, R.raw.type38_4, R.raw.type38_5, R.raw.type38_6, R.raw.type38_7, R.raw.type38_8, R.raw.type38_9, R.raw.type38_10, R.raw.type38_11, R.raw.type38_12}, {R.raw.type39_1, R.raw.type39_2, R.raw.type39_3, R.raw.type39_4, R.raw.type39_5, R.raw.type39_6, R.raw.type39_7, R.raw.type39_8, R.raw.type39_9, R.raw.type39_10, R.raw.type39_11, R.raw.type39_12}, {R.raw.type40_1, R.raw.type40_2, R.raw.type40_3, R.raw.type40_4, R.raw.type40_5, R.raw.type40_6, R.raw.type40_7, R.raw.type40_8, R.raw.type40_9, R.raw.type40_10, R.raw.type40_11, R.raw.type40_12}, {R.raw.type41_1, R.raw.type41_2, R.raw.type41_3, R.raw.type41_4, R.raw.type41_5, R.raw.type41_6, R.raw.type41_7, R.raw.type41_8, R.raw.type41_9, R.raw.type41_10, R.raw.type41_11, R.raw.type41_12},
            {R.raw.type42_1, R.raw.type42_2, R.raw.type42_3, R.raw.type42_4, R.raw.type42_5, R.raw.type42_6, R.raw.type42_7, R.raw.type42_8, R.raw.type42_9, R.raw.type42_10, R.raw.type42_11, R.raw.type42_12}, {R.raw.type43_1, R.raw.type43_2, R.raw.type43_3, R.raw.type43_4, R.raw.type43_5, R.raw.type43_6, R.raw.type43_7, R.raw.type43_8, R.raw.type43_9, R.raw.type43_10, R.raw.type43_11, R.raw.type43_12}, {R.raw.type44_1, R.raw.type44_2, R.raw.type44_3, R.raw.type44_4, R.raw.type44_5, R.raw.type44_6, R.raw.type44_7, R.raw.type44_8, R.raw.type44_9, R.raw.type44_10, R.raw.type44_11, R.raw.type44_12}, {R.raw.type45_1, R.raw.type45_2, R.raw.type45_3, R.raw.type45_4, R.raw.type45_5, R.raw.type45_6, R.raw.type45_7, R.raw.type45_8, R.raw.type45_9, R.raw.type45_10, R.raw.type45_11, R.raw.type45_12}, {R.raw.type46_1, R.raw.type46_2, R.raw.type46_3, R.raw.type46_4, R.raw.type46_5, R.raw.type46_6, R.raw.type46_7, R.raw.type46_8, R.raw.type46_9, R.raw.type46_10, R.raw.type46_11, R.raw.type46_12}, {R.raw.type47_1, R.raw.type47_2, R.raw.type47_3, R.raw.type47_4, R.raw.type47_5, R.raw.type47_6, R.raw.type47_7, R.raw.type47_8, R.raw.type47_9, R.raw.type47_10, R.raw.type47_11, R.raw.type47_12}, {R.raw.type48_1, R.raw.type48_2, R.raw.type48_3, R.raw.type48_4, R.raw.type48_5, R.raw.type48_6, R.raw.type48_7, R.raw.type48_8, R.raw.type48_9, R.raw.type48_10, R.raw.type48_11, R.raw.type48_12},
            {R.raw.type49_1, R.raw.type49_2, R.raw.type49_3, R.raw.type49_4, R.raw.type49_5, R.raw.type49_6, R.raw.type49_7, R.raw.type49_8, R.raw.type49_9, R.raw.type49_10, R.raw.type49_11, R.raw.type49_12}, {R.raw.type50_1, R.raw.type50_2, R.raw.type50_3, R.raw.type50_4, R.raw.type50_5, R.raw.type50_6, R.raw.type50_7, R.raw.type50_8, R.raw.type50_9, R.raw.type50_10, R.raw.type50_11, R.raw.type50_12}, {R.raw.type51_1, R.raw.type51_2, R.raw.type51_3, R.raw.type51_4, R.raw.type51_5, R.raw.type51_6, R.raw.type51_7, R.raw.type51_8, R.raw.type51_9, R.raw.type51_10, R.raw.type51_11, R.raw.type51_12}, {R.raw.type52_1, R.raw.type52_2, R.raw.type52_3, R.raw.type52_4, R.raw.type52_5, R.raw.type52_6, R.raw.type52_7, R.raw.type52_8, R.raw.type52_9, R.raw.type52_10, R.raw.type52_11, R.raw.type52_12}, {R.raw.type53_1, R.raw.type53_2, R.raw.type53_3, R.raw.type53_4, R.raw.type53_5, R.raw.type53_6, R.raw.type53_7, R.raw.type53_8, R.raw.type53_9, R.raw.type53_10, R.raw.type53_11, R.raw.type53_12}, {R.raw.type54_1, R.raw.type54_2, R.raw.type54_3, R.raw.type54_4, R.raw.type54_5, R.raw.type54_6, R.raw.type54_7, R.raw.type54_8, R.raw.type54_9, R.raw.type54_10, R.raw.type54_11, R.raw.type54_12}, {R.raw.type55_1, R.raw.type55_2, R.raw.type55_3, R.raw.type55_4, R.raw.type55_5, R.raw.type55_6, R.raw.type55_7, R.raw.type55_8, R.raw.type55_9, R.raw.type55_10, R.raw.type55_11, R.raw.type55_12},
            {R.raw.type56_1, R.raw.type56_2, R.raw.type56_3, R.raw.type56_4, R.raw.type56_5, R.raw.type56_6, R.raw.type56_7, R.raw.type56_8, R.raw.type56_9, R.raw.type56_10, R.raw.type56_11, R.raw.type56_12}, {R.raw.type57_1, R.raw.type57_2, R.raw.type57_3, R.raw.type57_4, R.raw.type57_5, R.raw.type57_6, R.raw.type57_7, R.raw.type57_8, R.raw.type57_9, R.raw.type57_10, R.raw.type57_11, R.raw.type57_12}, {R.raw.type58_1, R.raw.type58_2, R.raw.type58_3, R.raw.type58_4, R.raw.type58_5, R.raw.type58_6, R.raw.type58_7, R.raw.type58_8, R.raw.type58_9, R.raw.type58_10, R.raw.type58_11, R.raw.type58_12}, {R.raw.type59_1, R.raw.type59_2, R.raw.type59_3, R.raw.type59_4, R.raw.type59_5, R.raw.type59_6, R.raw.type59_7, R.raw.type59_8, R.raw.type59_9, R.raw.type59_10, R.raw.type59_11, R.raw.type59_12}, {R.raw.type60_1, R.raw.type60_2, R.raw.type60_3, R.raw.type60_4, R.raw.type60_5, R.raw.type60_6, R.raw.type60_7, R.raw.type60_8, R.raw.type60_9, R.raw.type60_10, R.raw.type60_11, R.raw.type60_12},
            {R.raw.type61_1, R.raw.type61_2, R.raw.type61_3, R.raw.type61_4, R.raw.type61_5, R.raw.type61_6, R.raw.type61_7, R.raw.type61_8, R.raw.type61_9, R.raw.type61_10, R.raw.type61_11, R.raw.type61_12},{R.raw.type62_1, R.raw.type62_2, R.raw.type62_3, R.raw.type62_4, R.raw.type62_5, R.raw.type62_6, R.raw.type62_7, R.raw.type62_8, R.raw.type62_9, R.raw.type62_10, R.raw.type62_11, R.raw.type62_12},{R.raw.type63_1, R.raw.type63_2, R.raw.type63_3, R.raw.type63_4, R.raw.type63_5, R.raw.type63_6, R.raw.type63_7, R.raw.type63_8, R.raw.type63_9, R.raw.type63_10, R.raw.type63_11, R.raw.type63_12},{R.raw.type64_1, R.raw.type64_2, R.raw.type64_3, R.raw.type64_4, R.raw.type64_5, R.raw.type64_6, R.raw.type64_7, R.raw.type64_8, R.raw.type64_9, R.raw.type64_10, R.raw.type64_11, R.raw.type64_12},{R.raw.type65_1, R.raw.type65_2, R.raw.type65_3, R.raw.type65_4, R.raw.type65_5, R.raw.type65_6, R.raw.type65_7, R.raw.type65_8, R.raw.type65_9, R.raw.type65_10, R.raw.type65_11, R.raw.type65_12},{R.raw.type66_1, R.raw.type66_2, R.raw.type66_3, R.raw.type66_4, R.raw.type66_5, R.raw.type66_6, R.raw.type66_7, R.raw.type66_8, R.raw.type66_9, R.raw.type66_10, R.raw.type66_11, R.raw.type66_12},{R.raw.type67_1, R.raw.type67_2, R.raw.type67_3, R.raw.type67_4, R.raw.type67_5, R.raw.type67_6, R.raw.type67_7, R.raw.type67_8, R.raw.type67_9, R.raw.type67_10, R.raw.type67_11, R.raw.type67_12},{R.raw.type68_1, R.raw.type68_2, R.raw.type68_3, R.raw.type68_4, R.raw.type68_5, R.raw.type68_6, R.raw.type68_7, R.raw.type68_8, R.raw.type68_9, R.raw.type68_10, R.raw.type68_11, R.raw.type68_12},{R.raw.type69_1, R.raw.type69_2, R.raw.type69_3, R.raw.type69_4, R.raw.type69_5, R.raw.type69_6, R.raw.type69_7, R.raw.type69_8, R.raw.type69_9, R.raw.type69_10, R.raw.type69_11, R.raw.type69_12},{R.raw.type70_1, R.raw.type70_2, R.raw.type70_3, R.raw.type70_4, R.raw.type70_5, R.raw.type70_6, R.raw.type70_7, R.raw.type70_8, R.raw.type70_9, R.raw.type70_10, R.raw.type70_11, R.raw.type70_12},{R.raw.type71_1, R.raw.type71_2, R.raw.type71_3, R.raw.type71_4, R.raw.type71_5, R.raw.type71_6, R.raw.type71_7, R.raw.type71_8, R.raw.type71_9, R.raw.type71_10, R.raw.type71_11, R.raw.type71_12},{R.raw.type72_1, R.raw.type72_2, R.raw.type72_3, R.raw.type72_4, R.raw.type72_5, R.raw.type72_6, R.raw.type72_7, R.raw.type72_8, R.raw.type72_9, R.raw.type72_10, R.raw.type72_11, R.raw.type72_12}};

    /**
     * Passed to BB.setStreamVolume as the notification-stream level for the announcement. The
     * default is 3.
     */
    int volume;
    /**
     * Vibration length in 200 ms steps. Pref_Load also derives vibration_setting from it.
     */
    int vib_time;
    /**
     * Holds one of the NO_ALARM to BOTH_SOUND_VIBRATION constants and is consulted only when the
     * ringer mode is not normal.
     */
    int vib_mute_option;
    boolean vibration_setting;
    /**
     * When true, the bell clip plays first and its completion starts the voice clip. When false,
     * the voice clip starts directly.
     */
    boolean pre_sound_setting;
    boolean week[] = new boolean[7];
    boolean times[] = new boolean[24];
    /**
     * Player for the spoken hour clip. The three-argument play_sound creates a new one on each
     * call and overwrites this field.
     */
    MediaPlayer alarm_sound;
    /**
     * Persisted day-and-hour key of the last announcement, computed as day of year times 100 plus
     * the 24-hour slot.
     */
    int pre_time;
    /**
     * Player for the bell clip that precedes the voice. It is created alongside alarm_sound and
     * released in the voice clip's completion listener.
     */
    MediaPlayer bell_sound;
    PowerManager.WakeLock wake_lock = null;
    /**
     * Fallback delay in milliseconds, 15 seconds, before play_sound() stops the service whether or
     * not playback finished.
     */
    int self_stop_timer_delay = 15000;
    /**
     * Per-hour voice row used when voice_version is 999, indexed by the same 24-hour slot as
     * pre_time. Slot 0 holds the row for 1 o'clock and slot 23 the row for midnight.
     */
    int[] advenced_voice_version = new int[24];


    /**
     * Both are cleared before preparing and set only by the players' prepared listeners.
     * prepare_checker polls them.
     */
    boolean is_prepare_alarm, is_prepare_bell;

    // 백그라운드 작업 --------------------------------------------
    Handler check_min0_timer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler(Callback) constructor binds to the looper of the thread that creates the
            // service, so this check and play_sound() run on that thread.
            int current_min = (new GregorianCalendar()).get(Calendar.MINUTE);
            // Minutes 0 through 4 both lead to play_sound(). For example, a start at 8:03 still
            // announces the hour.
            if (current_min == 0) {
                play_sound();
            } else if (current_min < 5) {
                play_sound();
            } else if (current_min > 55) {
                // Before the top of the hour it polls once per second. A start at 7:58 loops here
                // until the minute reads 0 at 8:00, then plays.
                check_min0_timer.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Minutes 5 through 55 are outside both windows, so the service stops without
                // playing. Minute 55 itself lands here because the test is strictly greater than
                // 55.
                self_stop_timer.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Each message ends the service through stop_service. It is posted immediately on a repeat
     * hour or a skipped window, after a 15-second delay as a fallback, and immediately when the
     * voice clip completes.
     */
    Handler self_stop_timer = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Pog.Log("self_stop_timer call");
            stop_service();
            return true;
        }
    });

    /**
     * Values of vib_mute_option that decide what happens when the ringer is silent or on vibrate.
     * The default read in Pref_Load is ONLY_SOUND.
     */
    final int NO_ALARM = 0;
    final int ONLY_SOUND = 1;
    final int ONLY_VIBRATION = 2;
    final int BOTH_SOUND_VIBRATION = 3;
    // ---------------------------------------------------------------------------

    // ---------------------------------------------------------------------------
    //  life-cycle-method
    // ---------------------------------------------------------------------------

    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through
        // startService-style starts.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Pog.Log("Service onCreate");

    }

    public void onDestroy() {
        super.onDestroy();
        Pog.Log("Service onDestroy");
        // Players that never completed, failed to prepare or were replaced are released here.
        if (alarm_sound != null) alarm_sound.release();
        if (bell_sound != null) bell_sound.release();
    }

    /**
     * Runs on every start. Each call reloads preferences and posts a fresh check, so a second
     * start while one is pending begins a second polling chain in this instance.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Pog.Log("Service onStartCommand");
        // The application context is stored, not the service, for use by BB calls in play_sound().
        context = getApplicationContext();
        BB. save_time_log(context, "serv");

        // Below API 26 the service runs as an ordinary background service with no notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26이 오레오

            GregorianCalendar now = new GregorianCalendar();
            Date date = new Date();
            date.setTime(now.getTimeInMillis());
            SimpleDateFormat date_format = new SimpleDateFormat("MM-dd HH:mm");

            //현재시간 출력.
            date_format.format(date);
            String channel_id = "Alarm";

            // Tapping the notification opens the Logo activity. FLAG_CANCEL_CURRENT replaces any
            // earlier PendingIntent with request code 1.
            Intent notificationIntent = new Intent(this, Logo.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder;
            builder = new NotificationCompat.Builder(this , channel_id);

            builder.setContentTitle(getString(R.string.str100));
            builder.setContentText(getString(R.string.str175));

            builder.setSmallIcon(R.drawable.icon);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // On API 26 and later, a started service must enter the foreground soon after
            // starting, so this runs before any other work. The second Builder argument is
            // the notification channel id.
            startForeground(1, notification);
        }

        // Must run before the first check because play_sound() reads pre_time, voice_version,
        // volume and the vibration settings loaded here.
        Pref_Load();
        check_min0_timer.sendEmptyMessage(0);
        // START_STICKY lets the system recreate the service after it is killed. The intent is
        // never read, so a null redelivered intent does no harm.
        return START_STICKY;
    }

    /**
     * stopForeground(true) removes the notification posted in onStartCommand before stopSelf.
     * onDestroy then releases the players.
     */
    private void stop_service() {
        Pog.Log("stop_service()");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    // ---------------------------------------------------------------------------
    // User-method
    // ---------------------------------------------------------------------------

    private void play_sound() {
        // Decides whether and how to announce, based on pre_time, BB.isPlayable, call state,
        // ringer mode and vib_mute_option. Apart from the repeat-hour case, it always schedules
        // the 15-second self-stop at the end, even when nothing was played.
        int hour_int_type24, hour_int_type12;
        GregorianCalendar now = new GregorianCalendar();
        now.setTimeInMillis(System.currentTimeMillis());

        hour_int_type24 = now.get(Calendar.HOUR_OF_DAY);
        // Calendar.HOUR gives 0 to 11, with both noon and midnight reading 0.
        hour_int_type12 = now.get(Calendar.HOUR);
        if (hour_int_type24 == 0) hour_int_type24 = 24;
        // Shifts the hour to a 0-based slot where 1 o'clock is 0 and midnight is 23. For example,
        // 13:xx gives 12 and 00:xx gives 23. The same slot indexes times and
        // advenced_voice_version, and with the day of the year times 100 added it is the value
        // stored as pre_time.
        hour_int_type24--;
        int day_hour = now.get(Calendar.DAY_OF_YEAR) * 100 + hour_int_type24;
        // Converts to the 0-based column of the voice table. At 13:xx HOUR is 1, giving column 0.
        // At 12:xx or 00:xx HOUR is 0, which becomes 12 and then column 11.
        if (hour_int_type12 == 0) hour_int_type12 = 12;
        hour_int_type12--;
        // Keeps the hour from being announced twice on one day. The minute check accepts minutes 0
        // to 4, and the service can be started more than once in that window. The default 99 is
        // below every stored value, so the first run always plays.
        if (pre_time == day_hour) {
            // Same day and hour already announced, so the service stops at once without the
            // 15-second wait.
            self_stop_timer.sendEmptyMessage(0);
            return;
        } else {
            // The value is recorded before the call-state and BB.isPlayable checks. An hour skipped
            // because of a call is still marked done and is not retried by a later start in the
            // same hour. commit() writes synchronously, so a quick second start already sees the
            // value, and the field is set too, for a second polling chain in this instance.
            SharedPreferences.Editor fpref_editor = getSharedPreferences("bnb", Activity.MODE_PRIVATE).edit();
            fpref_editor.putInt("pre_time", day_hour);
            fpref_editor.commit();
            pre_time = day_hour;
        }


        //핸드폰이 통화중일 때만 예외처리.
        if(BB.isPlayable(context)
                && ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_OFFHOOK){
            // Only the off-hook state blocks playback. A ringing or idle phone still gets the
            // announcement.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // In normal ringer mode, sound always plays and vibration follows vibration_setting.
            // In other modes, vib_mute_option alone decides.
            if ( audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ) {

                play_sound(voice_version, hour_int_type12, volume);

                // Vibration starts right after playback is set up. Both run together because the
                // three-argument play_sound returns before any clip starts.
                if (vibration_setting) vibration(vib_time);
            } else {

                // NO_ALARM does nothing here, and any value outside 0 to 3 matches no case and
                // also does nothing.
                switch (vib_mute_option) {
                    case NO_ALARM:
                        break;
                    case ONLY_SOUND:
                        play_sound(voice_version, hour_int_type12, volume);
                        break;
                    case ONLY_VIBRATION:
                        vibration(vib_time);
                        break;
                    case BOTH_SOUND_VIBRATION:
                        play_sound(voice_version, hour_int_type12, volume);
                        vibration(vib_time);
                        break;
                }
            }


        }
        //아래는 재생중이던 알림이 지속되었을 경우,
        self_stop_timer.sendEmptyMessageDelayed(0, self_stop_timer_delay);
    }

    // vib_time 한 단계당 200ms 진동
    private void vibration(int vib_time) {
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds. For example, vib_time 3 vibrates for 600 ms.
        vib.vibrate(vib_time * 200);
    }

    /**
     * file_index picks the voice row, hour_int_type12 picks the column from 0 to 11, and
     * param_volume is the stream level to apply during playback. The method returns as soon as
     * both players are prepared and prepare_checker is scheduled. Playback and cleanup happen
     * later in the listeners.
     */
    private void play_sound(int file_index, int hour_int_type12, int param_volume){
        BB. save_time_log(context, "splay");

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current level is saved first so the voice completion listener can restore it. If
        // playback never completes, this method does not restore it.
        currVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        BB.setStreamVolume(this.getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, param_volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        AssetFileDescriptor afd1;

        // For 999, the row comes from the per-hour table using a fresh 24-hour slot. At 13:02 the
        // slot is 12, so row advenced_voice_version[12] is used with column 0.
        if(file_index == 999){
            int hour_int_type24;
            GregorianCalendar now = new GregorianCalendar();
            now.setTimeInMillis(System.currentTimeMillis());

            hour_int_type24 = now.get(Calendar.HOUR_OF_DAY);

            if(hour_int_type24 == 0)
                hour_int_type24 = 24;

            hour_int_type24--;

            // The stored row must lie within 0 to 72, or the array lookup throws before any player
            // is created.
            afd1 = getResources().openRawResourceFd(voice[advenced_voice_version[hour_int_type24]][hour_int_type12]);
        }
        else
            afd1 = getResources().openRawResourceFd(voice[file_index][hour_int_type12]);


        // The bell is opened on every call, even when pre_sound_setting is false and it will not
        // be played.
        AssetFileDescriptor afd2 = getResources().openRawResourceFd(R.raw.bell);

        FileDescriptor alarm_fd = afd1.getFileDescriptor();
        FileDescriptor bell_fd = afd2.getFileDescriptor();
        // New players replace the fields. Any players left from an earlier call in this instance
        // are no longer referenced.
        alarm_sound = new MediaPlayer();
        bell_sound = new MediaPlayer();

        try {
            // Reset so prepare_checker waits for this call's players, not a previous pair.
            is_prepare_alarm = is_prepare_bell = false;
            bell_sound.setDataSource(bell_fd, afd2.getStartOffset(), afd2.getLength());
            // The descriptor can be closed once setDataSource has taken the offset and length of
            // the packed raw resource.
            afd2.close();
            bell_sound.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            bell_sound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    is_prepare_bell = true;
                }
            });

            // Chains the two clips: when the bell ends, the voice clip starts on the same
            // notification stream.
            bell_sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    BB. save_time_log(context, "sbell");
                    bell_sound.stop();
                    alarm_sound.start();
                }
            });

            // prepare() blocks until the player is ready. An IOException or state error here jumps
            // to the catch blocks, so no prepare_checker message is posted and nothing plays.
            bell_sound.prepare();

            alarm_sound.setDataSource(alarm_fd, afd1.getStartOffset(), afd1.getLength());
            afd1.close();
            alarm_sound.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            alarm_sound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    is_prepare_alarm = true;
                }
            });

            // Final step of a successful announcement. It releases both players, restores the
            // saved volume, and replaces the pending 15-second fallback with an immediate stop.
            alarm_sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    BB. save_time_log(context, "sdone    ");
                    // Both players are released here because the bell has already finished, or was
                    // never started when pre_sound_setting is false.
                    alarm_sound.release();

                    bell_sound.release();

                    // Writes back currVol, captured before the announcement, so the configured
                    // volume applies only during playback.
                    BB.setStreamVolume(getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, currVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                    // Drops the delayed fallback message first so stop_service is not posted a
                    // second time after this stop.
                    self_stop_timer.removeMessages(0);
                    self_stop_timer.sendEmptyMessage(0);
                }
            });

            alarm_sound.prepare();

            // Starts polling the prepared flags 100 ms from now, instead of starting playback
            // directly here.
            prepare_checker.sendEmptyMessageDelayed(0, 100);

        } catch (IllegalArgumentException e) {
            // Failures are only printed. The service still ends through the 15-second fallback
            // scheduled by play_sound().
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms with no retry limit until both players report prepared. The 15-second
     * self-stop is what ends the service if they never do.
     */
    Handler prepare_checker = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (is_prepare_bell && is_prepare_alarm) {
                // The first clip depends on pre_sound_setting. With the bell, the voice starts
                // from the bell's completion listener.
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
     * Loads every setting from the private preference file "bnb". Missing keys fall back to the
     * defaults written beside each read.
     */
    private void Pref_Load() {
        SharedPreferences fpref = getSharedPreferences("bnb", Activity.MODE_PRIVATE);

        // 99 is below every stored value and means no hour has been announced yet.
        pre_time = fpref.getInt("pre_time", 99);

        voice_enable = fpref.getBoolean("voice_enable", true);

        // Keys week1 to week7 map to indexes 0 to 6 and default to enabled.
        week[0] = fpref.getBoolean("week1", true);
        week[1] = fpref.getBoolean("week2", true);
        week[2] = fpref.getBoolean("week3", true);
        week[3] = fpref.getBoolean("week4", true);
        week[4] = fpref.getBoolean("week5", true);
        week[5] = fpref.getBoolean("week6", true);
        week[6] = fpref.getBoolean("week7", true);

        // Keys am01 to am12 fill slots 0 to 11 and pm01 to pm12 fill slots 12 to 23, matching the
        // 24-hour slot order used for pre_time. By default, slots 7 to 22 are on.
        times[0] = fpref.getBoolean("am01", false);
        times[1] = fpref.getBoolean("am02", false);
        times[2] = fpref.getBoolean("am03", false);
        times[3] = fpref.getBoolean("am04", false);
        times[4] = fpref.getBoolean("am05", false);
        times[5] = fpref.getBoolean("am06", false);
        times[6] = fpref.getBoolean("am07", false);
        times[7] = fpref.getBoolean("am08", true);
        times[8] = fpref.getBoolean("am09", true);
        times[9] = fpref.getBoolean("am10", true);
        times[10] = fpref.getBoolean("am11", true);
        times[11] = fpref.getBoolean("am12", true);
        times[12] = fpref.getBoolean("pm01", true);
        times[13] = fpref.getBoolean("pm02", true);
        times[14] = fpref.getBoolean("pm03", true);
        times[15] = fpref.getBoolean("pm04", true);
        times[16] = fpref.getBoolean("pm05", true);
        times[17] = fpref.getBoolean("pm06", true);
        times[18] = fpref.getBoolean("pm07", true);
        times[19] = fpref.getBoolean("pm08", true);
        times[20] = fpref.getBoolean("pm09", true);
        times[21] = fpref.getBoolean("pm10", true);
        times[22] = fpref.getBoolean("pm11", true);
        times[23] = fpref.getBoolean("pm12", false);

        // Default row 0 of the voice table. The value 999 switches to the per-hour table loaded at
        // the end of this method.
        voice_version = fpref.getInt("voice_version", 0);

        volume = fpref.getInt("volume", 3);

        vibration_setting = fpref.getBoolean("vibration_setting", false);
        vib_time = fpref.getInt("vib_time", 0);
        // The stored vibration_setting is overwritten here: a positive vib_time turns vibration
        // on, and zero or a negative value turns it off. For example, vib_time 2 gives true and a
        // 400 ms vibration.
        if(vib_time <= 0){
            vibration_setting = false;
        }
        else{
            vibration_setting = true;
        }

        vib_mute_option = fpref.getInt("vib_mute_option", ONLY_SOUND);

        // Defaults to true, so the bell plays before the voice unless the preference is set to
        // false.
        pre_sound_setting = fpref.getBoolean("pre_sound_setting", true);

        // Keys numbered 1 to 24 fill slots 0 to 23. Each defaults to voice row 0 and is read by
        // the three-argument play_sound only when voice_version is 999.
        advenced_voice_version[0] = fpref.getInt("advenced_voice_version1", 0);
        advenced_voice_version[1] = fpref.getInt("advenced_voice_version2", 0);
        advenced_voice_version[2] = fpref.getInt("advenced_voice_version3", 0);
        advenced_voice_version[3] = fpref.getInt("advenced_voice_version4", 0);
        advenced_voice_version[4] = fpref.getInt("advenced_voice_version5", 0);
        advenced_voice_version[5] = fpref.getInt("advenced_voice_version6", 0);
        advenced_voice_version[6] = fpref.getInt("advenced_voice_version7", 0);
        advenced_voice_version[7] = fpref.getInt("advenced_voice_version8", 0);
        advenced_voice_version[8] = fpref.getInt("advenced_voice_version9", 0);
        advenced_voice_version[9] = fpref.getInt("advenced_voice_version10", 0);
        advenced_voice_version[10] = fpref.getInt("advenced_voice_version11", 0);
        advenced_voice_version[11] = fpref.getInt("advenced_voice_version12", 0);

        advenced_voice_version[12] = fpref.getInt("advenced_voice_version13", 0);
        advenced_voice_version[13] = fpref.getInt("advenced_voice_version14", 0);
        advenced_voice_version[14] = fpref.getInt("advenced_voice_version15", 0);
        advenced_voice_version[15] = fpref.getInt("advenced_voice_version16", 0);
        advenced_voice_version[16] = fpref.getInt("advenced_voice_version17", 0);
        advenced_voice_version[17] = fpref.getInt("advenced_voice_version18", 0);
        advenced_voice_version[18] = fpref.getInt("advenced_voice_version19", 0);
        advenced_voice_version[19] = fpref.getInt("advenced_voice_version20", 0);
        advenced_voice_version[20] = fpref.getInt("advenced_voice_version21", 0);
        advenced_voice_version[21] = fpref.getInt("advenced_voice_version22", 0);
        advenced_voice_version[22] = fpref.getInt("advenced_voice_version23", 0);
        advenced_voice_version[23] = fpref.getInt("advenced_voice_version24", 0);
    }

}
