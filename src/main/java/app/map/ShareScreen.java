/*
 * Fragment that plays one video file and offers to send it. onCreate reads the file path from the
 * Bundle argument; onCreateView hands that path to the VideoView with playback controls, sets the
 * screen title to the file name and wires the send button. Playback starts in loadContent and
 * pauses in releaseResources.
 */
package app.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import java.io.File;

import net.jallanor.mapmemo.R;

/**
 * Plays a recorded video and sends the file to another app through an ACTION_SEND chooser.
 * The argument is a Bundle holding the file's path (FileListFragment).
 */
public class ShareScreen extends BaseFragment {

    /** 動画ファイルのフルパスを渡すキー */
    private static final String KEY_FILE_FULL_PATH = "net.jallanor.mapmemo.fragment.VideoPlayFragment.fileFullPath";
    /** AndroidManifest.xml の FileProvider */
    private static final String AUTHORITY = "net.jallanor.mapmemo.fileprovider";

    //
    // レイアウト関連
    //
    private View rootView;
    private VideoView videoView;
    private String path;

    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);
        // The argument must be a Bundle; any other type makes this cast throw.
        path = ((Bundle) arg).getString(KEY_FILE_FULL_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.screen_share, null );
        videoView = rootView.findViewById(R.id.screen_share_videoView);
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoPath(path);
        //
        // 送信ボタン
        //
        rootView.findViewById(R.id.screen_share_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                // 他のアプリには file: ではなく content: の URI で渡す
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), AUTHORITY, new File(path)));
                // The flag lets the receiving app read the content URI without storage permission
                // of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(Intent.createChooser(intent, getString(R.string.screen_share_send)));
            }
        });
        setTitle(new File(path).getName());
        return rootView;
    }

    // 表示中だけ再生する
    @Override
    void loadContent() {
        videoView.start();
    }

    @Override
    void releaseResources() {
        videoView.pause();
    }
}
