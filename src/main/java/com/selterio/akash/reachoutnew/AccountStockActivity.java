/*
 * Hosts the stock screen: sets the toolbar title and up arrow, and keeps the fragment container
 * and support fragment manager in fields, though nothing here adds a fragment.
 */
package com.selterio.akash.reachoutnew;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

public class AccountStockActivity extends AppCompatActivity {
    Toolbar appBar;
    FragmentManager fragmentManager;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_stock);
        //Setup appbar
        appBar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setTitle("Stocks");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        container=(FrameLayout) findViewById(R.id.fragment_container);
        fragmentManager=getSupportFragmentManager();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen when the toolbar up arrow is pressed, before the default up handling
        // runs.
        finish();
        return super.onSupportNavigateUp();
    }
}
