/*
 * Paints a drawable background on calendar days whose day of the month appears in a given list,
 * acting as a MaterialCalendarView decorator.
 */
package com.selterio.akash.reachoutnew.utilities;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class CustomDayViewDecorator implements DayViewDecorator{
    private Context context;
    private List<Integer> daysToDecorate;
    private Integer style;

    public CustomDayViewDecorator(
            Context context,
            List<Integer> daysToDecorate,
            Integer style)
           {
        this.daysToDecorate = daysToDecorate;
        this.context = context;
        this.style = style;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {


        // Compares only the day of the month, so a list holding 5 marks the 5th of every month and
        // year shown.
        return daysToDecorate.contains(day.getDay());
    }

    @Override
    public void decorate(DayViewFacade view) {

            // style is used as a drawable resource id, fetched with a null theme each time a
            // matching day is decorated.
            view.setBackgroundDrawable(context.getResources().getDrawable(
                    style, null));


    }
}
