/*
 * Drives the skin detail screen DeraEUTP under Robolectric: its like button writing to skins.db
 * and reaching an open favorites grid, its back button, the copy of a skin asset into Downloads,
 * and the export that zips a .mcpack and hands it to an installed package. Each test seeds the
 * database through SkinsTest.splash, then builds the detail for red.png at position 2, granting
 * storage only when asked. exportToGame drains earlier starts before tapping and then polls, since
 * the export finishes off the main thread.
 */
package behe.batmandark.charwsw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** The skin detail and its two exports. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Permissions are granted before setup because the detail checks them while it starts;
     * positionInd 2 is red.png's row in the seeded order blue, green, red, yellow.
     */
    private DeraEUTP detail(boolean permitted) {
        SkinsTest.splash();
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(app, DeraEUTP.class).putExtra("imageName", "red.png").putExtra("positionInd", 2);
        return Robolectric.buildActivity(DeraEUTP.class, intent).setup().get();
    }

    @Test
    public void detailShowsSkinTogglesFavoriteAndCloses() {
        DeraEUTP detail = detail(false);
        // The tabs are built before the like so the test can see the detail's like reach a
        // favorites grid that is already showing.
        RecyclerView favorites = SkinsTest.grid(Robolectric.buildActivity(AFter.class).setup().get(), R.id.recycler_list_fav_grid);
        // Without the grant the detail asks for storage at start with request code 55.
        assertEquals(55, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertTrue(((ImageView) detail.findViewById(R.id.large_image)).getDrawable() != null);
        ImageView heart = detail.findViewById(R.id.like_image);
        assertEquals(R.drawable.like_not_active, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        assertEquals("2 red.png 1", SkinsTest.rows().split("\n")[2]);
        // When active, the heart here uses the large drawable, while the inactive one is the same
        // drawable the grid uses.
        assertEquals(R.drawable.large_like_active, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The favorites count is read only after queued main-looper work has run.
        SkinsTest.idle();
        assertEquals(1, favorites.getAdapter().getItemCount());
        heart.performClick();
        assertEquals("2 red.png 0", SkinsTest.rows().split("\n")[2]);

        detail.findViewById(R.id.back_button).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void exportToGalleryCopiesSkinToDownloads() throws Exception {
        // The folder is made up front, so a missing file below can only come from the absent
        // permission.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        detail(false).findViewById(R.id.export_to_gallery_button).performClick();
        assertFalse(new File(downloads, "red.png").exists());

        detail(true).findViewById(R.id.export_to_gallery_button).performClick();
        // The copy must match the asset advertize/red.png byte for byte.
        try (InputStream asset = app.getAssets().open("advertize/red.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(downloads, "red.png").toPath()));
        }
        assertEquals(app.getString(R.string.exported_to_gallery), ShadowToast.getTextOfLatestToast());
    }

    /** Taps export and waits for the background task to open something or show a toast. */
    private Intent exportToGame(DeraEUTP detail) throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        detail.findViewById(R.id.export_button).performClick();
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, and stops once an activity is
        // queued or a toast has shown; each idle runs the main-looper work queued meanwhile.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            SkinsTest.idle();
        }
        // Gives null when only a toast appeared or nothing came in time.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void exportToGameWritesPackAndOpensIt() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        // With a package of this name installed, the export writes the pack and opens it instead
        // of the store page.
        shadowOf(app.getPackageManager()).installPackage(game);
        Intent open = exportToGame(detail(true));

        // The pack is written to the app's files directory as red.mcpack, named after the skin,
        // and shared through the app's fileprovider authority.
        assertEquals("content://behe.batmandark.charwsw.fileprovider/files/red.mcpack", open.getDataString());
        // The read grant lets the receiving app open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<String> entries = new ArrayList<>();
        try (ZipFile pack = new ZipFile(new File(app.getFilesDir(), "red.mcpack"))) {
            pack.stream().forEach(entry -> entries.add(entry.getName()));
            String manifest = new String(pack.getInputStream(pack.getEntry("manifest.json")).readAllBytes());
            // The manifest names the pack after the skin without .png and carries a 36-character
            // lowercase hex uuid.
            assertTrue(manifest.contains("\"name\": \"red\"") && manifest.matches("(?s).*\"uuid\": \"[0-9a-f-]{36}\".*"));
            assertTrue(new String(pack.getInputStream(pack.getEntry("skins.json")).readAllBytes()).contains("\"texture\": \"red.png\""));
        }
        // Sorted so the check does not depend on the order the entries were written.
        Collections.sort(entries);
        assertEquals(List.of("manifest.json", "pack_icon.png", "red.png", "skins.json"), entries);
    }

    @Test
    public void exportWithoutGameOpensStorePageOrToast() throws Exception {
        // Without storage the export starts nothing and leaves no pack behind.
        assertNull(exportToGame(detail(false)));
        assertFalse(new File(app.getFilesDir(), "red.mcpack").exists());

        // With the grant but no package installed, the export opens the store page for that
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe", exportToGame(detail(true)).getDataString());

        // checkActivities makes Robolectric fail a start that no activity resolves, so the export
        // falls back to the not_exist toast.
        shadowOf(app).checkActivities(true);
        exportToGame(detail(true));
        assertEquals(app.getString(R.string.not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipStoresEntriesFlat() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        new File(dir, "sub").mkdir();
        Files.writeString(new File(dir, "sub/a.txt").toPath(), "a");
        Files.writeString(new File(dir, "b.txt").toPath(), "b");
        // Takes a base path ending in a slash, names relative to it, and the output path; entries
        // keep only the file name, so sub/a.txt is stored as a.txt.
        ZipManager.zip(dir + "/", new String[]{"sub/a.txt", "b.txt"}, dir + "/out.zip");
        try (ZipFile zip = new ZipFile(new File(dir, "out.zip"))) {
            assertEquals("a", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes()));
            assertEquals(2, zip.size());
        }
    }
}
