/*
 * Lets the user photograph an ID document and send it by mail. The camera button asks a capture
 * app to write a full-size photo to a fixed file under the public pictures folder. When the camera
 * returns, onActivityResult decodes that photo at one-eighth scale, re-encodes it as JPEG into a
 * second fixed file under the external storage root, and calls sendEmail, which attaches that
 * second file to an ACTION_SEND chooser. fileUri carries state across the camera round trip;
 * onSaveInstanceState saves it and onCreate restores it, so it survives the activity being
 * recreated while the camera is in front.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EmailActivity extends Activity {

    /**
     * Bound in onCreate. camera starts a capture, while emailSend mails whatever file already sits
     * in the output folder.
     */
    Button camera, emailSend;
    /**
     * Path the camera app was told to write to. It is set on each capture click and read back in
     * onActivityResult, and stays null until a capture starts.
     */
    private Uri fileUri;
    /**
     * Identifies the camera result in onActivityResult. Results for the mail chooser's code are
     * not handled there.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int EMAIL_SEND_REQUEST_CODE = 101;
    /**
     * Folder name used under both the public pictures directory and the external storage root; it
     * also serves as the log tag.
     */
    private static final String IMAGE_DIRECTORY_NAME = "360Ride";
    public static final int MEDIA_TYPE_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // Restoring here matters because the activity can be destroyed while the camera is open.
        // Without it fileUri would be null on return and the capture would be reported as failed.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        camera = (Button) findViewById(R.id.camera_capture);
        emailSend = (Button) findViewById(R.id.email_send);
        emailSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // capture picture
                Intent i = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                // start the image capture Intent
                fileUri = getOutputMediaFileUri();
                // getOutputMediaFileUri returns null when the folder cannot be created, and in
                // that case no camera app is launched.
                if (fileUri == null) {
                    Toast.makeText(getApplicationContext(),
                            "Unable to write file on external storage", Toast.LENGTH_LONG).show();
                    return;
                }
                // With EXTRA_OUTPUT set, the camera writes the full photo to this file instead of
                // putting a thumbnail in the result intent, which is why onActivityResult reads
                // the file by path.
                i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                startActivityForResult(i, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        });
    }

    // Opens a mail chooser with the ID proof image attached.
    public void sendEmail() {
        String email = "support@mail.example";

        // Reads from the external storage root folder that onActivityResult writes, not the
        // pictures folder the camera wrote to. Only the folder's existence is checked, not the
        // file itself.
        File fileDirectory = new File(
                Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME);

        if (!fileDirectory.exists()) {
            Toast.makeText(getApplicationContext(), "File Not Existed ", Toast.LENGTH_LONG).show();
        } else {
            String fileName = "IMAGE.jpg";
            File fileLocation = new File(fileDirectory, fileName);


            String[] emailAddresses = {email};
            Intent i = new Intent(Intent.ACTION_SEND);

            // "application/pdf" MIME for PDF file, If there extension is .pdf
            i.setType("application/pdf");

            //Option to share text.
            i.setType("image/jpeg"); // "image/jpeg" MIME type for the JPEG attachment
            i.putExtra(Intent.EXTRA_EMAIL, emailAddresses); // String[] addresses
            i.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
            i.putExtra(Intent.EXTRA_SUBJECT, "User ID:  Scan copy of Id No:");
            // Attaches IMAGE.jpg as a file URI, which the receiving app reads directly.
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileLocation));
            i.putExtra(Intent.EXTRA_TEXT, "Hi 360Ride Support Team, Please find the scan copy of my ID proof/ vehicle RC number attached along with this mail.");
            try {
                // The chooser lets the user pick the mail app. The catch shows a toast when no app
                // can handle the send intent.
                startActivityForResult(Intent.createChooser(i, "Send mail..."), EMAIL_SEND_REQUEST_CODE);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receiving activity result method will be called after closing the camera
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the camera request code is handled; any other result falls through with no action.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            Bitmap thumbnail = null;
            FileOutputStream fOut = null;
            // RESULT_OK processes the photo, RESULT_CANCELED shows the cancel toast, and any other
            // code shows the failure toast.
            if (resultCode == RESULT_OK) {
                try {
                    File fileDirectory = new File(
                            Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME);

                    if (!fileDirectory.exists()) {
                        // The mkdirs result is not checked. If it fails, the FileOutputStream
                        // below throws FileNotFoundException and the storage toast is shown.
                        fileDirectory.mkdirs();
                    }

                    String fileName = "IMAGE.jpg";
                    File fileLocation = new File(fileDirectory, fileName);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 8 keeps every eighth pixel in each dimension. For example, a
                    // 4000x3000 photo decodes to 500x375, about 1/64 of the pixels, which keeps
                    // both memory use and the attachment small.
                    options.inSampleSize = 8;
                    // fileUri is null if it was not restored. decodeFile also returns null when
                    // the file is missing or cannot be decoded, and both cases lead to the failure
                    // toast.
                    thumbnail = fileUri == null ? null : BitmapFactory.decodeFile(fileUri.getPath(), options);
                    if (thumbnail == null) {
                        Toast.makeText(getApplicationContext(),
                                "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    fOut = new FileOutputStream(fileLocation);
                    // Uses JPEG quality 80 of 100. The output overwrites any earlier IMAGE.jpg, so
                    // only the latest capture is kept.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    // The chooser opens straight after writing, taking the user from capture
                    // directly to mailing.
                    sendEmail();
                } catch (FileNotFoundException e) {
                    Toast.makeText(this,
                            "Unable to write file on external storage",
                            Toast.LENGTH_LONG).show();
                } finally {
                    // Runs on every path, including the early return after a failed decode. Errors
                    // on close are ignored.
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException ignore) {
                        }
                    }
                }


            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    /**
     * ------------ Helper Methods ----------------------
     * */

    /**Returning the output file URI*/

    public Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        // Wraps the file as a file URI for EXTRA_OUTPUT and passes null through so the caller can
        // stop.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads.
        outState.putParcelable("file_uri", fileUri);
    }
    /**
     * Creating file uri to store image/video
     */
    private static File getOutputMediaFile() {

        // get the external storage directory
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        File mediaFile = null;
        String imageFileName = "idProof";
        String imageFileType = ".jpg";
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // The directory is created on first use. If that fails, the failure is logged and null
            // is returned, which the click handler turns into a toast.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        String mImageName = imageFileName + imageFileType;
        // The file name is fixed, so each capture overwrites the previous full-size photo instead
        // of adding a new file.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + mImageName);
        return mediaFile;
    }
}
