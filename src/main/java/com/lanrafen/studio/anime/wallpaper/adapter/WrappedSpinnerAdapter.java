/*
 * Wraps another SpinnerAdapter and adds a "nothing selected" row at position 0, shifting every
 * wrapped position up by one. Each position-based call maps position p to wrapped position p-1.
 * Position 0 gets its own layouts, a null item and id -1, and it is disabled. Data set observers
 * are registered on the wrapped adapter, so its change notifications reach the spinner directly.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public class WrappedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
 
    protected SpinnerAdapter wrapped;
    protected Context context;
    protected int nothingSelectedViewResId;
    protected LayoutInflater inflater;
    /**
     * A value of -1 means no drop-down layout, and getDropDownView then returns an empty View.
     */
    protected int nothingSelectedDropDownResId;
 
    public WrappedSpinnerAdapter(SpinnerAdapter wrapped, int nothingSelectedViewLayout, Context context) {
        // Passes -1 as the drop-down layout, so the placeholder row is blank in the open list.
        this(wrapped, nothingSelectedViewLayout, -1, context);
    }
 
    public WrappedSpinnerAdapter(SpinnerAdapter wrapped, int nothingSelectedViewLayout, int nothingSelectedDropDownViewLayout, Context context) {
        this.wrapped = wrapped;
        this.context = context;
        this.nothingSelectedViewResId = nothingSelectedViewLayout;
        this.nothingSelectedDropDownResId = nothingSelectedDropDownViewLayout;
        this.inflater = LayoutInflater.from(context);
    }
 
    protected View getDropDownNothingSelectedView(ViewGroup parent) {
        return this.inflater.inflate(this.nothingSelectedDropDownResId, parent, false);
    }
 
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
 
    protected View getNothingSelectedView(ViewGroup parent) {
        return this.inflater.inflate(this.nothingSelectedViewResId, parent, false);
    }
 
    @Override
    public int getCount() {
        // Position 0 is the extra "nothing selected" row
        int count = this.wrapped.getCount();
        // For example, 3 wrapped items give 4. An empty wrapped adapter gives 0, so the
        // placeholder is never shown on its own.
        return (count == 0) ? 0 : count + 1;
    }
 
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return (nothingSelectedDropDownResId == -1) ? new View(this.context) : getDropDownNothingSelectedView(parent);
        } else {
            // Null is passed instead of convertView, so the wrapped adapter always builds a new
            // view and is never handed a placeholder view to reuse.
            return this.wrapped.getDropDownView(position - 1, null, parent);
        }
    }
 
    @Override
    public Object getItem(int position) {
        return (position == 0) ? null : this.wrapped.getItem(position - 1);
    }
 
    @Override
    public long getItemId(int position) {
        // Position 0 gives -1; for example, position 2 gives the wrapped id at position 1.
        return (position >= 1) ? this.wrapped.getItemId(position - 1) : position - 1;
    }
 
    @Override
    public int getItemViewType(int position) {
        // A single view type, consistent with convertView never being reused.
        return 0;
    }
 
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return (position == 0) ? getNothingSelectedView(parent) : this.wrapped.getView(position - 1, null, parent);
    }
 
    @Override
    public int getViewTypeCount() {
        return 1;
    }
 
    @Override
    public boolean hasStableIds() {
        return this.wrapped.hasStableIds();
    }
 
    @Override
    public boolean isEmpty() {
        // Delegated, so for an empty wrapped adapter this agrees with a getCount of 0.
        return this.wrapped.isEmpty();
    }
 
    @Override
    public boolean isEnabled(int position) {
        // The placeholder row cannot be picked from the open list.
        return position != 0;
    }
 
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.wrapped.registerDataSetObserver(observer);
    }
 
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.wrapped.unregisterDataSetObserver(observer);
    }
}
