/*
 * Edits several profile fields on one form and sends only those that differ from what was first
 * shown. onCreate must run in order: the subscription set is created before registerEvents,
 * fillForm loads session values before listeners attach, and snapshotValues then records those
 * values as the baseline. Each FormView change reaches onValueChanged, which puts differing values
 * into the shared changes map under their API keys, while the monologue and job are compared only
 * at save time. saveInfo closes with no request when nothing differs and otherwise PATCHes the
 * map. RxBus events can set the job text or close the screen.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserEditEvent;
import com.drametec.monking.base.event.user.UserEditJobEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.form.FormView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 编辑个人信息
 */
public class EditInfoActivity extends BaseActivity implements FormView.OnValueChangedListener {

    private FormView nameView;
    private FormView ageView;
    private FormView educationView;
    private FormView heightView;
    private FormView weightView;
    private FormView addressView;
    private FormView incomeView;
    private View jobContainer;
    private TextView jobView;
    private EditText heartEdit;
    /**
     * Holds the RxBus subscriptions made in registerEvents; they are released in onDestroy.
     */
    private CompositeSubscription subscriptions;
    /**
     * Pending field updates keyed by API name, shared by onValueChanged and saveInfo. Entries are
     * added or overwritten but never removed, so a field changed and then set back to its first
     * value keeps the last differing value.
     */
    private android.support.v4.util.ArrayMap<String, Object> changes;

    /* 原始数据 */
    private String originalName;
    private long originalBirthday;
    private String originalEducation;
    private String originalHeight;
    private String originalAddress;
    private String originalWeight;
    private String originalIncome;
    private String originalJob;
    private String originalSpoken;
    /**
     * Character limit for the monologue box on this screen, applied by the watcher set up in
     * fillForm.
     */
    private final int maxLength = 50;

    public EditInfoActivity() {
        changes = new android.support.v4.util.ArrayMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_info);
        setupViews();

        subscriptions = new CompositeSubscription();

        registerEvents();
        initViews();
        fillForm();
        initListeners();
        snapshotValues();
    }

    private void initViews() {
        initLoadingDialog();
        loadingDialog.setMessage(getString(R.string.common_saving));
        setHeader(getTitle().toString(), true);
        header.setRightText(getString(R.string.common_complete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInfo();
            }
        });

        LinearLayout editInfoLayout = ViewLess.$(this, R.id.ll_editinfo_layout);
        nameView = ViewLess.$(this, R.id.name);
        ageView = ViewLess.$(this, R.id.age);
        educationView = ViewLess.$(this, R.id.education);
        heightView = ViewLess.$(this, R.id.height);
        weightView = ViewLess.$(this, R.id.weight);
        addressView = ViewLess.$(this, R.id.addr);
        incomeView = ViewLess.$(this, R.id.income);
        jobContainer = ViewLess.$(this, R.id.job_content);
        jobView = ViewLess.$(this, R.id.job_value);
        heartEdit = ViewLess.$(this, R.id.heart);

        // Giving the container focus keeps focus off the text fields when the screen opens.
        editInfoLayout.setFocusable(true);
        editInfoLayout.setFocusableInTouchMode(true);
        editInfoLayout.requestFocus();
    }

    private void initListeners() {
        nameView.setOnChangedListener(this);
        ageView.setOnChangedListener(this);
        educationView.setOnChangedListener(this);
        heightView.setOnChangedListener(this);
        weightView.setOnChangedListener(this);
        addressView.setOnChangedListener(this);
        incomeView.setOnChangedListener(this);

        jobContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditInfoActivity.this, EditJobActivity.class);
                // This class changes jobView only through the UserEditJobEvent handler in
                // registerEvents.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void fillForm() {
        List<String> heights = new ArrayList<>();

        // Heights offered run from 148 to 194 and weights from 40 to 159, since both loops stop
        // before their upper bound.
        for (int i = 148; i < 195; i++) {
            heights.add(i + "");
        }

        heightView.setSelectItems(heights);

        List<String> weights = new ArrayList<>();
        for (int i = 40; i < 160; i++) {
            weights.add(i + "");
        }
        weightView.setSelectItems(weights);

        List<String> educations = Arrays.asList(getResources().getStringArray(R.array.dict_education));
        educationView.setSelectItems(educations);

        List<String> incomes = Arrays.asList(getResources().getStringArray(R.array.dict_income));
        incomeView.setSelectItems(incomes);

        User user = UserSession.getUser();
        nameView.setFormValue(user.getNickname());
        ageView.setDateFormValue(user.getBirthday());

        // A height of 0 is treated as unset, and the field is left without a value.
        if (!TextUtils.isEmpty(user.getHeight() + "") && !"0".equals(user.getHeight() + ""))
            heightView.setFormValue(user.getHeight() + "");
        // The address is shown after BizUtils.normalizeLocation, so originalAddress holds the
        // normalized form that onValueChanged compares against.
        addressView.setFormValue(BizUtils.normalizeLocation(user.getAddress()));
        weightView.setFormValue(String.valueOf(user.getWeight()));
        educationView.setFormValue(user.getEducation());
        incomeView.setFormValue(String.valueOf(user.getIncome()));
        jobView.setText(user.getJob());

        // Only the first 50 characters are shown, and originalSpoken keeps the shown text. A
        // longer saved monologue is therefore sent cut to 50 only once the field is edited.
        heartEdit.setText(user.getSpoken().substring(0, Math.min(user.getSpoken().length(), maxLength)));
        heartEdit.addTextChangedListener(new TextWatcher() {
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before each edit so afterTextChanged can put it back.
                previousText = heartEdit.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An edit that pushes the text past 50 is undone whole; e.g. pasting 10 characters
                // into 45 restores the 45 and moves the cursor to the end. Exactly 50 is allowed.
                if (editable.toString().length() > maxLength) {
                    heartEdit.setText(previousText);
                    heartEdit.setSelection(heartEdit.getText().toString().length());
                    showToast(getString(R.string.user_love_edit_tips));
                }
            }
        });
    }

    private void snapshotValues() {
        originalName = nameView.getFormValue();
        // ageView's value has to be a numeric string (the birthday as a long), or Long.parseLong
        // throws here and in onValueChanged.
        originalBirthday = Long.parseLong(ageView.getFormValue());
        originalEducation = educationView.getFormValue();
        originalHeight = heightView.getFormValue();
        originalWeight = weightView.getFormValue();
        originalAddress = addressView.getFormValue();
        originalIncome = incomeView.getFormValue();
        // The job baseline comes from the session user rather than jobView, matching the
        // comparison saveInfo makes against the session user's job.
        originalJob = UserSession.getUser().getJob();
        originalSpoken = heartEdit.getText().toString();
    }

    @Override
    public void onValueChanged(FormView formView, String data) {
        // Each branch compares the reported value with its snapshot and stores it with the type
        // its key is sent with: birthday and height as long, weight as int, the rest as strings.
        int id = formView.getId();
        if (id == R.id.name) {
            // The comparison uses the raw value before cleaning, so " Bob" against "Bob" counts as
            // a change and then stores "Bob".
            if (!data.equals(originalName)) {
                try {
                    data = data.trim();
                    data = data.replace("\n", "");
                    data = data.replace("\r", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changes.put("nickname", data);
            }
        } else if (id == R.id.age) {
            long birthday = Long.parseLong(data);
            if (birthday != originalBirthday) {
                changes.put("birthday", birthday);
            }
        } else if (id == R.id.height) {
            if (!data.equals(originalHeight)) {
                changes.put("height", Long.parseLong(data));
            }
        } else if (id == R.id.addr) {
            if (!data.equals(originalAddress)) {
                changes.put("address", data);
            }
        } else if (id == R.id.weight) {
            if (!data.equals(originalWeight)) {
                changes.put("weight", Integer.parseInt(data));
            }
        } else if (id == R.id.education) {
            if (!data.equals(originalEducation)) {
                changes.put("education", data);
            }
        } else if (id == R.id.income) {
            if (!data.equals(originalIncome)) {
                changes.put("income", data);
            }
        }
    }

    private void saveInfo() {
        String spoken = heartEdit.getText().toString();
        // The monologue and job have no FormView listener, so they are compared only when saving.
        if (!spoken.equals(originalSpoken)) {
            changes.put("spoken", spoken);
        }

        String job = jobView.getText().toString();
        // A null session user counts as an empty job, so any non-empty job text is then sent.
        if (!job.equals((UserSession.getUser() == null ? "" : UserSession.getUser().getJob()))) {
            changes.put("job", job);
        }

        // With nothing to send, success is still shown and the screen closes without a request.
        if (changes.size() == 0) {
            showToast(getString(R.string.common_save_success));
            finish();
        } else {
            showLoading();
            if (changes.size() > 0) {
                UserRepository.getInstance().patchUser(UserSession.getUserId(), changes)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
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
                                // The dialog closes before the result is checked, so a rejected
                                // response leaves the form open with its changes still in the map
                                // for the next try.
                                hideLoading();
                                if (ResponseHandler.handleDataResponse(data, true)) {
                                    UserSession.setUser(data.getData());
                                    showToast(getString(R.string.common_save_success));

                                    com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserEditEvent());
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the RxBus handlers from acting on this destroyed activity.
        subscriptions.unsubscribe();
    }

    private void registerEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserEditJobEvent.class, new Action1<UserEditJobEvent>() {
            @Override
            public void call(UserEditJobEvent event) {
                handleEvent(event);
            }

            public void handleEvent(UserEditJobEvent e) {
                // An event with an empty job is ignored; otherwise its job becomes both the shown
                // text and originalJob.
                if (!TextUtils.isEmpty(e.getJob())) {
                    originalJob = e.getJob();
                    jobView.setText(originalJob);
                }
            }
        }));

        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent event) {
                handleEvent(event);
            }

            public void handleEvent(UserFinishEvent e) {
                // Any UserFinishEvent closes this screen while its subscription is active.
                finish();
            }
        }));
    }
}
