/*
 * Screen for notification volume, vibration length and a pre-sound option. Its two sliders and
 * checkbox load from the "bnb" preferences in onCreate and are saved in onPause. While the screen
 * is visible, the notification stream is set to the stored volume, and releasing the volume slider
 * plays a sample at the new level. onPause restores the volume captured in onCreate, so the
 * preview level does not stay on the device. Releasing the vibration slider vibrates for the
 * chosen length.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import bnb.Time_alerts.R;

import common.BB;

import java.io.FileDescriptor;
import java.io.IOException;

public class Sound_Vib_Volume extends Activity
{
	SeekBar seekBar1,seekBar2;
	CheckBox checkBox_pre_sound;
	
	AudioManager am;
	int StreamType;
	/**
	 * The notification volume when the screen was created. onPause restores it, so volume changes
	 * made here last only while the screen is open.
	 */
	int currVol;
	
	Vibrator vibrator;
	
	public void onCreate (Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.sound_vib_volume);
          
          seekBar1=(SeekBar)this.findViewById(R.id.seekBar1);
          seekBar2=(SeekBar)this.findViewById(R.id.seekBar2);
          
          checkBox_pre_sound=(CheckBox)this.findViewById(R.id.checkBox_pre_sound);
          
          SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
          
          am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
          StreamType = AudioManager.STREAM_NOTIFICATION;
          currVol=am.getStreamVolume(StreamType);
          
          int max = am.getStreamMaxVolume(StreamType);
          // The slider runs from 0 to the stream's maximum, and the stored volume (default 3) is
          // placed on it.
          seekBar1.setMax(max);
          
          int progress=pref.getInt("volume", 3);
          seekBar1.setProgress(progress);
          seekBar1.setOnSeekBarChangeListener(seek_listener);
          
          
          //vib
          int vibTime=pref.getInt("vib_time", 0);
      	  seekBar2.setProgress(vibTime);
          seekBar2.setOnSeekBarChangeListener(seek_vib_listener);
          
          vibrator=(Vibrator)getSystemService(Activity.VIBRATOR_SERVICE);
          
         
          checkBox_pre_sound.setChecked(pref.getBoolean("pre_sound_setting", true));
          
    }
	
	
	
	 public void onResume() {
			super.onResume();
			
			SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
			int progress=pref.getInt("volume", 3);
			 // Applies the saved volume, not the slider position. A moved slider is stored only in
			 // onPause, so after a pause and resume the two agree.
			 BB.setStreamVolume(getApplicationContext(), am,StreamType, progress, AudioManager.FLAG_VIBRATE);
			
		}
	 public void onPause() {
			super.onPause();
			
			
			SharedPreferences pref=this.getSharedPreferences("bnb", MODE_PRIVATE);
			
			SharedPreferences.Editor editor=pref.edit();
			
			// The slider values are saved before the stream is reset below. The preference keeps
			// the chosen level while the device volume returns to currVol.
			int progress=seekBar1.getProgress();
			editor.putInt("volume", progress);
			
			int progress_vib=seekBar2.getProgress();
			editor.putInt("vib_time", progress_vib);
			
			
			editor.putBoolean("pre_sound_setting", checkBox_pre_sound.isChecked());
			
			editor.commit();
			
			
			BB.setStreamVolume(getApplicationContext(), am, StreamType, currVol, AudioManager.FLAG_VIBRATE);
		}
	
	public void btn_menu(View v)
	{
		this.finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		
	}
	
	
	
	OnSeekBarChangeListener seek_vib_listener=new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// Each slider step is 200 ms of vibration. For example, position 3 vibrates for 600
			// ms, and position 0 passes 0.
			vibrator.vibrate(progress*200);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
	
	
	OnSeekBarChangeListener seek_listener=new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// On release, the stream volume is set first, so the type0_1 sample below plays on the
			// same stream at the new level.
			BB.setStreamVolume(getApplicationContext(), am,StreamType, progress, AudioManager.FLAG_VIBRATE);
			
			//소리 테스트
				
			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.type0_1);
		      FileDescriptor fd = afd.getFileDescriptor();
		      
		      MediaPlayer m_Media = new MediaPlayer();
		      try {
					m_Media.setDataSource( fd, afd.getStartOffset(), afd.getLength() );
					afd.close();
					m_Media.setAudioStreamType(StreamType);
			      	  m_Media.prepare();
			      	// The completion listener releases the player after the sample ends. A failure
			      	// in setup only prints the stack trace and plays nothing.
			      	m_Media.setOnCompletionListener(new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
			      	m_Media.start();
			      	
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
}
