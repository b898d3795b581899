/*
 * Credit-card "add" tab: tapping its single row opens CreditAddActivity for a result, and when
 * that screen reports success the fragment tells the host activity through
 * OnFragmentInteractionListener. onAttach requires the host to implement that interface, and the
 * listener is dropped again on detach.
 */
package com.hf.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hf.pay.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FragmentCreditAdd extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout creditAddLayout;

    private String firstParam;
    private String secondParam;

    private OnFragmentInteractionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_credit_add,
                container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the add-card launch below, and -1 is Activity.RESULT_OK; the host
        // is then told with the value true.
        if (requestCode == 1 && resultCode == -1) {
            listener.onInteraction(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement the listener, attaching fails at once with a
            // message naming that activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them, both fields stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        creditAddLayout = (LinearLayout) getView().findViewById(R.id.credit_add_ll);

        creditAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), CreditAddActivity.class), 1);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it is no longer attached to.
        listener = null;
    }


    /**
     * Callback to the host activity; the type parameter lets any value be passed, and this
     * fragment passes only Boolean true after a card is added.
     */
    public interface OnFragmentInteractionListener {
        public <T> void onInteraction(T data);
    }

}
