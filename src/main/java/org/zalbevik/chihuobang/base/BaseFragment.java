package org.zalbevik.chihuobang.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.task.Receiver;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

/**
 * Base for the program's fragments: subclasses build their view in onCreateView(Bundle) with
 * setContentView and findViewById, as an activity does, and receive the network replies they
 * request.
 */
public class BaseFragment extends Fragment implements Receiver<CHBRsp> {

    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Stays null if the subclass sets no content view; the fragment then has no view.
     */
    private View contentView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        return contentView;
    }

    /**
     * Empty default; subclasses call setContentView here.
     */
    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        container = null;
        inflater = null;
    }

    /**
     * Inflated against the container for its layout params, without attaching: the fragment
     * manager adds the returned view itself.
     */
    protected void setContentView(int layoutResID) {
        contentView = inflater.inflate(layoutResID, container, false);
    }

    protected View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty default; subclasses override to handle responses they request.
     */
    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {

    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {

    }
}
