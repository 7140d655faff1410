/*
 * Shows one skin picture full size and lets the user toggle its favorite flag in the "skins"
 * table, save the picture to the public Downloads folder, or build a skin pack and hand it to the
 * game. onCreate reads the picture name and row position from the launching intent, opens the
 * database shared by every click handler, and onDestroy closes it. The favorite toggle writes the
 * row and broadcasts "notify_home" and "notify_fav" so list screens reload. Export to the game
 * runs WriteFiles off the UI thread: it writes manifest.json, skins.json and two images into a
 * folder named after the skin under internal storage, zips that folder into a .mcpack file beside
 * it, and opens that file with a view intent.
 */
package behe.batmandark.charwsw;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public class DeraEUTP extends AppCompatActivity {
    /**
     * Ties the request made in requestStoragePermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 55;
    /**
     * Base name of the skin without its extension; it names the pack folder, the .mcpack archive,
     * the copied texture and the names inside both JSON files.
     */
    private String currentFileName;
    private ImageView mainImage;
    private ImageView likeImageButton;
    private TextView exportButtonText;
    private FrameLayout exportToGalleryButton;
    private FrameLayout exportToGameButton;

    private RelativeLayout backButton;

    /**
     * The database and the ContentValues are shared by the click handlers; the ContentValues is
     * reused because each toggle overwrites its single "isinfavorite" key.
     */
    SQLiteDatabase db;
    ContentValues contentValues;
    CoMMANDanT.DataBaseHelper dataBaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_and_install);

        mainImage = findViewById(R.id.large_image);
        likeImageButton = findViewById(R.id.like_image);
        exportToGalleryButton = findViewById(R.id.export_to_gallery_button);
        exportToGameButton = findViewById(R.id.export_button);
        backButton = findViewById(R.id.back_button);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#C0A7F4"));

        // The activity needs the "imageName" extra, since replaceAll is called on it directly; for
        // "steve.png" this yields "steve".
        currentFileName = getIntent().getStringExtra("imageName").replaceAll(".png", "");

        final Intent intent = getIntent();
        // Defaults to row 0 when the launcher passes no position.
        final int position = intent.getIntExtra("positionInd", 0);

        dataBaseHelper = new CoMMANDanT.DataBaseHelper(this);
        db = dataBaseHelper.getWritableDatabase();

        contentValues = new ContentValues();

        // The row is picked by its place in an unsorted query of the whole table, not by a WHERE
        // clause.
        Cursor cursor = db.query("skins", null, null, null, null, null, null);
        cursor.moveToPosition(position);

        // A flag of 0 means not a favorite; any other value shows the active icon.
        if (cursor.getInt(cursor.getColumnIndex("isinfavorite")) == 0) {
            likeImageButton.setImageResource(R.drawable.like_not_active);
        } else {
            likeImageButton.setImageResource(R.drawable.like_active);
        }

        cursor.close();
        try {
            // The preview uses the full name with extension from the "fibster" asset folder; on
            // IOException the image view stays empty.
            InputStream inputStream = getAssets().open("fibster/" + intent.getStringExtra("imageName"));
            mainImage.setImageDrawable(Drawable.createFromStream(inputStream, null));
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Asked once on open; the export handlers check again on every tap, so a denial just makes
        // those taps do nothing.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        likeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-queried on each tap so the toggle reads the current flag, which may have
                // changed since onCreate or on an earlier tap.
                Cursor cursor = db.query("skins", null, null, null, null, null, null);
                cursor.moveToPosition(position);

                // Example: a stored 0 writes 1 and shows the large active icon; a stored 1 writes
                // 0.
                if (cursor.getInt(cursor.getColumnIndex("isinfavorite")) == 0) {
                    contentValues.put("isinfavorite", 1);
                    likeImageButton.setImageResource(R.drawable.large_like_active);
                } else {
                    contentValues.put("isinfavorite", 0);
                    likeImageButton.setImageResource(R.drawable.large_like_not_active);
                }

                // LocalBroadcastManager delivers these through the main thread's queue, so the
                // receivers run after this handler returns and therefore after the update below.
                LocalBroadcastManager.getInstance(DeraEUTP.this).sendBroadcast(new Intent("notify_home"));
                LocalBroadcastManager.getInstance(DeraEUTP.this).sendBroadcast(new Intent("notify_fav"));

                // The row is matched by its "position" column while the read above used cursor
                // order, so both address the same skin only while position values equal row order.
                db.update("skins", contentValues, "position = ?", new String[]{String.valueOf(position)});
                cursor.close();
            }
        });

        exportToGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasStoragePermissions()) {
                    try {
                        // Copies the "advertize" version of the picture; the toast is shown only
                        // when the copy finishes without an IOException.
                        copyFileDownloads(currentFileName);
                        Toast.makeText(getApplicationContext(), R.string.exported_to_gallery, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        exportToGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasStoragePermissions()) {
                    // A new task on each tap, since an AsyncTask instance can be executed only
                    // once.
                    new WriteFiles().execute();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, which the click handlers use until then.
        db.close();
    }

    private boolean hasStoragePermissions() {
        // Both read and write access must be granted; either missing counts as no permission.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean isPermitted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    public void copyFileDownloads(String fileName) throws IOException {
        // Target is Downloads/<name>.png, so a file already there with that name is overwritten.
        OutputStream outputStream = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName + ".png");
        byte[] buffer = new byte[1024];
        InputStream inputStream = getAssets().open("advertize/" + fileName + ".png");
        int length;
        // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Should be  async because it contains a heavy weighed blocking tasks, such as make files, zip them into ".mcpack" archive
     * and add them into minecraft to check, if it possible.
     */
    class WriteFiles extends AsyncTask {

        /**
         * Order matters: both JSON files are written first, each write also copies the images,
         * then the folder is zipped and only then opened, so the game receives a complete archive.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            // Every "fro" becomes the skin name, so for "steve" the pack is named "steve" and the
            // texture entry points at "steve.png", the file copyFile writes.
            String skinsJSON = ("{\n" +
                    "  \"geometry\": \"skinpacks/skins.json\",\n" +
                    "  \"localization_name\": \"fro\",\n" +
                    "  \"serialize_name\": \"fro\",\n" +
                    "  \"skins\": [\n" +
                    "    {\n" +
                    "      \"geometry\": \"geometry.humanoid.custom\",\n" +
                    "      \"localization_name\": \"current\",\n" +
                    "      \"texture\": \"fro.png\",\n" +
                    "      \"type\": \"free\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}").replaceAll("fro", currentFileName);

            // The name is set the same way and both uuid fields get fresh random UUIDs, so each
            // export produces a pack with new identifiers.
            String manifestJsonWithRandomUUIDs = ("{\n" +
                    "  \"format_version\": 1,\n" +
                    "  \"header\": {\n" +
                    "    \"name\": \"fro\",\n" +
                    "    \"uuid\": \"602105e9\",\n" +
                    "    \"version\": [\n" +
                    "      1,\n" +
                    "      0,\n" +
                    "      0\n" +
                    "    ]\n" +
                    "  },\n" +
                    "  \"modules\": [\n" +
                    "    {\n" +
                    "      \"type\": \"skin_pack\",\n" +
                    "      \"uuid\": \"7c92786c\",\n" +
                    "      \"version\": [\n" +
                    "        1,\n" +
                    "        0,\n" +
                    "        0\n" +
                    "      ]\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}").replaceAll("fro", currentFileName).
                    replaceAll("602105e9", UUID.randomUUID().toString()).
                    replaceAll("7c92786c", UUID.randomUUID().toString());


            // Each call also runs copyFile, so the folder holds both images before the archive is
            // built.
            writeFileOnInternalStorage(DeraEUTP.this, "manifest.json", manifestJsonWithRandomUUIDs, currentFileName);
            writeFileOnInternalStorage(DeraEUTP.this, "skins.json", skinsJSON, currentFileName);

            try {
                // pack the written files into an ".mcpack" archive, then hand it over
                File dir = new File(getFilesDir() + "/" + currentFileName);
                // dir.list() supplies the entry names relative to the folder; the archive is
                // written next to it as <name>.mcpack, the path importPack opens, and a failure
                // here skips opening the pack.
                ZipManager.zip(dir.toString() + "/", dir.list(), getFilesDir() + "/" + currentFileName + ".mcpack");
                openPackInGame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Creates <filesDir>/<sFileName> if needed, writes body to the named file replacing any
         * earlier content, then copies the images; errors are printed, not rethrown, so the caller
         * still goes on to zip.
         */
        public void writeFileOnInternalStorage(Context context, String filename, String body, String sFileName) {

            File dir = new File(context.getFilesDir(), sFileName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            try {
                File file = new File(dir, filename);
                FileWriter fw = new FileWriter(file);
                fw.append(body);
                fw.flush();
                fw.close();
                copyFile(dir, sFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Writes two files into the pack folder: pack_icon.png from the "fibster" asset and
         * <name>.png from the "advertize" asset, the latter being the texture skins.json names.
         */
        public void copyFile(File path, String currentImage) throws IOException {
            OutputStream outputStream = new FileOutputStream(path + "/pack_icon.png");

            OutputStream outputStream1 = new FileOutputStream(path + "/" + currentImage + ".png");
            byte[] buffer = new byte[1024];
            InputStream inputStream = getAssets().open("fibster/" + currentImage + ".png");
            InputStream inputStream1 = getAssets().open("advertize/" + currentImage + ".png");

            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            while ((length = inputStream1.read(buffer)) > 0) {
                outputStream1.write(buffer, 0, length);
            }

            inputStream.close();
            inputStream1.close();
            outputStream1.flush();
            outputStream.flush();
            outputStream1.close();
            outputStream.close();
        }


        /**
         * Looks up the archive written by doInBackground at <filesDir>/<name>.mcpack and shares it
         * through FileProvider, whose authority must match the provider declared for the app.
         */
        private void importPack() {
            File dir = new File(getFilesDir(), "");
            File file = new File(dir.getPath(), currentFileName + ".mcpack");

            final Uri uri = FileProvider.getUriForFile(DeraEUTP.this, "behe.batmandark.charwsw.fileprovider", file);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/octet-stream");
            // The read grant lets the receiving app open the content URI; NO_HISTORY keeps the
            // opened activity out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }

        /**
         * Opens the pack in Minecraft if it is installed, otherwise its Play Store page.
         */
        private void openPackInGame() {
            // Either branch can throw ActivityNotFoundException, when no app handles the view
            // intent.
            try{
                if (isMinecraftInstalled()) {
                    importPack();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e){
                // openPackInGame runs on the task's background thread, and a toast needs the UI thread.
                runOnUiThread(() -> Toast.makeText(DeraEUTP.this, getResources().getText(R.string.not_exist),Toast.LENGTH_SHORT).show());
            }
        }

        /**
         * Checks whether Minecraft is installed on the device.
         */
        private boolean isMinecraftInstalled() {
            // Scans every installed application for the game's package id and returns at the first
            // match.
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("com.mojang.minecraftpe")) return true;
            }
            return false;
        }
    }
}
