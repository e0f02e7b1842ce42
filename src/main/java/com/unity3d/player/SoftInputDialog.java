/*
 * A dialog pinned to the bottom of the screen holds a text field and an OK button and acts as the
 * soft-keyboard input surface for a UnityPlayer. The constructor builds the views, sets up the
 * window and the field, and registers a layout listener on the player's view tree that reports
 * whether the keyboard shows and which area stays visible; onStart and onStop add and remove that
 * same listener. Edits and selection moves go back to the player as they happen. A submit goes
 * back through submitText from the button, the Done action, Enter in a single-line field or the
 * back key. Views are found by IDs held in ViewIds, so every instance looks up the same three IDs.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SoftInputDialog extends Dialog implements TextWatcher, View.OnClickListener
{
  private Context          context          = null;
  private UnityPlayer      player           = null;
  /**
   * Packed ARGB value; the high byte is alpha, so the hint text is a translucent black.
   */
  private static int hintColor = 0x61000000;
  private static int backgroundColor = Color.WHITE;
  private int textColor;
  /**
   * Read by dispatchTouchEvent, where compact mode swallows every touch when the dialog is not
   * touch-modal.
   */
  private boolean compact = false;
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  /**
   * When false, the window passes outside touches on to the windows behind it, and
   * dispatchTouchEvent drops ACTION_OUTSIDE events instead of handling them.
   */
  public boolean  touchModal;

  public SoftInputDialog(Context context, UnityPlayer player, String text,
                         int keyboardType,
                         boolean autocorrection,
                         boolean multiline,
                         boolean secure,
                         String alertText,
                         int characterLimit,
                         boolean done,
                         boolean touchModal)
  {
    super(context);

    this.context = context;
    this.player = player;

    Window window = getWindow();
    // The field must be set before the flag check below and before any touch can reach
    // dispatchTouchEvent.
    this.touchModal = touchModal;

    // request no title
    window.requestFeature(Window.FEATURE_NO_TITLE);
    // dialog window properties
    WindowManager.LayoutParams lp = window.getAttributes();
    // Gravity BOTTOM with zero offsets keeps the dialog flush against the bottom edge, where the
    // keyboard rises.
    lp.gravity = Gravity.BOTTOM;
    lp.x = 0;
    lp.y = 0;
    window.setAttributes(lp);
    // dialog window background
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    // soft input layout
    View inputView = createSoftInputView();
    // Must come after requestFeature, which Android rejects once content is set, and before the
    // findViewById calls below, which search this content.
    setContentView(inputView);

    // Full width and only as tall as the input row; setLayout comes after setContentView so the
    // content fills this size.
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);

    // no dim
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // no status bar and navigation bar transparency
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    if (!this.touchModal)
    {
      // let touches outside the dialog reach the windows behind it
      window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    // Both lookups use the IDs that createSoftInputView assigned.
    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    final Button btn = (Button)findViewById(ViewIds.buttonId);

    // setup input controls
    setupInput(edit, text, keyboardType, autocorrection, multiline, secure, alertText, characterLimit);
    btn.setOnClickListener(this);
    textColor = edit.getCurrentTextColor();


    // The done argument selects compact mode here; the views already exist, so setCompact can
    // resize them.
    setCompact(done);

    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    final View softInputView = inputView;
    // The listener is kept in a field so that onStart and onStop can remove exactly this instance.
    player.getViewTreeObserver().addOnGlobalLayoutListener(
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
          // getDefaultDisplay and Display.getSize, used below, are deprecated APIs.
          @SuppressWarnings("deprecation")
          @Override
          public void onGlobalLayout()
          {
            // Reports are skipped while this dialog's view is not on screen.
            if (softInputView.isShown())
            {
              Rect r = new Rect();
              player.getWindowVisibleDisplayFrame(r);
              int[] location = new int[2];
              player.getLocationOnScreen(location);
              // x is the visible frame's left edge relative to the player; y is where the input
              // row's top would sit at the bottom of the visible frame.
              Point visiblePoint = new Point(r.left - location[0], r.height()
                  - softInputView.getHeight());

              // Get the real screen dimensions
              Point screenPoint = new Point();
              getWindow().getWindowManager().getDefaultDisplay().getSize(screenPoint);
              // Difference between the player's height and the display height; zero when the
              // player fills the display.
              int keyboardHeight = player.getHeight() - screenPoint.y;
              int visibleHeight = player.getHeight() - visiblePoint.y;
              // Worked case: player and display both 2000 tall, row 100 tall. With the keyboard
              // up, the frame is 1200 tall, so y is 1100 and visibleHeight is 900, which differs
              // from 0+100, so visible is true. With it down, the frame is 2000, y is 1900,
              // visibleHeight is 100, which equals 100, so visible is false.
              if (visibleHeight != (keyboardHeight + softInputView.getHeight()))
              {
                player.reportSoftInputIsVisible(true);
              } else
              {
                player.reportSoftInputIsVisible(false);
              }
              // Rect takes left, top, right, bottom, so the row's width and visibleHeight are
              // passed in the right and bottom slots.
              Rect area = new Rect(visiblePoint.x, visiblePoint.y, softInputView.getWidth(), visibleHeight);

              player.reportSoftInputArea(area);
            }
          }
        }
    );

    // Together with requestFocus, this asks for the keyboard as soon as the dialog shows.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    edit.requestFocus();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // A dialog shown again after dismissal listens to the player's layout once more.
    player.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    // Removing first means the constructor's registration and this one never leave two copies
    // attached.
    player.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // The player's view outlives the dialog, so its layout listener goes when the dialog does.
    player.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
  }

  // Compact mode shrinks the input controls and hides the layout
  public void setCompact(boolean compact) {
    this.compact = compact;
    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    final Button btn = (Button)findViewById(ViewIds.buttonId);
    final View layout = findViewById(ViewIds.layoutId);

    if (compact) {
      RelativeLayout.LayoutParams editParams = ((RelativeLayout.LayoutParams)edit.getLayoutParams());
      // A height of 1, zero padding and an invisible layout shrink the row to a sliver. The views
      // stay in the hierarchy, so lookups and the text keep working.
      editParams.height = 1;
      edit.setLayoutParams(editParams);
      RelativeLayout.LayoutParams buttonParams = ((RelativeLayout.LayoutParams)btn.getLayoutParams());
      buttonParams.height = 1;
      btn.setLayoutParams(buttonParams);
      layout.setPadding(0,0,0,0);
      layout.setVisibility(View.INVISIBLE);
    } else {
      layout.setVisibility(View.VISIBLE);
      // Restores the same 16-pixel padding that createSoftInputView sets.
      layout.setPadding(16,16,16,16);
      RelativeLayout.LayoutParams editParams = ((RelativeLayout.LayoutParams)edit.getLayoutParams());
      editParams.height = LayoutParams.WRAP_CONTENT;
      edit.setLayoutParams(editParams);
      RelativeLayout.LayoutParams buttonParams = ((RelativeLayout.LayoutParams)btn.getLayoutParams());
      buttonParams.height = LayoutParams.WRAP_CONTENT;
      btn.setLayoutParams(buttonParams);
    }
  }

  private void setupInput(EditText edit, String text, int keyboardType, boolean autocorrection,
                          boolean multiline, boolean secure, String alertText, int characterLimit)
  {
    edit.setBackgroundColor(backgroundColor);
    edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    edit.setText(text);
    edit.setHint(alertText);
    edit.setHintTextColor(hintColor);
    // Sets the keyboard class and flags derived from the caller's options.
    edit.setInputType(computeInputType(keyboardType, autocorrection, multiline, secure));
    // avoid fullscreen input mode
    edit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);

    // A limit of zero or less leaves the field without a length filter.
    if (characterLimit > 0)
    {
      InputFilter[] filters = new InputFilter[1];
      filters[0] = new InputFilter.LengthFilter(characterLimit);
      edit.setFilters(filters);
    }

    // Added after setText, so the initial text is not reported back to the player as an edit.
    edit.addTextChangedListener(this);
    // Places the caret after the initial text.
    edit.setSelection(edit.getText().length());
    edit.setClickable(true);
  }

  @Override
  public void afterTextChanged(Editable text)
  {
    // Passes type 0 for a running edit, whereas submitText passes 1.
    player.reportSoftInputStr(text.toString(), 0, false);

    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    int start = edit.getSelectionStart();
    int end = edit.getSelectionEnd();
    // The selection is reported as start and length; a bare caret gives length 0.
    player.reportSoftInputSelection(start, end - start);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  private static int computeInputType(int keyboardType, boolean autocorrection,
                                      boolean multiline, boolean secure)
  {
    int result = 0;

    // Flags are gathered first; the table below then adds or replaces them.
    result |= autocorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    result |= multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
    result |= secure ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0;

    // input types indexed by keyboard type
    int[] variations =
        {
            InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
        };
    // An index outside the table (negative, or 12 and above) leaves only the flags, with no input
    // class.
    if (keyboardType >= 0 && keyboardType < variations.length)
    {
      // number and phone classes take no text flags
      if ((variations[keyboardType] & InputType.TYPE_CLASS_NUMBER) == 0)
        result |= variations[keyboardType];
      else
        result = variations[keyboardType];
    }

    return result;
  }

  private void submitText(String text, boolean cancelled)
  {
    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    // The selection is collapsed before the final report.
    edit.setSelection(0, 0);
    // Type 1 marks a submit, in contrast to the 0 that afterTextChanged sends.
    int type = 1;
    player.reportSoftInputStr(text, type, cancelled);
  }

  public void onClick(View v)
  {
    // The OK button submits the text as accepted.
    submitText(getInputText(), false);
  }

  public void onBackPressed()
  {
    // Back submits the current text with cancelled set to true.
    submitText(getInputText(), true);
  }

  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // When the dialog is not touch-modal, outside touches are dropped, and in compact mode every
    // touch is dropped before it reaches the views.
    if ((!touchModal) && (event.getAction() == MotionEvent.ACTION_OUTSIDE || this.compact))
    {
      return true;
    }
    return super.dispatchTouchEvent(event);
  }

  protected View createSoftInputView()
  {
    final EditText editText = new EditText(context)
    {
      @Override
      public boolean onKeyPreIme(int keyCode, KeyEvent event)
      {
        // onKeyPreIme sees Back before the IME does. Returning true consumes it, so the text is
        // submitted as cancelled instead of the key's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
          submitText(getInputText(), true);
          return true;
        }
        // ignore the search key
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
          return true;
        }
        // submit text when return is clicked, but only if it isn't part of a multiline edit
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && (getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0)
        {
          submitText(getInputText(), false);
          return true;
        }
        return super.onKeyPreIme(keyCode, event);
      }

      @Override
      public void onWindowFocusChanged(boolean hasFocus)
      {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is requested again each time the dialog window regains focus.
        if (hasFocus)
        {
          InputMethodManager imm =
              (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(this, 0);
        }
      }

      @Override
      protected void onSelectionChanged(int selStart, int selEnd)
      {
        // Reports caret and selection moves that involve no text change, in the same start and
        // length form as afterTextChanged.
        player.reportSoftInputSelection(selStart, selEnd - selStart);
      }
    };
    RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    editParams.addRule(RelativeLayout.CENTER_VERTICAL);
    // Placed left of the button, the field takes whatever width the button leaves.
    editParams.addRule(RelativeLayout.LEFT_OF, ViewIds.buttonId);
    editText.setLayoutParams(editParams);
    editText.setId(ViewIds.editTextId);

    final Button button = new Button(context);
    // Looks up the platform's own "ok" string resource by name and sets it by resource ID.
    button.setText(context.getResources().getIdentifier("ok","string","android"));
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    button.setLayoutParams(buttonParams);
    button.setId(ViewIds.buttonId);
    button.setBackgroundColor(Color.TRANSPARENT);


    final RelativeLayout layout = new RelativeLayout(context);
    layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    layout.setBackgroundColor(backgroundColor);
    layout.setId(ViewIds.layoutId);
    layout.addView(editText);
    layout.addView(button);

    editText.setOnEditorActionListener(
        new EditText.OnEditorActionListener()
        {
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
          {
            // Done submits as accepted. Returning false leaves the event unconsumed for further
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
              submitText(getInputText(), false);
            }
            return false;
          }
        });

    layout.setPadding(16, 16, 16, 16);
    return layout;
  }

  private String getInputText()
  {
    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    // Returns null when the field is not found, for example before setContentView.
    return edit == null ? null : edit.getText().toString();
  }

  public void setText2(String str)
  {
    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    if (edit != null)
    {
      edit.setText(str);
      // Moves the caret to the end of the new text.
      edit.setSelection(str.length());
    }
  }

  public void setMaxLength(int maxLength)
  {
    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    if (edit != null)
    {
      // A positive value installs a single length filter; zero or less removes all filters, so the
      // length is unlimited.
      if (maxLength > 0)
      {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        edit.setFilters(filters);
      }
      else
      {
        edit.setFilters(new InputFilter[]{});
      }
    }
  }

  public void setSelectionRange(int location, int length)
  {
    final EditText edit = (EditText)findViewById(ViewIds.editTextId);
    // The range is applied only when it fits: with 5 characters, location 2 and length 3 selects 2
    // to 5, while length 4 is ignored.
    if (edit != null && edit.getText().length() >= location + length)
    {
      edit.setSelection(location, location + length);
    }
  }

  public String getInputMethodLocale()
  {
    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Null when no subtype is active, and then the method returns null.
    InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
    if (subtype == null)
      return null;

    String locale = subtype.getLocale();
    // A non-empty locale is returned as is; otherwise the result is the mode and the extra value
    // joined by one space.
    if (locale != null && !locale.equals(""))
      return locale;

    String mode = subtype.getMode(); // keyboard, voice etc
    String language = subtype.getExtraValue();
    return mode + " " + language;
  }

  private static final class ViewIds
  {
    // generate view IDs one time per application, this allows to have IDs
    // and keep them consistent for each SoftInputDialog instance
    private static final int buttonId = View.generateViewId();
    private static final int editTextId = View.generateViewId();
    private static final int layoutId = View.generateViewId();
  }
}
