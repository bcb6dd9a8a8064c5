/*
 * A screen with no behaviour of its own: it inflates the non_screen layout and sets its title.
 */
package app.map;

import android.view.LayoutInflater;
import android.view.View;

import net.jallanor.mapmemo.R;

public class PlaceholderScreen extends BaseFragment {
    //
    // レイアウト関連
    //
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.non_screen, null );
        //
        // navigationレイアウト表示
        //
        setTitle("Non画面");
        return rootView;
    }

}
