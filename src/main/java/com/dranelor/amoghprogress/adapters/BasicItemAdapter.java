package com.dranelor.amoghprogress.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.models.BasicItem;

import java.util.List;

/**
 * RecyclerView adapter that shows a title and a subtitle for each BasicItem.
 */
public class BasicItemAdapter extends RecyclerView.Adapter<BasicItemAdapter.BasicItemViewHolder> {

        private List<BasicItem> items;

        public static class BasicItemViewHolder extends RecyclerView.ViewHolder {
            public TextView txtTitle;
            public TextView txtSubtitle;

            public BasicItemViewHolder(View itemView) {
                super(itemView);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                txtSubtitle = (TextView) itemView.findViewById(R.id.txtSubtitle);
            }
        }

        /**
         * Keeps the caller's list rather than a copy. Changes to it appear only after a notify
         * call on this adapter.
         */
        public BasicItemAdapter(List<BasicItem> items) {
            this.items = items;
        }

        @Override
        public BasicItemAdapter.BasicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only for layout params.
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.basic_item, parent, false);

            BasicItemViewHolder vh = new BasicItemViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(BasicItemAdapter.BasicItemViewHolder holder, int position) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            BasicItem item = items.get(position);
            holder.txtTitle.setText(item.getTitle());
            holder.txtSubtitle.setText(item.getSubtitle());
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }
}
