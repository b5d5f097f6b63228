// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the web view an ad page runs in.
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.callback.AdDetachListener;
import com.ixrilix.android.ads.callback.BannerViewListener;
import com.ixrilix.android.ads.data.AdConfig;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.util.EnumUtil;
import com.ixrilix.android.ads.util.LogUtil;

/**
 * The page calls adsdk.call(name, arg) with a name of AdWebOldSdkListener (run on the main
 * thread), and hears back through window.onAdEvent(name, value): "timer", "sensor" (x,y,z),
 * "blow" and "supports". An MRAID page also gets window.mraid, backed by MraidBridge.
 */
public class AdWebView extends WebView {

    private static final String MRAID_JS = "<script>window.mraid={"
            + "getPlacementType:function(){return mraidbridge.getPlacementType()},"
            + "close:function(){mraidbridge.close()},"
            + "setExpandProperties:function(p){mraidbridge.setExpandProperties(JSON.stringify(p))},"
            + "useCustomClose:function(c){mraidbridge.setExpandProperties(JSON.stringify({useCustomClose:c}))}};"
            + "</script>";

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MraidBridge mraidBridge = new MraidBridge(this);
    private AdWebOldSdkListener oldSdkListener;
    private BannerViewListener pageListener;
    private AdDetachListener detachListener;
    EnumUtil.PLACEMENT_TYPES placementType;
    private boolean mraid;
    private boolean scrollable = true;
    private String content;
    private SensorEventListener sensorListener;
    private Thread blowThread;

    public AdWebView(Context context) {
        super(context);

        getSettings().setJavaScriptEnabled(true);
        if (!AdManager.canHardWare())
            setLayerType(LAYER_TYPE_SOFTWARE, null);

        addJavascriptInterface(new PageCalls(), "adsdk");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageListener != null)
                    pageListener.onPageFinished();
            }
        });
    }

    /** The page's calls to the SDK. */
    public class PageCalls {

        @JavascriptInterface
        public void call(final String name, final String arg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pageCall(name, arg);
                }
            });
        }
    }

    void pageCall(String name, String arg) {
        AdWebOldSdkListener l = oldSdkListener;
        if (l == null || name == null)
            return;

        switch (name) {
            case "actevt": l.actevt(arg); break;
            case "adClick": l.adClick(arg); break;
            case "openweb": l.openweb(arg); break;
            case "openvideo": l.openvideo(arg); break;
            case "closeweb": l.closeweb(arg); break;
            case "opensensor": l.opensensor(); break;
            case "closesensor": l.closesensor(); break;
            case "startblow": l.startblow(); break;
            case "endblow": l.endblow(); break;
            case "supports": l.supports(); break;
            default: LogUtil.addErrorLog("unknown page call " + name);
        }
    }

    /** Tells the page an event; from any thread. */
    void fire(final String name, final String value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:window.onAdEvent&&onAdEvent('" + name + "','" + value + "')");
            }
        });
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, mraid && data != null ? MRAID_JS + data : data, mimeType, encoding,
                historyUrl);
    }

    public void setOldSdkListener(AdWebOldSdkListener listener) {
        oldSdkListener = listener;
    }

    public void setPageListener(BannerViewListener listener) {
        pageListener = listener;
    }

    public void setDetachListener(AdDetachListener listener) {
        detachListener = listener;
    }

    public void setMraid(boolean mraid) {
        this.mraid = mraid;
        if (mraid)
            addJavascriptInterface(mraidBridge, "mraidbridge");
    }

    public void setTransparent(boolean transparent) {
        if (transparent)
            setBackgroundColor(Color.TRANSPARENT);
    }

    public void setPlacementType(EnumUtil.PLACEMENT_TYPES type) {
        placementType = type;
    }

    /** A page that may not scroll still gets its taps. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        setVerticalScrollBarEnabled(scrollable);
        setHorizontalScrollBarEnabled(scrollable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable && event.getAction() == MotionEvent.ACTION_MOVE)
            return true;
        return super.onTouchEvent(event);
    }

    /** The page refreshAd loads again. */
    public void setContent(String html) {
        content = html;
    }

    public void refreshAd() {
        if (content != null)
            loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        else
            reload();
    }

    public void pauseAd() {
        onPause();
    }

    public void resumeAd() {
        onResume();
    }

    public void dispatchTimerEvent(String code) {
        fire("timer", code);
    }

    /** Tells the page what it may use. */
    public void handleSupports(AdConfig config) {
        fire("supports", config == null ? "" : config.getSupports());
    }

    public MraidBridge getMraidController() {
        return mraidBridge;
    }

    public MraidBridge getMraidBridge() {
        return mraidBridge;
    }

    public MraidBridge getMraidInjector() {
        return mraidBridge;
    }

    /** Sends the page the accelerometer's x,y,z. */
    public void openSensor() {
        if (sensorListener != null)
            return;

        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent e) {
                fire("sensor", e.values[0] + "," + e.values[1] + "," + e.values[2]);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void closeSensor() {
        if (sensorListener != null) {
            ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
            sensorListener = null;
        }
    }

    /** Listens to the microphone and tells the page "blow" when it is loud; needs RECORD_AUDIO. */
    public void startBlow() {
        if (blowThread != null)
            return;

        blowThread = new Thread("blow") {
            @Override
            public void run() {
                int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord rec = null;
                try {
                    rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, size);
                    rec.startRecording();
                    short[] buf = new short[size];
                    int n;
                    while (!isInterrupted() && (n = rec.read(buf, 0, size)) > 0) {
                        for (int i = 0; i < n; i++) {
                            if (Math.abs(buf[i]) > 20000) {
                                fire("blow", "1");
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.addErrorLog("blow: no microphone");
                } finally {
                    if (rec != null)
                        rec.release();
                }
            }
        };
        blowThread.start();
    }

    public void stopBlow() {
        if (blowThread != null) {
            blowThread.interrupt();
            blowThread = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeSensor();
        stopBlow();

        if (detachListener != null)
            detachListener.onDetached();

        super.onDetachedFromWindow();
    }
}
