package com.velnenix.PataponRevenge91;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

/**
 * Full-screen Android player for an asset video, with overlay images and buttons placed as
 * fractions of the display size; the skip button notifies Unity and closes the activity.
 */
public class MoveActivity extends Activity  implements SurfaceHolder.Callback {
	private MediaPlayer mMediaPlayer;
	public String showName, showIndex;
	private SurfaceHolder holder;
	private Intent intent;
	private SurfaceView surfaceView;
	private AbsoluteLayout layout;	
	private int screenWidth, screenHeight;
	private boolean hasSurface;
	
	private ImageView leftShow, showText;
	private Button butMove, butAttack, butSkip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every AbsoluteLayout.LayoutParams below takes (width, height, x, y) as these sizes times
		// a fraction, so a 1000-pixel-wide screen gives the left image int(1000 * 0.0726) = 72
		// pixels of width.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		layout = (AbsoluteLayout)getLayoutInflater().inflate(R.layout.activity_main, null);
		layout.setBackgroundResource(R.drawable.bound);
		setContentView(layout);

		// StartMedia looks up the surface view inside layout, so setContentView must already have
		// run.
		StartMedia();
		StartShow();
		
		setContentView(layout);
		
		intent = getIntent();
		showName = intent.getStringExtra("ShowName");
		showIndex = intent.getStringExtra("ShowIndex");
		// Neither extra is checked for null; a missing "ShowIndex" makes parseInt throw in
		// CheckShow, and a missing "ShowName" fails at endsWith.
		MoviePlay(showName, showIndex);
	}
	
	public void StartMedia(){
		surfaceView = findViewById(R.id.mSurfaceView);
		holder = surfaceView.getHolder();
		// A new player gets its display below when the surface is already alive, else when
		// surfaceCreated fires, which can be after playback has started.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// onResume calls this again, so any earlier player is stopped and released before being
		// replaced.
		if (mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		if (hasSurface)
			mMediaPlayer.setDisplay(holder);
	}

	public void StartShow(){
		Log.w("Z", "" + screenWidth + "," + screenHeight);
		
		//左侧图像绑定
		leftShow = new ImageView(this);
		leftShow.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (screenWidth * 0.07259953161592506),
				(int) (screenHeight * 0.4895833333333333), (int) (screenWidth * 0.0117096018735363), (int) (screenHeight * 0.2625)));
		layout.addView(leftShow);		
		//移动灯绑定
		butMove = new Button(this);	
		// Move and attack start at zero size and only get a size for show index 1 in CheckShow.
		butMove.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		butMove.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Log.w("Z", showName);
				// Move switches from Show_1 to Show_0 and attack switches back, so a tap always
				// loads the other clip.
				if(showName.endsWith("Show_1"))
					MoviePlay("Show_0", "1");
			}			
		});
		layout.addView(butMove);
		//攻击灯绑定
		butAttack = new Button(this);	
		butAttack.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		layout.addView(butAttack);	
		butAttack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Log.w("Z", showName);
				if(showName.endsWith("Show_0"))
					MoviePlay("Show_1", "1");
			}			
		});
		//跳过灯绑定
		butSkip = new Button(this);	
		butSkip.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		butSkip.setBackgroundResource(R.drawable.skip);
		layout.addView(butSkip);
		butSkip.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Sends to the Unity object "ShowMovies" before finishing so the game side learns
				// the movie ended.
				UnityPlayer.UnitySendMessage("ShowMovies", "MovieEnd", "");
				finish();
			}			
		});
		//指导文件添加
		showText = new ImageView(this);
		showText.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (screenWidth * 0.7786885245901639),
				(int) (screenHeight * 0.07083333333333333), (int) (screenWidth * 0.10889929742388758), (int) (screenHeight * 0.14791666666666667)));
		layout.addView(showText);
	}

	/**
	 * The skip button is placed on every call; show index 1 also places move and attack and
	 * highlights whichever one matches the current clip.
	 */
	public void CheckShow(String show){
		int sShow = Integer.parseInt(show);
		//跳过按钮位置
		butSkip.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (screenWidth * 0.2154566744730679), 
				(int) (screenHeight * 0.10625), (int) (screenWidth * 0.3981264637002342), (int) (screenHeight * 0.74375)));
		switch (sShow){
			case 0:
				Log.w("Z", "case:0");
				break;
			case 1:
				//移动攻击灯位置
				butMove.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (screenWidth * 0.12177985948477751), (int) (screenHeight * 0.08958333333333333),
						(int) (screenWidth * 0.10421545667447307), 0));
				butAttack.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (screenWidth * 0.12177985948477751), (int) (screenHeight * 0.08958333333333333),
						(int) (screenWidth * 0.23302107728337237), 0));
				if(showName.endsWith("Show_0")){
					butMove.setBackgroundResource(R.drawable.move_show);
					butAttack.setBackgroundResource(R.drawable.attack_button);
				}
				else{
					butMove.setBackgroundResource(R.drawable.move_button);
					butAttack.setBackgroundResource(R.drawable.attack_show);
				}
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
		}
		if(showName.endsWith("Show_0")){
			leftShow.setBackgroundResource(R.drawable.move);
			showText.setBackgroundResource(R.drawable.move_h);
		}
		else{
			leftShow.setBackgroundResource(R.drawable.attack);
			showText.setBackgroundResource(R.drawable.attack_h);
		}
		
	}
	/**
	 * onResume also runs right after onCreate, so on first launch the clip is prepared a second
	 * time on a fresh player.
	 */
	protected void onResume() {
		super.onResume();
		StartMedia();
		MoviePlay(showName, showIndex);
	}

	protected void onPause() {
		super.onPause();
		mMediaPlayer.stop();
	}

	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
	}
	
	public void MoviePlay(String name, String show){
		String path = "file:///android_asset/" + name + ".mp4";
		Log.w("Z", path);
		// Stored before loading so the click handlers and CheckShow read the clip now requested.
		showName = name;
		showIndex = show;
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try{

			// reset returns the player to idle so a new data source can be set while another clip
			// is playing.
			mMediaPlayer.reset();
			// The asset must be stored uncompressed for openFd to succeed; any failure is only
			// logged and the layout is still updated.
			AssetFileDescriptor afd = getAssets().openFd(name + ".mp4");

			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.w("Z", "MoviePlay:" + e);
		}			
		CheckShow(show);
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.i("通知", "surfaceHolder被create了");
		hasSurface = true;
		mMediaPlayer.setDisplay(surfaceHolder);
		surfaceView.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (screenWidth * 0.8021077283372365),
				(int) (screenHeight * 0.61875), (int) (screenWidth * 0.09836065573770492), (int) (screenHeight * 0.23541666666666666)));
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		Log.i("通知", "surfaceHolder被改变了");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.i("通知", "surfaceHolder被销毁了");
		hasSurface = false;
	}
}
