/*
 * Draws a paged grid of up to 20 question thumbnails per page, taken from the "question" asset
 * folder of packCon, and turns taps into page changes, a return to the title or the start of a
 * chosen question. onDraw recomputes the layout from the view width on every pass and refills
 * rectList and the NEXT and PREV rectangles; onTouchEvent reads those, so it relies on an earlier
 * draw. Questions whose index is at most the stored cleared number show their thumbnail and accept
 * taps; later ones show kagiImage and ignore taps.
 */
package com.mivoro.finddifference;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class StageView extends View {

	private boolean isJp;
	private Paint paint;

	private Context con;
	private Activity app;
	/**
	 * Source of the question assets: the activity itself for season 0, or the pack's package
	 * context.
	 */
	Context packCon;

	// 効果音
	private SoundPool soundPool;
	private int soundId;

	private Bitmap gameBgImage;
	private Bitmap titleBarImage;
	private Bitmap backImage;
	private Bitmap kagiImage;

	private Bitmap thumnailImage;

	private Bitmap prevImage;
	private Bitmap nextImage;

	// 各矩形
	private Rect gameBgSrc;
	private RectF gameBgRect;

	private Rect titleBarSrc;
	private RectF titleBarRect;

	private Rect backSrc;
	private RectF backRect;

	private Rect kagiSrc;
	private RectF kagiRect;

	private Rect thumnailImageSrc;
	private RectF thumnailImageRect;

	private Rect prevSrc;
	private RectF prevRect;

	private Rect nextSrc;
	private RectF nextRect;

	private float scallRate;
	private float startTop;
	private float upperTop;
	private float infomationTop;

	/**
	 * 1-based page kept between 1 and 5 by onTouchEvent; page p covers question indices 20p-20 to
	 * 20p-1, so page 2 covers 20 to 39.
	 */
	private int pageStartNo;
	/**
	 * Entry i - startNo holds the cell rectangle of question i on the current page; refilled in
	 * onDraw, read in onTouchEvent.
	 */
	private ArrayList<RectF> rectList; // 問題画像リスト

	/**
	 * Read once in the constructor, so a new clear only shows in a newly built view.
	 */
	private int clearNo; // クリアした最後のQuestion番号を取得する

	// 共通メソッド（インテント系）
	MivoroCommon mivoroCommon;

	// 効果音再生
	private void playSound() {
		AudioManager audioManager = (AudioManager) con
				.getSystemService(Context.AUDIO_SERVICE);
		int musicVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundId, musicVol, musicVol, 0, 0, 1.0f);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pool is released when the view leaves the window, so playSound cannot be used after
		// that.
		soundPool.release();
	}

	public StageView(Context context, Context packContext, boolean is_ja) {
		super(context);

		//リソースパック
		isJp = is_ja;
		packCon = packContext;

		//Activity
		con = context;
		app = (Activity) context;

		this.setResources();

		paint = new Paint();

		// 共通インスタンス
		mivoroCommon = new MivoroCommon(context);

		// 効果音
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// SoundPool loads asynchronously; a tap before loading finishes may play nothing.
		soundId = soundPool.load(con, R.raw.se_button, 1);

		pageStartNo = 1;
		rectList = new ArrayList<RectF>();

		clearNo = 0;
		// The key is "CLEAR_NO_" plus the stored season, for example "CLEAR_NO_1"; StageActivity
		// stores the season before building this view, so the lookup sees the current one.
		String strClearNo = mivoroCommon.getPrefData("CLEAR_NO_"+mivoroCommon.getPrefData("CURRENT_SEASON_NO"));
		// A null or empty value leaves clearNo at 0, which still unlocks question 0.
		if(!"".equals(strClearNo) && strClearNo != null){
			clearNo = Integer.parseInt(strClearNo);
		}
	}
	@Override
	public void onDraw(Canvas canvas) {

		// Sizes are designed for a 480-pixel width and scaled by the real width; a 720-pixel view
		// gives scallRate 1.5.
		scallRate = this.getWidth() / 480f;
		startTop = 500 * scallRate;
		upperTop = 60 * scallRate;

		// 背景全体
		gameBgSrc = new Rect(0, 0, gameBgImage.getWidth(),gameBgImage.getHeight());
		gameBgRect = new RectF(0, 0, this.getWidth(), this.getHeight());
		canvas.drawBitmap(gameBgImage, gameBgSrc, gameBgRect, paint);

		// 問題ファイルリスト作成
		AssetManager asset = packCon.getAssets();
		String[] allList = null;
		try {
			allList = asset.list("question");
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayList<String> filenamelist = new ArrayList<String>();
		// Only names containing "_l.jpg" are kept, in the order AssetManager.list returns them,
		// and a name's position in this list is its question index.
		for(int i=0;i < allList.length;i++){
			//サムネイルファイルのみ
			if(allList[i].indexOf("_l.jpg")>=0 ){
				filenamelist.add(allList[i]);
			}
		}

		// 問題一覧ページング
		InputStream inputStream = null;
		rectList.clear();

		float numOfDiv = 4f; //1行当たりの画像数
		float border = 20f * scallRate; //枠線幅
		float blockWidth = 95f * scallRate; //画像幅
		float surMargin = blockWidth + border; //画像幅+枠線幅

		float imgHeight = 320f * scallRate;
		float iMove = 0f;

		float divHeight = numOfDiv + 1; //画像の高さの調整

		float pageing_top = 0f;

		// startNo is the absolute index of the page's first question and advances once per drawn
		// cell.
		int startNo = pageStartNo * 20 - 20;
		for (int i = 0; i < 20; i++) {
			// i=5 gives column 1, row 1. row holds the integer quotient.
			int column = i % 4;
			float row = i / 4;
			
			// Each row steps down one cell height (imgHeight / divHeight, 64 at scallRate 1) plus
			// 35 unscaled pixels; at scallRate 1 row 4 gives iMove = 256 + 140 = 396, so its cells
			// run from y 456 to 520.
			iMove = imgHeight * row / divHeight;
			iMove = iMove + 35f *row;

			try {
					// Past the end of filenamelist, get throws IndexOutOfBoundsException, caught
					// below, which ends the grid early on a page with fewer than 20 questions.
					String stageImgFile = "question/"+filenamelist.get(startNo);
					inputStream = asset.open(stageImgFile);
					thumnailImage = BitmapFactory.decodeStream(inputStream);

				//クリアしたモノのみ、サムネイルが表示される
				if( startNo <= clearNo ){
					thumnailImageSrc = new Rect(0, 0, thumnailImage.getWidth(), thumnailImage.getHeight());
					// Cells are 115 units apart at scallRate 1 with a 20-unit gap on their left:
					// column 0 spans x 20 to 115 and column 3 spans 365 to 460.
					thumnailImageRect = new RectF(
						surMargin *column +border,
						upperTop +iMove,
						surMargin *(1+column),
						upperTop +iMove + (imgHeight / divHeight) );

					canvas.drawBitmap(thumnailImage, thumnailImageSrc, thumnailImageRect, paint);

					// 矩形をリストにセットする
					rectList.add(thumnailImageRect);
				}else{
					kagiSrc = new Rect(0, 0, kagiImage.getWidth(), kagiImage.getHeight());
					
					thumnailImageRect = new RectF(
							surMargin *column +border,
							upperTop +iMove,
							surMargin *(1+column),
							upperTop +iMove + (imgHeight / divHeight) );
					canvas.drawBitmap(kagiImage, kagiSrc, thumnailImageRect, paint);

					// 矩形をリストにセットする
					rectList.add(thumnailImageRect);
				}

				// Ends as the bottom of the last drawn cell, so the paging buttons sit just under
				// the grid; it stays 0 if no cell was drawn.
				pageing_top = upperTop + iMove + (imgHeight / divHeight);

				startNo++;
				inputStream.close();

			} catch (Exception e) {
				// 読み込めない画像があれば一覧の描画を終える
				break;
			}
		}

		// ページングの表示

		//基準点
		float prevpoint = (this.getWidth()/2)-(nextImage.getWidth()+50f);
		float nextpoint = (this.getWidth()/2)+(50f);

		// Buttons sit 50 pixels either side of the centre line; their width is the unscaled bitmap
		// width while their height is scaled by scallRate.
		nextSrc = new Rect(0, 0, nextImage.getWidth(), nextImage.getHeight());
		nextRect = new RectF(nextpoint,pageing_top,nextpoint+nextImage.getWidth(),pageing_top+ (nextImage.getHeight()*scallRate));

 		prevSrc = new Rect(0, 0, prevImage.getWidth(), prevImage.getHeight());
		prevRect = new RectF(prevpoint,pageing_top,prevpoint+prevImage.getWidth(),pageing_top+ (prevImage.getHeight()*scallRate));

		//PageNumberでの表示の出し分け
		if(pageStartNo == 1){
			//NEXT,PREV
			canvas.drawBitmap(prevImage, prevSrc, prevRect, paint);
			
			// Pages 1 to 4 draw both buttons and page 5 draws only PREV; on page 1 PREV acts as a
			// return to the title.
			canvas.drawBitmap(nextImage, nextSrc, nextRect, paint);

		}else
		if(pageStartNo == 2){
			//NEXT,PREV
			canvas.drawBitmap(prevImage, prevSrc, prevRect, paint);

			canvas.drawBitmap(nextImage, nextSrc, nextRect, paint);

		}else
		if(pageStartNo == 3){
			//NEXT,PREV
			canvas.drawBitmap(prevImage, prevSrc, prevRect, paint);
			
			canvas.drawBitmap(nextImage, nextSrc, nextRect, paint);

		}else
		if(pageStartNo == 4){
			//NEXT,PREV
			canvas.drawBitmap(prevImage, prevSrc, prevRect, paint);
			
			canvas.drawBitmap(nextImage, nextSrc, nextRect, paint);

		}else
		if(pageStartNo == 5){
			//PREV
			canvas.drawBitmap(prevImage, prevSrc, prevRect, paint);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Caps NEXT at page 5, the last page onDraw handles.
		int allpage = 5; // ページング数(fix)

		// ページング NEXTボタン
		if (this.nextRect.contains(x, y)) {
			if (pageStartNo < allpage) {
				// Only ACTION_DOWN acts; returning true at the end keeps the gesture's MOVE and UP
				// events coming here, where they do nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					playSound();
					pageStartNo += 1;
					invalidate();
					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					break;
				}
			}
		}else if (this.prevRect.contains(x, y)) {
			// ページング PREVボタン
			if (pageStartNo > 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					playSound();
					pageStartNo -= 1;
					invalidate();
					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					break;
				}
			}else{
				// On page 1 PREV plays the sound, opens the title screen and finishes the
				// activity.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					playSound();
					mivoroCommon.titleActivity();
					app.finish();
					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					break;
				}
			}
		} else {
			// 問題画像 クリック

			int startNo = pageStartNo * 20 - 20;
			int endNo = pageStartNo * 20;

			// Only unlocked indices are tested, and i - startNo maps question i to its cell, so
			// question 23 on page 2 uses rectList entry 3.
			for (int i = startNo; i < endNo; i++) {
				if(i <= clearNo){
					RectF rect = rectList.get(i - startNo);
					if ( rect.contains(x, y)) {
						String sSeasonNo = mivoroCommon.getPrefData("CURRENT_SEASON_NO");
						if("".equals(sSeasonNo) || sSeasonNo == null){
							sSeasonNo = "0";
						}
						// The absolute index i, not the position on the page, is sent as the
						// question number.
						String sQuestionNo = String.valueOf(i);
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							playSound();
							mivoroCommon.gameActivity(sSeasonNo,sQuestionNo);
							app.finish();
							break;
	
						case MotionEvent.ACTION_MOVE:
							break;
	
						case MotionEvent.ACTION_UP:
							break;
						}
					}
				}
			}
		}

		return true;
	}

	private void setResources() {
		// 言語別リソース取得

		if (isJp) {
			// Both language branches decode the same drawables from this view's own resources, not
			// from packCon, so isJp does not change what is loaded.
			gameBgImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.stage_bg);

			prevImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.prev);
			nextImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.next);
			kagiImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.kagi);
			titleBarImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.stage_bar);
			backImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.back);
		} else {
			gameBgImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.stage_bg);

			prevImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.prev);
			nextImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.next);
			kagiImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.kagi);
			titleBarImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.stage_bar);
			backImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.back);
		}
	}
}
