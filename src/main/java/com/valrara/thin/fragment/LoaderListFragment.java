/*
 * Connects a fragment to the androidx LoaderManager so that subclasses receive their list data as
 * a Cursor. onCreate reads the loader id from the "loaderId" argument, and initLoader or
 * restartLoader then start loading with that id. onCreateLoader delegates to createCursorLoader
 * and throttles updates to 300 ms. onLoadFinished keeps the cursor only when it comes from the
 * fragment's own loader id, but passes every non-null cursor on to onCursorLoaded.
 */
package com.valrara.thin.fragment;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Base fragment that loads its list data through a cursor loader.
 */
public abstract class LoaderListFragment extends BaseTitleFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    protected int loaderId;

    protected Cursor cursor;

    protected void initLoader() {
        getLoaderManager().initLoader(loaderId, null, this);
    }

    public void restartLoader() {
        try {
            getLoaderManager().restartLoader(loaderId, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        // The cast means createCursorLoader must return a CursorLoader or null; any other Loader
        // subtype throws ClassCastException here.
        CursorLoader loader = (CursorLoader) createCursorLoader(id, arg1);
        if(loader != null){
            loader.setUpdateThrottle(300L);
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        resetData();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(cursor != null){
            if(loader.getId() == loaderId){
                this.cursor = cursor;
            }
            onCursorLoaded(loader, cursor);
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        loaderId = getArguments().getInt("loaderId");
    }

    protected abstract void onCursorLoaded(Loader<Cursor> loader, Cursor cursor);

    protected abstract void resetData();

    protected abstract Loader<Cursor> createCursorLoader(int id, Bundle arg1);
}
