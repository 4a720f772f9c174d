/*
 * Lets the user pick and buy the voice clip that announces one hour slot, whose index arrives in
 * the intent. onCreate builds the full catalogue in `datas`, and each onResume asks the server for
 * owned and ranked entries; get_items then rebuilds `order_rank_datas`, the list the adapter
 * draws. Row taps preview the clip for the slot's hour, buy buttons spend points through buy_alarm
 * or buy_all_alarm, and both refresh the list through get_items. Points, the chosen voice and the
 * notification volume are shared through the "bnb" preferences. The volume is raised in onResume
 * and put back in onPause.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import common.Loading_Dialog;
import common.Pog;
import common.Serial;
import common.WW;

import java.io.FileDescriptor;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps playback state (`alram_sound`, `is_play`, `sound_index`) as activity fields so the inner
 * adapter's row listeners and the lifecycle methods can reach them.
 */
public class Advanced_Sound_Select_OnTime extends Activity {
	/**
	 * Built at field initialisation with this activity. Every network call opens it before
	 * starting and every handler closes it first, whatever result code arrives.
	 */
	Loading_Dialog loading_dialog = new Loading_Dialog(this);
	String serial;
	/**
	 * Bound to `order_rank_datas`, not to `datas`, so only the entries get_items chose are shown.
	 */
	Custom_adapter<Sound_Datas> adapter;		
	/**
	 * Full catalogue in insertion order. get_items looks entries up by list position using numbers
	 * from the server, so that order must not change.
	 */
	LinkedList<Sound_Datas> datas;
	/**
	 * Display list owned by the adapter. It is only cleared and refilled, never reassigned, so the
	 * adapter keeps pointing at it and notifyDataSetChanged is enough to redraw.
	 */
	LinkedList<Sound_Datas> order_rank_datas = new LinkedList<Sound_Datas>();	
	Dialog dialog = null;
	/**
	 * Cached copy of the "point" preference. btn_all_buy checks it before asking the server to buy
	 * everything.
	 */
	int have_point = 0;	
	TextView tv_point;	
	AudioManager am;
	/**
	 * Notification volume captured in onResume so onPause can put it back.
	 */
	int currVol;	
	// area sound	
	MediaPlayer alram_sound;
	/**
	 * True while a preview clip is meant to be playing. getView reads it to choose the stop icon.
	 */
	boolean is_play = false;
	/**
	 * sound_index is a position in `order_rank_datas`, not an entry's idx, so it points at a
	 * different voice if the list is rebuilt during playback.
	 */
	int sound_index, sound_track;
	
	RadioButton advanced_check;
	/**
	 * Loaded from and saved to the "voice_version" preference. It is set to an entry's idx by the
	 * row radio button and to 999 by btn_advanced_check.
	 */
	int voice_version;
	
	/**
	 * The idx of the voice currently assigned to this slot, read from the intent. Its row shows a
	 * checked radio button instead of a buy button.
	 */
	int advenced_voice_version;
	/**
	 * Zero-based slot index from the intent. The title shows it plus one, and play picks the clip
	 * with it modulo 12.
	 */
	int select_time;

	
	
	/**
	 * Runs when a preview ends. It frees the player, clears the flag and redraws, so the stop icon
	 * disappears without a tap.
	 */
	MediaPlayer.OnCompletionListener sound_listener = new OnCompletionListener() 
	{		
		public void onCompletion(MediaPlayer mp) 
		{		
			 if(alram_sound != null) 
		    	 {
		    		 alram_sound.stop();
		    		 alram_sound.release();
		    		 alram_sound = null;
		    	 }					 
			 is_play = false;
			 // Needed because the row icons are drawn only from `is_play` inside getView.
			 adapter.notifyDataSetChanged();
		}
	};
		
@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);	
	// requestWindowFeature must come before setContentView, or the framework throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);	
	setContentView(R.layout.advanced_sound_select_ontime);
	
	// Without a serial the user is sent to Login and this activity ends. The return stops the rest
	// of onCreate from running on a finishing activity.
	serial = Serial.get_Serial(getApplicationContext());
	if(serial == null) {
		startActivity(new Intent(Advanced_Sound_Select_OnTime.this, Login.class));
		finish();
		return;
	}
	
	tv_point = findViewById(R.id.tv_point);
	advanced_check = findViewById(R.id.advanced_check);
	
	// Both extras default to 0 when missing, which gives slot 0 and an assigned idx of 0.
	advenced_voice_version = getIntent().getIntExtra("advenced_voice_version", 0);
	select_time = getIntent().getIntExtra("select_time", 0);
	TextView tv_title = findViewById(R.id.tv_title);	
	// The slot index is zero-based, so 0 shows "01:00" and 12 shows "13:00". Hours below ten get a
	// leading zero.
	int hour = select_time + 1;		
	tv_title.setText( ((hour < 10)?  ("0" + hour) : (""+hour)) + ":00");		
		
	// Each entry carries a name, a sample line and twelve raw clip ids. files[0] to files[11] are
	// indexed by select_time % 12 in play. Entries with one recording repeat the same id twelve
	// times so every hour still finds a clip.
	datas = new LinkedList<Sound_Datas>();
	 // special - default
	datas.add(new Sound_Datas(0,   0, "기본알림음(무료)",          "한시, 두시, 세시", false, true, 
			R.raw.type0_1, R.raw.type0_2, R.raw.type0_3, R.raw.type0_4, R.raw.type0_5, R.raw.type0_6,
			R.raw.type0_7, R.raw.type0_8, R.raw.type0_9, R.raw.type0_10, R.raw.type0_11, R.raw.type0_12));
	
	// Special - woman
	datas.add(new Sound_Datas(1,  20, "(여)귀여운 아이 Ver.1",      "하안시~, 두우시~", false, false, 
			R.raw.type1_1, R.raw.type1_2, R.raw.type1_3, R.raw.type1_4, R.raw.type1_5, R.raw.type1_6,
			R.raw.type1_7, R.raw.type1_8, R.raw.type1_9, R.raw.type1_10, R.raw.type1_11, R.raw.type1_12));		
	datas.add(new Sound_Datas(2, 21, "(여)귀여운 아이 Ver.2", "한시야~, 두시야~, 세시야~", false, false, 
			R.raw.type2_1, R.raw.type2_2, R.raw.type2_3, R.raw.type2_4, R.raw.type2_5, R.raw.type2_6,
			R.raw.type2_7, R.raw.type2_8, R.raw.type2_9, R.raw.type2_10, R.raw.type2_11, R.raw.type2_12));
	datas.add(new Sound_Datas(3, 22, "(여)귀여운 아이 Ver.3", "한시에요~, 두시에요~", false, false, 
			R.raw.type3_1, R.raw.type3_2, R.raw.type3_3, R.raw.type3_4, R.raw.type3_5, R.raw.type3_6,
			R.raw.type3_7, R.raw.type3_8, R.raw.type3_9, R.raw.type3_10, R.raw.type3_11, R.raw.type3_12));
	datas.add(new Sound_Datas(4, 23, "(여)귀여운 아이 Ver.4","한시입니다, 두시입니다", false, false, 
			R.raw.type4_1, R.raw.type4_2, R.raw.type4_3, R.raw.type4_4, R.raw.type4_5, R.raw.type4_6,
			R.raw.type4_7, R.raw.type4_8, R.raw.type4_9, R.raw.type4_10, R.raw.type4_11, R.raw.type4_12));
	datas.add(new Sound_Datas(5, 24, "(여)귀여운 아이(사랑해)", "사랑해", false, false, 
			R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5,
			R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5, R.raw.type5));
	datas.add(new Sound_Datas(6, 25, "(여)귀여운 아이(아빠 빨리오세요)", "아빠 빨리오세요", false, false, 
			R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6,
			R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6, R.raw.type6));
	datas.add(new Sound_Datas(7, 26, "(여)귀여운 아이(아빠 사랑해)", "아빠 사랑해", false, false, 
			R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7,
			R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7, R.raw.type7));	
	datas.add(new Sound_Datas(8, 27, "(여)귀여운 아이(아빠 파이팅)", "아빠 파이팅", false, false, 
			R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8,
			R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8, R.raw.type8));
	datas.add(new Sound_Datas(9, 28, "(여)귀여운 아이(엄마 빨리오세요)", "엄마 빨리오세요", false, false, 
			R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9,
			R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9, R.raw.type9));	
	datas.add(new Sound_Datas(10, 29, "(여)귀여운 아이(엄마 사랑해)", "엄마 사랑해", false, false, 
			R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10,
			R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10, R.raw.type10));
	datas.add(new Sound_Datas(11, 30, "(여)귀여운 아이(엄마 파이팅)", "엄마 파이팅", false, false, 
			R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11,
			R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11, R.raw.type11));
	datas.add(new Sound_Datas(12, 31, "(여)귀여운 아이(힘내)", "힘내", false, false, 
			R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12,
			R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12, R.raw.type12));
	
	datas.add(new Sound_Datas(13, 32, "(여)밝은 여자 Ver.1",      "한시, 두시, 세시", false, false, 
			R.raw.type13_1, R.raw.type13_2, R.raw.type13_3, R.raw.type13_4, R.raw.type13_5, R.raw.type13_6,
			R.raw.type13_7, R.raw.type13_8, R.raw.type13_9, R.raw.type13_10, R.raw.type13_11, R.raw.type13_12));		
	datas.add(new Sound_Datas(14, 33,"(여)밝은 여자 Ver.2",     "한시야~, 두시야~", false, false, 
			R.raw.type14_1, R.raw.type14_2, R.raw.type14_3, R.raw.type14_4, R.raw.type14_5, R.raw.type14_6,
			R.raw.type14_7, R.raw.type14_8, R.raw.type14_9, R.raw.type14_10, R.raw.type14_11, R.raw.type14_12));
	datas.add(new Sound_Datas(15, 34, "(여)밝은 여자 Ver.3",     "한시~, 두시~", false, false, 
			R.raw.type15_1, R.raw.type15_2, R.raw.type15_3, R.raw.type15_4, R.raw.type15_5, R.raw.type15_6,
			R.raw.type15_7, R.raw.type15_8, R.raw.type15_9, R.raw.type15_10, R.raw.type15_11, R.raw.type15_12));
	datas.add(new Sound_Datas(16, 35, "(여)밝은 여자 Ver.4",     "한시에요, 두시에요", false, false, 
			R.raw.type16_1, R.raw.type16_2, R.raw.type16_3, R.raw.type16_4, R.raw.type16_5, R.raw.type16_6,
			R.raw.type16_7, R.raw.type16_8, R.raw.type16_9, R.raw.type16_10, R.raw.type16_11, R.raw.type16_12));
	datas.add(new Sound_Datas(17, 36, "(여)밝은 여자 Ver.5",     "한시입니다, 두시입니다", false, false, 
			R.raw.type17_1, R.raw.type17_2, R.raw.type17_3, R.raw.type17_4, R.raw.type17_5, R.raw.type17_6,
			R.raw.type17_7, R.raw.type17_8, R.raw.type17_9, R.raw.type17_10, R.raw.type17_11, R.raw.type17_12));
	datas.add(new Sound_Datas(18, 37,"(여)밝은 여자(사랑해)", "사랑해", false, false, 
			R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18,
			R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18, R.raw.type18));
	datas.add(new Sound_Datas(19, 38, "(여)밝은 여자(아빠 빨리오세요)", "아빠 빨리오세요", false, false, 
			R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19,
			R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19, R.raw.type19));
	datas.add(new Sound_Datas(20, 39,"(여)밝은 여자(아빠 사랑해)", "아빠 사랑해", false, false, 
			R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20,
			R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20, R.raw.type20));	
	datas.add(new Sound_Datas(21, 40, "(여)밝은 여자(아빠 파이팅)", "아빠 파이팅", false, false, 
			R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21,
			R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21, R.raw.type21));
	datas.add(new Sound_Datas(22, 41, "(여)밝은 여자(엄마 빨리오세요)", "엄마 빨리오세요", false, false, 
			R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22,
			R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22, R.raw.type22));
	datas.add(new Sound_Datas(23, 42,"(여)밝은 여자(엄마 사랑해)", "엄마 사랑해", false, false, 
			R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23,
			R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23, R.raw.type23));
	datas.add(new Sound_Datas(24, 43, "(여)밝은 여자(엄마 파이팅)", "엄마 파이팅", false, false, 
			R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24,
			R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24, R.raw.type24));
	datas.add(new Sound_Datas(25, 44, "(여)밝은 여자(힘내)", "힘내", false, false, 
			R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25,
			R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25, R.raw.type25));
	
	datas.add(new Sound_Datas(26, 2,  "(여)아나운서 목소리" ,   "한시입니다, 두시입니다", false, false, 
			R.raw.type26_1, R.raw.type26_2, R.raw.type26_3, R.raw.type26_4, R.raw.type26_5, R.raw.type26_6,
			R.raw.type26_7, R.raw.type26_8, R.raw.type26_9, R.raw.type26_10, R.raw.type26_11, R.raw.type26_12));	
	datas.add(new Sound_Datas(27, 5,  "(여)말괄량이" ,   "한시 그게 뭐에요? 맛있는거에요?", false, false, 
			R.raw.type27_1, R.raw.type27_2, R.raw.type27_3, R.raw.type27_4, R.raw.type27_5, R.raw.type27_6,
			R.raw.type27_7, R.raw.type27_8, R.raw.type27_9, R.raw.type27_10, R.raw.type27_11, R.raw.type27_12));
	datas.add(new Sound_Datas(28, 6,  "(여)19금 섹시" ,   "아~♥ 잠깐 한시라뇨... 아안돼~♥", false, false,
			R.raw.type28_1, R.raw.type28_2, R.raw.type28_3, R.raw.type28_4, R.raw.type28_5, R.raw.type28_6,
			R.raw.type28_7, R.raw.type28_8, R.raw.type28_9, R.raw.type28_10, R.raw.type28_11, R.raw.type28_12));			
	datas.add(new Sound_Datas(29, 7,  "(여)깨물어주고 싶은 아기" ,   "한시에요~ 내말 들려요오?", false, false, 
			R.raw.type29_1, R.raw.type29_2, R.raw.type29_3, R.raw.type29_4, R.raw.type29_5, R.raw.type29_6,
			R.raw.type29_7, R.raw.type29_8, R.raw.type29_9, R.raw.type29_10, R.raw.type29_11, R.raw.type29_12));
	datas.add(new Sound_Datas(30, 8,  "(여)와우~" ,   "와우~ 한시에요~", false, false, 
			R.raw.type30_1, R.raw.type30_2, R.raw.type30_3, R.raw.type30_4, R.raw.type30_5, R.raw.type30_6,
			R.raw.type30_7, R.raw.type30_8, R.raw.type30_9, R.raw.type30_10, R.raw.type30_11, R.raw.type30_12));
	datas.add(new Sound_Datas(31, 9,  "(여)애교쟁이" ,   "꺄악~ 벌써 한시야~", false, false, 
			R.raw.type31_1, R.raw.type31_2, R.raw.type31_3, R.raw.type31_4, R.raw.type31_5, R.raw.type31_6,
			R.raw.type31_7, R.raw.type31_8, R.raw.type31_9, R.raw.type31_10, R.raw.type31_11, R.raw.type31_12));
	datas.add(new Sound_Datas(32, 3,  "(여)옥희" ,   "아져씨~ 벌써 한시된거 아시남?", false, false, 
			R.raw.type32_1, R.raw.type32_2, R.raw.type32_3, R.raw.type32_4, R.raw.type32_5, R.raw.type32_6,
			R.raw.type32_7, R.raw.type32_8, R.raw.type32_9, R.raw.type32_10, R.raw.type32_11, R.raw.type32_12));
	datas.add(new Sound_Datas(33, 10,  "(여)랑게랑게" ,   "한시 랑게랑게", false, false, 
			R.raw.type33_1, R.raw.type33_2, R.raw.type33_3, R.raw.type33_4, R.raw.type33_5, R.raw.type33_6,
			R.raw.type33_7, R.raw.type33_8, R.raw.type33_9, R.raw.type33_10, R.raw.type33_11, R.raw.type33_12));
	datas.add(new Sound_Datas(34, 4,  "(여)뽀뽀~" ,   "한시~ 뽀뽀~", false, false, 
			R.raw.type34_1, R.raw.type34_2, R.raw.type34_3, R.raw.type34_4, R.raw.type34_5, R.raw.type34_6,
			R.raw.type34_7, R.raw.type34_8, R.raw.type34_9, R.raw.type34_10, R.raw.type34_11, R.raw.type34_12));
	
	datas.add(new Sound_Datas(35, 11, "(여)감미로운..", "한시에요~", false, false, 
			R.raw.type35_1, R.raw.type35_2, R.raw.type35_3, R.raw.type35_4, R.raw.type35_5, R.raw.type35_6,
			R.raw.type35_7, R.raw.type35_8, R.raw.type35_9, R.raw.type35_10, R.raw.type35_11, R.raw.type35_12));
	
	// Male
	datas.add(new Sound_Datas(36,12,  "(남)X파일 멀더요원"               ,   "스컬리! 스컬리! 지금 몇신지 알아냈어요. 이제 한시에요 스컬리", false, false, 
			R.raw.type36_1, R.raw.type36_2, R.raw.type36_3, R.raw.type36_4, R.raw.type36_5, R.raw.type36_6,
			R.raw.type36_7, R.raw.type36_8, R.raw.type36_9, R.raw.type36_10, R.raw.type36_11, R.raw.type36_12));	 
	datas.add(new Sound_Datas(37,13,  "(남)전하~" ,   "한시입니다. 전하~", false, false, 
			R.raw.type37_1, R.raw.type37_2, R.raw.type37_3, R.raw.type37_4, R.raw.type37_5, R.raw.type37_6,
			R.raw.type37_7, R.raw.type37_8, R.raw.type37_9, R.raw.type37_10, R.raw.type37_11, R.raw.type37_12));
	datas.add(new Sound_Datas(38,1,  "(남)홈쇼핑" ,   "아니 주부님들 시간을 모르시겠다구요? 한시 정각을 지나고 있습니다.", false, false, 
			R.raw.type38_1, R.raw.type38_2, R.raw.type38_3, R.raw.type38_4, R.raw.type38_5, R.raw.type38_6,
			R.raw.type38_7, R.raw.type38_8, R.raw.type38_9, R.raw.type38_10, R.raw.type38_11, R.raw.type38_12));
	datas.add(new Sound_Datas(39,14,  "(여)귀염둥이" ,   "주인님 한시에요~", false, false, 
			R.raw.type39_1, R.raw.type39_2, R.raw.type39_3, R.raw.type39_4, R.raw.type39_5, R.raw.type39_6,
			R.raw.type39_7, R.raw.type39_8, R.raw.type39_9, R.raw.type39_10, R.raw.type39_11, R.raw.type39_12));
	datas.add(new Sound_Datas(40,15,  "(남)본인은~" ,   "본인은~ 한시야~", false, false, 
			R.raw.type40_1, R.raw.type40_2, R.raw.type40_3, R.raw.type40_4, R.raw.type40_5, R.raw.type40_6,
			R.raw.type40_7, R.raw.type40_8, R.raw.type40_9, R.raw.type40_10, R.raw.type40_11, R.raw.type40_12));
	datas.add(new Sound_Datas(41,16,  "(남)다정다감" ,   "한시에요~, 두시", false, false, 
			R.raw.type41_1, R.raw.type41_2, R.raw.type41_3, R.raw.type41_4, R.raw.type41_5, R.raw.type41_6,
			R.raw.type41_7, R.raw.type41_8, R.raw.type41_9, R.raw.type41_10, R.raw.type41_11, R.raw.type41_12));	
	datas.add(new Sound_Datas(42,17,  "(남)봉골레 파스타 하나",      "한시, 두시, 아 벌써 세시야?", false, false, 
			R.raw.type42_1, R.raw.type42_2, R.raw.type42_3, R.raw.type42_4, R.raw.type42_5, R.raw.type42_6,
			R.raw.type42_7, R.raw.type42_8, R.raw.type42_9, R.raw.type42_10, R.raw.type42_11, R.raw.type42_12));	
	datas.add(new Sound_Datas(43,18,  "(남)진지남" ,   "한시입니다, 이젠 두시~", false, false, 
			R.raw.type43_1, R.raw.type43_2, R.raw.type43_3, R.raw.type43_4, R.raw.type43_5, R.raw.type43_6,
			R.raw.type43_7, R.raw.type43_8, R.raw.type43_9, R.raw.type43_10, R.raw.type43_11, R.raw.type43_12));	
	datas.add(new Sound_Datas(44,19,  "(남)터프남" ,   "슬슬 한시겠군!, 이젠 두시!", false, false, 
			R.raw.type44_1, R.raw.type44_2, R.raw.type44_3, R.raw.type44_4, R.raw.type44_5, R.raw.type44_6,
			R.raw.type44_7, R.raw.type44_8, R.raw.type44_9, R.raw.type44_10, R.raw.type44_11, R.raw.type44_12));
	datas.add(new Sound_Datas(45,45,  "(남)할아버지" , "아이구~ 한시라네, 벌써 두시구먼", false, false, 
			R.raw.type45_1, R.raw.type45_2, R.raw.type45_3, R.raw.type45_4, R.raw.type45_5, R.raw.type45_6,
			R.raw.type45_7, R.raw.type45_8, R.raw.type45_9, R.raw.type45_10, R.raw.type45_11, R.raw.type45_12));	
	datas.add(new Sound_Datas(46,46,  "(남)그것이 알고싶다" ,   "그런데 말입니다. 벌써 한시가 되었습니다.", false, false, 
			R.raw.type46_1, R.raw.type46_2, R.raw.type46_3, R.raw.type46_4, R.raw.type46_5, R.raw.type46_6,
			R.raw.type46_7, R.raw.type46_8, R.raw.type46_9, R.raw.type46_10, R.raw.type46_11, R.raw.type46_12));
	datas.add(new Sound_Datas(47,47,  "(남)왕" ,   "과인이 지금 한시라 말하지 않았소!", false, false, 
			R.raw.type47_1, R.raw.type47_2, R.raw.type47_3, R.raw.type47_4, R.raw.type47_5, R.raw.type47_6,
			R.raw.type47_7, R.raw.type47_8, R.raw.type47_9, R.raw.type47_10, R.raw.type47_11, R.raw.type47_12));
	datas.add(new Sound_Datas(48,48,  "(남)롤 문도박사" ,   "문도 한시에는 졸린다!", false, false, 
			R.raw.type48_1, R.raw.type48_2, R.raw.type48_3, R.raw.type48_4, R.raw.type48_5, R.raw.type48_6,
			R.raw.type48_7, R.raw.type48_8, R.raw.type48_9, R.raw.type48_10, R.raw.type48_11, R.raw.type48_12));
	datas.add(new Sound_Datas(49,49,  "(남)도올 김용옥" ,   "자~ 잘 보란 말이야~ 지금이 한시라~ 이거야", false, false, 
			R.raw.type49_1, R.raw.type49_2, R.raw.type49_3, R.raw.type49_4, R.raw.type49_5, R.raw.type49_6,
			R.raw.type49_7, R.raw.type49_8, R.raw.type49_9, R.raw.type49_10, R.raw.type49_11, R.raw.type49_12));
	datas.add(new Sound_Datas(50,50,  "(남)외국인 노동자 블랑카" ,   "한시에요 사장님 때리지 마세요", false, false, 
			R.raw.type50_1, R.raw.type50_2, R.raw.type50_3, R.raw.type50_4, R.raw.type50_5, R.raw.type50_6,
			R.raw.type50_7, R.raw.type50_8, R.raw.type50_9, R.raw.type50_10, R.raw.type50_11, R.raw.type50_12));
	datas.add(new Sound_Datas(51,51,  "(남)자기야" ,   "자기야 지금 한시야", false, false, 
			R.raw.type51_1, R.raw.type51_2, R.raw.type51_3, R.raw.type51_4, R.raw.type51_5, R.raw.type51_6,
			R.raw.type51_7, R.raw.type51_8, R.raw.type51_9, R.raw.type51_10, R.raw.type51_11, R.raw.type51_12));
	datas.add(new Sound_Datas(52,52,  "(남)이등병" ,   "헤헤헤~ 한시에요 병장님~", false, false, 
			R.raw.type52_1, R.raw.type52_2, R.raw.type52_3, R.raw.type52_4, R.raw.type52_5, R.raw.type52_6,
			R.raw.type52_7, R.raw.type52_8, R.raw.type52_9, R.raw.type52_10, R.raw.type52_11, R.raw.type52_12));	
	datas.add(new Sound_Datas(53,53,  "(남)할아버지" ,   "이놈아~ 지금이 한시여~", false, false, 
			R.raw.type53_1, R.raw.type53_2, R.raw.type53_3, R.raw.type53_4, R.raw.type53_5, R.raw.type53_6,
			R.raw.type53_7, R.raw.type53_8, R.raw.type53_9, R.raw.type53_10, R.raw.type53_11, R.raw.type53_12));
	datas.add(new Sound_Datas(54,54,  "(남)오빠남" ,   "오빠~ 한시에 나랑 놀아줄꺼지?", false, false, 
			R.raw.type54_1, R.raw.type54_2, R.raw.type54_3, R.raw.type54_4, R.raw.type54_5, R.raw.type54_6,
			R.raw.type54_7, R.raw.type54_8, R.raw.type54_9, R.raw.type54_10, R.raw.type54_11, R.raw.type54_12));

	// woman + japan
	datas.add(new Sound_Datas(55, 55, "(여)일본어1(日本語)",   "一時になりました", false, false, 
			R.raw.type55_1, R.raw.type55_2, R.raw.type55_3, R.raw.type55_4, R.raw.type55_5, R.raw.type55_6,
			R.raw.type55_7, R.raw.type55_8, R.raw.type55_9, R.raw.type55_10, R.raw.type55_11, R.raw.type55_12));
	datas.add(new Sound_Datas(56, 56, "(여)일본어2(日本語)",   "お知らせします 一時です", false, false, 
			R.raw.type56_1, R.raw.type56_2, R.raw.type56_3, R.raw.type56_4, R.raw.type56_5, R.raw.type56_6,
			R.raw.type56_7, R.raw.type56_8, R.raw.type56_9, R.raw.type56_10, R.raw.type56_11, R.raw.type56_12));					
		
	// male
	datas.add(new Sound_Datas(57,57,  "(남)비트박스",   "(비트박스) 한시입니다!", false, false, 
			R.raw.type57_1, R.raw.type57_2, R.raw.type57_3, R.raw.type57_4, R.raw.type57_5, R.raw.type57_6,
			R.raw.type57_7, R.raw.type57_8, R.raw.type57_9, R.raw.type57_10, R.raw.type57_11, R.raw.type57_12));
	datas.add(new Sound_Datas(58, -4,  "(남)동굴남",   "한시야",                 true, false, 
			R.raw.type58_1, R.raw.type58_2, R.raw.type58_3, R.raw.type58_4, R.raw.type58_5, R.raw.type58_6,
			R.raw.type58_7, R.raw.type58_8, R.raw.type58_9, R.raw.type58_10, R.raw.type58_11, R.raw.type58_12));
	datas.add(new Sound_Datas(59, -5,  "(남)한시인줄 아뢰오", "한시인줄 아뢰오~",   true, false, 
			R.raw.type59_1, R.raw.type59_2, R.raw.type59_3, R.raw.type59_4, R.raw.type59_5, R.raw.type59_6,
			R.raw.type59_7, R.raw.type59_8, R.raw.type59_9, R.raw.type59_10, R.raw.type59_11, R.raw.type59_12));
		
	// jp
	datas.add(new Sound_Datas(60, -15, "(여)일본어3(日本語)",   "一時ですよ", true, false, 
			R.raw.type60_1, R.raw.type60_2, R.raw.type60_3, R.raw.type60_4, R.raw.type60_5, R.raw.type60_6,
			R.raw.type60_7, R.raw.type60_8, R.raw.type60_9, R.raw.type60_10, R.raw.type60_11, R.raw.type60_12));
	datas.add(new Sound_Datas(61, -14, "(여)일본 아이(日本語)",   "一時", true, false, 
			R.raw.type61_1, R.raw.type61_2, R.raw.type61_3, R.raw.type61_4, R.raw.type61_5, R.raw.type61_6,
			R.raw.type61_7, R.raw.type61_8, R.raw.type61_9, R.raw.type61_10, R.raw.type61_11, R.raw.type61_12));
			
	datas.add(new Sound_Datas(62, -7,  "(여)한시 이옵니다",   "한시 이옵니다", true, false, 
			R.raw.type62_1, R.raw.type62_2, R.raw.type62_3, R.raw.type62_4, R.raw.type62_5, R.raw.type62_6,
			R.raw.type62_7, R.raw.type62_8, R.raw.type62_9, R.raw.type62_10, R.raw.type62_11, R.raw.type62_12));
	datas.add(new Sound_Datas(63, -8, "(여)웃음꽃 충만", "한시다아~",   true, false, 
			R.raw.type63_1, R.raw.type63_2, R.raw.type63_3, R.raw.type63_4, R.raw.type63_5, R.raw.type63_6,
			R.raw.type63_7, R.raw.type63_8, R.raw.type63_9, R.raw.type63_10, R.raw.type63_11, R.raw.type63_12));
	datas.add(new Sound_Datas(64, -1,  "(여)수줍음 넘치는",   "저... 저기... 한시인데요오...", true, false, 
			R.raw.type64_1, R.raw.type64_2, R.raw.type64_3, R.raw.type64_4, R.raw.type64_5, R.raw.type64_6,
			R.raw.type64_7, R.raw.type64_8, R.raw.type64_9, R.raw.type64_10, R.raw.type64_11, R.raw.type64_12));
	datas.add(new Sound_Datas(65, -12,  "(여)자기야~ 한시야~",   "자기야~ 한시야~", true, false, 
			R.raw.type65_1, R.raw.type65_2, R.raw.type65_3, R.raw.type65_4, R.raw.type65_5, R.raw.type65_6,
			R.raw.type65_7, R.raw.type65_8, R.raw.type65_9, R.raw.type65_10, R.raw.type65_11, R.raw.type65_12));
	datas.add(new Sound_Datas(66, -2,  "(여)롤 아리",   "한시에는 홀려볼까요?", true, false, 
			R.raw.type66_1, R.raw.type66_2, R.raw.type66_3, R.raw.type66_4, R.raw.type66_5, R.raw.type66_6,
			R.raw.type66_7, R.raw.type66_8, R.raw.type66_9, R.raw.type66_10, R.raw.type66_11, R.raw.type66_12));
	datas.add(new Sound_Datas(67, -3,  "(여)롤 팝스타 아리",     "안녕~ 여러분의 팝스타 아리예요! 한시가 되었어요!", true, false, 
			R.raw.type67_1, R.raw.type67_2, R.raw.type67_3, R.raw.type67_4, R.raw.type67_5, R.raw.type67_6,
			R.raw.type67_7, R.raw.type67_8, R.raw.type67_9, R.raw.type67_10, R.raw.type67_11, R.raw.type67_12));
	datas.add(new Sound_Datas(68, -6,  "(여)포로리",     "너부리야 너부리야 한시라고 알려주면 때릴꺼야? 때릴꺼야?", true, false, 
			R.raw.type68_1, R.raw.type68_2, R.raw.type68_3, R.raw.type68_4, R.raw.type68_5, R.raw.type68_6,
			R.raw.type68_7, R.raw.type68_8, R.raw.type68_9, R.raw.type68_10, R.raw.type68_11, R.raw.type68_12));
	datas.add(new Sound_Datas(69, -9,  "(여)롤러코스터",     "오 마이갓! 한시가 되었어요. 똥줄이 타요", true, false, 
			R.raw.type69_1, R.raw.type69_2, R.raw.type69_3, R.raw.type69_4, R.raw.type69_5, R.raw.type69_6,
			R.raw.type69_7, R.raw.type69_8, R.raw.type69_9, R.raw.type69_10, R.raw.type69_11, R.raw.type69_12));
	datas.add(new Sound_Datas(70, -10,  "(여)TJ미디어",     "TJ 미디어에서 한시를 알려드립니다.", true, false, 
			R.raw.type70_1, R.raw.type70_2, R.raw.type70_3, R.raw.type70_4, R.raw.type70_5, R.raw.type70_6,
			R.raw.type70_7, R.raw.type70_8, R.raw.type70_9, R.raw.type70_10, R.raw.type70_11, R.raw.type70_12));
	
	datas.add(new Sound_Datas(71, -11,  "(여)안성댁",     "나 안성댁 박희진이 한시를 알려드리다다라다다다~", true, false, 
			R.raw.type71_1, R.raw.type71_2, R.raw.type71_3, R.raw.type71_4, R.raw.type71_5, R.raw.type71_6,
			R.raw.type71_7, R.raw.type71_8, R.raw.type71_9, R.raw.type71_10, R.raw.type71_11, R.raw.type71_12));
	datas.add(new Sound_Datas(72, -13,  "(여)부드러운",     "안녕하세요. 한시 정각을 알려드릴게요~", true, false, 
			R.raw.type72_1, R.raw.type72_2, R.raw.type72_3, R.raw.type72_4, R.raw.type72_5, R.raw.type72_6,
			R.raw.type72_7, R.raw.type72_8, R.raw.type72_9, R.raw.type72_10, R.raw.type72_11, R.raw.type72_12));
	
	// Loads the shared voice choice that onPause writes back under the same key.
	SharedPreferences sharedPreferences = getSharedPreferences("bnb", Context.MODE_PRIVATE);
	voice_version = sharedPreferences.getInt("voice_version", 0); 
	Pog.Log(voice_version);
	
	// The adapter starts on an empty list. Rows appear only after get_items succeeds in onResume.
	Init_Listview();
	
}

/**
 * Shows the locally cached point balance, not a server value. The buy handlers refresh the cache
 * before calling this again.
 */
private void draw_point() {
	SharedPreferences sharedPreferences = getSharedPreferences("bnb", Context.MODE_PRIVATE);
	have_point = sharedPreferences.getInt("point", 0);
	// Uses locale grouping, so a balance of 12345 shows as "12,345" in an English locale.
	NumberFormat nf = NumberFormat.getInstance();		
	tv_point.setText(nf.format(have_point));
	
}


private void Init_Listview() 
{		
	// ArrayAdapter keeps a reference to the list it is given, so later changes to
	// `order_rank_datas` show up after notifyDataSetChanged.
	adapter = new Custom_adapter<Sound_Datas>(this,R.layout.sound_select_row, order_rank_datas) ;
	ListView listView = (ListView) findViewById(R.id.listView);
	listView.setBackgroundColor(Color.TRANSPARENT);
	listView.setAdapter(adapter);
}

@Override
public void onPause() 
{
	super.onPause();
	// Saving here means a voice picked by radio button or by btn_advanced_check is kept even if
	// the user leaves by the back key.
	SharedPreferences sharedPreferences = getSharedPreferences("bnb", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putInt("voice_version", voice_version);
	editor.commit();
	Pog.Log("onPause Save voice_version:" + voice_version);
	
	// Releases any preview player before the activity leaves the foreground.
	stop();
	// Passes back the volume captured in onResume. If onResume had not run, currVol would still be
	// 0.
	BB.setStreamVolume(getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, currVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);  // 원상태로 복구
}

@Override
public void onResume() 
{      
    super.onResume();
   		
	// Called before the volume setup, so the list and balance reload on every return to the
	// activity, including after visiting the point shop.
	draw_point();
	// Each resume starts a new server request, so a response may arrive after another resume. Each
	// handler rebuilds the list from scratch.
	get_items();
			
	SharedPreferences sharedPreferences = getSharedPreferences("bnb", Context.MODE_PRIVATE);
	
    // 볼륨 관련 셋팅, 기존 볼륨을 기억하여 처리
    am = (AudioManager) getSystemService(AUDIO_SERVICE);
    // Read before the change below so onPause can restore the user's own level.
    currVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);  // 기존 시스템이 가진 볼륨 저장한다.
    // Previews play on the notification stream, so this makes them play at the volume saved under
    // "volume", defaulting to 3.
    BB.setStreamVolume(getApplicationContext(), am, AudioManager.STREAM_NOTIFICATION, sharedPreferences.getInt("volume", 3), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);  // 알람음 볼륨에 맞춤
   
}


// ---------------------------------------------------------- 캐쉬 아이탬 구입

public void get_items()
{
	// The Handler is created on the calling thread, the main thread here, so the callback can
	// touch views directly.
	Handler handler = new Handler(new Handler.Callback() 
	{
		public boolean handleMessage(Message msg) 
		{
			loading_dialog.closeDialog();
			Pog.Log(msg.what);
			switch(msg.what)
			{
			case WW.SUCCESE:
				
				// Reply tokens are consumed in order by the `hit` cursor: a bought count, that
				// many catalogue positions, a rank count, then that many positions.
				String []items = BB.db2app(msg.obj);
				Pog.Log(msg.obj);
				
				int hit = 0;
				int buy_cnt = Integer.parseInt(items[hit++]);
				// Only ever sets buy to true. A voice already marked stays bought across reloads
				// even if a later reply leaves it out.
				for(int i = 0; i < buy_cnt; i++)	datas.get(Integer.parseInt(items[hit++])).buy = true;
				
				// Clearing here keeps repeated calls, for example after each purchase, from adding
				// duplicate rows.
				int rank_cnt = Integer.parseInt(items[hit++]);
				order_rank_datas.clear();
				for(int i = 0; i < rank_cnt; i++)
				{					
					// out_idx is a position in `datas`, and a value outside its range throws.
					int out_idx = Integer.parseInt(items[hit++]);	
					// 기존 ID
					
					if(datas.get(out_idx).rank > 0)
						datas.get(out_idx).rank = (i+1);  // 순위
						
					// The first check turns a positive rank into its one-based place in the server
					// order. For example, the third listed position gets rank 3. Entries whose
					// rank is 0 or negative are skipped by both checks and keep their rank, so the
					// default and new entries are never appended here.
					if(datas.get(out_idx).rank > 0)
						order_rank_datas.add(datas.get(out_idx));  // 업데이트 ID의 정보 update
						
				}
				// The default entry is forced to rank 0 and put at the head, whatever the server
				// sent.
				datas.get(0).rank = 0;
				order_rank_datas.addFirst(datas.get(0));
								
				// 신버전 정보를 보여준다.
				for(int rank = -20; rank < 0; rank++)
				{						
					// For each negative rank from -20 to -1, the first entry with that rank is
					// inserted at position 6. Each later insert pushes earlier ones down, so the
					// block starting at 6 ends up ordered -1, -2, -3 and so on. Inserting at 6
					// needs at least six rows already in the list.
					for(int i = 0; i < datas.size(); i++)
					{
						if(rank == datas.get(i).rank)
						{
							order_rank_datas.add(6, datas.get(i));				
							break;
						}
					}
				}
				
				// Works from a copy so the original can be cleared and refilled in place, keeping
				// the adapter's reference valid.
				LinkedList<Sound_Datas> cp = new LinkedList<Sound_Datas>(order_rank_datas);
				order_rank_datas.clear();
				
				// 구입한 음성들 먼저 보여주기 위한 재정렬
				for(int i =0; i < cp.size(); i++)
				{
					// A stable two-pass split: bought rows first, then unbought, each group
					// keeping its order. For example, [A, b, C, d] with A and C bought becomes [A,
					// C, b, d].
					Sound_Datas data = cp.get(i);
					if(data.buy)  order_rank_datas.add(data);
				} 

				for(int i =0; i < cp.size(); i++)
				{
					Sound_Datas data = cp.get(i);
					if(!data.buy)  order_rank_datas.add(data);
				} 
				// One redraw after the whole rebuild, so the list is never shown half-built.
				adapter.notifyDataSetChanged();
				
				break;
				
			// Without the list the screen has nothing to show, so a network failure closes it.
			case WW.NOT_CONNET:
				BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network) );
				finish();
				break;
				
			}
			
			return true;
		}
	});
		
	// Opened before start so the dialog is showing before any reply can close it.
	loading_dialog.showDialog();
	
	// The request carries only the serial. The reply is handled by the callback above.
	WW thread = new WW(handler,  getString(R.string.sell_list_url));
	thread.add("serial", serial);		
	thread.setDaemon(true);
	thread.start();		
}
	
/**
 * Safe to call when nothing is playing. It clears the flag and drops the player so play can create
 * a new one.
 */
public void stop()
{
	is_play = false;
	if(alram_sound != null) 
	{
		alram_sound.stop();
		alram_sound.release();
		alram_sound = null;
	}					
}


/**
 * Plays the clip for this slot's hour from the row at sound_index. Callers run stop first so the
 * old player is released before this one replaces it.
 */
private void play() 
{        
	
	// Slots 0 and 12 both map to files[0], and slot 13 maps to files[1], so morning and afternoon
	// hours share the same twelve clips.
	sound_track = (select_time % 12);	
	
	is_play = true;
    
    try 
    {
        // The raw resource is read through a descriptor with an offset and length, because
        // packaged raw files are stored inside the APK rather than as separate files.
        AssetFileDescriptor afd = getResources().openRawResourceFd(order_rank_datas.get(sound_index).files[sound_track]); 
        FileDescriptor fd = afd.getFileDescriptor();
        
        alram_sound = new MediaPlayer();    		
        alram_sound.setDataSource(fd, afd.getStartOffset(),   afd.getLength());    		
        // The descriptor may be closed once setDataSource returns, because the player no longer
        // needs it.
        afd.close();
        // Must be set before prepare so playback follows the notification volume set in onResume.
        alram_sound.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        // Synchronous prepare, so start can follow at once. The clips are small local resources.
        alram_sound.prepare();   
              
        // Set before start so even a very short clip triggers the cleanup listener.
        alram_sound.setOnCompletionListener(sound_listener);
        
        // 플레이
        alram_sound.start();
        
     } 
     catch (Exception ex) 
     {
         // Any failure is only logged, so the player may be left unset.
         ex.printStackTrace();
     }
}


/**
 * Shared by buy_alarm and buy_all_alarm and never reset here. The post-increment allows retries
 * while the count is 0 to 3, so the fifth failed attempt in this activity's life closes the
 * screen.
 */
int retry_Init_InApp = 0;
/**
 * Buys one voice for points. select_alarm is the entry's idx, sent to the server with the serial.
 */
public void buy_alarm(final int select_alarm)
{
	
	Handler handler = new Handler(new Handler.Callback() 
	{
		public boolean handleMessage(Message msg) 
		{
			// Closed first so every result code, including the retry branch that opens it again,
			// leaves at most one dialog showing.
			loading_dialog.closeDialog();
			
			String []items;
			switch(msg.what)
			{
			case WW.SUCCESE:				
				items = BB.db2app(msg.obj);
				int hit = 0;
				
				// The reply starts with a result token, then the new point balance.
				String result = items[hit++];
				have_point = Integer.parseInt(items[hit++]);
				
				// Caches the server's balance so draw_point and the local check in btn_all_buy use
				// the new value.
				SharedPreferences sharedPreferences = getSharedPreferences("bnb", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("point", have_point);
				editor.commit();		
					
				// Reloads ownership from the server instead of marking the entry locally, so the
				// buy flags and order follow the server's state.
				get_items();
				draw_point();				
					
				BB.Toast(getApplicationContext(), getString(R.string.str122));
				
				break;
					
			// Result -3 only shows a message. Result -4 offers the point shop.
			case -3:				
				BB.Toast(getApplicationContext(), getString(R.string.str228));
				break;
				
			case -4:
				Show_Dialog_Heart_Lack();
				break;
				
			case WW.NOT_CONNET:
				// Retries by calling itself again, which builds a new handler and request with the
				// same item.
				if(retry_Init_InApp++ > 3)
				{				
					BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network) );
					
					finish();
				}
				else
				{
					buy_alarm(select_alarm);
				}
				
				break;				
			}
			return true;
		}
	});
	
	
	loading_dialog.showDialog();
	
	Pog.Log("select_alarm:"+select_alarm);
	
	WW thread = new WW(handler,getString(R.string.item_add));
	thread.add("serial", serial);
	thread.add("item", select_alarm);
	thread.setDaemon(true);
	thread.start();
}

/**
 * Bulk version of buy_alarm. buy_index is a '|'-joined list of idx values and buy_cnt their count,
 * both built by btn_all_buy.
 */
private void buy_all_alarm(final int buy_cnt, final String buy_index)
{
	
	Handler handler = new Handler(new Handler.Callback() 
	{
		public boolean handleMessage(Message msg) 
		{
			loading_dialog.closeDialog();
			
			String []items;
			switch(msg.what)
			{
			case WW.SUCCESE:				
				items = BB.db2app(msg.obj);
				int hit = 0;
				
				// Same reply layout and refresh sequence as buy_alarm, with no separate -3 branch.
				String result = items[hit++];
				have_point = Integer.parseInt(items[hit++]);
				
				SharedPreferences sharedPreferences = getSharedPreferences("bnb", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("point", have_point);
				editor.commit();		
					
				get_items();
				draw_point();				
					
				BB.Toast(getApplicationContext(), getString(R.string.str122));
				
				break;					
				
			case -4:
				Show_Dialog_Heart_Lack();
				break;
				
			// Uses the same retry counter as buy_alarm, so failures in either method count toward
			// the same limit.
			case WW.NOT_CONNET:
				if(retry_Init_InApp++ > 3)
				{				
					BB.Toast(getApplicationContext(), getString(R.string.connect_fail_network) );
					
					finish();
				}
				else
				{
					buy_all_alarm(buy_cnt, buy_index);
				}
				
				break;				
			}
			return true;
		}
	});
	
	
	loading_dialog.showDialog();
	
	Pog.Log("buy_all_alarm:"+buy_cnt+" - "+buy_index);
	
	WW thread = new WW(handler,getString(R.string.item_all_add));
	thread.add("serial", serial);
	thread.add("buy_cnt", buy_cnt);
	thread.add("buy_index", buy_index);
	thread.setDaemon(true);
	thread.start();
}

/**
 * Offers the point shop when the balance is too low.
 */
private void Show_Dialog_Heart_Lack() 
{				
	Dialog_Custom dialog;
	dialog = new Dialog_Custom(Advanced_Sound_Select_OnTime.this);
	dialog.title = getString(R.string.app_name);
	dialog.message = getString(R.string.string78);
	
	dialog.left = getString(R.string.ok);
	dialog.right = getString(R.string.no);

	dialog.show(new OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.btn_left: // ok
				Intent intent = new Intent(Advanced_Sound_Select_OnTime.this, Point_Shop.class);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				break;						
			}
			// Runs for both buttons, so the dialog closes whether or not the user goes to the
			// shop.
			dialog.dismiss();
		}
	});
}

/**
 * Fields, not locals, so the dialog's click listener can read them after this method returns.
 */
int buy_cnt;
String buy_index = "";
/**
 * Offers to buy every voice not yet owned, in display order.
 */
public void btn_all_buy(View v)
{
	buy_cnt = 0;
	String list_name = null;
	// Scans only `order_rank_datas`, so catalogue entries that get_items did not place in the list
	// are never offered.
	for(int i = 0; i < order_rank_datas.size(); i++)
	{
		Sound_Datas data = order_rank_datas.get(i);
		if(! data.buy)
		{
			buy_cnt++;
			
			if(list_name == null)
			{
				list_name = order_rank_datas.get(i).name;
				// The first unbought row restarts both strings. Later rows add a separator, so idx
				// values 5, 7 and 9 give "5|7|9" and the names go one per line.
				buy_index = ""+order_rank_datas.get(i).idx;
			}
			else
			{
				list_name += ("\n"+order_rank_datas.get(i).name);
				buy_index += ("|"+order_rank_datas.get(i).idx);
			}
		}
	} 
	
	// With nothing to buy, buy_index keeps its previous value but is not sent.
	if(buy_cnt == 0)
	{
		BB.Toast(getApplicationContext(), getString(R.string.str126));
	}
	else
	{
		// Fixed 50 points each, so three voices need 150.
		final int need_point = buy_cnt * 50; // 포인트 부족시 충전
		
		Dialog_Custom dialog;
		dialog = new Dialog_Custom(Advanced_Sound_Select_OnTime.this);
		dialog.title = getString(R.string.app_name);	
		// The name list is appended straight after the formatted count and price text.
		dialog.message =  (getString(R.string.str125, ""+buy_cnt ,""+need_point))+list_name;
		
		dialog.left = getString(R.string.ok);
		dialog.right = getString(R.string.no);
		
		dialog.show(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				switch(v.getId())
				{
				case R.id.btn_left: // ok
					// Checks the cached balance first, so an obvious shortfall goes to the shop
					// dialog without a request. The server can still answer -4.
					if(have_point < need_point)
						Show_Dialog_Heart_Lack();
					else
					{
						buy_all_alarm(buy_cnt, buy_index);
					}
					
					break;
				}
				dialog.dismiss();
			}
		});
		
	}
}
// ----------------------------------------------------------
public class Custom_adapter<T extends Sound_Datas> extends ArrayAdapter<T> 
{
    /**
     * `datas` here is the adapter's own field and shadows the activity's catalogue. It refers to
     * the display list passed in.
     */
    private Context context;
    private List<T> datas;

    /**
     * Inner, non-static class, so its listeners use the activity's playback state, preferences and
     * dialogs directly.
     */
    public Custom_adapter(Context context, int textViewResourceId, List<T> objects) 
    {
        super(context, textViewResourceId, objects);
        this.datas = objects;
        this.context = context;
    }

    /**
     * Rebinds every view on each call, including listeners, because recycled rows keep the last
     * item's state and closures.
     */
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	View row = convertView;    	
    	
        // Inflates only when there is no recycled row to reuse.
        if (row == null) 
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.sound_select_row, null);
         }

        // position indexes the display list, and the row listeners capture both it and the item.
        final Sound_Datas item = datas.get(position);

        LinearLayout li_info = (LinearLayout)row.findViewById(R.id.li_info);
        TextView tv_name = (TextView)row.findViewById(R.id.tv_name);    
        TextView tv_rank = (TextView)row.findViewById(R.id.tv_rank);            
        TextView tv_info = (TextView)row.findViewById(R.id.tv_info);            
        Button btn_buy = (Button)row.findViewById(R.id.btn_buy);
        RadioButton check = (RadioButton)row.findViewById(R.id.radio_select);
        ImageView img_play = (ImageView)row.findViewById(R.id.img_play);        
        
    	// Negative ranks show a red "new" label, 0 shows the default label, and positive ranks
    	// show their place. For example, rank 3 shows "3위".
    	if(item.rank < 0) 
    	{
    		tv_rank.setText("new"); //"new버전출시"
    		tv_rank.setTextColor(Color.RED);
    	}
    	else if(item.rank == 0)
    	{
    		tv_rank.setText("기본");
    		tv_rank.setTextColor(Color.BLACK);
    	}
		else
		{
			tv_rank.setText(item.rank + "위"); // 인기 순위
			tv_rank.setTextColor(Color.BLACK);
		}        	
        
        tv_name.setText(item.name);
        tv_info.setText(item.info);    	
    	
    	// Tapping the info area toggles preview. The same playing row stops, while any other row
    	// stops the current clip and plays its own.
    	li_info.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				if(is_play && sound_index == position)
				{
					stop();
				}
				else
				{
					sound_index = position;
					sound_track = 0; 	   			
					
					stop();
					play();
				}
				
				adapter.notifyDataSetChanged();
			}
		});
    	
    	// Only the row at sound_index shows an icon, the stop icon, while a clip is playing. Every
    	// other row hides it.
    	if(is_play)   	
    	{    		 
    		img_play.setVisibility(View.VISIBLE);
    		
    		if(sound_index == position)  // 리스트
    		{   				
    			img_play.setImageResource(R.drawable.icon_stop);
    		}
    		else
    		{
    			img_play.setVisibility(View.GONE);
    			img_play.setImageResource(R.drawable.icon_play);
    		}
    	}
    	else
    	{
    		img_play.setVisibility(View.GONE);
    	}
        
     // 본인이 가진 녀석들
    	if( item.buy) 
        {
    		// Owned voices show a use label with one background and unowned ones a buy label with
    		// another. The click handler below branches on the same flag.
    		btn_buy.setText(getString(R.string.str120)); // 사용하기
        	btn_buy.setBackgroundResource(R.drawable.click_buy1);
        }
    	else
    	{
    		btn_buy.setText(getString(R.string.str119)); // 구매하기
        	btn_buy.setBackgroundResource(R.drawable.click_buy);
    	}    
    	
    	// The voice assigned to this slot, as passed in the intent, replaces its buy button with a
    	// checked radio button. Both branches set visibility, so recycled rows do not keep the
    	// wrong state.
    	if(advenced_voice_version == item.idx)
    	{
    		btn_buy.setVisibility(View.GONE);
    		check.setVisibility(View.VISIBLE);    		
    		check.setChecked(true);
    	}
    	else
    	{
    		btn_buy.setVisibility(View.VISIBLE);
    		check.setChecked(false);
    		check.setVisibility(View.GONE);
    	}
    	
    	
		// Updates the screen-wide radio button from voice_version on every row bind, so it stays
		// in step with row radio taps and btn_advanced_check.
		if(voice_version == 999)  advanced_check.setChecked(true);		
		else                      advanced_check.setChecked(false);		
    		
    	// Only updates voice_version in memory. onPause writes it to preferences.
    	check.setOnClickListener(new OnClickListener() 
        {			
    		public void onClick(View v) 
    		{				
    		   voice_version = item.idx;
               adapter.notifyDataSetChanged();
    		}
    	});     	
    	
    	// Owned voices are assigned to this slot at once. Unowned ones ask to confirm the 50-point
    	// price and then call buy_alarm.
    	btn_buy.setOnClickListener(new OnClickListener() 
        {			
    		public void onClick(View v) 
    		{
    		   if(item.buy)
    		   {   			   
    			   SharedPreferences sharedPreferences = getSharedPreferences("bnb", Context.MODE_PRIVATE);
   			       SharedPreferences.Editor editor = sharedPreferences.edit();
   			       // The key includes the one-based hour, so slot 0 saves under
   			       // "advenced_voice_version1" and each hour keeps its own choice.
   			       editor.putInt( "advenced_voice_version"+(select_time+1), item.idx);
   			       editor.commit();   			       
   			       
   			       // Closes without a result, so the caller has to read the choice back from
   			       // preferences.
   			       finish();
   			   }
    		   else
    		   {
    			   Dialog_Custom dialog;
   				   dialog = new Dialog_Custom(Advanced_Sound_Select_OnTime.this);
   				   dialog.title = getString(R.string.app_name);	
   				   // The 50 shown here matches the per-voice price used in btn_all_buy.
   				   dialog.message = getString(R.string.str42, "50");
   							
   				   dialog.left  = getString(R.string.ok);
   				   dialog.right = getString(R.string.no);
   						
   				   dialog.show(new OnClickListener() 
   				   {
   					public void onClick(View v) 
   					{
   						switch(v.getId())
   						{
   						case R.id.btn_left: // ok
   							// 구매
   							buy_alarm(item.idx);
   							break;
   						}
   						dialog.dismiss();
   					}
   				});    			   
    		   }
    		}			
         });     	
        // The same row view is returned so the list can recycle it for another position.
        return row;
    }  
}

/**
 * Selecting 999 marks the screen-wide option. The redraw makes getView check advanced_check again.
 */
public void btn_advanced_check(View v)
{
	voice_version = 999;
	adapter.notifyDataSetChanged();
}

/**
 * Leaves without saving a slot assignment. voice_version is still saved by onPause.
 */
public void btn_advanced(View v)
{			
	finish();
}

/**
 * Also only closes the screen. No preference is written here.
 */
public void btn_menu(View v)
{
	finish();
}

}
