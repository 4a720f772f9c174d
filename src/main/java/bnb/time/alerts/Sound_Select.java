/*
 * Lets a user with a stored serial preview, buy and pick the voice used for time alerts, keeping
 * the chosen id under voice_version in the "bnb" shared preferences. onCreate builds the full
 * catalogue in datas; onResume fetches purchases and ranking through get_items, which rebuilds
 * order_rank_datas, the list the inner adapter draws. Row taps drive play, stop and the completion
 * listener, which step through one entry's twelve clips on the notification stream. Purchases go
 * through buy_alarm or buy_all_alarm, whose success path stores the new point balance and calls
 * get_items again. onResume raises the notification volume to the saved level and onPause restores
 * the earlier one and saves the selection.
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
import android.widget.TextView;

import bnb.Time_alerts.R;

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

/**
 * Playback state lives in alram_sound, is_play, sound_index and sound_track and is shared by the
 * adapter rows, the completion listener and the lifecycle methods; only one MediaPlayer exists at
 * a time because stop releases it before play makes a new one.
 */
public class Sound_Select extends Activity {
    TextView tv_point;
    /**
     * Id of the chosen voice, compared with each row's idx to check its radio button; 999 marks
     * the advanced option. It is written to preferences only in onPause.
     */
    int voice_version;
    RadioButton advanced_check;
    TextView tv_advanced_state;

    /**
     * Point balance last read from preferences by draw_point or returned by a purchase; buy_all
     * compares it with the cost before sending a request.
     */
    int have_point;
    int buy_cnt;
    /**
     * Master catalogue in creation order; get_items uses numbers from the server as positions into
     * it.
     */
    LinkedList<Sound_Datas> datas;
    /**
     * Rows actually shown, in display order; the adapter holds this same list object, so get_items
     * clears and refills it rather than replacing it.
     */
    LinkedList<Sound_Datas> order_rank_datas = new LinkedList<Sound_Datas>();
    Custom_adapter<Sound_Datas> adapter;

    Loading_Dialog loading_dialog = new Loading_Dialog(this);
    String serial;
    Dialog dialog = null;

    /**
     * Obtained in onResume and used again in onPause, so onPause relies on onResume having run.
     */
    AudioManager am;
    /**
     * Notification volume captured in onResume before it is changed, handed back in onPause.
     */
    int currVol;
    MediaPlayer alram_sound;
    boolean is_play=false;
    /**
     * Position in order_rank_datas of the entry being previewed, not its idx; play reads the list
     * by this position for every clip.
     */
    int sound_index;
    /**
     * Which of the entry's twelve clips, 0 to 11, plays next.
     */
    int sound_track;
    /**
     * Chains the twelve clips of one entry: each completion releases the finished player, advances
     * sound_track and plays the next one until index 11 has played. After clip 11 ends sound_track
     * becomes 12, so is_play is cleared and the list is redrawn to hide the stop icon.
     */
    MediaPlayer.OnCompletionListener sound_listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if(alram_sound!=null){
                alram_sound.stop();
                alram_sound.release();
                alram_sound = null;
            }
            sound_track ++;
            if(sound_track<=11){
                play();
            }else{
                is_play = false;
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sound_select);

        serial = Serial.get_Serial(getApplicationContext());
        // Without a stored serial no server call can be made, so the screen hands over to Login
        // and returns before any view or list is set up.
        if(serial==null){
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
            return;
        }

        tv_point = (TextView)findViewById(R.id.tv_point);
        tv_advanced_state = (TextView)findViewById(R.id.tv_advanced_state);
        advanced_check = (RadioButton)findViewById(R.id.advanced_check);

        // Each entry's first constructor argument equals its position in this list, 0 through 72;
        // get_items indexes datas by position with numbers sent by the server, so reordering or
        // removing entries changes which voice those numbers mark.
        datas = new LinkedList<Sound_Datas>();
        // Only this first entry passes true as the sixth argument; get_items always forces
        // datas.get(0) to rank 0 and puts it in the first row.
        datas.add(new Sound_Datas(0, 0, "기본알림음(무료)", "한시, 두시, 세시", false, true,
                R.raw.type0_1,R.raw.type0_2,R.raw.type0_3,R.raw.type0_4,R.raw.type0_5,R.raw.type0_6,
                R.raw.type0_7,R.raw.type0_8,R.raw.type0_9,R.raw.type0_10,R.raw.type0_11,R.raw.type0_12));

        datas.add(new Sound_Datas(1, 20, "(여)귀여운 아이 Ver.1", "하안시~, 두우시~", false, false,
                R.raw.type1_1,R.raw.type1_2,R.raw.type1_3,R.raw.type1_4,R.raw.type1_5,R.raw.type1_6,
                R.raw.type1_7,R.raw.type1_8,R.raw.type1_9,R.raw.type1_10,R.raw.type1_11,R.raw.type1_12));
        datas.add(new Sound_Datas(2, 21, "(여)귀여운 아이 Ver.2", "한시야~, 두시야~, 세시야~", false, false,
                R.raw.type2_1,R.raw.type2_2,R.raw.type2_3,R.raw.type2_4,R.raw.type2_5,R.raw.type2_6,
                R.raw.type2_7,R.raw.type2_8,R.raw.type2_9,R.raw.type2_10,R.raw.type2_11,R.raw.type2_12));
        datas.add(new Sound_Datas(3, 22, "(여)귀여운 아이 Ver.3", "한시에요~, 두시에요~", false, false,
                R.raw.type3_1,R.raw.type3_2,R.raw.type3_3,R.raw.type3_4,R.raw.type3_5,R.raw.type3_6,
                R.raw.type3_7,R.raw.type3_8,R.raw.type3_9,R.raw.type3_10,R.raw.type3_11,R.raw.type3_12));
        datas.add(new Sound_Datas(4, 23, "(여)귀여운 아이 Ver.4", "한시입니다, 두시입니다", false, false,
                R.raw.type4_1,R.raw.type4_2,R.raw.type4_3,R.raw.type4_4,R.raw.type4_5,R.raw.type4_6,
                R.raw.type4_7,R.raw.type4_8,R.raw.type4_9,R.raw.type4_10,R.raw.type4_11,R.raw.type4_12));
        // From this entry through the one with first argument 12, and again from 18 through 25,
        // one clip fills all twelve slots, so a preview plays the same clip twelve times.
        datas.add(new Sound_Datas(5, 24, "(여)귀여운 아이(사랑해)", "사랑해", false, false,
                R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,
                R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5,R.raw.type5));
        datas.add(new Sound_Datas(6, 25, "(여)귀여운 아이(아빠 빨리오세요)", "아빠 빨리오세요", false, false,
                R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,
                R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6,R.raw.type6));
        datas.add(new Sound_Datas(7, 26, "(여)귀여운 아이(아빠 사랑해)", "아빠 사랑해", false, false,
                R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,
                R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7,R.raw.type7));
        datas.add(new Sound_Datas(8, 27, "(여)귀여운 아이(아빠 파이팅)", "아빠 파이팅", false, false,
                R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,
                R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8,R.raw.type8));
        datas.add(new Sound_Datas(9, 28, "(여)귀여운 아이(엄마 빨리오세요)", "엄마 빨리오세요", false, false,
                R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,
                R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9,R.raw.type9));
        datas.add(new Sound_Datas(10, 29, "(여)귀여운 아이(엄마 사랑해)", "엄마 사랑해", false, false,
                R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,
                R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10,R.raw.type10));
        datas.add(new Sound_Datas(11, 30, "(여)귀여운 아이(엄마 파이팅)", "엄마 파이팅", false, false,
                R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,
                R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11,R.raw.type11));
        datas.add(new Sound_Datas(12, 31, "(여)귀여운 아이(힘내)", "힘내", false, false,
                R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,
                R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12,R.raw.type12));

        datas.add(new Sound_Datas(13, 32, "(여)밝은 여자 Ver.1", "한시, 두시, 세시", false, false,
                R.raw.type13_1,R.raw.type13_2,R.raw.type13_3,R.raw.type13_4,R.raw.type13_5,R.raw.type13_6,
                R.raw.type13_7,R.raw.type13_8,R.raw.type13_9,R.raw.type13_10,R.raw.type13_11,R.raw.type13_12));
        datas.add(new Sound_Datas(14, 33, "(여)밝은 여자 Ver.2", "한시야~, 두시야~", false, false,
                R.raw.type14_1,R.raw.type14_2,R.raw.type14_3,R.raw.type14_4,R.raw.type14_5,R.raw.type14_6,
                R.raw.type14_7,R.raw.type14_8,R.raw.type14_9,R.raw.type14_10,R.raw.type14_11,R.raw.type14_12));
        datas.add(new Sound_Datas(15, 34, "(여)밝은 여자 Ver.3", "한시~, 두시~", false, false,
                R.raw.type15_1,R.raw.type15_2,R.raw.type15_3,R.raw.type15_4,R.raw.type15_5,R.raw.type15_6,
                R.raw.type15_7,R.raw.type15_8,R.raw.type15_9,R.raw.type15_10,R.raw.type15_11,R.raw.type15_12));
        datas.add(new Sound_Datas(16, 35, "(여)밝은 여자 Ver.4", "한시에요, 두시에요", false, false,
                R.raw.type16_1,R.raw.type16_2,R.raw.type16_3,R.raw.type16_4,R.raw.type16_5,R.raw.type16_6,
                R.raw.type16_7,R.raw.type16_8,R.raw.type16_9,R.raw.type16_10,R.raw.type16_11,R.raw.type16_12));
        datas.add(new Sound_Datas(17, 36, "(여)밝은 여자 Ver.5", "한시입니다, 두시입니다", false, false,
                R.raw.type17_1,R.raw.type17_2,R.raw.type17_3,R.raw.type17_4,R.raw.type17_5,R.raw.type17_6,
                R.raw.type17_7,R.raw.type17_8,R.raw.type17_9,R.raw.type17_10,R.raw.type17_11,R.raw.type17_12));
        datas.add(new Sound_Datas(18, 37, "(여)밝은 여자(사랑해)", "사랑해", false, false,
                R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,
                R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18,R.raw.type18));
        datas.add(new Sound_Datas(19, 38, "(여)밝은 여자(아빠 빨리오세요)", "아빠 빨리오세요", false, false,
                R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,
                R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19,R.raw.type19));
        datas.add(new Sound_Datas(20, 39, "(여)밝은 여자(아빠 사랑해)", "아빠 사랑해", false, false,
                R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,
                R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20,R.raw.type20));
        datas.add(new Sound_Datas(21, 40, "(여)밝은 여자(아빠 파이팅)", "아빠 파이팅", false, false,
                R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,
                R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21,R.raw.type21));
        datas.add(new Sound_Datas(22, 41, "(여)밝은 여자(엄마 빨리오세요)", "엄마 빨리오세요", false, false,
                R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,
                R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22,R.raw.type22));
        datas.add(new Sound_Datas(23, 42, "(여)밝은 여자(엄마 사랑해)", "엄마 사랑해", false, false,
                R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,
                R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23,R.raw.type23));
        datas.add(new Sound_Datas(24, 43, "(여)밝은 여자(엄마 파이팅)", "엄마 파이팅", false, false,
                R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,
                R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24,R.raw.type24));
        datas.add(new Sound_Datas(25, 44, "(여)밝은 여자(힘내)", "힘내", false, false,
                R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,
                R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25,R.raw.type25));
        datas.add(new Sound_Datas(26, 2, "(여)아나운서 목소리", "한시입니다, 두시입니다", false, false,
                R.raw.type26_1,R.raw.type26_2,R.raw.type26_3,R.raw.type26_4,R.raw.type26_5,R.raw.type26_6,
                R.raw.type26_7,R.raw.type26_8,R.raw.type26_9,R.raw.type26_10,R.raw.type26_11,R.raw.type26_12));
        datas.add(new Sound_Datas(27, 5, "(여)말괄량이", "한시 그게 뭐에요? 맛있는거에요?", false, false,
                R.raw.type27_1,R.raw.type27_2,R.raw.type27_3,R.raw.type27_4,R.raw.type27_5,R.raw.type27_6,
                R.raw.type27_7,R.raw.type27_8,R.raw.type27_9,R.raw.type27_10,R.raw.type27_11,R.raw.type27_12));
        datas.add(new Sound_Datas(28, 6, "(여)19금 섹시", "아~♥ 잠깐 한시라뇨... 아안돼~♥", false, false,
                R.raw.type28_1,R.raw.type28_2,R.raw.type28_3,R.raw.type28_4,R.raw.type28_5,R.raw.type28_6,
                R.raw.type28_7,R.raw.type28_8,R.raw.type28_9,R.raw.type28_10,R.raw.type28_11,R.raw.type28_12));
        datas.add(new Sound_Datas(29, 7, "(여)깨물어주고 싶은 아기", "한시에요~ 내말 들려요오?", false, false,
                R.raw.type29_1,R.raw.type29_2,R.raw.type29_3,R.raw.type29_4,R.raw.type29_5,R.raw.type29_6,
                R.raw.type29_7,R.raw.type29_8,R.raw.type29_9,R.raw.type29_10,R.raw.type29_11,R.raw.type29_12));
        datas.add(new Sound_Datas(30, 8, "(여)와우~", "와우~ 한시에요~", false, false,
                R.raw.type30_1,R.raw.type30_2,R.raw.type30_3,R.raw.type30_4,R.raw.type30_5,R.raw.type30_6,
                R.raw.type30_7,R.raw.type30_8,R.raw.type30_9,R.raw.type30_10,R.raw.type30_11,R.raw.type30_12));
        datas.add(new Sound_Datas(31, 9, "(여)애교쟁이", "꺄악~ 벌써 한시야~", false, false,
                R.raw.type31_1,R.raw.type31_2,R.raw.type31_3,R.raw.type31_4,R.raw.type31_5,R.raw.type31_6,
                R.raw.type31_7,R.raw.type31_8,R.raw.type31_9,R.raw.type31_10,R.raw.type31_11,R.raw.type31_12));
        datas.add(new Sound_Datas(32, 3, "(여)옥희", "아져씨~ 벌써 한시된거 아시남?", false, false,
                R.raw.type32_1,R.raw.type32_2,R.raw.type32_3,R.raw.type32_4,R.raw.type32_5,R.raw.type32_6,
                R.raw.type32_7,R.raw.type32_8,R.raw.type32_9,R.raw.type32_10,R.raw.type32_11,R.raw.type32_12));
        datas.add(new Sound_Datas(33, 10, "(여)랑게랑게", "한시 랑게랑게", false, false,
                R.raw.type33_1,R.raw.type33_2,R.raw.type33_3,R.raw.type33_4,R.raw.type33_5,R.raw.type33_6,
                R.raw.type33_7,R.raw.type33_8,R.raw.type33_9,R.raw.type33_10,R.raw.type33_11,R.raw.type33_12));
        datas.add(new Sound_Datas(34, 4, "(여)뽀뽀~", "한시~ 뽀뽀~", false, false,
                R.raw.type34_1,R.raw.type34_2,R.raw.type34_3,R.raw.type34_4,R.raw.type34_5,R.raw.type34_6,
                R.raw.type34_7,R.raw.type34_8,R.raw.type34_9,R.raw.type34_10,R.raw.type34_11,R.raw.type34_12));
        datas.add(new Sound_Datas(35, 11, "(여)감미로운..", "한시에요~", false, false,
                R.raw.type35_1,R.raw.type35_2,R.raw.type35_3,R.raw.type35_4,R.raw.type35_5,R.raw.type35_6,
                R.raw.type35_7,R.raw.type35_8,R.raw.type35_9,R.raw.type35_10,R.raw.type35_11,R.raw.type35_12));

        datas.add(new Sound_Datas(36, 12, "(남)X파일 멀더요원", "스컬리! 스컬리! 지금 몇신지 알아냈어요. 이제 한시에요 스컬리", false, false,
                R.raw.type36_1,R.raw.type36_2,R.raw.type36_3,R.raw.type36_4,R.raw.type36_5,R.raw.type36_6,
                R.raw.type36_7,R.raw.type36_8,R.raw.type36_9,R.raw.type36_10,R.raw.type36_11,R.raw.type36_12));
        datas.add(new Sound_Datas(37, 13, "(남)전하~", "한시입니다. 전하~", false, false,
                R.raw.type37_1,R.raw.type37_2,R.raw.type37_3,R.raw.type37_4,R.raw.type37_5,R.raw.type37_6,
                R.raw.type37_7,R.raw.type37_8,R.raw.type37_9,R.raw.type37_10,R.raw.type37_11,R.raw.type37_12));
        datas.add(new Sound_Datas(38, 1, "(남)홈쇼핑", "아니 주부님들 시간을 모르시겠다구요? 한시 정각을 지나고 있습니다.", false, false,
                R.raw.type38_1,R.raw.type38_2,R.raw.type38_3,R.raw.type38_4,R.raw.type38_5,R.raw.type38_6,
                R.raw.type38_7,R.raw.type38_8,R.raw.type38_9,R.raw.type38_10,R.raw.type38_11,R.raw.type38_12));
        datas.add(new Sound_Datas(39, 14, "(여)귀염둥이", "주인님 한시에요~", false, false,
                R.raw.type39_1,R.raw.type39_2,R.raw.type39_3,R.raw.type39_4,R.raw.type39_5,R.raw.type39_6,
                R.raw.type39_7,R.raw.type39_8,R.raw.type39_9,R.raw.type39_10,R.raw.type39_11,R.raw.type39_12));
        datas.add(new Sound_Datas(40, 15, "(남)본인은~", "본인은~ 한시야~", false, false,
                R.raw.type40_1,R.raw.type40_2,R.raw.type40_3,R.raw.type40_4,R.raw.type40_5,R.raw.type40_6,
                R.raw.type40_7,R.raw.type40_8,R.raw.type40_9,R.raw.type40_10,R.raw.type40_11,R.raw.type40_12));
        datas.add(new Sound_Datas(41, 16, "(남)다정다감", "한시에요~, 두시", false, false,
                R.raw.type41_1,R.raw.type41_2,R.raw.type41_3,R.raw.type41_4,R.raw.type41_5,R.raw.type41_6,
                R.raw.type41_7,R.raw.type41_8,R.raw.type41_9,R.raw.type41_10,R.raw.type41_11,R.raw.type41_12));
        datas.add(new Sound_Datas(42, 17, "(남)봉골레 파스타 하나", "한시, 두시, 아 벌써 세시야?", false, false,
                R.raw.type42_1,R.raw.type42_2,R.raw.type42_3,R.raw.type42_4,R.raw.type42_5,R.raw.type42_6,
                R.raw.type42_7,R.raw.type42_8,R.raw.type42_9,R.raw.type42_10,R.raw.type42_11,R.raw.type42_12));
        datas.add(new Sound_Datas(43, 18, "(남)진지남", "한시입니다, 이젠 두시~", false, false,
                R.raw.type43_1,R.raw.type43_2,R.raw.type43_3,R.raw.type43_4,R.raw.type43_5,R.raw.type43_6,
                R.raw.type43_7,R.raw.type43_8,R.raw.type43_9,R.raw.type43_10,R.raw.type43_11,R.raw.type43_12));
        datas.add(new Sound_Datas(44, 19, "(남)터프남", "슬슬 한시겠군!, 이젠 두시!", false, false,
                R.raw.type44_1,R.raw.type44_2,R.raw.type44_3,R.raw.type44_4,R.raw.type44_5,R.raw.type44_6,
                R.raw.type44_7,R.raw.type44_8,R.raw.type44_9,R.raw.type44_10,R.raw.type44_11,R.raw.type44_12));
        datas.add(new Sound_Datas(45, 45, "(남)할아버지", "아이구~ 한시라네, 벌써 두시구먼", false, false,
                R.raw.type45_1,R.raw.type45_2,R.raw.type45_3,R.raw.type45_4,R.raw.type45_5,R.raw.type45_6,
                R.raw.type45_7,R.raw.type45_8,R.raw.type45_9,R.raw.type45_10,R.raw.type45_11,R.raw.type45_12));
        datas.add(new Sound_Datas(46, 46, "(남)그것이 알고싶다", "그런데 말입니다. 벌써 한시가 되었습니다.", false, false,
                R.raw.type46_1,R.raw.type46_2,R.raw.type46_3,R.raw.type46_4,R.raw.type46_5,R.raw.type46_6,
                R.raw.type46_7,R.raw.type46_8,R.raw.type46_9,R.raw.type46_10,R.raw.type46_11,R.raw.type46_12));
        datas.add(new Sound_Datas(47, 47, "(남)왕", "과인이 지금 한시라 말하지 않았소!", false, false,
                R.raw.type47_1,R.raw.type47_2,R.raw.type47_3,R.raw.type47_4,R.raw.type47_5,R.raw.type47_6,
                R.raw.type47_7,R.raw.type47_8,R.raw.type47_9,R.raw.type47_10,R.raw.type47_11,R.raw.type47_12));
        datas.add(new Sound_Datas(48, 48, "(남)롤 문도박사", "문도 한시에는 졸린다!", false, false,
                R.raw.type48_1,R.raw.type48_2,R.raw.type48_3,R.raw.type48_4,R.raw.type48_5,R.raw.type48_6,
                R.raw.type48_7,R.raw.type48_8,R.raw.type48_9,R.raw.type48_10,R.raw.type48_11,R.raw.type48_12));
        datas.add(new Sound_Datas(49, 49, "(남)도올 김용옥", "자~ 잘 보란 말이야~ 지금이 한시라~ 이거야", false, false,
                R.raw.type49_1,R.raw.type49_2,R.raw.type49_3,R.raw.type49_4,R.raw.type49_5,R.raw.type49_6,
                R.raw.type49_7,R.raw.type49_8,R.raw.type49_9,R.raw.type49_10,R.raw.type49_11,R.raw.type49_12));
        datas.add(new Sound_Datas(50, 50, "(남)외국인 노동자 블랑카", "한시에요 사장님 때리지 마세요", false, false,
                R.raw.type50_1,R.raw.type50_2,R.raw.type50_3,R.raw.type50_4,R.raw.type50_5,R.raw.type50_6,
                R.raw.type50_7,R.raw.type50_8,R.raw.type50_9,R.raw.type50_10,R.raw.type50_11,R.raw.type50_12));
        datas.add(new Sound_Datas(51, 51, "(남)자기야", "자기야 지금 한시야", false, false,
                R.raw.type51_1,R.raw.type51_2,R.raw.type51_3,R.raw.type51_4,R.raw.type51_5,R.raw.type51_6,
                R.raw.type51_7,R.raw.type51_8,R.raw.type51_9,R.raw.type51_10,R.raw.type51_11,R.raw.type51_12));
        datas.add(new Sound_Datas(52, 52, "(남)이등병", "헤헤헤~ 한시에요 병장님~", false, false,
                R.raw.type52_1,R.raw.type52_2,R.raw.type52_3,R.raw.type52_4,R.raw.type52_5,R.raw.type52_6,
                R.raw.type52_7,R.raw.type52_8,R.raw.type52_9,R.raw.type52_10,R.raw.type52_11,R.raw.type52_12));
        datas.add(new Sound_Datas(53, 53, "(남)할아버지", "이놈아~ 지금이 한시여~", false, false,
                R.raw.type53_1,R.raw.type53_2,R.raw.type53_3,R.raw.type53_4,R.raw.type53_5,R.raw.type53_6,
                R.raw.type53_7,R.raw.type53_8,R.raw.type53_9,R.raw.type53_10,R.raw.type53_11,R.raw.type53_12));
        datas.add(new Sound_Datas(54, 54, "(남)오빠남", "오빠~ 한시에 나랑 놀아줄꺼지?", false, false,
                R.raw.type54_1,R.raw.type54_2,R.raw.type54_3,R.raw.type54_4,R.raw.type54_5,R.raw.type54_6,
                R.raw.type54_7,R.raw.type54_8,R.raw.type54_9,R.raw.type54_10,R.raw.type54_11,R.raw.type54_12));

        datas.add(new Sound_Datas(55, 55, "(여)일본어1(日本語)", "一時になりました", false, false,
                R.raw.type55_1,R.raw.type55_2,R.raw.type55_3,R.raw.type55_4,R.raw.type55_5,R.raw.type55_6,
                R.raw.type55_7,R.raw.type55_8,R.raw.type55_9,R.raw.type55_10,R.raw.type55_11,R.raw.type55_12));
        datas.add(new Sound_Datas(56, 56, "(여)일본어2(日本語)", "お知らせします 一時です", false, false,
                R.raw.type56_1,R.raw.type56_2,R.raw.type56_3,R.raw.type56_4,R.raw.type56_5,R.raw.type56_6,
                R.raw.type56_7,R.raw.type56_8,R.raw.type56_9,R.raw.type56_10,R.raw.type56_11,R.raw.type56_12));

        datas.add(new Sound_Datas(57, 57, "(남)비트박스", "(비트박스) 한시입니다!", false, false,
                R.raw.type57_1,R.raw.type57_2,R.raw.type57_3,R.raw.type57_4,R.raw.type57_5,R.raw.type57_6,
                R.raw.type57_7,R.raw.type57_8,R.raw.type57_9,R.raw.type57_10,R.raw.type57_11,R.raw.type57_12));

        // The fifteen entries from here on differ from those above by passing a negative second
        // number and true as the fifth argument.
        datas.add(new Sound_Datas(58, -4, "(남)동굴남", "한시야", true, false,
                R.raw.type58_1,R.raw.type58_2,R.raw.type58_3,R.raw.type58_4,R.raw.type58_5,R.raw.type58_6,
                R.raw.type58_7,R.raw.type58_8,R.raw.type58_9,R.raw.type58_10,R.raw.type58_11,R.raw.type58_12));
        datas.add(new Sound_Datas(59, -5, "(남)한시인줄 아뢰오", "한시인줄 아뢰오~", true, false,
                R.raw.type59_1,R.raw.type59_2,R.raw.type59_3,R.raw.type59_4,R.raw.type59_5,R.raw.type59_6,
                R.raw.type59_7,R.raw.type59_8,R.raw.type59_9,R.raw.type59_10,R.raw.type59_11,R.raw.type59_12));
        datas.add(new Sound_Datas(60, -15, "(여)일본어3(日本語)", "一時ですよ", true, false,
                R.raw.type60_1,R.raw.type60_2,R.raw.type60_3,R.raw.type60_4,R.raw.type60_5,R.raw.type60_6,
                R.raw.type60_7,R.raw.type60_8,R.raw.type60_9,R.raw.type60_10,R.raw.type60_11,R.raw.type60_12));
        datas.add(new Sound_Datas(61, -14, "(여)일본 아이(日本語)", "一時", true, false,
                R.raw.type61_1,R.raw.type61_2,R.raw.type61_3,R.raw.type61_4,R.raw.type61_5,R.raw.type61_6,
                R.raw.type61_7,R.raw.type61_8,R.raw.type61_9,R.raw.type61_10,R.raw.type61_11,R.raw.type61_12));
        datas.add(new Sound_Datas(62, -7, "(여)한시 이옵니다", "한시 이옵니다", true, false,
                R.raw.type62_1,R.raw.type62_2,R.raw.type62_3,R.raw.type62_4,R.raw.type62_5,R.raw.type62_6,
                R.raw.type62_7,R.raw.type62_8,R.raw.type62_9,R.raw.type62_10,R.raw.type62_11,R.raw.type62_12));
        datas.add(new Sound_Datas(63, -8, "(여)웃음꽃 충만", "한시다아~", true, false,
                R.raw.type63_1,R.raw.type63_2,R.raw.type63_3,R.raw.type63_4,R.raw.type63_5,R.raw.type63_6,
                R.raw.type63_7,R.raw.type63_8,R.raw.type63_9,R.raw.type63_10,R.raw.type63_11,R.raw.type63_12));
        datas.add(new Sound_Datas(64, -1, "(여)수줍음 넘치는", "저... 저기... 한시인데요오...", true, false,
                R.raw.type64_1,R.raw.type64_2,R.raw.type64_3,R.raw.type64_4,R.raw.type64_5,R.raw.type64_6,
                R.raw.type64_7,R.raw.type64_8,R.raw.type64_9,R.raw.type64_10,R.raw.type64_11,R.raw.type64_12));
        datas.add(new Sound_Datas(65, -12, "(여)자기야~ 한시야~", "자기야~ 한시야~", true, false,
                R.raw.type65_1,R.raw.type65_2,R.raw.type65_3,R.raw.type65_4,R.raw.type65_5,R.raw.type65_6,
                R.raw.type65_7,R.raw.type65_8,R.raw.type65_9,R.raw.type65_10,R.raw.type65_11,R.raw.type65_12));
        datas.add(new Sound_Datas(66, -2, "(여)롤 아리", "한시에는 홀려볼까요?", true, false,
                R.raw.type66_1,R.raw.type66_2,R.raw.type66_3,R.raw.type66_4,R.raw.type66_5,R.raw.type66_6,
                R.raw.type66_7,R.raw.type66_8,R.raw.type66_9,R.raw.type66_10,R.raw.type66_11,R.raw.type66_12));
        datas.add(new Sound_Datas(67, -3, "(여)롤 팝스타 아리", "안녕~ 여러분의 팝스타 아리예요! 한시가 되었어요!", true, false,
                R.raw.type67_1,R.raw.type67_2,R.raw.type67_3,R.raw.type67_4,R.raw.type67_5,R.raw.type67_6,
                R.raw.type67_7,R.raw.type67_8,R.raw.type67_9,R.raw.type67_10,R.raw.type67_11,R.raw.type67_12));
        datas.add(new Sound_Datas(68, -6, "(여)포로리", "너부리야 너부리야 한시라고 알려주면 때릴꺼야? 때릴꺼야?", true, false,
                R.raw.type68_1,R.raw.type68_2,R.raw.type68_3,R.raw.type68_4,R.raw.type68_5,R.raw.type68_6,
                R.raw.type68_7,R.raw.type68_8,R.raw.type68_9,R.raw.type68_10,R.raw.type68_11,R.raw.type68_12));
        datas.add(new Sound_Datas(69, -9, "(여)롤러코스터", "오 마이갓! 한시가 되었어요. 똥줄이 타요", true, false,
                R.raw.type69_1,R.raw.type69_2,R.raw.type69_3,R.raw.type69_4,R.raw.type69_5,R.raw.type69_6,
                R.raw.type69_7,R.raw.type69_8,R.raw.type69_9,R.raw.type69_10,R.raw.type69_11,R.raw.type69_12));
        datas.add(new Sound_Datas(70, -10, "(여)TJ미디어", "TJ 미디어에서 한시를 알려드립니다.", true, false,
                R.raw.type70_1,R.raw.type70_2,R.raw.type70_3,R.raw.type70_4,R.raw.type70_5,R.raw.type70_6,
                R.raw.type70_7,R.raw.type70_8,R.raw.type70_9,R.raw.type70_10,R.raw.type70_11,R.raw.type70_12));
        datas.add(new Sound_Datas(71, -11, "(여)안성댁", "나 안성댁 박희진이 한시를 알려드리다다라다다다~", true, false,
                R.raw.type71_1,R.raw.type71_2,R.raw.type71_3,R.raw.type71_4,R.raw.type71_5,R.raw.type71_6,
                R.raw.type71_7,R.raw.type71_8,R.raw.type71_9,R.raw.type71_10,R.raw.type71_11,R.raw.type71_12));
        datas.add(new Sound_Datas(72, -13, "(여)부드러운", "안녕하세요. 한시 정각을 알려드릴게요~", true, false,
                R.raw.type72_1,R.raw.type72_2,R.raw.type72_3,R.raw.type72_4,R.raw.type72_5,R.raw.type72_6,
                R.raw.type72_7,R.raw.type72_8,R.raw.type72_9,R.raw.type72_10,R.raw.type72_11,R.raw.type72_12));

        SharedPreferences pref = getSharedPreferences("bnb", MODE_PRIVATE);
        // Defaults to 0 when nothing has been stored.
        voice_version = pref.getInt("voice_version", 0);
        Pog.Log(voice_version);

        // The adapter starts over an empty order_rank_datas; rows appear only once get_items,
        // started from onResume, fills it.
        Init_Listview();
    }

    /**
     * Reads the balance from preferences rather than from the field, so after a purchase it must
     * run after the new value is committed. NumberFormat applies locale grouping, e.g. 12345 shows
     * as 12,345 where a comma groups thousands.
     */
    private void draw_point(){
        SharedPreferences pref = getSharedPreferences("bnb", MODE_PRIVATE);
        have_point = pref.getInt("point", 0);

        NumberFormat format = NumberFormat.getInstance();
        tv_point.setText(format.format(have_point));
    }

    @Override
    public void onPause() {super.onPause();
        // The selection is saved only here, so a choice made with a radio button or the advanced
        // check is stored when the screen is left.
        SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
        editor.putInt("voice_version", voice_version);
        editor.commit();
        Pog.Log("onPause Save voice_version:"+voice_version);

        stop();
        // Playback is stopped first, then the volume captured in onResume is handed back to
        // BB.setStreamVolume.
        BB.setStreamVolume(getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, currVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
    @Override
    public void onResume() {super.onResume();
        // Runs on every return to the screen, so the balance and purchase list are refreshed after
        // a visit to Point_Shop.
        draw_point();
        get_items();

        SharedPreferences pref = getSharedPreferences("bnb", MODE_PRIVATE);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current level must be read before the stored level, default 3, replaces it; reading
        // it afterwards would make onPause restore the preview level.
        currVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int volume = pref.getInt("volume", 3);
        BB.setStreamVolume(getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Sends the serial to the sell-list address on a WW thread and handles the reply on a Handler
     * bound to the calling thread's looper, so list and view updates run on the UI thread when
     * this is called from it.
     */
    public void get_items(){
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message recvMessage) {
                loading_dialog.closeDialog();
                Pog.Log(recvMessage.what);

                switch(recvMessage.what){
                    // A failed connection closes the screen, since the list cannot be built
                    // without the server data.
                    case WW.NOT_CONNET:
                        BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network));
                        finish(); break;
                    case WW.SUCCESE:

                        // The reply fields are a purchase count, that many catalogue positions, an
                        // order count, then that many positions in ranking order. For example
                        // 2,0,5,3,5,1,7 marks positions 0 and 5 bought, then gives positions 5, 1
                        // and 7, if their rank is positive, ranks 1, 2 and 3.
                        String[] str = BB.db2app(recvMessage.obj);
                        Pog.Log(recvMessage.obj);

                        int buy_count = Integer.parseInt(str[0]);
                        int k=1;
                        for(int i=0; i<buy_count; i++) {
                            int idx = Integer.parseInt(str[k]);
                            // Purchase flags are only set, never cleared, so a later refresh can
                            // add purchases but not remove them.
                            datas.get(idx).buy = true;
                            k++;
                        }

                        int order_count = Integer.parseInt(str[k]);
                        k++;

                        order_rank_datas.clear();
                        for(int i=0; i<order_count; i++){
                            int idx = Integer.parseInt(str[k]);
                            k++;
                            // Only entries whose rank is already positive are renumbered by their
                            // place in the server order and shown; entries at 0 or below keep
                            // their rank here, and a positive-rank entry the server leaves out
                            // gets no row.
                            if(datas.get(idx).rank > 0) datas.get(idx).rank = i+1;

                            if(datas.get(idx).rank>0) order_rank_datas.add(datas.get(idx));
                        }

                        // Position 0 always becomes the first row with rank 0, whatever the server
                        // sent.
                        datas.get(0).rank = 0;
                        order_rank_datas.addFirst(datas.get(0));

                        // Entries with ranks -20 to -1 are inserted one at a time at index 6, each
                        // pushing the earlier ones down, so they end up after the first six rows
                        // in the order -1, -2 and onward to -20. Only the first entry holding a
                        // given rank is used, and inserting at 6 needs at least six rows already
                        // in the list.
                        for(int i=-20; i<0; i++){
                            for(int j=0; j<datas.size(); j++){
                                if(i == datas.get(j).rank){
                                    order_rank_datas.add(6, datas.get(j));
                                    break;
                                }
                            }
                        }

                        // Stable split into two passes: bought rows first, then unbought ones,
                        // each group keeping the order built above.
                        LinkedList<Sound_Datas> temp_order_rank_datas = new LinkedList<Sound_Datas>(order_rank_datas);
                        order_rank_datas.clear();

                        for(int i=0; i<temp_order_rank_datas.size(); i++){
                            Sound_Datas data = temp_order_rank_datas.get(i);
                            if(data.buy) {
                                order_rank_datas.add(data);
                            }
                        }
                        for(int i=0; i<temp_order_rank_datas.size(); i++){
                            Sound_Datas data = temp_order_rank_datas.get(i);
                            if(!data.buy) {
                                order_rank_datas.add(data);
                            }
                        }

                        // The adapter wraps order_rank_datas itself, so this redraw shows the
                        // refilled list.
                        adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // The loading dialog shown here is closed at the top of the handler, whatever the reply
        // code.
        loading_dialog.showDialog();

        WW ww = new WW(handler, getString(R.string.sell_list_url));
        ww.add("serial", serial);
        // WW runs as a daemon thread, so a pending request does not keep the process alive.
        ww.setDaemon(true); ww.start();
    }

    /**
     * Leaves the player alone when none exists; clearing is_play lets getView hide the stop icon
     * on the next redraw.
     */
    public void stop(){
        is_play=false;
        if(alram_sound!=null){
            alram_sound.stop(); alram_sound.release(); alram_sound=null;
        }
    }

    /**
     * Plays clip sound_track of the entry at sound_index; callers must release any previous player
     * first, because alram_sound is overwritten.
     */
    private void play(){
        is_play=true;
        try {
            // Raw resources sit inside the package file, so the descriptor covers that whole file
            // and the start offset and length select this clip.
            AssetFileDescriptor Afd = getResources().openRawResourceFd(order_rank_datas.get(sound_index).files[sound_track]);
            FileDescriptor fd = Afd.getFileDescriptor();
            alram_sound = new MediaPlayer();
            alram_sound.setDataSource(fd, Afd.getStartOffset(), Afd.getLength());
            // MediaPlayer holds its own reference once setDataSource returns, so the descriptor
            // can be closed right away.
            Afd.close();
            alram_sound.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // prepare blocks until the clip is ready; the listener is set before start so the
            // chain to the next clip is in place.
            alram_sound.prepare();

            alram_sound.setOnCompletionListener(sound_listener);
            alram_sound.start();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Asks the server to buy one voice, sending the serial and the row's idx. Code -4 opens the
     * not-enough-points prompt, -3 shows a message, and a connection failure resends the same
     * request.
     */
    public void buy_alarm(final int select_alarm){
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message recvMessage) {
                loading_dialog.closeDialog();
                switch(recvMessage.what){
                    case -4: Show_Dialog_Heart_Lack(); break;
                    case -3: BB.Toast(getApplicationContext(), getString(R.string.str228)); break;
                    case WW.NOT_CONNET:
                        // retry_Init_InApp is shared with buy_all_alarm and never reset: the
                        // comparison sees 0, 1, 2 and 3 and retries, so over the activity's life
                        // four failed connections are retried and the fifth closes the screen.
                        if(retry_Init_InApp++ > 3){
                            BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network));
                            finish();
                        }else buy_alarm(select_alarm);
                        break;
                    case WW.SUCCESE:
                        String[] str = BB.db2app(recvMessage.obj);
                        String add_result = str[0];
                        // Field 1 of the reply is the new balance; it is committed before
                        // draw_point, which reads it back from preferences.
                        have_point = Integer.parseInt(str[1]);

                        SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
                        editor.putInt("point", have_point);
                        editor.commit();

                        // Refreshing flags and order moves the bought voice into the bought group
                        // and swaps its buy button for a radio button.
                        get_items();
                        draw_point();

                        BB.Toast(getApplicationContext(), getString(R.string.str180), 1);
                }
                return true;
            }
        });

        loading_dialog.showDialog();
        Pog.Log("select_alarm:"+select_alarm);

        WW ww = new WW(handler, getString(R.string.item_add));
        ww.add("serial", serial);
        ww.add("item", select_alarm);
        ww.setDaemon(true); ww.start();
    }
    /**
     * Same flow as buy_alarm for several voices at once: buy_cnt is the number of voices and
     * buy_index their idx values joined by |. There is no -3 case here, so such a reply only
     * closes the loading dialog.
     */
    private void buy_all_alarm( final int buy_cnt, final String buy_index){
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message recvMessage) {
                loading_dialog.closeDialog();
                switch(recvMessage.what){
                    case -4: Show_Dialog_Heart_Lack(); break;
                    case WW.NOT_CONNET:
                        if(retry_Init_InApp++ > 3){ BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network)); finish();}
                        else buy_all_alarm(buy_cnt, buy_index);
                        break;
                    case WW.SUCCESE:
                        String[] str = BB.db2app(recvMessage.obj);
                        String add_result = str[0];
                        have_point = Integer.parseInt(str[1]);

                        SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
                        editor.putInt("point", have_point);
                        editor.commit();

                        get_items();
                        draw_point();
                        BB.Toast(getApplicationContext(), getString(R.string.str122));
                }
                return true;
            }
        });

        loading_dialog.showDialog();
        Pog.Log("buy_all_alarm:" + buy_cnt + " - " + buy_index);

        WW ww = new WW(handler, getString(R.string.item_all_add));
        ww.add("serial", serial);
        ww.add("buy_cnt", buy_cnt);
        ww.add("buy_index", buy_index);
        ww.setDaemon(true); ww.start();
    }


    /**
     * Offers a trip to Point_Shop when the balance is too low; either button closes the dialog.
     */
    private void Show_Dialog_Heart_Lack(){
        final Dialog_Custom dialog = new Dialog_Custom(this);
        dialog.title = getString(R.string.app_name);
        dialog.message = getString(R.string.string78);
        dialog.left = getString(R.string.ok);
        dialog.right = getString(R.string.no);
        dialog.show(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn_left) {
                    Intent intent = new Intent(Sound_Select.this, Point_Shop.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
                dialog.dismiss();
            }
        });
    }

    public void btn_shop(View view){
        Intent intent = new Intent(this, Point_Shop.class);
        startActivity(intent);
    }

    /**
     * Counts failed purchase connections for both purchase methods together.
     */
    int retry_Init_InApp = 0;
    public void btn_all_buy(View view){
        buy_all();
    }
    /**
     * Ids of the unbought voices gathered by the last buy_all, joined by |.
     */
    String buy_index = "";
    /**
     * Collects every unbought row in display order, numbering the names for the dialog and joining
     * idx values into buy_index. For unbought rows with idx 3 and 7 this gives two numbered name
     * lines, buy_index 3|7, buy_cnt 2 and a cost of 100 points.
     */
    private void buy_all(){
        buy_cnt = 0;
        String items=null;
        final int need_point;
        for(int i=0; i<order_rank_datas.size(); i++){
            if(!order_rank_datas.get(i).buy){

                buy_cnt ++;

                if(items==null) {
                    items = buy_cnt+"."+order_rank_datas.get(i).name;
                    buy_index = order_rank_datas.get(i).idx+"";
                }
                else {
                    items += "\n"+buy_cnt+"."+order_rank_datas.get(i).name;
                    buy_index += "|"+order_rank_datas.get(i).idx;
                }
            }
        }
        // With nothing left to buy a message is shown and no dialog or request follows.
        if(buy_cnt==0){
            BB.Toast(getApplicationContext(), getString(R.string.str126));
            return;
        }
        // Fixed price of 50 points per voice, the same figure the row buy button shows.
        need_point = buy_cnt * 50;

        final Dialog_Custom dialog = new Dialog_Custom(this);
        dialog.title = getString(R.string.app_name);
        dialog.sub_title = getString(R.string.str125, buy_cnt+"", need_point+"");
        dialog.message = getString(R.string.str176)+"\n"+items;
        dialog.left = getString(R.string.ok);
        dialog.right = getString(R.string.no);
        dialog.show(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn_left) {
                    // This check uses the cached have_point; the server can still answer -4, which
                    // opens the same prompt.
                    if(have_point < need_point) Show_Dialog_Heart_Lack();
                    else buy_all_alarm(buy_cnt, buy_index);
                }
                dialog.dismiss();
            }
        });
    }
    private void Init_Listview(){
        // Built over order_rank_datas, so changes to that list appear after notifyDataSetChanged.
        adapter = new Custom_adapter<Sound_Datas>(this, R.layout.sound_select_row, order_rank_datas);
        ListView listview = (ListView)findViewById(R.id.listView);
        listview.setBackgroundColor(Color.TRANSPARENT);
        listview.setAdapter(adapter);
    }

    /**
     * Its datas field is the list passed in, order_rank_datas, not the outer catalogue of the same
     * name.
     */
    public class Custom_adapter<T extends Sound_Datas> extends ArrayAdapter<T> {
        private Context context;
        private List<T> datas;
        public Custom_adapter(Context context, int textViewResourceId,List<T> objects) {
            super(context, textViewResourceId, objects);
            this.datas = objects;
            this.context = context;
        }
        /**
         * Reuses a recycled row view when one is given, then rebinds every field and listener,
         * since a recycled view still carries the previous row's state.
         */
        public View getView(final int position, View v, ViewGroup parent) {
            if(v == null){v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sound_select_row, null);}
            final Sound_Datas item = datas.get(position);
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.li_info);
            TextView tv_name =(TextView)v.findViewById(R.id.tv_name);
            TextView tv_rank =(TextView)v.findViewById(R.id.tv_rank);
            TextView tv_info =(TextView)v.findViewById(R.id.tv_info);
            Button button = (Button)v.findViewById(R.id.btn_buy);
            RadioButton radio_select = (RadioButton)v.findViewById(R.id.radio_select);
            ImageView img_play = (ImageView)v.findViewById(R.id.img_play);

            // Rank label: a negative rank shows new in red, 0 shows the fixed default label, and a
            // positive rank shows the number with a suffix.
            if(item.rank < 0){tv_rank.setText("new"); tv_rank.setTextColor(Color.RED);}
            else if(item.rank == 0){tv_rank.setText("기본"); tv_rank.setTextColor(Color.BLACK);}
            else {tv_rank.setText(item.rank+"위"); tv_rank.setTextColor(Color.BLACK);}
            tv_name.setText(item.name);
            tv_info.setText(item.info);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is playing stops it; tapping any other row restarts
                    // from clip 0 on that row, with stop releasing the old player before play
                    // creates a new one.
                    if(is_play && sound_index==position){
                        stop();
                    }else{
                        sound_index = position;
                        sound_track = 0;
                        stop();
                        play();
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            // While playing, only the playing row shows an icon, the stop icon; every other row
            // hides it.
            if(is_play){
                img_play.setVisibility(View.VISIBLE);
                if(sound_index == position) img_play.setImageResource(R.drawable.icon_stop);
                else {img_play.setVisibility(View.GONE); img_play.setImageResource(R.drawable.icon_play);}
            }else{img_play.setVisibility(View.GONE);}


            // Bought rows show a radio button for choosing them, unbought rows a buy button.
            if(item.buy) {button.setVisibility(View.GONE); radio_select.setVisibility(View.VISIBLE);}
            else {button.setVisibility(View.VISIBLE); radio_select.setVisibility(View.GONE);}
            if(voice_version == item.idx) radio_select.setChecked(true);
            else radio_select.setChecked(false);

            // Each drawn row sets the advanced check from voice_version, so it follows the radio
            // buttons without a separate update.
            if(voice_version==999){
                advanced_check.setChecked(true);
                tv_advanced_state.setVisibility(View.VISIBLE);
            }else{
                advanced_check.setChecked(false);
                tv_advanced_state.setVisibility(View.GONE);
            }

            radio_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a row changes voice_version only in memory until onPause; the
                    // redraw unchecks the other radios and the advanced check.
                    voice_version = item.idx;
                    adapter.notifyDataSetChanged();
                }
            });


            // The price only fills in the dialog text; buy_alarm sends just the idx.
            final int need_point = 50;
            final int select_alarm = item.idx;
            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog_Custom dialog = new Dialog_Custom(Sound_Select.this);
                    dialog.title = getString(R.string.app_name);
                    dialog.message = getString(R.string.str42, need_point+"");
                    dialog.left = getString(R.string.ok);
                    dialog.right = getString(R.string.no);
                    dialog.show(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.btn_left) {
                                buy_alarm(select_alarm);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            });

            return v;
        }
    }

    /**
     * getView compares every radio button with voice_version, so after this only a row whose idx
     * is 999 would stay checked, and the advanced check is ticked.
     */
    public void btn_advanced_check(View view){
        voice_version = 999;
        adapter.notifyDataSetChanged();
    }

    /**
     * Finishing here triggers onPause, which saves the current voice_version before the next
     * screen takes over.
     */
    public void btn_advanced(View view){
        Intent intent = new Intent(this, Advanced_Sound_Select.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

    }

    /**
     * Menu with the formatted balance in its subtitle: the first button runs the same buy_all as
     * btn_all_buy and the second opens Advanced_Sound_Select and finishes this screen.
     */
    public void btn_menu(View view){
        NumberFormat format = NumberFormat.getInstance();
        final String format_point = format.format(have_point)+"P";

        final Dialog_vertical_btns dialog = new Dialog_vertical_btns(this);
        dialog.sub_title = getString(R.string.str220)+format_point;
        dialog.btn1 = getString(R.string.str221);
        dialog.btn2 = getString(R.string.str222);

        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.btn_1){
                    buy_all();
                }else if(view.getId()== R.id.btn_2){

                    Intent intent = new Intent(Sound_Select.this, Advanced_Sound_Select.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

                }
                dialog.dismiss();
            }
        });
    }
}
