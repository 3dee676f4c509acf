/*
 * Hosts the signed-in home screen: a navigation drawer of actions, a pager with contacts, orders
 * and comments tabs, and a button for new contacts. Each start launches LocationActivity with
 * request code 1. A returned location is parsed from JSON and passed to the contacts fragment. A
 * failure shows a snackbar with a retry action, and dismissing that snackbar by swipe or timeout
 * closes the activity. Other child screens report back through onActivityResult by request code,
 * and each code maps to a confirmation snackbar. Back must be pressed twice within
 * AppConstants.BACK_PRESS_TIMEOUT to exit.
 */
package com.selterio.akash.reachoutnew;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.adapters.DrawerAdapter;
import com.selterio.akash.reachoutnew.adapters.ViewPagerAdapter;
import com.selterio.akash.reachoutnew.fragments.CommentFragment;
import com.selterio.akash.reachoutnew.fragments.ContactFragment;
import com.selterio.akash.reachoutnew.fragments.OrderFragment;
import com.selterio.akash.reachoutnew.models.DrawerItem;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.SelteRioLocation;
import com.selterio.akash.reachoutnew.utilities.AppConstants;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    DrawerLayout mainLayout;
    CoordinatorLayout coordinatorMain;
    Toolbar actionBar;
    FloatingActionButton newContact;
    RecyclerView drawerRecycler;
    private ArrayList<DrawerItem> drawerActions;
    ViewPager pager;
    TabLayout tabLayout;
    Intent locationIntent;
    Snackbar.Callback callback;
    View.OnClickListener snackbarClickListener;
    /**
     * Cleared in onCreate so the "Signed in as" snackbar shows once per instance rather than on
     * every onStart.
     */
    boolean loginMessageDisplayed;
    /**
     * Created in onCreate before setupViewPager adds them. Page index 0 must be contacts, because
     * the button visibility and the kept-fragment tag depend on it.
     */
    ContactFragment contactFragment;
    OrderFragment orderFragment;
    CommentFragment commentFragment;
    /**
     * Time in milliseconds of the last back press that did not exit. It starts at 0, so the first
     * press is compared against the epoch and shows the exit snackbar.
     */
    long backPressTime;
    Snackbar exitSnackbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loginMessageDisplayed = false;
        contactFragment = new ContactFragment();
        orderFragment = new OrderFragment();
        commentFragment = new CommentFragment();
        // after a restore the pager shows the contacts page that its manager kept (FragmentPagerAdapter's
        // tag): the location goes to that one
        Fragment keptContacts = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
        // Swaps in the kept instance so that refresh(location) reaches the fragment on screen. The
        // instance created above is then dropped.
        if (keptContacts != null)
            contactFragment = (ContactFragment) keptContacts;

        mainLayout = (DrawerLayout)findViewById(R.id.activity_main);
        coordinatorMain = (CoordinatorLayout)findViewById(R.id.coordinator_main);
        actionBar =(Toolbar) findViewById(R.id.toolbar);
        newContact = (FloatingActionButton)findViewById(R.id.fab_new_contact);
        drawerRecycler = (RecyclerView)findViewById(R.id.drawer_recycler);
        pager = (ViewPager)findViewById(R.id.main_pager);
        // setupViewPager needs the fragment fields assigned above. The TabLayout is linked only
        // after the pager has its adapter, so its tabs are built from that adapter.
        setupViewPager(pager);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);

        // getSupportActionBar returns this toolbar only after setSupportActionBar.
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.app_name);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,mainLayout,actionBar,R.string.drawer_open,R.string.drawer_close);
        mainLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        drawerToggle.syncState();
        // Items are dispatched by their text in the click handler below. Renaming a label here
        // needs the same change in the switch, and a label with no case does nothing.
        drawerActions = new ArrayList<>();
        drawerActions.add(new DrawerItem(R.drawable.ic_action_profile,"My Profile"));
        drawerActions.add(new DrawerItem(R.drawable.ic_action_add_contact,"Add a New Account"));
        drawerActions.add(new DrawerItem(R.drawable.ic_action_payment,"Accept Payment"));
        drawerActions.add(new DrawerItem(R.drawable.ic_action_new_comment,"Create Comment"));
        drawerActions.add(new DrawerItem(R.drawable.ic_action_announcements,"Announcements"));
        drawerActions.add(new DrawerItem(R.mipmap.ic_action_calendar,"Attendance"));
        drawerActions.add(new DrawerItem(R.drawable.ic_action_logout,"Sign Out"));

        DrawerAdapter drawerAdapter = new DrawerAdapter(drawerActions,this, new OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // position indexes drawerActions, the same list the adapter displays.
                DrawerItem item = drawerActions.get(position);
                mainLayout.closeDrawers();

                switch (item.getText())
                {
                    case "My Profile": Intent intent = new Intent(getApplicationContext(),ProfileViewActivity.class);
                        startActivity(intent);
                        break;
                    // Request codes 1002 (new account) and 1004 (new comment) get a confirmation
                    // snackbar in onActivityResult when the child returns RESULT_OK.
                    case "Add a New Account":intent = new Intent(getApplicationContext(), ContactCreateActivity.class);
                        startActivityForResult(intent,1002);
                        break;
                    case "Accept Payment": intent = new Intent(getApplicationContext(), AccountCollectionActivity.class);
                        startActivity(intent);
                        break;
                    case "Create Comment": intent = new Intent(getApplicationContext(),CommentCreateActivity.class);
                        startActivityForResult(intent,1004);
                        break;
                    case "Sign Out": intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK clears this task, so back cannot return to the
                        // signed-in screens. The logout extra stops LoginActivity from signing in
                        // automatically.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("logout",true);
                        startActivity(intent);
                        finish();
                        break;
                    case "Announcements" : intent = new Intent(getApplicationContext(),AnnouncementActivity.class);
                        startActivity(intent);
                        break;
                    case "Attendance":
                        intent = new Intent(getApplicationContext(), AttendanceActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });



        drawerRecycler.setAdapter(drawerAdapter);
        LinearLayoutManager drawerLayoutManager = new LinearLayoutManager(this);
        drawerRecycler.setLayoutManager(drawerLayoutManager);
        drawerRecycler.setItemAnimator(new DefaultItemAnimator());

        newContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContactCreateActivity.class);
                // Uses the same code 1002 as the drawer's "Add a New Account", so both paths get
                // the same confirmation.
                startActivityForResult(intent,1002);
            }
        });

        // Built once and relaunched on every onStart.
        locationIntent =new Intent(this,LocationActivity.class);


        callback = new Snackbar.Callback(){
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Only swipe or timeout closes the activity. Dismissal through the retry action or
                // by other events keeps it open.
                if(event==DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_TIMEOUT)
                {
                    finish();
                }
            }
        };

        snackbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),LocationActivity.class );
                // Retry follows the same path as onStart: LocationActivity with code 1, handled in
                // onActivityResult.
                startActivityForResult(intent,1);
            }
        };

        // Created once and shown again on each first back press.
        exitSnackbar = Snackbar.make(coordinatorMain,"Press back again to exit",Snackbar.LENGTH_LONG);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The add-contact button is shown only on page 0, the contacts page.
                if(position!=0)
                    newContact.setVisibility(View.INVISIBLE);
                else
                    newContact.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!loginMessageDisplayed)
        {
            Snackbar.make(coordinatorMain,"Signed in as "+ ApplicationController.getInstance().getEmployee().getName(),Snackbar.LENGTH_LONG).show();
            loginMessageDisplayed =true;
        }
        // Rebuilds the options menu through onCreateOptionsMenu.
        invalidateOptionsMenu();
        // Runs on every start, so returning from any screen asks for the location again. The
        // result comes back under code 1.
        startActivityForResult(locationIntent,1);
    }

    @Override
    public void onBackPressed() {
        // A second press within BACK_PRESS_TIMEOUT milliseconds of the recorded time exits. A
        // slower press shows the snackbar again and resets the time, so the count starts over.
        if(System.currentTimeMillis()-backPressTime<AppConstants.BACK_PRESS_TIMEOUT)
            finish();
        else {
            exitSnackbar.show();
            backPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Code 1 has three outcomes. With data and RESULT_LOCATION, the "location" extra holds
            // JSON. With data and any other result, its "message" extra is shown. Without data, a
            // fixed text is shown. Both failure snackbars carry the retry action and the exit
            // callback.
            case 1 : if (data != null) {
                if (resultCode == LocationActivity.RESULT_LOCATION) {
                    String response = data.getStringExtra("location");
                    Gson gs = new Gson();
                    SelteRioLocation location = gs.fromJson(response, SelteRioLocation.class);

                    // contactFragment is the kept instance after a restore, so the visible list is
                    // the one refreshed.
                    contactFragment.refresh(location);
                }
                else
                {
                    String message = data.getStringExtra("message");
                    Snackbar.make(coordinatorMain,message,Snackbar.LENGTH_LONG).setAction(R.string.snakbar_action,snackbarClickListener).addCallback(callback).show();
                }
            }else {
                Snackbar.make(coordinatorMain,"Failed to receive location",Snackbar.LENGTH_LONG).setAction(R.string.snakbar_action,snackbarClickListener).addCallback(callback).show();
            }
                break;
            case 1002: if(resultCode==RESULT_OK)
                Snackbar.make(coordinatorMain,"Account created successfully",Snackbar.LENGTH_LONG).show();
                break;
            case 1004 : if(resultCode ==RESULT_OK)
                Snackbar.make(coordinatorMain,"Comment created successfully",Snackbar.LENGTH_LONG).show();
                break;
            case 1001 : if(resultCode ==RESULT_OK)
                Snackbar.make(coordinatorMain,"Account updated successfully",Snackbar.LENGTH_LONG).show();
                break;
            case 1005 : if(resultCode ==RESULT_OK)
                Snackbar.make(coordinatorMain,"Comment updated successfully",Snackbar.LENGTH_LONG).show();
                break;
            // Shows the "delete_status" extra only when the result is OK and data is present.
            case 1006 : if(resultCode ==RESULT_OK)
                if(data!=null)
                    Snackbar.make(coordinatorMain,data.getStringExtra("delete_status"),Snackbar.LENGTH_LONG).show();
                break;
            // Needs both data and RESULT_OK before showing the "message" extra.
            case 1008:if(data!=null && resultCode==RESULT_OK)
                Snackbar.make(coordinatorMain,data.getStringExtra("message"),Snackbar.LENGTH_LONG).show();
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager manager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();
        // Uses the searchable configuration registered for this activity's component, and the
        // submit button lets the query be sent explicitly.
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    /**
     * The order of addFragment sets the page indices: 0 contacts, 1 orders, 2 comments.
     * onPageSelected and the ":0" kept-fragment tag both assume contacts is first.
     */
    private void setupViewPager(ViewPager viewPager){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(contactFragment,"Contacts");
        adapter.addFragment(orderFragment,"Orders");
        adapter.addFragment(commentFragment,"Comments");
        viewPager.setAdapter(adapter);
    }
}
