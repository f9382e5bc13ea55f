/*
 * Collects a seven-character invite code in one EditText and mirrors it into seven digit
 * TextViews, with a box view marking the next position to fill. Each text change picks a branch by
 * the new length. The branch writes the last character into its slot, clears the slot after it and
 * moves the visible box. Reaching seven characters hides the keyboard and sends the code as a user
 * patch that sets channel. The activity finishes when that patch delivers a result. Caret handling
 * keeps every edit at the end of the text, which the length-based branches depend on.
 */
package com.drametec.monking.base.module.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavex.lesscode.core.KeyBoardLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvitionActivity extends BaseActivity {

    TextView digit1;
    TextView digit2;
    TextView digit3;
    TextView digit4;
    TextView digit5;
    TextView digit6;
    TextView digit7;
    View box1;
    View box2;
    View box3;
    View box4;
    View box5;
    View box6;
    View box7;
    EditText inviteInput;
    protected Subscription inviteSubscription;
    /**
     * Read from the "to_type" extra; the value is 0 when the extra is missing.
     */
    private int toType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regost_invition);
        setupViews();
        com.zallavex.lesscode.core.ActivityLess.$optimizeBackgroundOverdraw(this);
        toType = getIntent().getIntExtra("to_type", 0);
        initViews();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);
        // Only to_type 1 offers a skip action, which closes the screen without sending a code.
        if(toType == 1){
            header.setRightTextColored(getString(R.string.common_skip), "#4b4b4b", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        box1 = ViewLess.$(this, R.id.invition_view1);
        box2 = ViewLess.$(this, R.id.invition_view2);
        box3 = ViewLess.$(this, R.id.invition_view3);
        box4 = ViewLess.$(this, R.id.invition_view4);
        box5 = ViewLess.$(this, R.id.invition_view5);
        box6 = ViewLess.$(this, R.id.invition_view6);
        box7 = ViewLess.$(this, R.id.invition_view7);
        digit1 = ViewLess.$(this, R.id.invition_text1);
        digit2 = ViewLess.$(this, R.id.invition_text2);
        digit3 = ViewLess.$(this, R.id.invition_text3);
        digit4 = ViewLess.$(this, R.id.invition_text4);
        digit5 = ViewLess.$(this, R.id.invition_text5);
        digit6 = ViewLess.$(this, R.id.invition_text6);
        digit7 = ViewLess.$(this, R.id.invition_text7);
        inviteInput = ViewLess.$(this, R.id.invition_input);
        inviteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The branches assume one character was added or removed at the end. Example:
                // going from 3 to 4 characters takes the len <= 4 branch, which clears digit5,
                // shows box5, hides box4 and box6, and puts s[3] into digit4. Deleting back to 3
                // clears digit4 and shows box4 again.
                int len = s.toString().length();
                // With no text, the first slot is emptied and box1 marks it.
                if (len <= 0) {
                    digit1.setText("");
                    box1.setVisibility(View.VISIBLE);
                    box2.setVisibility(View.INVISIBLE);
                } else if (len <= 1) {
                    digit2.setText("");
                    box2.setVisibility(View.VISIBLE);
                    box1.setVisibility(View.INVISIBLE);
                    box3.setVisibility(View.INVISIBLE);
                    digit1.setText(s.toString().substring(0,1));
                } else if (len <= 2) {
                    digit3.setText("");
                    box3.setVisibility(View.VISIBLE);
                    box2.setVisibility(View.INVISIBLE);
                    box4.setVisibility(View.INVISIBLE);
                    digit2.setText(s.toString().substring(1,2));
                } else if (len <= 3) {
                    digit4.setText("");
                    box4.setVisibility(View.VISIBLE);
                    box3.setVisibility(View.INVISIBLE);
                    box5.setVisibility(View.INVISIBLE);
                    digit3.setText(s.toString().substring(2,3));
                } else if (len <= 4) {
                    digit5.setText("");
                    box5.setVisibility(View.VISIBLE);
                    box4.setVisibility(View.INVISIBLE);
                    box6.setVisibility(View.INVISIBLE);
                    digit4.setText(s.toString().substring(3,4));
                } else if (len <= 5) {
                    digit6.setText("");
                    box6.setVisibility(View.VISIBLE);
                    box5.setVisibility(View.INVISIBLE);
                    box7.setVisibility(View.INVISIBLE);
                    digit5.setText(s.toString().substring(4,5));
                } else if (len <= 6) {
                    digit7.setText("");
                    box7.setVisibility(View.VISIBLE);
                    box6.setVisibility(View.INVISIBLE);
                    digit6.setText(s.toString().substring(5,6));
                } else if (len <= 7) {
                    box7.setVisibility(View.INVISIBLE);
                    digit7.setText(s.toString().substring(6,7));
                    KeyBoardLess.$hide(inviteInput.getContext(), inviteInput);
                    submitInvite(s.toString());
                }
            }
        });
        inviteInput.requestFocus();
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy, cut or paste menu appears for this field.
        inviteInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        inviteInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks and long clicks move the caret to the end. The long-click handler returns
                // true to consume the event.
                inviteInput.setSelection(inviteInput.getText().length());
            }
        });
        inviteInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inviteInput.setSelection(inviteInput.getText().length());
                return true;
            }
        });
        // Clearing the movement method, together with the click handlers above, keeps the caret
        // from being placed mid-text. Characters are then only added or removed at the end.
        inviteInput.setMovementMethod(null);
    }

    protected void submitInvite(String code) {
        // Any earlier patch still in flight is unsubscribed first, so only the latest code's
        // response can finish the screen.
        if (inviteSubscription != null && !inviteSubscription.isUnsubscribed()) {
            inviteSubscription.unsubscribe();
            inviteSubscription = null;
        }
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
        // The code is sent with a fixed prefix. Example: 1234567 becomes "agid_1234567".
        params.put("channel", "agid_"+code);
        // The request runs on a new thread, is tied to this activity's lifecycle through
        // bindToLifecycle, and delivers its result on the main thread.
        inviteSubscription = UserRepository.getInstance().patchUser(UserSession.getUserId(), params)
            .subscribeOn(Schedulers.newThread())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( new Observer<Data<User>>() {
                @Override
                public void onCompleted() {
                    
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are reported through ResponseHandler and nothing finishes, so the
                    // screen stays open for the code to be edited.
                    ResponseHandler.handleNetworkError(e, true);
                }

                @Override
                public void onNext(Data<User> data) {
                    // Any delivered result closes the screen; the returned user is not read.
                    finish();
                }

            });
    }
}
