/*
 * Edits one marker passed in as arguments. onCreateView fills a form from the marker. The OK
 * button copies the form back and saves it through MarkerDb, and the delete button removes the
 * marker from its parent's item list and from the database. A photo comes either from a picker
 * (request 1) or from the camera (request 2). onActivityResult hands the chosen URI to
 * loadImageFromUri, which copies the image into the app image directory on a background task;
 * ImageSaveCallback then swaps the marker's file name. onDestroy uses imageFileName and
 * imageChanged together to delete the one image file the stored marker no longer refers to.
 */
package app.map;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import task.ImageLoadTask;
import util.DateFields;
import util.FileManager;
import util.ViewRecycler;
import net.jallanor.mapmemo.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import net.jallanor.util.dialog.ProgressDialogHelper;
import net.jallanor.util.view.FitImageView;

public class MarkerDataEditFragment extends BaseFragment
{
    private AppSettings appStorage;
    private View rootView;
    /**
     * Created in onArgumentsSet from the activity, so it exists before any button handler can run.
     */
    private MarkerDb markerDb;

    ImageView starImage;
    ImageView cameraImage;
    ImageView deleteImage;
    EditText titleEdit;
    FitImageView photoView;
    TextView urlTitleText;
    EditText urlEdit;
    TextView longitudeTitleText;
    EditText longitudeEdit;
    TextView latitudeTitleText;
    EditText latitudeEdit;
    TextView memoTitleText;
    EditText memoEdit;
    Button okButton;

    /**
     * The marker from onArgumentsSet, edited in place by this form. Its image file name changes as
     * soon as a load succeeds, before OK is pressed, and the database sees that name only through
     * saveMarker.
     */
    private Marker marker;
    /**
     * Image file name the marker had when the arguments arrived. It is never reassigned, so
     * onDestroy and the save callback can tell the original file from files loaded later.
     */
    private String imageFileName;

    /**
     * Set only by the OK button. onDestroy reads it to decide which image file to delete.
     */
    boolean imageChanged = false;

    /**
     * Takes a bare file name and deletes it from the app image directory. An empty name is
     * skipped, so this never builds a path that ends at the directory itself.
     */
    private void deleteImageFile(String imageFileName)
    {
        if (imageFileName.length() > 0)
        {
            String sdcardDir = AppSettings.getInstance().getImageDir();
            String imageFile = sdcardDir + "/" + imageFileName;
            File imgFile = new File(imageFile);
            imgFile.delete();
        }
    }

    /**
     * Returns the path of the public DCIM folder and creates the folder if it is absent. Returns
     * an empty string when storage gives no folder or the folder cannot be written.
     */
    private String getDcimPath()
    {
        File externalFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (externalFile != null)
        {
            if (!externalFile.exists())
            {
                externalFile.mkdirs();
            }
            if (externalFile.canWrite()) {
                return externalFile.getPath();
            }
        }
        return "";
    }

    /**
     * Adds a JPEG entry to the MediaStore external images table and returns its content URI, which
     * the camera writes into. The title and the display name share one timestamp with second
     * precision. The DCIM path is used only to fill SIZE when a file with that name already
     * exists; the path itself is not put in the row.
     */
    private Uri insertCameraImageUri()
    {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = sdf.format(date);
        String dirPath = getDcimPath();
        String fileName = "walkmemo_camera_" + timestamp + ".jpg";
        String path = dirPath + "/" + fileName;
        File file = new File(path);
        ContentValues insertImage = new ContentValues();
        insertImage.put(MediaStore.Images.ImageColumns.TITLE, timestamp);
        insertImage.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        insertImage.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        insertImage.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        if (file.exists())
        {
            insertImage.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        // Insert returns the URI of the new row, which the camera click handler both stores and
        // forwards.
        ContentResolver cr = getActivity().getContentResolver();
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insertImage);
    }

    //=========================================================================
    // Release Objects and Classes
    //=========================================================================

    // The form is still used while the activity is paused for the picker or the camera, so it is
    // released when the screen is destroyed rather than on pause.
    void releaseViews()
    {
        // The base release runs first. The widget references are then dropped, so the destroyed
        // screen keeps no views.
        super.releaseResources();

        starImage = null;
        cameraImage = null;
        deleteImage = null;
        titleEdit = null;
        if (photoView != null)
        {
            // Detaches the photo bitmap while the view is still reachable; once the field is null,
            // nothing here can reach that bitmap.
            photoView.setBitmap(null);
            photoView = null;
        }
        urlTitleText = null;
        urlEdit = null;
        longitudeTitleText = null;
        longitudeEdit = null;
        latitudeTitleText = null;
        latitudeEdit = null;
        memoTitleText = null;
        memoEdit = null;
        okButton = null;
        // The root view is recycled once and set to null, so a second call skips it.
        if (rootView != null) {
            ViewRecycler.recycle(rootView);
            rootView = null;
        }
    }

    /**
     * Progress dialog shown while an image load runs. Both callbacks dismiss it and set it to
     * null, and their null checks let either callback run when no dialog is open.
     */
    ProgressDialogHelper waitDialog;

    /**
     * Copies the image at src into the app image directory under a new name built from the current
     * date and time. The year is padded to four digits and the other five fields to two, followed
     * by ".jpg", giving 14 digits in all. The copy runs in ImageLoadTask, which also gets the
     * photo view's current width. The marker changes only in ImageSaveCallback, so a failed load
     * leaves its file name as it was.
     */
    void loadImageFromUri(Uri src)
    {
        // 写真を load 
        DateFields dt = new DateFields();
        String imageFileName = String.format("%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d.jpg",
            dt.year, dt.month, dt.day, dt.hour, dt.minute, dt.second);
        String sdcardDir = AppSettings.getInstance().getImageDir();
        String imageFile = sdcardDir + "/" + imageFileName;

        // The dialog is shown before the task starts and is closed by whichever callback runs.
        waitDialog = new ProgressDialogHelper(getActivity());
        waitDialog.showResourceProgress(R.string.util_common_dialog_wait_title,
                                R.string.util_common_dialog_wait_msg, 0);
        waitDialog.show();

        ImageLoadTask imageLoadTask = new ImageLoadTask(getActivity(),
            new ImageSaveCallback(sdcardDir, imageFileName),
            photoView.getWidth(), src, imageFile);
        imageLoadTask.execute("");
    }

    /**
     * Code 1 comes from the picker opened by tapping the photo and carries the image URI in the
     * result intent. Code 2 comes from the camera opened by the camera icon. Both codes return
     * early; any other code gets only the base handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);


        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A cancelled pick or a null intent leaves the photo unchanged.
                if (intent != null) {
                    Uri src = intent.getData();
                    loadImageFromUri(src);
                }
            }
            return;
        }

        if (requestCode == 2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The camera writes to the URI passed as EXTRA_OUTPUT, so that URI is read back
                // from the preference the camera handler saved just before launching.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String imageUriString = prefs.getString("KEY_REQUEST_IMAGE_CAPTURE", "");
                Uri src = Uri.parse(imageUriString);
                loadImageFromUri(src);
            }
            return;
        }

    }

    /**
     * Holds the directory and name of the target file, so the marker and the view point at the
     * same file the task wrote.
     */
    class ImageSaveCallback implements ImageLoadTask.ImageLoadCallback
    {
        String dirPath;
        String fileName;

        public ImageSaveCallback(final String dirPath, final String fileName)
        {
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        @Override
        public void onImageSaved()
        {
            // A file loaded earlier in this session, other than the original, is deleted here.
            // That way at most the original and the latest copy stay on disk. The original is left
            // for onDestroy to handle.
            if (!imageFileName.equals(marker.getImageFileName()))
            {
                // Example: the marker starts with a.jpg. A first load writes b.jpg; the marker
                // still says a.jpg, which equals imageFileName, so nothing is deleted and the
                // marker becomes b.jpg. A second load writes c.jpg; the marker now says b.jpg, so
                // b.jpg is deleted and the marker becomes c.jpg.
                deleteImageFile(marker.getImageFileName());
            }

            // From here the marker points at the new file, but the database is updated only if OK
            // is pressed.
            marker.setImageFileName(fileName);
            photoView.setImageFile(dirPath + "/" + fileName);

            if (waitDialog != null)
            {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }

        @Override
        public void onImageFailed()
        {
            if (waitDialog != null)
            {
                waitDialog.dismiss();
                waitDialog = null;
            }
            showErrorDialog(R.string.util_common_dialog_error_no_memory);
        }

    }

    /**
     * args must be a Marker. onCreateView, the image callbacks and onDestroy all read marker and
     * imageFileName, so this has to run before them.
     */
    @Override
    public void onArgumentsSet(Object args)
    {
        super.onArgumentsSet(args);

        appStorage = AppSettings.getInstance();
        markerDb = new MarkerDb(getActivity());

        marker = (Marker) args;

        // Captured once here. Later loads change only the marker's name, and that difference is
        // what the callback and onDestroy compare.
        imageFileName = marker.getImageFileName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater)
    {
        // Inflated without a parent. Each field below is filled straight from the marker, so the
        // form opens showing the stored values.
        rootView = inflater.inflate(R.layout.fragment_marker_data_edit, null);

        starImage = rootView.findViewById(R.id.fragment_marker_data_edit_star_imageView);

        titleEdit  = rootView.findViewById(R.id.fragment_marker_data_edit_title_editText);
        titleEdit.setText(marker.getTitle());

        cameraImage = rootView.findViewById(R.id.fragment_marker_data_edit_camera_imageView);

        cameraImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The URI is saved with apply before the camera starts, under the key that
                // onActivityResult reads for code 2.
                Uri cameraImageUri = insertCameraImageUri();
                // The result arrives without the URI, so it is kept in the preferences
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("KEY_REQUEST_IMAGE_CAPTURE", cameraImageUri.toString());
                editor.apply();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Started from the activity with request code 2, the code that onActivityResult
                // checks for the camera.
                getActivity().startActivityForResult(intent, 2);
            }
        });

        deleteImage = rootView.findViewById(R.id.fragment_marker_data_edit_delete_imageView);

        deleteImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AlertDialogHelper dialog = new AlertDialogHelper(getActivity());
                dialog.showResourceMessageWithButtons(R.string.util_common_dialog_delete_title,
                                R.string.util_common_dialog_delete_msg,
                R.string.util_common_ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The marker's id is removed from its parent's item list and the
                                // parent is written back before the marker is deleted. When no
                                // parent is found, only the marker itself is deleted.
                                long parentId = marker.getParentId();

                                Marker parent = markerDb.getMarkerById(parentId);
                                if (parent != null)
                                {
                                    parent.removeItem(marker.getRowId());
                                    markerDb.updateMarker(parent);
                                }

                                markerDb.deleteMarker(marker);

                                // Closes without setting imageChanged, so onDestroy deletes any
                                // image loaded in this session and leaves the original file.
                                close();
                            }
                        },
                R.string.util_common_cancel,
                    new NoOpClickListener());

                dialog.show();
            }
        });

        photoView = rootView.findViewById(R.id.fragment_marker_data_edit_fit_imageView);

        photoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                FileManager fileMan = new FileManager(getActivity());
                // Request code 1 is the code onActivityResult treats as a picked image; only image
                // MIME types are offered.
                fileMan.pickFile(getActivity(), 1, "image/*");
            }
        });

        // An empty file name means no photo, and the view keeps its layout default.
        if (marker.getImageFileName().length() > 0)
        {
            String sdcardDir = AppSettings.getInstance().getImageDir();
            String imageFile = sdcardDir + "/" + marker.getImageFileName();

            photoView.setImageFile(imageFile);
        }

        urlTitleText = rootView.findViewById(R.id.fragment_marker_data_edit_url_title_textView);

        urlEdit  = rootView.findViewById(R.id.fragment_marker_data_edit_url_editText);
        urlEdit.setText(marker.getUrl());

        longitudeTitleText = rootView.findViewById(R.id.fragment_marker_data_edit_longitude_title_textView);

        longitudeEdit  = rootView.findViewById(R.id.fragment_marker_data_edit_longitude_editText);
        // Coordinates are shown via String.valueOf, for example 35.0 or 139.76, and this same text
        // is parsed back on OK.
        longitudeEdit.setText(String.valueOf(marker.getLocation().getLongitude()));

        latitudeTitleText = rootView.findViewById(R.id.fragment_marker_data_edit_latitude_title_textView);

        latitudeEdit  = rootView.findViewById(R.id.fragment_marker_data_edit_latitude_editText);
        latitudeEdit.setText(String.valueOf(marker.getLocation().getLatitude()));

        memoTitleText = rootView.findViewById(R.id.fragment_marker_data_edit_memo_title_textView);

        memoEdit  = rootView.findViewById(R.id.fragment_marker_data_edit_memo_editText);
        memoEdit.setText(marker.getMemo());

        okButton = rootView.findViewById(R.id.fragment_marker_data_edit_ok_button);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                String title = titleEdit.getText().toString();
                marker.setTitle(title);

                String url = urlEdit.getText().toString();
                marker.setUrl(url);

                String longitudeText = longitudeEdit.getText().toString();
                // Text that does not parse as a double, including an empty field, throws inside
                // Double.valueOf and is ignored, so the previous value stays. For example, "abc"
                // leaves the stored longitude unchanged while the other fields are still saved.
                try
                {
                    double longitude = Double.valueOf(longitudeText);
                    marker.getLocation().setLongitude(longitude);
                }
                catch (Exception ex)
                {
                }

                String latitudeText = latitudeEdit.getText().toString();
                try {
                    double latitude = Double.valueOf(latitudeText);
                    marker.getLocation().setLatitude(latitude);
                } catch (Exception ex) {
                }

                String memo = memoEdit.getText().toString();
                marker.setMemo(memo);

                // Stores the whole edited marker, including any image file name set by
                // ImageSaveCallback.
                markerDb.saveMarker(marker);

                // Tells onDestroy that the marker was saved with its current image, so the original
                // file is now the one to drop.
                imageChanged = true;

                close();
            }
        });

        // Type decides which fields show. Type 0 keeps only the star, delete icon and title. Type
        // 1 shows every field except the star. Any other type also hides the URL and the
        // coordinates, keeping title, photo and memo. Hidden fields were still filled above, so OK
        // writes back their loaded values.
        if (marker.getType() == 0)
        {
            // title
            starImage.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            urlTitleText.setVisibility(View.GONE);
            urlEdit.setVisibility(View.GONE);
            longitudeTitleText.setVisibility(View.GONE);
            longitudeEdit.setVisibility(View.GONE);
            latitudeTitleText.setVisibility(View.GONE);
            latitudeEdit.setVisibility(View.GONE);
            memoTitleText.setVisibility(View.GONE);
            memoEdit.setVisibility(View.GONE);
        }
        else if (marker.getType() == 1)
        {
            starImage.setVisibility(View.GONE);
        }
        else
        {
            starImage.setVisibility(View.GONE);
            urlTitleText.setVisibility(View.GONE);
            urlEdit.setVisibility(View.GONE);
            longitudeTitleText.setVisibility(View.GONE);
            longitudeEdit.setVisibility(View.GONE);
            latitudeTitleText.setVisibility(View.GONE);
            latitudeEdit.setVisibility(View.GONE);
        }

        setScreenName("マーカーデータエディット画面");

        return rootView;
    }

    //=========================================================================
    // Appear and Foreground Control
    //=========================================================================

    @Override
    void loadContent()
    {
        // Only the base behaviour runs. The form is filled once in onCreateView and is not
        // refreshed when content loads again.
        super.loadContent();
    }

    //=========================================================================
    // Appear and Foreground Control
    //=========================================================================

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Remove whichever image file the saved marker no longer refers to. This waits for the
        // screen to close, so a pause (screen off, picker) keeps the image loaded for OK.
        if (!imageFileName.equals(marker.getImageFileName()))
        {
            // Example: the original is a.jpg and a later load wrote b.jpg. With OK pressed, the
            // saved marker refers to b.jpg, so a.jpg is deleted. Without OK, the stored record
            // still refers to a.jpg, so b.jpg is deleted. If the original name was empty and OK
            // was pressed, deleteImageFile skips the empty name.
            if (imageChanged)
            {
                deleteImageFile(imageFileName);
            }
            else
            {
                deleteImageFile(marker.getImageFileName());
            }
        }
        releaseViews();
    }

}
