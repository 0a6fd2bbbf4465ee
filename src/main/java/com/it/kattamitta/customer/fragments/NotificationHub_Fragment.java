/*
 * Shows locally stored notifications as a list, newest first, with a relative age for each entry.
 * onCreateView checks login, locale and network, shows a dialog for any message passed in the
 * hosting activity's intent, sets up the list and pull-to-refresh, and starts
 * GetNotificationsAsyncTask. That task reads the repository off the UI thread, drops entries whose
 * message and title repeat an earlier one (ignoring case), and passes the result to onPostExecute.
 * onPostExecute reverses it into newList and attaches a fresh adapter. The adapter binds rows from
 * newList and opens a detail dialog on tap, while the back key swaps in Home_Fragment.
 */
package com.it.kattamitta.customer.fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.beans.NotificationsBean;
import com.it.kattamitta.customer.common.database.NotificationsRepo;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class NotificationHub_Fragment extends Fragment {

    private static final String TAG = "NotificationHub";
    private SharedPreferences sessionSettings;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationHubAdapterClass adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private NotificationsRepo notificationsRepo;
    /**
     * Raw repository result, assigned from the background thread in doInBackground; newList below
     * is the deduplicated, reversed copy that the adapter reads.
     */
    private ArrayList<NotificationsBean> notificationsList;
    private ArrayList<NotificationsBean> newList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Login and locale are checked against the hosting activity before any view is built.
        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());
        // if no network, redirect user to the no internet activity!
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            // Starting the no-internet screen does not return early: the view is still inflated
            // and the load task still runs below.
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "NotificationHub_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }
        View rootView = inflater.inflate(R.layout.fragment_notificationhub, container, false);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the status-bar notification with id 0, if one is showing.
        notificationManager.cancel(0);
        Bundle bundle = getActivity().getIntent().getExtras();
        // A message extra in the activity's intent is shown once in a dialog. Removing it keeps a
        // later recreation of this view from showing it again, while the title extra is left in
        // place.
        if (bundle != null && getActivity().getIntent().getExtras().getString("message") != null) {
            String msg = getActivity().getIntent().getExtras().getString("message");
            String title = getActivity().getIntent().getExtras().getString("title");
            getActivity().getIntent().removeExtra("message");
            showNotificationDialogPositiveButton(getActivity(), title, msg, getString(R.string.dialog_btn_ok));
        }

        sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
        notificationsRepo = new NotificationsRepo(getActivity());
        // The load starts before mRecyclerView is assigned. This works because onPostExecute runs
        // on the UI thread only after onCreateView has returned, so the view fields are set by
        // then.
        new GetNotificationsAsyncTask().execute();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.notificationListView);
        // Item changes never resize the RecyclerView itself, which lets it skip a full relayout
        // when the contents change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh ");
                // Each pull starts a new task instance, and every branch of onPostExecute turns
                // the spinner off again.
                mSwipeRefreshLayout.setRefreshing(true);
                new GetNotificationsAsyncTask().execute();
            }
        });
        // To override the default onBackPressed method of appCompatActivity, we will figure out a tricky way to
        // mimic the same using onKeyListener of newly replaced fragment using fragment transaction.
        rootView.setFocusableInTouchMode(true);
        // The root view must hold focus for its key listener to receive the back key.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release makes one back press cause one replacement. Returning
                // true consumes the key, so the activity's own back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment frag = new Home_Fragment(); // set desired child fragment to replace the action fragment
                    FragmentManager fragmentManager = getFragmentManager();
                    /* Set the below tag Id to the main_content of the activity.
                    <FrameLayout
                         android:id="@+id/main_content"
                         />
                     */
                    fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commitAllowingStateLoss();
                    // After the replacement, the back stack is popped down to and including the
                    // entry named frag, if such an entry exists.
                    getActivity().getSupportFragmentManager().popBackStack("frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
                return false;
            }
        });
        getActivity().setTitle(getString(R.string.notifications_title));
        return rootView;
    }

    /**
     * Builds the same dialog layout that list taps use, here for a message that arrived through
     * the intent. A null buttonText keeps the button label from the layout.
     */
    private static void showNotificationDialogPositiveButton(final Context ctx, String title, String message, String buttonText) {
        final Dialog dialog = new Dialog(ctx, R.style.KM_Dialog_Theme);
        dialog.setContentView(R.layout.layout_notification_dialog);

        // Any key event, including back, dismisses the dialog. Returning false lets the event go
        // on to default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        });
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title);
        TextView msg = (TextView) dialog.findViewById(R.id.dialogMessage);
        // Scrolling movement lets a long message scroll inside the fixed dialog area.
        msg.setMovementMethod(new ScrollingMovementMethod());
        msg.setText(message);

        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
        if (buttonText != null) {
            okButton.setText(buttonText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the saved language differs from the current configuration's language, ignoring
        // case, NDUtils.saveLocale is applied again; a match leaves the configuration alone.
        String lang = getActivity().getSharedPreferences("Locale Preference", Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String currentLangSetting = config.locale.getLanguage();
        if (!lang.equalsIgnoreCase(currentLangSetting)) {
            NDUtils.saveLocale(lang, getActivity());
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is set again on every resume, not only when the view is created.
        actionBar.setTitle(getString(R.string.notifications_title));
    }

    /**
     * Loads, deduplicates and shows the notifications. A new instance is created for every load,
     * because an AsyncTask can be executed only once.
     */
    public class GetNotificationsAsyncTask extends AsyncTask<Void, Void, ArrayList<NotificationsBean>> {

        private final WeakReference activityWeakRef;

        public GetNotificationsAsyncTask() {
            this.activityWeakRef = new WeakReference<Context>(getActivity());
        }

        @Override
        protected ArrayList<NotificationsBean> doInBackground(Void... params) {
            // Runs on a background thread. The adapter reads newList on the UI thread, so the
            // loaded list is only returned here and onPostExecute puts it in newList.
            notificationsList = notificationsRepo.getNotifications();
            // TreeSet decides duplicates with this comparator, not equals. Example: stored [A
            // (message Hi, title Sale), B (hi, SALE), C (Hi, News)] gives loaded [A, C], because B
            // compares equal to A; onPostExecute then shows [C, A].
            Set<NotificationsBean> set = new TreeSet<NotificationsBean>(new Comparator<NotificationsBean>() {
                @Override
                public int compare(NotificationsBean listItm1, NotificationsBean listItm2) {
                    // Two entries compare equal only when both message and title match, ignoring
                    // case; otherwise they are ordered by message, then by title.
                    int byMessage = listItm1.getNotificationMessage().compareToIgnoreCase(listItm2.getNotificationMessage());
                    return byMessage != 0 ? byMessage : listItm1.getNotificationTitle().compareToIgnoreCase(listItm2.getNotificationTitle());
                }
            });
            // The set only finds the duplicates: the list keeps the first of each, in stored order.
            ArrayList<NotificationsBean> loaded = new ArrayList<>();
            for (NotificationsBean notification : notificationsList) {
                if (set.add(notification)) loaded.add(notification);
            }
            System.out.println("\n***** After removing duplicates *******\n");
            return loaded;
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationsBean> notificationList) {
            // A task that finishes after the fragment has left its activity stops here, before
            // getActivity or getString are used.
            if (!isAdded()) return;
            // Newest first: the stored order is reversed before the list is shown.
            if (null != notificationList) {
                Collections.reverse(notificationList);
            }
            Log.e("notifications", notificationList.toString());
            // newList is replaced on every outcome, so the adapter's count follows the latest
            // load.
            newList = notificationList;
            if (notificationList != null) {
                if (notificationList.size() != 0) {
                    // A new adapter is attached for each non-empty load, so the list is rebuilt
                    // from the new newList.
                    adapter = new NotificationHubAdapterClass();
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // An empty result only shows a toast and stops the spinner; no adapter is
                    // attached.
                    Toast.makeText(getActivity(), R.string.no_notifications, Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reads newList from the enclosing fragment on each bind rather than holding its own copy, so
     * reassigning newList changes what later binds show.
     */
    private class NotificationHubAdapterClass extends RecyclerView.Adapter<NotificationHubAdapterClass.ViewHolder> {

        public NotificationHubAdapterClass() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notificationhub_items, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // position indexes newList directly, so it has to be the same list that getItemCount
            // counted.
            viewHolder.txtNotificationTitle.setText(newList.get(position).getNotificationTitle());
            viewHolder.txtNotificationMessage.setText(newList.get(position).getNotificationMessage());

            Date now = null, notificationDate = null;
            try {
                // Stored times must be day/month/two-digit year with 24-hour time. Any other form
                // throws ParseException, which is logged and leaves notificationDate null.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ENGLISH);
                notificationDate = format.parse(newList.get(position).getNotificationTime());
                now = new Date();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Calculate time difference in milli seconds; a time that did not parse shows no age
            long diff = notificationDate != null ? now.getTime() - notificationDate.getTime() : 0;

            // Each unit is cut from the full difference. For example, diff 7,500,000 ms gives 0
            // days, 7,500,000/3,600,000 = 2 hours and 125 % 60 = 5 minutes, so the hours branch
            // shows 2 with the plural suffix. A diff of 90,000,000 ms gives 1 day and the singular
            // day suffix.
            long diffSeconds = diff / 1000;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            String time;
            // Only the largest non-zero unit is shown, and a count of exactly 1 picks the singular
            // string.
            if (notificationDate == null) {
                viewHolder.txtNotificationTime.setText("");
            } else if (diffDays > 0) {
                if (diffDays == 1) {
                    time = diffDays + getString(R.string.time_day_ago);
                    viewHolder.txtNotificationTime.setText(time);
                } else {
                    time = diffDays + getString(R.string.time_days_ago);
                    viewHolder.txtNotificationTime.setText(time);
                }
            } else if (diffHours > 0) {
                if (diffHours == 1) {
                    time = diffHours + getString(R.string.time_hr_ago);
                    viewHolder.txtNotificationTime.setText(time);
                } else {
                    time = diffHours + getString(R.string.time_hrs_ago);
                    viewHolder.txtNotificationTime.setText(time);
                }
            } else if (diffMinutes > 0) {
                if (diffMinutes == 1) {
                    time = diffMinutes + getString(R.string.time_min_ago);
                    viewHolder.txtNotificationTime.setText(time);
                } else {
                    time = diffMinutes + getString(R.string.time_mins_ago);
                    viewHolder.txtNotificationTime.setText(time);
                }
            } else {
                // This second, or a little ahead of the device clock, shows as 0 seconds ago.
                time = Math.max(0, diffSeconds) + getString(R.string.time_secs_ago);
                viewHolder.txtNotificationTime.setText(time);
            }
            // The listener captures the bound position, so it is set again on every bind when a
            // row view is reused.
            viewHolder.container.setOnClickListener(onClickListener(position));
        }

        /**
         * Builds the detail dialog for the entry at position in newList, read at tap time. The OK
         * label always comes from dialog_btn_ok.
         */
        private View.OnClickListener onClickListener(final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.KM_Dialog_Theme);
                    dialog.setContentView(R.layout.layout_notification_dialog);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                    dialogTitle.setText(newList.get(position).getNotificationTitle());
                    TextView msg = (TextView) dialog.findViewById(R.id.dialogMessage);
                    msg.setMovementMethod(new ScrollingMovementMethod());
                    msg.setText(newList.get(position).getNotificationMessage());

                    Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
                    okButton.setText(R.string.dialog_btn_ok);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            };
        }

        @Override
        public int getItemCount() {
            // Zero before the first load has finished.
            return null != newList ? newList.size() : 0;
        }

        /**
         * Looks up the row's views once per inflated row, so binding avoids repeated findViewById
         * calls.
         */
        protected class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView txtNotificationTitle;
            private final TextView txtNotificationMessage;
            private final TextView txtNotificationTime;
            private final View container;

            public ViewHolder(View view) {
                super(view);
                this.txtNotificationTitle = (TextView) view.findViewById(R.id.tvNotificationTitle);
                this.txtNotificationMessage = (TextView) view.findViewById(R.id.tvNotificationMessage);
                this.txtNotificationTime = (TextView) view.findViewById(R.id.tvNotificationTime);
                // The whole row area serves as the tap target for the detail dialog.
                this.container = view.findViewById(R.id.notification_item);
            }
        }
    }
}
