/*
 * Shows guides as RecyclerView rows that take one of three layouts by GuideType: photo, video, or
 * document for every other type. Each bind fills the title, a line of location plus formatted
 * date, the description for non-PDF guides, and for photos and videos a thumbnail from GuideLink.
 * Photos load through the shared Volley ImageLoader and videos through Glide. getItemViewType and
 * onCreateViewHolder have to agree on the constants so each holder gets the layout its type needs.
 * Taps on the row or on the description go to GuideAdapterInterface with the type and position.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.GuideType;
import com.elnotec.lade.data.utils.data.models.GuideModels;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.net.StandardNetworkVolleySingleton;
import com.elnotec.lade.utils.DateTimeUtils;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.ViewHolder> implements View.OnClickListener {
    Context mCTX;

    private int Language = 0;
    /**
     * Receives taps. It is called without a null check, so it has to be set.
     */
    GuideAdapterInterface mListener;

    ArrayList<GuideModels> mDataSet;

    /**
     * One formatter, created in the constructor and reused for every row's date.
     */
    DateTimeUtils mDateTimeUtils;

    public GuideAdapter(Context ctx,int language, GuideAdapterInterface listener) {
        this.mCTX = ctx;
        this.Language = language;
        this.mListener = listener;
        mDateTimeUtils = new DateTimeUtils();
    }

    /**
     * Stores the list by reference. The view types are recomputed from it on redraw.
     */
    public void setData(ArrayList<GuideModels> guidesArrayList) {
        this.mDataSet = guidesArrayList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull GuideAdapter.ViewHolder holder, int position) {
        holder.guideTitle.setText(mDataSet.get(holder.getAdapterPosition()).GuideTitle);
        // Joins location and date with one space. For example, GuideLocation "Hall A" gives "Hall
        // A " followed by the converted GuideDate.
        holder.guideDate.setText(mDataSet.get(holder.getAdapterPosition()).GuideLocation + " " + mDateTimeUtils.converNewsData(mDataSet.get(holder.getAdapterPosition()).GuideDate));
        // PDF guides do not have their description set.
        if(mDataSet.get(holder.getAdapterPosition()).GuideType != GuideType.PDF) {
            holder.guideDescription.setText(mDataSet.get(holder.getAdapterPosition()).GuideDesc);
        }

        if(mDataSet.get(holder.getAdapterPosition()).GuideType == GuideType.Photo) {
            try {
                // A recycled row drops the request of the guide it showed before, and shows the
                // placeholder instead of that guide's thumbnail.
                if (holder.imageContainer != null) {
                    holder.imageContainer.cancelRequest();
                }
                holder.thumbnailImageView.setImageResource(R.drawable.photo_place_holder_gray);
                // The listener can fire right away with a null bitmap before the download
                // completes. The null check skips that call, and the image keeps the placeholder
                // until a real bitmap arrives. Load errors are left silent.
                holder.imageContainer = StandardNetworkVolleySingleton.getInstance(mCTX).getImageLoader().get(mDataSet.get(holder.getAdapterPosition()).GuideLink, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            holder.thumbnailImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } catch (Exception ex) {
                // A failure while starting the request is logged and does not stop the rest of the
                // bind.
                Log.e("NewsError", "Error at...", ex);
            }
        }else if(mDataSet.get(holder.getAdapterPosition()).GuideType == GuideType.Video) {
            // Glide's into() replaces any earlier load into the same ImageView, so video rows need
            // no stored container.
            try {
                Glide.with(mCTX)
                        .load(mDataSet.get(holder.getAdapterPosition()).GuideLink)
                        .into(holder.thumbnailImageView);


            } catch (Exception ex) {
                Log.e("NewsError", "Error at...", ex);
            }
        }

        // Tapping the row container and tapping the description report the same thing: the guide
        // type and the current adapter position. A tap while the row has no position is ignored.
        holder.guideHolderLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mListener.OnItemClick(mDataSet.get(holder.getAdapterPosition()).GuideType,holder.getAdapterPosition());
            }
        });

        holder.guideDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mListener.OnItemClick(mDataSet.get(holder.getAdapterPosition()).GuideType,holder.getAdapterPosition());
            }
        });

        // Sets fonts on every bind: a bold title, and a light date and description.
        loadFonts(holder);
    }

    private void loadFonts(GuideAdapter.ViewHolder holder) {
        holder.guideTitle.setTypeface(Utils.getInstance().geSSBold(mCTX));
        holder.guideDate.setTypeface(Utils.getInstance().geSSLight(mCTX));
        holder.guideDescription.setTypeface(Utils.getInstance().geSSLight(mCTX));
    }

    /**
     * Maps the view type from getItemViewType to a layout. GUIDE_PDF_TYPE has no case of its own
     * and falls to the document layout, as would any other value.
     */
    @NonNull
    @Override
    public GuideAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case Constants.GUIDE_IMAGE_TYPE:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_item_photo, parent, false), viewType);
            case Constants.GUIDE_VIDEO_TYPE:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_item_video, parent, false), viewType);
            default:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_item_document, parent, false), viewType);
        }
    }

    /**
     * Picks the view type from the guide's type. Photo and Video get their own constants, and
     * every other type, PDF included, gets GUIDE_PDF_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        // 71 = photo, 72 = video, 73 = document
        if(mDataSet.get(position).GuideType == GuideType.Photo) {
            return Constants.GUIDE_IMAGE_TYPE;
        }else if(mDataSet.get(position).GuideType == GuideType.Video) {
            return Constants.GUIDE_VIDEO_TYPE;
        } else {
            return Constants.GUIDE_PDF_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        //Check if we have data, if we do we return values, otherwise 0
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        }
        return 0;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Runs the same lookups for all three layouts. A view missing from a given layout comes back
     * null from findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout guideHolderLinearLayout;
        public TextView guideTitle;
        public TextView guideDate;
        public TextView guideDescription;
        public ImageView thumbnailImageView;
        /**
         * The Volley request this holder started last, kept so the next photo bind can cancel it.
         * It is null until the first photo bind.
         */
        ImageLoader.ImageContainer imageContainer;

        public ViewHolder(View v, int viewType) {
            super(v);
            guideHolderLinearLayout = (LinearLayout) v.findViewById(R.id.guideHolderLinearLayout);
            guideTitle = (TextView) v.findViewById(R.id.guideTitle);
            guideDate = (TextView) v.findViewById(R.id.guideDate);
            guideDescription = (TextView) v.findViewById(R.id.guideDescription);
            thumbnailImageView = (ImageView) v.findViewById(R.id.thumbnailImageView);
        }
    }

    /**
     * Implemented by the host to handle a tapped guide. It receives the guide's type and its
     * current adapter position.
     */
    public interface GuideAdapterInterface {
        void OnItemClick(GuideType guideType, int position);
    }
}
