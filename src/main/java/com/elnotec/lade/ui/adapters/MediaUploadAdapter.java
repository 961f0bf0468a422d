/*
 * Shows the media files queued for upload as rows with a thumbnail, name, size in megabytes, an
 * upload progress bar and a cancel button. The caller fills the list with setData and later calls
 * initializeUpload, which sets startUpload and rebinds every row so each one animates its bar from
 * its stored ProgressValue to 100. Progress lives in the ViolationMediaPointers items themselves:
 * onViewDetachedFromWindow writes the bar's current value back and the animation end writes 100,
 * so a row bound again resumes instead of restarting. Cancelling a row reports its position
 * through mediaUploadInterface and then removes it from the shared list.
 */
package com.elnotec.lade.ui.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.ViolationMediaPointers;
import com.elnotec.lade.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MediaUploadAdapter extends RecyclerView.Adapter<MediaUploadAdapter.ViewHolder> implements View.OnClickListener {

    private int Language = 0;

    Context mCTX;
    /**
     * Set by setData and held by reference, so removals on cancel and progress written back also
     * show in the caller's list.
     */
    ArrayList<ViolationMediaPointers> mDataSet;

    /**
     * Stays false until initializeUpload; while false, binding never touches the progress bar.
     */
    Boolean startUpload = false;

    mediaUploadInterface mListener;

    public MediaUploadAdapter(Context mCTX, int language , mediaUploadInterface listener) {
        this.mCTX = mCTX;
        this.Language = language;
        this.mListener = listener;
    }

    public void setData(ArrayList<ViolationMediaPointers> data){
        mDataSet = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // Every lookup uses getAdapterPosition rather than i, and Glide loads the thumbnail from
        // the local file at MediaPath.
        Glide.with(mCTX).load(new File(mDataSet.get(viewHolder.getAdapterPosition()).MediaPath)).into(viewHolder.mediaThumbnail);
        viewHolder.mediaNameTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).mediaName);
        // Keeps the first four characters of mediaSize, so it must hold at least four: "12.3456"
        // shows as "12.3" followed by the megabyte label.
        viewHolder.mediaSizeTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).mediaSize.substring(0 , 4) + " " + mCTX.getResources().getString(R.string.mega_byte));
        loadFonts(viewHolder);

        // Marked not recyclable so RecyclerView keeps this holder out of the shared pool while its
        // animator and click listener still refer to it.
        viewHolder.setIsRecyclable(false);
        if(startUpload){
            // animate from the saved progress towards 100
            ObjectAnimator animation = ObjectAnimator.ofInt (viewHolder.uploadProgressBar, "progress",
                    mDataSet.get(viewHolder.getAdapterPosition()).ProgressValue.intValue() , 100);
            // Example: ProgressValue 40 and AnimationDuration 3000 move the bar from 40 to 100
            // over three seconds, fast at first and slowing near the end.
            animation.setDuration (mDataSet.get(viewHolder.getAdapterPosition()).AnimationDuration); //in milliseconds
            animation.setInterpolator (new DecelerateInterpolator());
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // NO_POSITION is -1, so this runs only while the holder still maps to an item;
                    // it pins the bar at 100 and stores 100, so a later bind animates from 100 to
                    // 100 and the bar stays full.
                    if(viewHolder.getAdapterPosition() > RecyclerView.NO_POSITION){
                        viewHolder.uploadProgressBar.setProgress(100);
                        mDataSet.get(viewHolder.getAdapterPosition()).ProgressValue = 100;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animation.start();
        }

        viewHolder.cancelItemUploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // A negative position means the holder no longer maps to an item, so nothing is
                // reported or removed.
                if (position < 0) {
                    return;
                }
                // The listener is told first, while the index still holds the cancelled item. The
                // item then leaves mDataSet before notifyItemRemoved so the count RecyclerView
                // reads matches the list.
                mListener.onCancelClick(position);
                mDataSet.remove(position);
                // Hides the row's content at once, before the removal animation runs.
                viewHolder.holderLayout.setVisibility(View.GONE);
                notifyItemRemoved(position);
            }
        });

        viewHolder.setIsRecyclable(false);

    }

    @Override
    public MediaUploadAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_upload_recyclerview_item, viewGroup, false);
        return new MediaUploadAdapter.ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list, before setData, counts as empty.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mediaNameTextView;
        public TextView mediaSizeTextView;
        public ProgressBar uploadProgressBar;
        LinearLayout holderLayout;
        public ImageView mediaThumbnail;
        public ImageView cancelItemUploadImageView;

        public ViewHolder(View v, int viewType) {
            super(v);

            mediaNameTextView = (TextView) v.findViewById(R.id.mediaNameTextView);
            mediaSizeTextView = (TextView) v.findViewById(R.id.mediaSizeTextView);
            uploadProgressBar = (ProgressBar) v.findViewById(R.id.uploadProgressBar);
            mediaThumbnail = (ImageView) v.findViewById(R.id.mediaThumbnail);
            cancelItemUploadImageView = (ImageView) v.findViewById(R.id.cancelItemUploadImageView);
            holderLayout = (LinearLayout) v.findViewById(R.id.holderLayout);

        }
    }

    private void loadFonts(MediaUploadAdapter.ViewHolder holder) {
        holder.mediaNameTextView.setTypeface(Utils.getInstance().openSansRegular(mCTX));
        holder.mediaSizeTextView.setTypeface(Utils.getInstance().openSansRegular(mCTX));

    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Saves the bar's value into the item only while the holder still maps to a position, so
        // the next bind's animation begins where this one stopped.
        if(holder.getAdapterPosition() > RecyclerView.NO_POSITION){
            mDataSet.get(holder.getAdapterPosition()).ProgressValue = holder.uploadProgressBar.getProgress();
        }
    }

    /**
     * Call after setData: every row is rebound and starts a fresh animator from its stored value.
     */
    public void initializeUpload() {
        startUpload = true;
        notifyDataSetChanged();
    }

    /**
     * Called with the cancelled item's position just before the item is removed from the list.
     */
    public interface mediaUploadInterface{
        void onCancelClick(int position);

    }
}
