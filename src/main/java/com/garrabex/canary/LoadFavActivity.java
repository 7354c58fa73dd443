/*
 * Marks songs as favourites from a text file. The load button passes the typed path to
 * loadFavorites, which sets the favourite column to 1 on each kar_list row whose number equals a
 * line of the file, then reports either the count or the failure. The worker opened in onCreate is
 * released in onDestroy.
 */
package com.garrabex.canary;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Marks as favourites the songs whose numbers a text file lists, one number a line.
 */
public class LoadFavActivity extends AppCompatActivity {

    private CanaryDBWorker dBWorker;
    private EditText mPathEdit;
    private TextView mResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_fav);
        dBWorker = new CanaryDBWorker(getApplicationContext());
        mPathEdit = findViewById(R.id.et_path);
        mResultText = findViewById(R.id.tv_result);
        findViewById(R.id.bt_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFavorites(mPathEdit.getText().toString());
            }
        });
    }

    @Override
    public void onDestroy(){
        if(dBWorker != null){
            dBWorker.destroy();
        }
        super.onDestroy();
    }

    private void loadFavorites(String path) {
        ContentValues cv = new ContentValues();
        cv.put(CanaryDBWorker.COLUMN_IS_FAVORITE, 1);
        int marked = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty())
                    marked += dBWorker.getDb().update("kar_list", cv,
                            CanaryDBWorker.COLUMN_NUMBER + " = ?", new String[]{line.trim()});
            }
        } catch (IOException e) {
            // Rows updated before the read failed stay marked; only the failure message is shown.
            mResultText.setText(getString(R.string.load_failed, path));
            return;
        }
        mResultText.setText(getString(R.string.load_result, marked));
    }
}
