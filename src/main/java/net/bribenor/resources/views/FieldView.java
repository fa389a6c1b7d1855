/*
 * A labelled text input row that colours its icon and divider by state, and shows an error icon
 * and tooltip when flagged. The constructor reads the hint, error text and icon from the
 * FieldViewAttrs XML attributes. init then inflates the layout, pushes those values into the
 * children and adds a text watcher. Each text change reports the new length to the optional
 * listener and sets the enabled flag to whether the text is non-empty. refreshView maps the two
 * flags to a colour, and error takes precedence over enabled.
 */
package net.bribenor.resources.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.bribenor.resources.R;

public class FieldView extends LinearLayout {

    private ImageView icon;
    private ImageView iconError;
    private View divider;
    private EditText editText;
    private Listener mCallbackEditText;
    private Drawable mIcon = null;
    private String mErrorTitle="";
    private String mName="";
    private TextView tooltipErrorText;
    private RelativeLayout tooltipError;
    private boolean statusEnabled=false;
    private boolean statusError=false;

    /**
     * The only constructor takes an AttributeSet, so the view is created through layout inflation.
     * The attributes are read before init because init pushes mName, mErrorTitle and mIcon into
     * the child views.
     */
    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FieldViewAttrs, 0, 0);

        try {
            mErrorTitle = typedArray.getString(R.styleable.FieldViewAttrs_errortitle_field);
            mName = typedArray.getString(R.styleable.FieldViewAttrs_name_field);
            mIcon = typedArray.getDrawable(R.styleable.FieldViewAttrs_icon_field);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
        init(context);
    }

    public void setImeDone() {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void setEvidentCursor() {
        editText.setHighlightColor(getResources().getColor(R.color.yellow_green));
    }

    private void init(Context context) {
        inflate(context, R.layout.field_view, this);

        if(!isInEditMode()) {
            // A tap anywhere on the row is forwarded to the inner EditText and gives it focus.
            this.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    FieldView.this.editText.performClick();
                    FieldView.this.editText.requestFocus();
                }
            });

            editText = (EditText) findViewById(R.id.edit_text);
            editText.setCursorVisible(true);
            try {
                // Writes the cursor drawable id into TextView's private field through reflection;
                // any lookup or access failure lands in the catch below.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(editText, R.drawable.cursor);
            } catch (Exception e) {
                // keep the default cursor if the field cannot be set
            }

            editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                public void afterTextChanged(final Editable s) {

                    if(mCallbackEditText != null)
                    {
                        mCallbackEditText.onKeyPressed(s.length());
                    }
                    // For example, typing "a" sends 1 to the listener and turns the field enabled.
                    // Clearing it sends 0 and turns it disabled, unless statusError is set, which
                    // still decides the colour.
                    FieldView.this.setStatusEnabled(s.length()>0);
                }
            });

            editText.setHint(mName);

            tooltipErrorText = (TextView)findViewById(R.id.tooltip_error_text);
            tooltipErrorText.setText(mErrorTitle);

            icon = (ImageView) findViewById(R.id.name_icon);
            icon.setImageDrawable(mIcon);

            iconError = (ImageView)findViewById(R.id.error_image_view);

            tooltipError = (RelativeLayout)findViewById(R.id.tooltip_error);

            divider = findViewById(R.id.divider);

            // Applies the starting state; with both flags false this gives the disabled colour.
            refreshView();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setText(String text){
        editText.setText(text);
    }

    public void setErrorTitle(String error){
        this.mErrorTitle=error;
        this.tooltipErrorText.setText(mErrorTitle);
    }

    public void setStatusError(boolean statusError){
        this.statusError=statusError;
        refreshView();
    }

    public void setStatusEnabled(boolean statusEnabled){
        this.statusEnabled=statusEnabled;
        refreshView();
    }

    public void setEditInputPassword(){
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        setEditInputMail();
    }

    /**
     * Replaces the whole input type, so calling it after setEditFirstLetterCap drops the
     * capitalisation flag, and the reverse is also true.
     */
    public void setEditInputMail(){
        editText.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
    public void setEditFirstLetterCap(){
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    @SuppressWarnings("deprecation")
    private void refreshView(){

        // Error wins. For example, error true and enabled true gives the error colour.
        if(statusError){
            setColor(R.color.error);
        }
        else{
            if(statusEnabled){
                setColor(R.color.enabled);
            }
            else{
                setColor(R.color.disabled);
            }
        }

    }

    @SuppressWarnings("deprecation")
    public void setColor(int color){
        // The argument is compared with the R.color.error id, so it is a colour resource id, not a
        // colour value. In the error branch only the error icon and tooltip change, and the
        // divider and icon keep their earlier tint. The tooltip appears only when its text is
        // non-empty, so an empty error title shows just the error icon.
        if(color==R.color.error){
            iconError.setVisibility(VISIBLE);
            if(!tooltipErrorText.getText().toString().isEmpty()){
                tooltipError.setVisibility(VISIBLE);
            }
            tooltipErrorText.setTextSize(14);
        }
        else{
            tooltipError.setVisibility(INVISIBLE);
            iconError.setVisibility(INVISIBLE);
            divider.setBackgroundResource(color);
            Drawable iconDrawable = icon.getDrawable();
            // The icon attribute is optional, so there may be no drawable to tint. The drawable is
            // mutated first so fields showing the same icon resource keep their own tint.
            if (iconDrawable != null)
                iconDrawable.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY));
            icon.setImageDrawable(iconDrawable);
        }
    }

    /**
     * Only an exactly empty string counts as empty; whitespace counts as content.
     */
    public boolean isEmpty() {
        return editText.getText().toString().isEmpty();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addOnKeyListener(Listener editTextCallback) {
        mCallbackEditText = editTextCallback;
    }

    public interface Listener {
        void onKeyPressed(int length);
    }

}
