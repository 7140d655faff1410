/*
 * Covers the first run and the two skin grids: the splash CoMMANDanT seeds skins.db with four rows
 * once and opens the tabs activity AFter, whose pager holds the all-skins and favorites fragments.
 * The static helpers are shared with ExportTest: rows reads the table as text for exact
 * comparison, splash runs the splash to its end, idle drains the main looper so adapter updates
 * land, and grid, heart and click reach into a grid's cells. A like flows from a cell's heart to
 * the isinfavorite column and on to the favorites grid, which stays linked only while the tabs
 * live.
 */
package behe.batmandark.charwsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash with its first-run seeding, the tabs and the two grids. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {

    /** The rows of skins.db as "position name isinfavorite". */
    static String rows() {
        // Opens the app's own helper on the test application, so it reads the database the
        // activities wrote; with no ordering, tests index lines by position, which holds while
        // rows come back in seeding order.
        Cursor cursor = new CoMMANDanT.DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("skins", null, null, null, null, null, null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            // One line per row, such as "2 red.png 1" for a liked red.png at position 2.
            rows.append(cursor.getInt(cursor.getColumnIndex("position"))).append(' ')
                    .append(cursor.getString(cursor.getColumnIndex("name"))).append(' ')
                    .append(cursor.getInt(cursor.getColumnIndex("isinfavorite"))).append('\n');
        }
        cursor.close();
        return rows.toString();
    }

    /** Runs the splash to its end, as the subscription check starts it. */
    static CoMMANDanT splash() {
        CoMMANDanT splash = Robolectric.buildActivity(CoMMANDanT.class).setup().get();
        // Three seconds of looper time let the splash's delayed step run, so on return the rows
        // are seeded and AFter has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    static void idle() {
        // Runs only work due now, not work posted with a later delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView grid(AFter tabs, int id) {
        // Idles first so the fragments have built their views and filled their adapters before the
        // lookup.
        idle();
        return tabs.findViewById(id);
    }

    static int heart(RecyclerView grid, int cell) {
        // Works only for cells that are laid out, as findViewHolderForAdapterPosition gives null
        // for others.
        ImageView heart = grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.add_to_favorites);
        // Gives the resource id the drawable came from, so tests compare it with R.drawable ids.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    static void click(RecyclerView grid, int cell, int view) {
        grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(view).performClick();
        // Idles so the database write and the grid refresh have reached the adapters before the
        // test checks them.
        idle();
    }

    @Test
    public void splashSeedsOnceThenOpensTabs() {
        CoMMANDanT splash = splash();
        // Seeding writes the four skins in name order, none liked.
        assertEquals("0 blue.png 0\n1 green.png 0\n2 red.png 0\n3 yellow.png 0\n", rows());
        assertEquals(AFter.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        splash();
        // A second run adds no rows: split drops the trailing empty string, so four lines give 4.
        assertEquals(4, rows().split("\n").length);
    }

    @Test
    public void tabsHoldSkinsThenFavorites() {
        // No splash here, since the test checks only the tabs and pager, not the rows.
        AFter tabs = Robolectric.buildActivity(AFter.class).setup().get();
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals(tabs.getString(R.string.skins), tabLayout.getTabAt(0).getText().toString());
        assertEquals(tabs.getString(R.string.favorites), tabLayout.getTabAt(1).getText().toString());
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertTrue(((AFter.PageAdapter) pager.getAdapter()).getItem(0) instanceof AllItemsFragment);
        assertTrue(((AFter.PageAdapter) pager.getAdapter()).getItem(1) instanceof FavoritesItemsFragment);
    }

    @Test
    public void skinsGridLikesUnlikesAndOpensDetail() {
        splash();
        AFter tabs = Robolectric.buildActivity(AFter.class).setup().get();
        RecyclerView all = grid(tabs, R.id.recycler_list_all_grid);
        RecyclerView favorites = grid(tabs, R.id.recycler_list_fav_grid);
        // The all-skins grid has two columns and lists all four seeded skins.
        assertEquals(2, ((GridLayoutManager) all.getLayoutManager()).getSpanCount());
        assertEquals(4, all.getAdapter().getItemCount());
        assertEquals(R.drawable.like_not_active, heart(all, 2));

        click(all, 2, R.id.add_to_favorites);
        assertEquals("2 red.png 1", rows().split("\n")[2]);
        assertEquals(R.drawable.like_active, heart(all, 2));
        assertEquals(1, favorites.getAdapter().getItemCount());

        click(all, 2, R.id.add_to_favorites);
        assertEquals("2 red.png 0", rows().split("\n")[2]);
        assertEquals(0, favorites.getAdapter().getItemCount());

        // Tapping a preview starts the detail with that cell's name and position.
        click(all, 3, R.id.skin_preview);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DeraEUTP.class.getName(), detail.getComponent().getClassName());
        assertEquals("yellow.png", detail.getStringExtra("imageName"));
        assertEquals(3, detail.getIntExtra("positionInd", -1));
    }

    @Test
    public void favoritesGridShowsLikedRowsOnly() {
        splash();
        ActivityController<AFter> controller = Robolectric.buildActivity(AFter.class).setup();
        RecyclerView all = grid(controller.get(), R.id.recycler_list_all_grid);
        click(all, 1, R.id.add_to_favorites);
        click(all, 3, R.id.add_to_favorites);
        RecyclerView favorites = grid(controller.get(), R.id.recycler_list_fav_grid);
        // The favorites grid has three columns and lists only the two liked rows.
        assertEquals(3, ((GridLayoutManager) favorites.getLayoutManager()).getSpanCount());
        assertEquals(2, favorites.getAdapter().getItemCount());

        // Favorites cell 1 is yellow because liked rows keep position order: green at 1, yellow at
        // 3.
        click(favorites, 1, R.id.skin_preview);
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("yellow.png", detail.getStringExtra("imageName"));
        assertEquals(3, detail.getIntExtra("positionInd", -1));

        // Unliking from favorites clears the row, shrinks the favorites grid and turns the
        // matching heart off in the all grid too.
        click(favorites, 0, R.id.add_to_favorites);
        assertEquals("1 green.png 0", rows().split("\n")[1]);
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals(R.drawable.like_not_active, heart(all, 1));
        assertEquals(R.drawable.like_active, heart(all, 3));
    }

    @Test
    public void gridsLoadOnceWhenRemadeAndLetGoWhenClosed() {
        splash();
        ActivityController<AFter> controller = Robolectric.buildActivity(AFter.class).setup();
        click(grid(controller.get(), R.id.recycler_list_all_grid), 1, R.id.add_to_favorites);
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Detaching and attaching each fragment rebuilds its views; the counts after show no
        // second load, which would add to the lists.
        for (Fragment fragment : fragments.getFragments()) {
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
        }
        RecyclerView favorites = grid(controller.get(), R.id.recycler_list_fav_grid);
        assertEquals(4, grid(controller.get(), R.id.recycler_list_all_grid).getAdapter().getItemCount());
        assertEquals(1, favorites.getAdapter().getItemCount());

        // A like on the detail screen after the tabs have closed reaches them no more.
        controller.pause().stop().destroy();
        Intent intent = new Intent(controller.get(), DeraEUTP.class).putExtra("imageName", "red.png").putExtra("positionInd", 2);
        Robolectric.buildActivity(DeraEUTP.class, intent).setup().get().findViewById(R.id.like_image).performClick();
        idle();
        // The held favorites grid still counts only green, although red is now liked as well.
        assertEquals(1, favorites.getAdapter().getItemCount());
    }
}
