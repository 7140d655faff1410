/*
 * Shows only the favorite skins in a three-column grid. setList scans the whole "skins" table,
 * keeps rows whose flag is 1, and records each kept row's index in rowIndexes so a grid position
 * maps back to a table row. The receiver rebuilds both lists when "notify_fav" arrives from the
 * detail screen. Unliking writes 0 for the row, removes the entry from both lists, and sends
 * "notify_home" so the home list reloads.
 */
package behe.batmandark.charwsw;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FavoritesItemsFragment extends Fragment implements ClickListener {
    private RecyclerSkinsAdapter recyclerSkinsAdapter;

    /**
     * models and rowIndexes are parallel: entry i of each describes the same grid cell, so every
     * add or remove must touch both.
     */
    private ArrayList<RecyclerSkinsAdapter.RecycleModel> models = new ArrayList<>();
    private ArrayList<Integer> rowIndexes = new ArrayList<>();

    /**
     * Held open from setList until the next setList or onDestroyView.
     */
    private Cursor cursor;
    private SQLiteDatabase db;
    private CoMMANDanT.DataBaseHelper dataBaseHelper;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Both lists are cleared first because setList only appends.
                rowIndexes.clear();
                models.clear();

                setList();

                recyclerSkinsAdapter.notifyDataSetChanged();
            }
        }
    };

    public FavoritesItemsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_fav_items, viewGroup, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_list_fav_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerSkinsAdapter = new RecyclerSkinsAdapter(getContext(), models, this);
        recyclerView.setAdapter(recyclerSkinsAdapter);

        // Opened here and closed in onDestroyView, together with the receiver registration below.
        dataBaseHelper = new CoMMANDanT.DataBaseHelper(getActivity());
        db = dataBaseHelper.getWritableDatabase();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("notify_fav"));

        rowIndexes.clear();
        models.clear();
        setList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        cursor.close();
        db.close();
    }

    @Override
    public void onGridClick(int position) {

        // Example: favorites at table rows 2 and 5 give rowIndexes [2, 5], so grid position 1
        // moves this cursor to row 5.
        Cursor cursor = db.query("skins", null, null, null, null, null, null);

        int columnIndexOfName = cursor.getColumnIndex("name");
        int columnIndexOfCurrentPosition = cursor.getColumnIndex("position");

        cursor.moveToPosition(rowIndexes.get(position));

        Intent intent = new Intent(getActivity(), DeraEUTP.class);
        intent.putExtra("imageName", cursor.getString(columnIndexOfName));
        intent.putExtra("positionInd", cursor.getInt(columnIndexOfCurrentPosition));
        startActivity(intent);

        cursor.close();

    }

    @Override
    public void onLikeClick(int position) {
        // A separate connection is opened and closed for this one update, leaving the db field
        // untouched.
        dataBaseHelper = new CoMMANDanT.DataBaseHelper(getContext());
        SQLiteDatabase database = dataBaseHelper.getWritableDatabase();

        cursor.moveToPosition(position);

        ContentValues contentValues = new ContentValues();
        contentValues.put("isinfavorite", 0);
        // The stored row index is compared with the "position" column, so this relies on position
        // values matching row order.
        database.update("skins", contentValues, "position = ?", new String[]{String.valueOf(rowIndexes.get(position))});
        database.close();
        // Removing from both lists keeps them aligned without re-querying the table.
        models.remove(position);
        rowIndexes.remove(position);
        recyclerSkinsAdapter.notifyDataSetChanged();

        // Only the home list is told; this fragment has already updated its own lists.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("notify_home"));
    }

    /**
     * rowIndex counts every row, not just favorites; flags [0, 1, 0, 1] give rowIndexes [1, 3].
     */
    private void setList() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.query("skins", null, null, null, null, null, null);
        int columnIndexOfFav = cursor.getColumnIndex("isinfavorite");
        int columnIndexOfImageName = cursor.getColumnIndex("name");

        int rowIndex = 0;

        while (cursor.moveToNext()) {

            if (cursor.getInt(columnIndexOfFav) == 1) {
                RecyclerSkinsAdapter.RecycleModel model = new RecyclerSkinsAdapter.RecycleModel();
                model.setIsFavorite(cursor.getInt(columnIndexOfFav));
                model.setImageMinecraft(cursor.getString(columnIndexOfImageName));
                models.add(model);
                rowIndexes.add(rowIndex);
            }
            rowIndex++;
        }
    }
}
