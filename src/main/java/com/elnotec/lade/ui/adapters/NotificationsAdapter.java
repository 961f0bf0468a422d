/*
 * Lists notifications and picks an unread or read row layout for each item from its Read flag:
 * getItemViewType decides and onCreateViewHolder inflates the matching layout. Each bind sets the
 * fonts, title, message and formatted date, and starts a bell animation on unread rows. Taps on
 * unread rows go to the NotificationsInterface listener given at construction, along with the
 * row's position. The caller owns the list and the Read flags and must call setData after changing
 * them, so that the view types are worked out again and rows move to the read layout.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.NotificationModel;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.utils.DateTimeUtils;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * Shared with the caller; getItemViewType and onBindViewHolder index into it directly.
     */
    ArrayList<NotificationModel> mDataSet;
    Context mCTX;
    NotificationsInterface mListener;
    private int Language = 0;
    /**
     * One converter per adapter, reused by every bind to format the date.
     */
    DateTimeUtils mDateTimeUtils;


    public NotificationsAdapter(Context context, int language, NotificationsInterface listener) {
        mCTX = context;
        Language = language;
        mListener = listener;
        mDateTimeUtils = new DateTimeUtils();

    }

    /**
     * Replacing the list makes every row's view type be worked out again, so a notification the
     * caller has marked read is redrawn with the read layout.
     */
    public void setData(ArrayList<NotificationModel> mDataSet) {
        this.mDataSet = mDataSet;

        notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {


        loadFonts(viewHolder);


        // The animation is loaded on each bind and started only when the notification is unread.
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(mCTX, R.anim.bell_animation);

        // Indexes by getAdapterPosition rather than the position argument; during an ordinary bind
        // the two match.
        if (!mDataSet.get(viewHolder.getAdapterPosition()).Read) {
            viewHolder.bellImageView.startAnimation(myFadeInAnimation);
        }




        // The position is read when the click happens, so after inserts or removals it names the
        // item now in this row. Clicking a read item does nothing, nor does a click while the row
        // has no position (the list was refreshed and not yet laid out again), and this adapter
        // never changes Read itself.
        viewHolder.holderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION && !mDataSet.get(viewHolder.getAdapterPosition()).Read)

                    mListener.onNotificationClick(viewHolder.getAdapterPosition());
            }
        });

        // Title and message are set on every bind, so a recycled holder never shows text from
        // another notification.
        viewHolder.notificationBody.setText(mDataSet.get(viewHolder.getAdapterPosition()).Message);
        viewHolder.notificationTitle.setText(mDataSet.get(viewHolder.getAdapterPosition()).Title);
        // If converting the date throws, the exception is dropped and the date is left empty, not
        // kept from the notification this row showed before.
        try {
            viewHolder.notifcationDateTextView.setText(mDateTimeUtils.converNewsData(mDataSet.get(viewHolder.getAdapterPosition()).Date));

        } catch (Exception ex) {
            viewHolder.notifcationDateTextView.setText("");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        // Any view type other than Constants.UNREAD_NOTIFICATION, including READ_NOTIFICATION,
        // gets the read layout.
        switch (viewType) {
            case Constants.UNREAD_NOTIFICATION:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.unread_notifications_recylervie_item, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.read_notifications_recylervie_item, parent, false);


        }

        return new ViewHolder(itemView, viewType);
    }

    @Override
    public int getItemCount() {
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }

    /**
     * Title and date use the bold typeface and the body uses the light one.
     */
    private void loadFonts(ViewHolder viewHolder) {

        viewHolder.notificationTitle.setTypeface(Utils.getInstance().geSSBold(mCTX));
        viewHolder.notifcationDateTextView.setTypeface(Utils.getInstance().geSSBold(mCTX));
        viewHolder.notificationBody.setTypeface(Utils.getInstance().geSSLight(mCTX));

    }


    /**
     * Reads mDataSet without a null check; it is only called while getItemCount is positive, which
     * requires a non-null list.
     */
    @Override
    public int getItemViewType(int position) {
        if (!mDataSet.get(position).Read) {
            return Constants.UNREAD_NOTIFICATION;
        } else {
            return Constants.READ_NOTIFICATION;
        }
    }

    /**
     * Implemented by the screen that owns the list; pos is an index into the list passed to
     * setData, and it refers to an unread row.
     */
    public interface NotificationsInterface {
        void onNotificationClick(int pos);
    }

    /**
     * Looks up the five views once per inflated row, so both the read and unread layouts need all
     * of these ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        public TextView notificationTitle;
        public TextView notifcationDateTextView;
        public TextView notificationBody;
        public ImageView bellImageView;
        public LinearLayout holderLayout;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            notificationTitle = (TextView) itemView.findViewById(R.id.notificationTitle);
            notifcationDateTextView = (TextView) itemView.findViewById(R.id.notifcationDateTextView);
            notificationBody = (TextView) itemView.findViewById(R.id.notificationBody);
            bellImageView = (ImageView) itemView.findViewById(R.id.bellImageView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holderLayout);


        }
    }
}
