/*
 * Fragment screen that inflates screen_help, points its WebView at the bundled help page and sets
 * the screen title; it holds no other state.
 */
package app.map;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import net.jallanor.mapmemo.R;

/**
 * Shows the help page that ships with the app (asset help.html) in a WebView.
 */
public class HelpScreen extends BaseFragment {
    //
    // レイアウト関連
    //
    private View rootView;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.screen_help, null );
        webView = rootView.findViewById(R.id.screen_help_webView);
        //
        // HTMLデータ表示
        //
        webView.loadUrl("file:///android_asset/help.html");
        setTitle("ヘルプ画面");
        return rootView;
    }
}
