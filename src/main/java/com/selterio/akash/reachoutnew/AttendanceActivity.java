/*
 * Shows a month calendar of the signed-in user's attendance, colours each day by its recorded
 * type, and lets only today's entry be edited and saved. onCreate fetches the records and wires
 * listeners, and onSuccess rebuilds the day map and the three day lists that the decorators were
 * built with, then redraws them. Selecting a day fills the note and half-day checkboxes from that
 * map, and saving posts a new record and closes the screen when the server accepts it. Requests
 * are told apart by their tag strings in both callbacks.
 */
package com.selterio.akash.reachoutnew;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.selterio.akash.reachoutnew.models.Attendance;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.CustomDayViewDecorator;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity implements VolleyCallBacks{

    /**
     * Tags passed with each request and switched on in onSuccess and onError to route the
     * response.
     */
    final String ATTENDANCE_READ_REQ= "AttendanceRead";
    final String ATTENDANCE_SAVE_REQ= "AttendanceSave";

    Toolbar appBar;
    MaterialCalendarView calendarView;
    LinearLayout mainLayout, attendanceViewer;
    /**
     * Days of the month grouped by attendance type for the calendar decorators: type 0 goes to
     * absent, 1 to present, and 2 or 3 to halfDay.
     */
    List<Integer> absent, present, halfDay;
    /**
     * Keyed by day of month only, so it holds the records of the last fetched month and a later
     * record for the same day replaces an earlier one.
     */
    Map<Integer, Attendance> attendanceMap;
    /**
     * Captured once at creation; it caps the calendar's selectable range and decides which
     * selected day is editable.
     */
    Calendar currentDate;
    SelteRioAPI api;
    CheckBox firstHalf, secondHalf;
    TextInputEditText note;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendar_attendance);
        appBar = (Toolbar) findViewById(R.id.toolbar);

        firstHalf = (CheckBox)findViewById(R.id.first_half);
        secondHalf = (CheckBox)findViewById(R.id.second_half);

        save = (Button) findViewById(R.id.attendance_save);
        note = (TextInputEditText) findViewById(R.id.attendance_note);

        attendanceViewer = (LinearLayout)findViewById(R.id.attendance_viewer);
        mainLayout = (LinearLayout)findViewById(R.id.attendance_main);

        absent = new ArrayList<>();
        present = new ArrayList<>();
        halfDay = new ArrayList<>();
        attendanceMap = new HashMap<>();

        setSupportActionBar(appBar);
        getSupportActionBar().setTitle("Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currentDate = Calendar.getInstance();



        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);
        // Limits the calendar to today so future dates cannot be browsed as attendance days.
        calendarView.state().edit()
                .setMaximumDate(currentDate)
                .commit();


        api = new SelteRioAPI(this, getClass().getSimpleName());

        //API call to fetch attendance records

        api.authenticatedRequest("http://203.0.113.10:8080/api/read/attendance", Request.Method.GET, null, ATTENDANCE_READ_REQ, null, this);

        //Add decorators for custom coloring


        CustomDayViewDecorator redDecorator = new CustomDayViewDecorator(this, absent, R.drawable.selector_circle_red);
        // Each decorator gets one day list and a drawable, so the lists must be filled before the
        // decorators are redrawn in onSuccess.
        CustomDayViewDecorator greenDecorator = new CustomDayViewDecorator(this, present, R.drawable.selector_circle_green);
        CustomDayViewDecorator orangeDecorator = new CustomDayViewDecorator(this, halfDay, R.drawable.selector_circle_grad);

        calendarView.addDecorator(redDecorator);
        calendarView.addDecorator(greenDecorator);
        calendarView.addDecorator(orangeDecorator);


        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
                // The request range runs from the month's reported date to the end of that month.
                params.setStart_date(date.getDate());

                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(date.getDate());

                // Adds one less than the month's length, so from the 1st of a 30-day month it adds
                // 29 and lands on the 30th.
                tempCal.add(Calendar.DAY_OF_MONTH, tempCal.getActualMaximum(Calendar.DAY_OF_MONTH)-1);

                params.setEnd_date(tempCal.getTime());

                // Uses the same read tag as the first load, so its response goes through the same
                // rebuild in onSuccess.
                api.authenticatedRequest("http://203.0.113.10:8080/api/read/attendance", Request.Method.GET, null, ATTENDANCE_READ_REQ, params, getApplicationContext());
            }
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The detail panel stays hidden until the first date is picked.
                attendanceViewer.setVisibility(View.VISIBLE);
                int day = date.getCalendar().get(Calendar.DAY_OF_MONTH);
                int month =  date.getCalendar().get(Calendar.MONTH);
                int year = date.getCalendar().get(Calendar.YEAR);
                // Looked up by day alone, so this is correct only while the fetched records belong
                // to the month being shown.
                Attendance attendance = attendanceMap.get(day);

                if(attendance != null){
                    note.setText(attendance.getNote());

                    // Types: 0 absent, 1 present, 2 first half, 3 second half
                    switch (attendance.getType()){
                        case 0:
                            firstHalf.setChecked(false);
                            secondHalf.setChecked(false);
                            break;
                        case 2:
                            firstHalf.setChecked(true);
                            secondHalf.setChecked(false);
                            break;
                        case 3:
                            firstHalf.setChecked(false);
                            secondHalf.setChecked(true);
                            break;
                        case 1:
                            firstHalf.setChecked(true);
                            secondHalf.setChecked(true);
                            break;
                        default:
                            firstHalf.setChecked(false);
                            secondHalf.setChecked(false);
                            break;
                    }
                }
                else{
                    // This placeholder text is later recognised in the save handler and not sent
                    // as a note.
                    note.setText("No attendance found");
                    firstHalf.setChecked(false);
                    secondHalf.setChecked(false);

                }

                // Only today's date matches here; every other day is shown read-only with the save
                // button removed.
                if( year == currentDate.get(Calendar.YEAR) &&
                        month == currentDate.get(Calendar.MONTH) &&
                        day == currentDate.get(Calendar.DAY_OF_MONTH)){
                    save.setVisibility(View.VISIBLE);
                    note.setEnabled(true);
                    firstHalf.setEnabled(true);
                    secondHalf.setEnabled(true);


                    // For today, an absent or empty note, including the placeholder set above, is
                    // cleared so the user starts from a blank field.
                    if(attendance == null || (
                            attendance.getNote() == null ||
                                    attendance.getNote().equals("")))
                        note.setText("");
                }
                else{
                    save.setVisibility(View.GONE);
                    note.setEnabled(false);
                    firstHalf.setEnabled(false);
                    secondHalf.setEnabled(false);
                }
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Attendance attendance = new Attendance();

                // Leaves the note unset when the field still holds the placeholder, so the
                // placeholder is never saved.
                if(!note.getText().toString().trim().equals("No attendance found"))
                    attendance.setNote(note.getText().toString().trim());

                boolean first, second;

                first = firstHalf.isChecked();
                second = secondHalf.isChecked();

                // Turns the two checkboxes back into a type code: both ticked gives 1, only the
                // first gives 2, only the second gives 3, and neither gives 0.
                if(first && second)
                    attendance.setType(1);
                else if(first)
                    attendance.setType(2);
                else if(second)
                    attendance.setType(3);
                else
                    attendance.setType(0);


                // Save and the calendar stay disabled until onSuccess or onError re-enables them,
                // which blocks a second post while one is pending.
                save.setEnabled(false);
                calendarView.setEnabled(false);

                api.authenticatedRequest("http://203.0.113.10:8080/api/create/attendance", Request.Method.POST, attendance, ATTENDANCE_SAVE_REQ, null, getApplicationContext());


            }
        });

    }

    @Override
    public void onSuccess(String response, String requestTag) {

        // Date fields in the response are read in day/month/year form.
        Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();


        switch (requestTag) {
            case ATTENDANCE_READ_REQ:
                try {
                    JSONObject resp = new JSONObject(response);
                    JSONArray jsonArray = resp.getJSONArray("items");
                    Attendance attendance;

                    // The map and all three lists are emptied first so days from a previously
                    // shown month do not stay coloured.
                    attendanceMap.clear();
                    absent.clear();
                    present.clear();
                    halfDay.clear();

                    Integer day;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        attendance = gson.fromJson(obj.toString(),Attendance.class);

                        // The record's creation date supplies the day-of-month key used for both
                        // the map and the lists.
                        day = attendance.getCreated().get(Calendar.DAY_OF_MONTH);


                        attendanceMap.put(day,attendance);

                        // A type outside 0 to 3 is still stored in the map but added to no list,
                        // so that day gets no colour.
                        switch (attendance.getType()){
                            case 0:
                                absent.add(day);
                                break;
                            case 2:
                            case 3:
                                halfDay.add(day);
                                break;
                            case 1:
                                present.add(day);
                                break;
                        }

                    }

                    // Makes the calendar re-run its decorators against the refilled lists.
                    calendarView.invalidateDecorators();

                } catch (JSONException e) {
                    Toast.makeText(this, "Unable to parse response", Toast.LENGTH_SHORT).show();
                }
                break;

            case ATTENDANCE_SAVE_REQ:
                calendarView.setEnabled(true);
                save.setEnabled(true);

                Toast.makeText(getApplicationContext(), "Marked attendance successfully", Toast.LENGTH_LONG).show();
                // A successful save closes the screen.
                finish();
                break;
        }


    }

    @Override
    public void onError(int err, String requestTag, String msg) {
        switch (requestTag){
            case ATTENDANCE_READ_REQ:
                // A failed read leaves the previous map and lists in place and only shows the
                // message.
                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                break;

            case ATTENDANCE_SAVE_REQ:
                // Re-enables the controls disabled in the save handler so the user can try again.
                calendarView.setEnabled(true);
                save.setEnabled(true);

                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                break;
        }
    }
}
