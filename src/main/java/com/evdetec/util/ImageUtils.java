/*
 * Runs a two-step image pick flow: a chooser offering gallery content and every camera app, then
 * an edit chooser on the picked image, with the result handed to a listener.
 * startImageChooserIntent starts step one with request code 1. handleImageChooserOnActivityResult
 * must be called from the activity's onActivityResult with the same file path; it starts step two
 * with request code 2 and reports the final Uri. The file at that path is the camera output and
 * the edit output. scaleDown is a separate aspect-preserving resize.
 */
package com.evdetec.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.evdetec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    /**
     * Request codes matched by handleImageChooserOnActivityResult; the activity's own requests
     * must use other codes, or their results would be taken as part of this flow.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int EDIT_IMAGE_REQUEST = 2;

    public static void startImageChooserIntent(Activity activity, String imageUriLocation) {

        final File imageFileLocation = new File(imageUriLocation);
        final Uri fileUri = Uri.fromFile(imageFileLocation);

        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = activity.getPackageManager();
        // Each camera app gets its own explicit copy of the capture intent, and every copy writes
        // into the same file.
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, activity.getString(R.string.select_source));

        // Camera entries are added as extra choices next to the gallery targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        activity.startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
    }

    public static boolean handleImageChooserOnActivityResult(Activity activity, String imageUriLocation,
                                                             int requestCode, int resultCode, Intent data,
                                                             OnImageSelectedListener onImageSelectedListener) {

        final File imageFileLocation = new File(imageUriLocation);

        boolean result = false;

        // Step one: a picked or captured image moves on to the edit chooser.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_REQUEST) {

            result = true;

            boolean isCamera;

            // A result without a data Uri is treated as a camera capture, whose image is already
            // in the output file.
            if (data == null || data.getData() == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            final Uri fileUri = Uri.fromFile(imageFileLocation);
            // When isCamera is false, data is non-null and carries a Uri, so data.getData() is
            // defined here.
            final Uri chosenImageUri = isCamera ? fileUri : data.getData();
            final Uri temporaryFile = Uri.fromFile(imageFileLocation);

            final Intent edit = new Intent(Intent.ACTION_EDIT);
            edit.setDataAndType(chosenImageUri, "image/*");
            // Read permission lets the editor open a gallery content Uri; its output goes back
            // into the same file.
            edit.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            edit.putExtra(MediaStore.EXTRA_OUTPUT, temporaryFile);
            activity.startActivityForResult(Intent.createChooser(edit, null), EDIT_IMAGE_REQUEST);

        } else if (requestCode == EDIT_IMAGE_REQUEST) {

            // Step two is handled for any result code. It counts as handled when data came back or
            // the file exists, even when the listener is not called.
            if (data != null || imageFileLocation.exists()) {

                result = true;

                // The listener gets the returned URI when there is one, else the output file that a
                // finished edit wrote.
                if (onImageSelectedListener != null) {
                    Uri outputUri;

                    if (data != null && data.getData() != null) {
                        outputUri = data.getData();
                        onImageSelectedListener.onImageSelected(outputUri);
                    } else {
                        if (resultCode == Activity.RESULT_OK && imageFileLocation.exists()) {
                            outputUri = Uri.fromFile(imageFileLocation);
                            onImageSelectedListener.onImageSelected(outputUri);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Scales so the longer side becomes maxImageSize, keeping the aspect ratio and enlarging small
     * images too. 2000x1000 with 500 gives ratio 0.25 and 500x250; 200x100 gives ratio 2.5 and the
     * same 500x250. A null image gives null.
     */
    public static Bitmap scaleDown(Bitmap realImage, int maxImageSize, boolean filter) {

        Bitmap scaledBitmap;

        if (realImage == null) {
            scaledBitmap = null;
        } else {
            float ratio = Math.min((float) maxImageSize / realImage.getWidth(), (float) maxImageSize / realImage.getHeight());
            int width = Math.round(ratio * realImage.getWidth());
            int height = Math.round(ratio * realImage.getHeight());

            scaledBitmap = Bitmap.createScaledBitmap(realImage, width,
                    height, filter);
        }
        return scaledBitmap;
    }

    /**
     * Called at most once per handled edit result, with the edited image's Uri.
     */
    public interface OnImageSelectedListener {

        void onImageSelected(Uri imageUriLocation);
    }
}
