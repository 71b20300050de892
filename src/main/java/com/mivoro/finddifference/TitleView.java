/*
 * Draws the title screen as one background bitmap stretched over the whole view and turns
 * touch-downs on two horizontal bands into actions. onDraw recomputes scallRate from the view
 * height, and checkBanner reads it to test hits, so the hit areas follow the drawn image. A Start
 * hit plays the button sound, opens the stage screen with "0" through MivoroCommon and finishes
 * the hosting Activity. The band below it opens the recommend screen.
 */
package com.mivoro.finddifference;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import net.app_c.cloud.sdk.AppCCloud;

class TitleView extends View{

	MivoroCommon mivoroCommon;
	
	Context con;
	private float scallRate;
	Activity app;

	// AppC
	private AppCCloud appCCloud;

	// サウンド
	private SoundPool soundPool;
	private int soundId;

	/****
	 * タッチ時の音を鳴らす
	 * 
	 */
	private void playSound() {

		AudioManager am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
		// The music stream level is read on every tap, so a muted stream plays at volume 0.
		int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundId, vol, vol, 0, 0, 1.0F);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the sound sample loaded in the constructor once the view leaves the window.
		soundPool.release();
	}

	
	/* タイトル・背景等 */
	private Bitmap gameBgImage;
	private RectF gameBgRect;
	private Rect gameBgSrc;
	
	private Paint paint;

	public TitleView(Context context, boolean is_ja, AppCCloud appCC) {
		super(context);
		
		// isJp has to be set before setResources runs, because that method reads it.
		isJp = is_ja;
		con = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		app = (Activity)con;
		
		appCCloud = appCC;

		// リソースを設定
		setResources();

		paint = new Paint();
		mivoroCommon = new MivoroCommon(context);

		////// サウンドの設定
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(con, R.raw.se_button, 1);
	}
	


	private boolean isJp;
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// 画面解像度が異なるときの補正
		scallRate = this.getHeight()/800f;
		
		// The source covers the whole bitmap and the destination covers the whole view, so the
		// image is stretched without keeping its aspect ratio.
		gameBgSrc = new Rect(0, 0, gameBgImage.getWidth(), gameBgImage.getHeight());
		gameBgRect = new RectF(0, 0, this.getWidth(), this.getHeight());
		canvas.drawBitmap(gameBgImage, gameBgSrc, gameBgRect, paint);

	}
	
	
	/**
	 * 
	 * タッチ処理
	 * 
	 */
	public boolean onTouchEvent(MotionEvent me) {

		int X = (int)me.getX();
		int Y = (int)me.getY();
		
		// Only ACTION_DOWN triggers an action, but every event returns true so the view keeps
		// receiving the gesture.
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (checkBanner(X, Y)) {
				case 1: // スタート!
					playSound();
					mivoroCommon.stageActivity("0");
					invalidate();
					app.finish();
					return true;
				case 2: // もっと遊ぶ
					playSound();
					mivoroCommon.recomendActivity(appCCloud);
					return true;
			}
	        break;
		}
		return true;
	}

	
	/**
	 * 画像等のリソース設定
	 */
	private void setResources() {
		
		if(isJp){
			gameBgImage = BitmapFactory.decodeResource(getResources(), R.drawable.title_bg);
		}else{
			gameBgImage = BitmapFactory.decodeResource(getResources(), R.drawable.title_bg);
		}
	}

	/**
	 * y is scaled by scallRate and x by the view width over the 480-px design, as the background
	 * stretches. scallRate stays 0 until the first onDraw, so earlier touches return 0. At height
	 * 1600 the rate is 2.0 and Start covers y 500 to 1140.
	 */
	private int checkBanner(float x, float y) {
		int res = 0;
		// At width 960, xRate is 2.0, so both bands span x 60 to 900.
		float xRate = getWidth() / 480f;

		// スタート!
		if (30*xRate < x && x < 450*xRate && 250*scallRate < y && y < 570*scallRate) {
			res = 1;
		// 他のゲーム
		} else if (30*xRate < x && x < 450*xRate && 570*scallRate < y && y < 650*scallRate) {
			res = 2;
		}

		return res;
	}
}
