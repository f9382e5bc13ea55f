/*
 * Walks a newly registered user through a profile form one question at a time: birthday, then
 * height, then job, education and income. The height list is male or female depending on the
 * session user's gender. Each step's handler stores its answer in the shared answers map and
 * reveals the next section by hiding the other four. Choosing an income ends the flow, opens the
 * main screen and sends the map to UserRepository.patchUser. Pressing back at any step also opens
 * the main screen and sends whatever has been collected, provided the birthday step was passed. A
 * successful patch replaces the session's User.
 */
package com.drametec.monking.base.module.login;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;

import java.lang.reflect.Field;
import java.util.Calendar;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注册个人信息页
 */
public class RegistAnwserActivity extends BaseActivity {
    private String[] maleHeights;  //男用户身高
    private String[] femaleHeights; //女用户身高
    private String[] jobs; //职位
    private String[] educations; //受教育程度
    private String[] incomes; //收入

    /**
     * Holds the last height chosen from either group. It starts at 0 and keeps its previous value
     * if a checked id matches none of the listed children.
     */
    private long height; //身高

    /**
     * Collects the answers under the keys birthday, height, job, education and income. This map is
     * what patchUser sends, so only keys that have been filled are submitted.
     */
    private android.support.v4.util.ArrayMap<String, Object> answers = new android.support.v4.util.ArrayMap<>();

    private LinearLayout birthdayLayout;
    private DatePicker birthdayPicker;
    private RelativeLayout heightLayout;
    private RadioGroup maleHeightGroup;
    private RadioGroup femaleHeightGroup;
    private RelativeLayout jobLayout;
    private RadioGroup jobGroup;
    private RelativeLayout educationLayout;
    private RadioGroup educationGroup;
    private RelativeLayout incomeLayout;
    private RadioGroup incomeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_anwser);
        // The arrays are loaded first because initViews fills the radio groups from them.
        // initViews must then run before initDatePicker and bindListeners, which use the picker
        // and groups it looks up.
        loadStringArrays();
        initViews();
        initDatePicker();
        bindListeners();
    }

    private void loadStringArrays() {
        maleHeights = getResources().getStringArray(R.array.regist_anwser_male_height);
        femaleHeights = getResources().getStringArray(R.array.regist_anwser_female_height);
        jobs = getResources().getStringArray(R.array.regist_anwser_job);
        educations = getResources().getStringArray(R.array.regist_anwser_education);
        incomes = getResources().getStringArray(R.array.regist_anwser_income);
    }

    private void initViews() {
        birthdayPicker = ViewLess.$(this, R.id.ap_birthday);
        birthdayLayout = ViewLess.$(this, R.id.rl_regist_anwser);
        initNextButton();
        setupHeightSection();
        setupJobSection();
        setupEducationSection();
        setupIncomeSection();
    }

    private void initNextButton() {
        setHeader(getString(R.string.title_activity_regist_anwser), false);
        // Tapping the right header text is the only way past the birthday step. Once pressed, the
        // text is hidden, so the birthday cannot be recorded twice from this button.
        header.setRightTextColored(getString(R.string.common_next_step), "#4b4b4b", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass straight through.
                // Hour, minute and second keep the current time of day, because set replaces only
                // the date fields.
                cal.set(birthdayPicker.getYear(), birthdayPicker.getMonth(), birthdayPicker.getDayOfMonth());
                // The birthday is stored in seconds, for example 5000 ms becomes 5; integer
                // division drops the leftover milliseconds.
                answers.put("birthday", cal.getTimeInMillis()/1000);

                setHeader(getString(R.string.title_activity_regist_anwser), false);
                header.hideRightText();

                showHeightSection();
            }
        });
    }

    /**
     * Builds one RadioButton per string, in array order: 150 by 40 dp, weight 1, 20 dp top margin,
     * centred 14 sp text. The buttons get no explicit id, so RadioGroup assigns generated ids as
     * they are added. The listeners then recover the choice by comparing the checked id with
     * getChildAt(index).getId().
     */
    private void addOptions(RadioGroup group, String[] options) {
        for(int i = 0; i < options.length; i ++) {
            RadioButton radioButton = new RadioButton(this);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DisplayLess
                    .$dp2px(150), DisplayLess.$dp2px(40), 1.0f);
            params.setMargins(0, DisplayLess.$dp2px(20), 0, 0);
            radioButton.setBackgroundResource(R.drawable.regist_anwser_btn_bg);
            // Passing null removes the radio circle, so only the background drawable shows the
            // checked state.
            radioButton.setButtonDrawable(null);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            radioButton.setTextColor(getResources()
                    .getColorStateList(R.color.regist_anwser_btn_text_color));
            radioButton.setText(options[i]);

            group.addView(radioButton,params);
        }
    }

    private void setupHeightSection() {
        heightLayout = ViewLess.$(this, R.id.rl_regist_anwser_one);
        maleHeightGroup = ViewLess.$(this, R.id.rg_height);
        // Both height groups are filled here; showHeightSection later shows only the one that
        // matches the user's gender.
        addOptions(maleHeightGroup, maleHeights);

        femaleHeightGroup = ViewLess.$(this, R.id.rg_female_height);
        addOptions(femaleHeightGroup, femaleHeights);
    }

    private void setupJobSection() {
        jobLayout = ViewLess.$(this, R.id.rl_regist_anwser_two);
        jobGroup = ViewLess.$(this, R.id.rg_professionalion);
        addOptions(jobGroup, jobs);
    }

    private void setupEducationSection() {
        educationLayout = ViewLess.$(this, R.id.rl_regist_anwser_three);
        educationGroup = ViewLess.$(this, R.id.rg_education);
        addOptions(educationGroup, educations);
    }

    private void setupIncomeSection() {
        incomeLayout = ViewLess.$(this, R.id.rl_regist_anwser_four);
        incomeGroup = ViewLess.$(this, R.id.rg_income);
        addOptions(incomeGroup, incomes);
    }

    private void initDatePicker() {
        Calendar cal = Calendar.getInstance();
        // The picker's range runs from 90 years to 18 years before today. If the current year is
        // Y, the maximum is today's date in Y-18; after subtracting 72 more years, the minimum is
        // the same date in Y-90.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 18);
        birthdayPicker.setMaxDate(cal.getTimeInMillis());
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 72);
        birthdayPicker.setMinDate(cal.getTimeInMillis());

        // Divider tinting relies on the DatePicker's internal layout and a private field, so any
        // failure is caught and printed, and the picker keeps its default look.
        try {
            tintPickerDivider(birthdayPicker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        maleHeightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Child order ties each button to a height: male indexes 0 to 4 give 165, 168,
                // 173, 178 and 183. The order of the regist_anwser_male_height entries therefore
                // decides which height each label stores.
                if(checkedId == maleHeightGroup.getChildAt(0).getId()) {
                    height = 165;
                } else if(checkedId == maleHeightGroup.getChildAt(1).getId()) {
                    height = 168;
                } else if(checkedId == maleHeightGroup.getChildAt(2).getId()) {
                    height = 173;
                } else if(checkedId == maleHeightGroup.getChildAt(3).getId()) {
                    height = 178;
                } else if(checkedId == maleHeightGroup.getChildAt(4).getId()) {
                    height = 183;
                }
                answers.put("height", height);

                showJobSection();
            }
        });

        femaleHeightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Female indexes 0 to 3 give 150, 158, 164 and 170. An id that matches none of
                // them stores the previous height again.
                if(checkedId == femaleHeightGroup.getChildAt(0).getId()) {
                    height = 150;
                } else if(checkedId == femaleHeightGroup.getChildAt(1).getId()) {
                    height = 158;
                } else if(checkedId == femaleHeightGroup.getChildAt(2).getId()) {
                    height = 164;
                } else if(checkedId == femaleHeightGroup.getChildAt(3).getId()) {
                    height = 170;
                }
                answers.put("height", height);

                showJobSection();
            }
        });

        jobGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // findViewById on the activity finds the button by its generated id, and the
                // button's label becomes the stored job.
                RadioButton radioButton = findViewById(checkedId);
                answers.put("job", radioButton.getText().toString());
                showEducationSection();
            }
        });

        educationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The second education option is stored as a fixed literal instead of its label;
                // every other option stores its button text.
                if(checkedId == educationGroup.getChildAt(1).getId()) {
                    answers.put("education", "本科");
                } else {
                    RadioButton radioButton = findViewById(checkedId);
                    answers.put("education", radioButton.getText().toString());
                }

                showIncomeSection();
            }
        });

        incomeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = findViewById(checkedId);
                answers.put("income", radioButton.getText().toString());
                // Income is the last step: the main screen opens and this activity finishes before
                // submitAnswers starts the patch request.
                ActivityLauncher.startMainActivity(RegistAnwserActivity.this);
                finish();
                submitAnswers();
            }
        });
    }

    // Recolors the selection divider of each NumberPicker inside the DatePicker via reflection
    private void tintPickerDivider(DatePicker datePicker) {
        // This assumes the DatePicker's first child is a LinearLayout whose first child is the row
        // of NumberPickers. With any other layout the casts throw, and initDatePicker catches the
        // exception.
        LinearLayout outerLayout = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout pickerRow = (LinearLayout) outerLayout.getChildAt(0);

        for (int j = 0; j < pickerRow.getChildCount(); j++) {
            NumberPicker picker = (NumberPicker) pickerRow.getChildAt(j);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for(Field field:pickerFields) {
                // Scans NumberPicker's declared fields for the private divider drawable and
                // replaces it with the app colour. The loop breaks after the first match, and if
                // that field is absent the picker is left unchanged.
                if (field.getName().equals("mSelectionDivider")) {
                    field.setAccessible(true);
                    try {
                        field.set(picker, new ColorDrawable(getResources().getColor(R.color.app_color)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

    }

    private void submitAnswers() {
        // The request runs on a new thread and reports on the main thread. Network errors and
        // rejected responses go to ResponseHandler, and only an accepted response replaces the
        // session User.
        UserRepository.getInstance().patchUser(UserSession.getUserId(), answers)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, true);
                    }

                    @Override
                    public void onNext(Data resp) {
                        saveUser(resp);
                    }

                    public void saveUser(Data<User> resp) {
                        if(ResponseHandler.handleDataResponse(resp, true)) {
                            UserSession.setUser(resp.getData());
                        }
                    }
                });
    }

    private void showHeightSection() {
        // Each show method hides the other four sections, so exactly one section is visible at a
        // time.
        birthdayLayout.setVisibility(View.GONE);
        jobLayout.setVisibility(View.GONE);
        educationLayout.setVisibility(View.GONE);
        incomeLayout.setVisibility(View.GONE);

        heightLayout.setVisibility(View.VISIBLE);

        // Any gender other than GENDER_MALE shows the female heights.
        if(UserSession.getUser().getGender() == Constant.GENDER_MALE) {
            femaleHeightGroup.setVisibility(View.GONE);
            maleHeightGroup.setVisibility(View.VISIBLE);
        } else {
            maleHeightGroup.setVisibility(View.GONE);
            femaleHeightGroup.setVisibility(View.VISIBLE);
        }
    }

    private void showJobSection() {
        birthdayLayout.setVisibility(View.GONE);
        heightLayout.setVisibility(View.GONE);
        educationLayout.setVisibility(View.GONE);
        incomeLayout.setVisibility(View.GONE);

        jobLayout.setVisibility(View.VISIBLE);
    }

    private void showEducationSection() {
        birthdayLayout.setVisibility(View.GONE);
        heightLayout.setVisibility(View.GONE);
        jobLayout.setVisibility(View.GONE);
        incomeLayout.setVisibility(View.GONE);

        educationLayout.setVisibility(View.VISIBLE);
    }

    private void showIncomeSection() {
        birthdayLayout.setVisibility(View.GONE);
        heightLayout.setVisibility(View.GONE);
        jobLayout.setVisibility(View.GONE);
        educationLayout.setVisibility(View.GONE);

        incomeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back at any step opens the main screen instead of returning to the previous activity,
        // and returns true to consume the key. Answers are submitted only if the birthday step
        // stored its key, so backing out of the first step sends nothing.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityLauncher.startMainActivity(this);
            finish();
            if(answers.get("birthday") != null) {
                submitAnswers();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
