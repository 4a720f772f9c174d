/*
 * Lets the user assign one of many bundled voice clip sets to each of 24 hourly slots, preview the
 * clips, buy more sets with points and choose which voice mode is active. onCreate builds the
 * fixed catalogue in datas, then get_items asks the server for purchases and rank order. Its reply
 * fills purchased_datas and order_rank_datas and calls draw_list, which reads the 24 per-slot
 * choices from the "bnb" preferences into advanced_rank_datas, the list the adapter shows.
 * Playback uses one MediaPlayer held in alram_sound: sound_index picks the row, sound_track picks
 * the clip, and the completion listener chains clips during play-all. Purchases post to the
 * server, store the returned point balance and run get_items again, while the chosen mode reaches
 * preferences only when Back is pressed.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bnb.Time_alerts.R;

import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import common.BB;
import common.Dialog_Custom;
import common.Dialog_vertical_btns;
import common.Loading_Dialog;
import common.Pog;
import common.Serial;
import common.WW;

import java.io.FileDescriptor;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Screen for per-hour voice selection. All state lives in fields shared by the handlers, the
 * adapter and the MediaPlayer callback, which all run on the main thread.
 */
public class Advanced_Sound_Select extends Activity {

    /**
     * Shown before each server request and closed first thing in every reply handler, whatever the
     * result.
     */
    Loading_Dialog loading_dialog = new Loading_Dialog(this);
    /**
     * Full catalogue, indexed by each entry's own number. Built once in onCreate, and its rank and
     * buy fields are changed in place by get_items.
     */
    LinkedList<Sound_Datas> datas;
    Custom_adapter<Sound_Datas> adapter;
    String serial;
    /**
     * Catalogue entries in server rank order, with entry 0 first and negative-rank entries
     * inserted from position 6. btn_all_buy scans this list to find what is not yet bought.
     */
    LinkedList<Sound_Datas> order_rank_datas = new LinkedList<Sound_Datas>();
    /**
     * Backing list of the adapter, one entry per hour slot. draw_list clears and refills this same
     * object, because the adapter keeps a reference to it and would not see a newly assigned list.
     */
    LinkedList<Sound_Datas> advanced_rank_datas = new LinkedList<Sound_Datas>();
    /**
     * Entry 0 plus every entry the server reports as bought. random_set draws from this list.
     */
    LinkedList<Sound_Datas> purchased_datas = new LinkedList<Sound_Datas>();
    /**
     * Not assigned anywhere in this class; the dialogs below use local variables.
     */
    Dialog dialog = null;

    /**
     * Set in onResume, so it is null before the first resume.
     */
    AudioManager am;
    /**
     * Notification volume captured in onResume before the preview volume is applied; onPause puts
     * it back.
     */
    int currVol;
    /**
     * Catalogue number of the selected single voice, or 999 for the advanced per-hour mode. Rows
     * compare it with item.idx to set their radio button.
     */
    int voice_version;

    /**
     * One catalogue number per hour slot, loaded by draw_list from keys advenced_voice_version1 to
     * advenced_voice_version24. Index i is slot i, matching adapter position i.
     */
    int[] advenced_voice_version = new int[24];
    /**
     * The tooltip view currently on screen, or null. A new tooltip is shown only while this is
     * null.
     */
    View tootip = null;
    /**
     * Shows tooltips from delayed messages: what 1 points at the on/off image, what 2 at the play
     * button, and what 0 removes the one shown. Every tooltip shown schedules its own removal five
     * seconds later, and the null check keeps at most one on screen.
     */
    Handler tooltip_timer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ToolTipsManager mToolTipsManager = new ToolTipsManager();
            RelativeLayout mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
            // The label depends on whether the advanced switch is currently on.
            if (msg.what == 1 && tootip == null) {
                String str;
                if (advanced_enable) {
                    str = getString(R.string.str224);
                } else {
                    str = getString(R.string.str225);
                }
                ImageView btn_onoff = (ImageView) findViewById(R.id.img_onoff);
                ToolTip.Builder builder = new ToolTip.Builder(Advanced_Sound_Select.this, btn_onoff, mRootLayout, str, 1);
                builder.setAlign(2);
                builder.setGravity(0);
                tootip = mToolTipsManager.show(builder.build());

                // Removal is queued only when a tooltip was actually created, so each what 0
                // message matches one shown tooltip.
                tooltip_timer.sendEmptyMessageDelayed(0, 5000);
            } else if (msg.what == 2 && tootip == null) {
                String str = getString(R.string.str131) + "...";
                ToolTip.Builder builder = new ToolTip.Builder(Advanced_Sound_Select.this, img_play, mRootLayout, str, 0);
                builder.setAlign(2);
                builder.setGravity(0);
                tootip = mToolTipsManager.show(builder.build());
                tooltip_timer.sendEmptyMessageDelayed(0, 5000);
            } else if (msg.what == 0) {
                mToolTipsManager.findAndDismiss(tootip);
                tootip.setVisibility(View.GONE);
                tootip.invalidate();
                tootip = null;
            }
            return true;
        }
    });

    /**
     * Point balance cached from the "point" preference. It is updated by draw_point and by
     * purchase replies, and checked before a bulk purchase.
     */
    int have_point = 0;
    /**
     * Lets onResume skip draw_list on the first resume, because onCreate's get_items draws the
     * list when the server answers.
     */
    boolean is_first_resume = true;
    /**
     * Size of purchased_datas, counting the free entry 0. Used as the bound for random picks.
     */
    int purchased_cnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, otherwise Android throws.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.advanced_sound_select);

        // Without a serial, no server call can be made, so the user is sent to Login and the rest
        // of setup is skipped.
        serial = Serial.get_Serial(getApplicationContext());
        if (serial == null) {
            startActivity(new Intent(Advanced_Sound_Select.this, Login.class));
            finish();
            return;
        }
        img_play = (ImageView) findViewById(R.id.img_play);
        advanced_check = (RadioButton) findViewById(R.id.advanced_check);

        // Each entry's first argument equals its position in datas (0 to 72). get_items, draw_list
        // and random_set look entries up with datas.get(number), so new entries must be appended
        // with the next number in order.
        datas = new LinkedList<Sound_Datas>();
        // Entry 0 is the only one built with its sixth argument true. get_items always puts it
        // first in purchased_datas and order_rank_datas, so it is always available to random_set
        // and is never counted in a bulk purchase unless it is marked unbought.
        datas.add(new Sound_Datas(0, 0, "기본알림음(무료)", "한시, 두시, 세시", false, true, R.raw.type0_1, R.raw.type0_2, R.raw.type0_3, R.raw.type0_4, R.raw.type0_5, R.raw.type0_6, R.raw.type0_7, R.raw.type0_8, R.raw.type0_9, R.raw.type0_10, R.raw.type0_11, R.raw.type0_12));

        datas.add(new Sound_Datas(1, 20, "(여)귀여운 아이 Ver.1", "하안시~, 두우시~", false, false, R.raw.type1_1, R.raw.type1_2, R.raw.type1_3, R.raw.type1_4, R.raw.type1_5, R.raw.type1_6, R.raw.type1_7, R.raw.type1_8, R.raw.type1_9, R.raw.type1_10, R.raw.type1_11, R.raw.type1_12));
        datas.add(new Sound_Datas(2, 21, "(여)귀여운 아이 Ver.2", "한시야~, 두시야~, 세시야~", false, false, R.raw.type2_1, R.raw.type2_2, R.raw.type2_3, R.raw.type2_4, R.raw.type2_5, R.raw.type2_6, R.raw.type2_7, R.raw.type2_8, R.raw.type2_9, R.raw.type2_10, R.raw.type2_11, R.raw.type2_12));
        datas.add(new Sound_Datas(3, 22, "(여)귀여운 아이 Ver.3", "한시에요~, 두시에요~", false, false, R.raw.type3_1, R.raw.type3_2, R.raw.type3_3, R.raw.type3_4, R.raw.type3_5, R.raw.type3_6, R.raw.type3_7, R.raw.type3_8, R.raw.type3_9, R.raw.type3_10, R.raw.type3_11, R.raw.type3_12));
        datas.add(new Sound_Datas(4, 23, "(여)귀여운 아이 Ver.4", "한시입니다, 두시입니다", false, false, R.raw.type4_1, R.raw.type4_2, R.raw.type4_3, R.raw.type4_4, R.raw.type4_5, R.raw.type4_6, R.raw.type4_7, R.raw.type4_8, R.raw.type4_9, R.raw.type4_10, R.raw.type4_11, R.raw.type4_12));
        // Single-clip entries repeat one resource twelve times, so the same clip plays whichever
        // hour index play() picks.
        datas.add(new Sound_Datas(5, 24, "(여)귀여운 아이(사랑해)", "사랑해", false, false, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5));
        datas.add(new Sound_Datas(6, 25, "(여)귀여운 아이(아빠 빨리오세요)", "아빠 빨리오세요", false, false, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6));
        datas.add(new Sound_Datas(7, 26, "(여)귀여운 아이(아빠 사랑해)", "아빠 사랑해", false, false, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7));
        datas.add(new Sound_Datas(8, 27, "(여)귀여운 아이(아빠 파이팅)", "아빠 파이팅", false, false, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8));
        datas.add(new Sound_Datas(9, 28, "(여)귀여운 아이(엄마 빨리오세요)", "엄마 빨리오세요", false, false, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9));
        datas.add(new Sound_Datas(10, 29, "(여)귀여운 아이(엄마 사랑해)", "엄마 사랑해", false, false, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10));
        datas.add(new Sound_Datas(11, 30, "(여)귀여운 아이(엄마 파이팅)", "엄마 파이팅", false, false, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11));
        datas.add(new Sound_Datas(12, 31, "(여)귀여운 아이(힘내)", "힘내", false, false, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12));

        datas.add(new Sound_Datas(13, 32, "(여)밝은 여자 Ver.1", "한시, 두시, 세시", false, false, R.raw.type13_1, R.raw.type13_2, R.raw.type13_3, R.raw.type13_4, R.raw.type13_5, R.raw.type13_6, R.raw.type13_7, R.raw.type13_8, R.raw.type13_9, R.raw.type13_10, R.raw.type13_11, R.raw.type13_12));
        datas.add(new Sound_Datas(14, 33, "(여)밝은 여자 Ver.2", "한시야~, 두시야~", false, false, R.raw.type14_1, R.raw.type14_2, R.raw.type14_3, R.raw.type14_4, R.raw.type14_5, R.raw.type14_6, R.raw.type14_7, R.raw.type14_8, R.raw.type14_9, R.raw.type14_10, R.raw.type14_11, R.raw.type14_12));
        datas.add(new Sound_Datas(15, 34, "(여)밝은 여자 Ver.3", "한시~, 두시~", false, false, R.raw.type15_1, R.raw.type15_2, R.raw.type15_3, R.raw.type15_4, R.raw.type15_5, R.raw.type15_6, R.raw.type15_7, R.raw.type15_8, R.raw.type15_9, R.raw.type15_10, R.raw.type15_11, R.raw.type15_12));
        datas.add(new Sound_Datas(16, 35, "(여)밝은 여자 Ver.4", "한시에요, 두시에요", false, false, R.raw.type16_1, R.raw.type16_2, R.raw.type16_3, R.raw.type16_4, R.raw.type16_5, R.raw.type16_6, R.raw.type16_7, R.raw.type16_8, R.raw.type16_9, R.raw.type16_10, R.raw.type16_11, R.raw.type16_12));
        datas.add(new Sound_Datas(17, 36, "(여)밝은 여자 Ver.5", "한시입니다, 두시입니다", false, false, R.raw.type17_1, R.raw.type17_2, R.raw.type17_3, R.raw.type17_4, R.raw.type17_5, R.raw.type17_6, R.raw.type17_7, R.raw.type17_8, R.raw.type17_9, R.raw.type17_10, R.raw.type17_11, R.raw.type17_12));

        datas.add(new Sound_Datas(18, 37, "(여)밝은 여자(사랑해)", "사랑해", false, false, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18));
        datas.add(new Sound_Datas(19, 38, "(여)밝은 여자(아빠 빨리오세요)", "아빠 빨리오세요", false, false, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19));
        datas.add(new Sound_Datas(20, 39, "(여)밝은 여자(아빠 사랑해)", "아빠 사랑해", false, false, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20));
        datas.add(new Sound_Datas(21, 40, "(여)밝은 여자(아빠 파이팅)", "아빠 파이팅", false, false, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21));
        datas.add(new Sound_Datas(22, 41, "(여)밝은 여자(엄마 빨리오세요)", "엄마 빨리오세요", false, false, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22));
        datas.add(new Sound_Datas(23, 42, "(여)밝은 여자(엄마 사랑해)", "엄마 사랑해", false, false, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23));
        datas.add(new Sound_Datas(24, 43, "(여)밝은 여자(엄마 파이팅)", "엄마 파이팅", false, false, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24));
        datas.add(new Sound_Datas(25, 44, "(여)밝은 여자(힘내)", "힘내", false, false, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25));

        // The second argument is the starting rank. get_items replaces any positive rank with the
        // entry's position in the server's rank list.
        datas.add(new Sound_Datas(26, 2, "(여)아나운서 목소리", "한시입니다, 두시입니다", false, false, R.raw.type26_1, R.raw.type26_2, R.raw.type26_3, R.raw.type26_4, R.raw.type26_5, R.raw.type26_6, R.raw.type26_7, R.raw.type26_8, R.raw.type26_9, R.raw.type26_10, R.raw.type26_11, R.raw.type26_12));

        datas.add(new Sound_Datas(27, 5, "(여)말괄량이", "한시 그게 뭐에요? 맛있는거에요?", false, false, R.raw.type27_1, R.raw.type27_2, R.raw.type27_3, R.raw.type27_4, R.raw.type27_5, R.raw.type27_6, R.raw.type27_7, R.raw.type27_8, R.raw.type27_9, R.raw.type27_10, R.raw.type27_11, R.raw.type27_12));
        datas.add(new Sound_Datas(28, 6, "(여)19금 섹시", "아~♥ 잠깐 한시라뇨... 아안돼~♥", false, false, R.raw.type28_1, R.raw.type28_2, R.raw.type28_3, R.raw.type28_4, R.raw.type28_5, R.raw.type28_6, R.raw.type28_7, R.raw.type28_8, R.raw.type28_9, R.raw.type28_10, R.raw.type28_11, R.raw.type28_12));
        datas.add(new Sound_Datas(29, 7, "(여)깨물어주고 싶은 아기", "한시에요~ 내말 들려요오?", false, false, R.raw.type29_1, R.raw.type29_2, R.raw.type29_3, R.raw.type29_4, R.raw.type29_5, R.raw.type29_6, R.raw.type29_7, R.raw.type29_8, R.raw.type29_9, R.raw.type29_10, R.raw.type29_11, R.raw.type29_12));
        datas.add(new Sound_Datas(30, 8, "(여)와우~", "와우~ 한시에요~", false, false, R.raw.type30_1, R.raw.type30_2, R.raw.type30_3, R.raw.type30_4, R.raw.type30_5, R.raw.type30_6, R.raw.type30_7, R.raw.type30_8, R.raw.type30_9, R.raw.type30_10, R.raw.type30_11, R.raw.type30_12));

        datas.add(new Sound_Datas(31, 9, "(여)애교쟁이", "꺄악~ 벌써 한시야~", false, false, R.raw.type31_1, R.raw.type31_2, R.raw.type31_3, R.raw.type31_4, R.raw.type31_5, R.raw.type31_6, R.raw.type31_7, R.raw.type31_8, R.raw.type31_9, R.raw.type31_10, R.raw.type31_11, R.raw.type31_12));
        datas.add(new Sound_Datas(32, 3, "(여)옥희", "아져씨~ 벌써 한시된거 아시남?", false, false, R.raw.type32_1, R.raw.type32_2, R.raw.type32_3, R.raw.type32_4, R.raw.type32_5, R.raw.type32_6, R.raw.type32_7, R.raw.type32_8, R.raw.type32_9, R.raw.type32_10, R.raw.type32_11, R.raw.type32_12));
        datas.add(new Sound_Datas(33, 10, "(여)랑게랑게", "한시 랑게랑게", false, false, R.raw.type33_1, R.raw.type33_2, R.raw.type33_3, R.raw.type33_4, R.raw.type33_5, R.raw.type33_6, R.raw.type33_7, R.raw.type33_8, R.raw.type33_9, R.raw.type33_10, R.raw.type33_11, R.raw.type33_12));
        datas.add(new Sound_Datas(34, 4, "(여)뽀뽀~", "한시~ 뽀뽀~", false, false, R.raw.type34_1, R.raw.type34_2, R.raw.type34_3, R.raw.type34_4, R.raw.type34_5, R.raw.type34_6, R.raw.type34_7, R.raw.type34_8, R.raw.type34_9, R.raw.type34_10, R.raw.type34_11, R.raw.type34_12));
        datas.add(new Sound_Datas(35, 11, "(여)감미로운..", "한시에요~", false, false, R.raw.type35_1, R.raw.type35_2, R.raw.type35_3, R.raw.type35_4, R.raw.type35_5, R.raw.type35_6, R.raw.type35_7, R.raw.type35_8, R.raw.type35_9, R.raw.type35_10, R.raw.type35_11, R.raw.type35_12));

        datas.add(new Sound_Datas(36, 12, "(남)X파일 멀더요원", "스컬리! 스컬리! 지금 몇신지 알아냈어요. 이제 한시에요 스컬리", false, false, R.raw.type36_1, R.raw.type36_2, R.raw.type36_3, R.raw.type36_4, R.raw.type36_5, R.raw.type36_6, R.raw.type36_7, R.raw.type36_8, R.raw.type36_9, R.raw.type36_10, R.raw.type36_11, R.raw.type36_12));
        datas.add(new Sound_Datas(37, 13, "(남)전하~", "한시입니다. 전하~", false, false, R.raw.type37_1, R.raw.type37_2, R.raw.type37_3, R.raw.type37_4, R.raw.type37_5, R.raw.type37_6, R.raw.type37_7, R.raw.type37_8, R.raw.type37_9, R.raw.type37_10, R.raw.type37_11, R.raw.type37_12));
        datas.add(new Sound_Datas(38, 1, "(남)홈쇼핑", "아니 주부님들 시간을 모르시겠다구요? 한시 정각을 지나고 있습니다.", false, false, R.raw.type38_1, R.raw.type38_2, R.raw.type38_3, R.raw.type38_4, R.raw.type38_5, R.raw.type38_6, R.raw.type38_7, R.raw.type38_8, R.raw.type38_9, R.raw.type38_10, R.raw.type38_11, R.raw.type38_12));
        datas.add(new Sound_Datas(39, 14, "(여)귀염둥이", "주인님 한시에요~", false, false, R.raw.type39_1, R.raw.type39_2, R.raw.type39_3, R.raw.type39_4, R.raw.type39_5, R.raw.type39_6, R.raw.type39_7, R.raw.type39_8, R.raw.type39_9, R.raw.type39_10, R.raw.type39_11, R.raw.type39_12));
        datas.add(new Sound_Datas(40, 15, "(남)본인은~", "본인은~ 한시야~", false, false, R.raw.type40_1, R.raw.type40_2, R.raw.type40_3, R.raw.type40_4, R.raw.type40_5, R.raw.type40_6, R.raw.type40_7, R.raw.type40_8, R.raw.type40_9, R.raw.type40_10, R.raw.type40_11, R.raw.type40_12));
        datas.add(new Sound_Datas(41, 16, "(남)다정다감", "한시에요~, 두시", false, false, R.raw.type41_1, R.raw.type41_2, R.raw.type41_3, R.raw.type41_4, R.raw.type41_5, R.raw.type41_6, R.raw.type41_7, R.raw.type41_8, R.raw.type41_9, R.raw.type41_10, R.raw.type41_11, R.raw.type41_12));
        datas.add(new Sound_Datas(42, 17, "(남)봉골레 파스타 하나", "한시, 두시, 아 벌써 세시야?", false, false, R.raw.type42_1, R.raw.type42_2, R.raw.type42_3, R.raw.type42_4, R.raw.type42_5, R.raw.type42_6, R.raw.type42_7, R.raw.type42_8, R.raw.type42_9, R.raw.type42_10, R.raw.type42_11, R.raw.type42_12));
        datas.add(new Sound_Datas(43, 18, "(남)진지남", "한시입니다, 이젠 두시~", false, false, R.raw.type43_1, R.raw.type43_2, R.raw.type43_3, R.raw.type43_4, R.raw.type43_5, R.raw.type43_6, R.raw.type43_7, R.raw.type43_8, R.raw.type43_9, R.raw.type43_10, R.raw.type43_11, R.raw.type43_12));
        datas.add(new Sound_Datas(44, 19, "(남)터프남", "슬슬 한시겠군!, 이젠 두시!", false, false, R.raw.type44_1, R.raw.type44_2, R.raw.type44_3, R.raw.type44_4, R.raw.type44_5, R.raw.type44_6, R.raw.type44_7, R.raw.type44_8, R.raw.type44_9, R.raw.type44_10, R.raw.type44_11, R.raw.type44_12));
        datas.add(new Sound_Datas(45, 45, "(남)할아버지", "아이구~ 한시라네, 벌써 두시구먼", false, false, R.raw.type45_1, R.raw.type45_2, R.raw.type45_3, R.raw.type45_4, R.raw.type45_5, R.raw.type45_6, R.raw.type45_7, R.raw.type45_8, R.raw.type45_9, R.raw.type45_10, R.raw.type45_11, R.raw.type45_12));
        datas.add(new Sound_Datas(46, 46, "(남)그것이 알고싶다", "그런데 말입니다. 벌써 한시가 되었습니다.", false, false, R.raw.type46_1, R.raw.type46_2, R.raw.type46_3, R.raw.type46_4, R.raw.type46_5, R.raw.type46_6, R.raw.type46_7, R.raw.type46_8, R.raw.type46_9, R.raw.type46_10, R.raw.type46_11, R.raw.type46_12));
        datas.add(new Sound_Datas(47, 47, "(남)왕", "과인이 지금 한시라 말하지 않았소!", false, false, R.raw.type47_1, R.raw.type47_2, R.raw.type47_3, R.raw.type47_4, R.raw.type47_5, R.raw.type47_6, R.raw.type47_7, R.raw.type47_8, R.raw.type47_9, R.raw.type47_10, R.raw.type47_11, R.raw.type47_12));
        datas.add(new Sound_Datas(48, 48, "(남)롤 문도박사", "문도 한시에는 졸린다!", false, false, R.raw.type48_1, R.raw.type48_2, R.raw.type48_3, R.raw.type48_4, R.raw.type48_5, R.raw.type48_6, R.raw.type48_7, R.raw.type48_8, R.raw.type48_9, R.raw.type48_10, R.raw.type48_11, R.raw.type48_12));
        datas.add(new Sound_Datas(49, 49, "(남)도올 김용옥", "자~ 잘 보란 말이야~ 지금이 한시라~ 이거야", false, false, R.raw.type49_1, R.raw.type49_2, R.raw.type49_3, R.raw.type49_4, R.raw.type49_5, R.raw.type49_6, R.raw.type49_7, R.raw.type49_8, R.raw.type49_9, R.raw.type49_10, R.raw.type49_11, R.raw.type49_12));
        datas.add(new Sound_Datas(50, 50, "(남)외국인 노동자 블랑카", "한시에요 사장님 때리지 마세요", false, false, R.raw.type50_1, R.raw.type50_2, R.raw.type50_3, R.raw.type50_4, R.raw.type50_5, R.raw.type50_6, R.raw.type50_7, R.raw.type50_8, R.raw.type50_9, R.raw.type50_10, R.raw.type50_11, R.raw.type50_12));
        datas.add(new Sound_Datas(51, 51, "(남)자기야", "자기야 지금 한시야", false, false, R.raw.type51_1, R.raw.type51_2, R.raw.type51_3, R.raw.type51_4, R.raw.type51_5, R.raw.type51_6, R.raw.type51_7, R.raw.type51_8, R.raw.type51_9, R.raw.type51_10, R.raw.type51_11, R.raw.type51_12));
        datas.add(new Sound_Datas(52, 52, "(남)이등병", "헤헤헤~ 한시에요 병장님~", false, false, R.raw.type52_1, R.raw.type52_2, R.raw.type52_3, R.raw.type52_4, R.raw.type52_5, R.raw.type52_6, R.raw.type52_7, R.raw.type52_8, R.raw.type52_9, R.raw.type52_10, R.raw.type52_11, R.raw.type52_12));
        datas.add(new Sound_Datas(53, 53, "(남)할아버지", "이놈아~ 지금이 한시여~", false, false, R.raw.type53_1, R.raw.type53_2, R.raw.type53_3, R.raw.type53_4, R.raw.type53_5, R.raw.type53_6, R.raw.type53_7, R.raw.type53_8, R.raw.type53_9, R.raw.type53_10, R.raw.type53_11, R.raw.type53_12));
        datas.add(new Sound_Datas(54, 54, "(남)오빠남", "오빠~ 한시에 나랑 놀아줄꺼지?", false, false, R.raw.type54_1, R.raw.type54_2, R.raw.type54_3, R.raw.type54_4, R.raw.type54_5, R.raw.type54_6, R.raw.type54_7, R.raw.type54_8, R.raw.type54_9, R.raw.type54_10, R.raw.type54_11, R.raw.type54_12));
        datas.add(new Sound_Datas(55, 55, "(여)일본어1(日本語)", "一時になりました", false, false, R.raw.type55_1, R.raw.type55_2, R.raw.type55_3, R.raw.type55_4, R.raw.type55_5, R.raw.type55_6, R.raw.type55_7, R.raw.type55_8, R.raw.type55_9, R.raw.type55_10, R.raw.type55_11, R.raw.type55_12));
        datas.add(new Sound_Datas(56, 56, "(여)일본어2(日本語)", "お知らせします 一時です", false, false, R.raw.type56_1, R.raw.type56_2, R.raw.type56_3, R.raw.type56_4, R.raw.type56_5, R.raw.type56_6, R.raw.type56_7, R.raw.type56_8, R.raw.type56_9, R.raw.type56_10, R.raw.type56_11, R.raw.type56_12));
        datas.add(new Sound_Datas(57, 57, "(남)비트박스", "(비트박스) 한시입니다!", false, false, R.raw.type57_1, R.raw.type57_2, R.raw.type57_3, R.raw.type57_4, R.raw.type57_5, R.raw.type57_6, R.raw.type57_7, R.raw.type57_8, R.raw.type57_9, R.raw.type57_10, R.raw.type57_11, R.raw.type57_12));

        // From here on, entries have a negative rank and a true fifth argument. get_items never
        // overwrites a negative rank and instead inserts these entries into order_rank_datas by
        // rank, -1 first.
        datas.add(new Sound_Datas(58, -4, "(남)동굴남", "한시야", true, false, R.raw.type58_1, R.raw.type58_2, R.raw.type58_3, R.raw.type58_4, R.raw.type58_5, R.raw.type58_6, R.raw.type58_7, R.raw.type58_8, R.raw.type58_9, R.raw.type58_10, R.raw.type58_11, R.raw.type58_12));
        datas.add(new Sound_Datas(59, -5, "(남)한시인줄 아뢰오", "한시인줄 아뢰오~", true, false, R.raw.type59_1, R.raw.type59_2, R.raw.type59_3, R.raw.type59_4, R.raw.type59_5, R.raw.type59_6, R.raw.type59_7, R.raw.type59_8, R.raw.type59_9, R.raw.type59_10, R.raw.type59_11, R.raw.type59_12));

        datas.add(new Sound_Datas(60, -15, "(여)일본어3(日本語)", "一時ですよ", true, false, R.raw.type60_1, R.raw.type60_2, R.raw.type60_3, R.raw.type60_4, R.raw.type60_5, R.raw.type60_6, R.raw.type60_7, R.raw.type60_8, R.raw.type60_9, R.raw.type60_10, R.raw.type60_11, R.raw.type60_12));
        datas.add(new Sound_Datas(61, -14, "(여)일본 아이(日本語)", "一時", true, false, R.raw.type61_1, R.raw.type61_2, R.raw.type61_3, R.raw.type61_4, R.raw.type61_5, R.raw.type61_6, R.raw.type61_7, R.raw.type61_8, R.raw.type61_9, R.raw.type61_10, R.raw.type61_11, R.raw.type61_12));
        datas.add(new Sound_Datas(62, -7, "(여)한시 이옵니다", "한시 이옵니다", true, false, R.raw.type62_1, R.raw.type62_2, R.raw.type62_3, R.raw.type62_4, R.raw.type62_5, R.raw.type62_6, R.raw.type62_7, R.raw.type62_8, R.raw.type62_9, R.raw.type62_10, R.raw.type62_11, R.raw.type62_12));
        datas.add(new Sound_Datas(63, -8, "(여)웃음꽃 충만", "한시다아~", true, false, R.raw.type63_1, R.raw.type63_2, R.raw.type63_3, R.raw.type63_4, R.raw.type63_5, R.raw.type63_6, R.raw.type63_7, R.raw.type63_8, R.raw.type63_9, R.raw.type63_10, R.raw.type63_11, R.raw.type63_12));
        datas.add(new Sound_Datas(64, -1, "(여)수줍음 넘치는", "저... 저기... 한시인데요오...", true, false, R.raw.type64_1, R.raw.type64_2, R.raw.type64_3, R.raw.type64_4, R.raw.type64_5, R.raw.type64_6, R.raw.type64_7, R.raw.type64_8, R.raw.type64_9, R.raw.type64_10, R.raw.type64_11, R.raw.type64_12));
        datas.add(new Sound_Datas(65, -12, "(여)자기야~ 한시야~", "자기야~ 한시야~", true, false, R.raw.type65_1, R.raw.type65_2, R.raw.type65_3, R.raw.type65_4, R.raw.type65_5, R.raw.type65_6, R.raw.type65_7, R.raw.type65_8, R.raw.type65_9, R.raw.type65_10, R.raw.type65_11, R.raw.type65_12));
        datas.add(new Sound_Datas(66, -2, "(여)롤 아리", "한시에는 홀려볼까요?", true, false, R.raw.type66_1, R.raw.type66_2, R.raw.type66_3, R.raw.type66_4, R.raw.type66_5, R.raw.type66_6, R.raw.type66_7, R.raw.type66_8, R.raw.type66_9, R.raw.type66_10, R.raw.type66_11, R.raw.type66_12));
        datas.add(new Sound_Datas(67, -3, "(여)롤 팝스타 아리", "안녕~ 여러분의 팝스타 아리예요! 한시가 되었어요!", true, false, R.raw.type67_1, R.raw.type67_2, R.raw.type67_3, R.raw.type67_4, R.raw.type67_5, R.raw.type67_6, R.raw.type67_7, R.raw.type67_8, R.raw.type67_9, R.raw.type67_10, R.raw.type67_11, R.raw.type67_12));
        datas.add(new Sound_Datas(68, -6, "(여)포로리", "너부리야 너부리야 한시라고 알려주면 때릴꺼야? 때릴꺼야?", true, false, R.raw.type68_1, R.raw.type68_2, R.raw.type68_3, R.raw.type68_4, R.raw.type68_5, R.raw.type68_6, R.raw.type68_7, R.raw.type68_8, R.raw.type68_9, R.raw.type68_10, R.raw.type68_11, R.raw.type68_12));
        datas.add(new Sound_Datas(69, -9, "(여)롤러코스터", "오 마이갓! 한시가 되었어요. 똥줄이 타요", true, false, R.raw.type69_1, R.raw.type69_2, R.raw.type69_3, R.raw.type69_4, R.raw.type69_5, R.raw.type69_6, R.raw.type69_7, R.raw.type69_8, R.raw.type69_9, R.raw.type69_10, R.raw.type69_11, R.raw.type69_12));
        datas.add(new Sound_Datas(70, -10, "(여)TJ미디어", "TJ 미디어에서 한시를 알려드립니다.", true, false, R.raw.type70_1, R.raw.type70_2, R.raw.type70_3, R.raw.type70_4, R.raw.type70_5, R.raw.type70_6, R.raw.type70_7, R.raw.type70_8, R.raw.type70_9, R.raw.type70_10, R.raw.type70_11, R.raw.type70_12));
        datas.add(new Sound_Datas(71, -11, "(여)안성댁", "나 안성댁 박희진이 한시를 알려드리다다라다다다~", true, false, R.raw.type71_1, R.raw.type71_2, R.raw.type71_3, R.raw.type71_4, R.raw.type71_5, R.raw.type71_6, R.raw.type71_7, R.raw.type71_8, R.raw.type71_9, R.raw.type71_10, R.raw.type71_11, R.raw.type71_12));
        datas.add(new Sound_Datas(72, -13, "(여)부드러운", "안녕하세요. 한시 정각을 알려드릴게요~", true, false, R.raw.type72_1, R.raw.type72_2, R.raw.type72_3, R.raw.type72_4, R.raw.type72_5, R.raw.type72_6, R.raw.type72_7, R.raw.type72_8, R.raw.type72_9, R.raw.type72_10, R.raw.type72_11, R.raw.type72_12));


        // A stored value of 999 means the advanced per-hour mode is on. Any other value, including
        // the default 0, starts with the switch off.
        voice_version = getSharedPreferences("bnb", Context.MODE_PRIVATE).getInt("voice_version", 0);
        Pog.Log("voice_version:" + voice_version);
        if (voice_version == 999) {
            advanced_enable = true;
        } else {
            advanced_enable = false;
        }
        // Only the switch image is drawn here. The list stays empty until get_items succeeds and
        // calls draw_list.
        draw_on_off_switch();
        Init_Listview();
        draw_point();
        // Starts the network request. Its reply handler fills the lists and draws them, or closes
        // the screen if there is no connection.
        get_items();

        // Shows the on/off tooltip one second after creation, which then removes itself after five
        // seconds.
        tooltip_timer.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onPause()//잠깐 멈춤
    {
        super.onPause();
        // Releases the preview player so no clip keeps playing while the screen is hidden.
        stop();
        // Restores the volume captured in onResume. This relies on onResume having run first,
        // because am is set there.
        BB.setStreamVolume(getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, currVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    public void onDestroy()//완전 멈춤
    {
        super.onDestroy();
        // Drops pending show and hide messages so they do not run against a destroyed activity.
        tooltip_timer.removeMessages(0);
        tooltip_timer.removeMessages(1);
    }


    /**
     * Reads the cached point balance from preferences, with 0 when none is stored. The balance is
     * formatted later, in btn_menu.
     */
    private void draw_point() {
        SharedPreferences sharedPref = getSharedPreferences("bnb", Context.MODE_PRIVATE);
        have_point = sharedPref.getInt("point", 0);
        NumberFormat.getInstance();
    }

    /**
     * Reloads the 24 slot choices and the current voice selection from preferences, then rebuilds
     * the adapter's list. Callers: onResume after the first time, a successful get_items, and
     * random_set.
     */
    private void draw_list() {
        Pog.Log("call draw_list()");
        SharedPreferences sharedPref = getSharedPreferences("bnb", Context.MODE_PRIVATE);

        // Re-read here so row radio buttons match the saved selection. This overwrites any unsaved
        // choice made with the row radios or the advanced radio.
        voice_version = sharedPref.getInt("voice_version", 0);
        // Keys are numbered from 1 and array slots from 0. A slot never written reads 0, which
        // maps to the free entry.
        advenced_voice_version[0] = sharedPref.getInt("advenced_voice_version1", 0);
        advenced_voice_version[1] = sharedPref.getInt("advenced_voice_version2", 0);
        advenced_voice_version[2] = sharedPref.getInt("advenced_voice_version3", 0);
        advenced_voice_version[3] = sharedPref.getInt("advenced_voice_version4", 0);
        advenced_voice_version[4] = sharedPref.getInt("advenced_voice_version5", 0);
        advenced_voice_version[5] = sharedPref.getInt("advenced_voice_version6", 0);
        advenced_voice_version[6] = sharedPref.getInt("advenced_voice_version7", 0);
        advenced_voice_version[7] = sharedPref.getInt("advenced_voice_version8", 0);
        advenced_voice_version[8] = sharedPref.getInt("advenced_voice_version9", 0);
        advenced_voice_version[9] = sharedPref.getInt("advenced_voice_version10", 0);
        advenced_voice_version[10] = sharedPref.getInt("advenced_voice_version11", 0);
        advenced_voice_version[11] = sharedPref.getInt("advenced_voice_version12", 0);
        advenced_voice_version[12] = sharedPref.getInt("advenced_voice_version13", 0);
        advenced_voice_version[13] = sharedPref.getInt("advenced_voice_version14", 0);
        advenced_voice_version[14] = sharedPref.getInt("advenced_voice_version15", 0);
        advenced_voice_version[15] = sharedPref.getInt("advenced_voice_version16", 0);
        advenced_voice_version[16] = sharedPref.getInt("advenced_voice_version17", 0);
        advenced_voice_version[17] = sharedPref.getInt("advenced_voice_version18", 0);
        advenced_voice_version[18] = sharedPref.getInt("advenced_voice_version19", 0);
        advenced_voice_version[19] = sharedPref.getInt("advenced_voice_version20", 0);
        advenced_voice_version[20] = sharedPref.getInt("advenced_voice_version21", 0);
        advenced_voice_version[21] = sharedPref.getInt("advenced_voice_version22", 0);
        advenced_voice_version[22] = sharedPref.getInt("advenced_voice_version23", 0);
        advenced_voice_version[23] = sharedPref.getInt("advenced_voice_version24", 0);

        // Clearing and refilling in place keeps the adapter bound to the same list object.
        advanced_rank_datas.clear();
        for (int i = 0; i < advenced_voice_version.length; i++) {
            // Each stored value is a catalogue number used directly as a datas index. For example,
            // stored 26 puts entry 26 in this slot. A value outside 0 to 72 would throw
            // IndexOutOfBoundsException.
            advanced_rank_datas.add(datas.get(advenced_voice_version[i]));
        }
        // Must run on the main thread; every caller here is a lifecycle method or handler on that
        // thread.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()//다시 돌아옴
    {
        super.onResume();

        // On later resumes, this picks up preference changes made while the screen was away.
        if (!is_first_resume) {
            draw_list();
        }
        is_first_resume = false;
        SharedPreferences sharedPref = getSharedPreferences("bnb", Context.MODE_PRIVATE);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured before the override below, so onPause can restore the user's own level.
        currVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        // Sets the notification stream, which play() uses, to the saved "volume" preference,
        // default 3, so previews play at that level.
        BB.setStreamVolume(getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, sharedPref.getInt("volume", 3), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Requests the user's purchases and rank order for this serial on a background thread. The
     * reply comes back on the handler below, created on the calling thread.
     */
    public void get_items() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Closing first means the loading dialog goes away on every reply code, including
                // codes this switch does not handle.
                loading_dialog.closeDialog();
                Pog.Log(msg.what);
                switch (msg.what) {

                    case WW.SUCCESE:
                        // The reply tokens are: purchase count n, then n entry numbers, then rank
                        // count r, then r entry numbers. For example, 2,5,9,3,26,0,30 marks 5 and
                        // 9 as bought, gives 26 rank 1 and 30 rank 3, and skips 0. Running past
                        // the end of items or hitting a non-numeric token throws here.
                        String items[] = BB.db2app(msg.obj);
                        Pog.Log(msg.obj);
                        int x = 0;
                        int purchase_num = Integer.parseInt(items[x++]);
                        // Plus one for the free entry, which is added below without being listed
                        // in the reply. For example, 2 purchases give purchased_cnt 3.
                        purchased_cnt = purchase_num + 1;
                        purchased_datas.clear();
                        purchased_datas.add(datas.get(0));
                        for (int i = 0; i < purchase_num; i++) {
                            int idx = Integer.parseInt(items[x++]);
                            // Marks the catalogue entry itself, so every list holding it sees buy
                            // == true.
                            datas.get(idx).buy = true;

                            purchased_datas.add(datas.get(idx));
                        }

                        // The read position x carries on from where the purchase tokens ended.
                        int rank_cnt = Integer.parseInt(items[x++]);
                        order_rank_datas.clear();
                        for (int i = 0; i < rank_cnt; i++) {
                            int idx = Integer.parseInt(items[x++]);
                            // The first listed entry becomes rank 1, the second rank 2, and so on.
                            // Entries whose rank is 0 or negative keep it and are not added.
                            if (datas.get(idx).rank > 0) {
                                datas.get(idx).rank = i + 1;
                            }

                            if (datas.get(idx).rank > 0) {
                                order_rank_datas.add(datas.get(idx));
                            }
                        }


                        // Forces entry 0 to rank 0, so even if the reply lists it, it appears only
                        // once, at the head.
                        datas.get(0).rank = 0;
                        order_rank_datas.addFirst(datas.get(0));
                        // Trace: j goes from -20 up to -1, and each match is inserted at index 6.
                        // Rank -15 goes in first and is pushed down by -14, and so on, so
                        // positions 6, 7, 8 end up holding ranks -1, -2, -3. Only the first entry
                        // with a given rank is taken, and inserting at 6 requires at least six
                        // entries already in the list.
                        for (int j = -20; j < 0; j++) {
                            for (int i = 0; i < datas.size(); i++) {
                                if (j == datas.get(i).rank) {
                                    order_rank_datas.add(6, datas.get(i));
                                    break;
                                }
                            }
                        }
                        // Draws only after both lists are rebuilt, since the slot list reads
                        // datas.
                        draw_list();
                        break;
                    // Without the catalogue state, this screen cannot work, so it closes after the
                    // toast.
                    case WW.NOT_CONNET:
                        BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network));
                        finish();
                        break;
                }

                return true;
            }

        });

        // Dialog first, then the request, so the reply's closeDialog always has a dialog to close.
        loading_dialog.showDialog();
        WW ww = new WW(handler, getString(R.string.sell_list_url));
        ww.add("serial", serial);
        // A daemon thread does not keep the process alive; the result is delivered through the
        // handler.
        ww.setDaemon(true);
        ww.start();
    }

    /**
     * Clears is_play and releases the current player if there is one. It does not reset
     * is_all_play, so callers set that themselves before starting again.
     */
    public void stop() {
        is_play = false;
        if (alram_sound != null) {
            alram_sound.stop();
            alram_sound.release();
            alram_sound = null;
        }
    }

    /**
     * True from play() until stop() or the last clip finishes. Adapter rows read it to decide
     * whether to show their stop icon.
     */
    boolean is_play = false;
    /**
     * True for play-all (btn_all_play), false for a single row tap. This decides whether the
     * completion listener chains to the next clip.
     */
    boolean is_all_play = false;
    /**
     * Runs after each clip. It releases the finished player, then moves both counters forward by
     * one.
     */
    MediaPlayer.OnCompletionListener sound_listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (alram_sound != null) {
                alram_sound.stop();
                alram_sound.release();
                alram_sound = null;
            }
            // Both counters move together, so in play-all, row n plays clip n % 12.
            sound_index++;
            sound_track++;
            // Stops after one clip in single-row mode, or after track 23 in play-all. For example,
            // when clip 23 ends, sound_track becomes 24, which is greater than 23, so playback
            // stops after 24 clips.
            if (sound_track > 23 || !is_all_play) {
                is_play = false;
                set_play_ui();
            } else
                play();
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Position in advanced_rank_datas of the row being played.
     */
    int sound_index;
    /**
     * Counter whose value mod 12 selects which of the entry's twelve clips plays.
     */
    int sound_track;

    /**
     * Plays one clip on the notification stream, chosen by sound_index and sound_track. Errors are
     * only printed; in that case the adapter is still refreshed.
     */
    private void play() {
        is_play = true;
        try {
            // Twelve clips serve 24 slots. Track 0 and track 12 both use files[0], and track 23
            // uses files[11].
            int idx = sound_track % 12;
            MediaPlayer player;
            // advanced_rank_datas must already hold sound_index + 1 entries, so this needs
            // draw_list to have run.
            AssetFileDescriptor afd = getResources().openRawResourceFd(advanced_rank_datas.get(sound_index).files[idx]);
            FileDescriptor fd = afd.getFileDescriptor();

            player = new MediaPlayer();
            // Stored before setDataSource and prepare, so stop() can release this player even if
            // one of those calls throws.
            alram_sound = player;
            player.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            // MediaPlayer does not need the AssetFileDescriptor after setDataSource returns, so it
            // is closed right away.
            afd.close();
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.prepare();
            // The listener is attached after a successful prepare and before start, so it fires
            // once, when this clip ends.
            player.setOnCompletionListener(sound_listener);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Redraws rows so the playing row shows its stop icon.
        adapter.notifyDataSetChanged();
    }

    /**
     * The single active preview player, or null when nothing is playing.
     */
    MediaPlayer alram_sound;

    /**
     * Toggle for play-all. If anything is playing, including a single row, it stops. Otherwise it
     * starts at slot 0, clip 0 and runs through all 24.
     */
    public void btn_all_play(View view) {
        if (is_play) {
            stop();
        } else {
            // Set before play() so the completion listener keeps chaining.
            is_all_play = true;
            sound_index = 0;
            sound_track = 0;
            Pog.Log("sound_index: " + sound_index + "  -   sound_track:" + sound_track);
            // stop() here releases any leftover player before the new one is created; is_play is
            // false at this point, and play() sets it to true again.
            stop();
            play();
        }
        set_play_ui();
        adapter.notifyDataSetChanged();
    }

    ImageView img_play;

    /**
     * Updates the play-all bar label and icon. Call it after any change to is_play or is_all_play.
     */
    private void set_play_ui() {
        Pog.Log("set_play_ui");
        TextView tv_play = (TextView) findViewById(R.id.tv_play);
        // Shows the stop state only during play-all; a single row preview leaves this bar in its
        // play state.
        if (is_all_play && is_play) {
            tv_play.setText(getString(R.string.str134));
            img_play.setImageResource(R.drawable.icon_stop);
        } else {
            tv_play.setText(getString(R.string.str131));
            img_play.setImageResource(R.drawable.icon_play);
        }
    }


    /**
     * Buys one catalogue entry by number. On success it stores the returned balance and reloads
     * purchases with get_items.
     */
    public void buy_alarm(int select_alarm) {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loading_dialog.closeDialog();
                switch (msg.what) {
                    // Reply code -4 opens the dialog that offers the point shop.
                    case -4:
                        Show_Dialog_Heart_Lack();
                        break;
                    case -3:
                        BB.Toast(getApplicationContext(), getString(R.string.str228));
                        break;
                    case WW.NOT_CONNET:
                        // Post-increment: counter values 0 to 3 retry, which is four retries, and
                        // the fifth failure closes the screen. The counter is shared with
                        // buy_all_alarm and is not reset in this class.
                        if (retry_Init_InApp++ > 3) {
                            BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network));
                            finish();
                        } else {
                            buy_alarm(select_alarm);
                        }
                        break;
                    case WW.SUCCESE:
                        // Reply tokens: a result value, then the new point balance.
                        String items[] = BB.db2app(msg.obj);
                        int x = 0;
                        String result = items[x++];
                        // Throws NumberFormatException if the second token is not an integer.
                        have_point = Integer.parseInt(items[x++]);
                        SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
                        editor.putInt("point", have_point);
                        editor.commit();


                        // get_items shows the loading dialog again and redraws the list when it
                        // answers.
                        get_items();
                        draw_point();
                        BB.Toast(getApplicationContext(), getString(R.string.str122));
                        break;
                }

                return true;
            }

        });

        loading_dialog.showDialog();
        Pog.Log("select_alarm:" + select_alarm);
        WW ww = new WW(handler, getString(R.string.item_add));
        ww.add("serial", serial);
        ww.add("item", select_alarm);
        ww.setDaemon(true);
        ww.start();
    }

    /**
     * Buys several entries in one request: buy_cnt is how many, and buy_index holds their
     * catalogue numbers joined by "|". Reply handling matches buy_alarm, except that this one has
     * no -3 case.
     */
    private void buy_all_alarm(int buy_cnt, String buy_index) {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loading_dialog.closeDialog();
                switch (msg.what) {
                    case -4:
                        Show_Dialog_Heart_Lack();
                        break;
                    case WW.NOT_CONNET:
                        if (retry_Init_InApp++ > 3) {
                            BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network));
                            finish();
                        } else {
                            // The retry reuses the same count and index string captured by this
                            // handler.
                            buy_all_alarm(buy_cnt, buy_index);
                        }
                        break;
                    case WW.SUCCESE:
                        String items[] = BB.db2app(msg.obj);
                        int x = 0;
                        String result = items[x++];
                        have_point = Integer.parseInt(items[x++]);
                        SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
                        editor.putInt("point", have_point);
                        editor.commit();


                        get_items();
                        draw_point();
                        BB.Toast(getApplicationContext(), getString(R.string.str122));
                        break;
                }

                return true;
            }

        });

        loading_dialog.showDialog();
        Pog.Log("buy_all_alarm:" + buy_cnt + " - " + buy_index);
        // Sent with a different endpoint and parameters from buy_alarm, but parsed the same way.
        WW ww = new WW(handler, getString(R.string.item_all_add));
        ww.add("serial", serial);
        ww.add("buy_cnt", buy_cnt);
        ww.add("buy_index", buy_index);
        ww.setDaemon(true);
        ww.start();
    }


    /**
     * Counts network failures for the purchase requests; it is only checked against 3 in their
     * handlers.
     */
    int retry_Init_InApp = 0;

    /**
     * Tells the user their points are short. The left button opens Point_Shop with a fade
     * transition; either button closes the dialog.
     */
    private void Show_Dialog_Heart_Lack() {

        final Dialog_Custom dialog = new Dialog_Custom(Advanced_Sound_Select.this);
        dialog.title = getString(R.string.app_name);
        dialog.message = getString(R.string.string78);
        dialog.left = getString(R.string.ok);
        dialog.right = getString(R.string.no);
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                // The dialog is dismissed whichever button was pressed.
                if (sender.getId() == R.id.btn_left) {
                    Intent intent = new Intent(Advanced_Sound_Select.this, Point_Shop.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Number of unbought entries found by the last btn_all_buy; read later by its confirm
     * listener.
     */
    int buy_cnt = 0;
    /**
     * Catalogue numbers joined with "|" for buy_all_alarm. It is only reset when an unbought entry
     * is found.
     */
    String buy_index = "";

    /**
     * Collects every unbought entry in order_rank_datas, asks for confirmation at 50 points each,
     * then buys them in one request.
     */
    public void btn_all_buy(View view) {
        buy_cnt = 0;
        String buy_list = null;
        // Scans rank order, so names and numbers come out in the same order the server ranked
        // them.
        for (int i = 0; i < order_rank_datas.size(); i++) {
            if (order_rank_datas.get(i).buy == false) {
                buy_cnt++;
                if (buy_list == null) {
                    buy_list = order_rank_datas.get(i).name;
                    // The first unbought entry starts both strings, which replaces any value left
                    // over from an earlier call.
                    buy_index = order_rank_datas.get(i).idx + "";
                } else {
                    buy_list += "\n" + order_rank_datas.get(i).name;
                    // Example: unbought entries 26 and 30 give buy_index "26|30", buy_cnt 2 and a
                    // cost of 100.
                    buy_index += "|" + order_rank_datas.get(i).idx;
                }
            }
        }
        // If everything is already bought, a toast explains this and no dialog is shown.
        if (buy_cnt == 0) {
            BB.Toast(getApplicationContext(), getString(R.string.str126));
            return;
        }
        // Each entry costs a flat 50 points, so 3 entries need 150.
        final int need_point = buy_cnt * 50;

        final Dialog_Custom dialog = new Dialog_Custom(Advanced_Sound_Select.this);
        dialog.title = getString(R.string.app_name);
        // The formatted header takes the count and the cost, and the newline-separated names
        // follow it.
        dialog.message = getString(R.string.str125, buy_cnt + "", need_point + "") + buy_list;
        dialog.left = getString(R.string.ok);
        dialog.right = getString(R.string.no);
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                if (sender.getId() == R.id.btn_left) {
                    // Checked against the cached balance. If it is too low, no request is sent and
                    // the shortage dialog opens instead.
                    if (have_point < need_point) {
                        Show_Dialog_Heart_Lack();
                    } else {
                        buy_all_alarm(buy_cnt, buy_index);
                    }
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Binds the adapter to advanced_rank_datas. The list stays empty until draw_list fills it.
     */
    private void Init_Listview() {
        // The adapter receives the field's list object itself, which is why draw_list must refill
        // it in place.
        adapter = new Custom_adapter<Sound_Datas>(Advanced_Sound_Select.this, R.layout.sound_select_row, advanced_rank_datas);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setAdapter(adapter);
    }

    RadioButton advanced_check;

    /**
     * Chooses the advanced mode in memory only. The rows and the advanced radio are redrawn from
     * voice_version, and it is saved on Back.
     */
    public void btn_advanced_check(View view) {
        voice_version = 999;
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds one row per hour slot: the slot label, the voice name and text, a preview tap area, a
     * radio for choosing a single voice, and a button that opens the per-slot chooser.
     */
    public class Custom_adapter<T extends Sound_Datas> extends ArrayAdapter<T> {
        private List<T> datas;
        private Context context;

        /**
         * Keeps the same list passed to ArrayAdapter, so datas.get(position) and the base class
         * see the same entries.
         */
        public Custom_adapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
            datas = objects;
            this.context = context;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View viewRow = v;

            // Reuses a recycled row when one is given. Every listener and state below is set again
            // on each bind, because a recycled row carries the previous position's settings.
            if (viewRow == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewRow = inflater.inflate(R.layout.sound_select_row, null);
            }

            LinearLayout info_bar = (LinearLayout) viewRow.findViewById(R.id.li_info);
            TextView name = (TextView) viewRow.findViewById(R.id.tv_name);
            TextView rank = (TextView) viewRow.findViewById(R.id.tv_rank);
            TextView info = (TextView) viewRow.findViewById(R.id.tv_info);
            Button option1 = (Button) viewRow.findViewById(R.id.btn_buy);
            RadioButton selete = (RadioButton) viewRow.findViewById(R.id.radio_select);
            ImageView img_play = (ImageView) viewRow.findViewById(R.id.img_play);
            // The final local is captured by the radio listener, so it always refers to this row's
            // entry.
            final Sound_Datas item = datas.get(position);


            // The slot label is position + 1 followed by the hour suffix, so the first row reads 1
            // and the last reads 24.
            rank.setText(position + 1 + "시");
            rank.setTextColor(0xFFE2475D);

            name.setText(item.name);
            info.setText(item.info);

            // Tapping the row that is playing stops it. Tapping any other row plays that row's own
            // clip for its slot.
            info_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both conditions are needed: the same index with nothing playing should start
                    // playback, not stop it.
                    if (is_play && sound_index == position) {
                        stop();
                    } else {
                        is_all_play = false;
                        // Setting track to position makes row 13 play files[1], because 13 % 12 =
                        // 1.
                        sound_index = position;
                        sound_track = position;
                        Pog.Log("sound_index: " + sound_index + "  -   sound_track:" + sound_track);
                        stop();
                        play();
                    }
                    adapter.notifyDataSetChanged();
                    set_play_ui();
                }
            });

            // Net effect: only the row at sound_index shows an icon, the stop icon, and only while
            // something plays.
            if (is_play) {
                img_play.setVisibility(View.VISIBLE);
                if (sound_index == position) {
                    img_play.setImageResource(R.drawable.icon_stop);
                } else {
                    img_play.setVisibility(View.GONE);
                    img_play.setImageResource(R.drawable.icon_play);
                }
            } else {
                img_play.setVisibility(View.GONE);
            }
            option1.setText(getString(R.string.str132));
            option1.setVisibility(View.VISIBLE);
            // A row radio is checked when the selected single voice matches this entry's catalogue
            // number.
            if (voice_version == item.idx) {
                selete.setChecked(true);
            } else {
                selete.setChecked(false);
            }
            // Syncs the advanced radio, which is outside the list, on every row bind, so it
            // reflects voice_version == 999.
            if (voice_version == 999) {
                advanced_check.setChecked(true);
            } else {
                advanced_check.setChecked(false);
            }

            // Selecting a row radio replaces the advanced choice (999) with this entry's number;
            // it is saved on Back.
            selete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voice_version = item.idx;
                    adapter.notifyDataSetChanged();
                }
            });


            // Opens the per-slot chooser for this hour.
            option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Advanced_Sound_Select.this, Advanced_Sound_Select_OnTime.class);
                    // Passes the slot's current catalogue number and the slot position (0 to 23).
                    intent.putExtra("advenced_voice_version", advenced_voice_version[position]);
                    intent.putExtra("select_time", position);
                    startActivity(intent);
                }
            });

            return viewRow;
        }
    }

    /**
     * Back saves the mode and returns to Sound_Select. Other keys do nothing here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
                    // The switch decides first: if it is on, 999 is saved whatever the radios
                    // show.
                    if (advanced_enable) {
                        editor.putInt("voice_version", 999);
                    } else if (voice_version == 999) {
                        editor.putInt("voice_version", 0);
                    } else {
                        editor.putInt("voice_version", voice_version);
                    }

                    editor.commit();

                    // Sound_Select is started before finish(), and the fade transition applies to
                    // that switch.
                    startActivity(new Intent(Advanced_Sound_Select.this, Sound_Select.class));
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    break;
            }
        }

        return false;
    }

    /**
     * Draws the on or off background from advanced_enable; it does not save anything.
     */
    public void draw_on_off_switch() {
        ImageView img_onoff = (ImageView) findViewById(R.id.img_onoff);

        if (advanced_enable) {
            img_onoff.setBackgroundResource(R.drawable.click_on);
        } else {
            img_onoff.setBackgroundResource(R.drawable.click_off);
        }
    }

    /**
     * Flips the switch in memory only. onKeyDown saves it as voice_version 999 or a single voice.
     */
    public void btn_onoff(View view) {
        advanced_enable = !advanced_enable;
        draw_on_off_switch();
    }

    /**
     * Starts from the stored voice_version in onCreate, where 999 means on.
     */
    boolean advanced_enable = false;
    /**
     * Confirmation for random assignment is asked once per activity instance; after a confirm,
     * later calls go straight to random_set.
     */
    boolean is_first_random = true;

    /**
     * Shows the balance and two actions: play all slots, or randomly assign purchased voices.
     */
    public void btn_menu(View view) {
        // Formats with the locale's digit grouping, so 12345 becomes "12,345P" in locales that
        // group with commas.
        String point_str = NumberFormat.getInstance().format(have_point) + "P";


        final Dialog_vertical_btns dialog = new Dialog_vertical_btns(this);
        dialog.sub_title = getString(R.string.str220) + point_str;
        dialog.btn1 = getString(R.string.str131);
        dialog.btn2 = getString(R.string.str226);
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                if (sender.getId() == R.id.btn_1) {
                    // The play-all bar starts hidden and is revealed by this menu choice.
                    LinearLayout li_all_play = (LinearLayout) findViewById(R.id.li_all_play);
                    li_all_play.setVisibility(View.VISIBLE);
                    // btn_all_play toggles, so if something is already playing, this choice stops
                    // it instead. The view argument is not read.
                    btn_all_play(new View(getApplicationContext()));
                    // After 200 ms, the tooltip points at the play button, which is now visible.
                    tooltip_timer.sendEmptyMessageDelayed(2, 200);
                } else if (sender.getId() == R.id.btn_2) {
                    random_set_confirm_dialog();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The first call in this activity asks for confirmation. After a confirm, later calls skip the
     * dialog.
     */
    public void random_set_confirm_dialog() {
        if (is_first_random) {
            final Dialog_Custom dialog = new Dialog_Custom(Advanced_Sound_Select.this);
            dialog.title = getString(R.string.app_name);
            dialog.message = getString(R.string.str227);
            dialog.left = getString(R.string.ok);
            dialog.right = getString(R.string.no);
            dialog.show(new View.OnClickListener() {
                @Override
                public void onClick(View sender) {
                    if (sender.getId() == R.id.btn_left) {
                        // Set only on confirm, so cancelling means the question is asked again
                        // next time.
                        is_first_random = false;
                        random_set();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            random_set();
        }
    }

    /**
     * Writes a random purchased voice into each of the 24 slot keys, then reloads the list from
     * preferences.
     */
    public void random_set() {
        SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
        Random rnd = new Random();
        for (int i = 0; i < 24; i++) {
            // The bound is the size of purchased_datas, including the free entry. With 3 purchases
            // the bound is 4 and picks range from 0 to 3. This needs get_items to have succeeded
            // first, because nextInt requires a bound above 0.
            int rand = rnd.nextInt(purchased_cnt);
            // The stored value is the entry's catalogue number, which draw_list uses as a datas
            // index. Keys 1 to 24 match slots 0 to 23.
            editor.putInt("advenced_voice_version" + (i + 1), purchased_datas.get(rand).idx);
        }
        editor.commit();
        // The list is redrawn only after commit, because draw_list reads the values back from
        // preferences.
        draw_list();
    }
}
