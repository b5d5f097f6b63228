/*
 * Runs the reading screen for one text book. BookPageFactory renders pages into two shared
 * bitmaps, and PageWidget animates the turn between them. Touches move begin, the byte offset of
 * the current page, and that offset is saved per book in the "ebConfig" preferences along with
 * font size, brightness, night mode, background and keep-screen-on. A centre tap or the Menu key
 * toggles a set of popup windows whose buttons open tool bars, SQLite bookmarks, a progress jump
 * and a share action; past a read limit, forward turns wait until sharing has been started. A
 * recommendation popup fills three slots from a JSON list, fetched over HTTP when the last good
 * fetch is over a day old or the cache is empty, and read from the cache otherwise.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.mobileace.AceStat;
import com.vallenix.mobileace.StatVar;
import com.utils.ace.GetCachedData;
import com.utils.ace.ImageDownloader;
import com.utils.ace.OnImageDownload;
import com.utils.ace.Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click and seek-bar listener for most menu controls; onClick and onProgressChanged
 * dispatch on the view id, while a few top-bar controls get anonymous listeners in pop.
 */
public class Read extends Activity implements OnClickListener,
		OnSeekBarChangeListener {
	private PageWidget mPageWidget;
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	/**
	 * Static, so each new Read reassigns them in onCreate to paint into its own two page bitmaps.
	 */
	public static Canvas mCurPageCanvas, mNextPageCanvas;
	/**
	 * Renders pages and tracks the current page's start and end offsets; every redraw and every
	 * turn goes through it.
	 */
	private BookPageFactory pagefactory;

	private View popupWindow;
	private View toolpop;
	private View toolpop1;
	private View toolpop2;
	private View toolpop3;
	private View toolpop4;
	private View leftWindow;
	private View topWindow;
	private View readBkg;
	private PopupWindow mPopupWindow;// footer
	private PopupWindow mToolpop;// tool
	private PopupWindow mToolpop1;// font
	private PopupWindow mToolpop2;// brightness,night
	private PopupWindow mToolpop3;// mark
	private PopupWindow mToolpop4;// jindu
	private PopupWindow mleftWindow;// index,share
	private PopupWindow mtopWindow;// night,mark,help,light
	private PopupWindow mreadBkg;

	private ImageButton imageBtn2;
	private ImageButton imageBtn3_1, imageBtn3_2;
	private ImageButton imageBtn4_1, imageBtn4_2;
	private ImageView style1, style2, style3, style4, style5, style6, style7,
			style8, style;
	private ImageView top1;
	private ImageView top2, top3, top4;
	/**
	 * selectedTool is the bar just chosen (1 to 5); lastTool is the one chosen before, so
	 * setToolPop can tell a second press of the same button, which toggles, from a switch to
	 * another bar. 0 means none yet.
	 */
	private int selectedTool = 0;
	private int lastTool = 0;
	private TextView bookBtn1, bookBtn2, bookBtn3, bookBtn4, bookBtn5;
	private TextView bookIndex, bookBkg, shareBtn;

	private SeekBar seekBar1, seekBar2, seekBar4;
	private TextView markEdit4;

	/**
	 * Window attributes read once in onCreate and reused each time brightness changes, so only
	 * screenBrightness is rewritten.
	 */
	private WindowManager.LayoutParams lp;
	private ProgressDialog mpDialog;
	private String lockState = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Brightness step from the seek bar, stored as "light"; the window brightness is light/10,
	 * floored at 0.01.
	 */
	private int light;
	private Boolean isNight;
	protected long count = 1;
	protected int jumpPage;
	private String bookPath;
	private MarkDialog mDialog = null;
	private Readhelp helpDialog = null;
	private Context mContext = null;
	protected int PAGE = 1;
	/**
	 * True while the menu popups are open; the touch handler turns no pages while it is set.
	 */
	private Boolean show = false;

	/**
	 * Font size in pixels after scaling to the screen width, in the same units as the stored
	 * "size" preference.
	 */
	private int size = 30;// 字体大小
	/**
	 * Chapter titles and their start offsets from the index table, kept in the same order; both
	 * stay null when the table has no rows.
	 */
	private ArrayList<String> slist = null;
	private ArrayList<Integer> ilist = null;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private boolean Adflag = false;
	/**
	 * Created in onCreate only when an ad is due and not yet clicked; null otherwise.
	 */
	private Advertising adver = null;
	int screenHeight;
	int screenWidth;
	/**
	 * Set to 1 after the banner is shown, so the touch handler asks for it only once per activity.
	 */
	private int adShow = 0;
	int readHeight;
	/**
	 * Default font size scaled from 25 px at a 480 px width, e.g. 720 px gives 720 × 25 / 480 =
	 * 37.
	 */
	int defaultSize = 0;

	// 弹窗版
	private View moreEbook, moreEbookTx;
	private View adMenuLayout;
	private ImageView eBook1, eBook2, eBook3;
	private PopupWindow popAdMenu;
	private TextView bookNameTx1, bookNameTx2, bookNameTx3;
	
	/**
	 * True once adBookList holds at least three books; showEbookAd then stops loading the list
	 * again.
	 */
	private boolean requestSuccess = false;
	private List<RecBkInfo> adBookList = new ArrayList<RecBkInfo>();
	private GetCachedData ccd;
	/**
	 * Cycles 0 to 3 and picks both the popup's animation and its background on each showing.
	 */
	private int changeColor = 0;
	/**
	 * HTTP status of the last list request. The task writes it on its worker thread and
	 * onPostExecute reads it on the main thread.
	 */
	private int statusCode = 0;
	/**
	 * Measured height of the bottom menu view, used as the y offset that puts the recommendation
	 * popup just above it.
	 */
	private int showHeight = 0;
	private String appGuid = "";

	AceStat aceStat = null;
	String sharecontent = "";
	String shareString = "";
	boolean isSharing = false;
	boolean isSuccessReg = false;
	
	/**
	 * Handed to MarkDialog. what 0 jumps to the offset in arg1 and saves it as this book's
	 * position; what 1 redraws at the current begin. Setting begin and end to the same offset lets
	 * currentPage in postInvalidateUI lay the page out from there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				begin = msg.arg1;
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				postInvalidateUI();
				sp.edit().putInt(bookPath + "begin", begin).commit();
				break;

			case 1:
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				postInvalidateUI();
				break;
				
			default:
				break;
			}

		}
	};

	/**
	 * Closes the menu windows, every tool bar and the recommendation popup, and drops the forced
	 * status bar; used by both progress-bar buttons and before the help overlay.
	 */
	private void clear() {
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		show = false;
		mleftWindow.dismiss();
		mtopWindow.dismiss();
		mPopupWindow.dismiss();
		hideEbookAd();
		popDismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on; the lock is only created here and acquired later
		// with a 600000 ms (10 minute) timeout when "soLight" is set.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
						"My Lock");  //创建
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;

		screenWidth = GrobalVar.getScreenWidth();
		screenHeight = GrobalVar.getScreenheight();
		
		readHeight = screenHeight ;
	

		defaultSize = screenWidth * 25 / 480;
		Log.i("ACESCR", "screenHeight:" + screenHeight + "--screenWidth:"
				+ screenWidth + "--readHeight:" + readHeight);
		// Both page bitmaps are full-screen ARGB_8888; the static canvases paint into them and the
		// widget draws from them.
		mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		mPageWidget = new PageWidget(this, screenWidth, readHeight);
		setContentView(R.layout.read);
		rlayout = (RelativeLayout) findViewById(R.id.readlayout);
		rlayout.addView(mPageWidget);
		sp = getSharedPreferences("ebConfig", MODE_PRIVATE);
		// The book to open is the path the previous screen saved under "path"; it also prefixes
		// per-book keys such as path + "begin" and path + "count".
		bookPath = sp.getString("path", null);

		// Until the first turn both slots hold the current page.
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		// The popups must exist before the touch listener below can open the menu.
		setPop();
		mPageWidget.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				boolean ret = false;
				// The banner is asked for on the first touch once the ad globals report an ad
				// received and shown and not clicked; adShow stops repeats.
				if (adShow == 0 && GrobalVar.getHasAd() == 1
						&& GrobalVar.getAdclicked() == 0
						&& 1 == GrobalVar.getAdReceived()
						&& 1 == GrobalVar.getAdShowed()) {
					adver.showAdbanner();
					adShow = 1;
				}

				// A down press inside the centre box toggles the menu. At 480×800 the box spans y
				// 260 to 540 and x 160 to 320, that is 140/800 of the height and 80/480 of the
				// width on each side of centre.
				if (e.getAction() == MotionEvent.ACTION_DOWN
						&& e.getY() > screenHeight / 2 - screenHeight * 140 / 800
						&& e.getY() < screenHeight / 2 + screenHeight * 140 / 800
						&& e.getX() > screenWidth / 2 - screenWidth * 80 / 480
						&& e.getX() < screenWidth / 2 + screenWidth * 80 / 480)

				{
					showPopWindow();
				} else if (v == mPageWidget && !show) {

					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						if (e.getY() > readHeight) {
							return ret;
						}
						mPageWidget.abortAnimation();
						// calcCornerXY sets the corner the curl starts from; DragToRight then
						// marks a backward turn, and anything else is a forward turn.
						mPageWidget.calcCornerXY(e.getX(), e.getY());
						// The current page is drawn before stepping so mCurPageBitmap still shows
						// the page being left.
						pagefactory.onDraw(mCurPageCanvas);
						if (mPageWidget.DragToRight())
						{  
							boolean soLight=sp.getBoolean("soLight", false);  //屏幕设置常亮
							if(soLight)
							{
							// Releasing and then acquiring restarts the 10-minute timeout, so with
							// keep-on set the screen stays lit as long as the reader keeps
							// turning.
							if(wakeLock.isHeld())
							{
								wakeLock.release();
							}
							if (!wakeLock.isHeld()) {
								wakeLock.acquire(600000);
							}
						}
							try {
								pagefactory.prePage();
								begin = pagefactory.getM_mbBufBegin();
								word = pagefactory.getFirstLineText();
							} catch (IOException e1) {
								Log.e(TAG, "onTouch->prePage error", e1);
							}
							// On the first page the turn is dropped with a toast: no next bitmap
							// is drawn, the position is not saved and the touch is not passed to
							// the widget.
							if (pagefactory.isfirstPage()) {
								Toast.makeText(mContext, "当前是第一页",
										Toast.LENGTH_SHORT).show();
								return ret;
							}
							// The destination page goes into mNextPageBitmap, which the widget
							// shows under the curl.
							pagefactory.onDraw(mNextPageCanvas);
						} else {
							// Forward turns are gated by canRead on the read percentage, e.g.
							// begin 50,000 of 200,000 bytes is 25, which is over the 20 limit when
							// there is no index.
							if (canRead(begin * 100f / pagefactory.getM_mbBufLen())) {
								boolean soLight=sp.getBoolean("soLight", false);
								if(soLight)
								{
								if(wakeLock.isHeld())
								{
									wakeLock.release();
								}
								if (!wakeLock.isHeld()) {
									wakeLock.acquire(600000);
								}
							}
								try {
									pagefactory.nextPage();
									begin = pagefactory.getM_mbBufBegin();
									word = pagefactory.getFirstLineText();
								} catch (IOException e1) {
									Log.e(TAG, "onTouch->nextPage error", e1);
								}
								// Past the last page a toast shows and the recommended-book list
								// opens instead of a turn.
								if (pagefactory.islastPage()) {
									Toast.makeText(mContext, "已经是最后一页了",
											Toast.LENGTH_SHORT).show();
									startRecBkListActivity();
									return ret;
								}
								pagefactory.onDraw(mNextPageCanvas);
							} else {
								// When reading is blocked the menu opens, which holds the share
								// button that lifts the limit.
								showPopWindow();
								return ret;
							}
						}
						// The widget gets the page being left and the page being turned to for
						// this animation.
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					}
					// The offset is saved on each page-area event, so reopening the book resumes
					// here.
					sp.edit().putInt(bookPath + "begin", begin).commit();
					ret = mPageWidget.doTouchEvent(e);
				}
				return ret;
			}
		});

		editor = sp.edit();
		getSize();
		getLight();
		count = sp.getLong(bookPath + "count", 1);
		lp = getWindow().getAttributes();
		// Brightness is light/10, e.g. light 5 gives 0.5; anything below 0.01 is raised to 0.01 so
		// the window always gets a positive value.
		lp.screenBrightness = (light / 10f) < 0.01f ? 0.01f : (light / 10f);
		// 0 到1, 调整亮度暗到全亮
		getWindow().setAttributes(lp);
		// 加载电子书
		pagefactory = new BookPageFactory(screenWidth, readHeight);

		// Chapter lists are loaded before the factory receives them; both may be null.
		queryItem();
		pagefactory.setIlist(ilist);
		pagefactory.setSlist(slist);
		// Night mode uses one fixed background and grey text; otherwise the stored "bkg" 0 to 8
		// picks the background, and any other value sets none here.
		if (isNight) {
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.main_bg));
			pagefactory.setM_textColor(Color.rgb(128, 128, 128));
		} else {
			int bkg = sp.getInt("bkg", 0);
			switch (bkg) {
			case 0:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg));
				break;
			case 1:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg1));
				break;
			case 2:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg2));
				break;
			case 3:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg3));
				break;
			case 4:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg4));
				break;
			case 5:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg5));
				break;
			case 6:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg6));
				break;
			case 7:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg7));
				break;
			case 8:
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.bg8));
				break;
			}
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
		}
		// Reopens at the saved offset, 0 for a book not read before.
		begin = sp.getInt(bookPath + "begin", 0);
		try {
			// The font size is applied after opening and before the first draw. An IOException
			// only logs and toasts; the activity stays open.
			pagefactory.openbook(bookPath, begin);
			pagefactory.setM_fontSize(size);// 字体大小
			pagefactory.onDraw(mCurPageCanvas);// 初始状态
			word = pagefactory.getFirstLineText();
		} catch (IOException e1) {
			Log.e(TAG, "打开电子书失败", e1);
			Toast.makeText(this, "打开电子书失败", Toast.LENGTH_SHORT).show();

		}
		markhelper = new MarkHelper(this);
		// The help overlay shows only on the first open, since isHelp is cleared right after
		// whether or not it was shown.
		boolean isHelp = sp.getBoolean("isHelp", true);
		if (isHelp) {
			helpDialog = new Readhelp(this, R.style.no_title_full_screen);
			Window window = helpDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.7f; // 透明度
			window.setAttributes(lp);
			helpDialog.setCancelable(false);

			helpDialog.show();
		}
		sp.edit().putBoolean("isHelp", false).commit();
		
		// Applies the saved keep-screen-on choice at start; off releases a held lock.
		boolean soLight = sp.getBoolean("soLight", false);  //屏幕常亮开启判断
		if (soLight) {
			if (!wakeLock.isHeld()) {
				wakeLock.acquire(600000);
			}
		} else {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		aceStat = new AceStat(this);
		
		if (GrobalVar.getHasAd() == 1 && GrobalVar.getAdclicked() == 0) {
			adver = new Advertising(this, mPageWidget, pagefactory);
			adShow = 0;
		}
	}

	private static String word = "";
	private static int begin = 0;
	private MarkHelper markhelper;
	RelativeLayout rlayout;

	/**
	 * Reads the word and begin of each index row into slist and ilist in query order. The single
	 * column string becomes "word,begin" in the generated SELECT, so both columns come back. With
	 * no rows, both lists keep their previous values.
	 */
	public void queryItem() {
		IndexHelper indexHelper = new IndexHelper(this);
		SQLiteDatabase db = indexHelper.getReadableDatabase();
		String[] col = { "word,begin" };
		Cursor cur = db.query("indexhelper", col, null, null, null, null, null);
		Integer num = cur.getCount();
		if (num != 0) {
			slist = new ArrayList<String>();
			ilist = new ArrayList<Integer>();
			while (cur.moveToNext()) {
				String s1 = cur.getString(cur.getColumnIndex("word"));
				int b1 = cur.getInt(cur.getColumnIndex("begin"));
				slist.add(s1);
				ilist.add(b1);
			}

		}
		db.close();
		cur.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pagefactory = null;
		mPageWidget = null;
		if (!mCurPageBitmap.isRecycled()) {
			mCurPageBitmap.recycle();
		}
		if (!mNextPageBitmap.isRecycled()) {
			mNextPageBitmap.recycle();
		}
		aceStat.appOfflineReport();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (adver != null) {
			adver.cancelTimer();
			adver.onDestroy();
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed; it dismisses menus if they are shown and otherwise closes
		// the screen. lockState "ccc" always closes. Other keys (volume) go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lockState == null) {
				if (show) {
					popDismiss();
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					show = false;
					mleftWindow.dismiss();
					mtopWindow.dismiss();
					mPopupWindow.dismiss();
					hideEbookAd();
				} else {
					finish();
				}
			} else if (!lockState.equals("ccc")) {
				if (show) {
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					show = false;
					mleftWindow.dismiss();
					mtopWindow.dismiss();
					mPopupWindow.dismiss();
					popDismiss();
					hideEbookAd();
				} else {
					finish();
				}
			} else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (show) {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				show = false;
				mleftWindow.dismiss();
				mtopWindow.dismiss();
				mPopupWindow.dismiss();
				popDismiss();
				hideEbookAd();
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				show = true;
				pop();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Toggles the menu. Opening adds FORCE_NOT_FULLSCREEN, which overrides FULLSCREEN so the
	 * status bar shows while the top window sits below it; closing clears it again.
	 */
	public void showPopWindow() {
		if (show) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			show = false;
			mleftWindow.dismiss();
			mtopWindow.dismiss();
			mPopupWindow.dismiss();
			popDismiss();
			hideEbookAd();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			show = true;
			pop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookBtn1:
			selectedTool = 1;
			setToolPop(selectedTool);
			break;
		case R.id.bookBtn2:
			selectedTool = 2;
			setToolPop(selectedTool);
			break;
		case R.id.bookBtn3:
			selectedTool = 3;
			setToolPop(selectedTool);
			break;
		case R.id.bookBtn4:
			selectedTool = 4;
			setToolPop(selectedTool);
			break;
		case R.id.bookBtn5:
			selectedTool = 5;
			setToolPop(selectedTool);
			break;
		case R.id.stylebg:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg));
			sp.edit().putInt("bkg", 0).commit();
			bkg();
			break;
		case R.id.stylebg1:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg1));
			sp.edit().putInt("bkg", 1).commit();
			bkg();
			break;
		case R.id.stylebg2:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg2));
			sp.edit().putInt("bkg", 2).commit();
			bkg();
			break;
		case R.id.stylebg3:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg3));
			sp.edit().putInt("bkg", 3).commit();
			bkg();
			break;
		case R.id.stylebg4:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg4));
			sp.edit().putInt("bkg", 4).commit();
			bkg();
			break;
		case R.id.stylebg5:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg5));
			sp.edit().putInt("bkg", 5).commit();
			bkg();
			break;
		case R.id.stylebg6:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg6));
			sp.edit().putInt("bkg", 6).commit();
			bkg();
			break;
		case R.id.stylebg7:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg7));
			sp.edit().putInt("bkg", 7).commit();
			bkg();
			break;
		case R.id.stylebg8:
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.bg8));
			sp.edit().putInt("bkg", 8).commit();
			bkg();
			break;
		// The night switch in the brightness bar swaps text colour and background, then saves
		// through setLight, which writes light and night together.
		case R.id.imageBtn2:
			if (isNight) {
				pagefactory.setM_textColor(Color.rgb(28, 28, 28));
				imageBtn2.setImageResource(R.drawable.reader_switch_off);
				top1 = (ImageView) topWindow.findViewById(R.id.booktop1);
				top1.setImageResource(R.drawable.moon);
				isNight = false;
				int bkg = sp.getInt("bkg", 0);
				switch (bkg) {
				case 0:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg));
					break;
				case 1:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg1));
					break;
				case 2:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg2));
					break;
				case 3:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg3));
					break;
				case 4:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg4));
					break;
				case 5:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg5));
					break;
				case 6:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg6));
					break;
				case 7:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg7));
					break;
				case 8:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg8));
					break;
				}

			} else {
				pagefactory.setM_textColor(Color.rgb(128, 128, 128));
				imageBtn2.setImageResource(R.drawable.reader_switch_on);
				top1 = (ImageView) topWindow.findViewById(R.id.booktop1);
				top1.setImageResource(R.drawable.sunshine);
				isNight = true;
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.main_bg));
			}
			setLight();
			// Setting begin and end to the current offset and redrawing shows the same page in the
			// new colours.
			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			postInvalidateUI();
			break;

		// Adds a bookmark for the current offset and first line. An SQLException is reported as a
		// mark that already exists; other failures get a generic toast.
		case R.id.imageBtn3_1:
			SQLiteDatabase db = markhelper.getWritableDatabase();
			try {
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm ss");
				String time = sf.format(new Date());
				db.execSQL(
						"insert into markhelper (path ,begin,word,time) values (?,?,?,?)",
						new String[] { bookPath, begin + "", word, time });
				db.close();

				Toast.makeText(this, "书签添加成功", Toast.LENGTH_SHORT).show();
			} catch (SQLException e) {
				Toast.makeText(this, "该书签已存在", Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				Toast.makeText(this, "添加书签失败", Toast.LENGTH_SHORT).show();
			}
			mToolpop.dismiss();
			mToolpop3.dismiss();
			break;
		case R.id.imageBtn3_2:
			SQLiteDatabase dbSelect = markhelper.getReadableDatabase();
			String[] col = { "begin", "word", "time" };
			// Lists this book's marks. MarkDialog gets mHandler so a chosen mark can send its
			// offset back.
			Cursor cur = dbSelect.query("markhelper", col, "path = ?",
					new String[] { String.valueOf(bookPath) }, null, null, null);
			if (cur.getCount() == 0) {
				Toast.makeText(this, "您还没有书签", Toast.LENGTH_SHORT).show();

			} else {
				ArrayList<MarkVo> markList = new ArrayList<MarkVo>();
				while (cur.moveToNext()) {
					String s1 = cur.getString(cur.getColumnIndex("word"));
					String s2 = cur.getString(cur.getColumnIndex("time"));
					int b1 = cur.getInt(cur.getColumnIndex("begin"));
					MarkVo mv = new MarkVo(s1, 0, 0 + 10, b1, s2, bookPath);
					markList.add(mv);
				}

				mDialog = new MarkDialog(this, markList, mHandler,
						R.style.FullHeightDialog);
				mDialog.setCancelable(false);
				mDialog.setTitle("我的书签");
				mDialog.show();
			}
			dbSelect.close();
			cur.close();
			mToolpop.dismiss();
			mToolpop3.dismiss();
			break;
		case R.id.imageBtn4_1:
			clear();
			break;
		case R.id.imageBtn4_2:
			clear();
			break;

		// The top-bar night toggle writes "night" directly instead of through setLight. It looks
		// up imageBtn2 itself because the brightness bar may not have been opened yet.
		case R.id.booktop1:
			if (isNight) {
				pagefactory.setM_textColor(Color.rgb(28, 28, 28));
				top1.setImageResource(R.drawable.moon);
				isNight = false;
				editor.putBoolean("night", false).commit();
				imageBtn2 = (ImageButton) toolpop2.findViewById(R.id.imageBtn2);
				imageBtn2.setImageResource(R.drawable.reader_switch_off);
				switch (sp.getInt("bkg", 0)) {
				case 0:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg));
					break;
				case 1:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg1));
					break;
				case 2:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg2));
					break;
				case 3:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg3));
					break;
				case 4:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg4));
					break;
				case 5:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg5));
					break;
				case 6:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg6));
					break;
				case 7:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg7));
					break;
				case 8:
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.bg8));
					break;
				}
			} else {
				pagefactory.setM_textColor(Color.rgb(128, 128, 128));
				top1.setImageResource(R.drawable.sunshine);
				imageBtn2 = (ImageButton) toolpop2.findViewById(R.id.imageBtn2);
				imageBtn2.setImageResource(R.drawable.reader_switch_on);
				isNight = true;
				editor.putBoolean("night", true).commit();
				pagefactory.setBgBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.main_bg));
			}
			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			postInvalidateUI();
			break;

		default:
			break;
		}
	}

	/**
	 * Picking a background always leaves night mode, updates the top icon and saved flag, then
	 * redraws from begin.
	 */
	private void bkg() {
		isNight = false;
		top1 = (ImageView) topWindow.findViewById(R.id.booktop1);
		top1.setImageResource(R.drawable.moon);
		editor.putBoolean("night", false).commit();
		pagefactory.setM_mbBufBegin(begin);
		pagefactory.setM_mbBufEnd(begin);
		postInvalidateUI();
	}

	/**
	 * Maps progress to light = progress + 1, capped at the bar's max, e.g. progress 4 gives 5. The
	 * night flag is saved in the same commit.
	 */
	private void setLight() {
		try {
			light = seekBar2.getProgress() + 1;
			if (light > seekBar2.getMax()) {
				light = seekBar2.getMax();
			}
			editor.putInt("light", light);
			if (isNight) {
				editor.putBoolean("night", true);
			} else {
				editor.putBoolean("night", false);
			}
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "setLight-> Exception error", e);
		}
	}

	/**
	 * Inflates every popup once; later code only shows and dismisses these instances. The bars are
	 * full width with wrapped height, and the background picker wraps both ways.
	 */
	private void setPop() {
		popupWindow = getLayoutInflater().inflate(R.layout.bookpop, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop = getLayoutInflater().inflate(R.layout.toolpop, null);
		mToolpop = new PopupWindow(toolpop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop1 = getLayoutInflater().inflate(R.layout.tool11, null);
		mToolpop1 = new PopupWindow(toolpop1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop2 = getLayoutInflater().inflate(R.layout.tool22, null);
		mToolpop2 = new PopupWindow(toolpop2, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop3 = getLayoutInflater().inflate(R.layout.tool33, null);
		mToolpop3 = new PopupWindow(toolpop3, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop4 = getLayoutInflater().inflate(R.layout.tool44, null);
		mToolpop4 = new PopupWindow(toolpop4, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		leftWindow = getLayoutInflater().inflate(R.layout.leftwindow, null);
		mleftWindow = new PopupWindow(leftWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		topWindow = getLayoutInflater().inflate(R.layout.topwindow, null);
		mtopWindow = new PopupWindow(topWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		readBkg = getLayoutInflater().inflate(R.layout.readbkg, null);
		mreadBkg = new PopupWindow(readBkg, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		initAdMenuPopWindow();
	}

	/**
	 * The stored size is progress+15 scaled by screenWidth/480 and rounded up, like the default
	 * size, so 720 px gives ×1.5.
	 */
	private void setSize() {
		try {
			size = seekBar1.getProgress() + 15;
			size = (int) Math.ceil(size * screenWidth / 480f);
			editor.putInt("size", size);
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "setSize-> Exception error", e);
		}
	}

	/**
	 * Falls back to defaultSize, so defaultSize has to be computed before this runs in onCreate.
	 */
	private void getSize() {
		size = sp.getInt("size", defaultSize);
	}

	private static final String TAG = "Read2";

	/**
	 * Defaults are brightness step 5 and day mode.
	 */
	private void getLight() {
		light = sp.getInt("light", 5);
		isNight = sp.getBoolean("night", false);
	}

	/**
	 * Shows the three menu windows: the left one moved up by 80% of the screen height from below
	 * the widget, the top one below the status bar, and the bottom one at the screen bottom. Views
	 * and listeners are looked up again on each showing, and showEbookAd then queues the
	 * recommendation popup.
	 */
	public void pop() {
		int height = GrobalVar.getScreenheight();
		int yoff = (int) (height * 0.8);
		mleftWindow.showAsDropDown(mPageWidget, 0, -yoff);
		mtopWindow.showAtLocation(mPageWidget, Gravity.TOP, 0,
				GrobalVar.getStatusBarHigh());
		mPopupWindow.showAtLocation(mPageWidget, Gravity.BOTTOM | Gravity.LEFT, 0, 0);

		mPopupWindow.setAnimationStyle(R.style.AnimationFade);
		mtopWindow.setAnimationStyle(R.style.yAnimationFade);
		mleftWindow.setAnimationStyle(R.style.XAnimationFade);

		bookBtn1 = (TextView) popupWindow.findViewById(R.id.bookBtn1);
		bookBtn2 = (TextView) popupWindow.findViewById(R.id.bookBtn2);
		bookBtn3 = (TextView) popupWindow.findViewById(R.id.bookBtn3);
		bookBtn4 = (TextView) popupWindow.findViewById(R.id.bookBtn4);
		bookBtn5 = (TextView) popupWindow.findViewById(R.id.bookBtn5);

		bookIndex = (TextView) leftWindow.findViewById(R.id.bookIndex);
		// noIndex (default true) hides the chapter-list entry; canRead uses the same flag to
		// choose its limit.
		boolean noIndex = sp.getBoolean("noIndex", true);

		if (noIndex) {
			bookIndex.setVisibility(View.GONE);
		} else {
			bookIndex.setVisibility(View.VISIBLE);
		}
		shareBtn = (TextView) leftWindow.findViewById(R.id.shareBtn);
		top1 = (ImageView) topWindow.findViewById(R.id.booktop1);
		top2 = (ImageView) topWindow.findViewById(R.id.booktop2);
		top3 = (ImageView) topWindow.findViewById(R.id.booktop3);
		top4 = (ImageView) topWindow.findViewById(R.id.booktop4);

		bookBtn1.setOnClickListener(this);
		bookBtn2.setOnClickListener(this);
		bookBtn3.setOnClickListener(this);
		bookBtn4.setOnClickListener(this);
		bookBtn5.setOnClickListener(this);

		if (isNight) {
			top1.setImageResource(R.drawable.sunshine);
		} else {
			top1.setImageResource(R.drawable.moon);
		}
		top1.setOnClickListener(this);

		// Same bookmark insert as imageBtn3_1, reached from the top bar.
		top2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = markhelper.getWritableDatabase();
				try {
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm ss");
					String time = sf.format(new Date());
					db.execSQL(
							"insert into markhelper (path ,begin,word,time) values (?,?,?,?)",
							new String[] { bookPath, begin + "", word, time });
					db.close();

					Toast.makeText(Read.this, "书签添加成功", Toast.LENGTH_SHORT)
							.show();
				} catch (SQLException e) {
					Toast.makeText(Read.this, "该书签已存在", Toast.LENGTH_SHORT)
							.show();

				} catch (Exception e) {
					Toast.makeText(Read.this, "添加书签失败", Toast.LENGTH_SHORT)
							.show();
				}
				mToolpop.dismiss();
				mToolpop3.dismiss();
			}
		});
		top3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clear();
				helpDialog = new Readhelp(Read.this,
						R.style.no_title_full_screen);
				Window window = helpDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.7f; // 透明度
				window.setAttributes(lp);
				helpDialog.setCancelable(false);

				helpDialog.show();
			}
		});
		// Opens the chapter list and closes this screen, handing back "close" = "closelastindex"
		// as the result.
		bookIndex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(Read.this, bookIndex.class);
				startActivity(it);
				Bundle bundle = new Bundle();
				bundle.putString("close", "closelastindex");
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				Read.this.finish();

			}
		});
		// With no network it opens the wireless settings and stops. Otherwise "haveshare" is
		// stored as soon as sharing starts, which is what lifts the canRead limit; isSharing
		// blocks a second press until ShareAppTask finishes.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!checkNetwork()) {
					Toast.makeText(Read.this, "网络不给力啊，亲", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
					return;
				}
				if (!isSharing) {
					sp.edit().putBoolean("haveshare", true).commit();
					isSharing = true;
					String Url = "http://www.bookshare.example/getShare/";
					String appName = getString(R.string.bookname);
					String sharecontent = "我正在阅读《" + appName + "》，非常不错，推荐给您！";
					// The shared text is the message, the base address, the key from getShareUrl
					// and ".htm".
					shareString = sharecontent + Url + getShareUrl() + ".htm";
					gotoShareChoice();
				}
			}
		});

		// The icon reflects the stored keep-screen-on choice each time the menu opens.
		boolean soLight = sp.getBoolean("soLight", false);
		if (soLight) {
			top4.setImageResource(R.drawable.light2);
		} else {
			top4.setImageResource(R.drawable.light);
		}

		// Toggles keep-screen-on. Turning it on holds the lock for 10 minutes, renewed by each
		// page turn; turning it off releases it at once.
		top4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean soLight = sp.getBoolean("soLight", false);
				if (soLight) {
					top4.setImageResource(R.drawable.light);
					sp.edit().putBoolean("soLight", false).commit();
					if (wakeLock.isHeld()) {
						wakeLock.release(); // 释放
					}
					Toast.makeText(Read.this, "屏幕随系统设置关闭", Toast.LENGTH_SHORT).show();
				} else {
					top4.setImageResource(R.drawable.light2);
					sp.edit().putBoolean("soLight", true).commit();
					if (!wakeLock.isHeld()) {
						wakeLock.acquire(600000);
					}
					Toast.makeText(Read.this, "屏幕保持常亮", Toast.LENGTH_SHORT).show();
				}
			}
		});

		showEbookAd();
	}

	/**
	 * Starts an ACTION_SEND with plain text. The second EXTRA_TEXT replaces the first, so the body
	 * is sharecontent followed by shareString. Request code 1 links the result to
	 * onActivityResult.
	 */
	private void gotoShareChoice() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.putExtra(Intent.EXTRA_SUBJECT, "电子书推荐");
		intent.putExtra(Intent.EXTRA_TEXT, "电子书推荐");
		intent.putExtra(Intent.EXTRA_TEXT, sharecontent + shareString);
		intent.setType("text/plain");

		launchIntent(intent);
	}

	/**
	 * The key is the MD5 of deviceId & appId, so it is the same for each device and app pair. It
	 * is posted in the background and returned at once for the link.
	 */
	private String getShareUrl() {
		String deviceId = StatVar.getDeviceId();
		String packageName = StatVar.getAppId();
		String md5Key = toMD5Str(deviceId + "&" + packageName);
		String shareUrl = "http://www.bookshare.example/AppShare.action?/";

		new ShareAppTask(md5Key).execute(shareUrl);

		return md5Key;
	}

	/**
	 * Returns 32 lowercase hex characters, each byte zero padded to two digits, e.g. 0x0a gives
	 * "0a".
	 */
	public String toMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	/**
	 * Posts DeviceId, packageName and UrlKey as form fields; its only effect on the activity is
	 * clearing isSharing when it ends.
	 */
	private class ShareAppTask extends AsyncTask<String, Void, String> {
		String md5Key = "";
		private int statusCode = 0;

		public ShareAppTask(String md5Key) {
			this.md5Key = md5Key;
		}

		@Override
		protected void onPostExecute(String result) {
			isSharing = false;

			if (statusCode != HttpStatus.SC_OK) {

			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			try {
				response = postShare(urls[0]);
			} catch (Exception e) {
				e.printStackTrace();
				response = "Unable to retrieve web page. URL may be invalid.";
			}

			return response;
		}

		private String postShare(String uriAPI) throws Exception {
			HttpPost httpPost = new HttpPost(uriAPI);
			// Connect and read timeouts are both 60 seconds.
			int timeoutConnection = 60 * 1000;
			HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);

			int timeoutSocket = 60 * 1000;

			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("DeviceId", StatVar.getDeviceId()));
			params.add(new BasicNameValuePair("packageName", StatVar.getAppId()));
			params.add(new BasicNameValuePair("UrlKey", md5Key));

			String result = "";
			HttpResponse httpResponse = null;
			DefaultHttpClient httpClient = null;

			try {
				Log.i("report", "{DeviceId-" + StatVar.getDeviceId() + "}"
						+ "{appId-" + StatVar.getAppId() + "}" + "{md5key-"
						+ md5Key + "}");

				httpPost.setHeader("User-Agent", "Mozilla/4.5");

				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpClient = new DefaultHttpClient(httpParams);
				httpResponse = httpClient.execute(httpPost);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				result = retrieveInputStream(httpResponse.getEntity());
			} catch (Exception e) {
				Log.e("AceStat", e.toString());
				result = "Fail: " + e.getMessage();
			} finally {
				// abort releases the connection whether the read succeeded or threw.
				httpPost.abort();
			}
			return result;
		}

		/**
		 * A missing or oversized length falls back to a 10000-char buffer. The loop reads until
		 * end of stream.
		 */
		protected String retrieveInputStream(HttpEntity httpEntity) {
			int length = (int) httpEntity.getContentLength();
			// the number of bytes of the content, or a negative number if
			// unknown. If the content length is known but exceeds Integer.MAX_VALUE,
			// a negative number is returned.

			if (length < 0)
				length = 10000;
			StringBuffer stringBuffer = new StringBuffer(length);
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(
						httpEntity.getContent(), HTTP.UTF_8);
				char buffer[] = new char[length];
				int count;
				while ((count = inputStreamReader.read(buffer, 0, length)) > 0) {
					stringBuffer.append(buffer, 0, count);
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.toString());
			} catch (IllegalStateException e) {
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			return stringBuffer.toString();
		}
	}

	/**
	 * True only when an active network exists and reports connected; no active network counts as
	 * offline.
	 */
	private boolean checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		if (net != null && net.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * CLEAR_WHEN_TASK_RESET drops the started activity if the task is relaunched from the
	 * launcher. When nothing handles the intent, a dialog explains it instead of the exception
	 * escaping.
	 */
	void launchIntent(Intent intent) {
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			Log.d(TAG, "Launching intent: " + intent + " with extras: "
					+ intent.getExtras());

			try {
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.msg_intent_failed);
				builder.setPositiveButton(R.string.button_ok, null);
				builder.show();
			}
		}
	}

	/**
	 * Closes the tool bars and background picker but leaves the three menu windows open.
	 */
	public void popDismiss() {
		mToolpop.dismiss();
		mToolpop1.dismiss();
		mToolpop2.dismiss();
		mToolpop3.dismiss();
		mToolpop4.dismiss();
		mreadBkg.dismiss();
	}

	@Override
	// 监听滑动条的变化
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekBar1:
			// setSize recomputes size from the bar, e.g. progress 10 at 720 px gives ceil(25 ×
			// 1.5) = 38.
			size = seekBar1.getProgress() + 15;
			setSize();
			pagefactory.setM_fontSize(size);
			pagefactory.setM_mbBufBegin(begin);
			pagefactory.setM_mbBufEnd(begin);
			if (GrobalVar.getAdclicked() == 0  && 1 == GrobalVar.getAdShowed()) {
				// With an unclicked ad shown, the factory's ad adjustment is applied again after a
				// size change.
				pagefactory.ModifyforShowAd();
			}
			
			postInvalidateUI();

			break;
		case R.id.seekBar2:
			light = seekBar2.getProgress() + 1;
			if (light > seekBar2.getMax()) {
				light = seekBar2.getMax();
			}
			setLight();
			// Same brightness mapping as onCreate, applied live while dragging.
			lp.screenBrightness = (light / 10f) < 0.01f ? 0.01f : (light / 10f);
			getWindow().setAttributes(lp);

			break;
		case R.id.seekBar4:
			// Dragging only updates the label; the jump happens in onStopTrackingTouch.
			int s = seekBar4.getProgress();
			markEdit4.setText(s + "%");
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekBar4:
			int s = seekBar4.getProgress();
			if (canRead(s)) {
				markEdit4.setText(s + "%");
				begin = pagefactory.getM_mbBufLen() * s / 100;
				// 按4字节对齐
				begin = changeBegin(begin);
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				// At 100% the offset is the end of the text, so it steps back one page to show the
				// last page.
				if (s == 100) {
					try {
						pagefactory.prePage();
						begin = pagefactory.getM_mbBufBegin();
						pagefactory.setM_mbBufBegin(begin);
						pagefactory.setM_mbBufEnd(begin);
					} catch (IOException e) {
						Log.e(TAG, "onProgressChanged seekBar4-> IOException error",
								e);

					}
				}
				postInvalidateUI();
				postInvalidateUI();
				// Saves the new position so it survives reopening.
				sp.edit().putInt(bookPath + "begin", begin).commit();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Without a recorded share, the limit is 20% with no index, and otherwise the start of the
	 * fourth chapter, e.g. ilist[3] = 30,000 of 200,000 bytes gives 15. Books with three or fewer
	 * chapters keep 20. A blocked read shows a centred toast.
	 */
	private boolean canRead(float readPercent) {
		String message = "";
		boolean canRead = false;
		boolean haveshare = sp.getBoolean("haveshare", false);
		boolean noIndex = sp.getBoolean("noIndex", true);
		if (haveshare) {
			canRead = true;
		} else {
			if (noIndex) {
				if (readPercent > 20) {
					message = "亲，分享之后才能继续阅读哦~~";
				} else {
					canRead = true;
				}
			} else {

				// This path reads ilist, which queryItem leaves null when the index table is empty,
				// so it relies on "noIndex" being false only when index rows exist.
				float maxPercent = 0;
				int chapterLength = ilist.size();
				if (chapterLength > 3) {
					maxPercent = (ilist.get(3) * 100f) / pagefactory.getM_mbBufLen();
				} else {
					maxPercent = 20;
				}
				if (readPercent > maxPercent) {
					message = "亲，分享之后才能继续阅读哦~~";
				} else {
					canRead = true;
				}
			}
		}
		if (!message.equals("")) {
			Toast toast = Toast.makeText(Read.this, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return canRead;
	}

	// 弹出工具条
	public void setToolPop(int tool) {
		if (tool == lastTool && tool != 0) {
			if (mToolpop.isShowing()) {
				popDismiss();
			} else {
				mToolpop.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						screenWidth * 45 / 320);
				if (tool == 1) {
					mToolpop1.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
							screenWidth * 45 / 320);
					seekBar1 = (SeekBar) toolpop1.findViewById(R.id.seekBar1);
					// e.g. size 38 at 720 px shows 38 × 480/720 − 15 = 10, the progress setSize
					// turned into 38.
					size = sp.getInt("size", defaultSize);
					// The bar shows the stored size unscaled, less the +15 base used in setSize.
					seekBar1.setProgress(size * 480 / screenWidth - 15);
					seekBar1.setOnSeekBarChangeListener(this);
				}
				if (tool == 2) {
					mToolpop2.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
							screenWidth * 45 / 320);
					seekBar2 = (SeekBar) toolpop2.findViewById(R.id.seekBar2);
					imageBtn2 = (ImageButton) toolpop2
							.findViewById(R.id.imageBtn2);
					top1 = (ImageView) topWindow.findViewById(R.id.booktop1);

					getLight();
					// Reverses setLight's progress + 1 mapping; a light equal to max was capped
					// there, so progress is set to max.
					if (light == seekBar2.getMax()) {
						seekBar2.setProgress(light);
					} else {
						seekBar2.setProgress(light - 1);
					}
					if (isNight) {
						imageBtn2.setImageResource(R.drawable.reader_switch_on);
						top1.setImageResource(R.drawable.sunshine);
					} else {
						top1.setImageResource(R.drawable.moon);
						imageBtn2.setImageResource(R.drawable.reader_switch_off);
					}
					imageBtn2.setOnClickListener(this);
					seekBar2.setOnSeekBarChangeListener(this);
				}
				if (tool == 3) {
					mToolpop3.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
							screenWidth * 45 / 320);
					imageBtn3_1 = (ImageButton) toolpop3
							.findViewById(R.id.imageBtn3_1);
					imageBtn3_2 = (ImageButton) toolpop3
							.findViewById(R.id.imageBtn3_2);
					imageBtn3_1.setOnClickListener(this);
					imageBtn3_2.setOnClickListener(this);

				}
				if (tool == 4) {
					mToolpop4.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
							screenWidth * 45 / 320);
					imageBtn4_1 = (ImageButton) toolpop4
							.findViewById(R.id.imageBtn4_1);
					imageBtn4_2 = (ImageButton) toolpop4
							.findViewById(R.id.imageBtn4_2);

					seekBar4 = (SeekBar) toolpop4.findViewById(R.id.seekBar4);
					markEdit4 = (TextView) toolpop4.findViewById(R.id.markEdit4);

					// The bar and label show the current offset as a rounded percentage, e.g.
					// 60,000 of 200,000 gives 30%.
					float fPercent = (float) (begin * 1.0 / pagefactory
							.getM_mbBufLen());
					DecimalFormat df = new DecimalFormat("#0");
					String strPercent = df.format(fPercent * 100) + "%";
					markEdit4.setText(strPercent);

					seekBar4.setProgress(java.lang.Integer.parseInt(df
							.format(fPercent * 100)));

					seekBar4.setOnSeekBarChangeListener(this);
					imageBtn4_1.setOnClickListener(this);
					imageBtn4_2.setOnClickListener(this);
				}
				if (tool == 5) {
					mreadBkg.showAtLocation(readBkg, Gravity.BOTTOM, 0,
							screenWidth * 45 / 320);
					style = (ImageView) readBkg.findViewById(R.id.stylebg);
					style1 = (ImageView) readBkg.findViewById(R.id.stylebg1);
					style2 = (ImageView) readBkg.findViewById(R.id.stylebg2);
					style3 = (ImageView) readBkg.findViewById(R.id.stylebg3);
					style4 = (ImageView) readBkg.findViewById(R.id.stylebg4);
					style5 = (ImageView) readBkg.findViewById(R.id.stylebg5);
					style6 = (ImageView) readBkg.findViewById(R.id.stylebg6);
					style7 = (ImageView) readBkg.findViewById(R.id.stylebg7);
					style8 = (ImageView) readBkg.findViewById(R.id.stylebg8);
					style.setOnClickListener(this);
					style1.setOnClickListener(this);
					style2.setOnClickListener(this);
					style3.setOnClickListener(this);
					style4.setOnClickListener(this);
					style5.setOnClickListener(this);
					style6.setOnClickListener(this);
					style7.setOnClickListener(this);
					style8.setOnClickListener(this);
				}
			}
		} else {
			if (mToolpop.isShowing()) {
				popDismiss();
			}
			mToolpop.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
					screenWidth * 45 / 320);
			if (tool == 1) {
				mToolpop1.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						screenWidth * 45 / 320);
				seekBar1 = (SeekBar) toolpop1.findViewById(R.id.seekBar1);
				size = sp.getInt("size", defaultSize);
				seekBar1.setProgress(size * 480 / screenWidth - 15);
				seekBar1.setOnSeekBarChangeListener(this);
			}
			if (tool == 2) {
				mToolpop2.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						screenWidth * 45 / 320);
				seekBar2 = (SeekBar) toolpop2.findViewById(R.id.seekBar2);
				imageBtn2 = (ImageButton) toolpop2.findViewById(R.id.imageBtn2);

				getLight();
				if (light == seekBar2.getMax()) {
					seekBar2.setProgress(light);
				} else {
					seekBar2.setProgress(light - 1);
				}
				// Switching to this bar from another also applies the background again for the
				// current night setting.
				if (isNight) {
					pagefactory.setBgBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.main_bg));
				} else {
					int bkg = sp.getInt("bkg", 0);
					switch (bkg) {
					case 0:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg));
						break;
					case 1:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg1));
						break;
					case 2:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg2));
						break;
					case 3:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg3));
						break;
					case 4:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg4));
						break;
					case 5:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg5));
						break;
					case 6:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg6));
						break;
					case 7:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg7));
						break;
					case 8:
						pagefactory.setBgBitmap(BitmapFactory.decodeResource(
								this.getResources(), R.drawable.bg8));
						break;
					}
				}
				if (isNight) {
					imageBtn2.setImageResource(R.drawable.reader_switch_on);
				} else {
					imageBtn2.setImageResource(R.drawable.reader_switch_off);
				}
				imageBtn2.setOnClickListener(this);
				seekBar2.setOnSeekBarChangeListener(this);

			}
			if (tool == 3) {
				mToolpop3.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						screenWidth * 45 / 320);
				imageBtn3_1 = (ImageButton) toolpop3
						.findViewById(R.id.imageBtn3_1);
				imageBtn3_2 = (ImageButton) toolpop3
						.findViewById(R.id.imageBtn3_2);
				imageBtn3_1.setOnClickListener(this);
				imageBtn3_2.setOnClickListener(this);

			}
			if (tool == 4) {
				mToolpop4.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						screenWidth * 45 / 320);
				imageBtn4_1 = (ImageButton) toolpop4
						.findViewById(R.id.imageBtn4_1);
				imageBtn4_2 = (ImageButton) toolpop4
						.findViewById(R.id.imageBtn4_2);

				seekBar4 = (SeekBar) toolpop4.findViewById(R.id.seekBar4);
				markEdit4 = (TextView) toolpop4.findViewById(R.id.markEdit4);

				float fPercent = (float) (begin * 1.0 / pagefactory
						.getM_mbBufLen());
				DecimalFormat df = new DecimalFormat("#0");
				String strPercent = df.format(fPercent * 100) + "%";
				markEdit4.setText(strPercent);

				seekBar4.setProgress(java.lang.Integer.parseInt(df
						.format(fPercent * 100)));

				seekBar4.setOnSeekBarChangeListener(this);
				imageBtn4_1.setOnClickListener(this);
				imageBtn4_2.setOnClickListener(this);
			}
			if (tool == 5) {
				mreadBkg.showAtLocation(readBkg, Gravity.BOTTOM, 0,
						screenWidth * 45 / 320);
				style = (ImageView) readBkg.findViewById(R.id.stylebg);
				style1 = (ImageView) readBkg.findViewById(R.id.stylebg1);
				style2 = (ImageView) readBkg.findViewById(R.id.stylebg2);
				style3 = (ImageView) readBkg.findViewById(R.id.stylebg3);
				style4 = (ImageView) readBkg.findViewById(R.id.stylebg4);
				style5 = (ImageView) readBkg.findViewById(R.id.stylebg5);
				style6 = (ImageView) readBkg.findViewById(R.id.stylebg6);
				style7 = (ImageView) readBkg.findViewById(R.id.stylebg7);
				style8 = (ImageView) readBkg.findViewById(R.id.stylebg8);
				style.setOnClickListener(this);
				style1.setOnClickListener(this);
				style2.setOnClickListener(this);
				style3.setOnClickListener(this);
				style4.setOnClickListener(this);
				style5.setOnClickListener(this);
				style6.setOnClickListener(this);
				style7.setOnClickListener(this);
				style8.setOnClickListener(this);
			}
		}
		// Recorded after either branch, so the next press of this button toggles its bar.
		lastTool = tool;
	}

	/**
	 * Rounds down to a multiple of 4, e.g. 60,003 gives 60,000; for non-negative input this equals
	 * begin − begin % 4.
	 */
	public int changeBegin(int begin) {
		if (begin % 4 == 1) {
			begin = begin - 1;
		} else if (begin % 4 == 2) {
			begin = begin - 2;
		} else if (begin % 4 == 3) {
			begin = begin - 3;
		}
		return begin;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The first draw uses the factory's previous layout; after currentPage the next bitmap shows
	 * the page laid out from begin. begin and word are refreshed so bookmarks and saving follow
	 * the redrawn page.
	 */
	public void postInvalidateUI() {
		mPageWidget.abortAnimation();
		pagefactory.onDraw(mCurPageCanvas);
		try {
			pagefactory.currentPage();// 获取当前页的begin--next
			begin = pagefactory.getM_mbBufBegin();
			word = pagefactory.getFirstLineText();
		} catch (IOException e1) {
			Log.e(TAG, "postInvalidateUI->IOException error", e1);
		}
		pagefactory.onDraw(mNextPageCanvas);
		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		mPageWidget.postInvalidate();
	}

	/**
	 * Sends the online report each time the screen comes to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		aceStat.appOnlineReport(this);
	}

	/**
	 * Dismisses any earlier dialog first so only one is shown.
	 */
	public void showProgressDialog(String msg) {
		// 显示进度对话框
		dismissProgressDialog();
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.show();
	}

	public void closeProgressDialog() {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

	}

	public void dismissProgressDialog() {
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

	/**
	 * The popup spans the full display width; appGuid is read here for the list request.
	 */
	private void initAdMenuPopWindow() {
		adMenuLayout = getLayoutInflater().inflate(R.layout.menu_layout, null);
		popAdMenu = new PopupWindow(adMenuLayout,
				getWindowManager().getDefaultDisplay().getWidth(),
				LayoutParams.WRAP_CONTENT);
		appGuid = getString(R.string.appguid);
	}

	private void initAdMenuItem() {
		eBook1 = (ImageView) adMenuLayout.findViewById(R.id.book_cover1);
		eBook2 = (ImageView) adMenuLayout.findViewById(R.id.book_cover2);
		eBook3 = (ImageView) adMenuLayout.findViewById(R.id.book_cover3);
		bookNameTx1 = (TextView) adMenuLayout.findViewById(R.id.book_name_tx1);
		bookNameTx2 = (TextView) adMenuLayout.findViewById(R.id.book_name_tx2);
		bookNameTx3 = (TextView) adMenuLayout.findViewById(R.id.book_name_tx3);
		moreEbook = adMenuLayout
				.findViewById(R.id.more_ebook_layout);
		moreEbookTx = adMenuLayout
				.findViewById(R.id.more_ebook_layout_tx);
	}

	/**
	 * The popup is placed once the bottom menu has a measured height; the listener removes itself
	 * so it runs once per showing. Loading happens only until one showing succeeds: a fetch when
	 * the last good fetch is over a day old or the cache is empty, the cached JSON otherwise.
	 */
	private void showEbookAd() {
		changeAnimation();

		ViewTreeObserver vto = popupWindow.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				showHeight = popupWindow.getHeight();
				popupWindow.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				popAdMenu.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						showHeight);
			}
		});
		initAdMenuItem();
		if (!requestSuccess) {
			if (ccd == null) {
				ccd = new GetCachedData(getApplicationContext());
			}
			// 24 × 60 × 60 × 1000 = 86,400,000 ms.
			if (ccd.getCurrentTimeMillis() - ccd.getNetDataSuccessTime() > 24 * 60 * 60 * 1000L) { // 在24小时之后更新网络数据
				// 更新网络数据
				Log.i("load_book", "first time or 24 hours later");
				LoadBookListAsyncTask task = new LoadBookListAsyncTask();
				task.execute(new String[] { Util.REQUEST_URL });
			} else {
				Log.i("load_book", "get cacheData");
				String json = ccd.getCacheJSONData();
				if (json.equals("")) {
					// 更新网络数据
					LoadBookListAsyncTask task = new LoadBookListAsyncTask();
					task.execute(new String[] { Util.REQUEST_URL });
				} else {
					// 装载缓存数据
					setJSONDataToList(json);
					if (requestSuccess) {
						setMenuItemContent();
					}
				}
			}
		}
		// Once a cache exists, each showing moves the background on one step.
		if (!ccd.getCacheJSONData().equals("")) {
			changeColor();
		}
	}

	private void hideEbookAd() {
		popAdMenu.dismiss();
	}

	/**
	 * postLoadMenu runs on a worker thread, and onPostExecute updates the popup on the main thread
	 * through the activity's fields.
	 */
	public class LoadBookListAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			// On failure the popup is stripped of its backgrounds and "more" does nothing. A
			// response that gives three books is cached with its time.
			if (statusCode != HttpStatus.SC_OK) {
				requestSuccess = false;
				adMenuLayout.setBackgroundResource(0);
				moreEbookTx.setBackgroundColor(Color.TRANSPARENT);
				moreEbook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				setJSONDataToList(result);
				if (requestSuccess) {
					ccd.putNetDataSuccessTime(System.currentTimeMillis());
					ccd.putCacheJSONData(result);
					setMenuItemContent();
				}
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			try {
				response = postLoadMenu(urls[0]);
			} catch (Exception e) {
				e.printStackTrace();
				response = "Unable to retrieve web page. URL may be invalid.";
			}
			return response;
		}

		private String postLoadMenu(String uriAPI) throws Exception {
			HttpPost httpPost = new HttpPost(uriAPI);
			// Five-second connect and read timeouts, far shorter than the share post's 60 seconds.
			int timeoutConnection = 5000;
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);

			int timeoutSocket = 5000;

			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageIndex", "0"));
			// The server is asked for 3 books. The setup of the three slots below reads entries 0
			// to 2, so a response with fewer is not used.
			params.add(new BasicNameValuePair("limit", "3"));
			params.add(new BasicNameValuePair("appGuid", appGuid + ""));
			String result = "";
			
			HttpResponse httpResponse = null;
			DefaultHttpClient httpClient = null;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpClient = new DefaultHttpClient(httpParams);
				httpResponse = httpClient.execute(httpPost);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				result = retrieveInputStream(httpResponse.getEntity());
			} catch (Exception e) {
				result = "Fail: " + e.getMessage();
			} finally {
				httpPost.abort();
			}

			return result;
		}

		protected String retrieveInputStream(HttpEntity httpEntity) {
			int length = (int) httpEntity.getContentLength();
			// the number of bytes of the content, or a negative number if
			// unknown. If the content length is known but exceeds
			// Integer.MAX_VALUE,
			// a negative number is returned.
			if (length < 0)
				length = 10000;
			StringBuffer stringBuffer = new StringBuffer(length);
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(
						httpEntity.getContent(), HTTP.UTF_8);
				char buffer[] = new char[length];
				int count;
				while ((count = inputStreamReader.read(buffer, 0, length)) > 0) {
					stringBuffer.append(buffer, 0, count);
				}
			} catch (IllegalStateException e) {
			} catch (IOException e) {
				statusCode = 0; // a body cut short is a failed request
			}
			return stringBuffer.toString();
		}
	}

	/**
	 * Fills the list anew. requestSuccess is set only when it holds the three books the popup
	 * shows, so after a malformed or short list the next showing loads again.
	 */
	private void setJSONDataToList(String result) {
		adBookList.clear();
		try {
			// Bad JSON or a missing field stops the loop; books parsed before that stay in the
			// list.
			JSONArray appList = new JSONObject(result)
					.getJSONArray("recommendEbkList");
			for (int i = 0; i < appList.length(); i++) {
				JSONObject jobj = appList.getJSONObject(i);
				RecBkInfo adbook = new RecBkInfo();
				adbook.setBookCoverUrl(Util.HOME_URL_BOOK_COVER
						+ jobj.getString("bookcover"));
				adbook.setBookname(jobj.getString("bookname"));
				adbook.setBookDetails(jobj.getString("bookDes"));
				adbook.setPbTime(jobj.getString("createTime"));
				adbook.setBookauthor(jobj.getString("bookauthor"));
				adbook.setBookSize(jobj.getString("bookSize"));
				adbook.setBookDownloadCount(jobj.getString("purchaseCount"));
				adbook.setBookPrice(jobj.getString("price"));
				adbook.setBookUploader(jobj.getString("creater"));
				adbook.setBookDownloadUrl(Util.DOWNLOAD_APK_PREFIX_URL
						+ jobj.getString("bookUrl"));
				adBookList.add(adbook);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestSuccess = adBookList.size() >= 3;
	}

	/**
	 * Tags each cover view with its URL and starts three downloads into a shared cache path; the
	 * callback sets the bitmap on the view it is given. Reads entries 0 to 2.
	 */
	private void setImageforMenu() {
		ImageDownloader mDownloader = new ImageDownloader();
		String path = "/adEbook/coverCache";
		OnImageDownload download = new OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String c_url,
					ImageView mimageView) {
				mimageView.setImageBitmap(bitmap);
			}
		};
		eBook1.setTag(adBookList.get(0).getBookCoverUrl());
		eBook2.setTag(adBookList.get(1).getBookCoverUrl());
		eBook3.setTag(adBookList.get(2).getBookCoverUrl());
		mDownloader.imageDownload(adBookList.get(0).getBookCoverUrl(), eBook1,
				path, this, download);

		mDownloader.imageDownload(adBookList.get(1).getBookCoverUrl(), eBook2,
				path, this, download);
		mDownloader.imageDownload(adBookList.get(2).getBookCoverUrl(), eBook3,
				path, this, download);

	}

	/**
	 * Copies the chosen book's details into the intent for RecBkDetailActivity; index is 0 to 2.
	 */
	private void setIntentExtra(Intent intent, int index) {
		intent.putExtra("bookName", adBookList.get(index).getBookname());
		intent.putExtra("bookDes", adBookList.get(index).getBookDetails());
		intent.putExtra("bookauthor", adBookList.get(index).getBookauthor());
		intent.putExtra("bookPbTime", adBookList.get(index).getPbTime());
		intent.putExtra("imageUrl", adBookList.get(index).getBookCoverUrl());
		intent.putExtra("bookDownloadUrl", adBookList.get(index)
				.getBookDownloadUrl());
		intent.putExtra("bookPrice", adBookList.get(index).getBookPrice());
		intent.putExtra("bookDownloadCount", adBookList.get(index)
				.getBookDownloadCount());
		intent.putExtra("bookSize", adBookList.get(index).getBookSize());

		intent.setClass(Read.this, RecBkDetailActivity.class);
	}

	private void setBookName() {
		bookNameTx1.setText(adBookList.get(0).getBookname());
		bookNameTx2.setText(adBookList.get(1).getBookname());
		bookNameTx3.setText(adBookList.get(2).getBookname());
	}

	/**
	 * Called only when requestSuccess holds, which ensures the three entries the slots read. Sets
	 * the covers, names and click targets, and restores the backgrounds a failed load removed.
	 */
	private void setMenuItemContent() {
		setImageforMenu();
		setBookName();

		eBook1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				setIntentExtra(intent, 0);
				startActivity(intent);
			}
		});
		eBook2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				setIntentExtra(intent, 1);
				startActivity(intent);
			}
		});
		eBook3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				setIntentExtra(intent, 2);
				startActivity(intent);
			}
		});

		adMenuLayout.setBackgroundResource(R.drawable.recommend_bg3);
		moreEbookTx.setBackgroundResource(R.drawable.recommend_more);
		moreEbook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startRecBkListActivity();
			}
		});
	}

	/**
	 * Reads changeColor before changeColor() moves it on, so the animation and background at a
	 * showing use the same index.
	 */
	private void changeAnimation() {
		switch (changeColor) {
		case 0:
			popAdMenu.setAnimationStyle(R.style.BookAd);
			break;
		case 1:
			popAdMenu.setAnimationStyle(R.style.BookAd1);
			break;
		case 2:
			popAdMenu.setAnimationStyle(R.style.BookAd2);
			break;
		case 3:
			popAdMenu.setAnimationStyle(R.style.BookAd3);
			break;
		}
	}

	/**
	 * 0 gives bg3, 1 bg4, 2 bg5 and 3 bg2, each moving to the next index, so four showings pass
	 * through all four and wrap.
	 */
	private void changeColor() {
		switch (changeColor) {
		case 0:
			adMenuLayout.setBackgroundResource(R.drawable.recommend_bg3);
			changeColor = 1;
			break;
		case 1:
			adMenuLayout.setBackgroundResource(R.drawable.recommend_bg4);
			changeColor = 2;
			break;
		case 2:
			adMenuLayout.setBackgroundResource(R.drawable.recommend_bg5);
			changeColor = 3;
			break;
		case 3:
			adMenuLayout.setBackgroundResource(R.drawable.recommend_bg2);
			changeColor = 0;
			break;
		}
	}

	/**
	 * Request code 1 is the share intent from launchIntent; the registration state is read again
	 * when it returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			isSuccessReg = RegUtils.getRegSatus(this);
			if (isSuccessReg)
				;
		}
	}

	/**
	 * Opens the recommended list; used at the last page and by the more button.
	 */
	private void startRecBkListActivity() {
		Intent intent = new Intent();
		intent.setClass(Read.this, RecBkListActivity.class);
		startActivity(intent);
	}

}
