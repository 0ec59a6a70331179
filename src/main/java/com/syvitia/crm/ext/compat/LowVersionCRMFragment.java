/*
 * Fallback that shows the CRM as a web page in a WebView. onCreateView inflates the layout once
 * and caches it, keeps link navigation inside the WebView, hides the progress bar at 100 percent,
 * then loads a URL carrying the access key, device string and language. JavaScript is switched on
 * in onResume and off in onPause, so it is enabled only while the fragment is in the foreground.
 */
package com.syvitia.crm.ext.compat;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.sdk.IGGURLHelper;

import java.util.Locale;

/**
 *
 *  低版本兼容(h5处理)
 */

public class LowVersionCRMFragment extends IGGBaseMenuFragment {


    /**
     * Format slots in order: access key, device string, game version, language code.
     */
    private static final String WEB_CRM_URL = IGGURLHelper.getHttpHead() + "crm-web.example/game/service/1030029902?signed_key=%s&mobile=1&dev_ver=%s&game_ver=%s&l=%s&login";
    private WebView crmContentView;
    private ProgressBar loadState;
    private View lowVersionCRMView = null;

    @Override
    public View onCreateMenu() {
        return null;
    }

    @Override
    public String onCreateTitleContent() {

        return "IGGCRM";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A later call returns the same view, so the page is not reloaded and the clients are not
        // set again.
        if (lowVersionCRMView != null) {
            return lowVersionCRMView;
        }
        lowVersionCRMView =inflater.inflate(R.layout.low_version_crm_fragment,container,false);
      loadState = (ProgressBar) lowVersionCRMView.findViewById(R.id.pb_load_crm_content);

        crmContentView =(WebView) lowVersionCRMView.findViewById(R.id.wv_crm_content);
        crmContentView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        crmContentView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                IGGLogUtils.printInfo("progress:"+newProgress);
                if(100== newProgress){
                    loadState.setVisibility(View.GONE);
                }
            }
        });
        String session = IGGCRM.getIGGCRMDelegate().getAccesskey();
        // The device string joins manufacturer, brand and model with no separator, and the game
        // version slot is left empty.
        String showUrl = String.format(WEB_CRM_URL,session,
                Build.MANUFACTURER + Build.BRAND + Build.MODEL,
                "",
                Locale.getDefault().getLanguage()
        );

        crmContentView.loadUrl(IGGURLHelper.route(showUrl));
        return lowVersionCRMView;
    }

    @Override
    public void onResume() {
        super.onResume();
        crmContentView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        crmContentView.getSettings().setJavaScriptEnabled(false);
    }
}
