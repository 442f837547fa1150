/*
 * Shows and edits the minutes still allowed today for one limit entry, picked by the typeId given
 * to newInstance. onCreateView finds the hour and minute fields, two check boxes and five add
 * buttons, then fills them from the ConfigManager entry through updateViews and
 * refreshFromSession. Button presses go through addMinutes and check-box changes through
 * onCheckChangedAction. Both write the edited values back into the TimeLimit with applyEditedTime
 * and then redraw with updateDisplay. The updating flag is raised while views are filled, so
 * setChecked calls made by the code write nothing back and do not notify MainActivity.
 */
package com.lorleza.android.timebosscloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.cloud.DayUtils;
import app.cloud.TimeConverter;
import app.cloud.TimeLimit;
import app.cloud.Util;
import app.cloud.Value;
import app.util.ViewUtils;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

import java.util.Date;

public class TimeFragment extends Fragment
{
    /**
     * Writes the current fields and check boxes into the stored entry without redrawing; because
     * applyEditedTime returns early when the entry or any edit view is null, calling this before
     * onCreateView changes nothing.
     */
    public void applySession()
    {
        TimeLimit timeLimit = ConfigManager.getInstance().getRuleEntry(typeId);
        applyEditedTime(timeLimit, false);
    }

    private void onCheckChangedAction(boolean isChecked)
    {
        //silently ignore while updating or when views are missing
        if (areViewsNotReady())
        {
            return;
        }

        // Both check boxes share this handler, and applyEditedTime reads each box's state
        // directly, so one write-back covers a change to either box.
        TimeLimit timeLimit = ConfigManager.getInstance().getRuleEntry(typeId);
        applyEditedTime(timeLimit, false);
        // Redraws from the entry rather than from the fields, so the display shows what
        // getAllowedMinutes now reports after the write-back.
        updateDisplay(timeLimit);
    }

    private void updateDisplay(TimeLimit timeLimit)
    {
        //no limit
        if (timeLimit == null)
        {
            return;
        }

        int minutesLeft = timeLimit.getAllowedMinutes(new Date(), true);
        Value hour = new Value(0);
        Value min = new Value(0);
        TimeConverter.splitMinutes(minutesLeft, hour, min);

        //cap at 24 hours
        int hourI = hour.number;
        int minI = min.number;
        // 24 hours or more is capped, e.g. 1470 minutes shows 24 and 0.
        if (hourI >= 24)
        {
            hourI = 24;
            minI = 0;
        }
        hourView.setText(String.valueOf(hourI));
        minuteView.setText(String.valueOf(minI));

        // updateTextColors returns early while updating is set, so during refreshFromSession the
        // colors are set instead by that method's own call after the flag is cleared.
        updateTextColors();
    }

    /**
     * Stores localDate under the same key newInstance uses; since restoreState runs in
     * onCreateView after onCreate, a saved value replaces the one read from the arguments.
     */
    private void saveState(Bundle outState)
    {
        if (outState != null)
        {
            outState.putSerializable("local_date", localDate);
        }
    }

    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            localDate = (Date) savedInstanceState.getSerializable("local_date");
        }
    }

    /**
     * A positive amount is added to the minutes now in the fields and capped at the minutes left
     * until next midnight. Zero or a negative amount replaces the fields with that value, so the 0
     * button clears them. Example at 22:30 with fields 1 and 20: 80 + 15 = 95, midnight is 90
     * minutes away, so the fields become 1 and 30.
     */
    private void addMinutes(int minutesToAdd)
    {
        int totalCurrentAllowedMinutes;
        if (minutesToAdd > 0)
        {
            totalCurrentAllowedMinutes = minutesToAdd + ViewUtils.getIntValue(hourView) * 60 + ViewUtils.getIntValue(minuteView);
            Date now = new Date();
            Date nextDate = Util.addDays(now, 1);
            Date nextDateMidnight = Util.truncateToDay(nextDate);
            // The difference is in milliseconds and is divided down to whole minutes, dropping any
            // partial minute.
            long difference = nextDateMidnight.getTime() - now.getTime();
            int minutesLastOfDay = (int) (difference / (1000 * 60));
            // Keeps the cap between 0 and one full day of 1440 minutes.
            if (minutesLastOfDay < 0)
            {
                minutesLastOfDay = 0;
            }

            if (minutesLastOfDay > 24 * 60)
            {
                minutesLastOfDay = 24 * 60;
            }

            //we cant allow over 24:00
            if (totalCurrentAllowedMinutes > minutesLastOfDay)
            {
                totalCurrentAllowedMinutes = minutesLastOfDay;
            }
        }
        else
        {
            totalCurrentAllowedMinutes = minutesToAdd;
        }

        Value hour = new Value(0);
        Value min = new Value(0);
        TimeConverter.splitMinutes(totalCurrentAllowedMinutes, hour, min);
        int hourI = hour.number;
        int minI = min.number;

        // The fields are written first because applyEditedTime reads the new total back from these
        // views, not from totalCurrentAllowedMinutes.
        hourView.setText(String.valueOf(hourI));
        minuteView.setText(String.valueOf(minI));
        ConfigManager configManager = ConfigManager.getInstance();
        TimeLimit timeLimit = configManager.getRuleEntry(typeId);

        applyEditedTime(timeLimit, false);
        if (timeLimit != null)
        {
            // The change time is stamped only when an entry exists for this typeId.
            timeLimit.countChangedTime = new Date();
        }
        updateDisplay(timeLimit);

        // Tells the hosting MainActivity to refresh its send state; this is skipped while updating
        // is set.
        notifyParentUpdated();
    }

    /**
     * With forceAllMinutes false, copies the field total into lastCount and reconciles the week
     * counters; with true, only the two check-box dates below are updated.
     */
    private void applyEditedTime(TimeLimit timeLimit, boolean forceAllMinutes)
    {
        if ((timeLimit == null) || (hourView == null) || (minuteView == null) ||
                (cancelWhenAllowedBox == null) || (cancelForcedBreaksBox == null))
        {
            return;
        }
        if (!forceAllMinutes)
        {
            int totalMinutes = ViewUtils.getIntValue(hourView) * 60 + ViewUtils.getIntValue(minuteView);
            timeLimit.lastCount = totalMinutes;

            //reset value for second interval
            timeLimit.weekCount2 = 0;
            timeLimit.weekCount2Time = Util.MIN_DATE;

            //user wants more minutes than is allocated
            if (timeLimit.weekCount + totalMinutes > timeLimit.weekMax)
            {
                timeLimit.weekCount = timeLimit.weekMax - totalMinutes;
                if (timeLimit.weekCount < 0)
                {
                    timeLimit.weekCount = 0;
                }
            }
            else
            {
                //user request is less then allocated count
                if (timeLimit.weekCount + totalMinutes < timeLimit.weekMax)
                {
                    timeLimit.weekCount2Time = new Date();
                    timeLimit.weekCount2 = totalMinutes;
                }
            }
        }

        //ignore time range when user says that its ok for him
        Date truncatedToday = DayUtils.convertDate(DayUtils.DEFAULT_MODE, new Date());
        truncatedToday = Util.truncateToDay(truncatedToday);
        // A checked box stores today's truncated date and an unchecked one stores MIN_DATE;
        // refreshFromSession checks the box again when this date's day of year equals today's.
        timeLimit.lastDontUseTimeRangeDate = cancelWhenAllowedBox.isChecked() ? truncatedToday : Util.MIN_DATE;

        if (cancelForcedBreaksBox.isChecked())
        {
            Date currentDate = DayUtils.convertDate(DayUtils.DEFAULT_MODE, new Date());
            currentDate = Util.truncateToDay(currentDate);
            timeLimit.nonStopLastDontUseDate = currentDate;
            // The end time is the last second of today: truncate now to midnight, add one day,
            // then subtract one second, which gives 23:59:59, and convert it with DEFAULT_MODE.
            timeLimit.nonStopLastDontUseTime = DayUtils.convertDate(DayUtils.DEFAULT_MODE,
                    Util.addSeconds(Util.addDays(Util.truncateToDay(new Date()), 1), -1));
        }
        else
        {
            // Unchecking resets only the date; nonStopLastDontUseTime keeps its last value.
            timeLimit.nonStopLastDontUseDate = Util.MIN_DATE;
        }
    }

    /**
     * The "type_id" and "local_date" keys must match those read in onCreate.
     */
    public static TimeFragment newInstance(int typeId)
    {
        Bundle args = new Bundle();
        args.putInt("type_id", typeId);
        args.putSerializable("local_date", new Date());
        TimeFragment fragment = new TimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TimeFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Expects the bundle set by newInstance; the bare constructor sets no arguments.
        Bundle args = getArguments();
        typeId = args.getInt("type_id");
        localDate = (Date) args.getSerializable("local_date");
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    /**
     * Paints both time fields red when their total is zero or less, and otherwise uses the default
     * text color of cancelWhenAllowedBox.
     */
    private void updateTextColors()
    {
        if (areViewsNotReady())
        {
            return;
        }

        //get default color
        int color = cancelWhenAllowedBox.getTextColors().getDefaultColor();
        int totalMinutes = ViewUtils.getIntValue(hourView) * 60 + ViewUtils.getIntValue(minuteView);
        if (totalMinutes <= 0)
        {
            color = getResources().getColor(R.color.colorRed);
        }
        hourView.setTextColor(color);
        minuteView.setTextColor(color);
    }

    private boolean areViewsNotReady()
    {
        // True while a refresh is in progress or before onCreateView has found all four edit
        // views; callers treat this as a reason to do nothing.
        return (updating || (hourView == null) || (minuteView == null) || (cancelWhenAllowedBox == null) || (cancelForcedBreaksBox == null));
    }

    /**
     * The cast below requires the host activity to be a MainActivity.
     */
    private void notifyParentUpdated()
    {
        if (updating)
        {
            return;
        }
        ((MainActivity) getActivity()).refreshSendState();
    }

    private void updateViews()
    {
        // With cloud enabled every typeId gets CL_COMPUTER. Otherwise ids 0, 1 and 2 each get
        // their own color, and any other id leaves color at 0, so no background is set.
        boolean cloudEnabled = ConfigManager.getInstance().isCloudEnabled();
        int color = 0;
        if (cloudEnabled)
        {
            color = getResources().getColor(R.color.CL_COMPUTER);
        }
        else
        {
            if (typeId == 0)
            {
                color = getResources().getColor(R.color.CL_COMPUTER);
            }
            if (typeId == 1)
            {
                color = getResources().getColor(R.color.CL_BROWSER);
            }
            if (typeId == 2)
            {
                color = getResources().getColor(R.color.CL_MESSENGER);
            }
        }
        if (color != 0)
        {
            hourView.setBackgroundColor(color);
            minuteView.setBackgroundColor(color);

        }

        String name = "";
        // Fills the fields and check boxes before the header is chosen below.
        refreshFromSession();

        TimeLimit timeLimit = ConfigManager.getInstance().getRuleEntry(typeId);
        if (timeLimit != null)
        {
            // Without cloud, ids 0 to 2 use fixed strings for the header and other ids use the
            // entry's context description; with cloud, the description is always used, and with no
            // entry the header is blank.
            if (!cloudEnabled)
            {
                if (typeId == 0)
                {
                    name = getString(R.string.time_computer);
                    headerView.setText(name);
                }
                else if (typeId == 1)
                {
                    name = getString(R.string.time_browser);
                    headerView.setText(name);
                }
                else if (typeId == 2)
                {
                    name = getString(R.string.time_messenger);
                    headerView.setText(name);
                }
                else
                {
                    name = timeLimit.context.description;
                    headerView.setText(name);
                }
            }
            else
            {
                name = timeLimit.context.description;
                headerView.setText(name);
            }
        }
        else
        {
            name = "";
            headerView.setText(name);
        }

        infoView.setText(getString(R.string.time_info));
        infoView.setVisibility(View.VISIBLE);
        lastTimeView.setVisibility(View.VISIBLE);
    }

    private void refreshFromSession()
    {
        // Raising updating makes the setChecked calls below pass through onCheckChangedAction
        // without writing into the entry; the finally block clears the flag even if an exception
        // is thrown.
        updating = true;
        try
        {
            ConfigManager configManager = ConfigManager.getInstance();
            TimeLimit timeLimit = configManager.getRuleEntry(typeId);
            if (timeLimit != null)
            {
                updateDisplay(timeLimit);

                boolean ignoreToday =
                        Util.getDayOfYear(timeLimit.lastDontUseTimeRangeDate) ==
                                Util.getDayOfYear(new Date());
                cancelWhenAllowedBox.setChecked(ignoreToday);
                // The forced-breaks box shows checked when non-stop mode is not active at this
                // moment.
                cancelForcedBreaksBox.setChecked(!timeLimit.isNonStopActive(new Date()));

                //enable checkBox only when a range type is set
                boolean enabled = timeLimit.rangeType != 0;
                // Range type 0 disables the when-allowed box, and an entry without nonStop
                // disables the forced-breaks box.
                cancelWhenAllowedBox.setEnabled(enabled);
                //enable checkBox only when non stop mod is on
                cancelForcedBreaksBox.setEnabled(timeLimit.nonStop);

                //show last usage time
                if (timeLimit.lastDateUsed.after(Util.MIN_DATE))
                {
                    lastTimeView.setText(Util.formatDateTime(timeLimit.lastDateUsed));
                }
                else
                {
                    lastTimeView.setText("");
                }
            }
        }
        finally
        {
            updating = false;
        }
        updateTextColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // updating stays raised for the whole setup, so listeners attached here ignore the state
        // changes made by updateViews; restoreState runs before updateViews.
        updating = true;
        View rootView;
        try
        {
            // this is the fragment layout
            rootView =
                    inflater.inflate(R.layout.fragment_time, container, false);
            headerView = rootView.findViewById(R.id.fragment_time_textViewHeader);
            TextView typeIdView = rootView.findViewById(R.id.fragment_time_typeId);
            infoView = rootView.findViewById(R.id.fragment_time_textViewInfo);
            lastTimeView = rootView.findViewById(R.id.fragment_time_textViewLastTime);
            hourView = rootView.findViewById(R.id.fragment_time_editTextHour);
            minuteView = rootView.findViewById(R.id.fragment_time_editTextMin);
            cancelForcedBreaksBox = rootView.findViewById(R.id.fragment_time_checkBoxCancelForcedBreaks);
            cancelWhenAllowedBox = rootView.findViewById(R.id.fragment_time_checkBoxCancelWhenAllowed);
            CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    onCheckChangedAction(isChecked);
                }
            };
            cancelWhenAllowedBox.setOnCheckedChangeListener(cbListener);
            cancelForcedBreaksBox.setOnCheckedChangeListener(cbListener);

            Button button15 = rootView.findViewById(R.id.fragment_time_button15);
            button15.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addMinutes(15);
                }
            });

            Button button30 = rootView.findViewById(R.id.fragment_time_button30);
            button30.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addMinutes(30);
                }
            });
            Button button5 = rootView.findViewById(R.id.fragment_time_button5);
            button5.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addMinutes(5);
                }
            });
            Button button1 = rootView.findViewById(R.id.fragment_time_button1);
            button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addMinutes(1);
                }
            });
            Button button0 = rootView.findViewById(R.id.fragment_time_button0);
            button0.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addMinutes(0);
                }
            });

            restoreState(savedInstanceState);
            updateViews();
        }
        finally
        {
            updating = false;
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    private int typeId = 0;
    TextView headerView;
    TextView lastTimeView;
    TextView infoView;
    TextView hourView;
    TextView minuteView;
    CheckBox cancelForcedBreaksBox;
    CheckBox cancelWhenAllowedBox;
    private Date localDate;
    /**
     * Set while views are being filled from the entry; areViewsNotReady and notifyParentUpdated
     * both check it.
     */
    private boolean updating = false;
}
