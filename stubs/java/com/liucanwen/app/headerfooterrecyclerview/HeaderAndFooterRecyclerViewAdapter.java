/*
 * Stand-in for the header/footer RecyclerView library (not served from a registry), written from
 * DownloadPadsActivityFragment's calls: an adapter wrapper that adds footer rows spanning the grid.
 */
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the wrapped adapter's rows, then the footer views.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter inner;
    private final List<View> footers = new ArrayList<>();

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public boolean isFooter(int position) {
        return position >= inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? FOOTER_TYPE + position - inner.getItemCount() : inner.getItemViewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
            // Each holder gets its own frame: a footer view can belong to one holder at a time,
            // and an earlier holder may still be attached when the list asks for another.
            FrameLayout frame = new FrameLayout(parent.getContext());
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            frame.setLayoutParams(params);
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        // Moves the footer view into the frame of the holder that shows it now.
        View footer = footers.get(position - inner.getItemCount());
        if (footer.getParent() != holder.itemView) {
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            ((ViewGroup) holder.itemView).addView(footer);
        }
    }
}
