/*
 * Lets the user pick tags of one kind from a dictionary grid, type extra tags of their own, and
 * save both to the profile. The int extra "key_tag_type" picks the kind. A value of 1 uses the
 * want list and the learn field, 2 uses the job list and the job field, and any other value uses
 * the good list and the skill field. loadTags splits the user's saved value into two groups: tags
 * found in the dictionary start selected in the grid, and the rest go into the edit box as comma
 * text. isLengthValid caps the combined length while typing and on tile taps, and saveTags joins
 * custom and selected tags into one string sent in a single PATCH.
 */
package com.drametec.monking.base.module.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserEditEvent;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 编辑交换的技能，期望它学习的技能
 */
public class EditGoodOrWantActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;
    private EditText contentEdit;
    private com.zallavex.lesscode.core.other.DividerItemDecoration itemDecoration;
    private String tagsText;
    /**
     * Kind of tag being edited, read from the intent in onCreate; 0 is also the value used when
     * the extra is missing.
     */
    private int type = 0;
    private List<String> allTags;
    /**
     * Holds the tags not found in the dictionary, whatever the name says. loadTags fills it from
     * the saved value, and saveTags rebuilds it from the edit box.
     */
    private List<String> unselectedTags = new ArrayList<>();
    /**
     * Dictionary tags currently chosen in the grid. Tile taps add and remove entries, and each
     * bound tile reads this list to set its selected state.
     */
    private List<String> selectedTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_good_or_want);

        setupViews();
        // type must be set before initViews and loadTags, because both branch on it for the title,
        // the dictionary list and the user field.
        type = getIntent().getIntExtra("key_tag_type", 0);

        initViews();
        initTextWatcher();
        loadTags();
    }

    private void initViews() {
        initLoadingDialog();
        loadingDialog.setMessage(getString(R.string.common_saving));

        String title = getString(R.string.title_activity_user_edit_good);
        if (type == 2) {
            title = getString(R.string.title_activity_user_edit_job);
        } else if (type == 1) {
            title = getString(R.string.title_activity_user_edit_want);
        }

        setHeader(title, true);

        header.setRightText(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTags();
            }
        });

        contentEdit = ViewLess.$(this, R.id.custom);
        recyclerView = ViewLess.$(this, R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        itemDecoration = new com.zallavex.lesscode.core.other.DividerItemDecoration(this, 2, new ColorDrawable(Color.TRANSPARENT));
        itemDecoration.setHeight(DisplayLess.$dp2px(7F));
        itemDecoration.setWidth(DisplayLess.$dp2px(6F));
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void initTextWatcher() {

        contentEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit. If the new total fails isLengthValid, the character before
                // the cursor (plus any selected range) is removed and the cursor moves back one
                // place. E.g. for type 2 (limit 30) with 25 characters of selected tags and "abcd"
                // typed, typing "e" makes 30, which fails because the check uses >=, so "e" is
                // deleted.
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // At position 0 there is no character before the cursor, so nothing is removed.
                if (selectionStart > 0) {
                    if (!isLengthValid()) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        contentEdit.setText(s);
                        // Math.min keeps the restored cursor inside the shortened text.
                        contentEdit.setSelection(Math.min(tempSelection - 1, contentEdit.getText().length()));
                    }
                }
            }
        });

    }

    private void loadTags() {
        tagsText = UserSession.getDictionary().getGood();
        if (type == 2) {
            tagsText = UserSession.getDictionary().getJob();
        } else if (type == 1) {
            tagsText = UserSession.getDictionary().getWant();
        } else {
            tagsText = UserSession.getDictionary().getGood();
        }

        selectedTags.clear();

        String userTagsText = UserSession.getUser().getSkill();
        if (type == 2) {
            userTagsText = UserSession.getUser().getJob();
        } else if (type == 1) {
            userTagsText = UserSession.getUser().getLearn();
        }

        // Pieces are not trimmed after splitting, so a saved "a, b" yields " b", which matches a
        // dictionary entry only if spelled with the same space.
        String[] userTags = userTagsText.split(",");
        List<String> dictionaryTags = Arrays.asList(tagsText.split(","));

        for (String tag : userTags) {
            // Only a whole dictionary entry counts as known. An empty tag is taken as known and
            // then dropped, so an empty user value adds nothing to either list.
            if (TextUtils.isEmpty(tag) || dictionaryTags.contains(tag)) {
                if (!selectedTags.contains(tag) && !TextUtils.isEmpty(tag)) {
                    selectedTags.add(tag);
                }
            } else {
                // Repeats are not filtered here, unlike in the selected list.
                unselectedTags.add(tag);
            }
        }

        allTags = Arrays.asList(tagsText.split(","));
        // 默认显示未被添加的tag
        String unSelectedStr = "";
        // Joining with "," gives text that saveTags splits back into the same tags; e.g.
        // ["Go","Chess"] becomes "Go,Chess".
        for (int i = 0; i < unselectedTags.size(); i++) {
            unSelectedStr += unselectedTags.get(i);
            if (i < unselectedTags.size() - 1) {
                unSelectedStr += ",";
            }
        }
        contentEdit.setText(unSelectedStr);

        // Every dictionary entry gets a tile. Selection is looked up in selectedTags at bind time,
        // so one notifyDataSetChanged after a tap refreshes every tile's state.
        adapter = AdapterLess.$recycler(this, allTags, R.layout.view_tag_for_edit, new AdapterLess.RecyclerCallBack<String>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder viewHolder, final String tag) {
                TextView textView = viewHolder.$view(R.id.tag_text);
                textView.setText(tag);
                textView.setSelected(selectedTags.contains(tag));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                        } else {
                            // Removing a tag is always allowed, but adding is checked first. The
                            // check uses the length before this tag is added, so for type 2 a
                            // total of 29 still lets a 4-character tag in, giving 33.
                            if (!isLengthValid()) return;
                            selectedTags.add(tag);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void saveTags() {
        // The custom list is rebuilt from scratch from the edit box, so tags the user deleted
        // there are dropped.
        unselectedTags.clear();
        String inputContent = contentEdit.getText().toString().trim();

        // The blocked-word check covers only the typed text; selected tiles come from the
        // dictionary and are not checked.
        if (BizUtils.containsBlockedWord(inputContent)) {
            CustomToast.show(getApplicationContext(), getString(R.string.toast_word_bad));
            return;
        }

        // 输入框中被添加的
        String[] customTags = inputContent.replaceAll("，", ",").replaceAll("\r|\n", "").split(",");
        // Full-width commas act as separators and line breaks are removed, so "Go，Swim\nming"
        // splits into "Go" and "Swimming". Empty pieces from ",," and repeated tags are skipped.
        for (String tag : customTags) {
            if (!unselectedTags.contains(tag) && !TextUtils.isEmpty(tag)){

                unselectedTags.add(tag);
            }
        }

        StringBuilder builder = new StringBuilder();
        List<String> tags = new ArrayList<>();

        // Custom tags come first, then selected tags in list order, all joined by plain commas
        // into one string.
        tags.addAll(unselectedTags);
        tags.addAll(selectedTags);

        for (int i = 0; i < tags.size(); i++) {
            builder.append(tags.get(i));
            if (i < tags.size() - 1) {
                builder.append(",");
            }
        }
        // The body key follows type the same way loadTags picks the user field: 1 maps to learn, 2
        // to job, and anything else to skill.
        String bodyName = "skill";

        if (type == 2) {
            bodyName = "job";
        } else if (type == 1) {
            bodyName = "learn";
        }

        android.support.v4.util.ArrayMap<String, Object> body = new android.support.v4.util.ArrayMap<>();
        body.put(bodyName, builder.toString());

        showLoading();

        // The request runs on a new thread and is observed on the main thread, because the
        // callbacks touch the dialog and views.
        UserRepository.getInstance().patchUser(UserSession.getUserId(), body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer<Data<User>>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        ResponseHandler.handleNetworkError(throwable, true);
                    }

                    @Override
                    public void onNext(Data<User> data) {
                        handleResponse(data);
                    }

                    public void handleResponse(Data<User> data) {
                        // Only a response accepted by ResponseHandler replaces the session user,
                        // posts UserEditEvent and closes the screen. Otherwise the screen stays
                        // open with the input intact.
                        if (ResponseHandler.handleDataResponse(data, true)) {
                            UserSession.setUser(data.getData());
                            CustomToast.show(EditGoodOrWantActivity.this, getString(R.string.common_save_success));
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserEditEvent());
                            finish();
                        }
                    }
                });
    }

    /**
     * Adds up the characters in the edit box, not counting ASCII or full-width commas, plus those
     * of every selected tag. The limit is 100 for types 0 and 1 and 30 for type 2; reaching it
     * fails and shows a toast, and other types are never limited. E.g. type 0 with "ab，cd" (4)
     * plus selected "chess" (5) gives 9, which is under 100.
     */
    private boolean isLengthValid() {
        int length = 0;
        length += contentEdit.getText().toString().replaceAll("，", ",").replaceAll(",", "").length();
        for (int i = 0; i < selectedTags.size(); i++) {
            length += selectedTags.get(i).length();
        }

        int maxLength;

        if (type == 0 || type == 1) {
            maxLength = 100;
        } else if (type == 2) {
            maxLength = 30;
        } else {
            return true;
        }

        if (length >= maxLength) {
            showToast(getString(R.string.user_edit_googat_length) + (maxLength + "") + getString(R.string.user_edit_font));
            return false;
        }
        return true;
    }
}
