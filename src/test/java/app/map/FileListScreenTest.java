/*
 * Checks the movie file list opened from the map's movie button. Entries are sorted newest first
 * by last-modified time, a folder opens in place and back returns to its parent, and the delete
 * icon removes a folder with its contents once confirmed. Tapping a file opens the video screen.
 */
package app.map;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jallanor.mapmemo.R;

/** The movie folder from the map's movie button. */
@RunWith(RobolectricTestRunner.class)
public class FileListScreenTest extends ScreenTestBase {

    static final int LIST = R.id.fragment_file_list_recycler_view;

    /**
     * Creates an empty file or a folder and sets its modified time; the returned File lets the
     * caller adjust or check it later.
     */
    File make(File dir, String name, long time, boolean folder) throws Exception {
        File f = new File(dir, name);
        if (folder) f.mkdirs(); else f.createNewFile();
        f.setLastModified(time);
        return f;
    }

    String title(int position) {
        return text(row(LIST, position), R.id.row_file_item_title_textView);
    }

    @Test
    public void listsNewestFirstOpensFoldersDeletesAndPlaysMovies() throws Exception {
        // 地図が作る録画フォルダ now より新しい時刻にする
        long t = System.currentTimeMillis() + 100000000L;
        File movies = new File(settings.getMovieDir());
        make(movies, "old.txt", t, false);
        make(movies, "a.mp4", t + 2000000L, false);
        // The modified times make the expected order: a.mp4 at t + 2000000, then f at t + 1000000,
        // then old.txt at t.
        File folder = make(movies, "f", t + 1000000L, true);
        make(folder, "in.txt", t, false);
        // Creating in.txt inside f updates the folder's modified time, so it is set again to keep
        // f in second place.
        folder.setLastModified(t + 1000000L);
        click(R.id.fragment_map_memo_menu_movie);
        // The row count is compared with the folder's actual contents, because the folder can hold
        // entries the test did not create.
        assertEquals(movies.list().length, rows(LIST));
        assertEquals("a.mp4", title(0));
        assertEquals("f", title(1));
        assertEquals("old.txt", title(2));

        row(LIST, 1).performClick();
        assertEquals(1, rows(LIST));
        assertEquals("in.txt", title(0));
        activity.onBackPressed();    // 親フォルダに戻る
        assertEquals("f", title(1));

        // The folder still contains in.txt, so the delete must remove a non-empty folder.
        row(LIST, 1).findViewById(R.id.row_file_item_delete_imageView).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(folder.exists());
        // With f gone, old.txt moves up to position 1.
        assertEquals("old.txt", title(1));

        row(LIST, 0).performClick();    // 動画画面 (11) が開く
        assertNotNull(top().findViewById(R.id.screen_share_videoView));
    }
}
