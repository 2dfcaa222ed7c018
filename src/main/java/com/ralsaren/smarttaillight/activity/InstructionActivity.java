/*
 * Shows a fixed instructions web page in a WebView with JavaScript, file access and built-in zoom
 * controls enabled, and closes when the back image is tapped.
 */
package com.ralsaren.smarttaillight.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.AppManager;

public class InstructionActivity extends AppCompatActivity {

    @BindView(R.id.instruction_wv)
    WebView instructionWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        ButterKnife.bind(this);

        // Registering with AppManager lets the app-wide exit path in removeAll2Exit finish this
        // screen too.
        AppManager.getInstance().addActivity(this);

        WebSettings webSettings = instructionWv.getSettings();
        // 如果访问的页面中有JavaScript，则WebView必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);

        instructionWv.loadUrl("http://api.app.example/weideng/index.html");
    }

    /**
     * The ViewBinder's listener on the back image calls this no-argument method, which only
     * finishes the screen.
     */
    @OnClick(R.id.me_iv_back)
    public void onClick() {
        finish();
    }
}
