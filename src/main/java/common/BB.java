/*
 * Collects static helpers shared across the app, most of which read or write the private "bnb"
 * shared preferences. isPlayable combines the stored voice, weekday and hour switches with the
 * ringer mode to decide whether to play. set_next_hour_alarm schedules the next broadcast to
 * Clock_Broadcast at the top of the following hour. Text helpers move values between
 * pipe-separated strings and app strings using the empty marker and escape sequences. The
 * remaining helpers build notifications, dialogs, toasts and timestamps, keep a time log, mirror a
 * new-message count to the launcher badge and query screen state.
 */
package common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bnb.Time_alerts.R;
import bnb.time.alerts.APP_Information;
import bnb.time.alerts.Clock_Broadcast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BB
{
    /**
     * Marker for an empty field: db2app fills empty fields with it before splitting and then
     * strips it, and isEmpty and isSet treat it like an empty string.
     */
    static public String empty = "qfzvt"; // 공백값
    /**
     * A regular expression, not a literal, because String.split takes a regex and a bare pipe
     * would mean alternation.
     */
    static public String key_split = "\\|"; // 텍스트 구분자

    /**
     * Counts 2 for any character whose platform-default encoding takes more than one byte and 1
     * otherwise, so "a" plus one Hangul syllable gives 1 + 2 = 3 even though the syllable is 3
     * bytes in UTF-8. Null gives 0.
     */
    public static int getBytes(String str) // 한글포함 문자열길이 얻어오기
    {
        if (null == str) { return 0; }

        int bytecount = 0;

        for (int i = 0; i < str.length(); i++)
        {
            String ch = str.charAt(i) + "";
            if (1 != ch.getBytes().length) { bytecount++; }
            bytecount++;
        }

        return bytecount;
    }

    /**
     * Returns true only when voice is enabled, today's weekday is enabled, the current hour is
     * enabled, and either the ringer is normal or the vibration option is non-zero.
     */
    static public boolean isPlayable(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        GregorianCalendar cal_cur = new GregorianCalendar();

        if (! pref.getBoolean("voice_enable", true)) { return false; } // 음성꺼짐

        // Index 0 is Sunday because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday,
        // hence the minus one below.
        boolean[] chk = {
                pref.getBoolean("week1", true) , // 일요일
                pref.getBoolean("week2", true) ,
                pref.getBoolean("week3", true) ,
                pref.getBoolean("week4", true) ,
                pref.getBoolean("week5", true) ,
                pref.getBoolean("week6", true) ,
                pref.getBoolean("week7", true) ,
        };

        if (! chk[cal_cur.get(Calendar.DAY_OF_WEEK) - 1 ]) { return false; } // 해당요일제외

        // 24 switches in order am01 to am12, then pm01 to pm12; by default they are on from am08
        // through pm11 and off for the rest.
        boolean[] chk2 = {
                pref.getBoolean("am01", false) ,
                pref.getBoolean("am02", false) ,
                pref.getBoolean("am03", false) ,
                pref.getBoolean("am04", false) ,
                pref.getBoolean("am05", false) ,
                pref.getBoolean("am06", false) ,
                pref.getBoolean("am07", false) ,
                pref.getBoolean("am08", true) ,
                pref.getBoolean("am09", true) ,
                pref.getBoolean("am10", true) ,
                pref.getBoolean("am11", true) ,
                pref.getBoolean("am12", true) ,

                pref.getBoolean("pm01", true) , // 1pm
                pref.getBoolean("pm02", true) ,
                pref.getBoolean("pm03", true) ,
                pref.getBoolean("pm04", true) ,
                pref.getBoolean("pm05", true) ,
                pref.getBoolean("pm06", true) ,
                pref.getBoolean("pm07", true) ,
                pref.getBoolean("pm08", true) ,
                pref.getBoolean("pm09", true) ,
                pref.getBoolean("pm10", true) ,
                pref.getBoolean("pm11", true) ,
                pref.getBoolean("pm12", false) ,
        };

        // Index is hour minus one, so 13:xx reads index 12 (pm01), 12:xx reads am12 (noon), and
        // midnight, mapped to 24, reads index 23 (pm12).
        int nHour = cal_cur.get(Calendar.HOUR_OF_DAY);
        if (0 == nHour) { nHour = 24; }
        if (! chk2[nHour - 1]) { return false; }

        // Defaults to 1, which lets the alert play even when the ringer is silent or on vibrate.
        int vib_mute_option = pref.getInt("vib_mute_option", 1); // 진동설정값

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); // 무음인 경우

        // Only vib_mute_option 0 combined with a non-normal ringer mode blocks playback.
        if ((audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) || (0 != vib_mute_option))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    static public void noti (Context context, Intent intent, Bitmap bitmap, String CHANNEL_ID, String ContentTitle, String ContentText, int defaults_, int id)
    {
        // A zero defaults value means sound, vibration and lights all use the system defaults;
        // this value is applied only on the pre-O path.
        if (defaults_  ==  0) defaults_ = Notification.DEFAULT_ALL;

        // Display_Calendar yields the fixed-width "yyyy-MM-dd HH:mm:ss", so characters 11 to 15
        // are exactly "HH:mm".
        String currentDateTimeString = Display_Calendar(Calendar.getInstance(), true).substring(11, 16);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with a matching intent
        // replaces the extras of the pending intent created by an earlier call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_noti);
        remoteViews.setTextViewText(R.id.tv_contenttext, ContentText);
        remoteViews.setTextViewText(R.id.tv_contenttitle, ContentTitle);

        remoteViews.setTextViewText(R.id.tv_date, currentDateTimeString);

        // Without a caller bitmap, the app icon with rounded corners is used as the large image.
        if (bitmap==null) {
            Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            bitmap = BitmapTools.getRoundedCornerBitmap(bit);
        }
        remoteViews.setImageViewBitmap(R.id.noti_image, bitmap);

        // From Android O a notification needs a channel, so CHANNEL_ID is used only here, and this
        // branch uses neither the custom RemoteViews layout nor defaults_.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID).
                    setContentTitle(ContentTitle).
                    setContentText(ContentText).
                    setSmallIcon(R.drawable.icon).
                    setLargeIcon(bitmap).
                    setContentIntent(contentIntent).
                    setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(id, builder.build());
        }
        else
        {

            // Older releases show the custom layout via setContent, with maximum priority and a
            // ticker line.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.icon)
                        .setLargeIcon(bitmap)
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                        .setDefaults(defaults_)
                        .setTicker(ContentText)
                        .setContentTitle(ContentTitle)
                        .setContentText(ContentText)
                        .setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());



        }
    }

    static public void set_next_hour_alarm(Context context)
    {
        Intent intent = new Intent(context, Clock_Broadcast.class); // 브로드 캐스트 세팅
        intent.setAction("bnb.time.alert");

        // The fixed request code 9999 with FLAG_CANCEL_CURRENT makes each call replace the
        // previous pending broadcast, so at most one hourly alarm is outstanding.
        PendingIntent sender = PendingIntent.getBroadcast(context, 9999, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE ); //알람 설정
        GregorianCalendar cal_next_alarm = new GregorianCalendar();
        // Zeroing seconds and minutes before adding an hour lands on the next top of the hour, for
        // example 14:37:12 becomes 15:00:00.
        cal_next_alarm.set(Calendar.SECOND , 0);
        cal_next_alarm.set(Calendar.MINUTE , 0);
        cal_next_alarm.add(Calendar.HOUR_OF_DAY , 1); // 다음 시간에 다시 알람 세팅

        // API 23 and later use the call that still fires during Doze, API 19 to 22 need setExact
        // for exact timing, and older releases use set.
        if (Build.VERSION.SDK_INT >= 23) { am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal_next_alarm.getTimeInMillis(), sender); }
        else if (Build.VERSION.SDK_INT >= 19) { am.setExact(AlarmManager.RTC_WAKEUP, cal_next_alarm.getTimeInMillis(), sender); }
        else { am.set(AlarmManager.RTC_WAKEUP, cal_next_alarm.getTimeInMillis(), sender); }
    }

    static public void save_time_log (Context context, String comment)
    {
        GregorianCalendar mCal = new GregorianCalendar(); //Date 형식으로 현재 시간 얻어오기
        Date date = new Date();
        date.setTime(mCal.getTimeInMillis());
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String textTime = mFormat.format(date);

        SharedPreferences pref = context.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        // Entries are prepended as "comment:yyyy-MM-dd HH:mm:ss" plus a newline, so the newest
        // entry comes first.
        String text = pref.getString("time_log", "");

        // Once the log reaches 1,000,000 characters, new entries are dropped and the stored log
        // stops growing.
        if (text.length()<1000000)
        {
            SharedPreferences.Editor edit = pref.edit();

            edit.putString("time_log", comment + ":" + textTime + "\n" + text);
            edit.commit();
        }
    }

    public static String get_uuid (Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        // Null until a uuid has been stored under "uuid".
        return pref.getString("uuid", null);
    }

    public static final String encode(String plain) {
        if (plain == null) return null;
        // Base64.DEFAULT wraps lines and ends with a newline; the bytes use the
        // platform default charset.
        return new String(Base64.encode(plain.getBytes(), Base64.DEFAULT));
    }

    static public void setStreamVolume(Context context, AudioManager audioManager, int streamType, int index, int flags)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 23)
        {
            // The volume is changed only when Do Not Disturb is off, that is when the filter is
            // ALL or UNKNOWN; otherwise a toast is shown instead.
            int filter = notificationManager.getCurrentInterruptionFilter();

            if (filter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN || filter == NotificationManager.INTERRUPTION_FILTER_ALL)
            {
                audioManager.setStreamVolume( streamType, index, flags );
            }
            else
            {
                BB.Toast(context, context.getString(R.string.string173));
            }
        }
        else
        {
            audioManager.setStreamVolume( streamType, index, flags );
        }
    }

    public static final String decode(String encoded) {
        if (encoded == null) return null;
        // Reverses encode; like encode it converts between bytes and text with the platform
        // default charset.
        return new String(Base64.decode(encoded.getBytes(), Base64.DEFAULT));
    }

    // 마지막 글자의 받침 유무에 따라 szJong 또는 szNoJong을 붙인다
    static public final String getComleteWordByJongsung(String szWord, String szJong, String szNoJong) {
        // An empty szWord makes this index -1 and charAt throws.
        char lastchar = szWord.charAt(szWord.length() - 1);
        // Precomposed Hangul syllables run from U+AC00 to U+D7A3 and each block of 28 shares a
        // vowel, so a remainder of 0 means no final consonant: U+AC00 gets szNoJong and U+AC01
        // gets szJong. A last character outside this range leaves the word unchanged.
        if (lastchar >= 0xAC00 && lastchar <= 0xD7A3) {
            if ((lastchar - 0xAC00) % 28 <= 0) {
                szWord += szNoJong;
            } else {
                szWord += szJong;
            }
        }
        return szWord;
    }
    static public String app2db(String st){
        return app2db(st,false , false);}
    static public String app2db(String st,boolean isSameSpaceAllowed,boolean isSameKaigyouAllowed){
        // Looped because a single replace halves each run, for example four spaces become two, so
        // it repeats until no double space is left.
        if (!isSameSpaceAllowed) {
            while (st.indexOf("  ") != -1) st = st.replace("  ", " ");
        }
        if (!isSameKaigyouAllowed)
        {
            // \nが連続してあるとカラム同士を区切れない。よって区切っておく。
            while (st.indexOf("\n\n") != -1) st = st.replace("\n\n", "\n");
        }
        // Percent-encodes six characters that have special meaning in URLs; '%' itself is not
        // encoded.
        return st.replace("+", "%2B")
                .replace("#", "%23")
                .replace("&", "%26")
                .replace("/", "%2F")
                .replace("\\", "%5C")
                .replace("?", "%3F");
    }

    // DBからアプリヘ
    static public String[] db2app(Object st){
        // The cast throws ClassCastException for a non-String argument.
        if (null==st) {Pog.Log("db2app = null");return null;}

        return db2app((String)st);
    }
    static public String[] db2app(String st){
        if (null==st) {Pog.Log("db2app = null");return null;}

        while (st.indexOf("||") != -1) st = st.replace("||", "|"+empty+"|");

        if (APP_Information.isTest) { Pog.Log("db2app = " + st); }
        // String.split drops trailing empty strings, so a field after a final single pipe is lost,
        // for example "a|b|" yields two elements.
        String[] ret = st.split(key_split);

        // "!lp" becomes a newline, and each marker is removed so that empty fields come back as
        // empty strings.
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ret[i].replace("!lp", "\n");
            ret[i] = ret[i].replace(empty, "");
        }
        return ret;
    }

    //クライアントからサーバヘ
    static public String client_to_server(String st){return client_to_server(st,false,false);}
    /**
     * Applies the same space and newline collapsing and the same percent-encoding as app2db.
     */
    static public String client_to_server(String st,boolean isSameSpaceAllowed,boolean isSameKaigyouAllowed){
        if (!isSameSpaceAllowed) {
            while (st.indexOf("  ") != -1) st = st.replace("  ", " ");
        }
        if (!isSameKaigyouAllowed)
        {
            // \nが連続してあるとカラム同士を区切れない。よって区切っておく。
            while (st.indexOf("\n\n") != -1) st = st.replace("\n\n", "\n");
        }
        return st.replace("+", "%2B")
                .replace("#", "%23")
                .replace("&", "%26")
                .replace("/", "%2F")
                .replace("\\", "%5C")
                .replace("?", "%3F");
    }

    /**
     * Maps two-letter escape sequences back to the characters they stand for, including the pipe,
     * so a pipe escaped as "!lk" is restored only after splitting on real pipes.
     */
    static public String server_to_client(String st){
        return st
                .replace("!le","<")
                .replace("!lp","\n")
                .replace("!lr",">")
                .replace("!ln","&")
                .replace("!lk","|")
                .replace("!dk","+")
                .replace("!rk","'")
                .replace("!lx","\"");
    }

    static public String []split(Object st){
        return split((String)st);
    }
    static public String [] split(String st){
        // Replaces each non-overlapping "||" once with "|empty|", then splits and unescapes each
        // element with server_to_client.
        st = st.replace("||","|empty|");
        String [] arr = st.split(key_split);
        for (int i = 0; i <arr.length ; i++) {
            arr[i]=server_to_client(arr[i]);
        }
        return  arr;
    }

    public static Spanned fromHtml(String html) { // 줄바꿈을 <br>로 바꿔 HTML로 변환
        // Newlines are converted first because HTML parsing treats them as plain whitespace; N and
        // later need the explicit legacy mode flag.
        html = html.replace("\n", "<br>");
        Spanned result = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    static public String Display_Calendar(Calendar cal_cal){return Display_Calendar(cal_cal,true);}
    static public String Display_Calendar(Calendar cal_cal,boolean is24hor)
    {

        String setting;

        String date_txt = "";

        if (is24hor)	// 24시간 단위
        {
            // Calendar.MONTH is zero-based, hence the +1; output is zero-padded to a fixed width.
            setting = String.format("%04d-%02d-%02d",
                    cal_cal.get(Calendar.YEAR),
                    cal_cal.get(Calendar.MONTH) + 1,
                    cal_cal.get(Calendar.DATE));

            date_txt += setting;
            date_txt += " ";

            setting = String.format("%02d:%02d:%02d",
                    cal_cal.get(Calendar.HOUR_OF_DAY),
                    cal_cal.get(Calendar.MINUTE),
                    cal_cal.get(Calendar.SECOND));

            date_txt += setting;
        }
        else	// 12시간 단위
        {
            setting = String.format("%04d-%02d-%02d",
                    cal_cal.get(Calendar.YEAR),
                    cal_cal.get(Calendar.MONTH) + 1,
                    cal_cal.get(Calendar.DATE));

            date_txt += setting;
            date_txt += " ";

            // HOUR runs from 0 to 11 and no AM/PM marker is added, so 13:05 and 01:05 both print
            // as "01:05".
            setting = String.format("%02d:%02d:%02d",
                    cal_cal.get(Calendar.HOUR),
                    cal_cal.get(Calendar.MINUTE),
                    cal_cal.get(Calendar.SECOND));

            date_txt += setting;
        }

        return date_txt;
    }

    static public void Dialog(Context context, String text,String positive, DialogInterface.OnClickListener  listener_yes )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(text);
        builder.setIcon(R.drawable.icon );
        builder.setPositiveButton(positive, listener_yes );
        builder.show();
    }
    /**
     * The same listener handles both buttons; it tells them apart by the which argument, which is
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    static public void Dialog(Context context, String text,String positive,String nagative, DialogInterface.OnClickListener listener_yes )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(text);
        builder.setIcon(R.drawable.icon );
        builder.setPositiveButton(positive, listener_yes );
        builder.setNegativeButton(nagative, listener_yes );
        builder.show();
    }

    static public boolean isEmpty(String st)
    {
        if (null==st) return true;
        if (st.length()<=0) return true;
        if (empty.equals(st)) return true;
        return false;
    }

    /**
     * Returns exactly the opposite of isEmpty for every input, including null, "" and the empty
     * marker.
     */
    static public boolean isSet(String st)
    {
        if (null==st) return false;
        if (st.length()<=0) return false;
        if (!empty.equals(st)) return true;
        return false;
    }

    static public String mod(int no)
    {
        // Pads one digit to two, so 9 gives "09" and 12 gives "12".
        if (no<10) return "0"+no;
        else return no+"";
    }

    static public Calendar copy_Calendar(Calendar cal_from)
    {
        // set leaves MILLISECOND unchanged, so the copy keeps the milliseconds of the moment
        // getInstance was called rather than those of cal_from.
        Calendar tmpcal = Calendar.getInstance();

        tmpcal.set(cal_from.get(Calendar.YEAR),
                cal_from.get(Calendar.MONTH),
                cal_from.get(Calendar.DATE),
                cal_from.get(Calendar.HOUR_OF_DAY),
                cal_from.get(Calendar.MINUTE),
                cal_from.get(Calendar.SECOND));

        return tmpcal;
    }

    static public boolean is_book(Calendar tmp, Calendar cal_book)
    {
        // Working on copies keeps the add calls below from moving the caller's calendars.
        tmp = BB.copy_Calendar(tmp);
        cal_book = BB.copy_Calendar(cal_book);

        // Treats both times as the start of a 59-minute window and returns true when they overlap.
        // With a booking at 10:00, a start of 10:30 is inside the booking window, and a start of
        // 9:30 ends at 10:29, which is also inside. A start of 8:00 ends at 8:59, so it returns
        // false.
        long check1 = tmp.getTimeInMillis();
        long check2 = cal_book.getTimeInMillis();

        cal_book.add(Calendar.MINUTE , 59);
        long check3 = cal_book.getTimeInMillis();

        // ちょうどとういう場合
        if (check1 >= check2 && check1 <= check3)
        {
            return true;
        }

        tmp.add(Calendar.MINUTE , 59);
        long check4 = tmp.getTimeInMillis();

        // 時間の途中という場合
        if (check4 < check2 || check4 > check3)
        {
            // false
        }
        else
        {
            return true;
        }

        return false;
    }

    // 新しいメッセージの取得件数
    static public int get_badge_count(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        return pref.getInt("new_chat_cnt", 0);
    }

    // 新しいメッセージ件数増加
    static public int NewChatCnt_PrefOrBadge_Update(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        // Increments the stored count, then stores it and updates the badge through the
        // two-argument overload.
        int cnt = pref.getInt("new_chat_cnt", 0) + 1;
        NewChatCnt_PrefOrBadge_Update(context, cnt);
        return cnt;
    }

    // 새 메세지 갯수 change
    static public int NewChatCnt_PrefOrBadge_Update(Context context, int cnt)
    {
        SharedPreferences pref = context.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("new_chat_cnt", cnt);
        edit.commit();

        updateIconBadgeCount(context, cnt);

        return cnt;
    }

    // 新しいメッセージ件数をランチャーのアイコンに表現
    private static void updateIconBadgeCount(Context context, int cnt) {
        // Broadcasts the badge count with the package and launcher activity names to launchers
        // that listen for this action; launchers that don't listen ignore it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        intent.putExtra("badge_count", cnt);
        context.sendBroadcast(intent);
    }


    private static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setPackage(context.getPackageName());

        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
        // Uses the first launcher activity of this package, or "" if none resolves.
        if (resolveInfo != null  &&  resolveInfo.size() > 0) {
            return resolveInfo.get(0).activityInfo.name;
        }
        return "";
    }

    static public  void Toast(Context context, String text)
    {
        Toast(context, text, 0);
    }

    static public  void Toast(Context context, String text, int short_long)
    {
        int lim;
        // 0 selects a short toast; any other value selects a long one.
        if (short_long == 0) {
            lim = android.widget.Toast.LENGTH_SHORT;
        } else {
            lim = android.widget.Toast.LENGTH_LONG;
        }
        android.widget.Toast.makeText(context, text, lim).show();
    }

    static public void  cancelNotification(Context mContext, int notificationId) {
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notificationId);
    }

    // 現在のTOPになってるアクティビティーをget
    static public String get_topActivity(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        return pref.getString("activity", "");
    }

    // アプリが動作中かをチェック
    static public boolean isPackageRun(Context context)
    {
        String activity = get_topActivity(context);

        // True when the stored "activity" value contains "onResume"; it depends on whatever last
        // wrote that preference.
        if (activity.contains("onResume")) return true;

        return false;
    }

    // スッリンONかどうかチェック
    static public boolean isScreenOn(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // isInteractive replaces the deprecated isScreenOn from API 20 onward.
        if (Build.VERSION.SDK_INT >= 20)
        {
            return powerManager.isInteractive();
        }

        return powerManager.isScreenOn();
    }


    // スッリンOFFかどうかチェック
    static public boolean isScreenOff(Context context)
    {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Always the negation of isScreenOn for the same power state.
        if (Build.VERSION.SDK_INT >= 20)
        {
            return !powerManager.isInteractive();
        }

        return !powerManager.isScreenOn();
    }
}
