/*
 * Shows one account's details and the actions on it. The account arrives as a JSON string in the
 * fragment arguments and is parsed in onCreate. onViewCreated then looks its views up in the host
 * activity, fills the header and a table of details, and wires the buttons. The call,
 * change-location and navigation buttons each ask for confirmation through a Snackbar action
 * before acting. Placing the call is handed to the host, which must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.AccountStockActivity;
import com.selterio.akash.reachoutnew.ContactEditActivity;
import com.selterio.akash.reachoutnew.LocationActivity;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnFragmentInteractionListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ContactInfo extends Fragment {
    /**
     * Bundle key that holds the account JSON between newInstance and onCreate.
     */
    private static final String ARG_ACCOUNT = "account";

    /**
     * Parsed in onCreate and left null when there are no arguments. The click handlers read this
     * field at click time, so a value set later by updateData is what they use.
     */
    private Account account;
    /**
     * Host activity callback, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    CoordinatorLayout mainLayout;
    ImageView contactPicture;
    TextView contactName, contactNumber, contactAddress;
    TableLayout tableLayout;
    FloatingActionButton fabEditAccount, fabCollectStock;
    LinearLayout call, changeLocation, direction;

    /**
     * Expects the account serialized as JSON. Keeping it in the arguments Bundle lets the
     * framework restore it when it recreates the fragment.
     */
    public static ContactInfo newInstance(String account) {
        ContactInfo fragment = new ContactInfo();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = new Gson().fromJson(getArguments().getString(ARG_ACCOUNT), Account.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_info, container, false);
    }

    /**
     * Only swaps the stored account. The header and table keep whatever onViewCreated drew, while
     * the button handlers pick up the new value on their next click.
     */
    public void updateData (Account account) {
        this.account = account;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are looked up through the activity rather than the fragment's own view. Each
        // id must therefore be unique across the whole activity layout.
        mainLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator_contact_view);
        contactPicture = (ImageView) getActivity().findViewById(R.id.contact_picture);
        contactName = (TextView) getActivity().findViewById(R.id.contact_name);
        contactAddress = (TextView) getActivity().findViewById(R.id.contact_address);
        contactNumber = (TextView) getActivity().findViewById(R.id.contact_number);
        tableLayout = (TableLayout) getActivity().findViewById(R.id.contact_info_table);
        fabEditAccount = (FloatingActionButton) getActivity().findViewById(R.id.fab_edit_contact);
        fabCollectStock = (FloatingActionButton) getActivity().findViewById(R.id.fab_stock_contact);
        call = (LinearLayout) getActivity().findViewById(R.id.contact_call);
        changeLocation = (LinearLayout) getActivity().findViewById(R.id.contact_change_location);
        direction = (LinearLayout) getActivity().findViewById(R.id.contact_show_direction);

        // With no account there is nothing to show. The activity is finished only once the long
        // Snackbar is dismissed, so the error stays readable until then.
        if (account == null) {
            Snackbar snackbar = Snackbar.make(mainLayout, "Account read error", Snackbar.LENGTH_LONG);
            snackbar.addCallback(new Snackbar.Callback(){
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    getActivity().finish();
                }
            });
            snackbar.show();
        } else {
            contactName.setText(account.getName());
            // When the account has no address, the billing address is shown instead.
            if (account.getAddress() != null)
                contactAddress.setText(account.getAddress());
            else contactAddress.setText(account.getBilling_address());
            contactNumber.setText(account.getMobile_no());
            addRows();
            // Picasso loads the picture in the background, keyed by the account's image path, and
            // shows the placeholder until it arrives.
            Picasso.with(getContext())
                    .load("http://203.0.113.10:8080/" + account.getImage_url())
                    .placeholder(R.drawable.placeholder)
                    .into(contactPicture);

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The click only offers a confirmation. The action runs only if the user taps
                    // the positive Snackbar action before it times out.
                    Snackbar.make(mainLayout, R.string.confirm_call_number, Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_positive, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The host activity decides how to dial, receiving the "CALL"
                                    // command and the mobile number.
                                    mListener.OnFragmentResponse("CALL", account.getMobile_no());
                                }
                            })
                            .show();
                }
            });

            changeLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Snackbar.make(mainLayout, R.string.confirm_location_update, Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_positive, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent changeLoc = new Intent(getContext(), LocationActivity.class);
                                    // Started through the activity with request code 1, so the
                                    // result goes to the activity's onActivityResult, not this
                                    // fragment's.
                                    getActivity().startActivityForResult(changeLoc, 1);
                                }
                            })
                            .show();
                }
            });

            direction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Snackbar.make(mainLayout, R.string.confirm_navigation, Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_positive, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Builds a navigation URI from the stored coordinates.
                                    // Latitude 12.5 and longitude 77.6 give
                                    // "google.navigation:q=12.5,77.6".
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + account.getLatitude() + "," + account.getLongitude()));
                                    // Restricting the intent to the Maps package makes
                                    // startActivity throw ActivityNotFoundException when that app
                                    // is absent, which the catch below turns into a message.
                                    intent.setPackage("com.google.android.apps.maps");
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Snackbar.make(mainLayout, "Google Maps is needed to navigate", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .show();
                }
            });

            fabEditAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), ContactEditActivity.class);
                    i.putExtra("contact", account.serialize());
                    // Opens the editor with the serialized account and then finishes the host
                    // activity, so the editor takes this screen's place.
                    startActivityForResult(i, 1001);
                    getActivity().finish();
                }
            });


            fabCollectStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), AccountStockActivity.class);
                    i.putExtra("contact", account.serialize());
                    // The stock screen opens on top and this screen stays underneath.
                    startActivity(i);
                }
            });
        }

    }

    /**
     * Builds one text line per detail and appends each to the table as an inflated row followed by
     * a divider. The first six lines and "Added on" are always present. The optional lines are
     * added only when their field is non-null. Rows are appended to whatever the table already
     * holds.
     */
    private void addRows () {
        // Day without a leading zero, abbreviated English month name, four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        ArrayList<String> rowText = new ArrayList<>();
        rowText.add("Type: " + account.getType());
        // Email falls back to "N/A". The other always-present fields are plain string
        // concatenations, so a null value would print as "null".
        rowText.add("Email: " + (account.getEmail()==null ? "N/A" : account.getEmail()));
        rowText.add("UID: " + account.getUid());
        rowText.add("Account person: " + account.getCp_name());
        // The field is used as a count of days.
        rowText.add("Last visited: " + account.getLast_visited() + " day(s) ago");
        rowText.add("Last Modified by: " + account.getEmployee());

        if (account.getShipping_address() != null)
            rowText.add("Shipping Address: " + account.getShipping_address());
        if (account.getCp_anniversary() != null)
            rowText.add("Anniversary: " + dateFormat.format(account.getCp_anniversary()));
        if (account.getCp_dob() != null)
            rowText.add("D.O.B. : " + dateFormat.format(account.getCp_dob()));
        if (account.getGstin() != null)
            rowText.add("GSTIN: "+account.getGstin());
        if (account.getPan() != null)
            rowText.add("PAN: " + account.getPan());
        if (account.getAadhar_no() != null)
            rowText.add("AADHAR NO. : " + account.getAadhar_no());

        rowText.add("Added on: " + account.getCreated());
        for (String row : rowText) {
            // Passing the table as parent with attach set to false gives the row the table's
            // layout params. The row is then added explicitly below.
            TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.item_table_row, tableLayout, false);
            // The row layout is expected to have a TextView as its first child.
            TextView rowTextView = (TextView) tableRow.getChildAt(0);
            rowTextView.setText(row);
            TextView horizontalLine = new TextView(getContext());
            horizontalLine.setBackgroundColor(Color.parseColor("#dddddd"));
            // A 1-pixel light-grey view drawn between rows as a separator.
            horizontalLine.setHeight(1);
            tableLayout.addView(tableRow);
            tableLayout.addView(horizontalLine);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing beyond the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so that the call action never runs without a host to dial.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not held.
        mListener = null;
    }


}
