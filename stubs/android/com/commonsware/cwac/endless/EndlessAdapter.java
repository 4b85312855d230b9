package com.commonsware.cwac.endless;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Small replacement for CWAC's EndlessAdapter: wraps an adapter and shows a pending row after its
 * last item. When that row is shown, cacheInBackground runs off the main thread; then, on the main
 * thread, appendCachedData adds what it fetched. Loading stops once cacheInBackground returns false
 * or onException returns false.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private boolean keepOnAppending = true;
    private boolean loading = false;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    protected abstract View getPendingView(ViewGroup parent);

    protected boolean onException(View pendingView, Exception e) {
        return false;
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The pending row is not recycled: the wrapped adapter's type count grows as it gains sections.
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        final View pending = getPendingView(parent);
        if (!loading) {
            loading = true;
            new AppendTask(pending).execute();
        }
        return pending;
    }

    private class AppendTask extends AsyncTask<Void, Void, Exception> {

        private final View pending;
        private boolean more;

        AppendTask(View pending) {
            this.pending = pending;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                more = cacheInBackground();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            loading = false;
            keepOnAppending = e == null ? more : onException(pending, e);
            if (e == null) {
                appendCachedData();
            }
            notifyDataSetChanged();
        }
    }
}
