/*
 * Runs the launch screen. It seeds the skins table from the files under the "advertize" asset
 * folder and animates a progress bar from 0 to 100 over three seconds. When the animation ends it
 * opens AFter and finishes itself. DataBaseHelper owns skins.db, which holds one skins table with
 * position, name and isinfavorite columns; the other screens open it through the same helper. A
 * firstRun flag in shared preferences limits the inserts to the first seeding.
 */
package behe.batmandark.charwsw;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class CoMMANDanT extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen);
        seedSkins();
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                seedSkins();
            }
        });
        th.start();




        final ProgressBar progressBar = findViewById(R.id.progressBar);
        ObjectAnimator animation = ObjectAnimator.ofArgb(progressBar, "progress", 0, 100);
        // The three seconds also set how long the splash shows, since the next screen opens only
        // in onAnimationEnd.
        animation.setDuration(3000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                Intent i = new Intent(CoMMANDanT.this, AFter.class);
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back from AFter does not
                // return here.
                CoMMANDanT.this.finish();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    // Seeds the skins table from the asset list on the first run only
    private void seedSkins(){
        // Starts empty, so if listing the assets throws, the loop inserts nothing but firstRun is
        // still cleared below.
        String[] adArray = new String[0];
        try {
            adArray = getAssets().list("advertize");
        } catch (IOException e) {
            e.printStackTrace();
        }

        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        // One ContentValues is reused; each pass overwrites all three keys before inserting.
        ContentValues args = new ContentValues();
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        SharedPreferences settings = getSharedPreferences("firstRun", MODE_PRIVATE);

        boolean firstRun = settings.getBoolean("firstRun", true);

        for (int i = 0; i < adArray.length; i++) {
            if (firstRun) {
                args.put("name", adArray[i]);
                // Stores the asset index, so the third file listed gets 2; the like handler later
                // finds rows by this value.
                args.put("position", i);
                args.put("isinfavorite", 0);
                db.insert("skins", null, args);


            }
        }

        SharedPreferences.Editor editor = settings.edit();
        // Set after the loop, so any later call sees false and adds no rows.
        editor.putBoolean("firstRun", false);
        editor.apply();

    }




    public static class DataBaseHelper extends SQLiteOpenHelper {
        Context context;
        public DataBaseHelper(Context context) {
            // The first time skins.db is missing, opening it runs onCreate to make the table.
            // onUpgrade is called only once VERSION is raised above 1.
            super(context, NAMEDB, null, VERSION);
            this.context = context;
        }

        private static final int VERSION = 1;
        private static final String NAMEDB = "skins.db";


        @Override
        public void onCreate(SQLiteDatabase db) {
            // There is no primary key or unique constraint, so rows are told apart only by the
            // position column.
            db.execSQL("CREATE TABLE skins (position INTEGER , name TEXT " + ", isinfavorite INTEGER )" + "; ");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }


}
