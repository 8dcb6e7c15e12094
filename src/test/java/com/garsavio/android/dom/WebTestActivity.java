package com.garsavio.android.dom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.garsavio.android.GarsavioAndroidAutomation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app under test that shows one web view, whose page has loaded at scale 1. It keeps the
 * scripts loaded into the web view and the touches its window got.
 */
public class WebTestActivity extends Activity {
    public LoadedWebView web;
    public final List<String> touches = new CopyOnWriteArrayList<>();

    public static class LoadedWebView extends WebView {
        public final List<String> loaded = new CopyOnWriteArrayList<>();

        public LoadedWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        @Override
        public int getProgress() {
            return 100;
        }

        @Override
        public float getScale() {
            return 1f;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GarsavioAndroidAutomation.Start(getApplication());
        web = new LoadedWebView(this);
        setContentView(web);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touches.add(MotionEvent.actionToString(event.getActionMasked()) + " " + (int) event.getRawX() + "," + (int) event.getRawY());
        return super.dispatchTouchEvent(event);
    }
}
