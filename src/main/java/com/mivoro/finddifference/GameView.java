/*
 * Runs a two-picture spot-the-difference round on a SurfaceView. When the surface is created, init
 * reads the current season and question number from preferences, loads the question's two images
 * from assets and five hotspot rectangles from a string-array resource, and builds a Difference
 * for each hotspot in both halves; surfaceCreated then lays out the button rectangles and starts a
 * render thread. That thread loops update, which advances the mode and the countdown, and doDraw,
 * which paints the current mode. onTouchEvent runs on the UI thread and changes the same mode,
 * lists and timer fields, so both threads share this state.
 */
package com.mivoro.finddifference;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import net.app_c.cloud.sdk.AppCCloud;

/**
 * ゲーム画面表示クラス
 *
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	/**
	 * run() loops only while this holds its own thread, so clearing or replacing it stops the loop.
	 */
	private Thread th = null;

	/**
	 * Holds one of the MODE_* constants; update on the render thread and onTouchEvent on the UI
	 * thread both assign it.
	 */
	private int mode;
	/**
	 * Wall-clock deadline for the round, set 120000 ms ahead; each missed tap moves it 2000 ms
	 * earlier.
	 */
	private long endTimeMillis;
	/**
	 * Remaining time in tenths of a second; a full round is 1200, and drawEndTime scales the bar
	 * length from it.
	 */
	private long restTimeMillis;
	/**
	 * Shared by the drawing helpers; drawEndTime and drawCircles change its colour, stroke width
	 * and style before each use.
	 */
	private Paint p;
	/**
	 * Each image below has a source Rect covering its full pixel size and a destination RectF on
	 * screen, both built in surfaceCreated.
	 */
	private Bitmap gameBgImage;
	private RectF gameBgRect;
    private Rect gameBgSrc;
	/**
	 * Loaded from the question's "_l" asset and drawn in the upper half; backImage2 comes from the
	 * "_u" asset and fills the lower half.
	 */
	private Bitmap backImage1;
	private RectF rect1;
    private Rect src1;
    private Bitmap backImage2;
	private RectF rect2;
    private Rect src2;
    private Bitmap imageBar;
	private RectF rectBar;
    private Rect srcBar;
    private Bitmap retryImage;
	private RectF rectRetry;
    private Rect srcRetry;
    private Bitmap forwardImage;
	private RectF rectForward;
    private Rect srcForward;
    private Bitmap startImage;
	private RectF rectStart;
    private Rect srcStart;
    private Bitmap nextstartImage;
	private RectF RectNextStart;
    private Rect SrcNextStart;
    private Bitmap seasonClearImage;
	private RectF rectSeasonClear;
    private Rect srcSeasonClear;
    private Bitmap backNextImage;
	private RectF rectBackNext;
    private Rect srcBackNext;
    private Bitmap backSeasonclearImage;
	private RectF rectBackSeasonclear;
    private Rect srcBackSeasonclear;
    /**
     * Set to the same bitmap as backImage1 in setAssets, so the status screen previews the upper
     * picture of the question just loaded.
     */
    private Bitmap nextImage;
	private RectF rectNextImage;
    private Rect srcNextImage;
    private Bitmap goTitleImage;
	private RectF rectgoTitle;
    private Rect srcGoTitle;
    private Bitmap stageImage;
	private RectF rectStage;
    private Rect srcStage;
    
    /**
     * Zero-based question index in the current season; it selects the hotspot array, the asset
     * file names and the achievement to unlock.
     */
    private int questionNo;
    /**
     * Each found difference adds (restTime / 10) * 100; with 87 seconds left that is 8 * 100 =
     * 800.
     */
    private int score;
    /**
     * Counts hits in the upper list only; init and nextseason reset it to 0.
     */
    private int point;
    /**
     * Whole seconds left, recomputed each tick by update while in MODE_GAME.
     */
    private long restTime;
    
    // 画像左上のY座標
    private float y_point_upper;
    /**
     * Height of each picture in screen pixels and the vertical offset between the two halves: 320
     * design units times scallrate.
     */
    private float y_point_lower;
    
    /**
     * View width divided by 480, so every layout value assumes a 480-unit-wide design; a
     * 720-pixel-wide view gives 1.5.
     */
    private float scallrate;

	/**
	 * Valid only between lockCanvas and unlockCanvasAndPost in doDraw, so drawStage, drawEndTime
	 * and drawCircles work only when called from doDraw.
	 */
	private Canvas canvas;
	
	/**
	 * READY switches to GAME on the next tick; GAME goes to GAMEOVER on timeout, SEASONEND after
	 * five finds, or SEASONCLEAR on the last question; SEASONEND leads to STATUSVIEW and then back
	 * to GAME; SEASONCLEAR leads to GOTITLE, which closes the activity.
	 */
	private static final int MODE_READY = 0;
	private static final int MODE_GAME = 1;
	private static final int MODE_GAMEOVER = 2;
	private static final int MODE_SEASONEND = 3;
	private static final int MODE_STATUSVIEW = 4;
	private static final int MODE_SEASONCLEAR = 5;
	private static final int MODE_GOTITLE = 6;
	
	/**
	 * The differences lists hold the five hotspots of the current question in screen coordinates;
	 * the circle lists gather the ones already tapped and are drawn as red ovals.
	 */
	private ArrayList<Difference> differences_upper = new ArrayList<Difference>();
	private ArrayList<Difference> circlelist_upper = new ArrayList<Difference>();
	private ArrayList<Difference> differences_lower = new ArrayList<Difference>();
	private ArrayList<Difference> circlelist_lower = new ArrayList<Difference>();
	
	private boolean isJp;
	private AppCCloud appCCloud;
	private InterstitialAd interstitial;
	MivoroCommon mivoroCommon;
	private GameActivity gameactivity;

	/**
	 * Set false by a touch that found no hotspot; update consumes it by taking 2 seconds off and
	 * setting it back to true.
	 */
	private boolean isHits = true;
	private boolean isGoTitle = false;
	
	/**
	 * Digit bitmaps indexed by digit value 0 to 9 for drawStage; field initialisers run after
	 * super(context), so getResources is already usable here.
	 */
	private Bitmap imgNumbers[] = {
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_0),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_1),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_2),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_3),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_4),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_5),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_6),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_7),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_8),
			BitmapFactory.decodeResource(this.getResources(), R.drawable.number_white_9)
			};
	
	// サウンド
	private SoundPool soundPool;
	private int soundIdSeikai;
	private int soundIdButton;
	/**
	 * Second context used for sounds, the audio service, asset resources and analytics, while
	 * bitmaps in setResources come from the view's own resources.
	 */
	Context packCon;
    private GoogleApiClient mGoogleApiClient;
    /**
     * One entry per question, indexed by questionNo; its 100 entries match the 100-question limit
     * that update checks.
     */
    private static String[] achievementIDs = {
    	"ACHIEVEMENT_ID_001","ACHIEVEMENT_ID_002","ACHIEVEMENT_ID_003","ACHIEVEMENT_ID_004","ACHIEVEMENT_ID_005","ACHIEVEMENT_ID_006","ACHIEVEMENT_ID_007","ACHIEVEMENT_ID_008","ACHIEVEMENT_ID_009","ACHIEVEMENT_ID_010","ACHIEVEMENT_ID_011","ACHIEVEMENT_ID_012","ACHIEVEMENT_ID_013",
    	"ACHIEVEMENT_ID_014","ACHIEVEMENT_ID_015","ACHIEVEMENT_ID_016","ACHIEVEMENT_ID_017","ACHIEVEMENT_ID_018","ACHIEVEMENT_ID_019","ACHIEVEMENT_ID_020","ACHIEVEMENT_ID_021","ACHIEVEMENT_ID_022","ACHIEVEMENT_ID_023","ACHIEVEMENT_ID_024","ACHIEVEMENT_ID_025","ACHIEVEMENT_ID_026",
    	"ACHIEVEMENT_ID_027","ACHIEVEMENT_ID_028","ACHIEVEMENT_ID_029","ACHIEVEMENT_ID_030","ACHIEVEMENT_ID_031","ACHIEVEMENT_ID_032","ACHIEVEMENT_ID_033","ACHIEVEMENT_ID_034","ACHIEVEMENT_ID_035","ACHIEVEMENT_ID_036","ACHIEVEMENT_ID_037","ACHIEVEMENT_ID_038","ACHIEVEMENT_ID_039",
    	"ACHIEVEMENT_ID_040","ACHIEVEMENT_ID_041","ACHIEVEMENT_ID_042","ACHIEVEMENT_ID_043","ACHIEVEMENT_ID_044","ACHIEVEMENT_ID_045","ACHIEVEMENT_ID_046","ACHIEVEMENT_ID_047","ACHIEVEMENT_ID_048","ACHIEVEMENT_ID_049","ACHIEVEMENT_ID_050","ACHIEVEMENT_ID_051","ACHIEVEMENT_ID_052",
    	"ACHIEVEMENT_ID_053","ACHIEVEMENT_ID_054","ACHIEVEMENT_ID_055","ACHIEVEMENT_ID_056","ACHIEVEMENT_ID_057","ACHIEVEMENT_ID_058","ACHIEVEMENT_ID_059","ACHIEVEMENT_ID_060","ACHIEVEMENT_ID_061","ACHIEVEMENT_ID_062","ACHIEVEMENT_ID_063","ACHIEVEMENT_ID_064","ACHIEVEMENT_ID_065",
    	"ACHIEVEMENT_ID_066","ACHIEVEMENT_ID_067","ACHIEVEMENT_ID_068","ACHIEVEMENT_ID_069","ACHIEVEMENT_ID_070","ACHIEVEMENT_ID_071","ACHIEVEMENT_ID_072","ACHIEVEMENT_ID_073","ACHIEVEMENT_ID_074","ACHIEVEMENT_ID_075","ACHIEVEMENT_ID_076","ACHIEVEMENT_ID_077","ACHIEVEMENT_ID_078",
    	"ACHIEVEMENT_ID_079","ACHIEVEMENT_ID_080","ACHIEVEMENT_ID_081","ACHIEVEMENT_ID_082","ACHIEVEMENT_ID_083","ACHIEVEMENT_ID_084","ACHIEVEMENT_ID_085","ACHIEVEMENT_ID_086","ACHIEVEMENT_ID_087","ACHIEVEMENT_ID_088","ACHIEVEMENT_ID_089","ACHIEVEMENT_ID_090","ACHIEVEMENT_ID_091",
    	"ACHIEVEMENT_ID_092","ACHIEVEMENT_ID_093","ACHIEVEMENT_ID_094","ACHIEVEMENT_ID_095","ACHIEVEMENT_ID_096","ACHIEVEMENT_ID_097","ACHIEVEMENT_ID_098","ACHIEVEMENT_ID_099","ACHIEVEMENT_ID_100"};

	/**
	 * Registers this view as its holder's callback, so the game starts only once surfaceCreated
	 * fires; mivoroCommon must be set here because init reads preferences through it.
	 */
	public GameView(Context context, Context packContext, boolean is_ja, InterstitialAd inters, AppCCloud appCC, GameActivity app, GoogleApiClient mGoogleClient) {
		super(context);
		gameactivity = app;
		isJp = is_ja;
		this.interstitial = inters;
		this.appCCloud = appCC;
		packCon = packContext;
		    
		// リスナー登録
		getHolder().addCallback(this);
		

		setResources();
		
		p = new Paint();
		this.mivoroCommon = new MivoroCommon(context);
        // SoundPool.load works asynchronously, so a play call made before loading finishes
        // produces no sound.
        soundPool =new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundIdSeikai = soundPool.load(packCon, R.raw.se_seikai, 1);
		soundIdButton = soundPool.load(packCon, R.raw.se_button, 1);
		mGoogleApiClient = mGoogleClient;
	}
	
	/**
	 * Reads the current music-stream volume index and passes it as both left and right volume,
	 * with priority 0, no loop and normal rate.
	 */
	private void playSoundSeikai() {
		AudioManager am = (AudioManager)packCon.getSystemService(Context.AUDIO_SERVICE);
		int musicVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundIdSeikai, musicVol, musicVol, 0, 0, 1.0f);
	}

	private void playSoundButton() {
		AudioManager am = (AudioManager)packCon.getSystemService(Context.AUDIO_SERVICE);
		int musicVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundIdButton, musicVol, musicVol, 0, 0, 1.0f);
	}

	/**
	 * The pool is released once the view leaves the window, after which the loaded sound ids no
	 * longer play.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		soundPool.release();
	}

	/**
	 * Resets a round and loads a question; surfaceCreated, the retry button and the forward button
	 * all call it, and it leaves mode at MODE_READY.
	 */
	private synchronized void init() {
    	mivoroCommon.getPrefData("CURRENT_SEASON_NO");
        mode = MODE_READY;
        point = 0;
        // ポイントをセット
        score = 0;
        // Seconds at the start of a round, matching the 120000 ms deadline that update sets.
        restTime = 120;
		differences_upper.clear();
		circlelist_upper.clear();
		differences_lower.clear();
		circlelist_lower.clear();
			
		Resources res = this.packCon.getResources();
		// Each entry of this typed array is the resource id of a string array holding the hotspots
		// for one question.
		TypedArray array =  res.obtainTypedArray(R.array.array_pointing);
		questionNo = 0;
		String str_question_no = mivoroCommon.getPrefData("QUESTION_NO_" + mivoroCommon.getPrefData("CURRENT_SEASON_NO"));
		// A missing or empty preference means the season starts at question 0.
		if ("".equals(str_question_no) || str_question_no == null) {
			questionNo = 0;
		} else {
			questionNo = Integer.parseInt(str_question_no);
		}
        // 問題番号をアナリティクスに送信
        EasyTracker easyTracker = EasyTracker.getInstance(packCon);
        // Sends the question number being started to analytics as a "gameview" event.
        Map<String, String> events = MapBuilder.createEvent("gameview", "question_no", String.valueOf(questionNo), null).build();
        easyTracker.send(events);
		
		// Must run before the hotspot lookup below, because a missing image makes setAssets reset
		// questionNo to 0 and the hotspots must match the images shown.
		setAssets(res);
		String[] pointings = res.getStringArray(array.getResourceId(questionNo, 0));
		// The resource id has already been read, so the typed array can be recycled here.
		array.recycle();
		// Each hotspot string is split on underscores, and its first four fields are parsed as
		// integers for a Difference; the first five strings are read, so each array needs at least
		// five.
		String[] index0 = pointings[0].split("_");
		String[] index1 = pointings[1].split("_");
		String[] index2 = pointings[2].split("_");
		String[] index3 = pointings[3].split("_");
		String[] index4 = pointings[4].split("_");

		// With a 960-pixel-wide view: scale 2, lower offset 640, header height 90.
		scallrate = getWidth() / 480f;
    	y_point_lower = 320f * scallrate;
    	y_point_upper = 45f * scallrate;
		//10個のポイントを作成
        differences_upper.add(new Difference(
        		Integer.parseInt(index0[0]),
        		Integer.parseInt(index0[1]),
        		Integer.parseInt(index0[2]),
        		Integer.parseInt(index0[3]),
        		scallrate, 0, y_point_upper //上半分の指定
        		));
        differences_upper.add(new Difference(
        		Integer.parseInt(index1[0]),
        		Integer.parseInt(index1[1]),
        		Integer.parseInt(index1[2]),
        		Integer.parseInt(index1[3]),
        		scallrate, 0, y_point_upper //上半分の指定
        		));
        differences_upper.add(new Difference(
        		Integer.parseInt(index2[0]),
        		Integer.parseInt(index2[1]),
        		Integer.parseInt(index2[2]),
        		Integer.parseInt(index2[3]),
        		scallrate, 0, y_point_upper //上半分の指定
        		));
        differences_upper.add(new Difference(
        		Integer.parseInt(index3[0]),
        		Integer.parseInt(index3[1]),
        		Integer.parseInt(index3[2]),
        		Integer.parseInt(index3[3]),
        		scallrate, 0, y_point_upper //上半分の指定
        		));
        differences_upper.add(new Difference(
        		Integer.parseInt(index4[0]),
        		Integer.parseInt(index4[1]),
        		Integer.parseInt(index4[2]),
        		Integer.parseInt(index4[3]),
        		scallrate, 0, y_point_upper //上半分の指定
        		));
		
        // The same five rectangles are built again for the lower picture, passing y_point_lower
        // where the upper list passes 0.
        differences_lower.add(new Difference(
        		Integer.parseInt(index0[0]),
        		Integer.parseInt(index0[1]),
        		Integer.parseInt(index0[2]),
        		Integer.parseInt(index0[3]),
        		scallrate, y_point_lower, y_point_upper
        		));
        differences_lower.add(new Difference(
        		Integer.parseInt(index1[0]),
        		Integer.parseInt(index1[1]),
        		Integer.parseInt(index1[2]),
        		Integer.parseInt(index1[3]),
        		scallrate, y_point_lower, y_point_upper
        		));
        differences_lower.add(new Difference(
        		Integer.parseInt(index2[0]),
        		Integer.parseInt(index2[1]),
        		Integer.parseInt(index2[2]),
        		Integer.parseInt(index2[3]),
        		scallrate, y_point_lower, y_point_upper
        		));
        differences_lower.add(new Difference(
        		Integer.parseInt(index3[0]),
        		Integer.parseInt(index3[1]),
        		Integer.parseInt(index3[2]),
        		Integer.parseInt(index3[3]),
        		scallrate, y_point_lower, y_point_upper
        		));
        differences_lower.add(new Difference(
        		Integer.parseInt(index4[0]),
        		Integer.parseInt(index4[1]),
        		Integer.parseInt(index4[2]),
        		Integer.parseInt(index4[3]),
        		scallrate, y_point_lower, y_point_upper
        		));
	}
	
	// シーズンを抜ける時の各種リセット
	private synchronized void nextseason() {
        // Clears score, lists and timer for leaving a season and rereads the stored question
        // number, but loads no images or hotspots, so the lists stay empty until init runs again.
        point = 0;
        // ポイントをセット
        score = 0;
        restTime = 120;
		differences_upper.clear();
		circlelist_upper.clear();
		differences_lower.clear();
		circlelist_lower.clear();
		questionNo = 0;
		String str_question_no = mivoroCommon.getPrefData("QUESTION_NO_" + mivoroCommon.getPrefData("CURRENT_SEASON_NO"));
		if ("".equals(str_question_no) || str_question_no == null) {
			questionNo = 0;
		} else {
			questionNo = Integer.parseInt(str_question_no);
		}
	}

	/**
	 * Layout is computed only in surfaceCreated, so this callback leaves the rectangles as they
	 * are.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * init runs first because the rectangles below need y_point_upper, y_point_lower and the
	 * question bitmaps it sets.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		init();
		
		gameBgSrc = new Rect(0, 0, gameBgImage.getWidth(), gameBgImage.getHeight());
		gameBgRect = new RectF(0, 0, getWidth(), getHeight());
		
		srcBackNext = new Rect(0, 0, backNextImage.getWidth(), backNextImage.getHeight());
		rectBackNext = new RectF(0, 0, getWidth(), getHeight());

		srcBackSeasonclear = new Rect(0, 0, backSeasonclearImage.getWidth(), backSeasonclearImage.getHeight());
		rectBackSeasonclear = new RectF(0, 0, getWidth(), getHeight());
		
// 上側イメージ
		src1 = new Rect(0, 0, backImage1.getWidth(), backImage1.getHeight());
		// The upper picture spans from the header down one picture height; at scale 1 that is y 45
		// to 365, and the lower picture then spans 365 to 685.
		rect1 = new RectF(0, y_point_upper, getWidth(), y_point_upper + y_point_lower);
		
// 下側イメージ
		src2 = new Rect(0, 0, backImage2.getWidth(), backImage2.getHeight());
		rect2 = new RectF(0, y_point_lower + y_point_upper, getWidth(), y_point_lower * 2 + y_point_upper);
		
// Retry
		float retryCenterX = getWidth()/2 - retryImage.getWidth()/2;
		// Centred horizontally and vertically centred on y_point_lower; the forward and
		// season-clear images below share this centring.
		float retryCenterY = y_point_lower - retryImage.getHeight()/2; 
		srcRetry = new Rect(0, 0, retryImage.getWidth(), retryImage.getHeight());
		rectRetry = new RectF(retryCenterX, retryCenterY, retryCenterX + retryImage.getWidth(), retryCenterY + retryImage.getHeight());
// StartButton
		float startCenterX = getWidth()/2 - startImage.getWidth()/2;
		// Top edge at four thirds of a picture height; the next-start image and the go-title image
		// use the same top edge.
		float startCenterY = y_point_lower + y_point_lower/3; 
		srcStart = new Rect(0, 0, startImage.getWidth(), startImage.getHeight());
		rectStart = new RectF(startCenterX, startCenterY, startCenterX + startImage.getWidth(), startCenterY + startImage.getHeight());
// Next StartButton
		SrcNextStart = new Rect(0, 0, nextstartImage.getWidth(), nextstartImage.getHeight());
		// Drawn in status view, while the touch test uses rectStart, which starts at the same
		// corner but is sized to startImage.
		RectNextStart = new RectF(startCenterX, startCenterY, startCenterX + nextstartImage.getWidth(), startCenterY + nextstartImage.getHeight());
// Stage
		float stageCenterX = getWidth()/2 - stageImage.getWidth()/2;
		float stageCenterY = y_point_lower * 4f / 5f + y_point_upper + y_point_upper/4;
		srcStage = new Rect(0, 0, stageImage.getWidth(), stageImage.getHeight());
		rectStage = new RectF(stageCenterX, stageCenterY, stageCenterX + stageImage.getWidth(), stageCenterY + stageImage.getHeight());
// Forward
		float forwardCenterX = getWidth()/2 - forwardImage.getWidth()/2;
		float forwardCenterY = y_point_lower - forwardImage.getHeight()/2; 
		srcForward = new Rect(0, 0, forwardImage.getWidth(), forwardImage.getHeight());
		rectForward = new RectF(forwardCenterX, forwardCenterY, forwardCenterX + forwardImage.getWidth(), forwardCenterY + forwardImage.getHeight());
// SeasonClear
		float sClearCenterX = getWidth()/2 - seasonClearImage.getWidth()/2;
		float sClearCenterY = y_point_lower - seasonClearImage.getHeight()/2; 
		srcSeasonClear = new Rect(0, 0, seasonClearImage.getWidth(), seasonClearImage.getHeight());
		rectSeasonClear = new RectF(sClearCenterX, sClearCenterY, sClearCenterX + seasonClearImage.getWidth(), sClearCenterY + seasonClearImage.getHeight());
// Next
		float nextCenterX = getWidth()/10;
		float nextCenterY = y_point_lower * 4f / 5f;
		srcNextImage = new Rect(0, 0, nextImage.getWidth(), nextImage.getHeight());
		rectNextImage = new RectF(nextCenterX, y_point_upper + imageBar.getHeight(), getWidth() - nextCenterX, y_point_upper + imageBar.getHeight() + nextCenterY);
// Bar
		srcBar = new Rect(0, 0, imageBar.getWidth(), imageBar.getHeight());
		// Starts right under the header and keeps the bar bitmap's own pixel height.
		rectBar = new RectF(0, y_point_upper, getWidth(), imageBar.getHeight()+y_point_upper);
// GoTitle
		float goTitleCenterX = getWidth()/2 - goTitleImage.getWidth()/2;
		float goTitleCenterY = y_point_lower + y_point_lower/3; 
		srcGoTitle = new Rect(0, 0, goTitleImage.getWidth(), goTitleImage.getHeight());
		rectgoTitle = new RectF(goTitleCenterX, goTitleCenterY, goTitleCenterX + goTitleImage.getWidth(), goTitleCenterY + goTitleImage.getHeight());
		
		// Started last so that the first update and doDraw find every rectangle already built.
		th = new Thread(this);
		th.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the field ends run's loop after its current pass; if that pass reaches
		// lockCanvas after the surface is gone, the null check in doDraw skips drawing.
		th = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();

		// Touches are ignored here because update moves to MODE_GAME on the very next tick.
		if (mode == MODE_READY) {
			
		} else if (mode == MODE_GAME) {

			// Only ACTION_DOWN counts, so a drag or a release cannot register a second hit.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A tap in the upper picture is tested against the upper hotspots as is and
				// against the lower ones shifted down by a picture height, so either picture marks
				// both copies.
				if (y <= (y_point_lower + y_point_upper)) {
				// 上側の画像がタッチされた場合
					for (int i = 0; i < differences_upper.size(); i++) {
						if (differences_upper.get(i).checkHit(x, y)){
							differences_upper.get(i).setHit();
							point++;
							// Only the upper list scores and plays the sound; the lower list just
							// adds a circle, and isHits is left with the second loop's outcome.
							int addScore = (int) (restTime / 10) * 100;
							if (addScore < 0) {addScore = 100;}
							score = score + addScore;
							circlelist_upper.add(differences_upper.get(i));
							playSoundSeikai();
							isHits = true;
							break;
						}
						isHits = false;
					}
					for (int i = 0; i < differences_lower.size(); i++) {
						if (differences_lower.get(i).checkHit(x, y + y_point_lower)){
							differences_lower.get(i).setHit();
							circlelist_lower.add(differences_lower.get(i));
							isHits = true;
							break;
						}
						isHits = false;
					}
				} else {
				// その他の領域
					for (int i = 0; i < differences_upper.size(); i++) {
						if (differences_upper.get(i).checkHit(x, y - y_point_lower)) {
							differences_upper.get(i).setHit();
							point++;
							int addScore = (int) (restTime / 10) * 100;
							if (addScore < 0) {addScore = 100;}
							score = score + addScore;
							circlelist_upper.add(differences_upper.get(i));
							isHits = true;
							playSoundSeikai();
							break;
						}
						isHits = false;
					}
					for (int i = 0; i < differences_lower.size(); i++) {
						if (differences_lower.get(i).checkHit(x, y)){
							differences_lower.get(i).setHit();
							circlelist_lower.add(differences_lower.get(i));
							isHits = true;
							break;
						}
						isHits = false;
					}
				}
			}
			} else if (mode == MODE_GAMEOVER) {
			// Every touch event in this mode tries to show an interstitial; the retry rectangle
			// reacts to any action, not only a release.
			displayInterstitial(); // 広告を表示
			if(rectRetry.contains(x, y)) {
				// もう一度遊ぶ
				init();
			}
		} else if (mode == MODE_SEASONEND) {
			// 次の問題へ
			if (rectForward.contains(x, y)) {
				// Waiting for ACTION_UP makes one tap save progress once; saving questionNo + 1
				// means the following init loads the next question.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// クリアデータを記録
					mivoroCommon.setPrefData("QUESTION_NO_" + mivoroCommon.getPrefData("CURRENT_SEASON_NO"), String.valueOf(questionNo + 1));
					
					// CLEAR_NO only grows: clearing question 4 stores 5, but a stored 7 stays 7.
					int clearNo = 0;
					String str_clear_no = mivoroCommon.getPrefData("CLEAR_NO_" + mivoroCommon.getPrefData("CURRENT_SEASON_NO"));
					if ("".equals(str_clear_no) || str_clear_no == null) {
						clearNo = 0;
					} else {
						clearNo = Integer.parseInt(str_clear_no);
					}
					if (clearNo < questionNo + 1) {
						mivoroCommon.setPrefData("CLEAR_NO_" + mivoroCommon.getPrefData("CURRENT_SEASON_NO"), String.valueOf(questionNo + 1));
					}
					
					// アチーブメントを解除
			        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			        	// Clearing question questionNo earns the achievement for questionNo + 1 clears.
			        	Games.Achievements.unlock(mGoogleApiClient, achievementIDs[questionNo]);
			        }

					// init loads the next question and sets MODE_READY, and the status mode
					// assigned right after keeps the timer from starting until the start button is
					// tapped.
					init();
					mode = MODE_STATUSVIEW;
					
					// The random value is 0 to 9; values 6 to 9 use the interstitial passed in,
					// and 0 to 5 use the AppCCloud ad call.
					int i = (int)(Math.random() * 10);
					if (i > 5) { // ４０％の確率で
						displayInterstitial(); // 広告を表示
					} else {
						appCCloud.Ad.callRecInterstitial();
					}
				}
			}
		} else if (mode == MODE_STATUSVIEW) {
			// Goes straight to MODE_GAME; update has kept endTimeMillis 120 seconds ahead while in
			// status view, so the round starts with the full time.
			if (rectStart.contains(x, y)) {
				mode = MODE_GAME;
				playSoundButton();
			}
		} else if (mode == MODE_SEASONCLEAR) {
			// シーズンクリア
			if (rectRetry.contains(x, y)) {
			// 次シーズン→タイトルへ 画面
				nextseason();
				mode = MODE_GOTITLE;
			}
		} else if (mode == MODE_GOTITLE) {
			// ACTION_DOWN opens the title screen through mivoroCommon and then finishes the
			// hosting activity.
			if (rectgoTitle.contains(x, y)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					 // タイトルに戻る
					mivoroCommon.titleActivity();
					gameactivity.finish();
					break;
				case MotionEvent.ACTION_UP:
					break;

				}
			}
		}
		
		// Returning true keeps the rest of the gesture coming to this view, which the forward
		// button needs to see ACTION_UP.
		return true;
	}
	
	/**
	 * Each pass updates and then draws, sleeping 50 ms; SEASONEND adds another 1500 ms per pass,
	 * so that screen redraws slowly.
	 */
	@Override
	public void run() {
		while(th == Thread.currentThread()) {
			update();
			doDraw();
			try {
				Thread.sleep(50);
				if (mode == MODE_SEASONEND) {
					Thread.sleep(1500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
    private void update() {
        if(mode == MODE_READY) {
            mode = MODE_GAME;
            // The deadline is set when play actually begins, not when init ran.
            endTimeMillis = System.currentTimeMillis() + 120000;
            restTimeMillis = 0;
        } else if(mode == MODE_GAME) {
        	// 外れをタッチしたら2秒減らす
        	if (isHits == false) {
        		endTimeMillis = endTimeMillis - 2000;
        		isHits = true;
        	}
            // The long division truncates before Math.ceil, so 119999 ms left gives restTime 119
            // and restTimeMillis 1199.
            restTime = (int)Math.ceil((endTimeMillis - System.currentTimeMillis()) / 1000);
            restTimeMillis = (int)Math.ceil((endTimeMillis - System.currentTimeMillis()) / 100);
            if(restTime <= 0) {
                mode = MODE_GAMEOVER;
            }
            // Checked after the timeout test, so a fifth find on the same tick as the timeout
            // overrides MODE_GAMEOVER.
            if (circlelist_upper.size() >= 5) {
            	// 5つ見つけたら次へ
            	if (questionNo + 1 >= 100) {
            		// シーズンクリア
            		mode = MODE_SEASONCLEAR;
            		isGoTitle = true;
            	} else {
            		// シーズン終了
            		mode = MODE_SEASONEND;
            	}
            }
        } else if(mode == MODE_GAMEOVER) {
            restTimeMillis = 0;
        } else if (mode == MODE_STATUSVIEW) {
        	// Pushing the deadline forward each tick keeps time spent on the status screen from
        	// counting against the next round.
        	endTimeMillis = System.currentTimeMillis() + 120000;
        	restTimeMillis = 0;
        }
    }
    
    /**
     * Paints a background chosen by mode, then either the status screen, the go-title screen, or
     * the two pictures with the timer and circles, then any overlay button for game over, season
     * end or season clear.
     */
    private void doDraw() {
        try {
            // lockCanvas can return null while the surface is not ready, which skips the frame.
            canvas = getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
				if (mode == MODE_STATUSVIEW) {
	                canvas.drawBitmap(backNextImage, srcBackNext, rectBackNext, p);
				} else if (mode == MODE_GOTITLE) {
					canvas.drawBitmap(backSeasonclearImage, srcBackSeasonclear, rectBackSeasonclear, p);
				} else {
	                canvas.drawBitmap(gameBgImage, gameBgSrc, gameBgRect, p);
				}
				if (mode == MODE_STATUSVIEW) {
		            canvas.drawBitmap(imageBar, srcBar, rectBar, p);
		            canvas.drawBitmap(nextImage, srcNextImage, rectNextImage, p);
					canvas.drawBitmap(nextstartImage, SrcNextStart, RectNextStart, null);
					// ステージ
		            drawStage();
		            
				} else if (mode == MODE_GOTITLE) {
					canvas.drawBitmap(goTitleImage, srcGoTitle, rectgoTitle, null);
					
				} else {
					// The pictures, timer and circles stay visible under the game-over, season-end
					// and season-clear overlays drawn below.
					canvas.drawBitmap(backImage1, src1, rect1, p);
					canvas.drawBitmap(backImage2, src2, rect2, p);
	                drawEndTime();
	                drawCircles();
				}
				
				if(mode == MODE_GAMEOVER) {
	                canvas.drawBitmap(retryImage, srcRetry, rectRetry, null);
				}
				if(mode == MODE_SEASONEND) {
					canvas.drawBitmap(forwardImage, srcForward, rectForward, null);
				}
				if(mode == MODE_SEASONCLEAR) {
					canvas.drawBitmap(seasonClearImage, srcSeasonClear, rectSeasonClear, null);
				}
            }
        } finally {
            // Posting in finally releases the locked canvas even if a draw call throws.
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

	/**
	 * Reads the stored question number rather than questionNo and draws it one-based as digit
	 * bitmaps.
	 */
	private void drawStage() {
		String question_no_str = mivoroCommon.getPrefData("QUESTION_NO_" + mivoroCommon.getPrefData("CURRENT_SEASON_NO"));
		int question_no = 0;
		if ("".equals(question_no_str) || question_no_str == null) {
			question_no = 0;
		} else {
			question_no = Integer.parseInt(question_no_str);
		}
		// 表示用の問題番号
		String question_no_view = String.valueOf(question_no + 1);
		// Drawn two thirds of the way across the design width: at scale 1 the first digit starts
		// at x 320, just below the header.
		float x_draw = (480f*scallrate)*2/3;
		float y_draw = 10 + y_point_upper;
		// 1桁ずつ数字画像を描画
		for(int i = 0; i < question_no_view.length(); i++) {
			int j = Integer.parseInt(question_no_view.substring(i, i + 1));
			canvas.drawBitmap(imgNumbers[j], x_draw, y_draw, null);
			// Digits go left to right, each advancing by its bitmap's width; question index 11
			// draws "1" then "2".
			x_draw = x_draw + imgNumbers[j].getWidth();
		}
	}
	
    private void drawEndTime() {
    	// The bar is a 10-pixel-wide line sitting just above the upper picture.
    	float y_draw = y_point_upper - 10;
    	p.setStrokeWidth(10);
        float endX = 0;
        float fX = getWidth();
        if(restTimeMillis > 0) {
        	float div = 1200f;
            // Length scales from 1200 tenths to full width; with 600 tenths left on a 480-wide
            // view, endX is 240.
            endX = restTimeMillis * (fX / div);
            // The colour steps every 20 seconds, from blue above 100 down to red at 20 or below;
            // with no time left, endX stays 0 and the line has no length.
            if (100 < restTime && restTime <= 120) {
                p.setColor(Color.rgb(25, 153, 255));
            } else if (80 < restTime && restTime <= 100) {
                p.setColor(Color.rgb(0, 255, 0));
            } else if (60 < restTime && restTime <= 80) {
                p.setColor(Color.rgb(204, 255, 0));
            } else if (40 < restTime && restTime <= 60) {
                p.setColor(Color.rgb(255, 255, 0));
            } else if (20 < restTime && restTime <= 40) {
                p.setColor(Color.rgb(255, 102, 0));
            } else {
                p.setColor(Color.rgb(255, 0, 0));
            }
        }
        canvas.drawLine(0, y_draw, endX, y_draw, p);
    }
	
	/**
	 * Synchronized on this, like init and nextseason, so the render thread does not iterate while
	 * those methods clear the lists.
	 */
	private synchronized void drawCircles() {
		for (int i = 0; i < circlelist_upper.size(); i++) {
			Difference difference = circlelist_upper.get(i);
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.RED);
			p.setStrokeWidth(4);
			// Each oval is inscribed in the hit Difference's posX1, posY1, posX2, posY2 box.
			RectF rect = new RectF(difference.posX1,difference.posY1,difference.posX2,difference.posY2);
			canvas.drawOval(rect, p);
		}
		for (int i = 0; i < circlelist_lower.size(); i++) {
			Difference difference = circlelist_lower.get(i);
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.RED);
			p.setStrokeWidth(4);
			RectF rect = new RectF(difference.posX1,difference.posY1,difference.posX2,difference.posY2);
			canvas.drawOval(rect, p);
		}
	}
		
	/**
	 * Decodes every fixed UI bitmap once from the view's own resources; the constructor calls it
	 * before any drawing.
	 */
	private void setResources() {
		if (isJp) {
		    this.gameBgImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.game_bg);
		    this.imageBar = BitmapFactory.decodeResource(this.getResources(), R.drawable.title_bar_black);
		    this.retryImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.retry);
		    this.forwardImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.forward);
		    this.startImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.start);
		    this.goTitleImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.gotitle);
		    this.seasonClearImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.forward);
		    this.backNextImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.next_bg);
		    this.stageImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.next_stage);
		    this.backSeasonclearImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.seasonclear_bg);
		    this.nextstartImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.nextstart);
		} else {
		    this.gameBgImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.game_bg);
		    this.imageBar = BitmapFactory.decodeResource(this.getResources(), R.drawable.title_bar_black);
		    this.retryImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.retry);
		    this.forwardImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.forward);
		    this.startImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.start);
		    this.goTitleImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.gotitle);
		    this.seasonClearImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.forward);
		    this.backNextImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.next_bg);
		    this.stageImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.next_stage);
		    this.backSeasonclearImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.seasonclear_bg);
		    this.nextstartImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.nextstart);
		}
	}
	

	private void setAssets(Resources otherResources) {
		// A zero-padded index builds the file names: season 2, question 7 gives
		// "question/image_2_007_l.jpg" and "question/image_2_007_u.jpg".
		String questionNoString = String.format("%1$03d", questionNo);
		AssetManager as = otherResources.getAssets(); 
		InputStream is = null;
		String currentSeasonNo = mivoroCommon.getPrefData("CURRENT_SEASON_NO");
	    try {
	    	String fileName = "question/image_" + currentSeasonNo + "_" + questionNoString + "_l.jpg";
	        is = as.open(fileName);
	        backImage1 = BitmapFactory.decodeStream(is);
			nextImage = backImage1;
	    	fileName = "question/image_" + currentSeasonNo + "_" + questionNoString + "_u.jpg";
	        is.close();
	        is = as.open(fileName);
	        backImage2 = BitmapFactory.decodeStream(is);
	    } catch (IOException e) {
	        // If either image cannot be opened, the season restarts at question 0 and the stored
	        // progress is blanked, so later reads also return 0.
	        questionNo = 0;
	    	questionNoString = String.format("%1$03d", questionNo);
	    	String fileName = "question/image_" + currentSeasonNo + "_" + questionNoString + "_l.jpg";
	        try {
				is = as.open(fileName);
		        backImage1 = BitmapFactory.decodeStream(is);
		        nextImage = backImage1;
		    	fileName = "question/image_" + currentSeasonNo + "_" + questionNoString + "_u.jpg";
		        is.close();
		        is = as.open(fileName);
		        backImage2 = BitmapFactory.decodeStream(is);
				// そのシーズンにおいてクリアした問題数を最初に戻す
				mivoroCommon.setPrefData("QUESTION_NO_" + mivoroCommon.getPrefData("CURRENT_SEASON_NO"), "");
			} catch (IOException e1) {
			} finally {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
	    } finally {
	        try {
	            // The finally block closes whichever stream was opened last.
	            is.close();
	        } catch (IOException e) {
	        }
	    }
	}
	/**
	 * Shows the interstitial only once it has finished loading; otherwise the call does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
