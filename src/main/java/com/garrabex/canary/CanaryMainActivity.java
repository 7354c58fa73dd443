/*
 * Main screen of the song search. The user picks a search mode in the navigation drawer, types
 * text and taps the floating button. fillList then asks CanaryDBWorker.find for a cursor using the
 * current searchType and shows the rows through KarlistAdapter, with a snackbar giving the count.
 * The favorites item searches at once and hides the text field and button. Tapping a row's star
 * flips its isFavorite flag through changeFav and redraws the icon. The activity keeps one cursor
 * at a time: fillList closes the previous one, and onDestroy closes the last one along with the
 * worker.
 */
package com.garrabex.canary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class CanaryMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    //Database
    private CanaryDBWorker dBWorker;
    /**
     * The cursor currently shown in the list. It is closed before being replaced and in onDestroy.
     */
    private Cursor userCursor;
    //Controls
    private EditText mSearchEdit;
    private ListView mListView;
    private FloatingActionButton mFab;
    //Adapter
    private KarlistAdapter mAdapter;
    /**
     * Starts as ALL, so a search before any drawer choice matches artist, song or number.
     */
    private CanaryDBWorker.SearchTypeEnum searchType = CanaryDBWorker.SearchTypeEnum.ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canary_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //getting DB Worker
        dBWorker = new CanaryDBWorker(getApplicationContext());

        //getting controls
        mSearchEdit = findViewById(R.id.editText);
        mFab = findViewById(R.id.fab);


        //Setting OnClick for Go button
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever searchType and text are current when the button is tapped.
                fillList();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mListView = findViewById(R.id.listView);

    }

    @Override
    public void onDestroy(){
        // The cursor is closed before dBWorker.destroy closes the database it reads from.
        if(userCursor !=null){
            userCursor.close();
        }
        if(dBWorker != null){
            dBWorker.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.canary_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean res;
        int id = item.getItemId();
        // Only the load-from-file item is handled here. Every other item goes to the superclass.
        if(id == R.id.action_load_from_file){
            loadFavActivity();
            res = true;
        }else
        res = super.onOptionsItemSelected(item);
        return res;
    }

    private void loadFavActivity(){
        Intent activity = new Intent(getApplicationContext(), LoadFavActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context
        // rather than the activity. NO_HISTORY keeps the started screen off the back stack once
        // the user leaves it.
        activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activity);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Any drawer choice empties the list, so old results never sit under a new mode. The old
        // cursor stays open until the next fillList or onDestroy.
        mListView.setAdapter(null);

        if (id == R.id.nav_favorites) {
            searchType = CanaryDBWorker.SearchTypeEnum.FAVORITE;
            // Favorites is the only mode that searches immediately. The other modes wait for the
            // button.
            fillList();
        } else if (id == R.id.search_group_artist) {
            searchType = CanaryDBWorker.SearchTypeEnum.ARTIST;
        } else if (id == R.id.search_group_song) {
            searchType = CanaryDBWorker.SearchTypeEnum.SONG;
        } else if (id == R.id.search_group_number) {
            searchType = CanaryDBWorker.SearchTypeEnum.NUMBER;
        } else if (id == R.id.search_group_all) {
            searchType = CanaryDBWorker.SearchTypeEnum.ALL;
        }
        // The test reads searchType rather than the item id, so an unrecognized item keeps the
        // previous mode and its visibility.
        if (searchType == CanaryDBWorker.SearchTypeEnum.FAVORITE) {
            mSearchEdit.setVisibility(View.GONE);
            mFab.setVisibility(View.GONE);
        } else {
            mSearchEdit.setVisibility(View.VISIBLE);
            mFab.setVisibility(View.VISIBLE);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void fillList() {
        //getting control instance
        EditText edt = findViewById(R.id.editText);
        //closing the previous search's cursor
        if (userCursor != null) {
            userCursor.close();
        }
        //getting cursor
        userCursor = dBWorker.find(searchType, edt.getText().toString());
        //creating adapter
        mAdapter = new KarlistAdapter(getApplicationContext(), userCursor, 0);
        mListView.setAdapter(mAdapter);
        // The message shows the row count of the new cursor, for example "12 found".
        Snackbar.make(findViewById(R.id.fab), String.valueOf(userCursor.getCount())+" found", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }


    //Inner Classes
    class KarlistAdapter extends CursorAdapter {

        private LayoutInflater mInflater;
        /**
         * The last cursor handed to bindView, which getItemId repositions.
         */
        private Cursor cursor;

        public KarlistAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.item_layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // CursorAdapter passes its own cursor, already moved to the row being bound. It is
            // stored for getItemId.
            this.cursor = cursor;
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            TextView tv_number = view.findViewById(R.id.tv_number);
            TextView tv_song = view.findViewById(R.id.tv_song);
            TextView tv_artist = view.findViewById(R.id.tv_artist);
            TextView tv_comment = view.findViewById(R.id.tv_comment);
            TextView tv_isPro = view.findViewById(R.id.tv_pro);
            int fav = cursor.getInt(cursor.getColumnIndex(dBWorker.COLUMN_IS_FAVORITE));
            if (fav == 1) {
                iv_icon.setImageResource(R.drawable.star_enabled);
            } else {
                iv_icon.setImageResource(R.drawable.star_disabled);
            }
            // The row's _id is stored on the icon so that the click listener can pass it to
            // changeFav. The star then redraws from the returned value without requerying the
            // list.
            iv_icon.setTag(cursor.getString(cursor.getColumnIndex(dBWorker.COLUMN_ID)));
            // A fresh listener is set on every bind because recycled views are rebound to
            // different rows. It reads the id from the tag at click time.
            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    String id = (String) iv.getTag();
                    int fav = dBWorker.changeFav(id);
                    if (fav == 1) {
                        iv.setImageResource(R.drawable.star_enabled);
                    } else {
                        iv.setImageResource(R.drawable.star_disabled);
                    }
                }
            });
            // isPro of 1 shows the pro text. Anything else clears the text, so a recycled view
            // never keeps a previous row's label.
            int pro = cursor.getInt(cursor.getColumnIndex(dBWorker.COLUMN_IS_PRO));
            if (pro == 1) {
                tv_isPro.setText(R.string.pro);
            } else {
                tv_isPro.setText("");
            }
            tv_number.setText(cursor.getString(cursor.getColumnIndex(dBWorker.COLUMN_NUMBER)));
            tv_song.setText(cursor.getString(cursor.getColumnIndex(dBWorker.COLUMN_SONG)));
            tv_artist.setText(cursor.getString(cursor.getColumnIndex(dBWorker.COLUMN_ARTIST)));
            // The comment is shown in lower case.
            tv_comment.setText(cursor.getString(cursor.getColumnIndex(dBWorker.COLUMN_COMMENT)).toLowerCase());
            view.setTag(cursor.getString(cursor.getColumnIndex(dBWorker.COLUMN_ID)));
        }

        @Override
        public long getItemId(int _pos) {
            // Moves the shared cursor to the requested position and reports the row's number
            // column as the item id, not its _id.
            cursor.moveToPosition(_pos);
            return cursor.getInt(cursor.getColumnIndex(dBWorker.COLUMN_NUMBER));
        }


    }
}
