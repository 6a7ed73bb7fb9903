/*
 * Base support-library fragment that caches the application on attach, binds views with GQ over
 * rootView once the view exists, and forwards each onResume to the onFragmentResume hook.
 * Subclasses assign rootView, and it is detached from its parent when the view is destroyed. Two
 * listener fields hold callbacks that a tab activity or parent injects through the setters.
 */
package com.calledor.mentaldoctor.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.calledor.mentaldoctor.base.BaseApplication;

import ra.genius.query.finder.GQuery;

public class BaseFragment extends Fragment {
    protected BaseTabActivity.OnActivityCallbackListener callbackListener;
    protected OnTabFragmentCallbackListener tabFragmentCallbackListener;
    protected BaseApplication app;
    protected GQuery GQ = new GQuery();

    /**
     * Not assigned here; subclasses set it, and onViewCreated binds GQ to it rather than to the
     * view parameter.
     */
    protected View rootView;

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GQ.apply(getActivity(),this,rootView);
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent, so detaching it lets a retained rootView be added again
        // when the view is recreated.
        if(rootView != null && rootView.getParent() != null)
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    public void onFragmentOnResume(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // app stays null until the fragment is attached.
        app = (BaseApplication)context.getApplicationContext();
    }

    public void setOnCallbackListener(BaseTabActivity.OnActivityCallbackListener callbackListener){
        this.callbackListener = callbackListener;
    }

    /**
     * Called from every onResume; empty by default.
     */
    public void onFragmentResume(){}

    protected <T> T find(int id) {
        return GQ.find(id);
    }

    protected <T> T find(int id, View v) {
        return GQ.find(id, v);
    }

    protected View view(int id) {
        return GQ.view(id);
    }

    protected View view(int id, View v) {
        return GQ.view(id, v);
    }

    protected void click(int... ids) {
        GQ.click(ids);
    }

    protected void click(int id, String handlerName) {
        GQ.click(id, handlerName);
    }


    /**
     * A no-argument callback that a fragment can fire through tabFragmentCallbackListener.
     */
    public interface OnTabFragmentCallbackListener {
        void call();
    }

    public void setOnTabFragmentCallbackListener(OnTabFragmentCallbackListener tabFragmentCallbackListener) {
        this.tabFragmentCallbackListener = tabFragmentCallbackListener;
    }
}
