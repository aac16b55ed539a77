/*
 * Collects a display name and email on a sign-in or sign-up screen; a boolean passed through the
 * fragment arguments says which one. Continue starts dimmed and has no click listener. Every text
 * change in either field checks the email field again, and that check turns Continue on or off. A
 * tap on Continue runs onSubmit, which checks the name and then the email, shows an error for the
 * first one that fails, and passes valid input to doLogin. Cancel hands control to the activity's
 * back handling.
 */
package com.renvanix.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.ui.global.BaseFragment;
import com.renvanix.util.Snack;
import com.renvanix.util.Utils;

import timber.log.Timber;

public class TwitterFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_twitter;
    }

    private static final String TAG = "TwitterFragment";

    private static final String ARG_SIGNUP = "isSignup";

    private ViewGroup layout;
    private EditText displayNameField;
    private EditText emailField;
    private TextView buttonContinue;
    private ImageView buttonCancel;

    private boolean loggingIn;
    private boolean isSignUp;

    /**
     * Create the fragment only through this factory. onViewCreated reads the flag from
     * getArguments() without a null check, so a fragment built with the plain constructor fails
     * there.
     */
    public static TwitterFragment newInstance(final boolean isSignUp) {
        final TwitterFragment frag = new TwitterFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_SIGNUP, isSignUp);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        isSignUp = args.getBoolean(ARG_SIGNUP);

        layout = view.findViewById(R.id.layout);
        displayNameField = view.findViewById(R.id.display_name);
        emailField = view.findViewById(R.id.email);
        buttonContinue = view.findViewById(R.id.button_continue);
        buttonCancel = view.findViewById(R.id.cancel_button);
        buttonCancel.setOnClickListener(this);
        // This alpha matches the disabled state that onTextChanged sets. Continue gets no click
        // listener until the email field holds text.
        buttonContinue.setAlpha(0.6f);

        emailField.addTextChangedListener(this);
        displayNameField.addTextChangedListener(this);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, but only email length decides whether Continue is on. An
        // empty display name is caught later, in onSubmit.
        if (emailField.getText().length() > 0) {
            buttonContinue.animate().alpha(1).setDuration(100);
            buttonContinue.setOnClickListener(this);
        } else {
            buttonContinue.setAlpha(0.6f);
            // Removing the listener means taps on the dimmed button do nothing.
            buttonContinue.setOnClickListener(null);
        }
    }

    private void doLogin() {
        doLogin(null, null);
    }

    private void doLogin(final String userName, final String email) {
        if (loggingIn) {
            return;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Timber.i("TwitterUtil.authorize");
    }

    @Override
    public void onClick(View view) {
        // Cancel and Continue share this listener, so the view ids tell them apart.
        if (view.getId() == buttonCancel.getId()) {
            getActivity().onBackPressed();
        } else if (view.getId() == buttonContinue.getId()) {
            onSubmit();
        }
    }

    public void onSubmit() {
        final String displayName = displayNameField.getText().toString();
        final String email = emailField.getText().toString();
        if (TextUtils.isEmpty(displayName)) {
            Snack.showError("Please enter a display name.");
        } else if (TextUtils.isEmpty(email) || !Utils.isValidEmail(email)) {
            Snack.showError(getString(R.string.invalidemail_lbl));
        } else {
            doLogin(displayName, email);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
