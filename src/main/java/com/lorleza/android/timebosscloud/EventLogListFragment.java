/*
 * Shows the app's event log as a scrolling list, with each entry's colour, icon and text chosen by
 * its event type. onCreate retains the instance and loads entries through the config manager's
 * schedule loader. onCreateView builds the list and the refresh, copy-all and filter controls, and
 * onResume moves the loaded entries into the adapter. Each row holder draws either a detailed or a
 * compact layout, depending on whether cloud mode is enabled when it binds. Checking the filter
 * box reloads the entries and replaces the adapter. The static helpers map event types to icon and
 * string resource ids.
 */
package com.lorleza.android.timebosscloud;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.cloud.EventType;
import app.cloud.Util;
import app.util.ViewUtils;
import com.lorleza.android.timebosscloud.AppData.ConfigManager;
import com.lorleza.android.timebosscloud.data.AppItem;
import com.lorleza.android.timebosscloud.data.ScheduleEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Each entry load is bracketed by sendCommand(true) and sendCommand(false), which come from
 * CommandFragment.
 */
public class EventLogListFragment extends CommandFragment {

    /**
     * Holds the same list object it is given rather than a copy of its contents, so the loader's
     * entries list is what the rows display.
     */
    private class EventLogAdapter extends RecyclerView.Adapter<EventLogEntityHolder> {

        /**
         * getItemCount calls size() on this list directly, so it must not be null when the
         * RecyclerView asks for a count.
         */
        private List<ScheduleEntry> items;

        public EventLogAdapter(List<ScheduleEntry> entries) {
            items = entries;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(EventLogEntityHolder entityHolder, int position) {
            // Each bind goes through holder.bind, which reads the cloud setting again, so rows
            // rebound after that setting changes switch layout.
            entityHolder.bind(items.get(position));
        }

        @Override
        public EventLogEntityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Passing the parent with attachToRoot false gives the row correct layout params but
            // leaves attaching it to the RecyclerView.
            View view = layoutInflater.inflate(R.layout.list_item_event_log, parent, false);

            // The context is kept by the holder because the long-press popup menu is built from
            // it.
            return new EventLogEntityHolder(view, getContext());
        }

        /**
         * Only swaps the reference and does not notify; refreshAdapter calls notifyDataSetChanged
         * right after using it.
         */
        public void setItems(List<ScheduleEntry> entries) {
            items = entries;
        }
    }

    /**
     * One holder per visible row, which also handles row clicks, long presses and the popup menu's
     * item and dismiss callbacks.
     */
    private class EventLogEntityHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener, PopupWindow.OnDismissListener {
        private ImageView iconView;
        private ImageView statusIconView;
        private TextView timeText;
        private TextView dateText;
        private TextView userText;
        private TextView eventText;
        private TextView infoText;
        private TextView extText;

        /**
         * Read once from resources; getEventColor compares an entry's info with it to colour
         * program events that concern the screen saver.
         */
        private String screenSaverName;

        /**
         * Null until the first bind; showContextMenu checks for that but onClick reads it
         * directly.
         */
        ScheduleEntry event;
        Context context;

        public EventLogEntityHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            timeText = itemView.findViewById(R.id.listItemEventLog_textView1);
            dateText = itemView.findViewById(R.id.listItemEventLog_textView2);
            userText = itemView.findViewById(R.id.listItemEventLog_textViewUser);
            iconView = itemView.findViewById(R.id.listItemEventLog_imageView1);
            statusIconView = itemView.findViewById(R.id.listItemEventLog_imageView2);
            eventText = itemView.findViewById(R.id.listItemEventLog_textViewEvent);
            infoText = itemView.findViewById(R.id.listItemEventLog_textViewInfo);
            extText = itemView.findViewById(R.id.listItemEventLog_textViewExt);

            screenSaverName = getString(R.string.CS_SCREEN_SAVER);
        }

        /**
         * Picks a colour resource by type and then resolves it through the fragment's resources. A
         * ProgramStart whose info equals the screen saver name is red and a matching ProgramStop
         * is green, the reverse of ordinary start and stop. Other programs, Error and any type not
         * listed keep the default colour.
         */
        private int getEventColor(EventType type, String info) {
            int colorId = R.color.colorEventLogDefault;
            switch (type) {
                case Start:
                case PowerOn:
                    colorId = R.color.colorEventLogGreen;
                    break;
                case Stop:
                case PowerOff:
                    colorId = R.color.colorEventLogRed;
                    break;
                case ProgramStart:
                    if (screenSaverName.equals(info))
                        colorId = R.color.colorEventLogRed;
                    else
                        colorId = R.color.colorEventLogDefault;
                    break;
                case ProgramStop:
                    if (screenSaverName.equals(info))
                        colorId = R.color.colorEventLogGreen;
                    else
                        colorId = R.color.colorEventLogDefault;
                    break;
                case Prize:
                case Warning:
                case Service:
                    colorId = R.color.colorEventLogBlue;
                    break;
                case Terminate:
                case ProgramTerminate:
                case URLStop:
                case ContentStop:
                    colorId = R.color.colorEventLogStop;
                    break;
                case Error:
                    break;
                default:
            }
            // Uses the outer fragment's resources, so the fragment must be attached when rows are
            // bound.
            Resources resources = EventLogListFragment.this.getResources();
            int color = resources.getColor(colorId);
            return color;
        }

        public void bind(ScheduleEntry entry) {
            // Checked on every bind rather than once, so recycled rows always follow the current
            // setting.
            boolean cloudEnabled = ConfigManager.getInstance().isCloudEnabled();
            if (cloudEnabled)
                bindDetailed(entry);
            else
                bindCompact(entry);
        }

        /**
         * Text fields all take the event colour. The icon comes from the first branch that
         * matches: fixed icons for completed program start and stop, an app bitmap for URL and
         * program events that have a detail, otherwise the large type icon.
         */
        public void bindDetailed(ScheduleEntry entry) {
            event = entry;

            int eventColor = getEventColor(event.getType(), event.getInfo());

            timeText.setText(timeFormat.format(event.getDate()));
            timeText.setTextColor(eventColor);
            dateText.setText(monthDayFormat.format(event.getDate()));
            dateText.setTextColor(eventColor);
            userText.setText(event.getUserName());
            userText.setTextColor(eventColor);

            // The variable named info holds the entry's detail, not getInfo(), and that detail is
            // the key used for the app lookup below.
            boolean completed = entry.isCompleted();
            String info = entry.getDetail();
            EventType eventType = entry.getType();

            if (completed && eventType == EventType.ProgramStart) {
                iconView.setImageResource(R.drawable.w14_36dp);
            } else if (completed && eventType == EventType.ProgramStop) {
                iconView.setImageResource(R.drawable.w2_36dp);
            } else if ((eventType == EventType.URL || eventType == EventType.ProgramStart || eventType == EventType.ProgramStop) && !Util.isEmpty(info)) {
                // The bitmap comes from the app info provider for the item it returns for this
                // detail string.
                AppItem appItem = ConfigManager.getInstance().getAppInfoProvider().getItem(info, true);
                iconView.setImageBitmap(ConfigManager.getInstance().getAppInfoProvider().getBitmap(appItem));
            } else {
                iconView.setImageResource(getEventIconLarge(eventType, event.getInfo(), event.getDetail()));
            }

            // Only unfinished program events get a status dot: green for start, red for stop.
            // Every branch sets the visibility, so a recycled row never keeps a dot from its
            // previous entry. INVISIBLE keeps the dot's space so the row layout does not shift.
            if (!completed) {
                if (eventType == EventType.ProgramStop) {
                    statusIconView.setImageResource(R.drawable.red);
                    statusIconView.setVisibility(View.VISIBLE);
                } else if (eventType == EventType.ProgramStart) {
                    statusIconView.setImageResource(R.drawable.green);
                    statusIconView.setVisibility(View.VISIBLE);
                } else {
                    statusIconView.setVisibility(View.INVISIBLE);
                }
            } else {
                statusIconView.setVisibility(View.INVISIBLE);
            }

            // Service and URL rows leave the event name blank; every other type shows the string
            // from getEventName.
            if (event.getType() == EventType.Service || event.getType() == EventType.URL)
                eventText.setText("");
            else
                eventText.setText(getString(getEventName(eventType)));
            eventText.setTextColor(eventColor);

            // When Util.isEmpty reports the info empty, the field is set to an empty string so a
            // recycled row does not keep old text.
            String infoStr = !Util.isEmpty(event.getInfo()) ? event.getInfo() : "";
            infoText.setText(infoStr);
            infoText.setTextColor(eventColor);

            // URL and program events show no extra text, and URLStop shows only the extra. Every
            // other type joins the detail and the extra with a space. For example, detail "A" and
            // extra "B" give "A B", an empty detail gives "B", and an empty extra gives "A " with
            // its trailing space.
            String extStr = "";
            if (eventType == EventType.URL || eventType == EventType.ProgramStart || eventType == EventType.ProgramStop) {
                // no extra text for these events
            } else if (eventType == EventType.URLStop) {
                if (!Util.isEmpty(event.getExtra()))
                    extStr += event.getExtra();
            } else if (eventType == EventType.ContentStop) {
                if (!Util.isEmpty(event.getDetail()))
                    extStr += event.getDetail() + " ";
                if (!Util.isEmpty(event.getExtra()))
                    extStr += event.getExtra();
            } else {
                if (!Util.isEmpty(event.getDetail()))
                    extStr += event.getDetail() + " ";
                if (!Util.isEmpty(event.getExtra()))
                    extStr += event.getExtra();
            }
            extText.setText(extStr);
            extText.setTextColor(eventColor);
        }

        /**
         * Shows the same text as bindDetailed, but the icon depends only on the type and comes
         * from getEventIconSmall. The status dot appears for every program start and stop whether
         * completed or not, and the extra text is always detail plus extra.
         */
        public void bindCompact(ScheduleEntry entry) {
            event = entry;

            int eventColor = getEventColor(event.getType(), event.getInfo());

            timeText.setText(timeFormat.format(event.getDate()));
            timeText.setTextColor(eventColor);
            dateText.setText(monthDayFormat.format(event.getDate()));
            dateText.setTextColor(eventColor);
            userText.setText(event.getUserName());
            userText.setTextColor(eventColor);

            EventType eventType = entry.getType();

            iconView.setImageResource(getEventIconSmall(eventType, event.getInfo(), event.getDetail()));

            if (eventType == EventType.ProgramStop) {
                statusIconView.setImageResource(R.drawable.red);
                statusIconView.setVisibility(View.VISIBLE);
            } else if (eventType == EventType.ProgramStart) {
                statusIconView.setImageResource(R.drawable.green);
                statusIconView.setVisibility(View.VISIBLE);
            } else {
                statusIconView.setVisibility(View.INVISIBLE);
            }

            if (event.getType() == EventType.Service || event.getType() == EventType.URL)
                eventText.setText("");
            else
                eventText.setText(getString(getEventName(eventType)));
            eventText.setTextColor(eventColor);

            String infoStr = !Util.isEmpty(event.getInfo()) ? event.getInfo() : "";
            infoText.setText(infoStr);
            infoText.setTextColor(eventColor);

            String extStr = "";
            if (!Util.isEmpty(event.getDetail()))
                extStr += event.getDetail() + " ";
            if (!Util.isEmpty(event.getExtra()))
                extStr += event.getExtra();
            extText.setText(extStr);
            extText.setTextColor(eventColor);
        }

        /**
         * Opens a popup menu only for unfinished program start and stop events; for anything else,
         * and before any bind, it returns without showing anything.
         */
        public void showContextMenu(View v) {
            if (event == null)
                return;
            if (event.isCompleted())
                return;

            EventType eventType = event.getType();

            if (eventType == EventType.ProgramStart || eventType == EventType.ProgramStop) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_event_log_list_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);

                // The menu is shown through MenuPopupHelper, built on the same menu object, so its
                // icons can be forced visible and its gravity and dismiss listener set;
                // popupMenu.show() is never called.
                MenuPopupHelper menuPopup = new MenuPopupHelper(context, (MenuBuilder) popupMenu.getMenu(), v);
                menuPopup.setForceShowIcon(true);
                menuPopup.setOnDismissListener(this);
                menuPopup.setGravity(Gravity.END);
                menuPopup.show();
            }
        }

        @Override
        public void onClick(View view) {
            EventType eventType = event.getType();
            if (eventType == EventType.URL || eventType == EventType.URLStop) {
                String url = event.getInfo();
                if (Util.isDomainLike(url)) {
                    if (!url.startsWith("http"))
                        url = "http://" + url;
                    try {
                        ViewUtils.openUrl(getActivity(), url);
                    } catch (Exception e) {
                        ConfigManager.getInstance().log("EventLogEntityHolder.onClick()" + e.getMessage());
                    }
                }
            }
        }

        /**
         * Returning true marks the long press as consumed, so no ordinary click follows it.
         */
        @Override
        public boolean onLongClick(View view) {
            showContextMenu(view);
            return true;
        }

        /**
         * Every menu item click is reported as handled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return true;
        }

        @Override
        public void onDismiss() {

        }
    }

    /**
     * Used by bindDetailed only when neither the completed-program branch nor the app-bitmap
     * branch applies. ProgramStart and ProgramStop keep the initial e11 icon, and types not listed
     * get w6.
     */
    public static int getEventIconLarge(EventType type, String info, String detail) {
        int iconId = R.drawable.e11_36dp;
        switch (type) {
            case PowerOff:
                iconId = R.drawable.w13_36dp;
                break;
            case Stop:
                iconId = R.drawable.w14_36dp;
                break;
            case PowerOn:
                iconId = R.drawable.w9_36dp;
                break;
            case Start:
                iconId = R.drawable.w2_36dp;
                break;
            case Prize:
                iconId = R.drawable.w1_36dp;
                break;
            case Warning:
                iconId = R.drawable.w7_36dp;
                break;
            case Service:
                iconId = R.drawable.w3_36dp;
                break;
            case ProgramStart:
            case ProgramStop:
                break;
            case Terminate:
            case ProgramTerminate:
            case URLStop:
            case ContentStop:
                iconId = R.drawable.tb_logo_32_32;
                break;
            case URL:
                iconId = R.drawable.chrome_24;
                break;
            case Error:
                iconId = R.drawable.w15_36dp;
                break;
            default:
                iconId = R.drawable.w6_36dp;
                break;
        }
        return iconId;
    }

    /**
     * Used by bindCompact for every row. ProgramStart and ProgramStop keep the initial program
     * icon, and types not listed in the switch return -1 instead of a drawable id.
     */
    public static int getEventIconSmall(EventType type, String info, String detail) {
        int iconId = R.drawable.program_32_32;
        switch (type) {
            case PowerOff:
                iconId = R.drawable.power_off_32_32;
                break;
            case Stop:
                iconId = R.drawable.logoff_32_32;
                break;
            case PowerOn:
                iconId = R.drawable.power_on_32_32;
                break;
            case Start:
                iconId = R.drawable.logon_32_32;
                break;
            case Prize:
                iconId = R.drawable.prize_32_32;
                break;
            case Warning:
                iconId = R.drawable.warning_32_32;
                break;
            case Service:
                iconId = R.drawable.service_32_32;
                break;
            case ProgramStart:
            case ProgramStop:
                break;
            case Terminate:
            case ProgramTerminate:
            case URLStop:
            case ContentStop:
                iconId = R.drawable.tb_logo_32_32;
                break;
            case URL:
                iconId = R.drawable.ie_32_32;
                break;
            case Error:
                iconId = R.drawable.w15_36dp;
                break;
            default:
                iconId = -1;
                break;
        }
        return iconId;
    }

    /**
     * Returns a string resource id rather than text, and both binders pass it to getString. Types
     * not listed map to the unknown-event string.
     */
    public static int getEventName(EventType type) {
        switch (type) {
            case PowerOff:
                return R.string.CS_EVENT_PowerOff;
            case Stop:
                return R.string.CS_EVENT_Logoff;
            case PowerOn:
                return R.string.CS_EVENT_PowerOn;
            case Start:
                return R.string.CS_EVENT_Logon;
            case Prize:
                return R.string.CS_EVENT_Prize;
            case Warning:
                return R.string.CS_EVENT_Warning;
            case Service:
                return R.string.CS_EVENT_Service;
            case ProgramStart:
                return R.string.CS_EVENT_ProgramStart;
            case ProgramStop:
                return R.string.CS_EVENT_ProgramStop;
            case Terminate:
                return R.string.CS_EVENT_Termination;
            case ProgramTerminate:
                return R.string.CS_EVENT_ProgramTermination;
            case URLStop:
                return R.string.CS_EVENT_InternetStop;
            case ContentStop:
                return R.string.CS_EVENT_ContentStop;
            case URL:
                return R.string.CS_EVENT_Internet;
            case Error:
                return R.string.CS_EVENT_Error;
            default:
                return R.string.CS_EVENT_Unknown;
        }
    }

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static EventLogListFragment newInstance() {
        Bundle args = new Bundle();
        EventLogListFragment fragment = new EventLogListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Static, so they are shared by every instance: the time uses the default locale's time style,
     * and the date is an abbreviated month name followed by a two-digit day.
     */
    static DateFormat timeFormat = DateFormat.getTimeInstance();
    static DateFormat monthDayFormat = new SimpleDateFormat("MMM dd");

    /**
     * Null until the first refreshAdapter; reload sets it back to null so that refreshAdapter
     * builds a fresh one.
     */
    private EventLogAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Null until onCreateView runs; updateEventLog treats a missing box as an unchecked filter.
     */
    private CheckBox filterCheckBox;

    /**
     * The checked value is not passed on; reload reads the filter state from the box itself.
     */
    private void onFilterChanged(boolean checked) {
        reload();
    }

    /**
     * Joins the loader's raw lines, each followed by a newline, and puts the result on the
     * clipboard. If that throws and the text is over 131072 characters, it retries with only the
     * last 131072 characters. For example, 200000 characters are cut to those from index 68928
     * onwards. A failure on shorter text, or on the retry, shows the clipboard error toast instead
     * of Done.
     */
    private void copyAllToClipboard() {
        StringBuilder sb = new StringBuilder();
        List<String> lines = ConfigManager.getInstance().getScheduleLoader().getRawLines();
        for (String line : lines) {
            sb.append(line);
            sb.append("\n");
        }
        copiedText = sb.toString();

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        String msg = getString(R.string.Done);
        try {
            clipboard.setPrimaryClip(ClipData.newPlainText("simple text", copiedText));
        } catch (Exception e) {
            // retry with the tail of the text if it is too long for the clipboard
            boolean copied = false;
            int len = copiedText.length();
            if (len > 1024 * 128) {
                try {
                    copiedText = copiedText.substring(len - 1024 * 128);
                    clipboard.setPrimaryClip(ClipData.newPlainText("simple text", copiedText));
                    copied = true;
                } catch (Exception e2) {
                }
            }
            if (!copied)
                msg = getString(R.string.CLIPBOARD_ERROR);
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static and shared across instances; it holds the last text copied, which may be the trimmed
     * tail.
     */
    static String copiedText = "";

    /**
     * Loads events from the earliest date onwards, unfiltered before the filter box exists (the
     * first load runs in onCreate). sendCommand(true) and sendCommand(false)
     * bracket the load, and the finally block makes sure the false call runs even when loading
     * throws. Errors are only logged.
     */
    private void updateEventLog() {
        // Starting from the minimum date asks the loader for the whole history.
        Date dateFrom = Util.MIN_DATE;

        try {
            sendCommand(true);
            // Passes the cloud flag, the screen saver name and the filter state to the loader;
            // refreshAdapter reads the result back through getEntries on the same loader.
            ConfigManager.getInstance().getScheduleLoader().loadEntries(dateFrom, ConfigManager.getInstance().isCloudEnabled(), getString(R.string.CS_SCREEN_SAVER), filterCheckBox != null && filterCheckBox.isChecked());
        } catch (Exception e) {
            ConfigManager.getInstance().log("EventLogListFragment.updateDate() " + e.getMessage());
        } finally {
            sendCommand(false);
        }
    }

    /**
     * Builds and attaches the adapter on first use, and after that only swaps in the loader's
     * current list. notifyDataSetChanged rebinds every row either way. It needs recyclerView, so
     * it is called only from onResume and reload, both after the view exists.
     */
    private void refreshAdapter() {
        List<ScheduleEntry> items = ConfigManager.getInstance().getScheduleLoader().getEntries();
        if (adapter == null) {
            adapter = new EventLogAdapter(items);
            recyclerView.setAdapter(adapter);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The fragment saves no state of its own (onSaveInstanceState keeps only the framework's), so
     * there is nothing to restore.
     */
    private void loadState() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadState();
        // The instance survives configuration changes, so onCreate and its first load run once
        // while the view is rebuilt; the adapter and loaded entries are kept.
        setRetainInstance(true);
        // Runs before the view exists, so this first load is always unfiltered.
        updateEventLog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_log_list, container, false);

        recyclerView = v.findViewById(R.id.fragment_event_log_list_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest entries, at the end of the list, in view first.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // A retained instance keeps its adapter when its view is created again.
        recyclerView.setAdapter(adapter);

        Button button = v.findViewById(R.id.fragment_event_log_imageButtonRefresh);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the host activity to start a sync and does not reload the list itself.
                // The cast assumes the fragment is hosted by MainActivity.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.startSync();
            }
        });

        button = v.findViewById(R.id.fragment_event_log_imageButtonCopyAll);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAllToClipboard();
            }
        });

        // Assigned here, so loads after this point use the box's state.
        filterCheckBox = v.findViewById(R.id.fragment_event_log_checkBoxFilter);

        CompoundButton.OnCheckedChangeListener checkedChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        onFilterChanged(isChecked);
                    }
                };
        filterCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies whatever the loader now holds into the list each time the fragment becomes
        // visible.
        refreshAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Detaches the old adapter and reloads entries synchronously with the current filter state,
     * then refreshAdapter attaches a new adapter. recyclerView must exist, which holds because
     * reload is reached only through the filter box listener set in onCreateView.
     */
    public void reload() {
        adapter = null;
        recyclerView.setAdapter(null);

        updateEventLog();
        refreshAdapter();
    }
}
