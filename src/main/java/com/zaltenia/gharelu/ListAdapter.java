/*
 * Feeds a RecyclerView from a list of Datum articles and signals when the user scrolls to its end,
 * so the next page can be fetched. The constructor hooks a scroll listener onto the view's
 * LinearLayoutManager. When the last position becomes visible, that listener sets the loading flag
 * and calls the registered listener, and the caller clears the flag with setLoaded. Item rows show
 * each article's title and text, and their buttons pass that text to UtilityClass.
 */
package com.zaltenia.gharelu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltenia.gharelu.Model.Datum;
import com.zaltenia.gharelu.Utils.UtilityClass;

import java.util.List;

/**
 * Rows of a category's articles, each with copy, share and WhatsApp controls. A null entry is the
 * loading row. When the last row comes into view, onLoadMore is called once, and not again until
 * setLoaded().
 */
public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_LOADING = 0;
    private static final int VIEW_ITEM = 1;

    /**
     * Only the reference is stored, so this adapter always reads the caller's current list.
     */
    private List<Datum> mDataList;
    private UtilityClass mUtilityClass;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Starts false, becomes true in onScrolled, and only setLoaded clears it.
     */
    private boolean loading;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ListAdapter(List<Datum> dataList, RecyclerView recyclerView, Context context) {
        mDataList = dataList;
        mUtilityClass = new UtilityClass(context);

        // The view must already have a LinearLayoutManager when the adapter is built; it is
        // captured once, so a later replacement is not seen.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();
                // An empty list has no end to report: its first page has not arrived yet.
                if (!loading && totalItemCount > 0
                        && layoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
                    // The flag is set even when no listener is registered, so a trigger at the end
                    // is used up until setLoaded; with 20 items, reaching visible position 19
                    // fires once.
                    loading = true;
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position) == null ? VIEW_LOADING : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_LOADING) {
            // ViewHolder is abstract, hence the empty anonymous subclass around a bare
            // ProgressBar.
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows fail this check, which skips the null entry that has nothing to bind.
        if (holder instanceof ItemViewHolder) {
            Datum datum = mDataList.get(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.title.setText(datum.getTitle());
            itemHolder.message.setText(datum.getText());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, message;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textTitle);
            message = itemView.findViewById(R.id.textMessage);
            itemView.findViewById(R.id.btnCopy).setOnClickListener(this);
            itemView.findViewById(R.id.btnShare).setOnClickListener(this);
            itemView.findViewById(R.id.btnWhatsApp).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so a row that has moved still acts on its
            // current article.
            String text = mDataList.get(getAdapterPosition()).getText();
            // There is no default case, so clicks from any other view id do nothing.
            switch (v.getId()) {
                case R.id.btnCopy:
                    mUtilityClass.copyMessage(text);
                    break;
                case R.id.btnShare:
                    mUtilityClass.shareMessage(text);
                    break;
                case R.id.btnWhatsApp:
                    mUtilityClass.sendToWhatsApp(text);
                    break;
            }
        }
    }
}
