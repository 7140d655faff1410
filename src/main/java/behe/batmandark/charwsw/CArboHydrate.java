/*
 * Starts an activity that sets no layout, so only the base AppCompatActivity setup runs.
 */
package behe.batmandark.charwsw;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CArboHydrate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
