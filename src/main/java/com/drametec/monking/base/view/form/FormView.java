/*
 * Shows a title/value row whose tap behaviour depends on a type string read from XML attributes.
 * Tapping the content area opens a dialog matching the type: text input, single wheel, height
 * range, address, age range or date. Confirmed results go through setFormValue or setDate, then to
 * the OnValueChangedListener. The field value holds the raw stored value, while valueView shows a
 * formatted form: a postText suffix, address dots removed, or an age for dates. Select items must
 * be supplied through setSelectItems before a select-type row is tapped.
 */
package com.drametec.monking.base.view.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.ToastLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormView extends RelativeLayout {
    /**
     * Compared with the form_type attribute by equals; a type matching none of these opens nothing
     * on tap.
     */
    public static String TYPE_READONLY = "readonly";
    public static String TYPE_EDIT = "edit";
    public static String TYPE_SELECT = "select";
    public static String TYPE_HEIGHT = "height";
    public static String TYPE_ADDRESS = "addr";
    public static String TYPE_AGE = "age";
    public static String TYPE_DATE = "date";
    /**
     * Read from a string resource when the class initialises, so UserSession.getContext() must
     * already return a usable context by then.
     */
    public static String UNLIMITED_TEXT = UserSession.getContext().getString(R.string.search_default);
    public static String TYPE_EMPTY = "";


    private TextView titleView;
    private TextView valueView;
    private ImageView arrowView;
    private View dividerView;

    private OnValueChangedListener onChangedListener;
    private String title;
    /**
     * Raw value; for the date type it is seconds since the epoch as a decimal string.
     */
    private String value;
    private String postText;
    private String defaultValue;
    private String type;
    private Boolean vipOnly;
    private Drawable titleIcon;
    private float titleSize;
    private int titleColor;
    private Boolean showDivider;
    private Boolean splitAddress;
    private Boolean showUnlimited;
    /**
     * Default to 0 and 1000 when the attributes are absent.
     */
    private Integer minLength;
    private Integer maxLength;
    private String pattern;
    private String patternTip;
    /**
     * Stays null until setSelectItems is called.
     */
    private List<String> selectItems;

    private RelativeLayout contentLayout;

    public FormView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Runs from every constructor in a fixed order: read the attributes, recycle the array,
     * inflate the layout, look up the child views, then configure them. The views must exist
     * before setText and setFormValue are called at the end.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormView, defStyle, 0);

        this.type = typedArray.getString(R.styleable.FormView_form_type);
        this.title = typedArray.getString(R.styleable.FormView_form_title);

        // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX
        // below; the 16sp default is converted to px to match.
        this.titleSize = typedArray.getDimension(R.styleable.FormView_form_title_size, DisplayLess.$sp2px(16f));
        this.titleColor = typedArray.getColor(R.styleable.FormView_form_title_color, getResources().getColor(R.color.app_text_color));
        this.titleIcon = typedArray.getDrawable(R.styleable.FormView_form_icon);

        this.value = typedArray.getString(R.styleable.FormView_form_value);
        this.defaultValue = typedArray.getString(R.styleable.FormView_form_default);
        this.showDivider = typedArray.getBoolean(R.styleable.FormView_form_divider, true);
        this.minLength = typedArray.getInteger(R.styleable.FormView_form_length_min, 0);
        this.maxLength = typedArray.getInteger(R.styleable.FormView_form_length_max, 1000);
        this.pattern = typedArray.getString(R.styleable.FormView_form_pattern);
        this.patternTip = typedArray.getString(R.styleable.FormView_form_pattern_tip);
        this.vipOnly = typedArray.getBoolean(R.styleable.FormView_form_vip, false);
        this.showUnlimited = typedArray.getBoolean(R.styleable.FormView_form_value_none, false);
        this.postText = typedArray.getString(R.styleable.FormView_form_post_text);
        this.splitAddress = typedArray.getBoolean(R.styleable.FormView_form_addr_split, false);

        // The typed array must not be read after recycle, so every attribute is copied into a
        // field first.
        typedArray.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.view_form_select, this, true);

        contentLayout = ViewLess.$(this, R.id.form_content);

        titleView = ViewLess.$(this, R.id.form_title);
        valueView = ViewLess.$(this, R.id.form_value);
        arrowView = ViewLess.$(this, R.id.form_arrow_right);
        dividerView = ViewLess.$(this, R.id.form_divider);

        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(titleColor);

        if (titleIcon != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
        }

        // The arrow shows for any non-empty type other than readonly, including unrecognised ones.
        if (!TYPE_READONLY.equals(type) && !TextUtils.isEmpty(type)) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gate for VIP-only rows: female users and VIP users pass, and anyone else gets
                // the recharge dialog while no editor opens.
                if (vipOnly && UserSession.getUserGender() != Constant.GENDER_FEMALE && !UserSession.getUser().is_vip()) {
                    BizUtils.showRechargeDialog(getContext(), getContext().getString(R.string.gift_corn_tips3));
                } else if (TYPE_EDIT.equals(type)) {
                    final CommonDialog dialog = new CommonDialog(getContext());
                    dialog.setMode(1);
                    dialog.setTitle(title);
                    dialog.setInputText(value);
                    dialog.setInputMaxLength(maxLength);
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String input = dialog.getInputText();
                            // Checks run in this order: length bounds, blocked words, then
                            // pattern. A length failure shows a toast, still notifies the listener
                            // with the unchanged value, and dismisses. A blocked word shows a
                            // toast and returns with the dialog still open and no notification.
                            // For example, with minLength 2, input "a" closes the dialog and
                            // leaves the value unchanged.
                            if (input.length() < minLength) {
                                ToastLess.$(getContext().getApplicationContext(), getContext().getString(R.string.user_edit_length_less) + String.valueOf(minLength));
                            } else if (input.length() > maxLength) {
                                ToastLess.$(getContext().getApplicationContext(), getContext().getString(R.string.user_edit_length_max) + String.valueOf(maxLength));
                            } else {
                                if (BizUtils.containsBlockedWord(input)) {
                                    ToastLess.$(getContext().getApplicationContext(), getResources().getString(R.string.toast_word_bad));
                                    return;
                                }

                                if (!TextUtils.isEmpty(pattern)) {
                                    // Uses find, so an unanchored pattern only needs to match
                                    // somewhere: a pattern of "\d" accepts "ab1". A mismatch shows
                                    // patternTip, notifies with the old value and closes the
                                    // dialog.
                                    Pattern p = Pattern.compile(pattern);
                                    Matcher m = p.matcher(input);
                                    if (!m.find()) {
                                        ToastLess.$(getContext().getApplicationContext(), patternTip);
                                        if (onChangedListener != null) {
                                            onChangedListener.onValueChanged(FormView.this, getFormValue());
                                        }
                                        dialog.dismiss();
                                        return;
                                    }
                                }

                                setFormValue(dialog.getInputText());
                            }

                            if (onChangedListener != null) {
                                onChangedListener.onValueChanged(FormView.this, getFormValue());
                            }

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_SELECT.equals(type)) {
                    final SingleWheelDialog dialog = new SingleWheelDialog(getContext());
                    if (!TextUtils.isEmpty(postText)) {
                        dialog.setUnit(postText);
                    }
                    dialog.setTitle(title);
                    // Passes null when setSelectItems was never called.
                    dialog.setItems(selectItems);
                    dialog.setValue(value);
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFormValue(dialog.getValue());

                            if (onChangedListener != null) {
                                onChangedListener.onValueChanged(FormView.this, getFormValue());
                            }

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_HEIGHT.equals(type)) {
                    final HeightScopeDialog dialog = new HeightScopeDialog(getContext(), showUnlimited);
                    if (!TextUtils.isEmpty(postText)) {
                        dialog.setUnit(postText);
                    }
                    dialog.setTitle(title);
                    dialog.setValue(value);
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFormValue(dialog.getValue());

                            if (onChangedListener != null) {
                                onChangedListener.onValueChanged(FormView.this, getFormValue());
                            }

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_ADDRESS.equals(type)) {
                    // Kept in a field so the confirm listener can read it; every tap replaces it
                    // with a new dialog.
                    addressDialog = new AddressDialog(getContext(), showUnlimited);
                    addressDialog.setTitle(title);
                    // The dialog receives the displayed form, with value plus postText, unless the
                    // value is the unlimited text or there is no postText.
                    if (!UNLIMITED_TEXT.equals(value) && !TextUtils.isEmpty(postText)) {
                        addressDialog.setValue(value + postText);
                    } else {
                        addressDialog.setValue(value);
                    }
                    addressDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // splitAddress selects which of the dialog's two address forms becomes
                            // the stored value.
                            setFormValue(splitAddress ? addressDialog.getSplitAddressValue() : addressDialog.getAddressValue());

                            if (onChangedListener != null) {
                                onChangedListener.onValueChanged(FormView.this, getFormValue());
                            }

                            addressDialog.dismiss();
                        }
                    });
                    addressDialog.show();
                } else if (TYPE_AGE.equals(type)) {
                    final AgeScopeDialog dialog = new AgeScopeDialog(getContext(), showUnlimited);
                    if (!TextUtils.isEmpty(postText)) {
                        dialog.setUnit(postText);
                    }
                    dialog.setTitle(title);
                    if (!UNLIMITED_TEXT.equals(value) && !TextUtils.isEmpty(postText)) {
                        dialog.setValue(value + postText);
                    } else {
                        dialog.setValue(value);
                    }
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFormValue(dialog.getValue());

                            if (onChangedListener != null) {
                                onChangedListener.onValueChanged(FormView.this, getFormValue());
                            }

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_DATE.equals(type)) {

                    Calendar c = Calendar.getInstance();
                    // The value is parsed as epoch seconds and multiplied by 1000 for
                    // milliseconds. A null or non-numeric value makes Long.parseLong throw
                    // NumberFormatException.
                    c.setTimeInMillis(Long.parseLong(value) * 1000);
                    final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext());
                    datePickerDialog.setTitle(title);
                    // Calendar.MONTH is zero-based, and setDate receives the month from the picker
                    // in the same convention.
                    datePickerDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDate(datePickerDialog.getYear(), datePickerDialog.getMonth(), datePickerDialog.getDayOfMonth());

                            if (onChangedListener != null) {
                                onChangedListener.onValueChanged(FormView.this, getFormValue());
                            }
                            datePickerDialog.dismiss();
                        }
                    });
                    datePickerDialog.show();
                } else if (TYPE_READONLY.equals(type)) {
                }
            }
        });

        dividerView.setVisibility(showDivider ? VISIBLE : GONE);

        // Replaces the form_value attribute read earlier, so the starting value and display come
        // from form_default.
        setFormValue(defaultValue);
    }

    private AddressDialog addressDialog;

    public String getFormValue() {
        return value;
    }

    /**
     * Display rules: an empty value shows blank. With a postText, the value is shown with the
     * suffix unless it equals defaultValue, which is shown bare. Without a postText, address
     * values lose their dots, so "A.B" shows as "AB".
     */
    public void setFormValue(String value) {
        this.value = value;

        if (TextUtils.isEmpty(value)) {
            valueView.setText("");
        } else if (!TextUtils.isEmpty(postText)) {
            if (!TextUtils.isEmpty(defaultValue) && defaultValue.equals(value)) {
                valueView.setText(value);
            } else {
                valueView.setText(value + postText);
            }
        } else {
            if(TYPE_ADDRESS.equals(type)) {
                valueView.setText(value.replace(".",""));
            } else {
                valueView.setText(value);
            }
        }
    }

    /**
     * Stores the chosen day as epoch seconds, keeping the current time of day, because
     * Calendar.getInstance is only changed in year, month and day. The age shown is the current
     * year minus the chosen year, ignoring month and day.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        value = calendar.getTimeInMillis() / 1000 + "";
        int age = Calendar.getInstance().get(Calendar.YEAR) - year;
        valueView.setText(age + getContext().getString(R.string.search_age));
    }

    /**
     * Takes seconds, stores them as the raw value, and passes milliseconds to
     * BizUtils.getYearDifference for the age text.
     */
    public void setDateFormValue(long time) {
        value = "" + time;
        valueView.setText(BizUtils.getYearDifference(time * 1000) + getContext().getString(R.string.search_age));
    }

    public void setFormTitle(String title) {
        titleView.setText(title);
    }

    public List<String> getSelectItems() {
        return selectItems;
    }

    /**
     * Copies the list first, so prepending UNLIMITED_TEXT never changes the caller's list; null
     * becomes an empty list.
     */
    public void setSelectItems(List<String> selectItems) {
        this.selectItems = copyList(selectItems);

        if (showUnlimited) {
            this.selectItems.add(0, UNLIMITED_TEXT);
        }
    }

    /**
     * Returns a new ArrayList with the same elements, or an empty one for null.
     */
    public List<String> copyList(List<String> list) {
        List<String> newList = new ArrayList<>();
        if (list != null) {
            for (String s : list) {
                newList.add(s);
            }
        }

        return newList;
    }

    public void setOnChangedListener(OnValueChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * Called after each confirm, including edit-type length and pattern failures, in which case
     * the value passed is unchanged.
     */
    public interface OnValueChangedListener {
        void onValueChanged(FormView formView, String value);
    }
}
