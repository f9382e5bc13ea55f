/*
 * Builds a Search filter from this screen and sends it to SearchResultActivity when the header's
 * confirm text is tapped. Form views report edits through onValueChanged, which writes city, age,
 * height, income and education into searchCondition, turning the unlimited choice into an empty
 * string. Sort order, the video switch and the gender filter are copied in only at submit time.
 * For users whose session gender is nonzero and who are not VIP, changing the sort radio or
 * turning on the video switch is undone and a recharge dialog is shown. Reset restores default
 * controls and replaces searchCondition.
 */
package com.drametec.monking.base.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.model.Search;
import com.drametec.monking.base.view.form.FormView;

import java.util.Arrays;
import java.util.List;

/**
 * 搜索条件页面 (筛选)
 */
public class SearchConditionActivity extends BaseActivity implements FormView.OnValueChangedListener {

    private TextView resetView;

    private RadioButton sortDateRadio;

    private RadioButton sortDistanceRadio;

    private FormView cityForm;

    private SwitchCompat videoSwitch;

    private FormView ageForm;

    private FormView heightForm;

    private FormView educationForm;

    private FormView incomeForm;

    private TextView vipPrivilegeView;

    /**
     * Accumulates form choices between edits; replaced by a fresh Search on reset, which drops
     * every earlier form pick.
     */
    private Search searchCondition = new Search();

    /**
     * Gender to search for, derived from the user's own gender in initFormValues and
     * resetConditions.
     */
    private int genderFilter = Constant.SEARCH_GENDER_FEMALE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        setupViews();

        com.zallavex.lesscode.core.ActivityLess.$optimizeBackgroundOverdraw(this);

        // Views must be bound before initFormValues sets their state.
        initViews();

        initFormValues();

        // Listeners are attached only after initFormValues, so its setChecked calls do not trigger
        // the VIP gate or the recharge dialog.
        bindListeners();

        bindSortListeners();

        bindVideoSwitch();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);
        header.setRightText(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitSearch();

            }
        });

        resetView = ViewLess.$(this, R.id.reset);

        sortDateRadio = ViewLess.$(this, R.id.sort_date);
        sortDistanceRadio = ViewLess.$(this, R.id.sort_distance);

        cityForm = ViewLess.$(this, R.id.city);
        videoSwitch = ViewLess.$(this, R.id.video_switch);
        ageForm = ViewLess.$(this, R.id.age);
        heightForm = ViewLess.$(this, R.id.height);
        educationForm = ViewLess.$(this, R.id.education);
        incomeForm = ViewLess.$(this, R.id.income);

        vipPrivilegeView = ViewLess.$(this, R.id.vip_privilege);
        vipPrivilegeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startWebPayActivity(SearchConditionActivity.this, AppUrls.getVipIntroUrl());
            }
        });
    }

    /**
     * Sets the controls from a new Search's defaults and fills the two pick lists from string
     * arrays.
     */
    private void initFormValues() {
        if (searchCondition.getOrder() == Constant.SEARCH_SORT_DATE) {
            sortDateRadio.setChecked(true);
        } else {
            sortDistanceRadio.setChecked(true);
        }

        if (searchCondition.getVideo_auth() == Constant.SEARCH_VIDEO_AUTH) {
            videoSwitch.setChecked(true);
        } else {
            videoSwitch.setChecked(false);
        }

        List<String> educationLevels = Arrays.asList(getResources().getStringArray(R.array.dict_education));
        educationForm.setSelectItems(educationLevels);
        List<String> incomeLevels = Arrays.asList(getResources().getStringArray(R.array.dict_income));
        incomeForm.setSelectItems(incomeLevels);

        int gender = UserSession.getUser().getGender();
        // Searches for the opposite gender: a female user gets SEARCH_GENDER_MALE, a male user
        // gets SEARCH_GENDER_FEMALE, and any other value keeps the female default.
        genderFilter = Constant.SEARCH_GENDER_FEMALE;
        if (gender == Constant.GENDER_FEMALE) {
            genderFilter = Constant.SEARCH_GENDER_MALE;
        } else if (gender == Constant.GENDER_MALE) {
            genderFilter = Constant.SEARCH_GENDER_FEMALE;
        }
    }

    private void resetConditions() {
        // Sort listeners are detached while the radios are restored, so restoring a default does
        // not count as a user change or open the recharge dialog.
        sortDateRadio.setOnCheckedChangeListener(null);
        sortDistanceRadio.setOnCheckedChangeListener(null);
        if (searchCondition.getOrder() == Constant.SEARCH_SORT_DATE) {
            sortDateRadio.setChecked(true);
        } else {
            sortDistanceRadio.setChecked(true);
        }
        bindSortListeners();

        // The video switch listener stays attached, but setChecked(false) passes its check and
        // setChecked(true) for a gated user is undone by it.
        if (searchCondition.getVideo_auth() == Constant.SEARCH_VIDEO_AUTH) {
            videoSwitch.setChecked(true);
        } else {
            videoSwitch.setChecked(false);
        }

        int gender = UserSession.getUser().getGender();
        genderFilter = Constant.SEARCH_GENDER_FEMALE;
        if (gender == Constant.GENDER_FEMALE) {
            genderFilter = Constant.SEARCH_GENDER_MALE;
        } else if (gender == Constant.GENDER_MALE) {
            genderFilter = Constant.SEARCH_GENDER_FEMALE;
        }

        // Every form shows the default text again; the matching search fields are cleared by
        // replacing searchCondition below.
        cityForm.setFormValue(getString(R.string.search_default));
        ageForm.setFormValue(getString(R.string.search_default));
        heightForm.setFormValue(getString(R.string.search_default));
        educationForm.setFormValue(getString(R.string.search_default));
        incomeForm.setFormValue(getString(R.string.search_default));

        searchCondition = new Search();
    }

    private void bindListeners() {
        cityForm.setOnChangedListener(this);
        ageForm.setOnChangedListener(this);
        heightForm.setOnChangedListener(this);
        educationForm.setOnChangedListener(this);
        incomeForm.setOnChangedListener(this);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetConditions();
            }
        });
    }

    /**
     * Applies the VIP gate to both sort radios; each listener reacts only when its own radio
     * becomes checked.
     */
    private void bindSortListeners() {
        sortDateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    LogLess.$d("==============date checked:" + sortDateRadio.isChecked());
                    // For a gated user, checking one radio re-checks the other, so the sort order
                    // cannot change from its starting choice.
                    if (UserSession.getUserGender() != 0 && !UserSession.getUser().is_vip()) {
                        // The revert is posted so it runs after the current check-change dispatch
                        // ends. The listener is detached during the revert so it does not fire the
                        // gate again, and bindSortListeners then re-attaches both listeners.
                        sortDistanceRadio.post(new Runnable() {
                            @Override
                            public void run() {
                                sortDistanceRadio.setOnCheckedChangeListener(null);
                                sortDistanceRadio.setChecked(true);
                                bindSortListeners();
                            }
                        });
                        BizUtils.showRechargeDialog(SearchConditionActivity.this, getString(R.string.search_vip_tips));
                    }
                }
            }
        });

        sortDistanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    LogLess.$d("==============distance checked:" + sortDistanceRadio.isChecked());
                    if (UserSession.getUserGender() != 0 && !UserSession.getUser().is_vip()) {
                        sortDateRadio.post(new Runnable() {
                            @Override
                            public void run() {
                                sortDateRadio.setOnCheckedChangeListener(null);
                                sortDateRadio.setChecked(true);
                                bindSortListeners();
                            }
                        });
                        BizUtils.showRechargeDialog(SearchConditionActivity.this, getString(R.string.search_vip_tips));
                    }
                }
            }
        });
    }

    private void bindVideoSwitch() {
        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    if (UserSession.getUserGender() != 0 && !UserSession.getUser().is_vip()) {
                        // Unchecking from inside the listener calls it again with checked false,
                        // which does nothing, so no loop occurs.
                        videoSwitch.setChecked(false);

                        BizUtils.showRechargeDialog(SearchConditionActivity.this, getString(R.string.search_vip_tips));
                    }
                }
            }
        });
    }

    /**
     * Reads the radios and switch as they are on screen at submit time; the form fields already
     * sit in searchCondition. For example, distance checked with the switch off gives
     * SEARCH_SORT_DISTANCE and SEARCH_VIDEO_ALL.
     */
    private void submitSearch() {
        searchCondition.setOrder(sortDateRadio.isChecked() ? Constant.SEARCH_SORT_DATE : Constant.SEARCH_SORT_DISTANCE);
        searchCondition.setVideo_auth(videoSwitch.isChecked() ? Constant.SEARCH_VIDEO_AUTH : Constant.SEARCH_VIDEO_ALL);
        searchCondition.setGender(genderFilter);

        Intent i = new Intent(this, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_search", searchCondition);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Routes by view id to the matching Search field; ids not listed are ignored. For example,
     * picking UNLIMITED_TEXT on the city form stores "" as the city, while any other text is
     * stored as is.
     */
    @Override
    public void onValueChanged(FormView view, String value) {
        int viewId = view.getId();
        if (viewId == R.id.city) {
            if (FormView.UNLIMITED_TEXT.equals(value)) {
                searchCondition.setCity("");
            } else {
                searchCondition.setCity(value);
            }
        } else if (viewId == R.id.age) {
            if (FormView.UNLIMITED_TEXT.equals(value)) {
                searchCondition.setAge("");
            } else {
                searchCondition.setAge(value);
            }
        } else if (viewId == R.id.height) {
            if (FormView.UNLIMITED_TEXT.equals(value)) {
                searchCondition.setHeight("");
            } else {
                searchCondition.setHeight(value);
            }
        } else if (viewId == R.id.income) {
            if (FormView.UNLIMITED_TEXT.equals(value)) {
                searchCondition.setIncome("");
            } else {
                searchCondition.setIncome(value);
            }
        } else if (viewId == R.id.education) {
            if (FormView.UNLIMITED_TEXT.equals(value)) {
                searchCondition.setEducation("");
            } else {
                searchCondition.setEducation(value);
            }
        }
    }
}
