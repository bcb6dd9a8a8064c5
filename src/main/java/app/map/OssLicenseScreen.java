/*
 * Shows the bundled open-source license page: onCreateView inflates a layout holding a WebView,
 * loads oss.html from the app's assets into it and sets the title.
 */
package app.map;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import net.jallanor.mapmemo.R;

public class OssLicenseScreen extends BaseFragment {
    //
    // レイアウト関連
    //
    private View rootView;
    private WebView webView;
    //
    // 構築開始
    //
    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_oss, null );
        webView = rootView.findViewById(R.id.oss_webView);
        //
        // HTMLデータ表示
        //
        webView.loadUrl("file:///android_asset/oss.html");
        //
        // navigationレイアウト表示
        //
        setTitle("オープンソース画面");
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
}
