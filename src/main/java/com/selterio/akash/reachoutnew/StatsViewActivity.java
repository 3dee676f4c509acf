/*
 * Renders a sales breakdown, passed as a JSON string from the profile screen, into a three-column
 * table of product, quantity and price. The "dataType" extra picks the toolbar title. The "data"
 * extra holds a product_qty object that maps each product name to an array of quantity and price.
 * Rows are built in code, each with spacer cells between the columns and followed by a thin
 * divider line.
 */
package com.selterio.akash.reachoutnew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.utilities.Utility;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsViewActivity extends AppCompatActivity {
    TableLayout statsTable;
    Toolbar appBar;
    int PADDING_4DP, PADDING_16DP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_view);

        String dataType = getIntent().getStringExtra("dataType");
        String data = getIntent().getStringExtra("data");

        // Padding sizes are computed once from dp values here and reused by every row built in
        // getNewRow, so they must be set before addRow is called.
        PADDING_4DP = (int) Utility.pxFromDp(getApplicationContext(), 4);
        PADDING_16DP = (int) Utility.pxFromDp(getApplicationContext(), 16);
        appBar = (Toolbar) findViewById(R.id.toolbar);
        statsTable = (TableLayout) findViewById(R.id.stats_table);

        //Display the app bar on top
        setSupportActionBar(appBar);
        //Set the UP button on the app bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only "month" and "year" set a title; any other value leaves the default one.
        if(dataType.equals("month")) getSupportActionBar().setTitle("Monthly Sale Data");
        else if(dataType.equals("year")) getSupportActionBar().setTitle("Yearly Sale Data");

        // Header row. addRow treats its arguments as HTML, which is how the labels are bolded.
        addRow("<b>Product</b>", "<b>Quantity</b>", "<b>Price</b>");
        try {
            JSONObject json = new JSONObject(data).getJSONObject("product_qty");

            Iterator<String> keyIter = json.keys();
            while (keyIter.hasNext()){
                String key = keyIter.next();
                JSONArray arr = json.getJSONArray(key);

                // Index 0 is the quantity and index 1 the price; for example, "Soap": [12, 240]
                // becomes a row of Soap, 12 and the rupee sign with 240. A malformed entry stops
                // the loop but keeps the rows already added.
                addRow(key, arr.getString(0), "\u20B9 " + arr.getString(1));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void addRow(String key, String qty, String price){
        TableRow row = getNewRow();
        TextView name = (TextView) row.getChildAt(0);
        // Children 1 and 3 are spacer cells, so the text cells sit at 0, 2 and 4.
        TextView q = (TextView) row.getChildAt(2);
        TextView pr = (TextView) row.getChildAt(4);

        // A 1-pixel-high grey view added after each row acts as the horizontal divider.
        TextView divider = new TextView(getApplicationContext());
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        divider.setHeight(1);

        name.setText(Html.fromHtml(key));
        q.setText(Html.fromHtml(qty));
        pr.setText(Html.fromHtml(price));

        name.setTextColor(Color.parseColor("#7b7c7c"));
        q.setTextColor(Color.parseColor("#7b7c7c"));
        pr.setTextColor(Color.parseColor("#7b7c7c"));

        statsTable.addView(row);
        statsTable.addView(divider);
    }

    private TableRow getNewRow(){
        TableRow row = new TableRow(getApplicationContext());
        TextView key = new TextView(getApplicationContext());
        TextView qty = new TextView(getApplicationContext());
        TextView price = new TextView(getApplicationContext());

        key.setPadding(PADDING_16DP, PADDING_4DP, 0, PADDING_4DP);
        qty.setPadding(PADDING_16DP, PADDING_4DP, 0, PADDING_4DP);
        price.setPadding(PADDING_16DP, PADDING_4DP, PADDING_16DP, PADDING_4DP);

        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        qty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        TextView div1 = new TextView(getApplicationContext());
        // Empty cells 2 pixels wide separate the columns.
        div1.setWidth(2);
        TextView div2 = new TextView(getApplicationContext());
        div2.setWidth(2);

        row.addView(key);
        row.addView(div1);
        row.addView(qty);
        row.addView(div2);
        row.addView(price);
        return row;
    }

}
