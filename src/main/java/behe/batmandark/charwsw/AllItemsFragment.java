/*
 * Shows every row of the skins table in a two-column grid, and lets the user open an item or mark
 * it as a favorite. onCreateView opens a writable database, registers a local receiver for
 * "notify_home" and fills models through setList. setList keeps its query cursor open in the
 * cursor field until the next reload or onDestroyView. A grid click runs a fresh query and starts
 * DeraEUTP with that row's name and position. A like click flips isinfavorite in memory and in the
 * table, then broadcasts "notify_fav". Both handlers rely on list positions matching the query's
 * row order.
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

public class AllItemsFragment extends Fragment implements ClickListener {


    /**
     * Index i holds the i-th row of the last skins query; both click handlers depend on that
     * match.
     */
    private ArrayList<RecyclerSkinsAdapter.RecycleModel> models  = new ArrayList();
    private CoMMANDanT.DataBaseHelper dataBaseHelper;
    private SQLiteDatabase db;
    private RecyclerSkinsAdapter recyclerSkinsAdapter;
    /**
     * Cursor from the latest setList query. onLikeClick moves it and onDestroyView closes it, so
     * it stays open between reloads.
     */
    private Cursor cursor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_all_items, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_list_all_grid);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerSkinsAdapter = new RecyclerSkinsAdapter(getContext(), models, this);

        recyclerView.setAdapter(recyclerSkinsAdapter);

        dataBaseHelper = new CoMMANDanT.DataBaseHelper(getActivity());

        db = dataBaseHelper.getWritableDatabase();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("notify_home"));

        // The fragment keeps models when its view is made again, so setList must not append twice.
        models.clear();
        setList();
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view holds only one
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        cursor.close();
        db.close();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any notify_home broadcast triggers a full reload. The list is emptied first because
            // setList only appends, then the whole grid is redrawn.
            if(intent != null){
                models.clear();
                setList();
                recyclerSkinsAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onGridClick(int position) {
        // Uses the same query as setList, relying on the clicked position indexing rows in the
        // order the grid was filled.
        Cursor cursor = db.query("skins", null, null, null,
                null, null, null);

        int idColIndex = cursor.getColumnIndex("name");
        int positionColIndex = cursor.getColumnIndex("position");

        cursor.moveToPosition(position);
        Intent intent = new Intent(getActivity(), DeraEUTP.class);
        intent.putExtra("imageName",  cursor.getString(idColIndex));
        intent.putExtra("positionInd",  cursor.getInt(positionColIndex));


        startActivity(intent);
        // Closed after startActivity because the name and position have already been read into the
        // intent extras.
        cursor.close();

    }

    @Override
    public void onLikeClick(int position) {

        dataBaseHelper = new CoMMANDanT.DataBaseHelper(getContext());

        ContentValues contentValues = new ContentValues();

        final SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        cursor.moveToPosition(position);

        // Toggle: 0 becomes 1 and any other value becomes 0, so a row stored as 1 goes to 0. The
        // model is updated as well, so the redraw at the end shows the new state without a reload.
        if(models.get(position).getIsFavorite() == 0){
            contentValues.put("isinfavorite", 1);
            models.get(position).setIsFavorite(1);
        } else{
            contentValues.put("isinfavorite", 0);
            models.get(position).setIsFavorite(0);
        }

        // Local broadcasts are delivered later on the main thread, so receivers of notify_fav run
        // after this method has written the update below.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("notify_fav"));


        // Matches the grid position against the stored position column, which seedSkins filled with
        // the asset index.
        String[] args = new String[] {String.valueOf(position)};

        db.update("skins", contentValues, "position = ?", args);
        db.close();

        recyclerSkinsAdapter.notifyItemChanged(position);
    }

    /**
     * Closes the previous cursor before querying again, then appends one model per row; callers
     * must clear models first.
     */
    private void setList(){
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.query("skins", null, null, null,
                null, null, null);

        int isFavoriteColIndex = cursor.getColumnIndex("isinfavorite");
        int nameColIndex = cursor.getColumnIndex("name");

        while (cursor.moveToNext()) {
            RecyclerSkinsAdapter.RecycleModel recycleModel = new RecyclerSkinsAdapter.RecycleModel();
            recycleModel.setIsFavorite(cursor.getInt(isFavoriteColIndex));
            recycleModel.setImageMinecraft(cursor.getString(nameColIndex));
            models.add(recycleModel);
        }
    }

}
